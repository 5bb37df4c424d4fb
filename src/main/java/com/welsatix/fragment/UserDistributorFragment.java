/*
 * Lists the current user's downline members at one of four levels, under a header with totals and
 * a per-level member count. `onCreateView` inflates the list header, a footer holding a "load
 * more" button and a loading footer. `initHead` then wires the four level tabs, builds the request
 * code and fetches the summary. `initView` swaps the layout's `ListView` for a pull-to-refresh
 * list and loads page 1 of level 1. `distributorNo` (level 1–4), `page` and `pageTotal` are shared
 * by the tab handler, the load-more handler and the page response. The response swaps the two
 * footers back and either replaces or extends `dataList`. Tapping a row opens
 * `UserDistributorIndentActivity` with the member's uid and the current level.
 */
package com.welsatix.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welsatix.adapter.UserDristributorListAdapter;
import com.welsatix.commercial.street.R;
import com.welsatix.commercial.street.UserDistributorIndentActivity;
import com.welsatix.constdata.C;
import com.welsatix.jsonclass.DistributorList;
import com.welsatix.jsonclass.UserInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;

import java.util.ArrayList;

public class UserDistributorFragment extends BaseFragment {

	private View head = null;
	/**
	 * `footView` holds the load-more button and `loadView` is shown while a later page loads; the
	 * click handler and the page response swap the two.
	 */
	private View footView = null;
	private View loadView = null;
	private ArrayList<DistributorList> dataList;
	private UserDristributorListAdapter adapter;
	private PullToRefreshListView pullToRefreshListView = null;
	private ListView dataListView = null;
	private String user_verify_code;
	/**
	 * One-based level sent to the server and to the detail screen; always the selected tab index
	 * plus one.
	 */
	private int distributorNo = 1;
	/**
	 * `page` is the page last requested and `pageTotal` the count from the last reply. Both start
	 * at 1, so tapping load more before any reply shows "no more data".
	 */
	private int page = 1;
	private int pageTotal = 1;
	/**
	 * List offsets saved on each scroll-state change and restored after a later page is appended.
	 */
	private int scrollX = 0;
	private int scrollY = 0;

	private TextView tatol_yeji;
	private TextView effective_money;
	private TextView recharge_money;
	private TextView one_user_sum_child;
	private TextView two_user_sum_child;
	private TextView three_user_sum_child;

	private TextView four_user_sum_child;
	private LinearLayout linear_one_user;
	private LinearLayout linear_two_user;
	private LinearLayout linear_three_user;
	private LinearLayout linear_four_user;

