/*
 * Shows the user account screen as two panels that swap visibility: a login form (the register
 * view) and a logged-in panel with profile text and a grid of functions. onResume picks the panel
 * from applicationMinXin.isLogin() and may start an automatic login from the stored name and
 * password. onLogin and the pull-to-refresh handler both send a DES-encoded "name#password" string
 * through ConnectManager, and the shared ajaxCallBack fills the profile fields and swaps the
 * panels. Grid and banner clicks route to activities. The net-sign entry first reads unfinished
 * merchant records through the ORMLite dao, and the recharge entries run a remote check before
 * opening the screen chosen by recharge_tag.
 */
package com.welsatix.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;
import com.welsatix.adapter.UserDristributorListAdapter;
import com.welsatix.adapter.UserFunctionAdapter;
import com.welsatix.commercial.street.FragmentCheckActivity;
import com.welsatix.commercial.street.LifeRechargeActivity;
import com.welsatix.commercial.street.LifeRechargeListActivity;
import com.welsatix.commercial.street.MXCardDrawActivity;
import com.welsatix.commercial.street.NetSignActivationActivity;
import com.welsatix.commercial.street.NetSignCacheBusinessActivity;
import com.welsatix.commercial.street.NetSignDiscountActivity;
import com.welsatix.commercial.street.NetSignPerfectInfoActivity;
import com.welsatix.commercial.street.NetSignUploadImagesActivity;
import com.welsatix.commercial.street.NetSignUserRegisterActivity;
import com.welsatix.commercial.street.PhoneRechargeActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.commercial.street.UserLoginActivity;
import com.welsatix.commercial.street.UserRegisterActivity;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.LineGridView;
import com.welsatix.custom.view.LoadingDialogView;
import com.welsatix.jsonclass.UserInfo;
import com.welsatix.table.NetSignBusinessInfomation;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Several fields hold state across callbacks: recharge_tag is set by a click and read later in the
 * asynchronous recharge check, and netDataList is filled by goNetsign and then used by
 * startNetSignBusiness.
 */
public class UserInforNewFragment extends BaseFragment {
	private PullToRefreshListView pullToRefreshListView = null;
	private ListView dataListView;
	private LoadingDialogView loadingDialogView = null;

	private View register;
	private View login;
	private View head;
	private TextView login_user_name;
	private EditText user_name_hint;
	private EditText user_password_hint;
	private Button register_btn;
	private Button login_btn;
	private TextView user_remember_password;
	private TextView user_next_auto_login;
	private Button user_loginout;

	private TextView user_message_type;
	private TextView user_message_name;
	private TextView user_message_phone;

	private LinearLayout user_LuckyDraw;
	private LinearLayout user_ScanTwoCode;
	private LinearLayout user_setting;
	private LineGridView user_gridView;
	private List<Map<String, Object>> gridview_data;
	private UserFunctionAdapter gridview_adapter;
	private ImageView img_banner;
	/**
	 * Selects the recharge destination after detectionRecharge succeeds: 0 for the banner, 1 and 2
	 * for grid keys 110 and 111.
	 */
	private int recharge_tag = 0;

	protected Dao<NetSignBusinessInfomation, Integer> netSignBusinessInfodao = null;
	/**
	 * Unfinished merchant records for the logged-in user, after those with currentDoingStep 0 have
	 * been dropped; goNetsign must fill this before startNetSignBusiness reads it.
	 */
	private ArrayList<NetSignBusinessInfomation> netDataList = null;

