/*
 * Shows a user's commission and recharge balances and submits withdrawal requests from them.
 * onCreateView binds the header, balance and form views, then asks the server for balances; the
 * reply fills the balance widgets and is kept in fund_data for the detail screen. One shared click
 * listener sends each button or field to its handler. postWithraw checks bank data and form input
 * in a fixed order, stores the DES-encoded request in user_verify_code, and then postData sends
 * it, after a fee-confirmation dialog when the recharge account is chosen.
 */
package com.welsatix.fragment;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.commercial.street.UserAlterBlankDataActivity;
import com.welsatix.commercial.street.UserWithdrawDetailActivity;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.HintDialog;
import com.welsatix.jsonclass.UserInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;

public class UserWithdrawFragment extends BaseFragment {
	/**
	 * Container of the balance widgets; initFund looks up its children inside it.
	 */
	private View user_fund;
	/**
	 * Container of the user header; initHead looks up its children inside it.
	 */
	private View head;
	
	private TextView money;// 佣金账户 总余额
	private TextView available_money;// 可提现金额
	private TextView tax_money;// 冻结个税

	private ProgressBar progress_commission_balance;// 佣金账号的总余额

	private TextView recharge_money;// 充值账号 总余额
	private TextView available_recharge_money;// 可提现余额
	private TextView least_recharge_money;// 不可提现余额
	private ProgressBar progress_recharge_balance;// 充值账号的总余额
	
	
	private TextView withdraw_blank;// 选择银行
	private TextView withdraw_blankno;// 选择银行卡号
	private TextView withdraw_effective_money;// 佣金账户
	private TextView withdraw_recharge_money;// 充值账户
	private EditText edit_message_code;// 手机验证码
	private EditText edit_withdraw_money;// 提现金额
	private EditText edit_second_password;// 二级密码
	private Button user_message_back;// 返回
	private Button btn_message_code;// 发送验证码
	private Button btn_ok;// 提交申请
	private Button btn_fund_datail;// 资金详情
	
