/*
 * Shows shop or offer search results in a pull-to-refresh list that loads ten items per request.
 * The caller passes the first results and the keyword through setDataList, and onCreateView then
 * binds that list to the adapter. Pulling down calls updateData from start "0", and the footer
 * button calls it from the last item's id. ajaxCallBack then replaces or appends rows depending on
 * loadType. The static isPreferential flag on the search activity chooses both the request and the
 * JSON key that holds the list.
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
import com.welsatix.commercial.street.MXBusinessSearchActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.jsonclass.PreferentialInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 搜索商家fragment
 */
public class FragmentMXSearchBusiness extends BaseFragment{
	
	/**
	 * Key read inside the response's "data" object, and updateData sets it to match the request it
	 * sends.
	 */
	private String shop_list = "seller_list";
	
	private ListView dataListView = null;
	
	private ArrayList<PreferentialInfo> dataList = null;
	
	private String keyword = "";
	
	private MXBusinessPreferentialAdapter dataAdapter = null;
	
	/**
	 * Keeps the caller's list object itself, which the adapter also uses and which is later
	 * cleared and appended in place. It must be called before onCreateView, because the adapter is
	 * built from it there.
	 */
	public void setDataList(ArrayList<PreferentialInfo> dataList,String keyword) {
		this.dataList = dataList; 
		this.keyword = keyword;
	}
	// 加载更多类型常量
	private final int LOAD_AGAIN = 100, LOAD_MORE = 101;
	// 加载类型
	private int loadType = LOAD_AGAIN;
	// 横向与纵向位置
	private int scrollX = 0, scrollY = 0;
	
	// 可下拉列表
	private PullToRefreshListView pullToRefreshListView = null;
	
