/*
 * Builds the home page: a pull-to-refresh list of recommended sellers under a header that holds a
 * rotating ad banner, a hot-category grid and shortcut buttons. onCreateView inflates the header,
 * fills the category grid and sets up the banner (which fires two ad requests), swaps the layout's
 * ListView for a PullToRefreshListView, requests the first page of sellers and then creates the
 * list adapter. ajaxCallBack fills dataList, and loadType decides whether it replaces or appends.
 * ad2 fills adImages and pushes them to the banner through initADData, while ad1 only rewrites the
 * stored AdImage table. The seller request is sent before initWidgetData creates dataList and
 * dataAdapter, so its callback relies on both existing by the time the response is handled.
 */
package com.welsatix.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;
import com.welsatix.adapter.MXBusinessPreferentialAdapter;
import com.welsatix.adapter.MXHotCategoryAdapter;
import com.welsatix.commercial.street.ApplicationMinXin;
import com.welsatix.commercial.street.FragmentCheckActivity;
import com.welsatix.commercial.street.LifeRechargeListActivity;
import com.welsatix.commercial.street.MXBusinessDirectActivity;
import com.welsatix.commercial.street.MXBusinessPreferentialDetailActivity;
import com.welsatix.commercial.street.MXBusinessRecommendAndPreferentialActivity;
import com.welsatix.commercial.street.MXBusinessSelectSearchActivity;
import com.welsatix.commercial.street.MXCardDrawActivity;
import com.welsatix.commercial.street.MXEditCategoryActivity;
import com.welsatix.commercial.street.MainActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.constdata.CategoryIconData;
import com.welsatix.custom.view.TimeSlideViewpager;
import com.welsatix.jsonclass.PreferentialInfo;
import com.welsatix.table.AdImage;
import com.welsatix.table.CategoryInfo;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Fragment shown as the home tab; other tabs are reached through the static MainActivity.instance.
 */
public class FragmentMXHomePage extends BaseFragment {
	/**
	 * Sellers shown below the header: replaced on LOAD_AGAIN, appended on LOAD_MORE.
	 */
	private ArrayList<PreferentialInfo> dataList = null;
	private MXBusinessPreferentialAdapter dataAdapter = null;

	/**
	 * Markers for loadType; any value other than LOAD_AGAIN makes ajaxCallBack append and swap
	 * footers instead of replacing.
	 */
	private final int	LOAD_AGAIN	= 100;
	private final int	LOAD_MORE	= 101;
	private int			loadType	= LOAD_AGAIN;

	/**
	 * Last list scroll offsets, recorded when the scroll state changes and restored after an
	 * append.
	 */
	private int			scrollX		= 0;
	private int			scrollY		= 0;
	
	private PullToRefreshListView pullToRefreshListView = null;
	private ListView dataListView;
	private TimeSlideViewpager timeSlideViewpager;
	private ImageView mx_home_page_search = null;
	private ImageView mx_home_page_area = null;
	private TextView mx_home_page_title = null;
	private TextView mx_home_page_to_business_direct;
	private TextView mx_home_page_to_card_draw;
	private TextView mx_home_page_to_business_preferential;
	private TextView home_store,home_street,home_life,home_msg;
	/**
	 * headerView is the list header holding the banner, grid and shortcuts; footView and loadView
	 * are alternative footers that ajaxCallBack swaps.
	 */
	private View headerView = null;
	private View footView = null;
	private View loadView = null;

	private FinalBitmap	 finalBitmap;
	/**
	 * adImageDao receives slot-1 ads from ad1; adImages is the slot-2 list the banner displays.
	 */
	private Dao<AdImage, Integer>	adImageDao	= null;
	private ArrayList<AdImage>		adImages;

	private MXHotCategoryAdapter hotCategoryAdapter;
	/**
	 * Copy of ApplicationMinXin.userDefineCategory plus one trailing entry that opens category
	 * editing.
	 */
	private ArrayList<CategoryInfo> categories;
	
	/**
	 * Placeholder image value; the banner's image setter shows the default drawable for it.
	 */
	private final String NO_AD_IMAGE = "NO_AD_IMAGE";
	private String cityId;
	