	/**
	 * Stays null until the user taps one of the two account fields; it then holds "money" or
	 * "recharge_money", the same names as the balance keys in the server reply.
	 */
	private String withdraw_user_type;// 提现的账户
	/**
	 * Shared by all three requests: each sets it just before its call, and postData sends whatever
	 * value was stored last.
	 */
	private String user_verify_code; // des加密串
	private String user_verify;// 待加密的提现信息
	/**
	 * Raw capital_info JSON text from the last balance reply; it is null until a reply arrives, so
	 * the detail screen gets null before then.
	 */
	private String fund_data;//资金详情
	/**
	 * Built on the first showHint call and reused after that.
	 */
	private HintDialog hintDialog=null;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user_withdraw, null);
		user_fund = v.findViewById(R.id.user_fund);
		head = v.findViewById(R.id.linear_userhead_page);
	
		// The init calls must run before getUserMoney, because its success callback writes into
		// the widgets that initFund binds.
		initHead();
		initFund();
		initWithdraw(v);
	
		getUserMoney();
		return v;
	}

	private void initWithdraw(View v) {
		withdraw_blank  = (TextView) v.findViewById(R.id.withdraw_blank);
		withdraw_blankno = (TextView) v.findViewById(R.id.withdraw_blankno);
		withdraw_effective_money = (TextView) v.findViewById(R.id.withdraw_effective_money);
		withdraw_recharge_money = (TextView) v.findViewById(R.id.withdraw_recharge_money);
		edit_message_code = (EditText) v.findViewById(R.id.edit_message_code);
		edit_withdraw_money = (EditText) v.findViewById(R.id.edit_withdraw_money);
		edit_second_password = (EditText) v.findViewById(R.id.edit_second_password);
		user_message_back = (Button) v.findViewById(R.id.user_message_back);
		btn_message_code = (Button) v.findViewById(R.id.btn_message_code);
		btn_ok = (Button) v.findViewById(R.id.btn_ok);
		btn_fund_datail = (Button) v.findViewById(R.id.btn_fund_datail);
		// Every clickable view shares one listener, which decides what to do from the view id.
		withdraw_blank.setOnClickListener(listener);
		withdraw_blankno.setOnClickListener(listener);
		withdraw_effective_money.setOnClickListener(listener);
		withdraw_recharge_money.setOnClickListener(listener);
		user_message_back.setOnClickListener(listener);
		btn_message_code.setOnClickListener(listener);
		btn_ok.setOnClickListener(listener);
		btn_fund_datail.setOnClickListener(listener);
	}
	@Override
    public void onResume() {
    	super.onResume();
    	int cFF3300 = getResources().getColor(R.color.cFF3300);
    	int c999999 = getResources().getColor(R.color.c999999);
    	String hint = "银行信息不完善,请完善银行信息";
    
		// This runs on each resume, not just at creation, so bank data changed while the fragment
		// was paused shows up when the user comes back. A null or empty value shows the red hint
		// instead of the data.
		if (applicationMinXin.userInfo.blank_name==null||applicationMinXin.userInfo.blank_name.equals("")) {
			// 提示完善银行资料
			withdraw_blank.setText(hint);
			withdraw_blank.setTextColor(cFF3300);
			
		}
		else {
			withdraw_blank.setText(applicationMinXin.userInfo.blank_name);
			withdraw_blank.setTextColor(c999999);
			
		}
		if (applicationMinXin.userInfo.blank_carno==null||applicationMinXin.userInfo.blank_carno.equals("")) {
			// 提示完善银行资料
			withdraw_blankno.setText(hint);
			withdraw_blankno.setTextColor(cFF3300);
			
		}
		else {
			withdraw_blankno.setText(applicationMinXin.userInfo.blank_carno);
			withdraw_blankno.setTextColor(c999999);
			
		}
	}
	private void initFund() {
		money = (TextView) user_fund.findViewById(R.id.money);
		available_money = (TextView) user_fund.findViewById(R.id.available_money);
		
		tax_money = (TextView) user_fund.findViewById(R.id.tax_money);
	
		recharge_money = (TextView) user_fund.findViewById(R.id.recharge_money);
		available_recharge_money = (TextView) user_fund.findViewById(R.id.available_recharge_money);
		least_recharge_money = (TextView) user_fund.findViewById(R.id.least_recharge_money);
		progress_commission_balance = (ProgressBar) user_fund.findViewById(R.id.progress_commission_balance);
		progress_recharge_balance = (ProgressBar) user_fund.findViewById(R.id.progress_recharge_balance);
	}
	private void initHead() {
		TextView login_user_name = (TextView) head.findViewById(R.id.login_user_name);
		TextView user_message_type = (TextView) head.findViewById(R.id.user_message_type);
		TextView user_message_name = (TextView) head.findViewById(R.id.user_message_name);
		TextView user_message_phone = (TextView) head.findViewById(R.id.user_message_phone);
		// Header text is set once at view creation and is not refreshed in onResume.
		UserInfo userInfo = applicationMinXin.userInfo;
		login_user_name.setText(userInfo.username);
		user_message_type.setText(userInfo.user_level);
		user_message_name.setText(userInfo.realname);
		user_message_phone.setText(userInfo.telephone);
	}
	private void getUserMoney() {
		// The balance request token is username and uid joined by '#', then DES-encoded with
		// C.DES_KEY.
		user_verify_code = C.getDesStr(applicationMinXin.userInfo.username+"#"+applicationMinXin.userInfo.uid,C.DES_KEY);
		ConnectManager.getUserMoney(user_verify_code, new HttpAfinalUtil.HttpGetCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String dataMsg) {
				// The whole capital_info object is kept as text so the detail screen can read it
				// later without another request.
				String data = JSONParser.getStringFromJsonString("capital_info", dataMsg);
				fund_data = data;
				String commission_balance = JSONParser.getStringFromJsonString("money", data);
				String str_commission_available_money = JSONParser.getStringFromJsonString("available_money", data);
				String str_intcommission_tax_money = JSONParser.getStringFromJsonString("tax_money", data);
				double commission_available_money = Double.parseDouble(str_commission_available_money);
				money.setText(commission_balance);
				available_money.setText(Html.fromHtml("<font color=\"#666666\">可提现金额 </font><font size=\"15\" color=\"#47B5DA\">"+str_commission_available_money+"元</font>"));
				tax_money.setText(Html.fromHtml("<font color=\"#666666\">冻结个税 </font><font size=\"15\" color=\"#FF900C\">"+str_intcommission_tax_money+"元</font>"));
				// ProgressBar only takes ints, so both values are cut toward zero. For example,
				// money "1234.56" with available_money "800.9" gives max 1234 and progress 800. A
				// null or non-numeric value makes parseDouble throw.
				progress_commission_balance.setMax((int)Double.parseDouble(commission_balance));
				progress_commission_balance.setProgress((int) commission_available_money);
				
				// The recharge account is read the same way as the commission account, from its
				// own three keys in the same capital_info object.
				String recharge_balance = JSONParser.getStringFromJsonString("recharge_money", data);
				String str_recharge_available_money = JSONParser.getStringFromJsonString("available_recharge_money", data);
				String str_recharge_least_money = JSONParser.getStringFromJsonString("least_recharge_money", data);
				double recharge_available_money = Double.parseDouble(str_recharge_available_money);
				recharge_money.setText(recharge_balance);
				available_recharge_money.setText(Html.fromHtml("<font color=\"#666666\">可提现金额 </font><font size=\"15\" color=\"#47B5DA\">"+str_recharge_available_money+"元</font>"));
				least_recharge_money.setText(Html.fromHtml("<font color=\"#666666\">不可提现金额 </font><font size=\"15\" color=\"#FF900C\">"+str_recharge_least_money+"元</font>"));
				progress_recharge_balance.setMax((int)Double.parseDouble(recharge_balance));
				progress_recharge_balance.setProgress((int) recharge_available_money);
				
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(String dataMsg) {
				C.showToast(mActivity, dataMsg, 0);
			}
			
		});
	}
