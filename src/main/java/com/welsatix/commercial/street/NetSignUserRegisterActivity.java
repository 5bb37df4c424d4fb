/*
 * Collects a new merchant's registration form, checks it on the device, and submits it through
 * ConnectManager. On a success response it saves the result and moves on to
 * NetSignDiscountActivity. On creation every clickable view is wired to one shared listener, the
 * referrer's username and real name are filled from the logged-in user, and the merchant-level
 * list is requested; its first two entries relabel the two level options. Picking a region and
 * picking a map point each come back through onActivityResult: the region result sets province,
 * district, city id and city name, clears any earlier map point, and asks the server whether the
 * operation checkbox should be shown, while a map point is accepted only if its address falls
 * inside the chosen city. Fields such as entity, isRightBusinessSelect, city_Id and
 * is_operation_reg hold these choices until the register click reads them.
 */
package com.welsatix.commercial.street;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.welsatix.constdata.C;
import com.welsatix.jsonclass.NetSignBusinessLevel;
import com.welsatix.table.NetSignBusinessInfomation;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.AppManager;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 网签注册Activity
 */
public class NetSignUserRegisterActivity extends NetSignBaseActivity {
	/**
	 * Created in initWidget. selectMapAdress sets its lat/lng and each new region result clears
	 * them; after a successful registration it is filled from the response, stored, and handed to
	 * NetSignDiscountActivity.
	 */
	private NetSignBusinessInfomation entity;

	private TextView username = null;
	private TextView realname = null;
	private EditText telephone = null;
	private EditText user_register_accout = null;
	private EditText user_register_name = null;
	private EditText user_register_id_card = null;
	private EditText user_register_mobile_number = null;
	private EditText user_register_password = null;
	private EditText user_register_second_password = null;
	private EditText user_register_password_again = null;
	private EditText user_register_second_password_again = null;
	private TextView net_sign_perfect_business_at_address = null;
	private TextView net_sign_perfect_business_detail_address = null;
	private TextView net_sign_perfect_business_detail_address_select = null;

	private TextView user_register_what_is_second_pasword = null;
	private TextView net_sign_register_business_level_experience = null;
	private TextView net_sign_register_business_level_vip = null;
	private TextView user_register_user_agreement_content = null;
	private ImageView user_register_user_agreement = null;
	private TextView user_register_user_agreement_content_look = null;
	/**
	 * Holds 0 or 1, switched by operation_check and reset to 0 whenever initOperation succeeds or
	 * fails; it is the last field joined into reg_verify_code.
	 */
	private int is_operation_reg;
	private Button operation_check;
	private TextView explain;
	private LinearLayout show_operation;
	private TextView show_explain;
	private TextView show_explain_line;
	/**
	 * Replaced only by a level response with more than one entry; at register time entries 0 and 1
	 * supply the level id in place of businessLevelId's default.
	 */
	private ArrayList<NetSignBusinessLevel> dataList_BusinessLevel = new ArrayList<>();
	private Button register_btn = null;
	private String accout = null;// 用户名
	private String password = null;// 密码
	private boolean isAgressment = false;
	private boolean isRightBusinessSelect = false;// false 左边，true 右边。默认false。
	/**
	 * Stays 349 until a region result replaces it with the "cid" extra; it is sent in
	 * reg_verify_code and passed to initOperation.
	 */
	private int city_Id = 349;
	/**
	 * Set to 4 or 2 by refreshBusinessIsVip, then overwritten at register time when the level list
	 * holds more than one entry.
	 */
	private int businessLevelId = 4;
	/**
	 * The "name" extra from the region result; selectMapAdress requires the map address to contain
	 * it. province and citydistrict come from splitting "allNamekey" and are passed to the map
	 * screen.
	 */
	private String cityAdress = "";
	private String province = "";
	private String citydistrict = "";