	private TextView title_one_user;
	private TextView title_two_user;
	private TextView title_three_user;
	private TextView title_four_user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user_common_list, null);
		head = inflater.inflate(R.layout.user_distributor_head, null);
		footView = inflater.inflate(R.layout.foot_layout, null);
		loadView = inflater.inflate(R.layout.foot_load_more_layout, null);
		// `initHead` must run first: `initView` ends with `getDristributorList(1)`, which needs
		// `user_verify_code` and the header views set up there.
		initHead();
		initView(v);
		return v;
	}

	private void initView(View v) {
		Button user_message_back = (Button) v.findViewById(R.id.user_message_back);
		ListView l = (ListView) v.findViewById(R.id.user_distributor_list);
		Button loadMoreView = (Button) footView.findViewById(R.id.loadMoreView);

		// replace the layout's ListView with a pull-to-refresh list at the same position
		ViewGroup parent = (ViewGroup) l.getParent();
		// Index and layout params are reused so the pull-to-refresh list takes the removed
		// `ListView`'s exact slot.
		int lvIndex = parent.indexOfChild(l);
		parent.removeViewAt(lvIndex);
		pullToRefreshListView = new PullToRefreshListView(mActivity);
		parent.addView(pullToRefreshListView, lvIndex, l.getLayoutParams());
		dataListView = pullToRefreshListView.getRefreshableView();
		dataListView.setCacheColorHint(mActivity.getResources().getColor(com.android.utils.R.color.cacheColor));
		dataListView.setDivider(resources.getDrawable(R.color.mx_divider_line_bg));
		dataListView.setSelector(resources.getDrawable(com.android.utils.R.color.transparent));
		dataListView.setDividerHeight(1);
		// The header is added before `setAdapter`, which older `ListView` versions require.
		dataListView.addHeaderView(head);

		user_message_back.setOnClickListener(listener);
		loadMoreView.setOnClickListener(listener);

		dataList = new ArrayList<DistributorList>();
		adapter = new UserDristributorListAdapter(mActivity, dataList);
		dataListView.setAdapter(adapter);
		dataListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrollX = dataListView.getScrollX();
				scrollY = dataListView.getScrollY();
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});
		dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listParent, View itemView, int position,
									long id) {
				// The item is taken from the list rather than from `dataList` because positions
				// include header rows. A header row gives null here and is ignored.
				DistributorList dList = (DistributorList) listParent.getItemAtPosition(position);
				if (dList != null){
					Intent it = new Intent(UserDistributorFragment.this.mActivity,UserDistributorIndentActivity.class);
					it.putExtra("uid_key", dList.uid);
					it.putExtra("distributor_level", distributorNo);
					startActivity(it);
					mActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}
		});
		getDristributorList(1);
	}

	private void initHead() {
		tatol_yeji = (TextView) head.findViewById(R.id.tatol_yeji);
		effective_money = (TextView) head.findViewById(R.id.effective_money);
		recharge_money = (TextView) head.findViewById(R.id.recharge_money);
		one_user_sum_child = (TextView) head.findViewById(R.id.one_user_sum_child);
		two_user_sum_child = (TextView) head.findViewById(R.id.two_user_sum_child);
		three_user_sum_child = (TextView) head.findViewById(R.id.three_user_sum_child);
		four_user_sum_child = (TextView) head.findViewById(R.id.four_user_sum_child);
		linear_one_user = (LinearLayout) head.findViewById(R.id.linear_one_user);
		linear_two_user = (LinearLayout) head.findViewById(R.id.linear_two_user);
		linear_three_user = (LinearLayout) head.findViewById(R.id.linear_three_user);
		linear_four_user = (LinearLayout) head.findViewById(R.id.linear_four_user);
		title_one_user = (TextView) head.findViewById(R.id.title_one_user);
		title_two_user = (TextView) head.findViewById(R.id.title_two_user);
		title_three_user = (TextView) head.findViewById(R.id.title_three_user);
		title_four_user = (TextView) head.findViewById(R.id.title_four_user);
		UserInfo userInfo = applicationMinXin.userInfo;
		// With username "alice" and uid 7, the input is "alice#7"; the result is reused for the
		// summary and for every page request.
		user_verify_code = C.getDesStr(userInfo.username+"#"+userInfo.uid,C.DES_KEY);
		linear_one_user.setOnClickListener(listener);
		linear_two_user.setOnClickListener(listener);
		linear_three_user.setOnClickListener(listener);
		linear_four_user.setOnClickListener(listener);
		// All four tabs are reset to unselected, then the first is highlighted, which also sets
		// `distributorNo` to 1.
		initTitleColor();
		setTitleColor(0);
		getMessage();
	}

	private void initTitleColor(){
		Resources res = getResources();
		int c47B5DA = res.getColor(R.color.c47B5DA);
		int white = res.getColor(com.android.utils.R.color.white);
		linear_one_user.setBackgroundColor(white);
		title_one_user.setTextColor(c47B5DA);
		one_user_sum_child.setTextColor(c47B5DA);
		linear_two_user.setBackgroundColor(white);
		title_two_user.setTextColor(c47B5DA);
		two_user_sum_child.setTextColor(c47B5DA);
		linear_three_user.setBackgroundColor(white);
		title_three_user.setTextColor(c47B5DA);
		three_user_sum_child.setTextColor(c47B5DA);
		linear_four_user.setBackgroundColor(white);
		title_four_user.setTextColor(c47B5DA);
		four_user_sum_child.setTextColor(c47B5DA);
	}

	/**
	 * Only highlights the new tab, so callers must call `initTitleColor` first to clear the old
	 * one. An index outside 0–3 highlights nothing but still sets `distributorNo`.
	 */
	private void setTitleColor(int newNumber){
		Resources res = getResources();
		int c47B5DA = res.getColor(R.color.c47B5DA);
		int white = res.getColor(com.android.utils.R.color.white);
		distributorNo = newNumber+1;
		if (newNumber ==0){
			linear_one_user.setBackgroundColor(c47B5DA);
			title_one_user.setTextColor(white);
			one_user_sum_child.setTextColor(white);
		} else if(newNumber ==1) {
			linear_two_user.setBackgroundColor(c47B5DA);
			title_two_user.setTextColor(white);
			two_user_sum_child.setTextColor(white);
		} else if(newNumber ==2) {
			linear_three_user.setBackgroundColor(c47B5DA);
			title_three_user.setTextColor(white);
			three_user_sum_child.setTextColor(white);
		} else if(newNumber ==3) {
			linear_four_user.setBackgroundColor(c47B5DA);
			title_four_user.setTextColor(white);
			four_user_sum_child.setTextColor(white);
		}
	}

	/**
	 * `page` is stored before the request so the reply and failure handlers can tell a first-page
	 * reload from an append. "10" is sent as the page size.
	 */
	private void getDristributorList(int p) {
		page = p;
		ConnectManager.getInstance().getDistributor(user_verify_code, distributorNo, page ,"10",new HttpAfinalUtil.HttpGetCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String dataMsg) {
				// `pageTotal` is refreshed from every successful reply and drives both footer
				// decisions.
				pageTotal = Integer.parseInt(JSONParser.getStringFromJsonString("pageTotal", dataMsg));
				String user_list = JSONParser.getStringFromJsonString("user_list", dataMsg);
				ArrayList<DistributorList> distributorLists = (ArrayList) JSONParser.JSON2Array(user_list, DistributorList.class);
				if (distributorLists.size() > 0) {
					if (page == 1) {
						// A footer count of 1 is treated as `footView` absent, and a count above 1
						// as present. For example, pageTotal 3 with count 1 adds the load-more
						// footer.
						if (pageTotal > 1 && dataListView.getFooterViewsCount()==1){
							dataListView.addFooterView(footView);
						} else if (pageTotal <2 && dataListView.getFooterViewsCount()>1){
							dataListView.removeFooterView(footView);
						}
						// A first page replaces the list and jumps back to the top, as after
						// switching level.
						if (dataList.size() > 0) {
							dataList.clear();
						}
						dataList.addAll(distributorLists);
						resetPose();
					} else {
						// The loading footer is removed; load-more returns only if pages remain,
						// e.g. page 2 of 3 yes, page 3 of 3 no.
						dataListView.removeFooterView(loadView);
						if (page < pageTotal){
							dataListView.addFooterView(footView);
						}
						dataList.addAll(distributorLists);
						// Scroll back to the offsets saved when scrolling last changed state.
						dataListView.scrollTo(scrollX, scrollY);
					}
				} else {
					// An empty first page clears the list, e.g. for a level with no members. An
					// empty later page toasts "no more" and drops the loading footer.
					if(page == 1){
						if (dataList.size() > 0) {
							dataList.clear();
						}
					} else {
						C.showToast(getActivity(), R.string.noMoreDataShow, 0);
						dataListView.removeFooterView(loadView);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String failMsg) {
				// A failed later page puts the load-more button back and steps `page` back, so the
				// next tap asks for the same page again. A failed first page only ends the
				// refresh.
				if(page>1){
					dataListView.removeFooterView(loadView);
					dataListView.addFooterView(footView);
					page--;
				}
				closeHeadView();
			}
		});
	}

	public void resetPose() {
		if (dataListView != null) {
			dataListView.setSelection(0);
		}
	}

	/**
	 * Ends the pull-to-refresh indicator, if the list exists, and redraws the rows.
	 */
	private void closeHeadView() {
		if (pullToRefreshListView != null) {
			pullToRefreshListView.onRefreshComplete();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void getMessage(){
		ConnectManager.getUserMessage(user_verify_code, new HttpAfinalUtil.HttpGetCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String dataMsg) {
				tatol_yeji.setText(JSONParser.getStringFromJsonString("tatol_yeji", dataMsg));
				effective_money.setText(JSONParser.getStringFromJsonString("effective_money", dataMsg));
				recharge_money.setText(JSONParser.getStringFromJsonString("recharge_money", dataMsg));
				String s_one_user_sum_child = JSONParser.getStringFromJsonString("one_user_sum_child", dataMsg);
				String s_two_user_sum_child = JSONParser.getStringFromJsonString("two_user_sum_child", dataMsg);
				String s_three_user_sum_child = JSONParser.getStringFromJsonString("three_user_sum_child", dataMsg);
				String s_four_user_sum_child = JSONParser.getStringFromJsonString("four_user_sum_child", dataMsg);
				String s_one_user_child = JSONParser.getStringFromJsonString("one_user_child", dataMsg);
				String s_two_user_child = JSONParser.getStringFromJsonString("two_user_child", dataMsg);
				String s_three_user_child = JSONParser.getStringFromJsonString("three_user_child", dataMsg);
				String s_four_user_child = JSONParser.getStringFromJsonString("four_user_child", dataMsg);
				// A total of "0" shows "无" in grey (for level one the tab title is greyed too).
				// Otherwise, e.g. total 5 with 3 valid, the text is "共5人3人有效".
				int c999999 = getResources().getColor(R.color.c999999);
				if (s_one_user_sum_child.equals("0")){
					one_user_sum_child.setText("无");
					one_user_sum_child.setTextColor(c999999);
					title_one_user.setTextColor(c999999);
				} else {
					one_user_sum_child.setText("共"+s_one_user_sum_child+"人"+s_one_user_child+"人有效");
				}
				if (s_two_user_sum_child.equals("0")){
					two_user_sum_child.setText("无");
					two_user_sum_child.setTextColor(c999999);
				} else {
					two_user_sum_child.setText("共"+s_two_user_sum_child+"人"+s_two_user_child+"人有效");
				}
				if (s_three_user_sum_child.equals("0")){
					three_user_sum_child.setText("无");
					three_user_sum_child.setTextColor(c999999);
				} else {
					three_user_sum_child.setText("共"+s_three_user_sum_child+"人"+s_three_user_child+"人有效");
				}
				if (s_four_user_sum_child.equals("0")){
					four_user_sum_child.setText("无");
					four_user_sum_child.setTextColor(c999999);
				} else {
					four_user_sum_child.setText("共"+s_four_user_sum_child+"人"+s_four_user_child+"人有效");
				}
			}

			@Override
			public void onFailure(String failMsg) {
			}
		});
	}

	/**
	 * A tap on the tab already selected does nothing. Otherwise the highlight moves and page 1 of
	 * the new level is loaded.
	 */
	private void clickLinear(int position){
		if (distributorNo != (position+1)){
			distributorNo = position+1;
			initTitleColor();
			setTitleColor(position);
			getDristributorList(1);
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loadMoreView:
				// At or past the last page the button is removed with a toast. Otherwise it is
				// swapped for the loading footer and the next page is requested.
				if (page >= pageTotal) {
					dataListView.removeFooterView(footView);
					C.showToast(getActivity(), R.string.noMoreDataShow, 0);
				} else {
					dataListView.removeFooterView(footView);
					dataListView.addFooterView(loadView);
					getDristributorList(page+1);
				}
				break;
			case R.id.user_message_back:
				mActivity.finish();
				break;
				// Tab ids map to indices 0–3, which `clickLinear` turns into levels 1–4.
				case R.id.linear_one_user:
					clickLinear(0);
					break;
				case R.id.linear_two_user:
					clickLinear(1);
					break;
				case R.id.linear_three_user:
					clickLinear(2);
					break;
				case R.id.linear_four_user:
					clickLinear(3);
					break;
			default:
				break;
			}
		}
	};

}
