/*
 * Runs a two-page screen for paying electricity, water or gas bills. It finds the user's province
 * and city, checks which bill types that area supports, lists the payment units, looks up the
 * amount owed on an account, and then takes payment before placing an order. Every network call
 * goes through jhUtils.getMsg with a numeric tag, and mHandler compares msg.arg1 against those
 * tags. Many success branches start the next call, so requests run as chains: province, city,
 * types and units on start, then query and balance after page one. Shared fields such as provid,
 * cityid, type, code, cardid and balance carry results into later requests and into the MD5
 * signatures. A 9000 payment status in zfbHandler posts the order, and an OK result from the
 * confirmation screen resets the form to page one.
 */
package com.welsatix.commercial.street;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeRechargeActivity extends BaseActivity {
	private LinearLayout linear_page1, linear_page2;
	private LinearLayout showRecharItem;
	private TextView electricity, water, gas, time, txtbalance, unit, cardno;
	private Button nextAddpay;
	/**
	 * Intent extra read in initView to preselect the bill type; a missing extra falls back to 1,
	 * the electricity bit.
	 */
	public static final String RECHARGE_KEY = "recharge_key";
	/** type 1-电费, 002, 2-水费, 001, 4-燃气费, 003 */
	public int typeCheck;
	/**
	 * Sends every request in this class and reports back through mHandler; it is built in
	 * initView, so no getMsg call may come before that.
	 */
	private JHUtils jhUtils;

	/**
	 * code is the payUnitId picked in the unit dialog, ftype is the three-digit code set by
	 * checkRecharge for the mbalance call, and type is the id from getSupportTypeId used by the
	 * unit, query and order calls.
	 */
	private String key, openId, code, provname, ftype, type;
	/**
	 * cardid comes from productId in the query reply; balance, contractNo and payMentDay come from
	 * the mbalance reply and feed the payment and the order.
	 */
	private String provid, cityname, cityid, cardid, orderNo, contractNo,
			payMentDay, balance;
	/**
	 * page is 1 for unit and account entry and 2 for the amount owed; did is passed unchanged with
	 * every getMsg call.
	 */
	private int page = 1, did = 93;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_recharge_activity);
		initView();
	}

	/**
	 * Binds views, applies the requested bill type, hides the unit row and action button, and
	 * starts the province request that begins the loading chain.
	 */
	private void initView() {
		linear_page1 = (LinearLayout) findViewById(R.id.linear_page1);
		linear_page2 = (LinearLayout) findViewById(R.id.linear_page2);
		showRecharItem = (LinearLayout) findViewById(R.id.showRecharItem);

		electricity = (TextView) findViewById(R.id.electricity);
		water = (TextView) findViewById(R.id.water);
		gas = (TextView) findViewById(R.id.gas);
		time = (TextView) findViewById(R.id.time);
		txtbalance = (TextView) findViewById(R.id.balance);
		unit = (TextView) findViewById(R.id.unit);
		cardno = (TextView) findViewById(R.id.cardno);
		nextAddpay = (Button) findViewById(R.id.nextAddpay);

		Intent it = getIntent();
		if (it != null) {
			// Views must already be bound here, since checkRecharge restyles them and clears unit
			// and cardno.
			typeCheck = it.getIntExtra(RECHARGE_KEY, 1);
			checkRecharge(typeCheck);
		}

		// Both stay hidden until the 0x03 reply confirms the area supports the chosen type.
		showRecharItem.setVisibility(View.GONE);
		nextAddpay.setVisibility(View.GONE);
		electricity.setOnClickListener(listener);
		water.setOnClickListener(listener);
		gas.setOnClickListener(listener);
		unit.setOnClickListener(txtListener);

		// Created before any request so the 0x04 branch and the unit dialog never see a null list.
		unitNames = new ArrayList<List<String>>();

		jhUtils = new JHUtils(mActivity, mHandler);
		zPayUtils = new ZFBPayUtils(mActivity, zfbHandler);
		// key is added to every request, while openId is used only inside the MD5 signatures.
		key = getMetaData("com.thinkland.juheapi.lifeid");
		openId = getMetaData("com.thinkland.juheapi.openid");

		// 加载省份
		uri = "http://op.juhe.cn/ofpay/public/province";
		Parameters params = new Parameters();
		params.add("key", key);
		// The dialog stays up across the province, city, type and unit calls; failure branches, an
		// empty or missing province or city record, and the 0x04 reply close it.
		showLockLoadingDialog("正在查询缴纳单位...", 0);
		jhUtils.getMsg(did, uri, "get", params, 0x01);
	}

	/**
	 * Switching bill type resets the form, then checks the chosen bit against the area's
	 * supported-type mask before reloading units.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.electricity:
				typeCheck = 1;
				break;
			case R.id.water:
				typeCheck = 2;
				break;
			case R.id.gas:
				typeCheck = 4;
				break;

			default:
				break;
			}
			checkRecharge(typeCheck);
			clearData();

			// typeCheck is a single bit (1, 2 or 4) ANDed with a mask, so the result is nonzero
			// only when supported; gas 4 against a mask of 3 gives 0 and the toast, and a null
			// typeArray leaves flag at 0.
			int flag = 0;
			if (null != typeArray) {
				flag = typeCheck & jhUtils.getSupportType(typeArray);

			}
			if (0 == flag) {
				C.showToast(mActivity, "该区域暂不支持此类型缴费!", 0);
				showRecharItem.setVisibility(View.GONE);
				nextAddpay.setVisibility(View.GONE);
				return;
			}
			showRecharItem.setVisibility(View.VISIBLE);
			nextAddpay.setVisibility(View.VISIBLE);

			// 充值类型: 001-水费; 002-电费; 003-燃气费
			type = jhUtils.getSupportTypeId(typeArray, flag);
			// type came from the ANDed flag, which equals typeCheck because one bit ANDed with a
			// mask is either 0 or itself, so this matches the lookup in the 0x03 reply.
			getUint();
		}
	};

	View.OnClickListener txtListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.unit:
				// The picker opens only after the 0x04 reply has filled unitArray and unitNames;
				// until then the tap does nothing.
				if (unitArray == null || unitNames.size() < 1) {
					break;
				}

				LinkageDialog ld = new LinkageDialog(mActivity);
				// unitNames holds one inner list with the unit names in unitArray order.
				ld.setData(unitNames).setOnOkClick(
						new LinkageDialog.OnDialogOkClick() {

							@Override
							public void onOkClick(View v, String msg) {
								unit.setText(msg);
								// The chosen name is mapped back to its payUnitId; the first unit
								// with that name wins, and if none matches, code keeps its old
								// value.
								for (int i = 0; i < unitArray.length(); i++) {
									JSONObject jo = unitArray
											.optJSONObject(i);
									if (msg.equals(jo.opt("payUnitName"))) {
										code = jo.optString("payUnitId");
										break;
									}
								}

							}
						});
				ld.setTitle("选择收费单位");
				ld.show();

				break;

			default:
				break;
			}
		}
	};

	/**
	 * @param flag
	 *            type 1-电费, 002, 2-水费, 001, 4-燃气费, 003
	 * */
	private void checkRecharge(int flag) {
		// Maps the bit to the three-digit code later sent as type to mbalance and highlights the
		// matching tab; any other value leaves ftype and the styles unchanged.
		switch (flag) {
		case 1:
			ftype = "002";// 电费
			electricity.setBackgroundResource(R.drawable.nov_bg_press);
			water.setBackgroundResource(R.drawable.nov_bg_def);
			gas.setBackgroundResource(R.drawable.nov_bg_def);

			electricity.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.electric_charge_press, 0, 0, 0);
			water.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.water_charge_def, 0, 0, 0);
			gas.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.air_charge_def, 0, 0, 0);

			electricity.setTextColor(getResources().getColor(R.color.c01AAEF));
			water.setTextColor(getResources().getColor(R.color.c666666));
			gas.setTextColor(getResources().getColor(R.color.c666666));
			break;
		case 2:
			ftype = "001";// 水费
			water.setBackgroundResource(R.drawable.nov_bg_press);
			electricity.setBackgroundResource(R.drawable.nov_bg_def);
			gas.setBackgroundResource(R.drawable.nov_bg_def);

			water.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.water_charge_press, 0, 0, 0);
			electricity.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.electric_charge_def, 0, 0, 0);
			gas.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.air_charge_def, 0, 0, 0);

			water.setTextColor(getResources().getColor(R.color.c01AAEF));
			electricity.setTextColor(getResources().getColor(R.color.c666666));
			gas.setTextColor(getResources().getColor(R.color.c666666));
			break;
		case 4:
			ftype = "003";// 燃气费
			gas.setBackgroundResource(R.drawable.nov_bg_press);
			water.setBackgroundResource(R.drawable.nov_bg_def);
			electricity.setBackgroundResource(R.drawable.nov_bg_def);

			gas.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.air_charge_press, 0, 0, 0);
			water.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.water_charge_def, 0, 0, 0);
			electricity.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.electric_charge_def, 0, 0, 0);

			gas.setTextColor(getResources().getColor(R.color.c01AAEF));
			water.setTextColor(getResources().getColor(R.color.c666666));
			electricity.setTextColor(getResources().getColor(R.color.c666666));
			break;

		default:
			break;
		}
		// Unit and account are cleared in every case, because both belong to the previous bill
		// type.
		unit.setText("");
		cardno.setText("");
	}

	/**
	 * Latest parsed replies; null means not loaded yet or failed, and the click handlers test for
	 * that.
	 */
	private JSONArray provinceArray, cityArray, typeArray, unitArray;
	private List<List<String>> unitNames;

	/**
	 * msg.what picks the failure block (0) or success block (1), arg1 is compared with the tags
	 * passed to getMsg in this class, and msg.obj holds the reply text.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int flag = msg.arg1;
			String resultStr = (String) msg.obj;
			switch (msg.what) {
			case 0:
				if (0x01 == flag) {// 省份加载失败
					Log.i("result", " error =======> 1 " + resultStr);
					closeLoadingDialog();
					showRecharItem.setVisibility(View.GONE);
					nextAddpay.setVisibility(View.GONE);
					provinceArray = null;

				} else if (0x02 == flag) {// 市加载失败
					Log.i("result", " error =======> 2 " + resultStr);
					closeLoadingDialog();
					showRecharItem.setVisibility(View.GONE);
					nextAddpay.setVisibility(View.GONE);
					cityArray = null;
				} else if (0x03 == flag) {// 缴费类型加载失败
					closeLoadingDialog();
					Log.i("result", " error =======> 3 " + resultStr);
					showRecharItem.setVisibility(View.GONE);
					nextAddpay.setVisibility(View.GONE);
					typeArray = null;
				} else if (0x04 == flag) {// 缴纳单位加载失败
					closeLoadingDialog();
					Log.i("result", " error =======> 4 " + resultStr);

					showRecharItem.setVisibility(View.GONE);
					nextAddpay.setVisibility(View.GONE);
					unitArray = null;
					// A unit failure also empties the name list and code, so the picker cannot
					// offer units of an earlier type.
					if (unitNames.size() > 0)
						unitNames.clear();
					code = "";
				} else if (0x05 == flag) {

				} else if (0x06 == flag) {// 余额--基本信息。
					Log.i("result", " error =======> 6 " + resultStr);
					closeLoadingDialog();
					C.showToast(mActivity, "查询失败,请稍后再试!", 0);
					// Balance data is wiped so the page-two button reports a failed lookup instead
					// of using an old amount.
					balanceObject = null;
					balance = "";
					payMentDay = "";
					txtbalance.setText(balance);
					time.setText(payMentDay);
				} else if (0x07 == flag) {// 欠费
					Log.i("result", " error =======> 7 " + resultStr);

					C.showToast(mActivity, "查询失败,请稍后再试!", 0);
					closeLoadingDialog();
					// The balance call is sent only from the 0x07 success branch, so a failed
					// query ends the chain with cardid cleared.
					cardid = "";
				} else if (0x08 == flag) {
					Log.i("result", " error =======> 8 " + resultStr);
					closeLoadingDialog();
					C.showToast(mActivity, "充值失败,请稍后再试!", 0);
				} else if (9 == flag) {

				} else if (10 == flag) {

				} else if (11 == flag) {
					closeLoadingDialog();
					Log.e("result", "error = " + resultStr);
					C.showToast(mActivity, "暂时不可充值,请稍后再试!", 0);
				}
				break;
			case 1:
				if (0x01 == flag) { // 加载省份
					Log.i("result", " ok =======> 1");

					// getProvinceData picks one record; its id and name are kept because the later
					// city, type, unit, balance and order calls need them.
					provinceArray = jhUtils.getResultArray(resultStr);
					if (null != provinceArray) {
						JSONObject jpro = jhUtils.getProvinceData(provinceArray);
						if (jpro != null) {
							provid = jpro.optString("provinceId");
							provname = jpro.optString("provinceName");
							// 市
							if (TextUtils.isEmpty(provid)) {
								closeLoadingDialog();
								showRecharItem.setVisibility(View.GONE);
								nextAddpay.setVisibility(View.GONE);
								break;
							}
							uri = "http://op.juhe.cn/ofpay/public/city";
							Parameters params = new Parameters();
							params.add("provid", provid);
							params.add("key", key);
							jhUtils.getMsg(did, uri, "get", params, 0x02);
						} else {
							closeLoadingDialog();
						}
					}
				} else if (0x02 == flag) { // 加载市
					Log.i("result", " ok =======> 2");

					cityArray = jhUtils.getResultArray(resultStr);
					if (null != cityArray) {
						JSONObject jcity = jhUtils.getCityData(cityArray);
						if (jcity != null) {
							cityid = jcity.optString("cityId");
							cityname = jcity.optString("cityName");

							if (TextUtils.isEmpty(cityid)) {
								closeLoadingDialog();
								showRecharItem.setVisibility(View.GONE);
								nextAddpay.setVisibility(View.GONE);
								break;
							}

							// 缴费类型
							uri = "http://op.juhe.cn/ofpay/public/project";
							// The type request needs both ids, which is why provid was stored by
							// the previous step.
							Parameters params = new Parameters();
							params.add("provid", provid);
							params.add("cityid", cityid);
							params.add("key", key);
							jhUtils.getMsg(did, uri, "get", params, 0x03);
						} else {
							closeLoadingDialog();
						}
					}
				} else if (0x03 == flag) { // 加载缴费类型

					Log.i("result", " ok =======> 3");
					showRecharItem.setVisibility(View.VISIBLE);
					nextAddpay.setVisibility(View.VISIBLE);

					typeArray = jhUtils.getResultArray(resultStr);
					// typeCheck is used directly here; the click listener uses the ANDed flag,
					// which is equal to it whenever the type is supported.
					type = jhUtils.getSupportTypeId(typeArray, typeCheck);

					int fg = 0;
					if (null != typeArray) {
						fg = typeCheck & jhUtils.getSupportType(typeArray);
					}
					if (0 == fg) {
						C.showToast(mActivity, "该区域暂不支持此类型缴费!", 0);
						closeLoadingDialog();
						showRecharItem.setVisibility(View.GONE);
						nextAddpay.setVisibility(View.GONE);
						break;
					}

					getUint();

				} else if (0x04 == flag) { // 加载缴纳单位

					Log.i("result", " ok =======> 4");
					closeLoadingDialog();
					// Earlier names are dropped so the picker lists only units for the current
					// type.
					unitArray = jhUtils.getResultArray(resultStr);
					if (unitNames.size() > 0)
						unitNames.clear();

					if (null != unitArray) {
						List<String> data = new ArrayList<String>();
						for (int i = 0; i < unitArray.length(); i++) {
							String payUnitName = unitArray.optJSONObject(i)
									.optString("payUnitName");
							data.add(payUnitName);
						}

						unitNames.add(data);
					}
				} else if (0x05 == flag) {

				} else if (0x06 == flag) { // 基本信息
					Log.i("result", " ok =======> 6 " + resultStr);
					closeLoadingDialog();
					// All four values come from one reply; contractNo and payMentDay are added to
					// the order only when not empty.
					balanceObject = jhUtils.getBalanceDatas(resultStr);
					balance = jhUtils.getBalanceValue(balanceObject, "balance"); // 余额
					contractNo = jhUtils.getBalanceValue(balanceObject,
							"contractNo"); // 缴费编号
					payMentDay = jhUtils.getBalanceValue(balanceObject,
							"payMentDay"); // 缴费截止日期

					if (!TextUtils.isEmpty(payMentDay)) {
						time.setText(payMentDay);
					}
					// An empty balance is shown as 0.00, which the page-two button treats as
					// nothing owed.
					if (TextUtils.isEmpty(balance)) {
						balance = "0.00";
					}
					txtbalance.setText(balance);
				} else if (0x07 == flag) { // 基本信息
					Log.i("result", " ok =======> 7 " + resultStr);
					cardid = jhUtils.result(resultStr, "productId");
					uri = "http://op.juhe.cn/ofpay/public/mbalance";
					Parameters params = new Parameters();

					// Province and city names are percent-encoded as UTF-8; if that encoding were
					// unsupported, the raw names are sent instead.
					try {
						params.add("provname",
								URLEncoder.encode(provname, "UTF-8"));
						params.add("cityname",
								URLEncoder.encode(cityname, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						params.add("provname", provname);
						params.add("cityname", cityname);
						e.printStackTrace();
					}

					params.add("type", ftype);
					params.add("code", code);
					// Unit and account are read from the views, which paging has locked on page
					// two, so they match what was queried.
					params.add("name", unit.getText().toString());
					params.add("account", cardno.getText().toString());

					params.add("cardid", cardid);
					params.add("key", key);
					// Tag 0x06 runs the balance branch, which closes the dialog left open since
					// the query started.
					jhUtils.getMsg(did, uri, "get", params, 0x06);

				} else if (0x08 == flag) { // 充值
					Log.i("result", " ok =======> 8 " + resultStr);
					closeLoadingDialog();
					payOk();
				} else if (9 == flag) {

				} else if (10 == flag) {

				} else if (11 == flag) { // 是否可以充值
					closeLoadingDialog();
					// Both values are parsed as doubles, and payment starts only when money is
					// greater than balance, e.g. 50.00 against 32.10; otherwise the not-available
					// toast shows.
					Double money = Double.valueOf(jhUtils.result(resultStr,
							"money"));
					Double creditMoney = Double.valueOf(balance);
					if (money > creditMoney) {
						// The payment app's package name is checked before any charge starts.
						if (!MapUtils.checkApplication(mActivity,
								"com.eg.android.AlipayGphone")) {
							C.showToast(mActivity, "你未安装支付宝!");
						} else {
							showLockLoadingDialog("支付中...", 0);
							// balance, the owed amount, is the third argument; the second joins
							// the unit name and account with a comma.
							zPayUtils.pay("生活缴费", unit.getText() + ","
									+ cardno.getText(), balance);

						}
					} else {
						C.showToast(mActivity, "暂时不可充值,请稍后再试!", 0);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Shared by every request; each call site sets it just before getMsg, so it reflects only the
	 * latest request.
	 */
	private String uri;

	private ZFBPayUtils zPayUtils;
	/**
	 * what 0 and 2 only show the message; what 1 parses the status string returned by the payment.
	 */
	Handler zfbHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(LifeRechargeActivity.this, msg.obj + "",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				ZFBPayResult payResult = new ZFBPayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// Only status 9000 posts the order, and the loading dialog stays open until the
				// 0x08 reply closes it.
				if (TextUtils.equals(resultStatus, "9000")) {

					Toast.makeText(LifeRechargeActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();

					// 支付宝充值
					uri = "http://op.juhe.cn/ofpay/public/order";

					Parameters params = new Parameters();
					// The payment's trade number becomes the order id, linking the order to this
					// payment.
					orderNo = zPayUtils.getZFBoutTradeNo();
					params.add("provid", provid);
					params.add("cityid", cityid);
					params.add("type", type);
					params.add("code", code);
					params.add("cardid", cardid);
					params.add("account", cardno.getText().toString());
					if (!TextUtils.isEmpty(contractNo)) {
						params.add("contract", contractNo);
					}
					if (!TextUtils.isEmpty(payMentDay)) {
						params.add("payMentDay", payMentDay);
					}
					params.add("orderid", orderNo);
					// cardnum carries the same balance string that was paid.
					params.add("cardnum", balance);
					params.add("key", key);
					// The fields are concatenated in this exact order before hashing, so a change
					// in order or in any value gives a different signature.
					params.add(
							"sign",
							Md5Util.MD5(""
									+ openId
									+ key
									+ cardid
									+ balance
									+ orderNo
									+ provid
									+ cityid
									+ type
									+ code
									+ cardno.getText().toString()));
					Log.i("result", "uri = " + uri);
					Log.i("result", "orderNo = " + orderNo);
					// Sent as post, unlike the other calls, under tag 0x08.
					jhUtils.getMsg(did, uri, "post", params, 0x08);
				} else {
					closeLoadingDialog();
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(LifeRechargeActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(LifeRechargeActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 2:
				Toast.makeText(LifeRechargeActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	private JSONObject balanceObject;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests tied to mActivity when the screen closes.
		JuheData.cancelRequests(mActivity);
	}

	/**
	 * Asks for payment units for the current province, city and type under tag 0x04; both callers
	 * set type first.
	 */
	private void getUint() {
		// 查询缴纳单位
		uri = "http://op.juhe.cn/ofpay/public/unit";
		Parameters params = new Parameters();
		params.add("provid", provid);
		params.add("cityid", cityid);
		params.add("type", type);
		params.add("key", key);
		showLockLoadingDialog("正在查询充值单位...", 0);
		jhUtils.getMsg(did, uri, "get", params, 0x04);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// clearData sets page to 1 before paging runs, so the layout returns to the entry page.
		if (resultCode == RESULT_OK) {
			clearData();
			paging(page);
		}
	}

	/**
	 * Forgets the unit, account and balance state and re-enables input; it sets page to 1 but
	 * leaves the layout to paging.
	 */
	private void clearData() {
		unitArray = null;
		unit.setText("");
		cardno.setText("");
		code = "";

		balanceObject = null;
		balance = "";
		payMentDay = "";
		txtbalance.setText(balance);
		time.setText(payMentDay);
		cardid = "";

		unit.setEnabled(true);
		cardno.setEnabled(true);
		page = 1;
	}

	/**
	 * Started for a result so onActivityResult can reset the form when this screen returns
	 * RESULT_OK.
	 */
	private void payOk() {
		Intent it = new Intent(mActivity, RechargeOkHintActivity.class);
		it.putExtra("RechargeOkKey", 2);
		startActivityForResult(it, 0);
	}

	/**
	 * On page 1 it checks unit and account, moves to page 2 and starts the 0x07 then 0x06 chain;
	 * on page 2 it checks the owed balance and asks whether payment can proceed under tag 11.
	 */
	public void onNextAddPay(View v) {

		if (1 == page) {
			// code is empty after clearData or a failed unit load, so text alone is not enough.
			if (TextUtils.isEmpty(unit.getText()) || "".equals(code)) {
				C.showToast(mActivity, "请选择收费单位!", 0);
				return;
			}
			if (TextUtils.isEmpty(cardno.getText())) {
				C.showToast(mActivity, "请输入缴费单号!", 0);
				return;
			}
			// The page switches before the reply arrives, so page two shows empty values until the
			// 0x06 reply fills them.
			++page;
			paging(page);
			// 查询基本信息
			uri = "http://op.juhe.cn/ofpay/public/query";
			Parameters params = new Parameters();
			params.add("provid", provid);
			params.add("cityid", cityid);
			params.add("type", type);
			params.add("code", code);
			params.add("key", key);
			showLockLoadingDialog("正在查询欠费情况...", 0);
			jhUtils.getMsg(did, uri, "get", params, 0x07);
		} else {
			// Empty means the lookup failed or was cleared, and only the exact text 0.00 counts as
			// nothing owed.
			if (TextUtils.isEmpty(balance)) {
				C.showToast(mActivity, "欠费查询失败!", 0);
				return;
			}
			if (balance.equals("0.00")) {
				C.showToast(mActivity, "目前没有欠费", 0);
				return;
			}
			Parameters params = new Parameters();
			// Seconds by integer division, e.g. 12,999 ms gives 12; the same string goes into the
			// timestamp parameter and the signature.
			Long tsLong = System.currentTimeMillis() / 1000;
			String ts = tsLong.toString();
			params.add("timestamp", ts);
			params.add("key", key);
			params.add("sign", Md5Util.MD5("" + openId + key + ts));
			uri = "http://op.juhe.cn/ofpay/mobile/yue";
			showLockLoadingDialog("查询是否可以充值...", 0);
			jhUtils.getMsg(did, uri, "get", params, 11);
		}
	}

	/**
	 * 返回上一页，在第一页时关闭界面
	 * **/
	public void onBack(View v) {
		if (1 == page) {
			finish();
		} else {
			// Leaving page two drops the balance data, so moving forward again always reruns the
			// query; unit and account stay filled.
			balanceObject = null;
			balance = "";
			payMentDay = "";
			cardid = "";
			--page;
			paging(page);
		}

	}

	/**
	 * Page 1 shows the entry layout with editable fields; any other value shows the owed-amount
	 * layout, relabels the button and locks unit and account.
	 */
	private void paging(int page) {
		if (1 == page) {
			nextAddpay.setText("下一步");
			nextAddpay.setBackgroundResource(R.drawable.btn_pay);
			linear_page1.setVisibility(View.VISIBLE);
			linear_page2.setVisibility(View.GONE);
			unit.setEnabled(true);
			cardno.setEnabled(true);
		} else {
			nextAddpay.setText("立即缴费");
			nextAddpay.setBackgroundResource(R.drawable.btn_blue);
			linear_page1.setVisibility(View.GONE);
			linear_page2.setVisibility(View.VISIBLE);
			unit.setEnabled(false);
			cardno.setEnabled(false);
		}
	}
}
