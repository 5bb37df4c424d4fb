/*
 * Shows an edit form for the logged-in user's account data and submits it. `onCreateView` takes
 * the cached `userInfo` from `applicationMinXin`, then `initView` fills the form and `initHead`
 * fills the header and builds the "username#uid" prefix. `postData` needs that prefix, so it must
 * run after `initHead`. On confirm, `postData` checks the required fields, joins every field with
 * "#", passes the result through `C.getDesStr` and posts it. On success it logs in again with the
 * stored name and password to refresh the cached `userInfo`, then finishes the activity.
 */
package com.welsatix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.jsonclass.UserInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;

import net.tsz.afinal.http.AjaxCallBack;

public class UserAlterDataFragment extends BaseFragment {

	/**
	 * Header view found inside the inflated layout; it must be set before `initHead`, which reads
	 * its text views.
	 */
	private View head = null;
	/**
	 * Snapshot of the application's cached user, taken once in `onCreateView`; `initView` and
	 * `initHead` both dereference it.
	 */
	private UserInfo userInfo = null;
	private Button btn_ok = null;
	private Button user_message_back = null;
	private EditText cardno = null;
	private EditText security_code = null;
	private EditText email = null;
	private EditText remark = null;
	private EditText manage_password = null;
	private TextView blank_username = null;
	private TextView recommend_name = null;
	/**
	 * "username#uid" prefix built in `initHead`; `postData` appends the form fields to it.
	 */
	private String user_message;
	private String user_verify_code;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user_alter_data, null);
		head = v.findViewById(R.id.linear_userhead_page);
		userInfo = applicationMinXin.userInfo;
		initView(v);
		initHead();
		return v;
	}

	private void initView(View v) {
		btn_ok = (Button) v.findViewById(R.id.btn_ok);
		user_message_back = (Button) v.findViewById(R.id.user_message_back);
		cardno = (EditText) v.findViewById(R.id.cardno);
		security_code = (EditText) v.findViewById(R.id.security_code);
		email = (EditText) v.findViewById(R.id.email);
		remark = (EditText) v.findViewById(R.id.remark);
		manage_password = (EditText) v.findViewById(R.id.manage_password);
		blank_username = (TextView) v.findViewById(R.id.blank_username);
		recommend_name = (TextView) v.findViewById(R.id.recommend_name);
		LinearLayout show_security_code = (LinearLayout) v.findViewById(R.id.show_security_code);
		TextView show_line_security_code = (TextView) v.findViewById(R.id.show_line_security_code);

		btn_ok.setOnClickListener(listener);
		user_message_back.setOnClickListener(listener);

		blank_username.setText(userInfo.blank_username);
		recommend_name.setText(userInfo.recommend_name);
		// an already bound card number is read-only and needs no security code
		if(!("".equals(userInfo.cardno)||userInfo.cardno==null)){
			cardno.setText(userInfo.cardno);
			// With no key listener the text can't be edited but is still read by `postData`, so
			// the bound number is sent again unchanged.
			cardno.setKeyListener(null);
			show_security_code.setVisibility(View.GONE);
			show_line_security_code.setVisibility(View.GONE);
		}
		remark.setText(userInfo.remark);
		email.setText(userInfo.email);
	}

	private void initHead() {
		TextView login_user_name = (TextView) head.findViewById(R.id.login_user_name);
		TextView user_message_type = (TextView) head.findViewById(R.id.user_message_type);
		TextView user_message_name = (TextView) head.findViewById(R.id.user_message_name);
		TextView user_message_phone = (TextView) head.findViewById(R.id.user_message_phone);

		login_user_name.setText(userInfo.username);
		user_message_type.setText(userInfo.user_level);
		user_message_name.setText(userInfo.realname);
		user_message_phone.setText(userInfo.telephone);
		user_message = userInfo.username + "#" + userInfo.uid;
	}

	private void postData() {
		String s_cardno = cardno.getText().toString();
		String s_security_code = security_code.getText().toString();
		String s_email = email.getText().toString();
		String s_remark = remark.getText().toString();
		String s_manage_password = manage_password.getText().toString();
		// Each required field gets its own toast and an early return. Security code and remark may
		// be empty and then add empty fields to the message.
		if("".equals(s_cardno)||s_cardno == null){
			Toast.makeText(mActivity,"会员卡号不能为空!",Toast.LENGTH_SHORT).show();
			return;
		}
		if("".equals(s_email)||s_email == null){
			Toast.makeText(mActivity,"电子邮箱不能为空!",Toast.LENGTH_SHORT).show();
			return;
		}
		if("".equals(s_manage_password)||s_manage_password == null){
			Toast.makeText(mActivity,"二级密码不能为空!",Toast.LENGTH_SHORT).show();
			return;
		}
		String message = user_message + "#"+s_cardno+"#"+s_security_code+"#"+s_email+"#"+s_remark+"#"+s_manage_password;
		user_verify_code = C.getDesStr(message,C.DES_KEY);
		ConnectManager.postUserAlterData(user_verify_code, new HttpAfinalUtil.HttpPostCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String dataMsg) {
				// The server's success message is shown as it is, before the re-login starts.
				Toast.makeText(mActivity, dataMsg, Toast.LENGTH_SHORT).show();
				// Name and password come from the software preferences; a missing key yields "",
				// which still goes into the login request.
				String name = applicationMinXin.getSoftwareSP()
						.getSValue("name", "");
				String password = applicationMinXin.getSoftwareSP().getSValue(
						"password", "");
				String verify_code = C.getDesStr(name+"#" + password,C.DES_KEY);
				// log in again to refresh the cached user info
				ConnectManager.getInstance().getLoginResult(verify_code, new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t){
						super.onSuccess(t);
						// The cache is replaced only for a non-empty reply with status "1" and a
						// parsed user whose uid is non-zero. Any other reply keeps the old
						// `userInfo`.
						if (BaseUtils.IsNotEmpty(t)) {
							String status = JSONParser.getStringFromJsonString("status", t);
							if (status.equals("1")) {
								String data = JSONParser.getStringFromJsonString("data", t);
								String user_info = JSONParser.getStringFromJsonString("user_info", data);
								UserInfo userInfo = (UserInfo) JSONParser.JSON2Object(user_info, UserInfo.class);
								if (userInfo != null  && userInfo.uid != 0) {
									applicationMinXin.userInfo = userInfo;
								}
							}
						}
						// The activity closes whether or not the cache was refreshed.
						mActivity.finish();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						mActivity.finish();
					}
				});
			}

			@Override
			public void onFailure(String failMsg) {
				// A failed update only shows the message and leaves the form open, so the user can
				// correct it and retry.
				Toast.makeText(mActivity, failMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * One listener serves both buttons, told apart by view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_message_back:
				mActivity.finish();
				break;
			case R.id.btn_ok:
				postData();
				break;
			default:
				break;
			}
		}
	};
}
