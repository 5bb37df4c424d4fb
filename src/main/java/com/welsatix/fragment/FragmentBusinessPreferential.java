/*
 * Shows a pull-to-refresh list of preferential entries whose data and recommend flag are handed in
 * through setDataList. onCreateView swaps the layout's ListView for a PullToRefreshListView and
 * adds a load-more footer button. Both the pull gesture and that button call updateData on the
 * host activity, which is cast to MXBusinessRecommendAndPreferentialActivity, and both pass the
 * shared ajaxCallBack. The callback reads loadType, set just before each request, to decide
 * whether to replace the list or append a page, and which footer view to put back.
 */
package com.welsatix.fragment;

import android.content.Intent;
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
import com.welsatix.adapter.MXBusinessPreferentialAdapter;
import com.welsatix.commercial.street.MXBusinessPreferentialDetailActivity;
import com.welsatix.commercial.street.MXBusinessRecommendAndPreferentialActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.jsonclass.PreferentialInfo;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class FragmentBusinessPreferential extends BaseFragment {

	private ListView dataListView;

	/**
	 * Shared by reference with the adapter; the callback changes this same list in place so
	 * notifyDataSetChanged picks up the new rows.
	 */
	private ArrayList<PreferentialInfo> dataList = null;
	private MXBusinessPreferentialAdapter dataAdapter = null;// 适配器

	private final int LOAD_AGAIN = 100;
	private final int LOAD_MORE = 101;
	/**
	 * Written just before each request and read by ajaxCallBack, so only one kind of request can
	 * be told apart at a time.
	 */
	private int loadType = LOAD_AGAIN;// 默认为重新加载

	/**
	 * Captured whenever the scroll state changes and restored after a page is appended.
	 */
	private int scrollX = 0;
	private int scrollY = 0;
	
	private PullToRefreshListView pullToRefreshListView = null;
	private View footView = null;
	private View loadView = null;
	
	private boolean isRecommend = true;
	/**
	 * Must run before onCreateView, since initWidgetData builds the adapter from these two values.
	 */
	public void setDataList(ArrayList<PreferentialInfo> data,boolean isRecommend){
		dataList = data;
		this.isRecommend = isRecommend;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.business_preferential_list_view, null);
		footView = inflater.inflate(R.layout.foot_layout, null);
		loadView = inflater.inflate(R.layout.foot_load_more_layout, null);

		Button loadMoreView = (Button) footView.findViewById(R.id.loadMoreView);
		if(onClickListener != null){
			loadMoreView.setOnClickListener(onClickListener);
		}
		
		initListView(view);

		initWidgetData();

		return view;
	}

	/**
	 * Puts the PullToRefreshListView at the same child index with the old layout params, so it
	 * keeps the list's place in the parent; dataListView is the plain ListView it wraps.
	 */
	private void initListView(View view) {

		ListView lv = (ListView) view.findViewById(R.id.business_preferential_listview);
        ViewGroup p = (ViewGroup)lv.getParent();
        int index = p.indexOfChild(lv);
        p.removeViewAt(index);

        pullToRefreshListView = new PullToRefreshListView(mActivity);

        p.addView(pullToRefreshListView, index, lv.getLayoutParams());
		dataListView = pullToRefreshListView.getRefreshableView();
		
		dataListView.setCacheColorHint(mActivity.getResources().getColor(
				com.android.utils.R.color.cacheColor)); // 设置缓存背景色
		dataListView.setDivider(resources
				.getDrawable(R.color.mx_divider_line_bg)); // 设置item的分隔线
		dataListView.setSelector(resources
				.getDrawable(com.android.utils.R.color.transparent));
		dataListView.setDividerHeight(1); // 设置item之间的间隔高度
	}

	private void initWidgetData() {
		
		dataAdapter = new MXBusinessPreferentialAdapter(mActivity, dataList,isRecommend);
		dataListView.setAdapter(dataAdapter);
		
		if(onUpdateListener != null){
			pullToRefreshListView.setOnRefreshListener(onUpdateListener);
		}
		
		// The load-more footer is attached only when at least one entry exists; with a null or
		// empty list a toast is shown instead.
		if (dataList != null && (dataList.size() >= 1)) {
			dataListView.addFooterView(footView);
		} else {
			C.showToast(getActivity(), Integer.valueOf(R.string.noDataShow),0);
		}

		dataListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrollX = dataListView.getScrollX();
				scrollY = dataListView.getScrollY();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				// position 0 is the pull-to-refresh header
				if (-1 < position - 1 && (position - 1) < dataList.size()) {
					PreferentialInfo entity = dataList.get(position - 1);
					// Only entries with is_join above zero open the detail screen, and the shop id
					// reaches it through a static field rather than an Intent extra.
					if(entity.is_join > 0){
						MXBusinessPreferentialDetailActivity.shop_id = entity.shop_info_id + "";		
						Intent intent = new Intent();
						intent.setClass(mActivity, MXBusinessPreferentialDetailActivity.class);
						mActivity.startActivity(intent);
					}else{
						C.showToast(mActivity, "该商家资料完善中......不影响正常消费！");
					}				
				}
			}
		});
	}

	/**
	 * Ends the pull-to-refresh animation and redraws the list; both callback paths call it first.
	 */
	private void closeHeadView() {
		
		if(pullToRefreshListView != null){
			pullToRefreshListView.onRefreshComplete();
		}
		
		if (dataAdapter != null) {
			dataAdapter.notifyDataSetChanged();
		}
	}

	public void resetPose() {
		if (dataListView != null) {
			dataListView.setSelection(0); // 滑动到头
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loadMoreView: {

				// The button footer is swapped for the loading footer here and swapped back in
				// every branch of ajaxCallBack that handles LOAD_MORE.
				if (dataListView != null) {
					dataListView.removeFooterView(footView);
					dataListView.addFooterView(loadView);

					loadType = LOAD_MORE;

					// The last item's id is the paging cursor and "10" the page size. A refresh
					// can leave the list empty with the footer still shown; then paging starts at "0".
					PreferentialInfo entity = dataList.isEmpty() ? null : dataList.get(dataList.size() - 1);						
					((MXBusinessRecommendAndPreferentialActivity)mActivity).updateData(
							ajaxCallBack, entity == null ? "0" : entity.id+"","10");
					
				}
			}
				break;
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> onUpdateListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {

			String label = DateUtils.formatDateTime(getActivity(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			
			// A refresh always asks for the first page, with cursor "0" and page size "10".
			loadType = LOAD_AGAIN;
			
			((MXBusinessRecommendAndPreferentialActivity)mActivity).updateData(
					ajaxCallBack, "0","10");
		}

	};

	/**
	 * One callback serves both refresh and load-more requests.
	 */
	AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			
			closeHeadView();
			try {
				// Only a non-empty response with status "1" is parsed; any other status only
				// restores the button footer when paging.
				if (BaseUtils.IsNotEmpty(t)
						&& (JSONParser.getStringFromJsonString("status", t)
								.equals("1"))) {
					String data = JSONParser.getStringFromJsonString("data", t);
					String preferential_list_str = JSONParser.getStringFromJsonString(
							"seller_list", data);
					
					ArrayList<PreferentialInfo> preferential_list = (ArrayList<PreferentialInfo>) JSONParser
							.JSON2Array(preferential_list_str,
									PreferentialInfo.class);				
					
					if (loadType == LOAD_AGAIN) {

						// Clearing and refilling keeps the list instance the adapter holds; the
						// view then jumps to the top.
						dataList.clear();
						dataList.addAll(preferential_list);
						dataAdapter.notifyDataSetChanged();

						resetPose();

					} else {
						dataListView.removeFooterView(loadView);
						dataListView.addFooterView(footView);

						// An empty page leaves the list unchanged and tells the user there is
						// nothing more.
						if (preferential_list.size() == 0) {
							C.showToast(getActivity(), Integer.valueOf(R.string.noMoreDataShow),0);
						} else {

							dataList.addAll(preferential_list);
							dataAdapter.notifyDataSetChanged();

							// Scrolls back to the offsets saved in onScrollStateChanged, so
							// appending rows does not move the view.
							dataListView.scrollTo(scrollX, scrollY);
						}

					}
				} else if (loadType == LOAD_MORE) {
					dataListView.removeFooterView(loadView);
					dataListView.addFooterView(footView);
				}
			} catch (Exception e) {
				// When parsing throws, a refresh just returns to the top, while a page load
				// restores the button footer and shows the no-more-data toast.
				if (loadType == LOAD_AGAIN) {
					resetPose();
				} else {
					dataListView.removeFooterView(loadView);
					dataListView.addFooterView(footView);

					C.showToast(getActivity(), Integer.valueOf(R.string.noMoreDataShow),0);
				}
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			closeHeadView();
			// On a network failure only a pending page load has a footer to restore; a refresh
			// needs nothing beyond closeHeadView.
			if (loadType == LOAD_MORE && dataListView != null) {
				dataListView.removeFooterView(loadView);
				dataListView.addFooterView(footView);
			}
		}
	};

}
