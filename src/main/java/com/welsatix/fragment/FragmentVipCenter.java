/*
 * Drives the member-center screen, which shows or hides feature rows by login state and starts the
 * net-sign and info-collection screens. onCreateView gets the DAO and wires the views, and every
 * feature row starts hidden. refreshLoginState decides what is shown; it runs on every onResume,
 * after an auto-login succeeds and after the login button is tapped. A net-sign tap queries local
 * drafts into dataList, which startNetSignBusiness then reads to resume or abandon them, so the
 * query must run before that method. autoLogin runs 1500 ms after setup and stores a parsed
 * UserInfo in the application on success.
 */
package com.welsatix.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.j256.ormlite.dao.Dao;
import com.welsatix.commercial.street.CollectConvenienceInfoActivity;
import com.welsatix.commercial.street.CollectConvenienceInfoLocalCacheActivity;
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
import com.zbar.lib.CreateTwoDimensionCode;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.sql.SQLException;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class FragmentVipCenter extends BaseFragment {

	/**
	 * Feature rows: the two net-sign rows appear only for logged-in users whose is_recommend_user
	 * is nonzero, and the two collection rows appear for any logged-in user.
	 */
	private RelativeLayout collect_business_info = null, collect_business_info_net_sign = null, collect_business_info_cache_net_sign_list = null,
			collect_business_info_cache = null; // 采集信息、网签、网签草稿箱、采集草稿箱
	private Button exit_login = null, register = null; // 退出登陆、注册
	private TextView vip_welcome_content = null, vip_user_name = null, vip_business_net_sign_title = null, vip_business_collect_title = null; // 欢迎语、用户名、网签标题、采集标题
	private ImageView vip_head_img = null;

	/**
	 * Obtained in onCreateView from the inherited ormOpearationDao; the net-sign click queries
	 * through it and startNetSignBusiness updates through it.
	 */
	protected Dao<NetSignBusinessInfomation, Integer> netSignBusinessInfodao = null;
	/**
	 * Drafts from the last net-sign tap, with step-0 entries removed; startNetSignBusiness reads
	 * it, so it must be refilled by the query before each use.
	 */
	private ArrayList<NetSignBusinessInfomation> dataList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vip_center_layout, null);
		// Fetched before initWidget wires the listeners, so the DAO exists before any click can
		// reach the net-sign query.
		netSignBusinessInfodao = ormOpearationDao.getDao(NetSignBusinessInfomation.class);
		initWidget(view);
		return view;
	}

	/**
	 * 
	 * @Description: 初始化各控件
	 * @param view
	 */
	private void initWidget(View view) {
		collect_business_info = (RelativeLayout) view.findViewById(R.id.collect_business_info);
		collect_business_info_net_sign = (RelativeLayout) view.findViewById(R.id.collect_business_info_net_sign);
		collect_business_info_cache_net_sign_list = (RelativeLayout) view.findViewById(R.id.collect_business_info_cache_net_sign_list);
		collect_business_info_cache = (RelativeLayout) view.findViewById(R.id.collect_business_info_cache);

		exit_login = (Button) view.findViewById(R.id.exit_login);
		register = (Button) view.findViewById(R.id.register);

		vip_head_img = (ImageView) view.findViewById(R.id.vip_head_img);
		vip_welcome_content = (TextView) view.findViewById(R.id.vip_welcome_content);
		vip_user_name = (TextView) view.findViewById(R.id.vip_user_name);
		vip_business_net_sign_title = (TextView) view.findViewById(R.id.vip_business_net_sign_title);
		vip_business_collect_title = (TextView) view.findViewById(R.id.vip_business_collect_title);

		collect_business_info.setOnClickListener(onClickListener);
		collect_business_info_net_sign.setOnClickListener(onClickListener);
		collect_business_info_cache_net_sign_list.setOnClickListener(onClickListener);
		collect_business_info_cache.setOnClickListener(onClickListener);

		exit_login.setOnClickListener(onClickListener);
		register.setOnClickListener(onClickListener);

		// Everything starts hidden and refreshLoginState, run from onResume, reveals rows, so
		// member rows are never shown to a logged-out user at first draw.
		vip_business_net_sign_title.setVisibility(View.GONE);
		vip_business_collect_title.setVisibility(View.GONE);

		collect_business_info.setVisibility(View.GONE);
		collect_business_info_cache.setVisibility(View.GONE);
		collect_business_info_net_sign.setVisibility(View.GONE);
		collect_business_info_cache_net_sign_list.setVisibility(View.GONE);

		// The Handler is created on the thread running initWidget, so autoLogin runs on the UI
		// thread 1500 ms later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				autoLogin();
			}
		}, 1500);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so that returning from the login or register screens shows the new
		// state.
		refreshLoginState();
	}

	/**
	 * 
	 * 
	 * @Description: 刷新登陆状态，更换显示内容
	 */
	private void refreshLoginState() {
		// This branch reads applicationMinXin.userInfo directly, so it relies on isLogin being
		// true only when userInfo is set.
		if (applicationMinXin.isLogin()) {
			vip_business_collect_title.setVisibility(View.VISIBLE);
			collect_business_info.setVisibility(View.VISIBLE);
			collect_business_info_cache.setVisibility(View.VISIBLE);

			register.setVisibility(View.GONE);

			// Prefixing "" turns a null username into the text "null" instead of throwing.
			vip_user_name.setText("" + applicationMinXin.userInfo.username);

			vip_welcome_content.setText(applicationMinXin.userInfo.realname + "，欢迎登录民心商街会员中心~");
			exit_login.setText("退出登录");
			// With a nonempty url the head image becomes a two-dimensional code of that url, 200
			// dip square converted to pixels; a WriterException leaves the previous image in
			// place.
			if (BaseUtils.IsNotEmpty(applicationMinXin.userInfo.url)) {
				String TwoDimensionCodeUrl = applicationMinXin.userInfo.url;
				try {
					int width = BaseUtils.dipToPx(mActivity, 200);
					vip_head_img.setImageBitmap(CreateTwoDimensionCode.Create2DCode(TwoDimensionCodeUrl, width, width));
				} catch (WriterException e) {
					e.printStackTrace();
				}
			} else {
				vip_head_img.setImageResource(net.tsz.afinal.R.drawable.ic_launcher);
			}

			// Only the value 0 hides the net-sign rows; any other value, negatives included, shows
			// them.
			if (applicationMinXin.userInfo.is_recommend_user == 0) {
				vip_business_net_sign_title.setVisibility(View.GONE);
				collect_business_info_net_sign.setVisibility(View.GONE);
				collect_business_info_cache_net_sign_list.setVisibility(View.GONE);
			} else {
				vip_business_net_sign_title.setVisibility(View.VISIBLE);
				collect_business_info_net_sign.setVisibility(View.VISIBLE);
				collect_business_info_cache_net_sign_list.setVisibility(View.VISIBLE);
			}
		} else {
			// Logged out: hide all six feature widgets, show register, reset the header image and
			// texts, and relabel the exit button as login.
			vip_business_net_sign_title.setVisibility(View.GONE);
			collect_business_info_net_sign.setVisibility(View.GONE);
			collect_business_info_cache_net_sign_list.setVisibility(View.GONE);

			vip_business_collect_title.setVisibility(View.GONE);
			collect_business_info.setVisibility(View.GONE);
			collect_business_info_cache.setVisibility(View.GONE);

			register.setVisibility(View.VISIBLE);

			vip_head_img.setImageResource(R.drawable.vip_center_head_bg);
			vip_user_name.setText("");
			vip_welcome_content.setText("请登录民心商街会员中心~");
			exit_login.setText("登录");
		}
	}

	/**
	 * Single listener shared by all six clickable views, dispatched on view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.collect_business_info_net_sign:
					try {
						// Loads this user's drafts not yet uploaded. Step-0 entries are gathered
						// and removed after the loop, because removing inside the for-each would
						// throw ConcurrentModificationException. Example: steps [0, 2, 3] leave
						// [2, 3], so the resume dialog appears.
						dataList = (ArrayList<NetSignBusinessInfomation>) netSignBusinessInfodao.queryBuilder().where().eq("isUpload", false).and()
								.eq("recommendedUserName", applicationMinXin.userInfo.username).query();
						ArrayList<NetSignBusinessInfomation> deleteList = new ArrayList<NetSignBusinessInfomation>();
						if (dataList != null && dataList.size() > 0) {
							for (NetSignBusinessInfomation entity : dataList) {
								if (entity.currentDoingStep == 0)
									deleteList.add(entity);
							}
							dataList.removeAll(deleteList);
						}

						// Resuming opens the first remaining draft; declining abandons every
						// remaining draft. Both paths go through startNetSignBusiness, which reads
						// dataList.
						if (dataList != null && dataList.size() > 0) { // 如果有未完善的商家资料
							Dialog alertDialog = new AlertDialog.Builder(mActivity).setTitle("温馨提示！")
									.setMessage("你有未完善的商家资料，是否继续完善？（如果选择不再完善，将不能在手机App端完善，请到官方网站完善！）").setIcon(net.tsz.afinal.R.drawable.ic_launcher)
									.setPositiveButton("继续完善", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											startNetSignBusiness(true);
										}
									}).setNegativeButton("不再完善", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int i) {
											startNetSignBusiness(false);
										}
									}).create();
							alertDialog.show();
						} else {
							startNetSignBusiness(false);
						}
					} catch (SQLException e) {
						e.printStackTrace();
						startNetSignBusiness(false);
					}
					break;
				case R.id.collect_business_info_cache_net_sign_list:
					// These three rows check login again; a logged-out tap goes to the login
					// screen instead.
					if (applicationMinXin.isLogin()) {
						goActivity(NetSignCacheBusinessActivity.class);
					} else {
						C.showToast(mActivity, "请先登录!");
						goActivity(UserLoginActivity.class);
					}
					break;
				case R.id.collect_business_info:
					if (applicationMinXin.isLogin()) {
						goActivity(CollectConvenienceInfoActivity.class);
					} else {
						C.showToast(mActivity, "请先登录!");
						goActivity(UserLoginActivity.class);
					}
					break;
				case R.id.collect_business_info_cache:
					if (applicationMinXin.isLogin()) {
						goActivity(CollectConvenienceInfoLocalCacheActivity.class);
					} else {
						C.showToast(mActivity, "请先登录!");
						goActivity(UserLoginActivity.class);
					}
					break;
				// Acts as a toggle: logged-out users go to login and logged-in users are logged
				// out. The immediate refresh shows a logout at once; after a login, onResume
				// refreshes on return.
				case R.id.exit_login:
					if (!applicationMinXin.isLogin()) {
						goActivity(UserLoginActivity.class);
					} else {
						applicationMinXin.exitLogin();
					}
					refreshLoginState();
					break;
				case R.id.register:
					goActivity(UserRegisterActivity.class);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Success needs status "1" with data.user_info holding the user. A null parse or uid 0 is
	 * ignored without a refresh, and any other status reads error_desc from the body.
	 */
	AjaxCallBack<String> autoLoginAjaxCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			if (BaseUtils.IsNotEmpty(t) && JSONParser.getStringFromJsonString("status", t).equals("1")) {
				String data = JSONParser.getStringFromJsonString("data", t);
				String user_info = JSONParser.getStringFromJsonString("user_info", data);
				UserInfo userInfo = (UserInfo) JSONParser.JSON2Object(user_info, UserInfo.class);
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

	public void autoLogin() {
		// Runs only when C.isAutoLogin is set, nobody is logged in and the software preferences
		// exist; the stored name and password must both be nonempty.
		if (C.isAutoLogin && !applicationMinXin.isLogin() && applicationMinXin.getSoftwareSP() != null) {
			String user_name = applicationMinXin.getSoftwareSP().getSValue("name", "");
			String user_password = applicationMinXin.getSoftwareSP().getSValue("password", "");
			if (BaseUtils.IsNotEmpty(user_name) && BaseUtils.IsNotEmpty(user_password)) {
				LG.e(getClass(), "启动自动登录");
				// The request carries one value built by passing name, '#', password and C.DES_KEY
				// to C.getDesStr; the response arrives in autoLoginAjaxCallBack.
				String verify_code = C.getDesStr(user_name + "#" + user_password, C.DES_KEY);
				ConnectManager.getInstance().getLoginResult(verify_code, autoLoginAjaxCallBack);
			}
		}
	}

	/**
	 * Only the first draft in dataList is considered for resuming. Steps 1 to 4 open the discount,
	 * activation, perfect-info and upload-images screens, each receiving the entity through its
	 * static entity field before launch; any other step opens registration. Example: a first draft
	 * at step 3 opens NetSignPerfectInfoActivity.
	 */
	private void startNetSignBusiness(boolean isContinue) {
		try {
			if (dataList != null && dataList.size() > 0) {
				NetSignBusinessInfomation entity = dataList.get(0);
				if (isContinue) {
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
					// Declining sets every remaining draft to step 0 and isUpload true and saves
					// it, so the next isUpload-false query no longer returns them; then a fresh
					// registration starts.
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
			e.printStackTrace();
			goActivity(NetSignUserRegisterActivity.class);
		}
	}
}
