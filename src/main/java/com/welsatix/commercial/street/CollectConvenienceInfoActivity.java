/*
 * Lets the signed-in user start collecting a merchant's information in one of two ways: enter an
 * existing merchant account, which the server checks first, or go straight to the add screen with
 * no account. The account check sends a DES-encrypted "uid#username" token together with the typed
 * account. ajaxCallBack opens CollectConvenienceInfoAddActivity only when the reply carries a user
 * with a nonzero uid. The chosen account reaches that screen through its static addBusinessAccount
 * field, which must be set before goActivity.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welsatix.constdata.C;
import com.welsatix.jsonclass.UserInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import net.tsz.afinal.http.AjaxCallBack;

public class CollectConvenienceInfoActivity extends BaseHaveTopBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initWidget runs last, so the views it looks
		// up are already inflated.
		setContentView(R.layout.collect_convenience_info_view);
		super.onCreate(savedInstanceState);
		initWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the typed account each time the screen comes back to the front, for example after
		// returning from the add screen.
		collect_business_info_account_hint.setText("");
	}

	private void initWidget() {
		initBack();
		titleView.setText("采集商家信息");
		collect_business_info_account_hint = (EditText) findViewById(R.id.collect_business_info_account_hint);
		collect_business_info_nect = (Button) findViewById(R.id.collect_business_info_nect);
		collect_business_info_self = (Button) findViewById(R.id.collect_business_info_self);
		collect_business_info_nect.setOnClickListener(onClickListener);
		collect_business_info_self.setOnClickListener(onClickListener);
	}

	private EditText collect_business_info_account_hint = null;
	private Button collect_business_info_nect = null;
	private Button collect_business_info_self = null;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String verify_code = "";
			switch (v.getId()) {
			case R.id.collect_business_info_nect: // 下一步
				String targetAccount = collect_business_info_account_hint.getText().toString();
				if (BaseUtils.IsNotEmpty(targetAccount)) {
					// The token is the current user's uid and username joined by "#" and encrypted
					// with C.DES_KEY; for example, uid 12 and username "u1" encrypt "12#u1".
					verify_code = C.getDesStr(applicationMinXin.userInfo.uid
							+ "#" + applicationMinXin.userInfo.username,
							C.DES_KEY);
					// 输入了商家账号
					ConnectManager.getInstance().getCheckedAccountResult(verify_code, targetAccount, ajaxCallBack);
					showLockLoadingDialog("正在验证你的商家账号,请稍等...",5);
				} else {
					C.showToast(mActivity, "请输入商家账号!");
				}
				break;
			case R.id.collect_business_info_self:
				// Cleared so that a username left by an earlier account check is not carried into
				// the add screen.
				CollectConvenienceInfoAddActivity.addBusinessAccount = "";
				goActivity(CollectConvenienceInfoAddActivity.class);
				break;
			}
		}
	};

	AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// The dialog is closed before parsing, so it goes away even when parsing throws and
			// the catch below only prints the trace.
			closeLoadingDialog();
			LG.e(getClass(), t);
			try {
				if (BaseUtils.IsNotEmpty(t) && JSONParser.getStringFromJsonString("status", t).equals("1")) {
					String data = JSONParser.getStringFromJsonString("data", t);
					String user_info = JSONParser.getStringFromJsonString("user_info", data);
					String img_num = JSONParser.getStringFromJsonString("img_num", data);
					UserInfo userInfo = (UserInfo) JSONParser.JSON2Object(user_info, UserInfo.class);
					// A missing user or a uid of 0 ends here with no message; the instance check
					// stops a second add screen from opening while one is alive.
					if (userInfo != null && userInfo.uid != 0) {
						if (CollectConvenienceInfoAddActivity.instance == null) {
							CollectConvenienceInfoAddActivity.addBusinessAccount = userInfo.username;
							goActivity(CollectConvenienceInfoAddActivity.class);
						}
					}
					if (BaseUtils.IsNotEmpty(img_num)) {
					}
				} else {
					// An empty body also lands here, because IsNotEmpty fails first.
					String error = JSONParser.getStringFromJsonString("error_desc", t);
					C.showToast(mActivity, error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			closeLoadingDialog();
			C.showToast(mActivity, "商家账号不可用!");
		}
	};
}