	/**
	 * Slot-1 ads are only stored: a non-empty list replaces the whole table, while an empty list,
	 * a failed status or a network failure leaves it untouched and the banner is not changed.
	 */
	AjaxCallBack<String> ad1 = new AjaxCallBack<String>(){
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				if (BaseUtils.IsNotEmpty(t) && JSONParser.getStringFromJsonString("status", t).equals("1")) {
					String data = JSONParser.getStringFromJsonString("data", t);
					String adv_list = JSONParser.getStringFromJsonString("adv_list", data);
					ArrayList<AdImage> ads = (ArrayList<AdImage>) (ArrayList<?>) JSONParser.JSON2Array(adv_list,AdImage.class);
					if(ads != null && ads.size() > 0){
						// All rows are deleted before inserting, so the table holds exactly the
						// latest list.
						adImageDao.delete(adImageDao.queryForAll());
						for(AdImage ad : ads){
							adImageDao.create(ad);
						}
					}
				}else{
					LG.e(getClass(),(JSONParser.getStringFromJsonString("error_desc", t))+ "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}
	};
	/**
	 * Slot-2 ads feed the banner: a non-empty list replaces adImages, a non-success status or
	 * failure clears it, and a success with an empty list keeps the previous ads.
	 */
	AjaxCallBack<String> ad2 = new AjaxCallBack<String>(){
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				if (BaseUtils.IsNotEmpty(t) && JSONParser.getStringFromJsonString("status", t).equals("1")) {
					String data = JSONParser.getStringFromJsonString("data", t);
					String adv_list = JSONParser.getStringFromJsonString("adv_list", data);
					ArrayList<AdImage> ads = (ArrayList<AdImage>) (ArrayList<?>) JSONParser.JSON2Array(adv_list,AdImage.class);
					
					if(ads!=null&&ads.size() > 0){
						// Cleared before addAll so repeated refreshes do not accumulate ads.
						if(adImages.size() > 0){
							adImages.clear();
						}
						adImages.addAll(ads);
					}
				}else{
					if(adImages.size() > 0){
						adImages.clear();
					}
					LG.e(getClass(),(JSONParser.getStringFromJsonString("error_desc", t))+ "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Called even after a caught exception, so the banner always gets the current list or
			// the placeholder.
			initADData();
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if(adImages.size() > 0){
				adImages.clear();
			}
			initADData();
		}
	};
	
	/**
	 * Runs on the pull gesture and from refreshData: stamps the last-updated label, forces
	 * LOAD_AGAIN, then re-requests the first seller page and both ad slots.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> onUpdateListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			try {
				// A failure formatting the label is caught so the refresh itself still proceeds.
				String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadType = LOAD_AGAIN;
			refreshRecommendList();
			
			//更新广告图片
			getTurnAdImage();
			
		}
	};
	
	/**
	 * Seller-list response handler; it stops the refresh indicator first so the spinner ends
	 * whatever the outcome.
	 */
	AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>(){
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			closeHeadView();
			try {
				if (BaseUtils.IsNotEmpty(t)) {
					if (JSONParser.getStringFromJsonString("status", t).equals("1")) {
						String data = JSONParser.getStringFromJsonString("data", t);
						String preferential_list_str = JSONParser.getStringFromJsonString("seller_list", data);
						ArrayList<PreferentialInfo> preferential_list = (ArrayList<PreferentialInfo>) (ArrayList<?>) JSONParser.JSON2Array(preferential_list_str,PreferentialInfo.class);
						
						// Replace mode: the list is rebuilt from this response only and scrolled
						// back to the top.
						if(loadType == LOAD_AGAIN){
							dataList.clear();
							dataList.addAll(preferential_list);
							dataAdapter.notifyDataSetChanged();
							resetPose();
						} else {
							// Append mode: the loading footer is replaced by the normal footer
							// before the new rows are added.
							dataListView.removeFooterView(loadView);
							dataListView.addFooterView(footView);
							if(preferential_list.size() == 0){
								C.showToast(getActivity(),R.string.noMoreDataShow,0);
							}else{
								dataList.addAll(preferential_list);
								dataAdapter.notifyDataSetChanged();
								// Restores the offsets recorded by the scroll listener after the
								// adapter refresh.
								dataListView.scrollTo(scrollX, scrollY);
							}
						}
					} else {
						// A non-success status or an empty body leaves the list unchanged and only
						// scrolls to the top.
						resetPose();
					}
				}else{
					resetPose();
				}
			} catch (Exception e) {
				// When parsing or updating throws, replace mode scrolls to the top; append mode
				// restores the normal footer and shows the no-more-data toast.
				if(loadType == LOAD_AGAIN){
					resetPose();
				}else{
					dataListView.removeFooterView(loadView);
					dataListView.addFooterView(footView);
					C.showToast(getActivity(),R.string.noMoreDataShow,0);
				}
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Network failure only stops the refresh indicator; the current list stays.
			closeHeadView();
		}
	};
	
	/**
	 * One listener for every header, title-bar and footer control, dispatched by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mx_home_page_search:
				goActivity(MXBusinessSelectSearchActivity.class);
				break;
			case R.id.loadMoreView:
				if(dataListView != null){
					// cId is a static field read by the opened activity; "" here, unlike the
					// category grid, which stores a category cid.
					MXBusinessRecommendAndPreferentialActivity.cId = "";
					goActivity(MXBusinessRecommendAndPreferentialActivity.class);
				}
				break;
			case R.id.mx_home_page_to_business_preferential:
				MXBusinessRecommendAndPreferentialActivity.cId = "";
				goActivity(MXBusinessRecommendAndPreferentialActivity.class);
				break;
			case R.id.mx_home_page_to_business_direct:
				MXBusinessDirectActivity.cId = "";
				goActivity(MXBusinessDirectActivity.class);
				break;
			case R.id.mx_home_page_to_card_draw:
				goActivity(MXCardDrawActivity.class);
				break;
			case R.id.home_store:
				// Switches tabs on the main activity through its static instance: 1 store, 2
				// street, 3 messages.
				MainActivity.instance.setPage(1);
				break;
			case R.id.home_street:
				MainActivity.instance.setPage(2);
				break;
			case R.id.home_life:
				// Life payments open only after a server check succeeds.
				detectionRecharge();
				break;
			case R.id.home_msg:
				MainActivity.instance.setPage(3);
				break;
			case R.id.mx_home_page_area:
				// Opens the check activity with the AREA ordinal under "FragmentCheckKey".
				goActivity(FragmentCheckActivity.class, "FragmentCheckKey", FragmentCheckActivity.activityTag.AREA.ordinal());
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the header and footers are attached to the list later.
		View view = inflater.inflate(R.layout.mx_home_page_view, null);
		headerView = inflater.inflate(R.layout.mx_home_page_header_view, null);

		mx_home_page_to_business_direct = (TextView)headerView.findViewById(R.id.mx_home_page_to_business_direct);
		mx_home_page_to_card_draw = (TextView)headerView.findViewById(R.id.mx_home_page_to_card_draw);
		mx_home_page_to_business_preferential = (TextView)headerView.findViewById(R.id.mx_home_page_to_business_preferential);
		
		home_store	= (TextView)headerView.findViewById(R.id.home_store);
		home_street = (TextView)headerView.findViewById(R.id.home_street);
		home_life = (TextView)headerView.findViewById(R.id.home_life);
		home_msg = (TextView)headerView.findViewById(R.id.home_msg);
		
		// Both calls search headerView, so they must run after it is inflated.
		initHotCategory();
		
		initAdViewPagerWidget(headerView);
		
		mx_home_page_search = (ImageView)view.findViewById(R.id.mx_home_page_search);
		mx_home_page_area = (ImageView)view.findViewById(R.id.mx_home_page_area);
		mx_home_page_title = (TextView)view.findViewById(R.id.mx_home_page_title);
		footView = (View)inflater.inflate(R.layout.foot_layout, null);
		loadView = (View)inflater.inflate(R.layout.foot_load_more_layout, null);
		
		// The footer button opens the full recommendation screen instead of paging more rows here.
		Button loadMoreView = (Button)footView.findViewById(R.id.loadMoreView);

		if(onClickListener!=null){
			mx_home_page_search.setOnClickListener(onClickListener);
			mx_home_page_area.setOnClickListener(onClickListener);
			
			mx_home_page_to_business_direct.setOnClickListener(onClickListener);
			mx_home_page_to_card_draw.setOnClickListener(onClickListener);
			mx_home_page_to_business_preferential.setOnClickListener(onClickListener);
			
			home_store.setOnClickListener(onClickListener);
			home_street.setOnClickListener(onClickListener);
			home_life.setOnClickListener(onClickListener);
			home_msg.setOnClickListener(onClickListener);
			
			loadMoreView.setOnClickListener(onClickListener);
		}
		
		// Needs headerView and footView to exist, since it attaches them to the list.
		initListView(view);
		
		// Sent before initWidgetData creates dataList and dataAdapter; the response is handled in
		// ajaxCallBack.
		refreshRecommendList();
		initWidgetData();
		return view;
	}

	/**
	 * 热门分类数据
	 */
	public void initHotCategory() {
		// A fresh list that the adapter below shares, so later in-place rebuilds only need
		// notifyDataSetChanged.
		categories = new ArrayList<CategoryInfo>();
		refreshHotCategoryData();
		
		hotCategoryAdapter = new MXHotCategoryAdapter(mActivity, categories);
		
		GridView mx_home_page_hot_category_gridview = (GridView) headerView
				.findViewById(R.id.mx_home_page_hot_category_gridview);
		mx_home_page_hot_category_gridview.setAdapter(hotCategoryAdapter);
		
		mx_home_page_hot_category_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The trailing entry is recognised by the name refreshHotCategoryData
						// gives it.
						if(categories.get(position).name.equals("更多分类")){ // 更多分类
							goActivity(MXEditCategoryActivity.class);
						}else{
							// Any other category opens the recommendation screen filtered by its
							// cid through the static cId.
							MXBusinessRecommendAndPreferentialActivity.cId = categories
									.get(position).cid + "";
							
							goActivity(MXBusinessRecommendAndPreferentialActivity.class);
						}
					}
				});
		
	}
	
	
	/* 广告条控件 */
	private void initAdViewPagerWidget(View view) {
		// Banner setup: sizes it to the screen, creates the image loader and DAO, wires clicks and
		// image binding, then requests ads.
		timeSlideViewpager = (TimeSlideViewpager) view.findViewById(R.id.horViewpager);

		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		finalBitmap = FinalBitmap.create(mActivity);
		adImageDao = ormOpearationDao.getDao(AdImage.class);
		adImages = new ArrayList<AdImage>();

		ViewGroup.LayoutParams vlp = timeSlideViewpager.getLayoutParams();
		// Keeps a 16:9 banner; for example, a width of 1080 gives 1080 * 9 / 16 = 607 with integer
		// division.
		vlp.height = (int) (width * 9 / 16);
		timeSlideViewpager.setLayoutParams(vlp);
		// jump_way 1 with a type opens an in-app screen; jump_way 2 with a url opens a browser
		// view. Other values do nothing.
		timeSlideViewpager.setOnPagerClickListener(new TimeSlideViewpager.OnPageClick() {
			@Override
			public void OnClickListener(int position) {

				if (adImages.get(position).jump_way == 1&& BaseUtils.IsNotEmpty(adImages.get(position).adv_type)) {

					// Fallback id used when extra_id is 0; otherwise extra_id becomes the id.
					String cid = "181";
					
					if(adImages.get(position).extra_id != 0){
						cid = adImages.get(position).extra_id + "";
					}
					// "shop" and "shangjia" open seller details via shop_id; "sjzd" and "business"
					// open the direct screen via cId; other types do nothing.
					if (adImages.get(position).adv_type.equals("shop")) {
						MXBusinessPreferentialDetailActivity.shop_id = cid;
						Intent intent = new Intent();
						intent.setClass(mActivity,MXBusinessPreferentialDetailActivity.class);
						mActivity.startActivity(intent);
					} else if(adImages.get(position).adv_type
							.equals("shangjia")) {
						MXBusinessPreferentialDetailActivity.shop_id = cid;
						Intent intent = new Intent();
						intent.setClass(mActivity,MXBusinessPreferentialDetailActivity.class);
						mActivity.startActivity(intent);
					} else if(adImages.get(position).adv_type
							.equals("sjzd")) {
						MXBusinessDirectActivity.cId = cid;
						Intent intent = new Intent();
						intent.setClass(mActivity,MXBusinessDirectActivity.class);
						mActivity.startActivity(intent);
					} else if(adImages.get(position).adv_type.equals("business")){
						MXBusinessDirectActivity.cId = cid;
						Intent intent = new Intent();
						intent.setClass(mActivity,MXBusinessDirectActivity.class);
						mActivity.startActivity(intent);
					}
				}
				if (adImages.get(position).jump_way == 2&& BaseUtils.IsNotEmpty(adImages.get(position).url)) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					String uri = adImages.get(position).url;
					if(!uri.contains("http")){
						uri = "http://" + adImages.get(position).url;
					}
					Uri content_url = Uri.parse(uri);
					intent.setData(content_url);
					// startActivity throws when no app handles the VIEW intent; that is caught and
					// logged.
					try {
						mActivity.startActivity(intent);
					} catch (Exception e) {
						Log.i("result", "链接地址不对! " + uri);
					}
				}
			}
		});
		timeSlideViewpager.setImageResouce(new TimeSlideViewpager.SetResouce() {
			@Override
			public void setImageResouce(ImageView imageView, AdImage pagerData) {
				// Real images load at screen width by 9/16 of it; the placeholder or an empty img
				// shows the default drawable.
				if(!NO_AD_IMAGE.equals(pagerData.img) && BaseUtils.IsNotEmpty(pagerData.img)){
					finalBitmap.display(imageView, pagerData.img, C.SCR_W, C.SCR_W * 9 / 16);
				}else{
					imageView.setImageResource(R.drawable.default_ad_2);
				}
			}
		});
		
