/*
 * Shows a user's commission and recharge balances in a header above a paged list of withdrawal
 * records fetched from the server. onCreate stores the running instance in a static field, fills
 * the header from a JSON extra, puts a pull-to-refresh list in place of the layout's list, and
 * then requests the first page. The load-more footer button advances the page. The response
 * callback reads loadType to decide whether to replace the rows or append them, and it swaps the
 * button and loading footers to match. The fields page, pageTotal, loadType and the saved scroll
 * offsets are shared between the click handler and that callback.
 */
package com.welsatix.commercial.street;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welsatix.adapter.UserWithdrawDetailAdapter;
import com.welsatix.constdata.C;
import com.welsatix.jsonclass.WithdrawDetailList;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;

import java.util.ArrayList;

public class UserWithdrawDetailActivity extends BaseActivity {

	private TextView money; // 余额
	private TextView available_money;
	private TextView tax_money; // 冻结个税

	private TextView recharge_money; // 余额
	private TextView available_recharge_money;
	private TextView least_recharge_money; // 不可提现金额

	private ProgressBar progress_commission_balance; // 佣金余额进度条
	private ProgressBar progress_recharge_balance; // 充值余额进度条

	private ArrayList<WithdrawDetailList> dataList;
	private View loadView = null;
	private UserWithdrawDetailAdapter adapter;
	private ListView dataListView;
	private PullToRefreshListView pullToRefreshListView = null;
	/**
	 * One-based number of the page last asked for. It is increased before a load-more request and
	 * decreased again if that request fails.
	 */
	private int page = 1;
	/**
	 * Page count taken from the latest successful response. Its starting value of 1 blocks
	 * load-more until a response reports more pages.
	 */
	private int pageTotal = 1;
	public static final String FUND_DATA_KEY = "fund_data";
	private View head;
	private View footView;
	/**
	 * Values stored in loadType, telling the shared callback whether the response replaces the
	 * list or extends it.
	 */
	private final int LOAD_AGAIN = 100;
	private final int LOAD_MORE = 101;
	private int loadType = LOAD_AGAIN;
	/**
	 * Offsets captured by the scroll listener and reapplied after more rows are appended.
	 */
	private int scrollX = 0;
	private int scrollY = 0;
	/**
	 * Static reference to the instance most recently created, set in onCreate.
	 */
	public static UserWithdrawDetailActivity uwda;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_common_list);
		LayoutInflater lf = LayoutInflater.from(mActivity);
		// The header, the button footer and the loading footer have no parent until initView and
		// the callbacks add them to the list.
		head = lf.inflate(R.layout.user_fund, null);
		footView = lf.inflate(R.layout.foot_layout, null);
		loadView = lf.inflate(R.layout.foot_load_more_layout, null);
		uwda = UserWithdrawDetailActivity.this;
		initFund();
		initView();
		// Called last because its callback uses dataList, adapter and dataListView, which initView
		// sets up.
		getWithdrawDetail(LOAD_AGAIN);
	}

	private void initFund() {
		money = (TextView) head.findViewById(R.id.money);
		available_money = (TextView) head.findViewById(R.id.available_money);
		tax_money = (TextView) head.findViewById(R.id.tax_money);

		recharge_money = (TextView) head.findViewById(R.id.recharge_money);
		available_recharge_money = (TextView) head
				.findViewById(R.id.available_recharge_money);
		least_recharge_money = (TextView) head
				.findViewById(R.id.least_recharge_money);

		progress_commission_balance = (ProgressBar) head
				.findViewById(R.id.progress_commission_balance);
		progress_recharge_balance = (ProgressBar) head
				.findViewById(R.id.progress_recharge_balance);

		// The header is filled only when the FUND_DATA_KEY extra is present and non-empty;
		// otherwise it shows what the layout defines.
		Intent it = getIntent();
		if (it != null) {
			String data = it.getStringExtra(FUND_DATA_KEY);
			if (data != null && !"".equals(data))
				initFundViews(data);
		}
	}

	/**
	 * Reads six fields from the fund JSON. The two totals are shown as strings; the other four are
	 * parsed as floats and placed inside colored HTML labels.
	 */
	private void initFundViews(String data) {

		String commission_balance = JSONParser.getStringFromJsonString("money",
				data);
		float commission_available_money = Float
				.parseFloat(JSONParser.getStringFromJsonString(
						"available_money", data));
		float commission_tax_money = Float.parseFloat(JSONParser
				.getStringFromJsonString("tax_money", data));

		money.setText(commission_balance);
		available_money.setText(Html
				.fromHtml("<font color=\"#666666\">可提现金额 </font><font size=\"15\" color=\"#47B5DA\">"
						+ commission_available_money + "元</font>"));
		tax_money
				.setText(Html
						.fromHtml("<font color=\"#666666\">冻结个税 </font><font size=\"15\" color=\"#FF900C\">"
								+ commission_tax_money + "元</font>"));

		progress_commission_balance.setMax((int) Float
				.parseFloat(commission_balance));
		progress_commission_balance.setProgress((int) commission_available_money);

		String recharge_balance = JSONParser.getStringFromJsonString(
				"recharge_money", data);
		float recharge_available_money = Float
				.parseFloat(JSONParser.getStringFromJsonString(
						"available_recharge_money", data));
		float recharge_least_money = Float.parseFloat(JSONParser
				.getStringFromJsonString("least_recharge_money", data));

		recharge_money.setText(recharge_balance);
		available_recharge_money
				.setText(Html
						.fromHtml("<font color=\"#666666\">可提现金额 </font><font size=\"15\" color=\"#47B5DA\">"
								+ recharge_available_money + "元</font>"));
		least_recharge_money
				.setText(Html
						.fromHtml("<font color=\"#666666\">不可提现金额 </font><font size=\"15\" color=\"#FF900C\">"
								+ recharge_least_money + "元</font>"));

		// Uses the same scheme as the commission bar. For example, recharge_money "30.9" with
		// available_recharge_money 20.4 gives max 30 and progress 20.
		progress_recharge_balance.setMax((int) Float
				.parseFloat(recharge_balance));
		progress_recharge_balance.setProgress((int) recharge_available_money);
	}

	private void initView() {
		TextView user_message_title = (TextView) findViewById(R.id.user_message_title);
		user_message_title.setText("提现流水明细");

		Button user_message_back = (Button) findViewById(R.id.user_message_back);
		ListView l = (ListView) findViewById(R.id.user_distributor_list);

		Button loadMoreView = (Button) footView.findViewById(R.id.loadMoreView);

		// Puts a PullToRefreshListView at the list's index with the list's layout params, so it
		// takes the list's place in the layout.
		ViewGroup group = (ViewGroup) l.getParent();

		int lvIndex = group.indexOfChild(l);

		group.removeViewAt(lvIndex);

		pullToRefreshListView = new PullToRefreshListView(mActivity);
		group.addView(pullToRefreshListView, lvIndex, l.getLayoutParams());

		// Headers, footers and the adapter all go on the inner list returned by the wrapper.
		dataListView = pullToRefreshListView.getRefreshableView();
		dataListView.setCacheColorHint(mActivity.getResources().getColor(
				R.color.cacheColor));
		dataListView.setDivider(resources
				.getDrawable(R.color.mx_divider_line_bg));
		dataListView.setSelector(resources.getDrawable(R.color.transparent));
		dataListView.setDividerHeight(1);
		// The header is added before setAdapter, as older Android versions require, so it is row
		// 0.
		dataListView.addHeaderView(head);

		user_message_back.setOnClickListener(listener);
		loadMoreView.setOnClickListener(listener);

		// This list is shared with the adapter, so the callbacks edit it in place and then call
		// notifyDataSetChanged.
		dataList = new ArrayList<WithdrawDetailList>();
		adapter = new UserWithdrawDetailAdapter(mActivity, dataList);

		dataListView.setAdapter(adapter);

		dataListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Only saves the offsets; onScroll is left empty.
						scrollX = dataListView.getScrollX();
						scrollY = dataListView.getScrollY();
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});
	}

	/**
	 * Handles the back button, which finishes the screen, and the load-more button inside
	 * footView.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_message_back:
				mActivity.finish();
				break;
			case R.id.loadMoreView:
				// Example: with pageTotal 2, the first click moves page to 2 and loads it. The
				// second click meets page >= pageTotal, so it removes the button footer and shows
				// a toast.
				if (page >= pageTotal) {
					dataListView.removeFooterView(footView);
					C.showToast(mActivity, R.string.noMoreDataShow, Toast.LENGTH_SHORT);
					return;
				}
				// The loading footer replaces the button footer until the callback restores it.
				dataListView.removeFooterView(footView);
				dataListView.addFooterView(loadView);
				page++;
				getWithdrawDetail(LOAD_MORE);
				break;
			}
		}
	};

	/**
	 * Fetches the current page. Passing null as the page-size argument leaves that value to
	 * ConnectManager. The value of lt goes into loadType for the callback to read.
	 */
	public void getWithdrawDetail(int lt) {
		loadType = lt;
		// The verification string is the username and uid joined by "#" and run through
		// C.getDesStr with C.DES_KEY.
		String user_verify_code = C.getDesStr(applicationMinXin.userInfo.username + "#" + applicationMinXin.userInfo.uid, C.DES_KEY);

		ConnectManager.getUserWithdrawDetail(user_verify_code, page, null, new HttpAfinalUtil.HttpGetCallback() {

			@Override
			public void onSuccess(String dataMsg) {
				// Unlike a plain string read, pageTotal is read here with getIntForJsonString, and
				// it is refreshed on every response.
				pageTotal = JSONParser.getIntForJsonString("pageTotal", dataMsg);
				String apply_list = JSONParser.getStringFromJsonString("apply_list", dataMsg);
				ArrayList<WithdrawDetailList> applyList = (ArrayList<WithdrawDetailList>)JSONParser.JSON2Array(apply_list, WithdrawDetailList.class);
				if (loadType == LOAD_AGAIN) {
					// The button footer is added on a reload only when there is more than one
					// page, the page is non-empty, and the list reports exactly one footer. That
					// last condition stops repeated reloads from adding it twice.
					if (pageTotal > 1 && dataListView.getFooterViewsCount() == 1
							&& applyList.size() > 0) {
						dataListView.addFooterView(footView);
					}
					dataList.clear();
					dataList.addAll(applyList);
					adapter.notifyDataSetChanged();
					// Replaces every row and selects position 0, the header.
					resetPose();
				} else {
					// In both branches the loading footer goes away and the button footer returns.
					// An empty page adds no rows and shows the no-more-data toast.
					if (applyList.size() == 0) {
						dataListView.removeFooterView(loadView);
						dataListView.addFooterView(footView);
						C.showToast(mActivity, R.string.noMoreDataShow, Toast.LENGTH_SHORT);
					} else {
						dataListView.removeFooterView(loadView);
						dataListView.addFooterView(footView);
						dataList.addAll(applyList);
						adapter.notifyDataSetChanged();
						// Moves the list back to the offsets saved before the append.
						dataListView.scrollTo(scrollX, scrollY);
					}
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(String failMsg) {
				// After a failed reload, page and the footers are left unchanged.
				if (loadType == LOAD_MORE) {
					// the page failed to load, so it can be requested again
					page--;
					dataListView.removeFooterView(loadView);
					dataListView.addFooterView(footView);
				}
				// Stops the pull-to-refresh indicator and rebinds the adapter.
				closeHeadView();
			}

		});
	}

	/**
	 * 设置listView滚动到顶部
	 */
	public void resetPose() {
		// The null check covers calls made before initView has created the list.
		if (dataListView != null) {
			dataListView.setSelection(0);
		}
	}

	/**
	 * 关闭下拉刷新
	 */
	private void closeHeadView() {
		if (pullToRefreshListView != null) {
			pullToRefreshListView.onRefreshComplete();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
