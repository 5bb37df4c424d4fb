/*
 * Collects member registration input, checks it locally, and submits it as one '#'-joined string,
 * passed through C.getDesStr with C.DES_KEY, to ConnectManager.getRegisterResult. A single click
 * listener handles the register button, the agreement image and its label, the second-password
 * help text and the agreement link. The only toggle state is isAgressment, and refreshAgreement
 * must run after each change to keep the check image in step with it. When the response has status
 * "1" and a non-empty uid, the callback saves the account name and the returned password to the
 * software preferences. It then hands a message and a code to UserRegisterSuccessActivity through
 * that class's static fields and opens it.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.constdata.C;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.AppManager;
import com.solnotor.android.utils.BaseUtils;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * <h2>会员注册</h2>
 * 
 */
public class UserRegisterActivity extends BaseHaveTopBackActivity {

	private EditText user_register_accout = null;
	private EditText user_register_name = null;
	private EditText user_register_id_card = null;
	private EditText user_register_mobile_number = null;
	private EditText user_register_password = null;
	private EditText user_register_second_password = null;
	private EditText user_register_password_again = null;
	private EditText user_register_second_password_again = null;
	private TextView user_register_what_is_second_pasword = null;
	private TextView user_register_user_agreement_content = null;
	private ImageView user_register_user_agreement = null;
	private TextView user_register_user_agreement_content_look = null;// 用户协议查看
	private Button register_btn = null;

	/**
	 * Kept as fields because the success callback reads accout after the click handler has
	 * returned; both are filled only when the register button is pressed.
	 */
	private String accout = null;
	private String password = null;

