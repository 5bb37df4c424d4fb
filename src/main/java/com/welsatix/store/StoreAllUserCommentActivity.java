/*
 * Shows a paged list of user comments with two Toolbar tabs, shop comments and goods comments, and
 * a load-more button as the list footer. The fields page, pageTotal and review_type record the
 * last requested page and tab. getAllComment sets them before each request, and its success
 * callback replaces the list for page 1 or appends to it for later pages. While a further page
 * loads, the footer switches from the button (footView) to a loading view (loadView). Tapping a
 * row opens the shop detail or the goods detail, depending on the current tab.
 */
package com.welsatix.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.welsatix.adapter.StoreUserAllCommentListAdapter;
import com.welsatix.commercial.street.BaseActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.Toolbar;
import com.welsatix.jsonclass.ALlUserComment;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description:查看所有用户评论
 */
public class StoreAllUserCommentActivity extends BaseActivity {
	private Toolbar toolbar;
	private ListView review_list;
	/**
	 * page is the last requested page and pageTotal comes from the server. review_type matches the
	 * toolbar index: 0 for shop comments, 1 for goods comments.
	 */
	private int page = 1, pageTotal = 1, review_type = 0;
	private ArrayList<ALlUserComment> datas;
	private StoreUserAllCommentListAdapter adapter;
	private View footView, loadView = null;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_alluser_comment_list);
		inflater = LayoutInflater.from(mActivity);
		initView();
		initToolbar();
		getAllComment(1, 0);
	}

	private void initView() {
		datas = new ArrayList<ALlUserComment>();
		footView = inflater.inflate(R.layout.foot_layout, null);
		loadView = inflater.inflate(R.layout.foot_load_more_layout, null);
		Button loadMoreView = (Button) footView.findViewById(R.id.loadMoreView);
		toolbar = (Toolbar) findViewById(R.id.search_item_view);
		Button user_back = (Button) findViewById(R.id.user_back);
		review_list = (ListView) findViewById(R.id.commodity_list);
		user_back.setOnClickListener(listener);
		loadMoreView.setOnClickListener(listener);
		adapter = new StoreUserAllCommentListAdapter(mActivity, datas);
		review_list.setAdapter(adapter);
		review_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ALlUserComment info = (ALlUserComment) parent.getItemAtPosition(position);
				if (info == null) {
					return;
				}
				// Tab 0 opens the merchant detail with the shop id and seller id, and tab 1 opens
				// the commodity detail with the goods id.
				switch (review_type) {
				case 0:// 商铺评论
					 
					Intent it = new Intent(mActivity, StoreMerchantDetailActivity.class);
					it.putExtra("shopid", info.shop_id);
					it.putExtra("shopuid", info.seller_id);
					startActivity(it);
					mActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					break;
				case 1:// 商品评价

					goActivity(StoreCommodityDetailActivity.class,"goodsid", info.goods_id);
					break;
				}
			}
		});
	}

	private void initToolbar() {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(Toolbar.SHOW_NAME, "商铺评论");
		data.add(map);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put(Toolbar.SHOW_NAME, "商品评论");
		data.add(map2);
		toolbar.setDataList(data);
		toolbar.setSelect(0);
		toolbar.setOnItemClick(new Toolbar.OnItemClick() {

			@Override
			public void onItemClick(int index, int flag) {
				// Switching tabs always restarts at page 1, with the tab index used as the type.
				getAllComment(1, index);
			}
		});
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_back:
				mActivity.finish();
				break;
			case R.id.loadMoreView:
				// Once page has reached pageTotal, the button footer is dropped for good.
				// Otherwise the loading footer replaces it while page + 1 is requested.
				if (page >= pageTotal) {
					review_list.removeFooterView(footView);
					C.showToast(mActivity, Integer.valueOf(R.string.noMoreDataShow), Toast.LENGTH_SHORT);
				} else {
					review_list.removeFooterView(footView);
					review_list.addFooterView(loadView);
					getAllComment(page + 1, review_type);
				}
				break;
			}
		}
	};

	private void getAllComment(int p, int type) {
		// The fields are set before the request so the callbacks know which page and tab the
		// response belongs to.
		page = p;
		review_type = type;
		// The user is identified by "username#uid" encrypted with C.DES_KEY, and pages are
		// requested 10 rows at a time.
		ConnectManager.getAllUserComment(
				C.getDesStr(applicationMinXin.userInfo.username + "#" + applicationMinXin.userInfo.uid, C.DES_KEY), 
				page, "10", review_type, new HttpAfinalUtil.HttpGetCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String dataMsg) {
				pageTotal = Integer.parseInt(JSONParser.getStringFromJsonString( "pageTotal", dataMsg));
				String reviewlist = JSONParser.getStringFromJsonString("review_list",dataMsg);
				ArrayList<ALlUserComment> review = (ArrayList<ALlUserComment>) JSONParser.JSON2Array(reviewlist, ALlUserComment.class);
				if (review.size() > 0) {
					if (1 == page) {
						// On page 1 the button footer is added only when there is more than one
						// page and no footer is attached. It is removed when there is only one
						// page. For example, pageTotal 3 adds it.
						if (pageTotal > 1&& review_list.getFooterViewsCount() == 0) {
							review_list.addFooterView(footView);
						} else if (pageTotal < 2 && review_list.getFooterViewsCount()> 0) {
							review_list.removeFooterView(footView);
						}
						if (datas.size() > 0) {
							datas.clear();
						}
						datas.addAll(review);
					} else {
						// Later pages are appended and the loading footer is removed. The button
						// returns only while page < pageTotal, so page 3 of 3 leaves no footer.
						datas.addAll(review);
						review_list.removeFooterView(loadView);
						if (page < pageTotal) {
							review_list.addFooterView(footView);
						}
					}
				} else {
					// An empty later page reports that there is no more data and drops the loading
					// footer. An empty first page clears the list and its button.
					if (1 != page) {
						C.showToast(mActivity, Integer.valueOf(R.string.noMoreDataShow),Toast.LENGTH_SHORT);
						review_list.removeFooterView(loadView);
					} else {
						datas.clear();
						review_list.removeFooterView(footView);
					}
				}
				// The adapter is given the current tab so it renders each row for shop or goods
				// comments.
				adapter.setType(review_type);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onFailure(String failMsg) {
				// A failed later page rolls page back, so the next tap requests the same page
				// again, and the button footer is restored. A failure on page 1 only shows the
				// message.
				if (1 != page) {
					page--;
					review_list.removeFooterView(loadView);
					review_list.addFooterView(footView);
				} else {
					C.showToast(mActivity, failMsg, Toast.LENGTH_SHORT);
				}
			}
		});
	}
}
