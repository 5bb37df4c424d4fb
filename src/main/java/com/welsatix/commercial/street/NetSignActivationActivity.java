/*
 * Runs the screen where a user confirms activation of a net-sign business entry: it shows the fee
 * breakdown, requests an SMS payment code and submits that code to activate. The caller must set
 * the static entity before starting the screen; initWidget reads it to set isVipBusiness and
 * isJoinDiscountReturn, and refreshActivationMoney then uses isJoinDiscountReturn to choose the
 * detailed or the single fee display. The send-code cooldown is kept as a timestamp in shared
 * preferences under SENDMESSAGEKEY, so reopening the screen within 10 seconds keeps the button
 * disabled. On a successful activation, the entity moves to step 3, is saved through the DAO and
 * is handed to NetSignPerfectInfoActivity, and this screen finishes.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatix.constdata.C;
import com.welsatix.database.SharedPrefUtils;
import com.welsatix.table.NetSignBusinessInfomation;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.AppManager;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import net.tsz.afinal.http.AjaxCallBack;

public class NetSignActivationActivity extends NetSignBaseActivity{
	//UI
	private EditText net_sign_input_payment_code = null;
	private TextView net_sign_activiation_money = null;
	private TextView net_sign_activiation_money_name = null;
	private TextView net_sign_activiation_return_money = null;
	private TextView net_sign_activiation_return_money_name = null;
	private TextView net_sign_activiation_total_money = null;
	private TextView net_sign_activiation_total_money_name = null;
	private TextView net_sign_get_payment_code = null;
	private TextView net_sign_determine_activation = null;
	private LinearLayout net_sign_activiation_return_money_linearlayout = null;
	
	/** 确认激活界面可领取金额 */
	private TextView net_sign_activiation_available_money = null;
	/** 确认激活界面佣金金额*/
	private TextView net_sign_activiation_commission_money = null;
	//VALUE
	private String validation_code = null;
	/** 本次参与的激活哪类人数据 */
	public static NetSignBusinessInfomation entity = null;
	/** 是否为会员商家 */
	public static boolean isVipBusiness = false;
	/**费用金额: true-显示详细版,false-显示单版*/
	public static boolean isJoinDiscountReturn = true;
	/**保存key名字 */
	public static final String SENDMESSAGEKEY="sendMessageKey"; 
	/** 发送满10秒后恢复验证码按钮 */
	private Runnable enableSendRunnable = new Runnable() {
		@Override
		public void run() {
			// Restores the normal button once the 10-second cooldown ends; both the send-code
			// callback and initWidget post this runnable.
			net_sign_get_payment_code.setEnabled(true);
			net_sign_get_payment_code.setBackgroundResource(R.drawable.send0);
		}
	};
	
	/**监听事件 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both arguments are rebuilt on every click: the user side from uid and username
			// joined by '#', the seller side from entity.uid, and both go to each of the two
			// server requests.
			String verify_code = C.getDesStr(applicationMinXin.userInfo.uid+"#"+applicationMinXin.userInfo.username, C.DES_KEY);
			String seller_verify_code = C.getDesStr(entity.uid, C.DES_KEY);
			switch (v.getId()) {
			case R.id.net_sign_get_payment_code:
				//请求期间按钮灰化，禁止点击
				net_sign_get_payment_code.setEnabled(false);
				net_sign_get_payment_code.setBackgroundResource(R.drawable.send1);
				showLockLoadingDialog("正在获取短信验证码，请稍等...", 5);
				ConnectManager.getInstance().getNetSignValiAtionMessage(verify_code, seller_verify_code, ajaxCallBack);
				break;
			case R.id.net_sign_determine_activation:
				validation_code = net_sign_input_payment_code.getText().toString();
				// An empty code is rejected with a toast, so no request is sent.
				if (BaseUtils.IsNotEmpty(validation_code)) {
					showLockLoadingDialog("正在激活，请稍等...", 5);
					ConnectManager.getInstance().valiAtionNetSignBusiness(verify_code, seller_verify_code, entity.seller_is_fl,   validation_code, valiationBusinessAjaxCallBack);
				}else {
					C.showToast(mActivity, "付款验证码内容不能为空!");
				}
				break;
			default:
				break;
			}
		}
	};
	/** 验证码验证激活返回结构 */
	AjaxCallBack<String> valiationBusinessAjaxCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			LG.e(getClass(), t+"");
			closeLoadingDialog();
			try {
				// Success needs a non-empty response whose status field equals "1"; any other
				// response goes to the branch that shows the server's error_desc when present.
				if (BaseUtils.IsNotEmpty(t)&&JSONParser.getStringFromJsonString("status", t).equals("1")) {
					String data = JSONParser.getStringFromJsonString("data", t);
					
					String uid = JSONParser.getStringFromJsonString("uid", data);
					String username = JSONParser.getStringFromJsonString("username", data);
					// Activation counts as done only when data carries a uid; the entity then
					// takes the returned uid and username and moves to step 3 before it is saved.
					if (BaseUtils.IsNotEmpty(uid)) {
						entity.uid = uid;
						entity.username = username;
						entity.currentDoingStep = 3;
						netSignBusinessInfodao.update(entity);
						// The next screen reads its own static entity field, so it is set before
						// goActivity.
						NetSignPerfectInfoActivity.entity = entity;
						goActivity(NetSignPerfectInfoActivity.class);
						AppManager.getAppManager().finishActivity(NetSignActivationActivity.this);
					}else {
						C.showToast(mActivity, "激活商家失败!");
					}
				}else {
					String  alert =  JSONParser.getStringFromJsonString("error_desc", t)+"";
					if (BaseUtils.IsNotEmpty(alert)) {
						C.showToast(mActivity, alert+"");
					} else {
						C.showToast(mActivity, "激活商家失败!");
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				C.showToast(mActivity, "激活商家失败!");
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			closeLoadingDialog();
		}
	};
	
	/**获取验证码结构 */
	AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			LG.e(getClass(), t+"");
			closeLoadingDialog();
			try {
				// As with activation, status "1" marks success, but a code counts as sent only
				// when data also carries a msg.
				if (BaseUtils.IsNotEmpty(t)&&JSONParser.getStringFromJsonString("status", t).equals("1")) {
					String data = JSONParser.getStringFromJsonString("data", t);
					String alert = JSONParser.getStringFromJsonString("msg", data);
					if (BaseUtils.IsNotEmpty(alert)) {
						C.showToast(mActivity, alert);
						// Saves the send time in milliseconds so initWidget can keep the button
						// disabled if the screen reopens within 10 seconds; here it re-enables
						// after 10,000 ms.
						SharedPrefUtils.setSharePref(mActivity, SENDMESSAGEKEY, System.currentTimeMillis()+"");
						net_sign_get_payment_code.postDelayed(enableSendRunnable, 10 * 1000);
					}else {
						C.showToast(mActivity, "获取短信验证码失败，请重新获取!");
						// Writing "0" makes any later elapsed-time check far exceed 10 seconds, so
						// a reopened screen enables the button at once.
						SharedPrefUtils.setSharePref(mActivity, SENDMESSAGEKEY, "0");
						net_sign_get_payment_code.setEnabled(true);
						net_sign_get_payment_code.setBackgroundResource(R.drawable.send0);
					}
				}else {
					String  alert =  JSONParser.getStringFromJsonString("error_desc", t)+"";
					if (BaseUtils.IsNotEmpty(alert)) {
						C.showToast(mActivity, alert+"");
					} else {
						C.showToast(mActivity, "获取短信验证码失败，请重新获取!");
					}
					SharedPrefUtils.setSharePref(mActivity, SENDMESSAGEKEY, "0");
					net_sign_get_payment_code.setEnabled(true);
					net_sign_get_payment_code.setBackgroundResource(R.drawable.send0);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// On a network failure the button is enabled at once and no timestamp is written.
			super.onFailure(t, errorNo, strMsg);
			closeLoadingDialog();
			net_sign_get_payment_code.setEnabled(true);
			net_sign_get_payment_code.setBackgroundResource(R.drawable.send0);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initWidget runs after super.onCreate, so netSignBusinessInfodao is already set by the
		// base class before any callback saves the entity.
		setContentView(R.layout.net_sign_activation_view);
		super.onCreate(savedInstanceState);
		initWidget();
	}
	/** 初始化UI */
	private void initWidget() {
		initBack();
		titleView.setText("确定激活");
		backLayout.setVisibility(View.INVISIBLE);
		
		net_sign_input_payment_code = ((EditText) findViewById(R.id.net_sign_input_payment_code));
		net_sign_activiation_money = ((TextView) findViewById(R.id.net_sign_activiation_money));
		net_sign_activiation_money_name = ((TextView) findViewById(R.id.net_sign_activiation_money_name));
		net_sign_activiation_return_money = ((TextView) findViewById(R.id.net_sign_activiation_return_money));
		net_sign_activiation_return_money_name = ((TextView) findViewById(R.id.net_sign_activiation_return_money_name));
		net_sign_activiation_available_money = ((TextView) findViewById(R.id.net_sign_activiation_available_money));
		net_sign_activiation_commission_money = ((TextView) findViewById(R.id.net_sign_activiation_commission_money));
		net_sign_activiation_total_money = ((TextView) findViewById(R.id.net_sign_activiation_total_money));
		net_sign_activiation_total_money_name = ((TextView) findViewById(R.id.net_sign_activiation_total_money_name));
		net_sign_get_payment_code = ((TextView) findViewById(R.id.net_sign_get_payment_code));
		net_sign_determine_activation = ((TextView) findViewById(R.id.net_sign_determine_activation));
		
		net_sign_activiation_return_money_linearlayout = ((LinearLayout) findViewById(R.id.net_sign_activiation_return_money_linearlayout));
		
		net_sign_determine_activation.setOnClickListener(onClickListener);
		net_sign_get_payment_code.setOnClickListener(onClickListener);
		
		//----VALUE----
		if (NetSignActivationActivity.entity!=null) {
			isVipBusiness = entity.level_name.contains("会员");
			
			// seller_is_fl equal to "1" selects the detailed display with the second fee row; any
			// other value selects the single display.
			if (entity.seller_is_fl.equals("1")) {
				isJoinDiscountReturn = true;
			}else {
				isJoinDiscountReturn = false;
			}
			net_sign_activiation_available_money.setText(entity.recharge_money+"元");
			net_sign_activiation_commission_money.setText(entity.ky_money+"元");
			
		}
		// Must follow the flag updates above, because the display it builds branches on
		// isJoinDiscountReturn.
		refreshActivationMoney();
		
		
		//验证码按钮：上次发送不足10秒时禁用到满10秒
		
		String st = SharedPrefUtils.getSharePref(mActivity.getApplicationContext(), SENDMESSAGEKEY);
		// Elapsed time is the current time minus the saved one; for example, a send 4,000 ms ago
		// gives endt 4000, so the button stays disabled and re-enables after 6,000 ms. With no
		// saved value, the button keeps its layout state.
		if(!TextUtils.isEmpty(st)){
			Long sendt = Long.parseLong(st);
			Long nowt = System.currentTimeMillis();
			Long endt = nowt - sendt;
			Log.i("result", "st= " + st + ":endt = " + endt);
			if(endt < 10 * 1000){
				net_sign_get_payment_code.setEnabled(false);
				net_sign_get_payment_code.setBackgroundResource(R.drawable.send1);
				net_sign_get_payment_code.postDelayed(enableSendRunnable, 10 * 1000 - endt);
			}else{
				net_sign_get_payment_code.setBackgroundResource(R.drawable.send0);
				net_sign_get_payment_code.setEnabled(true);
			}
		}
	}
	/** 设置激活的金额 */
	private void refreshActivationMoney() {
		// money_explain is read as a JSON string, and each of its six fields falls back to a
		// default when missing or empty; with nothing stored, the screen shows 200.00, 400.00 and
		// a total of 600.00.
		String money_explain = SharedPrefUtils.getSharePref(mActivity, "money_explain");
		//商家返利金相关
		String name_1 = JSONParser.getStringFromJsonString("name_1", money_explain);
		String value_1 = JSONParser.getStringFromJsonString("value_1", money_explain);
		//系统认证服务费
		String name_2 = JSONParser.getStringFromJsonString("name_2", money_explain);
		String value_2 = JSONParser.getStringFromJsonString("value_2", money_explain);
		//总金额
		String total_name = JSONParser.getStringFromJsonString("total_name", money_explain);
		String total_val = JSONParser.getStringFromJsonString("total_val", money_explain);
		
		//数据若为空赋值
		if (TextUtils.isEmpty(name_1)) {name_1 = "商家返利金";}
		if (TextUtils.isEmpty(value_1)) {value_1 = "200.00";}
		if (TextUtils.isEmpty(name_2)) {name_2 = "系统认证服务费";}
		if (TextUtils.isEmpty(value_2)) {value_2 = "400.00";}
		if (TextUtils.isEmpty(total_name)) {total_name = "总金额";}
		if (TextUtils.isEmpty(total_val)) {total_val = "600.00";}
		// In the single display, the first row is relabelled and both it and the total show
		// entity.enter_money, while the second row's container is hidden even though its views are
		// still filled.
		if (!isJoinDiscountReturn) {
			name_1 = "激活金额";
			value_1 = entity.enter_money;
			total_val = entity.enter_money;
			net_sign_activiation_return_money_linearlayout.setVisibility(View.GONE);
		}else {
			net_sign_activiation_return_money_linearlayout.setVisibility(View.VISIBLE);
		}
		
		//生成网页样式
		String htmlStr_activiation_money = BaseUtils.getColorHtmlText(value_1+"元", "#03B3FE");
		String htmlStr_return_money = BaseUtils.getColorHtmlText(value_2+"元", "#03B3FE");
		//对应控件显示
		net_sign_activiation_money_name.setText(name_1+":");
		net_sign_activiation_money.setText(Html.fromHtml(htmlStr_activiation_money));
		net_sign_activiation_return_money_name.setText(name_2+":");
		net_sign_activiation_return_money.setText(Html.fromHtml(htmlStr_return_money));
		net_sign_activiation_total_money_name.setText(total_name+":");
		net_sign_activiation_total_money.setText(Html.fromHtml(total_val+"元"));
		
	}
}
