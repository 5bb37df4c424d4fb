/*
 * An Android screen that lists store goods page by page, optionally filtered by a goods name and
 * seller uid taken from the launching intent and ordered by a sort code from the toolbar. Every
 * load goes through getCommodityList: on first show, on pull-to-refresh, on a sort change, and on
 * the load-more button. Each load sets the page and a sequence number, so only the newest response
 * changes the list. The list holds two footer views that are swapped in turn: footView carries the
 * load-more button and loadView shows loading in progress.
 */
package com.welsatix.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welsatix.adapter.StoreCommodityListAdapter;
import com.welsatix.commercial.street.BaseActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.Toolbar;
import com.welsatix.jsonclass.CommodityList;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreCommodityListActivity extends BaseActivity {
	private ListView dataListView;
	
	
	private LayoutInflater inflater;
	private Toolbar search_item_view;
	private Button user_back;
	private View footView;
	private View loadView = null;
	private PullToRefreshListView pullToRefreshListView = null;

	private StoreCommodityListAdapter adapter;
	/**
	 * This list is shared with the adapter and changed in place, so each change must be followed
	 * by notifyDataSetChanged.
	 */
	private ArrayList<CommodityList> commodityInfo;
	
	private int page = 1;
	private int pageTotal = 1;
	/**
	 * Goes up by one on each request; a callback whose captured number differs from this one is
	 * ignored.
	 */
	private int requestSeq = 0;

	
	private int sort = 0;
	private String seller_uid = null;		//传过来的seller_uid
	private String goods_name = null;	//传过来的商品名
	/**
	 * Only set to true, when a non-empty goods name is passed in, and nothing shown sets it back
	 * to false.
	 */
	private boolean isSearch = false;

	public static final String GOODSNAMEKEY = "goodsname";
	public static final String SELLERUIDKEY = "selleruid";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_commodity_list);
		inflater = LayoutInflater.from(mActivity);
		initView();
		initToolbar();
		getCommodityList(1, goods_name, seller_uid, sort);
	}
	
	private void initView(){
		Intent it = getIntent();
		if (null != it) {
			goods_name = it.getStringExtra(GOODSNAMEKEY);
			seller_uid = it.getStringExtra(SELLERUIDKEY);
		}
		commodityInfo = new ArrayList<CommodityList>();

		footView = inflater.inflate(R.layout.foot_layout, null);
		loadView = inflater.inflate(R.layout.foot_load_more_layout, null);
		user_back = (Button)findViewById(R.id.user_back);
		TextView title = (TextView) findViewById(R.id.title);
		search_item_view = (Toolbar) findViewById(R.id.search_item_view);
		if(null != goods_name && !"".equals(goods_name)){
			title.setText(goods_name);
		}
		ListView l = (ListView)findViewById(R.id.commodity_list);
		Button loadMoreView = (Button) footView.findViewById(R.id.loadMoreView);
		
		// Replace the layout's ListView with a pull-to-refresh list at the same position
		ViewGroup p = (ViewGroup) l.getParent();
		// The old ListView's index and layout params are reused, so the pull-to-refresh list takes
		// the same place in the parent.
		int lvIndex = p.indexOfChild(l);
		p.removeViewAt(lvIndex);
		pullToRefreshListView = new PullToRefreshListView(mActivity);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getCommodityList(1, goods_name, seller_uid, sort);
			}
		});
		p.addView(pullToRefreshListView, lvIndex, l.getLayoutParams());

		dataListView = pullToRefreshListView.getRefreshableView();
		dataListView.setCacheColorHint(mActivity.getResources().getColor(com.android.utils.R.color.cacheColor));
		dataListView.setDivider(resources.getDrawable(R.color.mx_divider_line_bg));
		dataListView.setSelector(resources.getDrawable(com.android.utils.R.color.transparent));
		dataListView.setDividerHeight(1);
	
		loadMoreView.setOnClickListener(listener);
		user_back.setOnClickListener(listener);
		adapter = new StoreCommodityListAdapter(mActivity, commodityInfo);
		dataListView.setAdapter(adapter);
		dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null item, as for footer rows added without data, makes the click do nothing.
				CommodityList info = (CommodityList) parent.getItemAtPosition(position);
				if (null == info) {
					return;
				}
				goActivity(StoreCommodityDetailActivity.class,"goodsid",info.id+"");
			}
			
		});
	}
	
	private void initToolbar() {
		String[] search_names = getResources().getStringArray(R.array.search_names);
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < search_names.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(Toolbar.SHOW_NAME, search_names[i]);
			item.put(Toolbar.SHOW_ICO_PRESSED, R.drawable.mx_arrow_up);
			item.put(Toolbar.SHOW_ICO_PRESSED2, R.drawable.mx_arrow_down);
			data.add(item);
		}

		search_item_view.setMultiState(true);
		search_item_view.setDataList(data);
		search_item_view.setOnItemClick(new Toolbar.OnItemClick() {

			@Override
			public void onItemClick(int pos, int state) {
				// Packs the column and its arrow state into one code; for example, pos 2 with
				// state 1 gives 5. A new sort always reloads from page 1.
				sort = pos * 2 + state;
				getCommodityList(1, goods_name, seller_uid, sort);
			}
		});
	}
	
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loadMoreView:
				// When the last page is already shown, the button footer is dropped rather than
				// sending a request.
				if (page >= pageTotal) {
					dataListView.removeFooterView(footView);
					C.showToast(mActivity, R.string.noMoreDataShow, 0);
				} else {
					// The button footer is swapped for the loading footer until the callback swaps
					// them back.
					dataListView.removeFooterView(footView);
					dataListView.addFooterView(loadView);
					getCommodityList(page+1, goods_name, seller_uid, sort);
				}
				break;
			case R.id.user_back:
				mActivity.finish();
				break;
			default:
				break;
			}
		}
	};
	
	
	private void getCommodityList(int pageNum, String goodsname, String seller_uid, int sort){
		// The page is set before the response arrives, so onFailure has to step it back for pages
		// past 1.
		page = pageNum;
		final int seq = ++requestSeq;
		// A reload from page 1 drops any loading footer left by an earlier load-more.
		if (1 == pageNum) {
			dataListView.removeFooterView(loadView);
		}
		if(null != goodsname && !"".equals(goodsname)){
			isSearch = true;
		}
		// The request uses the goods_name and seller_uid fields, not the goodsname argument,
		// though every caller shown passes those same fields.
		ConnectManager.getStoreCommodityList(page, "9", goods_name, seller_uid, C.townPlace.id+"",String.valueOf(sort), 
				new HttpAfinalUtil.HttpGetCallback() {
			
			@Override
			public void onSuccess(String dataMsg) {
				// Drops stale replies; for example, if a sort change sends request 3 while request
				// 2 for page 2 is pending, the reply to 2 is ignored.
				if (seq != requestSeq) {
					return;
				}
				pullToRefreshListView.onRefreshComplete();
				// A pageTotal that is not a number makes parseInt throw NumberFormatException.
				pageTotal = Integer.parseInt(JSONParser.getStringFromJsonString("pageTotal", dataMsg));
		        String goods_list = JSONParser.getStringFromJsonString("goods_list", dataMsg);
		        ArrayList<CommodityList> commodity = (ArrayList<CommodityList>) JSONParser.JSON2Array(goods_list, CommodityList.class);
		        if (commodity.size() > 0) {
					if (1 == page) {
						// A footer count of exactly one is taken to mean footView is not attached,
						// and more than one that it is.
						if (pageTotal>1 && dataListView.getFooterViewsCount() == 1) {
							dataListView.addFooterView(footView);
						} else if (pageTotal < 2 && dataListView.getFooterViewsCount() > 1) {
							dataListView.removeFooterView(footView);
						}
						// Page 1 replaces the list instead of appending to it.
						if (commodityInfo.size() > 0) {
							commodityInfo.clear();
						}
						commodityInfo.addAll(commodity);
					} else {
						commodityInfo.addAll(commodity);
						// For later pages, the button footer comes back only while more pages
						// remain.
						dataListView.removeFooterView(loadView);
						if (page < pageTotal) {
							dataListView.addFooterView(footView);
						}
					}
				} else {
					if(1 != page){
						C.showToast(mActivity, R.string.noMoreDataShow, 0);
						dataListView.removeFooterView(loadView);
					}else if(isSearch){
						C.showToast(mActivity, "没找到" + goods_name + "相关产品.", 0);
					}else {
						if (commodityInfo.size() > 0) {
							commodityInfo.clear();
						}
						if(dataListView.getFooterViewsCount()>1){
							dataListView.removeFooterView(footView);
						}
						C.showToast(mActivity, "暂无商品.", 0);
					}
				}
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onLoading(long count, long current) {
				
			}
			
			@Override
			public void onFailure(String failMsg) {
				if (seq != requestSeq) {
					return;
				}
				pullToRefreshListView.onRefreshComplete();
				// A failed later page steps back, for example from 2 to 1, and restores the button
				// so the user can retry. A failed page 1 only shows the message.
				if(1 != page){
					page = page - 1;
					dataListView.removeFooterView(loadView);
					dataListView.addFooterView(footView);
				}else{
					C.showToast(mActivity, failMsg, 0);
				}
			}
		});
	}
	
}
