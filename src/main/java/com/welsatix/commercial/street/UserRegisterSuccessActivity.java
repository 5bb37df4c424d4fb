/*
 * Shows the registration message and a styled tip, and offers two choices: request the
 * registration details by SMS, or go on to MXBusinessRecommendAndPreferentialActivity. Its input
 * arrives through the static fields successMsg and verify_code; the registration screen sets them
 * before opening this screen, and onDestroy clears them. The send button passes verify_code to
 * ConnectManager.sendRegisterInfo, and the callback finishes this screen only when the response
 * data has sms equal to "true".
 */
package com.welsatix.commercial.street;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welsatix.constdata.C;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.AppManager;
import com.solnotor.android.utils.BaseUtils;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * <h2>会员注册成功</h2>
 * 
 */
public class UserRegisterSuccessActivity extends BaseHaveTopBackActivity {

	/**
	 * Static so the caller can fill it before this activity starts; both values default to empty
	 * strings.
	 */
	public static String successMsg = "";
	public static String verify_code = "";
	private TextView user_register_success_content = null;
	private TextView user_register_success_content_tip = null;
	private Button user_register_success_send_to_mobile = null;
	private Button user_register_success_enter_mxsj = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_register_success_view);
		super.onCreate(savedInstanceState);
		initWidget();
	}

	private void initWidget() {
		initBack();
		titleView.setText("" + resources.getString(R.string.user_register_success_title));

		user_register_success_content = (TextView) findViewById(R.id.user_register_success_content);
		user_register_success_content_tip = (TextView) findViewById(R.id.user_register_success_content_tip);
		user_register_success_send_to_mobile = (Button) findViewById(R.id.user_register_success_send_to_mobile);
		user_register_success_enter_mxsj = (Button) findViewById(R.id.user_register_success_enter_mxsj);

		user_register_success_send_to_mobile.setOnClickListener(onClickListener);
		user_register_success_enter_mxsj.setOnClickListener(onClickListener);

		user_register_success_content.setText(successMsg);

		// Converted from sp to pixels so the markup follows the device's text scaling: 18sp is
		// used for normal text and 22sp for highlighted text.
		int smallTextSize = BaseUtils.sp2px(mActivity, 18.0F);
		int bigTextSize = BaseUtils.sp2px(mActivity, 22.0F);

		String normalWordsPre = "<font size=\"" + smallTextSize + "px\" color=\"#C4894B\">";
		String normalWordsSuf = "</font>";
		// The normal font is closed around each bold part, so its colour doesn't cover the red.
		String boldWordsPre = normalWordsSuf + "<strong><font size=\"" + bigTextSize + "\" color=\"#FC2D2D\">";
		// Each highlighted phrase is written as boldWordsPre + text + boldWordsSuf, which reopens
		// the normal font afterwards, so the text between highlights keeps the normal colour.
		String boldWordsSuf = "</font></strong>" + normalWordsPre;

		// The string opens with normalWordsPre and ends with normalWordsSuf, so every font tag
		// that is opened also gets closed.
		String showHtmlWord = normalWordsPre + "现在您可以在任意一家有民心商街合作商家（" + boldWordsPre + "E惠联" + boldWordsSuf + "）标识的商家消费时，报您的手机号、身份证号或账号中的任意一项内容，"
				+ "就可以马上" + boldWordsPre + "享受打折、返利" + boldWordsSuf + "的会员福利！另外消费一次还可以获得一次" + boldWordsPre + "抽奖机会" + boldWordsSuf + "哟！" + normalWordsSuf;

		user_register_success_content_tip.setText(Html.fromHtml(showHtmlWord));
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_register_success_send_to_mobile:
				// Sends the stored verify_code unchanged, and each press sends another request.
				ConnectManager.getInstance().sendRegisterInfo(verify_code, ajaxCallBack);
				break;
			case R.id.user_register_success_enter_mxsj:// 直接进入民心商街
				MXBusinessRecommendAndPreferentialActivity.cId = "";
				goActivity(MXBusinessRecommendAndPreferentialActivity.class);
				AppManager.getAppManager().finishActivity();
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

				if (BaseUtils.IsNotEmpty(t) && JSONParser.getStringFromJsonString("status", t).equals("1")) {// 1表示成功
					// 解析json串
					String data = JSONParser.getStringFromJsonString("data", t);
					String sms = JSONParser.getStringFromJsonString("sms", data);

					// Only the exact string "true" counts; with status "1" and any other sms
					// value, the screen stays open and no message is shown.
					if (BaseUtils.IsNotEmpty(sms) && sms.equals("true")) {
						C.showToast(mActivity, "发送信息成功！");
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
			closeLoadingDialog();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static values here keeps a later visit from showing an earlier message or
		// sending an earlier code.
		successMsg = "";
		verify_code = "";
	}
}
