/*
 * Shows a paged comment list inside a pull-to-refresh list, while the hosting
 * MXSendCommentListActivity fetches pages through its updateData method using commentAjaxCallBack.
 * Pulling down sets loadType to LOAD_AGAIN and requests from "0". The footer button sets LOAD_MORE
 * and requests from the last shown item's id. The callback reads loadType to decide whether to
 * replace or append to dataList, which the adapter shares, so the list edited in place is the one
 * set before onCreateView. While a request is pending, the footer switches from a load-more button
 * to a loading view.
 */
package com.welsatix.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welsatix.adapter.MXSendCommentListAdapter;
import com.welsatix.commercial.street.MXSendCommentListActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.jsonclass.CommentInfo;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class FragmentMXCommentList extends BaseFragment {

	private ListView dataListView;
	/**
	 * Header object parsed from the response's data field, handed back to the activity after a
	 * full reload.
	 */
	private CommentInfo entity = null;
	private ArrayList<CommentInfo> dataList = null;
	private MXSendCommentListAdapter dataAdapter = null;
	/**
	 * loadType tells the shared callback how to apply a reply: LOAD_AGAIN replaces the list,
	 * LOAD_MORE appends to it.
	 */
	private final int LOAD_AGAIN = 100;
	private final int LOAD_MORE = 101;
	private int loadType = LOAD_AGAIN;
	/**
	 * Offsets recorded whenever the scroll state changes and restored after a page is appended.
	 */
	private int scrollX = 0;
	private int scrollY = 0;
	private PullToRefreshListView pullToRefreshListView = null;
	private View footView = null;
	private View loadView = null;

	/**
	 * Must be called before onCreateView, since initWidgetData hands this list to the adapter and
	 * every later reply edits it in place.
	 */
	public void setDataList(ArrayList<CommentInfo> dataList) {
		this.dataList = dataList;
	}

	private PullToRefreshBase.OnRefreshListener<ListView> onUpdateListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getActivity(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Set before the request so the callback treats the reply as a full reload; the call
			// passes "0" where load-more passes the last item id.
			loadType = LOAD_AGAIN;

			((MXSendCommentListActivity) mActivity).updateData(
					commentAjaxCallBack, "0", "10");
		}
	};

	// 监听[查看更多]
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loadMoreView: {
				// The button is swapped for the loading view until the reply arrives. For example,
				// if the last shown comment has id 57, updateData receives "57" and "10".
				if (dataListView != null && !dataList.isEmpty()) {
					dataListView.removeFooterView(footView);
					dataListView.addFooterView(loadView);
					loadType = LOAD_MORE;
					// 获取最后一条数据的id
					CommentInfo entity = dataList.get(dataList.size() - 1);

					((MXSendCommentListActivity) mActivity).updateData(
							commentAjaxCallBack, entity.id + "", "10");
				}
			}
				break;

			default:
				break;
			}
		}
	};
	public AjaxCallBack<String> commentAjaxCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);

			closeHeadView();

			try {

				// A reply that is empty or whose status is not "1" changes nothing beyond closing
				// the refresh header above.
				if (BaseUtils.IsNotEmpty(t)) {
					String status = JSONParser.getStringFromJsonString(
							"status", t);
					if (status.equals("1")) {
						String data = JSONParser.getStringFromJsonString(
								"data", t);
						entity = (CommentInfo) JSONParser.JSON2Object(data,
								CommentInfo.class);
						String comment_list = JSONParser
								.getStringFromJsonString("comment_list", data);
						ArrayList<CommentInfo> preferential_list = (ArrayList<CommentInfo>) JSONParser
								.JSON2Array(comment_list, CommentInfo.class);
						// 重新加载
						if (loadType == LOAD_AGAIN) {
							// On a full reload, the footer comes back only when at least one item
							// arrived, so an empty result shows no load-more button.
							dataList.clear();
							dataList.addAll(preferential_list);
							dataListView.removeFooterView(footView);
							if (dataList.size() >= 1) {
								dataListView.addFooterView(footView);
							}
							dataAdapter.notifyDataSetChanged();
							resetPose();

							((MXSendCommentListActivity) mActivity)
									.refrshCommentInfo(entity);

						} else {
							// On an append, the button replaces the loading view again; an empty
							// page leaves the list unchanged and shows a no-more-data toast.
							dataListView.removeFooterView(loadView);
							dataListView.addFooterView(footView);

							if (preferential_list.size() == 0) {
								C.showToast(getActivity(),
										Integer.valueOf(R.string.noMoreDataShow), 0);
							} else {
								dataList.addAll(preferential_list);
								dataAdapter.notifyDataSetChanged();

								// Restores the offset captured by the scroll listener after the
								// adapter refresh.
								dataListView.scrollTo(scrollX, scrollY);
							}
						}
					}
				}
			} catch (Exception e) {

				// Parse or cast errors land here; on the load-more path the footer button is
				// restored and the same no-more-data toast is shown.
				if (loadType == LOAD_AGAIN) {
					resetPose();
				} else {
					dataListView.removeFooterView(loadView);
					dataListView.addFooterView(footView);
					C.showToast(getActivity(), Integer.valueOf(R.string.noMoreDataShow), 0);
				}
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);

			// Only the load-more path swapped the footer, so only it needs the button restored;
			// the header is closed in both cases.
			if (loadType == LOAD_MORE && dataListView != null) {
				dataListView.removeFooterView(loadView);
				dataListView.addFooterView(footView);
			}
			closeHeadView();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.mx_send_comment_list_fragment_view, null);

		footView = inflater.inflate(R.layout.foot_layout, null);
		loadView = inflater.inflate(R.layout.foot_load_more_layout,
				null);
		Button loadMoreView = (Button) footView
				.findViewById(R.id.loadMoreView);
		if (onClickListener != null) {
			loadMoreView.setOnClickListener(onClickListener);
		}

		initListView(view);
		initWidgetData();

		return view;
	}

	private void initListView(View view) {
		ListView lv = (ListView) view.findViewById(R.id.business_comment_listview);

		// 用下拉刷新列表替换布局中的列表
		ViewGroup parent = (ViewGroup) lv.getParent();
		// The layout's ListView is replaced by a PullToRefreshListView at the same child index
		// with the same layout params, and dataListView then points to the list inside it.
		int lvIndex = parent.indexOfChild(lv);
		parent.removeViewAt(lvIndex);
		pullToRefreshListView = new PullToRefreshListView(mActivity);
		parent.addView(pullToRefreshListView, lvIndex, lv.getLayoutParams());
		dataListView = pullToRefreshListView.getRefreshableView();
		dataListView.setCacheColorHint(mActivity.getResources().getColor(
				com.android.utils.R.color.cacheColor));
		dataListView.setDivider(resources.getDrawable(R.color.mx_divider_line_bg));
		dataListView.setSelector(resources
				.getDrawable(com.android.utils.R.color.transparent));
		dataListView.setDividerHeight(0);
	}

	private void initWidgetData() {

		dataAdapter = new MXSendCommentListAdapter(mActivity, dataList);
		dataListView.setAdapter(dataAdapter);
		if (onUpdateListener != null) {
			pullToRefreshListView.setOnRefreshListener(onUpdateListener);
		}

		// The footer is shown only when initial data exists; otherwise a no-data toast appears.
		if (dataList != null && dataList.size() >= 1) {
			dataListView.addFooterView(footView);
		} else {
			C.showToast(getActivity(), Integer.valueOf(R.string.noDataShow), 0);
		}

		dataListView.setOnScrollListener(new AbsListView.OnScrollListener() {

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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * Runs on every reply, success or failure, to end the refresh animation and redraw the
	 * adapter.
	 */
	private void closeHeadView() {
		if (pullToRefreshListView != null) {
			pullToRefreshListView.onRefreshComplete();
		}

		if (dataAdapter != null) {
			dataAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Jumps back to the first row, both after a full reload and after a failed one.
	 */
	public void resetPose() {
		if (dataListView != null) {
			dataListView.setSelection(0);
		}
	}
}