	/**
	 * footView holds the load-more button and loadView shows that loading is in progress. They are
	 * swapped as the list's footer while a load-more request runs.
	 */
	private View footView = null, loadView = null;
	/**
	 * 布局填充
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.business_preferential_list_view, null);
		
		// 载入更多界面
		footView = inflater.inflate(R.layout.foot_layout, null);
		loadView = inflater.inflate(R.layout.foot_load_more_layout, null);

		// 加载更多点击事件
		Button loadMoreView = (Button) footView.findViewById(R.id.loadMoreView);
		if (null != onClickListener) {
			loadMoreView.setOnClickListener(onClickListener);
		}
		// 数据列表信息
		initListView(view);
        // 初始化列表数据
        initWidgetData();
		return view;
	}
	
	/**
	 * 初始化列表
	 */
	private void initListView(View view){
		// 用下拉刷新列表替换布局中的列表
		ListView lv = (ListView) view
				.findViewById(R.id.business_preferential_listview);
		// The layout's ListView is replaced by a PullToRefreshListView at the same child index and
		// with the same layout params, so its place in the layout stays the same.
		ViewGroup parent = (ViewGroup) lv.getParent();
		int lvIndex = parent.indexOfChild(lv);
		parent.removeViewAt(lvIndex);
		pullToRefreshListView = new PullToRefreshListView(mActivity);
		parent.addView(pullToRefreshListView, lvIndex, lv.getLayoutParams());
		
		// The inner ListView, not the wrapper, holds the adapter, the footers and the listeners.
		dataListView = pullToRefreshListView.getRefreshableView();
		dataListView.setCacheColorHint(mActivity.getResources()
				.getColor(com.android.utils.R.color.cacheColor));
		dataListView.setDivider(resources.getDrawable(R.color.mx_divider_line_bg));
		dataListView.setSelector(resources.getDrawable(com.android.utils.R.color.transparent));
		dataListView.setDividerHeight(1);
	}
	/**
	 * 初始化列表数据
	 */
	private void initWidgetData(){
		dataAdapter = new MXBusinessPreferentialAdapter(mActivity, dataList, true);
		dataListView.setAdapter(dataAdapter);
		
		if (null != onUpdateListener) {
			pullToRefreshListView.setOnRefreshListener(onUpdateListener);
		}
		// The load-more footer is added only when there are initial results, and an empty or null
		// list shows a toast instead.
		if (dataList == null || dataList.size() < 1) {
			C.showToast(getActivity(), R.string.noDataShow, 0);
		} else {
			dataListView.addFooterView(footView);
		}
		
		// 滚动监听
		dataListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Saves the offsets so a load-more append can scroll back to them.
				scrollX = dataListView.getScrollX();
				scrollY = dataListView.getScrollY();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// 数据条目监听
		dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// 列表头部占据第0位
				if (-1 < position - 1 && position - 1 < dataList.size()) {
					PreferentialInfo entity = dataList.get(position - 1);
					// The detail activity reads the static shop_id, so it is set before starting
					// it. Joined shops use shop_info_id. Other shops use id, but only in business
					// mode, and in offer mode a toast appears instead.
					if (entity.is_join>0) {
						MXBusinessPreferentialDetailActivity.shop_id = (entity.shop_info_id+"");
						Intent intent = new Intent();
						intent.setClass(mActivity,MXBusinessPreferentialDetailActivity.class);
						mActivity.startActivity(intent);	
					} else {
						if (!MXBusinessSearchActivity.isPreferential) {
							MXBusinessPreferentialDetailActivity.shop_id = (entity.id+"");
							Intent intent = new Intent();
							intent.setClass(mActivity,MXBusinessPreferentialDetailActivity.class);
							mActivity.startActivity(intent);
						} else {
							C.showToast(mActivity, "该商家资料完善中......不影响正常消费！");
						}
					}
				}
			}
		});
		
	}
	
	
	/**
	 * 下拉更新监听器
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> onUpdateListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getActivity(),
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			loadType = LOAD_AGAIN;
			// A refresh always starts again from "0" with a page size of 10.
			updateData("0", "10", keyword);
		}
	};
	// 点击事件
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.loadMoreView: // 加载更多数据
				if (null != dataListView) {
					// Asks for more only when the list is a multiple of the page size. For
					// example, 20 items requests after the last id, while 17 items means the last
					// page was short and shows "no more".
					if (dataList.size() % 10 == 0) {
						dataListView.removeFooterView(footView);
						dataListView.addFooterView(loadView);
						loadType = LOAD_MORE;
						PreferentialInfo entity = dataList
								.get(dataList.size() - 1);
						// The start id is the id of the last loaded item.
						updateData(entity.id + "", "10", keyword);
					} else {
						//更多内容不加载
						C.showToast(getActivity(), R.string.noMoreDataShow, 0);
					}
				} 
				break;
			default:
				break;
			}
		}
	};
	
	AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// Ends the pull-down indicator before parsing, so it stops even if parsing throws.
			closeHeadView();
			String list = "";
			try {
				if(BaseUtils.IsNotEmpty(t)){
					String status = JSONParser.getStringFromJsonString(
							"status", t);
					// Any status other than "1" leaves the list and footers as they are.
					if (status.equals("1")) {
						String listStr = JSONParser.getStringFromJsonString("data", t);
						list = JSONParser.getStringFromJsonString(
								shop_list, listStr);
						
						// 显示列表
						ArrayList<PreferentialInfo> Outlist = (ArrayList) JSONParser.JSON2Array(list, PreferentialInfo.class);
						
						// Refreshing replaces the contents in place so the adapter keeps the same
						// list. Both footers are removed, the button comes back only if there are
						// rows, and the list jumps to the top.
						if (LOAD_AGAIN == loadType) {
							// 刷新
							dataList.clear();
							dataList.addAll(Outlist);
							dataAdapter.notifyDataSetChanged();
							dataListView.removeFooterView(loadView);
							dataListView.removeFooterView(footView);
							if (dataList.size() > 0) {
								dataListView.addFooterView(footView);
							}
							resetPose();
						} else {
							// 加载更多
							dataListView.removeFooterView(loadView);
							dataListView.addFooterView(footView);
							// An empty page only shows "no more". Otherwise the rows are appended
							// and the saved scroll offset is restored.
							if (Outlist.size() == 0) {
								C.showToast(getActivity(), R.string.noMoreDataShow,
										0);
							} else {
								dataList.addAll(Outlist);
								dataAdapter.notifyDataSetChanged();
								dataListView.scrollTo(scrollX, scrollY);
							}
						}
						
					}
				}
			} catch (Exception e) {
				if (LOAD_AGAIN == loadType) {
					resetPose();
				} else {
					dataListView.removeFooterView(loadView);
					dataListView.addFooterView(footView);
					C.showToast(getActivity(), R.string.noMoreDataShow, 0);
				}
				
				e.printStackTrace();
			}
			// Branches above may already have removed loadView, and then restoreFootView adds
			// nothing. This covers a non-"1" status, where loadView would still be attached.
			if (LOAD_MORE == loadType) {
				restoreFootView();
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			closeHeadView();
			// A failed load-more puts the button back, and a failed refresh only closes the
			// indicator.
			if (LOAD_MORE == loadType) {
				restoreFootView();
			}
		}
	};
	
	/**
	 * 恢复加载更多按钮
	 */
	private void restoreFootView() {
		// removeFooterView returns true only if loadView was attached, which keeps footView from
		// being added twice.
		if (null != dataListView && dataListView.removeFooterView(loadView)) {
			dataListView.addFooterView(footView);
		}
	}
	
	/**
	 * 联网请求数据
	 */
	public void updateData(String startId, String number, String keyword) {
		// Offer search sends startId, number, cityId and keyword. Business search always passes
		// "10" as its count.
		if(MXBusinessSearchActivity.isPreferential){// 优惠搜索
			shop_list = "seller_list";
			ConnectManager.getInstance().getSearchPreferentialList(startId,number,cityId,keyword, ajaxCallBack);
		}else{//业务搜索
			shop_list = "shop_list";
			ConnectManager.getInstance().searchBusinessDirectList(keyword,startId,"10", ajaxCallBack);			
		}
	}
	
	/**
	 * 关闭加载或下拉标志
	 */
	private void closeHeadView(){
		if(null != pullToRefreshListView){
			pullToRefreshListView.onRefreshComplete();
		}

		if(dataAdapter != null){
			dataAdapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * 置顶列表
	 */
	public void resetPose() {
		if (null != dataListView) {
			dataListView.setSelection(0);
		}
	}
}
