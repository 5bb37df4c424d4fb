/*
 * Member-center screen that shows either a login header or a welcome header depending on the
 * session, attempts a background auto-login from saved credentials when resumed, and routes taps
 * on its menu rows to other activities. onCreateView obtains the ORM DAO for cached net-sign
 * business records and wires one shared click listener to the rows and buttons. onResume runs
 * autoLogin and then refreshLoginState, and the async callback calls refreshLoginState again once
 * a login succeeds. The net-sign entry queries unfinished records for the current user and may ask
 * whether to resume; startNetSignBusiness then opens the screen for the saved step, or marks the
 * records uploaded and starts a fresh registration.
 */
package com.welsatix.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.welsatix.commercial.street.CollectConvenienceInfoActivity;
import com.welsatix.commercial.street.CollectConvenienceInfoLocalCacheActivity;
import com.welsatix.commercial.street.FragmentCheckActivity;
import com.welsatix.commercial.street.MXCardDrawActivity;
import com.welsatix.commercial.street.NetSignActivationActivity;
import com.welsatix.commercial.street.NetSignCacheBusinessActivity;
import com.welsatix.commercial.street.NetSignDiscountActivity;
import com.welsatix.commercial.street.NetSignPerfectInfoActivity;
import com.welsatix.commercial.street.NetSignUploadImagesActivity;
import com.welsatix.commercial.street.NetSignUserRegisterActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.commercial.street.UserLoginActivity;
import com.welsatix.commercial.street.UserRegisterActivity;
import com.welsatix.constdata.C;
import com.welsatix.jsonclass.UserInfo;
import com.welsatix.table.NetSignBusinessInfomation;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.sql.SQLException;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class UserInforFragment extends BaseFragment {
	private LinearLayout user_gatherInfor, user_gather_cache, user_netsign, user_infor_fragment, user_netsign_cache,
			user_ScanTwoCode, user_LuckyDraw, user_setting;

	/**
	 * Filled in onCreateView from the inherited ormOpearationDao; goNetsign and
	 * startNetSignBusiness dereference it, so they depend on the view having been created.
	 */
	protected Dao<NetSignBusinessInfomation, Integer> netSignBusinessInfodao = null;
	/**
	 * Result of the last goNetsign query with step-0 records removed; startNetSignBusiness reads
	 * it, so goNetsign must set it before the dialog buttons or the direct call run.
	 */
	private ArrayList<NetSignBusinessInfomation> dataList = null;

	/**
	 * Header for the logged-out state; login below is the header for the logged-in state, and
	 * refreshLoginState makes exactly one of them visible.
	 */
	private View register;
	private Button register_txt_login, register_txt_register;
	private View login;
	private TextView login_user_name, login_user_type, login_user_integral;
	private ImageView user_head_icon;
	private Button user_unlogin;
	/**
	 * Visible only when the logged-in user's is_recommend_user is non-zero.
	 */
	private LinearLayout show_user_net;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.userinfor_fragment, null);
		netSignBusinessInfodao = ormOpearationDao.getDao(NetSignBusinessInfomation.class);
		initView(v);

		return v;
	}

	private void initView(View v) {
		user_gatherInfor = (LinearLayout) v.findViewById(R.id.user_gatherInfor);
		user_gather_cache = (LinearLayout) v.findViewById(R.id.user_gather_cache);
		user_netsign = (LinearLayout) v.findViewById(R.id.user_netsign);
		user_netsign_cache = (LinearLayout) v.findViewById(R.id.user_netsign_cache);
		user_LuckyDraw = (LinearLayout) v.findViewById(R.id.user_LuckyDraw);
		user_ScanTwoCode = (LinearLayout) v.findViewById(R.id.user_ScanTwoCode);
		user_setting = (LinearLayout) v.findViewById(R.id.user_setting);
		user_infor_fragment = (LinearLayout) v.findViewById(R.id.user_infor_fragment);
		show_user_net = (LinearLayout) v.findViewById(R.id.show_user_net);

		user_unlogin = (Button) v.findViewById(R.id.user_unlogin);
		user_unlogin.setOnClickListener(listener);

		user_gatherInfor.setOnClickListener(listener);
		user_gather_cache.setOnClickListener(listener);
		user_netsign.setOnClickListener(listener);
		user_netsign_cache.setOnClickListener(listener);
		user_LuckyDraw.setOnClickListener(listener);
		user_ScanTwoCode.setOnClickListener(listener);
		user_setting.setOnClickListener(listener);

		// The two headers are included sub-layouts, so their buttons are looked up inside them
		// rather than in v.
		register = v.findViewById(R.id.head_pager_register);
		register_txt_login = (Button) register.findViewById(R.id.register_txt_login);
		register_txt_register = (Button) register.findViewById(R.id.register_txt_register);
		register_txt_login.setOnClickListener(listener);
		register_txt_register.setOnClickListener(listener);

		login = v.findViewById(R.id.head_pager_login);
		login_user_name = (TextView) login.findViewById(R.id.login_user_name);
		login_user_type = (TextView) login.findViewById(R.id.login_user_type);
		login_user_integral = (TextView) login.findViewById(R.id.login_user_integral);
		user_head_icon = (ImageView) login.findViewById(R.id.user_head_icon);
	}

	@Override
	public void onResume() {
		super.onResume();
		// autoLogin only sends an async request, so the refresh here reflects the state before any
		// reply; a successful reply refreshes the headers again.
		autoLogin();
		refreshLoginState();
	}

	private void refreshLoginState() {
		if (applicationMinXin.isLogin()) {
			login.setVisibility(View.VISIBLE);
			register.setVisibility(View.GONE);
			user_unlogin.setVisibility(View.VISIBLE);
			// The user's real name is inlined into HTML so it can be coloured orange, followed by
			// the fixed welcome text.
			login_user_name.setText(Html.fromHtml("<font color=\"#FFA500\">" + applicationMinXin.userInfo.realname
					+ "</font><font>，欢迎登录会员中心~</font>"));
			login_user_type.setText(applicationMinXin.userInfo.user_level);
			// The integral field is cleared rather than filled from userInfo.
			login_user_integral.setText("");

			if (applicationMinXin.userInfo.is_recommend_user == 0) {
				show_user_net.setVisibility(View.GONE);
			} else {
				show_user_net.setVisibility(View.VISIBLE);
			}
		} else {
			login.setVisibility(View.GONE);
			register.setVisibility(View.VISIBLE);
			user_unlogin.setVisibility(View.GONE);
		}
	}

	public void autoLogin() {
		// Nothing is sent when C.isAutoLogin is off or a session already exists, so resuming while
		// logged in makes no request.
		if (C.isAutoLogin && !applicationMinXin.isLogin()) {
			if (applicationMinXin.getSoftwareSP() != null) {
				String user_name = applicationMinXin.getSoftwareSP().getSValue("name", "");
				String user_password = applicationMinXin.getSoftwareSP().getSValue("password", "");
				// Both stored values must be non-empty; if either is missing, no request is made
				// and the screen stays logged out.
				if (BaseUtils.IsNotEmpty(user_name) && BaseUtils.IsNotEmpty(user_password)) {
					LG.e(getClass(), "启动自动登录");
					// Name and password are joined with '#' and DES-encrypted with C.DES_KEY into
					// the single token the login call takes; for example, name "a" and password
					// "b" give the plaintext "a#b".
					String verify_code = C.getDesStr(user_name + "#" + user_password, C.DES_KEY);
					ConnectManager.getInstance().getLoginResult(verify_code, autoLoginAjaxCallBack);
				}
			}
		}
	}

	AjaxCallBack<String> autoLoginAjaxCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// A reply counts as success only when the body is non-empty and status equals "1";
			// every other reply just logs error_desc.
			if (BaseUtils.IsNotEmpty(t) && JSONParser.getStringFromJsonString("status", t).equals("1")) {
				String data = JSONParser.getStringFromJsonString("data", t);
				// The user record is nested two levels deep, inside data and then user_info.
				String user_info = JSONParser.getStringFromJsonString("user_info", data);

				UserInfo userInfo = (UserInfo) JSONParser.JSON2Object(user_info, UserInfo.class);
				// A missing object or a uid of 0 is treated as a failed login: the session and
				// headers are left unchanged.
				if (userInfo != null && userInfo.uid != 0) {
					applicationMinXin.userInfo = userInfo;
					LG.e(getClass(), "自动登录成功完成");
					refreshLoginState();
				}
			} else {
				LG.e(getClass(), "自动登录" + JSONParser.getStringFromJsonString("error_desc", t));
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			LG.e(getClass(), "自动登录失败！");
		}
	};

	/**
	 * One listener serves every clickable view and dispatches by view id; ids without a case are
	 * ignored.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_gatherInfor:
				goActivity(CollectConvenienceInfoActivity.class);
				break;

			case R.id.user_gather_cache:
				goGatherCache();
				break;

			case R.id.user_netsign:
				goNetsign();
				break;

			case R.id.user_netsign_cache:
				goNetsignCache();
				break;

			case R.id.user_LuckyDraw:
				goActivity(MXCardDrawActivity.class);
				break;

			case R.id.user_ScanTwoCode:
				// FragmentCheckActivity picks its screen from the activityTag ordinal passed under
				// "FragmentCheckKey", so reordering that enum changes which screen each row opens.
				goActivity(FragmentCheckActivity.class, "FragmentCheckKey",
						FragmentCheckActivity.activityTag.SCANTWOCODE.ordinal());

				break;

			case R.id.user_setting:
				goActivity(FragmentCheckActivity.class, "FragmentCheckKey",
						FragmentCheckActivity.activityTag.SETTING.ordinal());
				break;

			case R.id.register_txt_login:
				goActivity(UserLoginActivity.class);
				break;

			case R.id.register_txt_register:
				goActivity(UserRegisterActivity.class);

				break;

			case R.id.user_unlogin:
				// The session is cleared first, so the refresh that follows switches to the
				// logged-out header and hides this button.
				applicationMinXin.exitLogin();
				refreshLoginState();
				break;

			}
		}
	};

	/**
	 * Without a session, a toast is shown and the login screen opens instead of the cache list;
	 * goNetsignCache follows the same rule.
	 */
	private void goGatherCache() {
		if (applicationMinXin.isLogin()) {
			goActivity(CollectConvenienceInfoLocalCacheActivity.class);
		} else {
			C.showToast(mActivity, "请先登录!");
			goActivity(UserLoginActivity.class);
		}
	}

	private void goNetsignCache() {
		if (applicationMinXin.isLogin()) {
			goActivity(NetSignCacheBusinessActivity.class);
		} else {
			C.showToast(mActivity, "请先登录!");
			goActivity(UserLoginActivity.class);
		}
	}

	private void goNetsign() {
		if (!applicationMinXin.isLogin()) {
			C.showToast(mActivity, "请先登录!");
			goActivity(UserLoginActivity.class);
		} else {
			try {
				// Selects records not yet uploaded whose recommender is the current username.
				dataList = (ArrayList<NetSignBusinessInfomation>) netSignBusinessInfodao.queryBuilder().where()
						.eq("isUpload", false).and().eq("recommendedUserName", applicationMinXin.userInfo.username)
						.query();
				ArrayList<NetSignBusinessInfomation> deleteList = new ArrayList<NetSignBusinessInfomation>();
				// Records at step 0 have not been started, so they are dropped from the in-memory
				// list only and never trigger the resume prompt.
				if (dataList != null && dataList.size() > 0) {
					for (NetSignBusinessInfomation entity : dataList) {
						if (entity.currentDoingStep == 0) {
							deleteList.add(entity);
						}
					}
					dataList.removeAll(deleteList);
				}
				// The prompt appears only if partly completed records remain; otherwise
				// registration starts directly.
				if (dataList != null && dataList.size() > 0) {

					Dialog alertDialog = new AlertDialog.Builder(mActivity).setTitle("温馨提示！")
							.setMessage("你有未完善的商家资料，是否继续完善？（如果选择不再完善，将不能在手机App端完善，请到官方网站完善！）")
							.setIcon(net.tsz.afinal.R.drawable.ic_launcher)
							.setPositiveButton("继续完善", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startNetSignBusiness(true);
								}
							}).setNegativeButton("不再完善", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Declining marks every remaining record as uploaded so it is
									// not offered again.
									startNetSignBusiness(false);
								}
							}).create();
					alertDialog.show();
				} else {
					startNetSignBusiness(false);
				}

			} catch (SQLException e) {
				// A failed query falls back to a fresh registration without prompting.
				e.printStackTrace();
				startNetSignBusiness(false);
			}
		}
	}

	/**
	 * 
	 * @param isContinue
	 *            是否继续
	 */
	private void startNetSignBusiness(boolean isContinue) {
		try {
			if (dataList != null && dataList.size() > 0) {
				// Only the first record is resumed; the others stay unfinished in the database.
				NetSignBusinessInfomation entity = dataList.get(0);
				if (isContinue) {
					// Step numbers map to screens: 1 discount, 2 activation, 3 perfect info, 4
					// upload images; any other step, such as 5, restarts at registration. Each
					// target screen receives the record through a static field set before it is
					// launched.
					if (entity.currentDoingStep == 1) {
						NetSignDiscountActivity.entity = entity;
						goActivity(NetSignDiscountActivity.class);
					} else if (entity.currentDoingStep == 2) {
						NetSignActivationActivity.entity = entity;
						goActivity(NetSignActivationActivity.class);
					} else if (entity.currentDoingStep == 3) {
						NetSignPerfectInfoActivity.entity = entity;
						goActivity(NetSignPerfectInfoActivity.class);
					} else if (entity.currentDoingStep == 4) {
						NetSignUploadImagesActivity.entity = entity;
						goActivity(NetSignUploadImagesActivity.class);
					} else {
						goActivity(NetSignUserRegisterActivity.class);
					}
				} else {
					// Setting isUpload to true and the step to 0 excludes these rows from the
					// goNetsign query, since it filters on isUpload false, so the prompt will not
					// show them again.
					for (NetSignBusinessInfomation item : dataList) {
						item.currentDoingStep = 0;
						item.isUpload = true;
						netSignBusinessInfodao.update(item);
					}
					goActivity(NetSignUserRegisterActivity.class);
				}
			} else {
				goActivity(NetSignUserRegisterActivity.class);
			}
		} catch (SQLException e) {
			// If an update fails, registration still opens; records updated before the failure
			// keep their new values.
			e.printStackTrace();
			goActivity(NetSignUserRegisterActivity.class);
		}
	}

}