		// Requested last, after adImages exists, because ad2 writes into it.
		getTurnAdImage();
	}
	
	/**
	 * 获取广场顶部轮换广告
	 */
	public void getTurnAdImage(){
		// Slot 1 goes to the database through ad1 and slot 2 to the banner through ad2.
		ConnectManager.getInstance().getBusinessAD(1, ad1);
		ConnectManager.getInstance().getBusinessAD(2, ad2);
	}
	

	/**
	 * Guarantees the banner at least one page: an empty list is replaced by a new list holding one
	 * placeholder ad.
	 */
	private void initADData(){
		if (adImages == null || adImages.size() < 1) {
			adImages = new ArrayList<AdImage>();
			AdImage ad = new AdImage();
			ad.img = NO_AD_IMAGE;
			adImages.add(ad);
		}
		timeSlideViewpager.setData(adImages);
	}
	


	/**
	 * 商家列表布局
	 * @param view
	 */
	private void initListView(View view) {
		// Replaces the layout's ListView with a PullToRefreshListView at the same child index and
		// with the same layout params.
		ListView	lv	= (ListView) view.findViewById(R.id.mx_home_page_listview);
		ViewGroup parent = ((ViewGroup) lv.getParent());
		int lvIndex = parent.indexOfChild(lv);
		parent.removeViewAt(lvIndex);

		pullToRefreshListView = new PullToRefreshListView(mActivity);
		parent.addView(pullToRefreshListView, lvIndex, lv.getLayoutParams());

		// Header, footer and adapter go on the inner ListView, not on the pull-to-refresh wrapper.
		dataListView = pullToRefreshListView.getRefreshableView();
		dataListView.setCacheColorHint(mActivity.getResources().getColor(com.android.utils.R.color.cacheColor));
		dataListView.setDivider(resources.getDrawable(R.color.mx_divider_line_bg));
		dataListView.setSelector(resources.getDrawable(com.android.utils.R.color.transparent));
		dataListView.setDividerHeight(1);
		dataListView.addHeaderView(headerView);
		dataListView.addFooterView(footView);
	}

	private void initWidgetData() {

		dataList = new ArrayList<PreferentialInfo>();
		
		// The title is set only when both city and town names exist, joined city first.
		if(C.cityPlace != null && C.townPlace != null && BaseUtils.IsNotEmpty(C.cityPlace.name) && BaseUtils.IsNotEmpty(C.townPlace.name)){
			String cur = C.cityPlace.name + C.townPlace.name;
			refrehMainTitle(cur);
		}
		
		dataAdapter = new MXBusinessPreferentialAdapter(mActivity.getApplicationContext(), dataList,true);
		dataListView.setAdapter(dataAdapter);
		
		if(onUpdateListener != null){
			pullToRefreshListView.setOnRefreshListener(onUpdateListener);
		}

		dataListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Records offsets on each state change for ajaxCallBack to restore after
				// appending.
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
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The first two positions are treated as non-data: position 2 maps to dataList
				// index 0, and positions 0 and 1 give -2 and -1 and are ignored.
				int factPosition = position - 2;
				LG.e(getClass(),"-------->click" + position + "----->factPosition" + factPosition);
				// Also rejects positions past the data, such as the footer.
				if(-1 < factPosition && factPosition < dataList.size()){
					PreferentialInfo entity = dataList.get(factPosition);
					// Only sellers with is_join above 0 open details; others show a toast.
					if(entity.is_join > 0){
						MXBusinessPreferentialDetailActivity.shop_id = entity.shop_info_id + "";
						Intent intent = new Intent();
						intent.setClass(mActivity,MXBusinessPreferentialDetailActivity.class);
						mActivity.startActivity(intent);
					}else{
						C.showToast(mActivity,"该商家还未入驻广告位!");
					}
				}
			}
		});
	}
	
	/*
	 * 初始化主页商家推荐列表
	 */
	private void refreshRecommendList(){
		// Uses the selected town id, or a fixed fallback id when none is selected.
		cityId = C.townPlace != null ? C.townPlace.id + "" : "349";
		ConnectManager.getInstance().getRecommendPreferentialList("0", "10", cityId,0, "", 2, 0, 1, 0, "", "", "1", ajaxCallBack);
	}
	
	/**
	 * Ignores empty titles and calls made before the title view exists.
	 */
	public void refrehMainTitle(String title){
		if(mx_home_page_title != null && !TextUtils.isEmpty(title))
		mx_home_page_title.setText("" + title);
	}
	
	/**
	 * 获取热门分类信息
	 */
	public void getHotCategory(){
		// Fetches hot categories; only a non-empty result replaces the global list and refreshes
		// the grid.
		cityId = C.townPlace != null ? C.townPlace.id + "" : "349";
		ConnectManager.getHotCategory(cityId, null, new HttpAfinalUtil.HttpGetCallback() {
			@Override
			public void onSuccess(String dataMsg) {
				String category_list = JSONParser.getStringFromJsonString("category_list", dataMsg);
				ArrayList<CategoryInfo> hot = (ArrayList<CategoryInfo>)(ArrayList<?>)JSONParser.JSON2Array(category_list, CategoryInfo.class);
				if(hot.size() > 0){
					if(ApplicationMinXin.userDefineCategory != null){
						// The old global list is cleared before being replaced; categories is a
						// separate copy and is unaffected.
						ApplicationMinXin.userDefineCategory.clear();
					}
					
					ApplicationMinXin.userDefineCategory = hot;
					refreshHotCategory();
				}
			}
			
			@Override
			public void onStart() {}
			
			@Override
			public void onLoading(long count, long current) {}
			
			@Override
			public void onFailure(String failMsg) {
				Log.e("ConnectManager", "getHotCategory() ==>" + failMsg);
			}
		});
	}
	
	/**
	 * Rebuilds categories in place from the global list, saves it, appends the "more" entry and
	 * assigns icons by cid.
	 */
	private void refreshHotCategoryData(){

		if(categories.size() > 0)
			categories.clear();
		
		categories.addAll(ApplicationMinXin.userDefineCategory);
		
		// Saved before the "more" entry is appended, so the stored JSON holds only real
		// categories.
		applicationMinXin.getSoftwareSP().setValue(C.USER_DEFINE_CATEGORY, JSON.toJSONString(ApplicationMinXin.userDefineCategory));
		
		CategoryInfo more = new CategoryInfo();
		more.icon = R.drawable.category_more;
		more.name = "更多分类";
		categories.add(more);

		try {
			// The loop covers every entry, the appended one included, so its icon comes from the
			// lookup for its cid.
			for(CategoryInfo entity : categories){
				entity.icon = CategoryIconData.getInstance().getCategoryIcon(entity.cid + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs hotCategoryAdapter, so it must not run before onCreateView.
	 */
	public void refreshHotCategory(){
		refreshHotCategoryData();
		hotCategoryAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs the same path as a pull gesture by calling the listener directly.
	 */
	public void refreshData(){
		onUpdateListener.onRefresh(pullToRefreshListView);
	}
	
	/**
	 * 检测是否可以缴费，成功后进入生活缴费列表
	 */
	private void detectionRecharge(){
		String url = "http://gateway.example//app_gateway/app/is_pay_cost";

		HttpAfinalUtil.HttpGet(url, new HttpAfinalUtil.HttpGetCallback() {

			@Override
			public void onSuccess(String dataMsg) {
				goActivity(LifeRechargeListActivity.class);
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onFailure(String failMsg) {
				Log.i("result", failMsg);
				C.showToast(mActivity, failMsg, 0);
			}
		});
	}
	
	
	/**
	 * Ends the pull-to-refresh animation and refreshes the adapter; the null checks cover calls
	 * before the views exist.
	 */
	private void closeHeadView(){
		if(pullToRefreshListView != null){
			pullToRefreshListView.onRefreshComplete();
		}
		if(dataAdapter != null){
			dataAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Selecting position 0 scrolls the list back to the top.
	 */
	public void resetPose(){
		if(dataListView != null){
			dataListView.setSelection(0);
		}
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}
}
