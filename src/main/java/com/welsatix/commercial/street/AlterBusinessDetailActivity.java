/*
 * Lets the user submit corrections for the business record named by the id extra. The FLAGKEY
 * extra chooses the form: 1 shows the address and phone inputs, 3 shows the opening-time input.
 * Tapping a row flips its checkbox and shows the matching input, or clears and hides it. Submit
 * joins the inputs of the current type into errorMsg. alterError then sends errorMsg with a verify
 * string and the id, and closes the screen on success.
 */
package com.welsatix.commercial.street;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatix.constdata.C;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;

public class AlterBusinessDetailActivity extends BaseActivity {

	public static final String FLAGKEY = "flagKey";
	public static final String IDKEY = "id";

	private LinearLayout backLayout;
	private TextView submit;

	private LinearLayout show_addrphone, show_time;

	private EditText address, telephone, service_phone, open_time;
	/**
	 * 错误类型 1为 地址、电话、客服电话 错误 3为 上班时间 错误
	 */
	private int errorType = 1;
	/**
	 * getStringExtra gives null when the extra is missing, and the submit check with
	 * TextUtils.isEmpty covers both null and "".
	 */
	private String id = "";

	private LinearLayout linear_address, linear_telephone,
			linear_service_phone, linear_open_time;
	private CheckBox rdo_address, rdo_telephone, rdo_service_phone,
			rdo_open_time;

	/**
	 * Filled by the submit handler just before alterError reads it.
	 */
	private String errorMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_business_error);
		Intent it = getIntent();
		if (it != null) {
			// Without the extra the form falls back to type 1.
			errorType = it.getIntExtra(FLAGKEY, 1);
			id = it.getStringExtra(IDKEY);
		}
		initView();
	}

	private void initView() {
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		show_addrphone = (LinearLayout) findViewById(R.id.show_addrphone);
		show_time = (LinearLayout) findViewById(R.id.show_time);

		submit = (TextView) findViewById(R.id.submit);

		address = (EditText) findViewById(R.id.address);
		telephone = (EditText) findViewById(R.id.telephone);
		service_phone = (EditText) findViewById(R.id.service_phone);
		open_time = (EditText) findViewById(R.id.open_time);

		linear_address = (LinearLayout) findViewById(R.id.linear_address);
		linear_telephone = (LinearLayout) findViewById(R.id.linear_telephone);
		linear_service_phone = (LinearLayout) findViewById(R.id.linear_service_phone);
		linear_open_time = (LinearLayout) findViewById(R.id.linear_open_time);

		rdo_address = (CheckBox) findViewById(R.id.rdo_address);
		rdo_telephone = (CheckBox) findViewById(R.id.rdo_telephone);
		rdo_service_phone = (CheckBox) findViewById(R.id.rdo_service_phone);
		rdo_open_time = (CheckBox) findViewById(R.id.rdo_open_time);

		submit.setOnClickListener(listener);
		backLayout.setOnClickListener(listener);
		linear_address.setOnClickListener(listener);
		linear_telephone.setOnClickListener(listener);
		linear_service_phone.setOnClickListener(listener);
		linear_open_time.setOnClickListener(listener);

		// Any other errorType leaves both groups at their layout visibility.
		if (1 == errorType) {
			show_addrphone.setVisibility(View.VISIBLE);
			show_time.setVisibility(View.GONE);
		} else if (3 == errorType) {
			show_time.setVisibility(View.VISIBLE);
			show_addrphone.setVisibility(View.GONE);
		}

	}

	/**
	 * A single listener serves every clickable view, dispatched by view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean bln;
			switch (v.getId()) {
			case R.id.backLayout: // 返回
				mActivity.finish();
				break;
			/**
			 * 提交纠错信息
			 */
			case R.id.submit:
				String addr, tel, stel, time;
				// With no id, submit does nothing and shows no message.
				if (!TextUtils.isEmpty(id)) {
					if (1 == errorType) {
						addr = address.getText().toString();
						tel = telephone.getText().toString();
						stel = service_phone.getText().toString();

						// Concatenating tests all three at once, so the check fails only when
						// every field is empty; for example "", "123", "" passes and gives
						// errorMsg "|123|".
						if (TextUtils.isEmpty(addr + tel + stel)) {
							C.showToast(mActivity, "你没有填写修改的内容", 0);
							return;
						}
						// The order is always address, telephone, service phone; empty fields keep
						// their slot between the separators.
						errorMsg = addr + "|" + tel + "|" + stel;
					} else if (3 == errorType) {
						time = open_time.getText().toString();
						if (TextUtils.isEmpty(time)) {
							C.showToast(mActivity, "你没有填写修改的内容", 0);
							return;
						}
						errorMsg = time;
					}
					// For an errorType other than 1 or 3 neither branch runs, and errorMsg is sent
					// as it stands.
					alterError();
				}

				break;

			case R.id.linear_address:
				// bln is the inverse of the current state, so each tap toggles; unchecking clears
				// the text so a hidden field adds nothing on submit.
				bln = rdo_address.isChecked() ? false : true;
				rdo_address.setChecked(bln);
				if (bln) {
					address.setVisibility(View.VISIBLE);
				} else {
					address.setText("");
					address.setVisibility(View.GONE);
				}
				break;

			case R.id.linear_telephone:
				// Same toggle as the address row, for the telephone input.
				bln = rdo_telephone.isChecked() ? false : true;
				rdo_telephone.setChecked(bln);
				if (bln) {
					telephone.setVisibility(View.VISIBLE);
				} else {
					telephone.setText("");
					telephone.setVisibility(View.GONE);
				}
				break;

			case R.id.linear_service_phone:
				// Same toggle, for the service phone input.
				bln = rdo_service_phone.isChecked() ? false : true;
				rdo_service_phone.setChecked(bln);
				if (bln) {
					service_phone.setVisibility(View.VISIBLE);
				} else {
					service_phone.setText("");
					service_phone.setVisibility(View.GONE);
				}
				break;

			case R.id.linear_open_time:
				// Same toggle, for the opening-time input used by type 3.
				bln = rdo_open_time.isChecked() ? false : true;
				rdo_open_time.setChecked(bln);
				if (bln) {
					open_time.setVisibility(View.VISIBLE);
				} else {
					open_time.setText("");
					open_time.setVisibility(View.GONE);
				}
				break;

			}
		}
	};

	/**
	 * 提交纠错信息
	 */
	private void alterError() {
		String verify_code;
		// A logged-out user sends just "#" through C.getDesStr; a logged-in user sends username
		// and uid joined by "#".
		if (!applicationMinXin.isLogin()) {
			verify_code = C.getDesStr("#", C.DES_KEY);
		} else {
			verify_code = C.getDesStr(applicationMinXin.userInfo.username + "#"
					+ applicationMinXin.userInfo.uid, C.DES_KEY);
		}
		// errorType is sent with errorMsg because the layout of errorMsg depends on it.
		ConnectManager.alterBusinessError(verify_code, id, errorType, errorMsg,
				new HttpAfinalUtil.HttpPostCallback() {
					@Override
					public void onSuccess(String dataMsg) {
						C.showToast(mActivity, "提交成功", 0);
						// The screen closes only on success; on failure it stays open with the
						// inputs kept, so the user can resubmit.
						finish();
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onFailure(String failMsg) {
						C.showToast(mActivity, failMsg, 0);
					}
				});

	}
}