	/**
	 * Assigned after initWidget in onCreate and set back to null in onDestroy, so other code that
	 * reads it gets null once this screen is gone.
	 */
	public static NetSignUserRegisterActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so whatever the base class does in onCreate
		// already runs with this layout in place.
		setContentView(R.layout.net_sign_user_register_view);
		super.onCreate(savedInstanceState);
		initWidget();
		instance = NetSignUserRegisterActivity.this;
	}

	private void initWidget() {
		initBack();
		titleView.setText("网签商家");

		username = (TextView) findViewById(R.id.username);
		realname = (TextView) findViewById(R.id.realname);
		telephone = (EditText) findViewById(R.id.telephone);
		user_register_accout = (EditText) findViewById(R.id.user_register_accout);
		user_register_name = (EditText) findViewById(R.id.user_register_name);
		user_register_id_card = (EditText) findViewById(R.id.user_register_id_card);
		user_register_mobile_number = (EditText) findViewById(R.id.user_register_mobile_number);
		user_register_password = (EditText) findViewById(R.id.user_register_password);
		user_register_second_password = (EditText) findViewById(R.id.user_register_second_password);
		user_register_password_again = (EditText) findViewById(R.id.user_register_password_again);
		user_register_second_password_again = (EditText) findViewById(R.id.user_register_second_password_again);

		net_sign_perfect_business_at_address = (TextView) findViewById(R.id.net_sign_perfect_business_at_address);
		net_sign_perfect_business_detail_address = (TextView) findViewById(R.id.net_sign_perfect_business_detail_address);
		net_sign_perfect_business_detail_address_select = (TextView) findViewById(R.id.net_sign_perfect_business_detail_address_select);

		show_operation = (LinearLayout) findViewById(R.id.show_operation);
		show_explain = (TextView) findViewById(R.id.show_explain);
		operation_check = (Button) findViewById(R.id.operation_check);
		explain = (TextView) findViewById(R.id.explain);
		show_explain_line = (TextView) findViewById(R.id.show_explain_line);
		user_register_what_is_second_pasword = (TextView) findViewById(R.id.user_register_what_is_second_pasword);
		net_sign_register_business_level_experience = (TextView) findViewById(R.id.net_sign_register_business_level_experience);
		net_sign_register_business_level_vip = (TextView) findViewById(R.id.net_sign_register_business_level_vip);
		user_register_user_agreement = (ImageView) findViewById(R.id.user_register_user_agreement);
		user_register_user_agreement_content = (TextView) findViewById(R.id.user_register_user_agreement_content);
		user_register_user_agreement_content_look = (TextView) findViewById(R.id.user_register_user_agreement_content_look);
		register_btn = (Button) findViewById(R.id.register_btn);

		register_btn.setOnClickListener(onClickListener);
		user_register_user_agreement.setOnClickListener(onClickListener);
		user_register_user_agreement_content.setOnClickListener(onClickListener);
		user_register_what_is_second_pasword.setOnClickListener(onClickListener);
		net_sign_register_business_level_experience.setOnClickListener(onClickListener);
		net_sign_register_business_level_vip.setOnClickListener(onClickListener);
		user_register_user_agreement_content_look.setOnClickListener(onClickListener);
		net_sign_perfect_business_detail_address.setOnClickListener(onClickListener);
		net_sign_perfect_business_detail_address_select.setOnClickListener(onClickListener);
		net_sign_perfect_business_at_address.setOnClickListener(onClickListener);
		show_explain.setOnClickListener(onClickListener);
		operation_check.setOnClickListener(onClickListener);

		// The referrer is the logged-in user; the same userInfo's telephone is what the register
		// click checks the typed referrer phone against.
		username.setText(applicationMinXin.userInfo.username);
		realname.setText(applicationMinXin.userInfo.realname);
		// The operation section stays hidden until initOperation reports isOperation true for the
		// chosen city.
		show_operation.setVisibility(View.GONE);

		String htmlStr = BaseUtils.getColorHtmlText("什么是二级密码？", "#006699");
		user_register_what_is_second_pasword.setText(Html.fromHtml(htmlStr));

		user_register_user_agreement_content_look.setOnClickListener(onClickListener);
		refreshAgreement();
		refreshBusinessIsVip();
		ConnectManager.getInstance().getNetSignBusinessLevel(ajaxCallBack);
		entity = new NetSignBusinessInfomation();
	}

	/**
	 * Called once at start-up and again after each toggle, so the image always matches
	 * isAgressment.
	 */
	private void refreshAgreement() {
		if (isAgressment) {
			user_register_user_agreement.setImageResource(R.drawable.checked_button);
		} else {
			user_register_user_agreement.setImageResource(R.drawable.uncheck_button);
		}
	}

	/**
	 * false gives id 4 with the vip view checked and the experience view unchecked; true gives id
	 * 2 with the checkmarks swapped. The vip view shows level 0's name, matching the register
	 * click's use of entry 0 when the flag is false.
	 */
	private void refreshBusinessIsVip() {
		Drawable selected = resources.getDrawable(R.drawable.checked_button);
		Drawable unSelected = resources.getDrawable(R.drawable.uncheck_button);

		if (!isRightBusinessSelect) {
			businessLevelId = 4;
			net_sign_register_business_level_experience.setCompoundDrawablesWithIntrinsicBounds(unSelected, null, null, null);
			net_sign_register_business_level_vip.setCompoundDrawablesWithIntrinsicBounds(selected, null, null, null);
		} else {
			businessLevelId = 2;
			net_sign_register_business_level_experience.setCompoundDrawablesWithIntrinsicBounds(selected, null, null, null);
			net_sign_register_business_level_vip.setCompoundDrawablesWithIntrinsicBounds(unSelected, null, null, null);
		}

	}

	/**
	 * One listener serves every clickable view and branches on the view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {

			// The explanation and its divider line always switch together, driven by the
			// explanation's current visibility.
			case R.id.show_explain:
				// 显示或隐藏说明
				if (View.GONE == explain.getVisibility()) {
					explain.setVisibility(View.VISIBLE);
					show_explain_line.setVisibility(View.VISIBLE);
				} else {
					explain.setVisibility(View.GONE);
					show_explain_line.setVisibility(View.GONE);
				}
				break;
			// Toggles between 0 and 1; the new value is sent with the registration unless a later
			// initOperation resets it.
			case R.id.operation_check:
				// 如果是没有选中
				if (is_operation_reg == 0) {
					is_operation_reg = 1;
					operation_check.setBackgroundResource(R.drawable.checked_button);
				} else if (1 == is_operation_reg) {
					is_operation_reg = 0;
					operation_check.setBackgroundResource(R.drawable.uncheck_button);
				}
				break;
			case R.id.net_sign_perfect_business_at_address:
				// 选择城市地区
				Intent intent = new Intent(mActivity, SelectRegionCategoryActivity.class);
				// onActivityResult accepts this result only when both the request code and the
				// result code are 0xda.
				startActivityForResult(intent, 0xda);
				break;
			case R.id.net_sign_perfect_business_detail_address_select:
			case R.id.net_sign_perfect_business_detail_address:
				// 从地图选择地理位置
				if (BaseUtils.IsNotEmpty(province + citydistrict)) {
					Intent it = new Intent(mActivity, SelectAddressFromMapActivity.class);
					it.putExtra("provinceKey", province);
					it.putExtra("addressKey", citydistrict);
					startActivityForResult(it, 0x20);
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					C.showToast(mActivity, "请先选择地区!");
				}
				break;
			// 什么是二级密码
			case R.id.user_register_what_is_second_pasword:
				String what_is_second = "什么是二级密码？";
				String what_is_second_content = "什么是二级密码？<br/>安全密码，用于财务信息等敏感数据查询。";
				String htmlStr = "";
				// Html.fromHtml strips the markup, so getText gives the bare text. The short
				// question matches and gets expanded; the expanded text has a line break, so it
				// never matches and gets collapsed back.
				if (user_register_what_is_second_pasword.getText().toString().equals(what_is_second)) {
					htmlStr = BaseUtils.getColorHtmlText("" + what_is_second_content, "#53D5EF");
				} else {
					htmlStr = BaseUtils.getColorHtmlText("" + what_is_second, "#53D5EF");
				}
				user_register_what_is_second_pasword.setText(Html.fromHtml(htmlStr));
				break;
			// 选择左边的商家等级
			case R.id.net_sign_register_business_level_vip:
				// The vip view sets the flag to false, which means id 4 by default or entry 0 of
				// the level list at register time.
				isRightBusinessSelect = false;
				refreshBusinessIsVip();
				break;
			// 选择右边的商家等级
			case R.id.net_sign_register_business_level_experience:
				isRightBusinessSelect = true;
				refreshBusinessIsVip();
				break;
			case R.id.user_register_user_agreement_content:
			case R.id.user_register_user_agreement:
				// Both the check image and its label flip the same flag.
				isAgressment = !isAgressment;
				refreshAgreement();
				break;
			case R.id.user_register_user_agreement_content_look:
				BaseUtils.goToBrowser(mActivity, "http://mall.example/page_wqxy/");
				break;
			case R.id.register_btn:
				// 注册
				String tel = telephone.getText().toString();
				if (TextUtils.isEmpty(tel)) {
					C.showToast(mActivity, "请输入推荐人联系电话，为了保证您的权益请认真核实推荐人信息。");
					break;
				} else if (!TextUtils.equals(tel, applicationMinXin.userInfo.telephone)) {
					C.showToast(mActivity, "您输入的推荐人联系电话与推荐人信息不符，为了保证您的权益请认真核实推荐人信息");
					break;
				}
				accout = user_register_accout.getText().toString();
				String name = user_register_name.getText().toString();
				String id_card = user_register_id_card.getText().toString();
				String mobile_number = user_register_mobile_number.getText().toString();
				password = user_register_password.getText().toString();
				String second_password = user_register_second_password.getText().toString();
				String password_again = user_register_password_again.getText().toString();
				String second_password_again = user_register_second_password_again.getText().toString();
				// This text is empty until a map point passes selectMapAdress, and each new region
				// clears it, so the empty check below also demands a map choice made after the
				// latest region.
				String adress = net_sign_perfect_business_detail_address.getText().toString();
				
				// 注册前的判断------------》开始
				if (!BaseUtils.IsNotEmpty(accout) || !BaseUtils.IsNotEmpty(name) || !BaseUtils.IsNotEmpty(mobile_number) || !BaseUtils.IsNotEmpty(id_card) || !BaseUtils.IsNotEmpty(password)
						|| !BaseUtils.IsNotEmpty(second_password) || !BaseUtils.IsNotEmpty(adress)) {
					C.showToast(mActivity, "注册内容不能为空!");
					return;
				} else if (!mobile_number.matches("^\\d{6,15}$")) {
					// Reached when the mobile number is not 6 to 15 digits with nothing else; an
					// 11-digit number passes, while one with a leading "+" or spaces does not.
					C.showToast(mActivity, "输入的手机号码格式不正确!");
					return;
				} else if (BaseUtils.IsNotEmpty(password) && BaseUtils.IsNotEmpty(second_password) && second_password.equals(password)) {
					// Reached when the login password and the second password are equal.
					C.showToast(mActivity, "密码和二级密码不能一致!");
					return;
				} else if (!password.equals(password_again) || !second_password.equals(second_password_again)) {
					// Reached when either confirmation field differs from its password.
					C.showToast(mActivity, "两次输入的密码不一致!");
					return;
				} else if (!isAgressment) {
					C.showToast(mActivity, "请先同意用户协议!");
					return;
				}
				// Both register callbacks call closeLoadingDialog on success and on failure.
				showLockLoadingDialog("正在注册中,请稍等...", 5);
				// With fewer than two levels loaded, the 4/2 default stays. For example, levels
				// with ids 5 and 7 and the flag false send 5.
				if (dataList_BusinessLevel.size() > 1) {
					if (!isRightBusinessSelect) {
						businessLevelId = dataList_BusinessLevel.get(0).id;
					} else {
						businessLevelId = dataList_BusinessLevel.get(1).id;
					}
				}
				// verify_code joins the referrer's uid and username with '#'. reg_verify_code
				// joins accout, name, id_card, mobile_number, password, second_password,
				// businessLevelId, city_Id and is_operation_reg in that order; the char '#' before
				// is_operation_reg concatenates the same as "#".
				String verify_code =  C.getDesStr(applicationMinXin.userInfo.uid+ "#" + applicationMinXin.userInfo.username, C.DES_KEY);
				String reg_verify_code = C.getDesStr(accout + "#" + name + "#" + id_card + "#" + mobile_number + "#" + password + "#" + second_password + "#" + businessLevelId + "#" + city_Id + '#' + is_operation_reg,
						C.DES_KEY);
				// Same field order as reg_verify_code, but without the two passwords.
				LG.e(getClass(), "--------------->" + accout + "#" + name + "#" + id_card + "#" + mobile_number + "#" + businessLevelId + "#" + city_Id + "#" + is_operation_reg);
				// Longitude is passed before latitude; both come from the last map point accepted
				// by selectMapAdress.
				ConnectManager.getInstance().registerNetSignBusiness(verify_code, reg_verify_code,adress,entity.lng,entity.lat, registerAjaxCallBack);

				break;

			default:
				break;
			}

		}

	};
	// 获取商家等级
	AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
		// Handles the level list requested in initWidget; status "1" counts as success.
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			closeLoadingDialog();
			LG.e(getClass(), "" + t);
			try {
				if (BaseUtils.IsNotEmpty(t) && JSONParser.getStringFromJsonString("status", t).equals("1")) { // 成功
					String data = JSONParser.getStringFromJsonString("data", t);
					String level_list = JSONParser.getStringFromJsonString("level_list", data);
					ArrayList<NetSignBusinessLevel> dataList = (ArrayList) JSONParser.JSON2Array(level_list, NetSignBusinessLevel.class);
					// Labels and the stored list change only with at least two entries, so an
					// empty or single-entry list leaves the defaults and any earlier list in
					// place.
					if (dataList != null && dataList.size() > 1) {
						dataList_BusinessLevel.clear();
						dataList_BusinessLevel.addAll(dataList);
						net_sign_register_business_level_vip.setText("" + dataList.get(0).name);
						net_sign_register_business_level_experience.setText("" + dataList.get(1).name);
					}
				} else { // 失败
					// Uses the server's error_desc as the message, falling back to a generic one
					// when it is empty.
					String alert = "" + JSONParser.getStringFromJsonString("error_desc", t);
					if (BaseUtils.IsNotEmpty(alert)) {
						C.showToast(mActivity, "" + alert);
					} else {
						C.showToast(mActivity, "获取商家等级失败!");
					}
				}
			} catch (Exception e) {
				// Parse errors are only printed; labels and list stay as they were.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// A network failure closes the dialog and shows no message.
			closeLoadingDialog();
		}

	};

	// 注册回调
	AjaxCallBack<String> registerAjaxCallBack = new AjaxCallBack<String>() {
		// Handles the registration response; status "1" counts as success.
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			LG.e(getClass(), "" + t);
			closeLoadingDialog();
			try {
				if (BaseUtils.IsNotEmpty(t) && JSONParser.getStringFromJsonString("status", t).equals("1")) { // 成功
					String data = JSONParser.getStringFromJsonString("data", t);
					String uid = JSONParser.getStringFromJsonString("uid", data);
					String username = JSONParser.getStringFromJsonString("username", data);
					String level = JSONParser.getStringFromJsonString("level", data);
					String level_name = JSONParser.getStringFromJsonString("level_name", data);
					String enter_money = JSONParser.getStringFromJsonString("enter_money", data);
					// Moves on only when the response carries a uid; a success status without one
					// just leaves the dialog closed and the form on screen.
					if (BaseUtils.IsNotEmpty(uid)) {
						entity.uid = uid;
						entity.username = username;
						entity.level = level;
						entity.level_name = level_name;
						entity.enter_money = enter_money;
						// Marks the record as at step 1 and stores the referrer's username with
						// it.
						entity.currentDoingStep = 1;
						entity.recommendedUserName = applicationMinXin.userInfo.username;
						
						// The record is saved first, then handed to NetSignDiscountActivity
						// through its static field before that screen starts, and finally this
						// screen is finished through AppManager.
						netSignBusinessInfodao.create(entity);

						NetSignDiscountActivity.entity = entity;
						goActivity(NetSignDiscountActivity.class);
						AppManager.getAppManager().finishActivity(NetSignUserRegisterActivity.this);
					}

				} else { // 失败
					String alert = "" + JSONParser.getStringFromJsonString("error_desc", t);
					if (BaseUtils.IsNotEmpty(alert)) {
						C.showToast(mActivity, "" + alert);
					} else {
						C.showToast(mActivity, "注册失败!");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while reading the response ends with the generic failure message.
				C.showToast(mActivity, "注册失败!");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// A network failure only closes the dialog.
			closeLoadingDialog();
		}

	};

	/**
	 * Accepts a map result when its address contains the chosen city name, or when it matches one
	 * of the listed name pairs where the map and region names differ, such as a map "广西壮族自治区"
	 * against a region "广西省". On acceptance it shows the address and stores the coordinates as
	 * strings on entity; otherwise entity keeps its cleared or previous point.
	 */
	public void selectMapAdress(String staAddr, LatLng point) {
		if (!BaseUtils.IsNotEmpty(staAddr)) {
			C.showToast(mActivity, "位置获取失败，请重试");
		} else {
			if (!staAddr.contains(cityAdress) && !(staAddr.contains("香港") && cityAdress.contains("香港")) && !(staAddr.contains("澳门") && cityAdress.contains("澳门")) && !(staAddr.contains("广西壮族自治区") && cityAdress.contains("广西省"))
					&& !(staAddr.contains("鼓楼区") && cityAdress.contains("下关区")) && !(staAddr.contains("三亚市") && cityAdress.contains("三亚市")) && !(staAddr.contains("扶余市") && cityAdress.contains("扶余县"))) {
				C.showToast(mActivity, "你选择的地方不在你选择的地区内，请重新选择!");
			} else {
				net_sign_perfect_business_detail_address.setText(staAddr);
				entity.lat = point.latitude + "";
				entity.lng = point.longitude + "";
				LG.e(getClass(), "2取到返回选择的地理位置----》" + point.latitude + "  " + point.longitude);
			}
		}
	}

	/**
	 * Region results need both codes equal to 0xda. Map results are matched only on result code
	 * 0x20 with non-null data.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("resultCode--------requestCode", resultCode + "---------" + requestCode);
		if (requestCode == 0xda && resultCode == 0xda) {
			try {
				String allNamekey = data.getStringExtra("allNamekey");
				// Splits on "-": the first part is the province and the rest are joined with no
				// separator, so "A-B-C" gives province "A" and citydistrict "BC".
				String addressAllName[] = allNamekey.split("-");
				province = addressAllName[0];
				String str = "";
				for (int i = 1; i < addressAllName.length; i++) {
					str += addressAllName[i];
				}
				citydistrict = str;
				cityAdress = (String) data.getExtras().get("name"); // 获取选择的城市
				// The "cid" extra must be stored as an Integer for this cast to work.
				city_Id = (Integer) data.getExtras().get("cid"); // 获取城市Id
				net_sign_perfect_business_at_address.setText("" + cityAdress);
				// Clears the earlier map address and coordinates so a point picked for another
				// city cannot be submitted.
				net_sign_perfect_business_detail_address.setText("");
				entity.lat = "";
				entity.lng = "";

				// 初始是城市操作说明
				initOperation(city_Id);

			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		} else if (resultCode == 0x20 && data != null) {
			// 选择地理位置
			String adrrKey = data.getStringExtra("adrrKey");
			// Missing coordinate extras default to 0.
			double pointLatKey = data.getDoubleExtra("pointLatKey", 0);
			double pointLongKey = data.getDoubleExtra("pointLongKey", 0);
			LatLng point = new LatLng(pointLatKey, pointLongKey);
			selectMapAdress(adrrKey, point);
		}
	}

	/**
	 * Asks whether the city has operation enabled. Boolean.valueOf is true only for "true" in any
	 * letter case, so null or any other text hides the section. On success or failure the checkbox
	 * is reset to unchecked and 0; on success the explanation text is replaced.
	 */
	private void initOperation(int city_Id) {
		ConnectManager.getOperation(city_Id, new HttpAfinalUtil.HttpGetCallback() {
			@Override
			public void onSuccess(String dataMsg) {
				String operation_isOperation = JSONParser.getStringFromJsonString("isOperation", dataMsg);// 是否开通
				String operation_explain = JSONParser.getStringFromJsonString("explain", dataMsg);
				if (Boolean.valueOf(operation_isOperation)) {
					show_operation.setVisibility(View.VISIBLE);
				} else {
					show_operation.setVisibility(View.GONE);
					is_operation_reg = 0;
				}
				operation_check.setBackgroundResource(R.drawable.uncheck_button);
				is_operation_reg = 0;
				explain.setText(operation_explain);
			}

			@Override
			public void onStart() {
				// The divider line is hidden when the request starts, and the explanation's
				// visibility is left as it was.
				show_explain_line.setVisibility(View.GONE);
			}

			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onFailure(String failMsg) {
				show_operation.setVisibility(View.GONE);
				operation_check.setBackgroundResource(R.drawable.uncheck_button);
				is_operation_reg = 0;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it never points to a destroyed screen.
		instance = null;
	}
}