android.view.View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.user_message_back:
				mActivity.finish();
				break;
			case R.id.btn_message_code:
				// 发送短信验证码
				sendMessageCode();
				break;
			case R.id.btn_ok:
				// 提交申请
				postWithraw();
				break;
			case R.id.btn_fund_datail:
				// 资金详情
				goActivity(UserWithdrawDetailActivity.class, "fund_data", fund_data);
				break;
			case R.id.withdraw_blank:
				// The edit screen opens only while the bank name is missing; once it is filled in,
				// the tap does nothing.
				if (applicationMinXin.userInfo.blank_name==null||applicationMinXin.userInfo.blank_name.equals("")) {
					// 显示完善资料界面
					goActivity(UserAlterBlankDataActivity.class, "fund_data", fund_data);
				}
				break;
			case R.id.withdraw_blankno:
				if (applicationMinXin.userInfo.blank_carno==null||applicationMinXin.userInfo.blank_carno.equals("")) {
					// 显示完善资料界面
					goActivity(UserAlterBlankDataActivity.class, "fund_data", fund_data);
				}
				break;
			case R.id.withdraw_effective_money://佣金账户
				// The chosen account is highlighted and the other is reset to white, so the
				// colours always match withdraw_user_type.
				withdraw_effective_money.setBackgroundColor(getResources().getColor(R.color.c47B5DA));
				withdraw_recharge_money.setBackgroundColor(getResources().getColor(com.android.utils.R.color.white));
				withdraw_user_type="money";
				break;
			case R.id.withdraw_recharge_money://充值账户
				withdraw_effective_money.setBackgroundColor(getResources().getColor(com.android.utils.R.color.white));
				withdraw_recharge_money.setBackgroundColor(getResources().getColor(R.color.c47B5DA));
				withdraw_user_type="recharge_money";
				break;
			default:
				break;
			}
		}
	};
	/***
	 * 询问提现对话框
	 */
	private void showHint() {
		// The listeners attached here survive between showings, because the dialog is created only
		// once.
		if (hintDialog == null) {
			hintDialog = new HintDialog(mActivity);
			hintDialog.setText("提示", "充值账户提现就扣除10%的手续费!");
			hintDialog.setBtnText("取消","提现");
			hintDialog.setOnOKClickListener(new HintDialog.OnOKClickListener() {

				@Override
				public void onOkClick(View v) {
					// postData sends the user_verify_code that postWithraw stored just before
					// opening the dialog.
					postData();
				}
			});
			hintDialog.setOnOffClickListener(new HintDialog.OnOffClickListener() {

				@Override
				public void onOffClick(View v) {
					
				}
			});
			hintDialog.createDialog();
		}
		hintDialog.show();
	}
	
	/**
	 * 发送手机验证码
	 */
	private void sendMessageCode() {
		// The SMS request encodes the username with the fixed suffix 5 instead of the uid. It
		// overwrites user_verify_code.
		user_verify_code = C.getDesStr(applicationMinXin.userInfo.username+"#"+5,C.DES_KEY);
		ConnectManager.postUserSendMessage(user_verify_code,new HttpAfinalUtil.HttpPostCallback() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(String dataMsg) {
				C.showToast(mActivity, "发送成功请等待!", 0);
			}
			
			@Override
			public void onLoading(long count, long current) {
				
			}
			
			@Override
			public void onFailure(String msg) {
				C.showToast(mActivity, msg, 0);
			}
		});
	}
	private void postWithraw() {
		// The checks run in order and stop at the first failure, which gets its own toast: bank
		// name, card number, chosen account, SMS code, amount, then second password.
		if (applicationMinXin.userInfo.blank_name==null||applicationMinXin.userInfo.blank_name.equals("")) {
			C.showToast(mActivity, "请完善银行资料!", 0);
		}else{
			if (applicationMinXin.userInfo.blank_carno==null||applicationMinXin.userInfo.blank_carno.equals("")) {
				C.showToast(mActivity, "请完善银行资料!", 0);
			}else{
				if (withdraw_user_type==null||withdraw_user_type.equals("")) {
					C.showToast(mActivity, "请选择提现账户!", 0);
				}else{
					String message_code = edit_message_code.getText().toString();
					if (message_code.equals("")||message_code==null) {
						C.showToast(mActivity, "请输入短信验证码!如未收到请等待。", 0);
					}else{
						String withdraw_money = edit_withdraw_money.getText().toString();
						if (withdraw_money.equals("")||withdraw_money==null) {
							C.showToast(mActivity, "请输入提现金额!", 0);
						}else{
							Double i;//比较金额
							// Text that cannot be parsed becomes 0, so it fails the amount check
							// below instead of throwing.
							try { i = Double.valueOf(withdraw_money); } catch (NumberFormatException e) { i = 0d; }
							// Only positive multiples of 100 pass. For example, 250 gives 250 %
							// 100 = 50 and is rejected, while 300 and "300.0" give 0 and pass.
							// Anything below 100, including 0, is rejected.
							if (i<100||i%100!=0) {
								C.showToast(mActivity, "输入金额必须是100的整数倍!", 0);
							}else{
								String second_password = edit_second_password.getText().toString();
								if ("".equals(second_password)||second_password==null) {
									C.showToast(mActivity, "请输入二级密码!", 0);
								}else{
									// Eight fields joined by '#' in a fixed order: username, uid,
									// bank name, card number, account type, SMS code, amount,
									// second password. The amount is sent exactly as typed, not as
									// the parsed number.
									user_verify = applicationMinXin.userInfo.username+"#"+applicationMinXin.userInfo.uid+"#"+applicationMinXin.userInfo.blank_name+"#"+applicationMinXin.userInfo.blank_carno+"#"+withdraw_user_type+"#"+message_code+"#"+withdraw_money+"#"+second_password;
									user_verify_code = C.getDesStr(user_verify,C.DES_KEY);
									// 充值账户提现需先确认手续费
									if (withdraw_user_type.equals("recharge_money")) {
										showHint();
									}else{
										postData();
									}
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * 提交提现申请
	 */
	private void postData() {

		// Both the fee dialog's OK button and the direct commission path lead here; the encoded
		// token is all the request needs.
		ConnectManager.postUserWithdraw(user_verify_code,
				new HttpAfinalUtil.HttpPostCallback() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String dataMsg) {
						// After a successful withdrawal, balances are fetched again so the widgets
						// and fund_data show the new amounts.
						getUserMoney();
						C.showToast(mActivity, dataMsg, 0);
					}

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onFailure(String msg) {
						Log.e("result", "failMsg = " + msg);
						C.showToast(mActivity, msg, 0);

					}
				});

	}
}
