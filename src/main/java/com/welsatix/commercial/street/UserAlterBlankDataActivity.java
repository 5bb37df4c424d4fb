/*
 * Lets the signed-in user view and change the card details kept for withdrawals, and shows the
 * fund balances passed in by the caller. onCreate fills the header and the fund panel from the
 * intent's JSON extra, binds the form, then asks the server for the saved card data. The server
 * reply fills the form and the bank-name list that the bank picker needs. A tap on confirm checks
 * the fields in a fixed order, posts them as one joined string run through C.getDesStr, then logs
 * in again to refresh the cached user info before closing. If no level-1 area rows are stored, the
 * area table is first seeded from a raw database resource.
 */
package com.welsatix.commercial.street;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.AreaDialog;
import com.welsatix.custom.view.LinkageDialog;
import com.welsatix.database.DataHelper;
import com.welsatix.jsonclass.BankTypeList;
import com.welsatix.jsonclass.UserInfo;
import com.welsatix.table.AreaBase;
import com.welsatix.table.BlankArea;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class UserAlterBlankDataActivity extends BaseActivity {
	private View user_fund,head;
	private TextView money,available_money,tax_money,recharge_money,available_recharge_money,least_recharge_money;
	private ProgressBar progress_commission_balance,progress_recharge_balance;
	private TextView bank_username,bank,bank_province_name,bank_city_name;
	private EditText bank_address,bank_account,edit_message_code;
	private Button user_message_back,btn_message_code,btn_ok;
	private String user_verify_code;
	/**
	 * Columns for LinkageDialog; getBlankData adds one list of bank names on each successful
	 * reply, so it stays empty until the server answers.
	 */
	private List<List<String>> b_data;
	/**
	 * bank_id of the chosen bank; set by getBlankData when the saved bank name matches, or by the
	 * bank picker.
	 */
	private String bank_type_id;
	private String bank_province;
	private String bank_city;
	/**
	 * Intent extra key whose value is a JSON string holding the money, recharge and tax fields
	 * read by initFundViews.
	 */
	public static final String FUND_DATA_KEY="fund_data";
	private List<BankTypeList> blankList;
	Dao<BlankArea, Integer> dao = null;
	private String isAlter;
    /**
     * The views must exist before getBlankData runs, because its reply writes into them. b_data is
     * created first because the bank click handler reads its size.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.user_alter_blank_data);
    	user_fund=findViewById(R.id.user_fund);
    	head = findViewById(R.id.linear_userhead_page);
		 b_data = new ArrayList<List<String>>();
    	initHead();
    	initFund();
    	
    	initAlterBlankData();
    	getBlankData();
    }
      
	/**
	 * Binds the card form and routes every clickable view to the shared listener. The holder name
	 * shows the cached blank_username, or the login username when that is empty, until the server
	 * reply can replace it.
	 */
	private void initAlterBlankData() {
		bank_username=(TextView)findViewById(R.id.bank_username);
		bank=(TextView)findViewById(R.id.bank);
		bank_province_name=(TextView)findViewById(R.id.bank_province_name);
		bank_city_name=(TextView)findViewById(R.id.bank_city_name);
		bank_address=(EditText)findViewById(R.id.bank_address);
		bank_account=(EditText)findViewById(R.id.bank_account);
		edit_message_code=(EditText)findViewById(R.id.edit_message_code);
		user_message_back=(Button)findViewById(R.id.user_message_back);
		btn_message_code=(Button)findViewById(R.id.btn_message_code);
		btn_ok=(Button)findViewById(R.id.btn_ok);
		
		bank.setOnClickListener(listener);
		bank_province_name.setOnClickListener(listener);
		bank_city_name.setOnClickListener(listener);
		user_message_back.setOnClickListener(listener);
		btn_message_code.setOnClickListener(listener);
		btn_ok.setOnClickListener(listener);
		
		if(!"".equals(applicationMinXin.userInfo.blank_username)&&applicationMinXin.userInfo.blank_username!=null){
			bank_username.setText(applicationMinXin.userInfo.blank_username);		
		}else{
			bank_username.setText(applicationMinXin.userInfo.username);	
		}
	}
	private void initFund() {
		money=(TextView)user_fund.findViewById(R.id.money);
		available_money=(TextView)user_fund.findViewById(R.id.available_money);
		tax_money=(TextView)user_fund.findViewById(R.id.tax_money);
		recharge_money=(TextView)user_fund.findViewById(R.id.recharge_money);
		available_recharge_money=(TextView)user_fund.findViewById(R.id.available_recharge_money);
		least_recharge_money=(TextView)user_fund.findViewById(R.id.least_recharge_money);
		progress_commission_balance=(ProgressBar)user_fund.findViewById(R.id.progress_commission_balance);
		progress_recharge_balance=(ProgressBar)user_fund.findViewById(R.id.progress_recharge_balance);
		Intent it=getIntent();
		if(it!=null){
			String data=it.getStringExtra(FUND_DATA_KEY);
			if(data!=null&&!"".equals(data)){
				initFundViews(data);
			}
		}
	}
	/**
	 * Each float field goes through Float.parseFloat, so a missing or non-numeric value throws out
	 * of onCreate. Concatenating a float prints its decimal form: "80" becomes "80.0元".
	 */
	private void initFundViews(String data) {
		String commission_balance = JSONParser.getStringFromJsonString("money", data);
		float commission_available_money = Float.parseFloat(JSONParser.getStringFromJsonString("available_money", data));
		float intcommission_tax_money = Float.parseFloat(JSONParser.getStringFromJsonString("tax_money", data));
		money.setText(commission_balance);
		available_money.setText(Html
				.fromHtml("<font color=\"#666666\">可提现金额 </font><font size=\"15\" color=\"#47B5DA\">"
						+ commission_available_money + "元</font>"));
		tax_money.setText(Html
				.fromHtml("<font color=\"#666666\">冻结个税 </font><font size=\"15\" color=\"#FF900C\">"
						+ intcommission_tax_money + "元</font>"));
		// The progress bars take ints, so values are truncated. With money "120.75" and
		// available_money 80.5, the max becomes 120 and the progress 80.
		progress_commission_balance.setMax((int) Float.parseFloat(commission_balance));
		progress_commission_balance.setProgress((int) commission_available_money);
		
		String recharge_balance = JSONParser.getStringFromJsonString("recharge_money", data);
		float recharge_available_money = Float.parseFloat(JSONParser.getStringFromJsonString("available_recharge_money", data));
		float recharge_least_money = Float.parseFloat(JSONParser.getStringFromJsonString("least_recharge_money", data));
		recharge_money.setText(recharge_balance);
		available_recharge_money.setText(Html
				.fromHtml("<font color=\"#666666\">可提现金额 </font><font size=\"15\" color=\"#47B5DA\">"
						+ recharge_available_money + "元</font>"));
		least_recharge_money.setText(Html
				.fromHtml("<font color=\"#666666\">不可提现金额 </font><font size=\"15\" color=\"#FF900C\">"
						+ recharge_least_money + "元</font>"));
		progress_recharge_balance.setMax((int) Float.parseFloat(recharge_balance));
		progress_recharge_balance.setProgress((int) recharge_available_money);
	}
	/**
	 * Besides filling the header, this sets dao, which writeDB later uses as its insert target, so
	 * it must run before any seeding.
	 */
	private void initHead() {
		TextView login_user_name=(TextView)head.findViewById(R.id.login_user_name);
		TextView user_message_type=(TextView)head.findViewById(R.id.user_message_type);
		TextView user_message_name=(TextView)head.findViewById(R.id.user_message_name);
		TextView user_message_phone=(TextView)head.findViewById(R.id.user_message_phone);
		UserInfo userInfo = applicationMinXin.userInfo;
		login_user_name.setText(userInfo.username);
		user_message_type.setText(userInfo.user_level);
		user_message_name.setText(userInfo.realname);
		user_message_phone.setText(userInfo.telephone);
		user_verify_code = C.getDesStr(userInfo.username + "#" + userInfo.uid, C.DES_KEY);
		dao = ormOpearationDao.getDao(BlankArea.class);
		try {
			// An empty result for level 1 is taken to mean the area table was never filled, so it
			// is seeded once. Later launches find rows and skip the copy.
			List<BlankArea> l = dao.queryBuilder().where().eq("level", 1).query();
			if (l.size() < 1) {
				writeDB(this, R.raw.areacode, "area_code.sqlite");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Copies a raw SQLite resource to a temporary file in the database directory and opens it with
	 * its own DataHelper. All BlankArea rows are then inserted through dao inside a transaction,
	 * after which the temporary file is deleted. Any other exception is only logged, so the screen
	 * still opens with an empty area table.
	 */
	private void writeDB(Context context, int dbID, String dbName) {
		String DATA_BASE_PATH = context.getDatabasePath(dbName).getParent();
		try {
			/* 取得rawdata资料库档案内容 */
			// 档案存放路径

			String dbPath = DATA_BASE_PATH + "/" + dbName;
			InputStream is = context.getResources().openRawResource(dbID);
			RandomAccessFile raf = new RandomAccessFile(dbPath, "rw");
			byte[] buffer = new byte[1024];
			raf.seek(0);
			int count = 0;
			// read returns -1 at the end of the stream, which ends the loop. Each pass writes only
			// the bytes actually read, up to 1024.
			while ((count = is.read(buffer)) > 0)
				raf.write(buffer, 0, count);
			raf.close();
			is.close();
			DataHelper databaseHelper = new DataHelper(this, dbName);
			Dao<BlankArea, Integer> db = databaseHelper.getDao(BlankArea.class);
			// Makes sure the copied database has the table before queryForAll runs, so a resource
			// without it gives an empty list rather than an error.
			TableUtils.createTableIfNotExists(databaseHelper.getConnectionSource(), BlankArea.class);
			List<BlankArea> alldb = db.queryForAll();
			AndroidDatabaseConnection adc = new AndroidDatabaseConnection(ormOpearationDao.getSqlDatabase(), true);
			// Autocommit is off so the bulk inserts are committed together; row-by-row commits
			// would be far slower for a large area list.
			adc.setAutoCommit(false);
			try {
				for (BlankArea p : alldb) {
					dao.create(p);
				}
				adc.commit(null);
			} catch (SQLException e) {
				e.printStackTrace();
				// If any insert fails, the whole area_code table is emptied, so the level-1 check
				// in initHead sees no rows and retries the seed on a later launch.
				dao.executeRawNoArgs("DELETE FROM area_code");
				Log.i("result", "删除表成功!");
			}
			adc.close();
			// The temporary file is needed only for the copy, so it is removed whether or not the
			// inserts succeeded.
			File file = new File(dbPath);
			if (file.exists()) {
				file.delete();
				Log.i("result", "删除数据库成功!");
			}

			if (databaseHelper != null) {
				databaseHelper.close();
			}
		} catch (Exception e) {
			Log.e("result", "T Exception------------->" + e.toString());
		}
	}
	//点击事件监听
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_message_back:
				mActivity.finish();
				break;
			case R.id.bank:
				Log.i("result", "b_data = " + b_data.size());
				// Before getBlankData has answered, b_data is empty and the tap does nothing.
				if (b_data.size() >= 1) {
					LinkageDialog ld = new LinkageDialog(mActivity);
					ld.setData(b_data).setOnOkClick(new LinkageDialog.OnDialogOkClick() {
						
						@Override
						public void onOkClick(View v, String msg) {
							bank.setText(msg);
							// Maps the picked name back to its bank_id at the first match. If no
							// name matches, bank_type_id keeps its earlier value.
							for(int j=0;j<blankList.size();j++){
		    					if(msg.equals(blankList.get(j).bank_name)){
		    						bank_type_id=blankList.get(j).bank_id;
		    						break;
		    					}
		    				}
						}
					}).show();
				}
				break;
			// The province and city views open the same two-level dialog, so choosing either one
			// sets both.
			case R.id.bank_province_name:
				choiceArea();
				break;
			case R.id.bank_city_name:
				choiceArea();
				break;
			case R.id.btn_message_code:
				 //发送短信验证码
				sendMessageCode();
				break;
			case R.id.btn_ok:
				postBlankData();
				break;
			}
		}
	};
	
	//发送短信验证码
	private void sendMessageCode() {
		// The payload is the username joined with a fixed "2", not the uid, before going through
		// C.getDesStr.
		user_verify_code= C.getDesStr(applicationMinXin.userInfo.username + "#" + 2, C.DES_KEY);
		ConnectManager.postUserSendMessage(user_verify_code, new HttpAfinalUtil.HttpPostCallback() {
			
			@Override
			public void onSuccess(String dataMsg) {
				C.showToast(mActivity, "发送成功请等待!", 0);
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
	
	// 选择地区弹框
	private void choiceArea() {
		AreaDialog adiDialog = new AreaDialog(mActivity);
		// setItems(2) asks for two levels, so the listener reads the province at index 0 and the
		// city at index 1.
		adiDialog.setDataType(1).setItems(2).setTitle("选择省份和城市");
		adiDialog.setOnOkClick(new AreaDialog.OnDialogOkClick() {

			public void onOkClick(View v, List<AreaBase> list) {
				BlankArea blankArea0 = (BlankArea) list.get(0);
				BlankArea blankArea1 = (BlankArea) list.get(1);
				bank_province_name.setText(blankArea0.name);
				bank_city_name.setText(blankArea1.name);
				// The numeric aid is stored as a string; bank_city is what postBlankData sends,
				// while bank_province is kept but not sent.
				bank_province=blankArea0.aid+"";
				bank_city=blankArea1.aid+"";
			}
		}).setOnCancelClick(new AreaDialog.OnDialogCancelClick() {
			public void onCancelClick(View v) {
			}
		}).show();
	}
	
	//获取银行卡信息
	private void getBlankData() {
		// The request payload is "username#uid" passed through C.getDesStr with C.DES_KEY.
		user_verify_code = C.getDesStr(applicationMinXin.userInfo.username + "#" + applicationMinXin.userInfo.uid, C.DES_KEY);
		ConnectManager.getUserBlankData(user_verify_code, new HttpAfinalUtil.HttpGetCallback() {
			
			@Override
			public void onSuccess(String dataMsg) {
					String data=JSONParser.getStringFromJsonString("bank_info", dataMsg);
					isAlter=JSONParser.getStringFromJsonString("isAlter", data);
					final String s_bank_username=JSONParser.getStringFromJsonString("bank_username", data);
					final String s_bank=JSONParser.getStringFromJsonString("bank", data);
					final String s_bank_account=JSONParser.getStringFromJsonString("bank_account", data);
					final String s_bank_province_name=JSONParser.getStringFromJsonString("bank_province_name", data);
					// The province and city ids are taken straight from the reply, even when
					// empty. An empty bank_city then makes postBlankData ask the user to pick an
					// area.
					bank_province=JSONParser.getStringFromJsonString("bank_province", data);
					final String s_bank_city_name=JSONParser.getStringFromJsonString("bank_city_name", data);
					bank_city=JSONParser.getStringFromJsonString("bank_city", data);
					final String s_bank_address=JSONParser.getStringFromJsonString("bank_address", data);
					
					// The reply's holder name wins. Otherwise the same fallback as
					// initAlterBlankData applies: cached blank_username, then username.
					if(!s_bank_username.equals("")&&s_bank_username!=null){
						bank_username.setText(s_bank_username);
					}else{
						if(!"".equals(applicationMinXin.userInfo.blank_username)&&applicationMinXin.userInfo.blank_username!=null){
							bank_username.setText(applicationMinXin.userInfo.blank_username);		
						}else{
							bank_username.setText(applicationMinXin.userInfo.username);	
						}
					}
					// Each form field is overwritten only when the reply has a non-empty value, so
					// earlier defaults stay otherwise.
					if(!s_bank.equals("")&&s_bank!=null){
						bank.setText(s_bank);
						
					}
					if(!s_bank_account.equals("")&&s_bank_account!=null){
						bank_account.setText(s_bank_account);
						
					}
					if(!s_bank_province_name.equals("")&&s_bank_province_name!=null){
						bank_province_name.setText(s_bank_province_name);
						
					}
					if(!s_bank_city_name.equals("")&&s_bank_city_name!=null){
						bank_city_name.setText(s_bank_city_name);
						
					}
					if(!s_bank_address.equals("")&&s_bank_address!=null){
						bank_address.setText(s_bank_address);
						
					}
					
					String bank_list=JSONParser.getStringFromJsonString("bank_list", data);
					blankList=(List)JSONParser.JSON2Array(bank_list, BankTypeList.class);
					List<String> i_data = new ArrayList<String>();
					// The loop has no break, so with duplicate names bank_type_id ends at the last
					// entry equal to the saved bank. Every name is still added to the picker
					// column.
					for(int i=0;i<blankList.size();i++){
						if(blankList.get(i).bank_name.equals(s_bank)){
							bank_type_id=blankList.get(i).bank_id;
						}
						i_data.add(blankList.get(i).bank_name);
					}
					// One inner list means the LinkageDialog shows a single column. A second
					// successful reply would append another list.
					b_data.add(i_data);
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onLoading(long count, long current) {
				
			}
			
			@Override
			public void onFailure(String failMsg) {
			
				
			}
		});
	}
	
	//提交修改银行卡信息
	private void postBlankData() {
		if(!"".equals(bank_type_id)&&bank_type_id!=null){
			if(!"".equals(bank_city)&&bank_city!=null){
				final String bankAddress=bank_address.getText().toString();
				if(!"".equals(bankAddress)&&bankAddress!=null){
					final String bankAccount=bank_account.getText().toString();
					if(!"".equals(bankAccount)&&bankAccount!=null){
						String message_code=edit_message_code.getText().toString();
						if(!message_code.equals("")&&message_code!=null){
							// Fields are joined with '#' in a fixed order. For user "u1", uid 5,
							// bank id "3", account "6222", city "110100", address "X" and code
							// "1234", this gives "u1#5#3#6222#110100#X#1234".
							String code= applicationMinXin.userInfo.username + "#" +applicationMinXin.userInfo.uid
											+ "#" +
										 bank_type_id+  
										 "#" +
										 bankAccount+  
										 "#" +
										 bank_city+
										 "#" +
										 bankAddress+
										 "#" +
										 message_code;
							user_verify_code = C.getDesStr(code, C.DES_KEY);
							ConnectManager.postUserBlankData(user_verify_code, new HttpAfinalUtil.HttpPostCallback() {
								
								@Override
								public void onSuccess(String dataMsg) {
									closeLoadingDialog();
									C.showToast(mActivity, "修改成功!", 0);
									// After the change, the user is logged in again with the saved
									// name and password so the cached userInfo reflects the new
									// details.
									String name = applicationMinXin.getSoftwareSP().getSValue("name", "");
							    	String password = applicationMinXin.getSoftwareSP().getSValue("password", "");
									String verify_code = C.getDesStr(name + "#" + password, C.DES_KEY);
									ConnectManager.getInstance().getLoginResult(
											verify_code, new AjaxCallBack<String>() {
												@Override
												public void onStart() {
													super.onStart();
													showLockLoadingDialog("重新获取用户信息中...",
															5);
												}
                                                
												@Override
												public void onSuccess(String t) {
													super.onSuccess(t);
													closeLoadingDialog();
													if (BaseUtils.IsNotEmpty(t)) {
														if (JSONParser.getStringFromJsonString(
																"status", t).equals(
																"1")) {
															String data = JSONParser
																	.getStringFromJsonString(
																			"data",
																			t);
															String user_info = JSONParser
																	.getStringFromJsonString(
																			"user_info",
																			data);
															UserInfo userInfo = (UserInfo) JSONParser
																	.JSON2Object(
																			user_info,
																			UserInfo.class);
															
															// The cache is replaced and the screen closed only
															// when the status is "1" and the uid is non-zero.
															// Any other reply leaves the screen open with the
															// old userInfo.
															if (userInfo != null
																	&& userInfo.uid != 0) {
																applicationMinXin.userInfo=userInfo;
																mActivity.finish();
																} 
														}
													}
												}											@Override
												public void onFailure(Throwable t,
														int errorNo, String strMsg) {
													// A failed re-login still closes the screen, because
													// the change itself has already succeeded.
													super.onFailure(t, errorNo, strMsg);
													closeLoadingDialog();
													mActivity.finish();
						
												}
											});
								}
								
								@Override
								public void onStart() {
									// The lock dialog opened here is closed by both the success
									// and the failure callbacks below.
									showLockLoadingDialog("正在修改银行信息!", 5);
									
								}
								
								@Override
								public void onLoading(long count, long current) {
									
									
								}
								
								@Override
								public void onFailure(String failMsg) {
									closeLoadingDialog();
									C.showToast(mActivity, failMsg, 0);
									
								}
							});
						}else{
							C.showToast(mActivity, "请输入短信验证码!如未收到请等待。", 0);
						}
					}else{
						C.showToast(mActivity, "请输入银行账户!", 0);
					}
				}else{
					C.showToast(mActivity, "请输入开户行名称!", 0);
				}
			}else{
				C.showToast(mActivity, "请选择银行区域!", 0);
			}
		}else{
			C.showToast(mActivity, "请选择银行类型!", 0);
		}
	}
}
