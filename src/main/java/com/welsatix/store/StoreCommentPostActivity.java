/*
 * Provides a form to post a comment made of three star ratings and text, sent either as a goods
 * comment tied to an order or as a shop comment. initView reads the intent extras: when both an
 * order id and an order goods id are present, the form posts a goods comment; otherwise it posts
 * for the shop id. Each rating the user changes updates a word label beside its bar. The send
 * button checks that the text is not empty, truncates the ratings to ints, builds a verify code
 * from the current user, and posts. On success it sets RESULT_OK and finishes.
 */
package com.welsatix.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welsatix.commercial.street.BaseHaveTopBackActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.common.SingleResultCallBack;
import com.welsatix.constdata.C;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;

public class StoreCommentPostActivity extends BaseHaveTopBackActivity {
	
	public static final String ORDERIDKEY = "orderid";
	public static final String ORDER_GOODS_ID = "order_goods_id";
	public static final String SHOPIDKEY = "shopid";
	public static final String GOODSIDKEY = "goodsid";
	public static final String NAMEKEY = "name";
	private String order_id,order_goods_id,name,shop_id;
	private String goods_id;
	private RatingBar business_hj,business_cp,business_fw;
	private TextView business_hj_content,business_cp_content,business_fw_content;
	private EditText send_comment_hint;
	private Button send_comment;
	private boolean isCommodity = true;	//判断是点评商品还是点评商家

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_send_comment_view);
		initBack();
		initView();
	}
	
	private void initView(){
		Intent it = getIntent();
		if(it != null){
			order_id = it.getStringExtra(StoreCommentPostActivity.ORDERIDKEY);
			order_goods_id = it.getStringExtra(StoreCommentPostActivity.ORDER_GOODS_ID);
			goods_id = it.getStringExtra(StoreCommentPostActivity.GOODSIDKEY);
			shop_id = it.getStringExtra(StoreCommentPostActivity.SHOPIDKEY);
			name = it.getStringExtra(StoreCommentPostActivity.NAMEKEY);
		}
		if(name == null || "".equals(name)){
			name = "评论";
		}
		setTitle(name);
		setTitlecolor(getResources().getColor(com.android.utils.R.color.white));
		setTitleback(R.drawable.store_title_back);
		
		// Goods mode needs both order ids; if either is missing or empty, the comment goes to the
		// shop through shop_id.
		if(TextUtils.isEmpty(order_id) || TextUtils.isEmpty(order_goods_id)){
			isCommodity = false;
		}else{
			isCommodity = true;
		}
		business_hj = (RatingBar) findViewById(R.id.business_hj);
		business_cp = (RatingBar) findViewById(R.id.business_cp);
		business_fw = (RatingBar) findViewById(R.id.business_fw);
		business_hj_content = (TextView) findViewById(R.id.business_hj_content);
		business_cp_content = (TextView) findViewById(R.id.business_cp_content);		
		business_fw_content = (TextView) findViewById(R.id.business_fw_content);
		
		send_comment_hint = (EditText) findViewById(R.id.send_comment_hint);	
		send_comment = (Button) findViewById(R.id.send_comment);
		send_comment.setOnClickListener(onClickListener);
		business_hj.setOnRatingBarChangeListener(onRatingBarChangeListener);
		business_cp.setOnRatingBarChangeListener(onRatingBarChangeListener);
		business_fw.setOnRatingBarChangeListener(onRatingBarChangeListener);
		
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.send_comment:
				if(isCommodity){
					postCommodityComent();	
				}else{
					postMerchantComment();
				}				
				break;

			default:
				break;
			}
		}
	};
	
	RatingBar.OnRatingBarChangeListener onRatingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {
		
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			// Only changes made by the user update the label; ratings set in code leave it
			// unchanged.
			if(fromUser){
				String ratingContent;  
				// Ratings are matched exactly, so any value other than 5, 4 or 3 (for example 2,
				// or 4.5 if the bar allowed half steps) gets the last label.
				if(rating == 5){  
					ratingContent = "赞一个";  
				}else if(rating == 4){  
					ratingContent = "满意";  
				}else if(rating == 3){  
					ratingContent = "一般";  
				}else {  
					ratingContent = "不满意";  
				}
				// One listener serves all three bars, so the view id chooses which label to
				// update.
				switch (ratingBar.getId()) {
				case R.id.business_hj:
					business_hj_content.setText(ratingContent);
					break;
				case R.id.business_cp:
					business_cp_content.setText(ratingContent);
					break;
				case R.id.business_fw:
					business_fw_content.setText(ratingContent);
					break;

				default:
					break;
				}
				
			}
		}	
	};
	
	private void postMerchantComment(){
		String comment_content = send_comment_hint.getText().toString();
		// Only empty text is rejected; text made only of spaces is still posted.
		if(comment_content == null || "".equals(comment_content)){
			C.showToast(mActivity, "点评内容不能为空!");
		}else{
			// The cast truncates, so a rating of 3.5 is sent as 3.
			int surroundings_score = (int)business_hj.getRating();
			int product_score = (int)business_cp.getRating();
			int service_score = (int)business_fw.getRating();
			// uid and username are joined with "#" and passed to C.getDesStr with C.DES_KEY;
			// userInfo must be non-null here.
			String verify_code = C.getDesStr(String.valueOf(applicationMinXin.userInfo.uid) + "#"
					+ applicationMinXin.userInfo.username, C.DES_KEY);
			// The success hook is attached before the request is sent, so it is in place whenever
			// the response arrives.
			SingleResultCallBack singleResultCallBack = new SingleResultCallBack(mActivity, "点评商家", true);
			singleResultCallBack.setSuccessAjax(new SingleResultCallBack.SuccessAjax() {
				
				@Override
				public void excuteSuccess() {
					C.showToast(mActivity,"评论成功!", 0);
					// RESULT_OK lets the calling screen know that a comment was posted.
					setResult(Activity.RESULT_OK);
					mActivity.finish();
				}
			});
			ConnectManager.getInstance().sendBusinessComment(verify_code,shop_id, surroundings_score, product_score, service_score, comment_content, singleResultCallBack);
		}		
	}
	
	private void postCommodityComent(){
		String comment_content = send_comment_hint.getText().toString();
		if(comment_content == null || "".equals(comment_content)){
			C.showToast(mActivity, "点评内容不能为空!");
		}else{
			int surroundings_score = (int)business_hj.getRating();
			int product_score = (int)business_cp.getRating();
			int service_score = (int)business_fw.getRating();
			String verify_code = C.getDesStr(String.valueOf(applicationMinXin.userInfo.uid) + "#"
					+ applicationMinXin.userInfo.username, C.DES_KEY);
			
			// Unlike the shop request, this one sends the three scores as strings.
			ConnectManager.postMommentCommodity(verify_code, order_id, order_goods_id, goods_id, comment_content, String.valueOf(surroundings_score), String.valueOf(product_score), String.valueOf(service_score), new HttpAfinalUtil.HttpPostCallback() {
				
				@Override
				public void onSuccess(String dataMsg) {
					C.showToast(mActivity,"评论成功!", 0);
					setResult(Activity.RESULT_OK);
					mActivity.finish();
				}
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onLoading(long count, long current) {
					
				}
				
				@Override
				public void onFailure(String failMsg) {
					// On failure, only the message is shown and the form stays open with its
					// input, so the user can send again.
					C.showToast(mActivity, failMsg, 0);
				}
			});
		}		
	}
	
}
