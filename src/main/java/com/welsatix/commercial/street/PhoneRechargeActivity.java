/*
 * Runs a phone top-up as a chain of asynchronous requests whose replies arrive on mHandler, tagged
 * in arg1 by step: 2 prices the chosen face value, 1 checks the number on pay, 4 fetches the
 * account balance, and 3 places the order after payment. Step 4 hands off to the payment utility,
 * whose result comes back on zfbHandler and starts step 3. The fields uri and orderNo and the
 * three text views are shared state read by these steps, so the number and face value must stay
 * set from selection until the order is placed. A successful order opens the hint screen, and its
 * RESULT_OK clears the form.
 */
package com.welsatix.commercial.street;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.constdata.C;
import com.welsatix.custom.view.LinkageDialog;
import com.welsatix.tools.JHUtils;
import com.welsatix.tools.MapUtils;
import com.welsatix.tools.Md5Util;
import com.welsatix.tools.ZFBPayResult;
import com.welsatix.tools.ZFBPayUtils;
import com.thinkland.sdk.android.JuheData;
import com.thinkland.sdk.android.Parameters;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机充值
 */
public class PhoneRechargeActivity extends BaseActivity {
	/**
	 * Face values offered in the picker; initPrice wraps them as a single column for
	 * LinkageDialog.
	 */
	private static final String[] prices={"5","10","20","30","50","100","300"};
	private EditText phonenumber;
	private TextView credit,rechargenumber;
	private JHUtils jhUtils;
	private LinearLayout show_price;
	private ZFBPayUtils zPayUtils;
	private List<List<String>> p_data;
	/**
	 * Passed unchanged as the first argument of every jhUtils.getMsg call.
	 */
	private int did=85;
	/**
	 * uri holds whichever endpoint the latest request used; orderNo is the trade number read back
	 * from the payment utility after a successful payment and signed into the order.
	 */
	private String uri,key,openId,orderNo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_recharge_activity);
		initView();
	}
	private void initView(){
		phonenumber = (EditText)findViewById(R.id.phonenumber);
		credit = (TextView)findViewById(R.id.credit);
		show_price = (LinearLayout)findViewById(R.id.show_price);
		rechargenumber = (TextView)findViewById(R.id.rechargenumber);
		credit.setOnClickListener(l);
		initPrice();
		// Both values come from manifest meta-data; key goes into every request, and together with
		// openId it forms the MD5 signs.
		key=getMetaData("com.thinkland.juheapi.phoneid");
		openId = getMetaData("com.thinkland.juheapi.openid");
		// Each utility reports back through its own handler; the handlers are field initializers,
		// so they exist before onCreate reaches these calls.
		zPayUtils = new ZFBPayUtils(mActivity, zfbHandler);
		jhUtils = new JHUtils(mActivity, mHandler);
	}
	private void initPrice(){
		p_data = new ArrayList<List<String>>();
		List<String> price = new ArrayList<String>();
		for(int i=0;i<prices.length;i++){
			price.add(prices[i]);
		}
		p_data.add(price);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK resets the form, so any other result leaves the number and price in
		// place.
		if(resultCode==Activity.RESULT_OK){
			Log.i("result","onActivityResult ok");
			show_price.setVisibility(View.GONE);
			credit.setText("");
			rechargenumber.setText("");
		}
	}
	private void payOk(){
		Intent it = new Intent(mActivity,RechargeOkHintActivity.class);
		it.putExtra(RechargeOkHintActivity.RECHARGEOKKEY, RechargeOkHintActivity.PHONE_RECHARGE);
		// Request code 0 is not checked in onActivityResult; any RESULT_OK clears the form.
		startActivityForResult(it, 0);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		JuheData.cancelRequests(mActivity);
	}
	public void onBack(View v){
		finish();
	}
	public void onPay(View v){
		if(TextUtils.isEmpty(phonenumber.getText())){
			C.showToast(mActivity, "请输入电话号码!", 0);
			return;
		}
		// Both the face value and the computed price must be present; the price fills in only
		// after step 2 succeeds, so tapping pay before that reply arrives is rejected here.
		if(TextUtils.isEmpty(credit.getText())||TextUtils.isEmpty(rechargenumber.getText())){
			C.showToast(mActivity, "请选择充值金额!", 0);
		}else{
			uri = "http://op.juhe.cn/ofpay/mobile/telcheck";
			Parameters params = new Parameters();
			String cardnum = credit.getText().toString();
			String phoneno = phonenumber.getText().toString();
			params.add("cardnum", cardnum);
			params.add("phoneno", phoneno);
			params.add("key", key);
			showLockLoadingDialog("查询手机是否支持充值...", 0);
			// Flag 1: on success mHandler moves on to the balance query; on failure it shows the
			// server's message.
			jhUtils.getMsg(did, uri, "post", params, 1);
		}
	}
	Handler zfbHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ZFBPayResult payResult = new ZFBPayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")){
					Toast.makeText(PhoneRechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					uri = "http://op.juhe.cn/ofpay/mobile/onlineorder";
					Parameters params = new Parameters();
					String cardnum = credit.getText().toString();
					String phoneno = phonenumber.getText().toString();
					// The trade number comes from the payment utility and goes into the sign, so
					// the sign must use the same orderNo, phoneno and cardnum sent as parameters.
					orderNo=zPayUtils.getZFBoutTradeNo();
					params.add("cardnum", cardnum);
					params.add("phoneno", phoneno);
					params.add("orderid", orderNo);
					params.add("key", key);
					params.add("sign", Md5Util.MD5(openId+key+phoneno+cardnum+orderNo));
					Log.i("result", "uri = "+uri);
					Log.i("result", "orderNo = "+orderNo);
					jhUtils.getMsg(did, uri, "post", params, 3);
				}else {
					// The loading dialog stays up through a successful payment until step 3
					// answers; every other status closes it here.
					closeLoadingDialog();
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PhoneRechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(PhoneRechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 2:
				Toast.makeText(PhoneRechargeActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(PhoneRechargeActivity.this, ""+msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};

	};
	private static int RECHARGE_STATE_STEP=1;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 is the step number passed as the last argument of getMsg, while what tells
			// failure (0) from success (1).
			int flag = msg.arg1;
			String resultStr = (String) msg.obj;
			switch (msg.what) {
			case 0:// 失败
					if (3 == flag) {
						Log.e("result", "error = "+resultStr);
						closeLoadingDialog();
						C.showToast(mActivity, "充值失败,请稍后再试!", 0);
					}else if (2 == flag) {
						// A failed price query clears the selection, so onPay cannot go on with an
						// unpriced value.
						closeLoadingDialog();
						C.showToast(mActivity, "该价位暂不支持此手机号!", 0);
						show_price.setVisibility(View.GONE);
						credit.setText("");
						rechargenumber.setText("");
					} else if (6 != flag) {
						if (4 == flag) {
							Log.e("result", "error = "+resultStr);
							closeLoadingDialog();
							C.showToast(mActivity, "暂时不可充值,请稍后再试!", 0);
						}else if (5 != flag) {
							if (1 == flag) {
								Log.e("result", "error = "+resultStr);
								closeLoadingDialog();
								// For the number check, the server's own error text is shown, with
								// duration flag 1 instead of 0.
								C.showToast(mActivity, resultStr, 1);
							}
						}
					}
				break;
			case 1:// 成功
				if (3 == msg.arg1) {
					Log.i("result", " ok ======> 3 "+resultStr);
					closeLoadingDialog();
					payOk();
				} else if (2 == flag) {
					closeLoadingDialog();
					String inprice=jhUtils.result(resultStr, "inprice");
					Double pri = Double.valueOf(inprice);
					// Adds a 0.1% markup, e.g. an inprice of 9.95 gives 9.95 + 0.00995 = 9.95995,
					// formatted below as 9.96; this text later becomes the amount charged.
					pri = pri + pri * 0.001;
					// The pattern has no digit before the point, so a value under 1 such as 0.5
					// shows as .50.
					DecimalFormat df = new DecimalFormat("#.00");
					rechargenumber.setText(df.format(pri));
				} else if (6 != flag) {
					if (4 == flag) {
						Double money = Double.valueOf(jhUtils.result(resultStr, "money"));
						// The face value text comes from the picker, so it parses as one of the
						// prices entries.
						Double creditMoney=Double.valueOf(""+credit.getText());
						// Payment starts only when the balance from step 4 is strictly greater
						// than the face value; an equal or lower balance aborts with a toast.
						if(money>creditMoney){
							if(!MapUtils.checkApplication(mActivity, "com.eg.android.AlipayGphone")){
								C.showToast(mActivity, "你未安装支付宝!");
								closeLoadingDialog();
							}else{
								// The loading dialog is left open here; zfbHandler either closes
								// it or goes on to step 3.
								zPayUtils.pay("手机充值"+phonenumber.getText(),"充值价格"+credit.getText(), rechargenumber.getText()+"");
							}
						}else{
							closeLoadingDialog();
							C.showToast(mActivity, "暂时不可充值,请稍后再试!", 0);
						}
					}else if (5 != flag) {
						if (1 == flag) {
							Parameters params = new Parameters();
							// The balance query is signed with the MD5 of openId, key and the same
							// Unix-seconds timestamp sent as a parameter.
							Long tsLong = System.currentTimeMillis()/1000;
							String ts = tsLong.toString();
							params.add("timestamp",ts);
							params.add("key", key);
							params.add("sign", Md5Util.MD5(openId+key+ts));
							uri = "http://op.juhe.cn/ofpay/mobile/yue";
							jhUtils.getMsg(did, uri, "get", params, 4);
						}
					}
				} 
				break;
			default:
				break;
			}
		}
	};
	View.OnClickListener l = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A number is required first because the price query below sends it.
			if(TextUtils.isEmpty(phonenumber.getText())){
				C.showToast(mActivity, "请输入电话号码!", 0);
			}else{
				LinkageDialog ld = new LinkageDialog(mActivity);
				ld.setData(p_data).setOnOkClick(new LinkageDialog.OnDialogOkClick() {
					@Override
					public void onOkClick(View v, String msg) {
						// Sets the face value at once; rechargenumber is filled only when the step
						// 2 reply succeeds.
						credit.setText(msg);
						show_price.setVisibility(View.VISIBLE);
						Parameters params = new Parameters();
						params.add("cardnum", msg);
						params.add("phoneno", phonenumber.getText().toString());
						params.add("key", key);
						uri = "http://op.juhe.cn/ofpay/mobile/telquery";
						showLockLoadingDialog("充值过程中请勿关闭应用,不然可能会充值失败...", 0);
						jhUtils.getMsg(did, uri, "get", params, 2);
					}
				});
				ld.setTitle("选择充值价格");
				ld.show();
			}
		}
	};
}
