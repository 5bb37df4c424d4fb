/*
 * Shows a paged list of comments, either for one goods item or for a shop, depending on whether
 * the intent carries a non-empty goods id. onCreate calls initView, which reads the extras, picks
 * the backing list and adapter, and attaches a header with the total count; onCreate then requests
 * the first batch. Goods comments are paged by page number, with pageTotal taken from each
 * response. Shop comments are paged by sending the id of the last loaded comment as the start id.
 * A clickable footer triggers the next load and is swapped for a loading footer while the request
 * runs; the callbacks restore the clickable footer only when more comments remain, then refresh
 * the adapter.
 */
package com.welsatix.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsatix.adapter.StoreCommodityCommentListAdapter;
import com.welsatix.adapter.StoreMerchantMommentList;
import com.welsatix.commercial.street.BaseActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.jsonclass.CommentInfo;
import com.welsatix.jsonclass.CommentList;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class StoreCommentListActivity extends BaseActivity{
	
	public static final String SHOPIDKEY = "shopid";
	public static final String GOODSIDKEY = "goodsid";
	public static final String NAMEKEY = "name";
	
	private BaseAdapter adapter;
	private ArrayList<CommentList> datas;
	private ArrayList<CommentInfo> comentList;
	private ListView dListView;
	
	private LayoutInflater inflater;
	private View footView,loadView = null;
	private String shop_id,goods_id;
	private View head;
	private TextView review_count;
	private String name;
	/**
	 * page is the last goods page requested and pageTotal the page count from the latest goods
	 * response; together they decide whether the load-more footer is shown.
	 */
	private int page =1;
	private int pageTotal=1;
	private boolean isCommodity = true;	//判断是点评商品还是点评商家
	/**
	 * Tells the shop callbacks whether to replace the list (first load) or append to it; it is set
	 * on the first footer click and is not reset afterwards.
	 */
	private boolean loadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_common_list);
		inflater = LayoutInflater.from(mActivity);
		initView();
		// isCommodity is only set inside initView, so initView must run before this branch.
		if(isCommodity){
			getCommodityComment(1);
		}else{
			// A start id of "0" asks for the first shop batch.
			getMerchantComment("0");
		}
		
	}
	
	private void initView(){
		Intent it = getIntent();
		if(it != null){
			goods_id = it.getStringExtra(StoreCommentListActivity.GOODSIDKEY);
			shop_id = it.getStringExtra(StoreCommentListActivity.SHOPIDKEY);
			name = it.getStringExtra(StoreCommentListActivity.NAMEKEY);
		}
		if(name == null || "".equals(name)){
			name = "评论";
		}
		// A missing or empty goods id switches the screen to shop comments.
		if(goods_id == null || "".equals(goods_id)){
			isCommodity = false;
		}else{
			isCommodity = true;
		}
		
		datas = new ArrayList<CommentList>();
		comentList = new ArrayList<CommentInfo>();
		footView = inflater.inflate(R.layout.foot_layout, null);
		loadView = inflater.inflate(R.layout.foot_load_more_layout, null);
		head = inflater.inflate(R.layout.store_comment_head, null);
		review_count = (TextView) head.findViewById(R.id.review_count);
		review_count.setText("共0条评论");
		dListView = (ListView) findViewById(R.id.user_distributor_list);
		Button loadMoreView = (Button) footView.findViewById(R.id.loadMoreView);
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.headLayout);
		TextView title = (TextView)findViewById(R.id.user_message_title);
		Button back = (Button)findViewById(R.id.user_message_back);
		rl.setBackgroundResource(R.drawable.store_title_back);
		title.setText(name);
		title.setTextColor(getResources().getColor(com.android.utils.R.color.white));
		back.setBackgroundResource(R.drawable.btn_back_write);
		back.setOnClickListener(listener);
		loadMoreView.setOnClickListener(listener);
		// The adapter is given the same list that the callbacks later fill, so
		// notifyDataSetChanged is enough to show new rows.
		if(isCommodity){	//点评商品
			adapter = new StoreCommodityCommentListAdapter(mActivity, datas);
		}else{	//点评商家
			adapter = new StoreMerchantMommentList(mActivity, comentList);
		}
		// The header is added before setAdapter, the order that older ListView versions require.
		dListView.addHeaderView(head);
		dListView.setAdapter(adapter);
	}
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_message_back:
				mActivity.finish();
				break;
			case R.id.loadMoreView:
				if(isCommodity){	//商品
					// For example, with page 3 and pageTotal 3, the footer is removed and a toast
					// is shown, and no request is made.
					if(page >= pageTotal){
						dListView.removeFooterView(footView);
						C.showToast(mActivity, R.string.noMoreDataShow, 0);
					}else{
						dListView.removeFooterView(footView);
						dListView.addFooterView(loadView);
						getCommodityComment(page+1);
					}
				}else{	//商家
					loadMore = true;
					dListView.removeFooterView(footView);
					dListView.addFooterView(loadView);
					// The id of the last loaded comment becomes the start id of the next batch;
					// the footer is only added after a non-empty batch, so the list is not empty
					// here.
					getMerchantComment(comentList.get(comentList.size()-1).id);
				}
				break;

			default:
				break;
			}
			
		}
	};
	
	private void getMerchantComment(String startid){
		// Without a shop id, nothing is requested and the list stays empty.
		if(shop_id == null || "".equals(shop_id)){
			return ;
		}
		ConnectManager.getInstance().getBusinessSendCommentList(shop_id,startid, "10", new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// A response is only used when it is non-empty and its status field is "1".
				if(BaseUtils.IsNotEmpty(t) && JSONParser.getStringFromJsonString("status", t).equals("1")){
					String data = JSONParser.getStringFromJsonString("data", t);
					String comment_list = JSONParser.getStringFromJsonString("comment_list", data);
					ArrayList<CommentInfo> preferential_list =  (ArrayList<CommentInfo>) JSONParser.JSON2Array(comment_list, CommentInfo.class);
					if(preferential_list != null && preferential_list.size() > 0){
						if(!loadMore){
							review_count.setText("共"+JSONParser.getStringFromJsonString("comment_count", data)+"条评论");
							if(comentList.size() > 0){
								comentList.clear();
							}
							comentList.addAll(preferential_list);	
							// The first item's shop_comments is read as the total and compared
							// with the loaded count; for example, 25 against 10 adds the footer,
							// while 25 against 25 after the third batch leaves it off.
							if(comentList.get(0).shop_comments > comentList.size()){
								dListView.addFooterView(footView);
							}	
						}else{
							comentList.addAll(preferential_list);
							dListView.removeFooterView(loadView);
							if(comentList.get(0).shop_comments > comentList.size()){
								dListView.addFooterView(footView);
							}
						}
					}else{
						// An empty batch during load-more means nothing remains, so the loading
						// footer is dropped without restoring the clickable one.
						if(loadMore){
							dListView.removeFooterView(loadView);
							C.showToast(mActivity, R.string.noMoreDataShow, 0);
						}
					}
					adapter.notifyDataSetChanged();
				}else if(loadMore){
					dListView.removeFooterView(loadView);
					dListView.addFooterView(footView);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(loadMore){
					dListView.removeFooterView(loadView);
					C.showToast(mActivity, R.string.noMoreDataShow, 0);
				}else{
					C.showToast(mActivity, strMsg, 0);
				}
			}
			
		});
	}
	
	private void getCommodityComment(int p){
		// page is set before the id check and the request so the callbacks can read which page was
		// asked for; onFailure rolls it back.
		page = p;
		if(goods_id == null || "".equals(goods_id)){
			return ;
		}
		ConnectManager.getCommentList(goods_id, page, "10", new HttpAfinalUtil.HttpGetCallback() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(String dataMsg) {
				pageTotal = JSONParser.getIntForJsonString("pageTotal", dataMsg);
				String discuss_list = JSONParser.getStringFromJsonString("review_list", dataMsg);
				ArrayList<CommentList> comment = (ArrayList<CommentList>) JSONParser.JSON2Array(discuss_list, CommentList.class);
				if(comment != null && comment.size() > 0){
					if(1 == page){
						review_count.setText("共"+JSONParser.getStringFromJsonString("review_count", dataMsg)+"条评论");
						// The footer is added only when more than one page exists and no footer is
						// attached yet, which avoids a duplicate if page 1 is reloaded.
						if(pageTotal > 1 && dListView.getFooterViewsCount() == 0){
							dListView.addFooterView(footView);
						}
						if(datas.size() > 0){
							datas.clear();
						}
						datas.addAll(comment);						
					}else{
						 dListView.removeFooterView(loadView);
						 // For example, page 2 of 3 gets the clickable footer back, and page 3 of
						 // 3 does not.
						 if(page < pageTotal){
							 dListView.addFooterView(footView);
						 }
						 datas.addAll(comment);
					}
				}else if(1 != page){
					dListView.removeFooterView(loadView);
				}
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onLoading(long count, long current) {
				
			}
			
			@Override
			public void onFailure(String failMsg) {
				if(1 != page){
					// The page number is reverted so the next footer click retries the same page.
					page = page - 1;
					dListView.removeFooterView(loadView);
					dListView.addFooterView(footView);
				}else{
					C.showToast(mActivity, failMsg, 0);
				}
			}
		});
	}

}