	/**
	 * Keys of each grid item map; UserFunctionAdapter and the grid click handler read the items
	 * through these keys.
	 */
	public static final String MAP_NAME_KEY = "map_name_key";
	public static final String MAP_FRAGMENT_KEY = "map_fragment_key";
	public static final String MAP_ICON_KEY = "map_icon_key";
	public static final String MAP_JUMP_KEY = "map_jump_key";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both panels come from one layout, and each init method finds its child views inside its
		// own panel, so the ids must sit under the matching panel.
		View v = inflater.inflate(R.layout.user_head_newpager, null);
		register = v.findViewById(R.id.layout_newpager_register);
		login = v.findViewById(R.id.layout_newpager_login);
		// The dao is obtained here, before any grid click can reach goNetsign.
		netSignBusinessInfodao = ormOpearationDao
				.getDao(NetSignBusinessInfomation.class);
		// Both panels are wired up here; which one is visible is decided later in onResume.
		initRegisterView();
		initLoginView();
		return v;
	}

	/**
	 * Swaps the layout's ListView for a PullToRefreshListView at the same child index with the
	 * same layout params, so the surrounding layout is unchanged; head is added as the list's
	 * header.
	 */
	private void initView(View v) {
		RelativeLayout head_layout = (RelativeLayout) v
				.findViewById(R.id.headLayout);
		head_layout.setVisibility(View.GONE);
		ListView l = (ListView) v.findViewById(R.id.user_distributor_list);
		// 用下拉刷新列表替换原ListView
		ViewGroup parent = (ViewGroup) l.getParent();
		int lvIndex = parent.indexOfChild(l);
		parent.removeViewAt(lvIndex);// 将原ListView从父节点中移除
		pullToRefreshListView = new PullToRefreshListView(mActivity);
		parent.addView(pullToRefreshListView, lvIndex, l.getLayoutParams());// 将下拉刷新列表放到原位置
		dataListView = pullToRefreshListView.getRefreshableView();
		dataListView.setCacheColorHint(mActivity.getResources().getColor(
				com.android.utils.R.color.cacheColor));
		dataListView.setDivider(resources
				.getDrawable(R.color.mx_divider_line_bg));
		dataListView.setSelector(resources.getDrawable(com.android.utils.R.color.transparent));
		dataListView.setDividerHeight(1);
		dataListView.addHeaderView(head);
		dataListView.setAdapter(new UserDristributorListAdapter(mActivity, null));
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With auto-login on, a pull re-runs the login using the stored
						// credentials, and ajaxCallBack ends the refresh when the reply arrives;
						// otherwise the refresh ends at once.
						if (C.isAutoLogin) {
							try {
								// Update the LastUpdatedLabel
								String label = DateUtils.formatDateTime(
										getActivity(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
								refreshView.getLoadingLayoutProxy()
										.setLastUpdatedLabel(label);
							} catch (Exception e) {
								e.printStackTrace();
							}
							String name = applicationMinXin.getSoftwareSP()
									.getSValue("name", "");
							String password = applicationMinXin
									.getSoftwareSP().getSValue("password", "");
							// Same encoding as in onLogin, so the server receives one format from
							// both paths.
							String verify_code = C.getDesStr(name+"#"+password, C.DES_KEY); //商家编号#密码
							ConnectManager.getInstance().getLoginResult(
									verify_code, ajaxCallBack);
						} else {
							pullToRefreshListView.onRefreshComplete();
							// 拉动完成后列表回到最顶部
							dataListView.setSelection(0);
						}
					}
				});
	}

	private void initLoginView() {
		login_user_name = (TextView) login.findViewById(R.id.login_user_name);
		user_message_type = (TextView) login.findViewById(R.id.user_message_type);
		user_message_name = (TextView) login.findViewById(R.id.user_message_name);
		user_message_phone = (TextView) login.findViewById(R.id.user_message_phone);
		user_gridView = (LineGridView) login.findViewById(R.id.user_gridView);
		user_loginout = (Button) login.findViewById(R.id.user_loginout);
		img_banner = (ImageView) login.findViewById(R.id.img_banner);
		// Builds one map per entry of the key array, so the name, fragment and icon arrays must be
		// at least as long as it, or indexing past their end fails.
		gridview_data = new ArrayList<Map<String, Object>>();
		String[] names = getResources().getStringArray(R.array.gridview_user_names);
		String[] fragment = getResources().getStringArray(R.array.gridview_user_fragment);
		String[] key = getResources().getStringArray(R.array.gridview_user_key);
		TypedArray icons = getResources().obtainTypedArray(R.array.gridview_user_icon);
		for (int i = 0; i < key.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(MAP_NAME_KEY, names[i]);
			map.put(MAP_FRAGMENT_KEY, fragment[i]);
			map.put(MAP_ICON_KEY, icons.getDrawable(i));
			map.put(MAP_JUMP_KEY, key[i]);
			gridview_data.add(map);
		}
		// The TypedArray is recycled only after every drawable has been read out of it.
		icons.recycle();
		gridview_adapter = new UserFunctionAdapter(mActivity, gridview_data);
		user_gridView.setAdapter(gridview_adapter);
		user_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The jump key is stored as a string in the map and parsed here; a value that is
				// not a number would throw NumberFormatException.
				int jump_key = Integer.parseInt((String) ((Map<String, Object>)arg0.getItemAtPosition(arg2)).get(UserInforNewFragment.MAP_JUMP_KEY));
				// Keys without their own branch fall through to FragmentCheckActivity, which
				// receives the raw key under "FragmentCheckKey"; for example, key 120 opens
				// FragmentCheckActivity with 120.
				if (105 == jump_key) {
					goActivity(MXCardDrawActivity.class);
				}else if (108 == jump_key) {
					goNetsign();
				}else if (109 == jump_key) {
					goActivity(NetSignCacheBusinessActivity.class);
				}else if (110 == jump_key) {
					// The tag must be set before detectionRecharge runs, because its success
					// callback reads the field later.
					recharge_tag = 1;
					detectionRecharge();
				}else if (111 == jump_key) {
					recharge_tag = 2;
					detectionRecharge();
				}else {
					goActivity(FragmentCheckActivity.class, 
							"FragmentCheckKey", 
							jump_key);
				}
			}
		});
		user_loginout.setOnClickListener(loginListener);
		img_banner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				recharge_tag = 0;
				detectionRecharge();
			}
		});
	}

	/**
	 * Logging out clears the session and shows the login form again; the typed fields are left as
	 * they were.
	 */
	View.OnClickListener loginListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.user_loginout: {
				applicationMinXin.exitLogin();
				register.setVisibility(View.VISIBLE);
				login.setVisibility(View.GONE);
			}
				break;
			}
		}
	};

	/**
	 * All seven controls share registerListener, which tells them apart by view id.
	 */
	private void initRegisterView() {
		user_name_hint = (EditText) register.findViewById(R.id.user_name_hint);
		user_password_hint = (EditText) register.findViewById(R.id.user_password_hint);
		register_btn = (Button) register.findViewById(R.id.register_btn);
		login_btn = (Button) register.findViewById(R.id.login_btn);
		user_remember_password = (TextView) register.findViewById(R.id.user_remember_password);
		user_next_auto_login = (TextView) register.findViewById(R.id.user_next_auto_login);
		user_LuckyDraw = (LinearLayout) register.findViewById(R.id.user_LuckyDraw);
		user_ScanTwoCode = (LinearLayout) register.findViewById(R.id.user_ScanTwoCode);
		user_setting = (LinearLayout) register.findViewById(R.id.user_setting);
		register_btn.setOnClickListener(registerListener);
		login_btn.setOnClickListener(registerListener);
		user_remember_password.setOnClickListener(registerListener);
		user_next_auto_login.setOnClickListener(registerListener);
		user_LuckyDraw.setOnClickListener(registerListener);
		user_ScanTwoCode.setOnClickListener(registerListener);
		user_setting.setOnClickListener(registerListener);
	}

	/*
	 * 记住密码内容，自动登录是否选中
	 */
	private void refreshChecked() {
		// 是否记住密码
		if (!C.isRememberPassword) {
			user_remember_password.setCompoundDrawablesWithIntrinsicBounds(
					resources.getDrawable(R.drawable.radio_unchecked), null,
					null, null);
		} else {
			user_remember_password.setCompoundDrawablesWithIntrinsicBounds(
					resources.getDrawable(R.drawable.radio_checked), null,
					null, null);
		}
		// 是否自动登录
		if (!C.isAutoLogin) {
			user_next_auto_login.setCompoundDrawablesWithIntrinsicBounds(
					resources.getDrawable(R.drawable.radio_unchecked), null,
					null, null);
		} else {
			user_next_auto_login.setCompoundDrawablesWithIntrinsicBounds(
					resources.getDrawable(R.drawable.radio_checked), null,
					null, null);
		}
	}
	
	/*
	 * 跳转网签
	 */
	private void goNetsign() {
		// 先获取上次未完成的商家
		if(!applicationMinXin.isLogin()){
			C.showToast(mActivity,"请先登录!");
			goActivity(UserLoginActivity.class);
		}else {
			try {
				netDataList = (ArrayList<NetSignBusinessInfomation>) (netSignBusinessInfodao.queryBuilder().where().eq("isUpload", false).and().eq("recommendedUserName", applicationMinXin.userInfo.username).query());
				ArrayList<NetSignBusinessInfomation> deleteList=new ArrayList<NetSignBusinessInfomation>();
				if (netDataList!= null && netDataList.size() > 0) {
					for(NetSignBusinessInfomation entity1:netDataList){
						if(entity1.currentDoingStep == 0){
							deleteList.add(entity1);
						}
					}
					netDataList.removeAll(deleteList);
				}
					// When resumable records remain, the user chooses between resuming and
					// abandoning. Otherwise startNetSignBusiness(false) finds an empty list and
					// opens a new registration.
					if (netDataList != null && netDataList.size() > 0) {
					Dialog alertDialog = new AlertDialog.Builder(mActivity)
							.setTitle("温馨提示！")
							.setMessage("你有未完善的商家资料，是否继续完善？（如果选择不再完善，将不能在手机App端完善，请到官方网站完善！）")
							.setIcon(net.tsz.afinal.R.drawable.ic_launcher)
							.setPositiveButton("继续完善", 
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											startNetSignBusiness(true);
										}
									})
							.setNegativeButton("不再完善", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startNetSignBusiness(false);
								}
							}).create();
					alertDialog.show();
				} else {
					startNetSignBusiness(false);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
				startNetSignBusiness(false);
			}
		}
	}
	
	/*
	 * 根据是否要继续完善进行跳转
	 */
	private void startNetSignBusiness(boolean isContinue) {
		try {
			if (netDataList != null
					&& netDataList.size() > 0) {
				NetSignBusinessInfomation entity = netDataList.get(0);
				if (isContinue) {
					if (entity.currentDoingStep == 1) {
						// 继续做活动
						NetSignDiscountActivity.entity = entity;
						goActivity(NetSignDiscountActivity.class);
					} else if (entity.currentDoingStep == 2) {
						// 继续激活页面
						NetSignActivationActivity.entity = entity;
						goActivity(NetSignActivationActivity.class);
					} else if (entity.currentDoingStep == 3) {
						// 继续完善资料
						NetSignPerfectInfoActivity.entity = entity;
						goActivity(NetSignPerfectInfoActivity.class);
					} else if (entity.currentDoingStep == 4) {
						// 继续上传图片
						NetSignUploadImagesActivity.entity = entity;
						goActivity(NetSignUploadImagesActivity.class);
					}else {
						goActivity(NetSignUserRegisterActivity.class);
					}
				} else {
					// 放弃完善，将未完善数据标记为已上传
					for (NetSignBusinessInfomation item : netDataList) {
						item.currentDoingStep = 0;
						item.isUpload = true;
						netSignBusinessInfodao.update(item);
					}
					goActivity(NetSignUserRegisterActivity.class);
				}
			} else {
				// 第一次添加商家
				goActivity(NetSignUserRegisterActivity.class);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
			goActivity(NetSignUserRegisterActivity.class);
		}
	}
	
	View.OnClickListener registerListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_btn: {
				goActivity(UserRegisterActivity.class);
			}
				break;
			case R.id.login_btn: {
				onLogin();
			}
				break;
			// Each toggle flips the in-memory flag in C, updates the radio drawable, and saves the
			// new value so it survives restarts.
			case R.id.user_remember_password: {
				if (C.isRememberPassword) {
					C.isRememberPassword = false;
					user_remember_password.setCompoundDrawablesWithIntrinsicBounds(
							resources.getDrawable(R.drawable.radio_unchecked),
							null, null, null);
				} else {
					C.isRememberPassword = true;
					user_remember_password.setCompoundDrawablesWithIntrinsicBounds(
							resources.getDrawable(R.drawable.radio_checked),
							null, null, null);
				}
				applicationMinXin.getSoftwareSP().setValue(C.TAG_ISREMEMBERPASSWORD, C.isRememberPassword);
			}
				break;
			case R.id.user_next_auto_login: {
				if (C.isAutoLogin) {
					C.isAutoLogin = false;
					user_next_auto_login.setCompoundDrawablesWithIntrinsicBounds(
							resources.getDrawable(R.drawable.radio_unchecked),
							null, null, null);
				} else {
					C.isAutoLogin = true;
					user_next_auto_login.setCompoundDrawablesWithIntrinsicBounds(
							resources.getDrawable(R.drawable.radio_checked),
							null, null, null);
				}
				applicationMinXin.getSoftwareSP().setValue(C.TAG_ISAUTOLOGIN, C.isAutoLogin);
			}
				break;
			case R.id.user_LuckyDraw: {
				goActivity(MXCardDrawActivity.class);
			}
				break;
			case R.id.user_ScanTwoCode: {
				goActivity(FragmentCheckActivity.class, 
						"FragmentCheckKey", 
						FragmentCheckActivity.activityTag.SCANTWOCODE.ordinal());
			}
				break;
			case R.id.user_setting: {
				goActivity(FragmentCheckActivity.class, 
						"FragmentCheckKey", 
						FragmentCheckActivity.activityTag.SETTING.ordinal());
			}
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from another activity refreshes the panel and the
		// profile text from applicationMinXin.userInfo.
		if (applicationMinXin.isLogin()) {
			register.setVisibility(View.GONE);
			login.setVisibility(View.VISIBLE);
			login_user_name.setText(applicationMinXin.userInfo.username);
			user_message_type.setText(applicationMinXin.userInfo.user_level);
			user_message_name.setText(applicationMinXin.userInfo.realname);
			user_message_phone.setText(applicationMinXin.userInfo.telephone);
		} else {
			register.setVisibility(View.VISIBLE);
			login.setVisibility(View.GONE);
			// 如果记住密码,就将密码内容显示,并刷新checked
			if (applicationMinXin.getSoftwareSP()!=null&&(C.isRememberPassword||C.isAutoLogin)) {
				String name = applicationMinXin.getSoftwareSP()
						.getSValue("name", "");
				String password = applicationMinXin.getSoftwareSP()
						.getSValue("password", "");
				user_name_hint.setText(name);
				user_password_hint.setText(password);
				if (C.isAutoLogin && !name.equals("") && !password.equals("")) {
					// onLogin reads the fields that were just filled above, so it sends the stored
					// credentials.
					onLogin();
				}
			}
			refreshChecked();
		}
	}

	/**
	 * Both fields must be non-empty. The credentials are saved to the software preferences before
	 * the request is sent, which is what onResume and the refresh handler later read back, and the
	 * reply goes to ajaxCallBack.
	 */
	private void onLogin() {
		String user_name = user_name_hint.getText().toString();
		String user_password = user_password_hint.getText().toString();
		if (BaseUtils.IsNotEmpty(user_name) & BaseUtils.IsNotEmpty(user_password)) {
			// The dialog shows for 5, which showLockLoadingDialog passes on as its time value.
			showLockLoadingDialog("正在登录,请稍等...", 5);
			String verify_code = C.getDesStr(user_name + "#" + user_password, C.DES_KEY); //商家编号#密码
			if (applicationMinXin.getSoftwareSP() != null) {
				applicationMinXin.getSoftwareSP().setValue("name", user_name);
				applicationMinXin.getSoftwareSP().setValue("password",
						user_password);
			}
			ConnectManager.getInstance().getLoginResult(verify_code, ajaxCallBack);
		} else {
			C.showToast(mActivity, "输入内容不能为空!");
		}
	}

	/**
	 * One callback serves both onLogin and the pull-to-refresh login, so it closes the dialog and
	 * ends any refresh in both the success and the failure path.
	 */
	AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			closeLoadingDialog();
			// pullToRefreshListView is only assigned in initView, so without this check
			// onRefreshComplete would be called on null.
			if (null != pullToRefreshListView) {
				pullToRefreshListView.onRefreshComplete();
				// 拉动完成后列表回到最顶部
				dataListView.setSelection(0);
			}
			try {
				// The login counts as successful only when status is "1" and the decoded user has
				// a non-zero uid; status "1" with uid 0 swaps no panel and shows no error.
				if (BaseUtils.IsNotEmpty(t)
						&& JSONParser.getStringFromJsonString("status", t)
								.equals("1")) {
					String data = JSONParser.getStringFromJsonString("data", t);
					String user_info = JSONParser.getStringFromJsonString(
							"user_info", data);

					UserInfo userInfo = (UserInfo) JSONParser.JSON2Object(user_info,
							UserInfo.class);
					if (null != userInfo && userInfo.uid != 0) {
						applicationMinXin.userInfo = userInfo;
						register.setVisibility(View.GONE);
						login.setVisibility(View.VISIBLE);

						login_user_name.setText(userInfo.username);
						
						user_message_type.setText(userInfo.user_level);
						user_message_name.setText(userInfo.realname);
						user_message_phone.setText(userInfo.telephone);
					}
					BaseUtils.closeSoftKeyBoard(mActivity);
				} else {
					
					// On a rejected login the server's error_desc is shown when non-empty,
					// otherwise a generic failure message.
					String err = JSONParser.getStringFromJsonString("error_desc", t);
					String strErr =  err+"";
					if (BaseUtils.IsNotEmpty(strErr)) {
						
						C.showToast(mActivity, strErr+"");
					}
					else
					{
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
			if (null != pullToRefreshListView) {
				pullToRefreshListView.onRefreshComplete();
				// 拉动完成后列表回到最顶部
				dataListView.setSelection(0);
			}
		}
	};
	
	/**
	 * The reply body is only logged; on success the screen opened depends on recharge_tag alone,
	 * and on failure the failure message is shown.
	 */
	private void detectionRecharge() {
		
		HttpAfinalUtil.HttpGet("http://pay.example//app_gateway/app/is_pay_cost", new HttpAfinalUtil.HttpGetCallback() {
			
			@Override
			public void onLoading(long count, long current) {
				
			}
			
			@Override
			public void onSuccess(String dataMsg) {
				Log.i("result","dataMsg="+dataMsg);
				if (recharge_tag==0) {
					goActivity(LifeRechargeListActivity.class);
				}else if (recharge_tag==1) {
					goActivity(PhoneRechargeActivity.class);
				}else if (recharge_tag==2) {
					goActivity(LifeRechargeActivity.class, "recharge_key", 1);
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(String failMsg) {
				Log.i("result",failMsg);
				C.showToast(mActivity, failMsg,0);
			}
		});
	}

	/**
	 * 显示加载对话框
	 */
	@Override
	protected void showLockLoadingDialog(String msg, int time) {
		// A new dialog is created only if none is showing, so repeated calls do not stack dialogs;
		// a time of 0 is replaced by 3.
		if (loadingDialogView == null || !loadingDialogView.isShowing()) {
			loadingDialogView = new LoadingDialogView(mActivity, msg + "");
			loadingDialogView.showLoading(false, (time == 0 ? 3 : time));
		}
	}

	/**
	 * 关闭加载对话框
	 */
	@Override
	protected void closeLoadingDialog() {
		// The reference is cleared after dismissal so the next showLockLoadingDialog call builds a
		// fresh dialog.
		if (loadingDialogView != null && loadingDialogView.isShowing()) {
			loadingDialogView.dismiss();
			loadingDialogView = null;
		}
	}
}