	/**
	 * Starts false, so the user must tap the image or its label at least once before registering
	 * can proceed.
	 */
	private boolean isAgressment = false;// 是否同意用户协议

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_register_view);
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, which comes before any use of titleView and resources.
		initWidget();
	}

	/**
	 * 初始化各组件
	 */
	private void initWidget() {
		initBack();
		titleView.setText("会员注册");

		user_register_accout = (EditText) findViewById(R.id.user_register_accout);
		user_register_name = (EditText) findViewById(R.id.user_register_name);
		user_register_id_card = (EditText) findViewById(R.id.user_register_id_card);
		user_register_mobile_number = (EditText) findViewById(R.id.user_register_mobile_number);
		user_register_password = (EditText) findViewById(R.id.user_register_password);
		user_register_second_password = (EditText) findViewById(R.id.user_register_second_password);
		user_register_password_again = (EditText) findViewById(R.id.user_register_password_again);
		user_register_second_password_again = (EditText) findViewById(R.id.user_register_second_password_again);
		user_register_what_is_second_pasword = (TextView) findViewById(R.id.user_register_what_is_second_pasword);
		user_register_user_agreement = (ImageView) findViewById(R.id.user_register_user_agreement);
		user_register_user_agreement_content = (TextView) findViewById(R.id.user_register_user_agreement_content);
		user_register_user_agreement_content_look = (TextView) findViewById(R.id.user_register_user_agreement_content_look);

		register_btn = (Button) findViewById(R.id.register_btn);

		// All five clickable views share one listener, which dispatches on the view id.
		register_btn.setOnClickListener(onClickListener);
		user_register_user_agreement.setOnClickListener(onClickListener);
		user_register_user_agreement_content.setOnClickListener(onClickListener);
		user_register_what_is_second_pasword.setOnClickListener(onClickListener);
		user_register_user_agreement_content_look.setOnClickListener(onClickListener);

		// 设置“什么是二级密码”的文字颜色
		String htmlStr = BaseUtils.getColorHtmlText("什么是二级密码？", "#53D5EF");
		user_register_what_is_second_pasword.setText(Html.fromHtml(htmlStr));

		// 协议链接
		user_register_user_agreement_content_look.setText(Html.fromHtml("<a href=\"http://agreement.example/user/user_agreement/\">" + resources.getString(R.string.user_register_user_agreement_look)
				+ "</a>"));

		// Draws the initial unchecked image, since isAgressment starts false.
		refreshAgreement();
	}

	/**
	 * 
	 * 设置用户协议显示
	 */
	private void refreshAgreement() {
		if (isAgressment) {
			user_register_user_agreement.setImageResource(R.drawable.checked_button);
		} else {
			user_register_user_agreement.setImageResource(R.drawable.uncheck_button);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_register_what_is_second_pasword:
				String what_is_second = "什么是二级密码？";
				String what_is_second_content = "什么是二级密码？<br/>安全密码，用于财务信息等敏感数据查询。";

				String htmlStr = "";
				// getText().toString() drops the colour markup, so the short form compares equal
				// to what_is_second. The expanded form contains a line break, so it does not
				// compare equal, and each tap switches between the two texts.
				if (user_register_what_is_second_pasword.getText().toString().equals(what_is_second)) {
					htmlStr = BaseUtils.getColorHtmlText("" + what_is_second_content, "#53D5EF");
				} else {
					htmlStr = BaseUtils.getColorHtmlText("" + what_is_second, "#53D5EF");
				}
				user_register_what_is_second_pasword.setText(Html.fromHtml(htmlStr));
				break;

			case R.id.user_register_user_agreement_content:// 同意用户协议
			case R.id.user_register_user_agreement:
				isAgressment = !isAgressment;// 取反
				refreshAgreement();

				break;
			case R.id.user_register_user_agreement_content_look:
				BaseUtils.goToBrowser(mActivity, "http://agreement.example/user/user_agreement/");
				break;
			case R.id.register_btn:// 注册
				accout = user_register_accout.getText().toString();
				String name = user_register_name.getText().toString();
				String id_card = user_register_id_card.getText().toString();
				String mobile_number = user_register_mobile_number.getText().toString();
				password = user_register_password.getText().toString();
				String second_password = user_register_second_password.getText().toString();
				String password_again = user_register_password_again.getText().toString();
				String second_password_again = user_register_second_password_again.getText().toString();

				// Checks run in order and only the first failing one shows a toast; ID card,
				// password and second password may still be empty at this point.
				if (!BaseUtils.IsNotEmpty(accout) || !BaseUtils.IsNotEmpty(name) || !BaseUtils.IsNotEmpty(mobile_number)) {
					C.showToast(mActivity, "注册内容不能为空!");
				} else if (!password.equals(password_again) || !second_password.equals(second_password_again)) {
					C.showToast(mActivity, "两次输入的密码不一致!");
				} else if (!mobile_number.matches("^\\d{6,15}$")) {
					C.showToast(mActivity, "输入的手机号码格式不正确!");
				} else if (BaseUtils.IsNotEmpty(password) && BaseUtils.IsNotEmpty(second_password) && second_password.equals(password)) {
					C.showToast(mActivity, "密码和二级密码不能一致!");
				} else if (!isAgressment) {
					C.showToast(mActivity, "请先同意用户协议!");
				} else {
					// Closed again in both onSuccess and onFailure.
					showLockLoadingDialog("正在注册中,请稍等...", 5);
					// Field order is fixed: account, name, ID card, mobile, password, second
					// password, separated by '#'.
					String verify_code = accout + "#" + name + "#" + id_card + "#" + mobile_number + "#" + password + "#" + second_password;
					// The joined string is replaced by the result of C.getDesStr with C.DES_KEY
					// before it is sent.
					verify_code = C.getDesStr(verify_code, C.DES_KEY);
					ConnectManager.getInstance().getRegisterResult(verify_code, ajaxCallBack);
				}
				break;
			}
		}
	};

	/**
	 * http请求回调
	 */
	AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			closeLoadingDialog();

			try {

				// Status must be the string "1". Any other response, including an empty body, goes
				// to the else branch, which shows error_desc or a fallback toast.
				if (BaseUtils.IsNotEmpty(t) && JSONParser.getStringFromJsonString("status", t).equals("1")) {// 1表示成功
					// 解析json串
					String data = JSONParser.getStringFromJsonString("data", t);

					String uid = JSONParser.getStringFromJsonString("uid", data);
					// This local variable shadows the password field, so the value saved below
					// comes from the response data, not from what was typed.
					String password = JSONParser.getStringFromJsonString("password", data);
					String manage_password = JSONParser.getStringFromJsonString("manage_password", data);
					String msg = JSONParser.getStringFromJsonString("msg", data);
					// With an empty uid or no preferences object, nothing further happens: the
					// loading dialog is already closed and the user stays on this screen with no
					// message.
					if (BaseUtils.IsNotEmpty(uid) && applicationMinXin.getSoftwareSP() != null) {

						applicationMinXin.getSoftwareSP().setValue("name", accout);
						applicationMinXin.getSoftwareSP().setValue("password", password);
						if (MainActivity.instance != null) {
							// Lets an existing main screen update its login display; it is skipped
							// when none exists.
							MainActivity.instance.refreshLoginState();
						}
						// 拼接uid、密码、二级密码并加密
						String verify_code = uid + "#" + password + "#" + manage_password;

						verify_code = C.getDesStr(verify_code, C.DES_KEY);
						// 页面跳转到注册成功页面,携带消息和验证码
						UserRegisterSuccessActivity.successMsg = msg;
						UserRegisterSuccessActivity.verify_code = verify_code;

						goActivity(UserRegisterSuccessActivity.class);
						AppManager.getAppManager().finishActivity();
					}

				} else {

					String alert = "" + JSONParser.getStringFromJsonString("error_desc", t);
					if (BaseUtils.IsNotEmpty(alert)) {
						C.showToast(mActivity, "" + alert);
					} else {
						C.showToast(mActivity, "登录失败!");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// A failed request only closes the dialog; no message is shown.
			closeLoadingDialog();
		}
	};

}
