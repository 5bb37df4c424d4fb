/*
 * Hosts a lucky-draw screen with three tappable views: one starts a draw, and the others open
 * MXLuckyDrawaRuleActivity and MXLuckyDrawPersonListActivity. A draw needs a logged-in user;
 * without one, a toast appears and the login activity opens. The draw request is posted to handler
 * with a delay while a loading dialog shows, and the callback closes that dialog on success or
 * failure. onDestroyView cancels any pending post and closes the dialog.
 */
package com.welsatix.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.commercial.street.MXLuckyDrawPersonListActivity;
import com.welsatix.commercial.street.MXLuckyDrawaRuleActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.commercial.street.UserLoginActivity;
import com.welsatix.common.SingleResultCallBack;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.LoadingDialogView;
import com.welsatix.tools.ConnectManager;

public class FragmentMXLuckyDraw extends BaseFragment {

	private TextView lucky_draw_activity_rule = null;
	private TextView lucky_draw_person_list = null;
	private ImageView lucky_draw_go = null;
	private LoadingDialogView loadingDialogView = null;
	/**
	 * Bound to the looper of the thread that creates the fragment, so the delayed request runs
	 * there.
	 */
	private Handler handler = new Handler();

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lucky_draw_go:
				if (applicationMinXin.isLogin()) {
					loadingDialogView = new LoadingDialogView(mActivity,
							"正在抽奖请稍等...");
					loadingDialogView.showLoading(false, 10);
					// The input joins uid and username with "#" before C.getDesStr is applied with
					// C.DES_KEY; for example, uid 7 and username "amy" give "7#amy".
					final String verify_code = C.getDesStr(
							applicationMinXin.userInfo.uid + "#"
									+ applicationMinXin.userInfo.username,
							C.DES_KEY);
					final SingleResultCallBack singleResultCallBack = new SingleResultCallBack(
							mActivity, "抽奖");
					// Both outcomes close the dialog if it is still showing.
					singleResultCallBack
							.setSuccessAjax(new SingleResultCallBack.SuccessAjax() {
								@Override
								public void excuteSuccess() {
									if (loadingDialogView != null
											&& loadingDialogView.isShowing()) {
										loadingDialogView.dismiss();
									}
								}
							});
					singleResultCallBack
							.setFailedAjax(new SingleResultCallBack.FailedAjax() {
								@Override
								public void excuteFailed() {
									if (loadingDialogView != null
											&& loadingDialogView.isShowing()) {
										loadingDialogView.dismiss();
									}
								}
							});
					// 延时请求抽奖结果
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Runs 5000 ms after the tap, using the final locals verify_code and
							// singleResultCallBack captured from the click.
							ConnectManager.getInstance().getLuckyDrawResult(
									verify_code, singleResultCallBack);
						}
					}, 5000);
				} else {
					C.showToast(mActivity, "请先登录!");
					goActivity(UserLoginActivity.class);
				}
				break;
			case R.id.lucky_draw_person_list:
				goActivity(MXLuckyDrawPersonListActivity.class);
				break;
			case R.id.lucky_draw_activity_rule:
				goActivity(MXLuckyDrawaRuleActivity.class);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.lucky_draw_view, null);
		
		initWidget(view);
		
		return view;
	}

	@Override
	public void onDestroyView() {
		// Passing null removes every pending runnable, so a draw tapped just before leaving is not
		// sent after the view is gone.
		handler.removeCallbacksAndMessages(null);
		if (loadingDialogView != null && loadingDialogView.isShowing()) {
			loadingDialogView.dismiss();
		}
		super.onDestroyView();
	}

	/**
	 * Binds the three views and routes all their clicks to onClickListener, which switches on the
	 * view id.
	 */
	private void initWidget(View view) {
		lucky_draw_activity_rule = (TextView) view
				.findViewById(R.id.lucky_draw_activity_rule);
		lucky_draw_person_list = (TextView) view
				.findViewById(R.id.lucky_draw_person_list);
		lucky_draw_go = (ImageView) view.findViewById(R.id.lucky_draw_go);
		lucky_draw_go.setOnClickListener(onClickListener);
		lucky_draw_activity_rule.setOnClickListener(onClickListener);
		lucky_draw_person_list.setOnClickListener(onClickListener);
	}
}
