/*
 * Shows a paged, pull-to-refresh list of shops filtered by category, merchant type and distance,
 * and opens a shop's detail screen when a row is tapped. onCreate builds the views, swaps the
 * layout's ListView for a pull-to-refresh one, fills a three-slot toolbar and asks for page 1.
 * Every load goes through getMerchantList, which records the requested page and a sequence number;
 * the callback drops replies from requests that a newer one replaced, then replaces or appends to
 * the shared datas list and switches between the "load more" footer and the loading footer.
 * Toolbar popups report the chosen item to NMCascadingMenuViewOnSelectListener, which updates the
 * filter fields and reloads from page 1.
 */
package com.welsatix.store;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welsatix.adapter.StoreMerchantListAdapter;
import com.welsatix.commercial.street.ApplicationMinXin;
import com.welsatix.commercial.street.BaseActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.Toolbar;
import com.welsatix.custom.view.cascadingmenu.CascadingMenuPopWindow;
import com.welsatix.custom.view.cascadingmenu.CascadingMenuViewOnSelectListener;
import com.welsatix.custom.view.cascadingmenu.MenuItem;
import com.welsatix.jsonclass.MerchantList;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreMerchantListActivity extends BaseActivity {
	/**
	 * 上一个页面传入分类id的参数key值
	 */
	public static final String	CIDkEY	= "cidkey";
	/**
	 * 下拉刷新状态的view;
	 */
	private PullToRefreshListView	pullToRefreshListView	= null;
	/**
	 * 获取的商铺列表展示;
	 */
	private ListView				dataListView;
	/**
	 * 商铺列表的适配器;
	 */
	private StoreMerchantListAdapter			adapter;
	/**
	 * 商铺信息列表;
	 */
	private ArrayList<MerchantList>	datas;
	/**
	 * 加载更多的item;
	 */
	private View					footView;
	/**
	 * Set in onCreate before initView runs, because initView inflates both footers with it.
	 */
	private LayoutInflater			inflater;
	/**
	 * 第几页;
	 */
	private int						page		= 1;
	/**
	 * 总共页数;
	 */
	private int						pageTotal	= 1;
	/**
	 * Raised by one for each request; each callback keeps its own copy and acts only if it still
	 * equals this field.
	 */
	private int						requestSeq	= 0;
	/**
	 * 点击加载更多的时候显示加载条;
	 */
	private View					loadView	= null;
	/**
	 * Taken from C.townPlace when one is set, otherwise a fixed default id; sent unchanged with
	 * every request.
	 */
	private String        	cityId=null;
	/**
	 * Stays 0 until a distance is picked from toolbar slot 2.
	 */
	private int 						distance=0;
	/**
	 * Stays 0 until a merchant kind is picked from toolbar slot 1.
	 */
	private int 						type=0;
	/**
	 * 进来页面的分类id
	 */
	public String					cId;
	/**
	 * Read from C once in initView, so later changes to C's position don't reach requests made
	 * from this screen.
	 */
	private String					lng;
	private String					lat;
	private Button					user_back;
	/**
	 * 工具条;
	 */
	private Toolbar					search_item_view;
	/**
	 * 工具条的Item，显示类别;
	 */
	ArrayList<HashMap<String, Object>> tollbarItem;
	/**
	 * 级联菜单的pop窗口;
	 */
	private CascadingMenuPopWindow	cp=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Order matters: the inflater must exist before initView, and initView must create
		// dataListView and the adapter before getMerchantList touches them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_commodity_list);
		inflater = LayoutInflater.from(mActivity);
		initView();
		initToolbar();
		getMerchantList(1);
	}
	private void initView() {
		datas = new ArrayList<MerchantList>();
		lng = C.longitude + "";
		lat = C.latitude + "";
		cityId=C.townPlace != null ? C.townPlace.id+"" : "349";
		Intent it=getIntent();
		if(it!=null){
			cId=it.getStringExtra(CIDkEY);
		}
		// A missing or empty extra falls back to category "0".
		if(cId==null||"".equals(cId)){
			cId="0";
		}
		TextView title = (TextView) findViewById(R.id.title);
		search_item_view=(Toolbar)findViewById(R.id.search_item_view);
		title.setText("商铺列表");
		footView = inflater.inflate(R.layout.foot_layout, null);
		loadView = inflater.inflate(R.layout.foot_load_more_layout, null);
		user_back = (Button) findViewById(R.id.user_back);
		// The plain ListView from the layout is only a placeholder: it is removed and a
		// PullToRefreshListView is put at the same child index with the same layout params.
		ListView l = (ListView) findViewById(R.id.commodity_list);
		Button loadMoreView = (Button) footView.findViewById(R.id.loadMoreView);
		ViewGroup parent = (ViewGroup) l.getParent();
		int lvIndex = parent.indexOfChild(l);
		parent.removeViewAt(lvIndex);
		pullToRefreshListView = new PullToRefreshListView(mActivity);
		parent.addView(pullToRefreshListView, lvIndex, l.getLayoutParams());
		dataListView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down always restarts from page 1, which clears and refills datas.
				getMerchantList(1);
			}
		});
		dataListView.setCacheColorHint(mActivity.getResources().getColor(com.android.utils.R.color.cacheColor));
		dataListView.setDivider(resources.getDrawable(R.color.mx_divider_line_bg));
		dataListView.setSelector(resources.getDrawable(com.android.utils.R.color.transparent));
		dataListView.setDividerHeight(1);
		// Both buttons share one listener that branches on the view id.
		loadMoreView.setOnClickListener(listener);
		user_back.setOnClickListener(listener);
		adapter = new StoreMerchantListAdapter(mActivity, datas);
		dataListView.setAdapter(adapter);
		dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// addFooterView without data makes footer rows return null here, so the check
				// keeps a footer tap from opening a detail screen.
				MerchantList info = (MerchantList) parent.getItemAtPosition(position);
				if (info == null) {
					return;
				}
				//商铺id，商铺用户id
				Intent it=new Intent(mActivity, StoreMerchantDetailActivity.class);
				it.putExtra("shopid", info.shop_id);
				it.putExtra("shopuid", info.uid);
				startActivity(it);
				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	/**
	 * 监听器;
	 */
	Button.OnClickListener listener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
				case R.id.loadMoreView:
					// With page 3 of 3 the footer is removed and a toast is shown; with page 2 of
					// 3 the footer is swapped for the loading view and page 3 is requested.
					if (page >= pageTotal) {
						dataListView.removeFooterView(footView);
						C.showToast(mActivity, R.string.noMoreDataShow, Toast.LENGTH_SHORT);
					} else {
						dataListView.removeFooterView(footView);
						dataListView.addFooterView(loadView);
						getMerchantList(page + 1);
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
	/**
	 * 初始化工具条;
	 */
	private void initToolbar() {
		// One toolbar slot per string in the array; the click handler and getValue both assume
		// slots 0, 1 and 2 exist.
		String[] classify_names=getResources().getStringArray(R.array.classify_names);
		tollbarItem = new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<classify_names.length;i++){
			HashMap<String, Object> item=new HashMap<String, Object>();
			item.put(Toolbar.SHOW_NAME, classify_names[i]);
			item.put(Toolbar.SHOW_ICO_PRESSED, R.drawable.mx_arrow_up);
			item.put(Toolbar.SHOW_ICO_PRESSED2, R.drawable.mx_arrow_down);
			tollbarItem.add(item);
		}
		search_item_view.setMultiState(true);
		search_item_view.setDataList(tollbarItem);
		search_item_view.setOnItemClick(new Toolbar.OnItemClick() {
			
			@Override
			public void onItemClick(int index, int flag) {
				
				// Any tap closes the open popup first, so at most one popup is shown at a time.
				if (cp != null && cp.isShowing()) {
					cp.dismiss();
				}
				Log.i("result", "flag = " + flag);
				switch (index) {
					case 0:
						// A popup is built only when flag is 1; any other flag just leaves the
						// earlier popup closed.
						if(1==flag){
							// The category menu uses the application-wide parent list, whose
							// children are served by getChildMenuItem.
							cp=new CascadingMenuPopWindow(mActivity,ApplicationMinXin.dataListP);
							cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
							// Every popup hangs from the first toolbar child, pushed down by the
							// toolbar height plus 2dp, so all three open in the same place.
							cp.showAsDropDown(search_item_view.getChildAt(0), 0, BaseUtils.dipToPx(mActivity, 2) + search_item_view.getHeight());
						}
						break;
					case 1:
						if(1==flag){
							ArrayList<MenuItem> direct_type_list=new ArrayList<MenuItem>();
							// The index passed with each item is what getValue uses to pick the
							// toolbar slot and the filter field to update.
							direct_type_list.add(new MenuItem(0, "所有", index));
							direct_type_list.add(new MenuItem(1, "发卡商家", index));
							direct_type_list.add(new MenuItem(2, "返利商家", index));
							direct_type_list.add(new MenuItem(3, "返利发卡商家", index));
							cp=new CascadingMenuPopWindow(mActivity,direct_type_list,false);
							cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
							cp.showAsDropDown(search_item_view.getChildAt(0), 0, BaseUtils.dipToPx(mActivity, 2) + search_item_view.getHeight());
						}
						break;
					case 2:
						if(1==flag){
							ArrayList<MenuItem> direct_distance_list=new ArrayList<MenuItem>();
							// Values are metres, matching the labels; the chosen one is sent as
							// the distance filter.
							direct_distance_list.add(new MenuItem(500, "500米", index));
							direct_distance_list.add(new MenuItem(1000, "1000米", index));
							direct_distance_list.add(new MenuItem(2000, "2000米", index));
							direct_distance_list.add(new MenuItem(5000, "5000米", index));
							cp=new CascadingMenuPopWindow(mActivity,direct_distance_list,false);
							cp.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
							cp.showAsDropDown(search_item_view.getChildAt(0), 0, BaseUtils.dipToPx(mActivity, 2) + search_item_view.getHeight());
						}
						break;
					default:
						break;
				}
			}
		});
		
	}
	/**
	 * 获取商铺列表数据;
	 * @param current_page   第几页索引;
	 */
	private void getMerchantList(int current_page) {
		// The page field is set before the response arrives. A reply to a request that a newer one
		// has replaced is dropped, so it can't change the list or the page.
		page = current_page;
		// A fresh sequence number is captured before the request, so a slower earlier reply finds
		// a mismatch and is ignored.
		final int seq = ++requestSeq;
		// A new first page discards any loading footer left by an unfinished load-more.
		if (1 == current_page) {
			dataListView.removeFooterView(loadView);
		}
		// Requests ten shops per page with the current category, city, position, type and distance
		// filters.
		ConnectManager.getMerchantList(cId, cityId, lng, lat, page, "10", type, distance, new HttpAfinalUtil.HttpGetCallback() {
			@Override
			public void onSuccess(String dataMsg) {
				// A stale reply returns before touching pageTotal, datas or footers.
				if (seq != requestSeq) {
					return;
				}
				pullToRefreshListView.onRefreshComplete();
				pageTotal = JSONParser.getIntForJsonString("pageTotal", dataMsg);
				String seller_list = JSONParser.getStringFromJsonString("seller_list", dataMsg);
				ArrayList<MerchantList> merchant = (ArrayList<MerchantList>) JSONParser.JSON2Array(seller_list, MerchantList.class);
				// A non-empty first page replaces the list; a non-empty later page is appended.
				if (merchant.size() > 0) {
					if (1 == page) {
						if (datas.size() > 0) {
							datas.clear();
						}
						datas.addAll(merchant);
						// One footer is treated as the baseline, so footView is added only when it
						// is not already there; with pageTotal 3 and one footer it is added, and
						// with pageTotal 1 and two footers it is removed.
						if (pageTotal > 1 && dataListView.getFooterViewsCount() == 1) {
							dataListView.addFooterView(footView);
						} else if (pageTotal < 2 && dataListView.getFooterViewsCount() > 1) {
							dataListView.removeFooterView(footView);
						}
					} else {
						// For page 2 of 3 footView returns after appending; for page 3 of 3 no
						// load-more footer is left.
						datas.addAll(merchant);
						dataListView.removeFooterView(loadView);
						if (page < pageTotal) {
							dataListView.addFooterView(footView);
						}
					}
				} else {
					// An empty first page clears old rows so results from an earlier filter don't
					// stay on screen.
					if (1 == page) {
						if (datas.size() > 0) {
							datas.clear();
						}
						if (dataListView.getFooterViewsCount() > 1) {
							dataListView.removeFooterView(footView);
						}
						C.showToast(mActivity, "该分类暂无商铺.", Toast.LENGTH_SHORT);
					} else {
						C.showToast(mActivity, R.string.noMoreDataShow, Toast.LENGTH_SHORT);
						dataListView.removeFooterView(loadView);
					}
				}
				// Called once after every change to datas so the adapter redraws the list.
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
				// A failed load-more rolls page back, e.g. a failed page 3 sets page to 2, so the
				// next tap asks for page 3 again; a failed first page only shows the message.
				if (1 != page) {
					page = page - 1;
					dataListView.removeFooterView(loadView);
					dataListView.addFooterView(footView);
				} else {
					C.showToast(mActivity, failMsg, Toast.LENGTH_SHORT);
				}
			}
		});
	}
	/**
	 * 级联菜单接口实现;
	 */
	class NMCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener{
		/**
		 * 调用方法;
		 * @param  menuItem 当前点击item的对象，所有的属性都在里面；
		 */
		@Override
		public void getValue(MenuItem menuItem) {
			
			if(menuItem!=null){
				// The chosen name replaces the label of the toolbar slot at info_type, so
				// info_type must be 0, 1 or 2.
				tollbarItem.get(menuItem.info_type).put(Toolbar.SHOW_NAME, menuItem.name+"");
				switch (menuItem.info_type) {
					case 0:
						if(!cId.equals(menuItem.cid+"")){
							cId=menuItem.cid+"";
						}
						break;
					case 1:
						type=menuItem.cid;
						break;
					case 2:
						distance=menuItem.cid;
						break;
				}
				// Any choice reloads from page 1 with the updated filters.
				getMerchantList(1);
			}
			LG.i(getClass(), "---------------》"+menuItem.name+menuItem.cid);
		}
		/**
		 * 根据初始条目的位置获取子条目数据;
		 * @param position 
		 */
		@Override
		public ArrayList<? extends MenuItem> getChildMenuItem(int position) {
			
			// An index outside the parent list gives null instead of an exception.
			if (ApplicationMinXin.dataListP.size() > 0 && ApplicationMinXin.dataListP.size() > position) {
				return applicationMinXin.getChildArrayList(ApplicationMinXin.dataListP.get(position).cid + "");
			}
			return null;
		}
		/**
		 * 关闭pop窗口时重置工具条的选中状态;
		 */
		@Override
		public void closePopWindow() {

			// -1 clears the selected toolbar slot when the popup closes.
			search_item_view.setSelect(-1);

		}
		
	}
}
