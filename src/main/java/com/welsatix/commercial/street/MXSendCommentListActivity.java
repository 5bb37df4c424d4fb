/*
 * Shows a merchant's comment summary and the first page of its comments, and lets a logged-in user
 * post a new one. The caller fills the static fields shop_id and dataEntity before starting the
 * screen: dataEntity supplies the title and a provisional summary, and shop_id goes into each
 * request. loadComments puts the list area into a loading state and requests the newest ten
 * comments. firstPageCallBack then fills the summary from the reply and hands the list to a new
 * FragmentMXCommentList, or shows an empty or failed state. The retry view and the post button
 * share onClickListener, and a RESULT_OK return reloads the list.
 */
package com.welsatix.commercial.street;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welsatix.constdata.C;
import com.welsatix.fragment.FragmentMXCommentList;
import com.welsatix.jsonclass.CommentInfo;
import com.welsatix.jsonclass.PreferentialInfo;
import com.welsatix.store.StoreCommentPostActivity;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.JSONParser;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * A merchant's comments: the score summary on top and the paged list (FragmentMXCommentList)
 * below, plus "我要点评" to post one. shop_id and dataEntity are set by the caller before it starts
 * this screen.
 */
public class MXSendCommentListActivity extends BaseHaveTopBackActivity {

	/**
	 * Static, so it outlives this screen; it is read each time updateData runs.
	 */
	public static String shop_id = null;
	public static PreferentialInfo dataEntity = null;

	private TextView business_comment_avg_score, business_comment_count;
	private RatingBar business_comment_avg_score_rating, business_hj, business_cp, business_fw;
	private TextView business_hj_content, business_cp_content, business_fw_content;
	/**
	 * Replaced on each successful load that has comments; onDestroy removes the latest one.
	 */
	private FragmentMXCommentList fragmentMXCommentList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_send_comment_list_view);
		initBack();
		// Falls back to a fixed title when dataEntity is null or its name is empty.
		titleView.setText(dataEntity != null && BaseUtils.IsNotEmpty(dataEntity.name) ? dataEntity.name : "商家点评");
		initWidget();
		loadComments();
	}

	private void initWidget() {
		business_comment_avg_score = (TextView) findViewById(R.id.business_comment_avg_score);
		business_comment_count = (TextView) findViewById(R.id.business_comment_count);
		business_comment_avg_score_rating = (RatingBar) findViewById(R.id.business_comment_avg_score_rating);
		business_hj = (RatingBar) findViewById(R.id.business_hj);
		business_cp = (RatingBar) findViewById(R.id.business_cp);
		business_fw = (RatingBar) findViewById(R.id.business_fw);
		business_hj_content = (TextView) findViewById(R.id.business_hj_content);
		business_cp_content = (TextView) findViewById(R.id.business_cp_content);
		business_fw_content = (TextView) findViewById(R.id.business_fw_content);
		findViewById(R.id.i_want_comment).setOnClickListener(onClickListener);

		// Until the list arrives, the summary shows what the detail screen already had.
		if (dataEntity != null) {
			showSummary(dataEntity.seller_avg_score, dataEntity.shop_comments, dataEntity.surroundings_score,
					dataEntity.product_score, dataEntity.service_score);
		}
	}

	/** Loads the first page; the list fragment is shown once it arrives. */
	private void loadComments() {
		showUpdateing(R.id.mx_business_comment_list_fragment, "正在加载点评…");
		// Start id "0" and count "10" ask for the ten newest comments; firstPageCallBack handles
		// the reply.
		updateData(firstPageCallBack, "0", "10");
	}

	/** One page of comments of shop_id, starting after comment startId ("0" = from the newest). */
	public void updateData(AjaxCallBack<String> ajaxCallBack, String startId, String number) {
		// Reads shop_id at call time and delivers the reply only to the given callback, so a
		// caller can request another page with its own callback.
		ConnectManager.getInstance().getBusinessSendCommentList(shop_id, startId, number, ajaxCallBack);
	}

	/** Fills the score summary from the reply's data object. */
	public void refrshCommentInfo(CommentInfo entity) {
		if (entity == null) {
			return;
		}
		// The reply's own fields win when they are positive: comment_count over shop_comments, and
		// seller_avg_score over avg_score. For example, comment_count 0 with shop_comments 12
		// shows 共12条点评.
		int count = entity.comment_count > 0 ? entity.comment_count : entity.shop_comments;
		float avg = entity.seller_avg_score > 0 ? entity.seller_avg_score : entity.avg_score;
		showSummary(avg, count, entity.surroundings_score, entity.product_score, entity.service_score);
	}

	/**
	 * avg sets both the number label and the overall stars, and each sub-score sets a RatingBar
	 * and a labelled text; for example hj 4.5 shows 环境 4.5, and avg 4.0 shows 4.0分.
	 */
	private void showSummary(float avg, int count, float hj, float cp, float fw) {
		business_comment_avg_score.setText(avg + "分");
		business_comment_avg_score_rating.setRating(avg);
		business_comment_count.setText("共" + count + "条点评");
		business_hj.setRating(hj);
		business_cp.setRating(cp);
		business_fw.setRating(fw);
		business_hj_content.setText("环境 " + hj);
		business_cp_content.setText("产品 " + cp);
		business_fw_content.setText("服务 " + fw);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The retry view passed to showUpdateFail reports its clicks here, so a failed load
			// can be retried.
			case R.id.updateView:
				loadComments();
				break;
			case R.id.i_want_comment:
				// Posting needs a login; without one the user is sent to the login screen instead.
				if (!applicationMinXin.isLogin()) {
					C.showToast(mActivity, "请先登录账号!", 0);
					goActivity(UserLoginActivity.class);
				} else {
					Intent intent = new Intent(mActivity, StoreCommentPostActivity.class);
					intent.putExtra(StoreCommentPostActivity.SHOPIDKEY, shop_id);
					intent.putExtra(StoreCommentPostActivity.NAMEKEY, dataEntity != null ? dataEntity.name : "");
					// Request code 0 is not checked on return; onActivityResult acts on RESULT_OK
					// alone.
					startActivityForResult(intent, 0);
				}
				break;
			}
		}
	};

	// A posted comment comes back as RESULT_OK: reload so it shows.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			loadComments();
		}
	}

	private AjaxCallBack<String> firstPageCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// An empty body or a status other than "1" falls through to the empty state, the same
			// as a reply with no comments.
			if (BaseUtils.IsNotEmpty(t) && "1".equals(JSONParser.getStringFromJsonString("status", t))) {
				String data = JSONParser.getStringFromJsonString("data", t);
				// The summary is parsed from the whole data object before comment_list is read
				// from it, so it updates even when the list turns out empty.
				refrshCommentInfo((CommentInfo) JSONParser.JSON2Object(data, CommentInfo.class));
				String comment_list = JSONParser.getStringFromJsonString("comment_list", data);
				ArrayList<CommentInfo> list = (ArrayList<CommentInfo>) JSONParser.JSON2Array(comment_list,
						CommentInfo.class);
				if (list != null && list.size() > 0) {
					// A new fragment is made on each successful load, holding only this first
					// page.
					fragmentMXCommentList = new FragmentMXCommentList();
					fragmentMXCommentList.setDataList(list);
					showSuccessData(R.id.mx_business_comment_list_fragment, fragmentMXCommentList);
					return;
				}
			}
			showNotHaveData(R.id.mx_business_comment_list_fragment, "暂无点评,快来点评吧!");
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Retry goes through the updateView case of onClickListener, which calls loadComments
			// again.
			showUpdateFail(R.id.mx_business_comment_list_fragment, onClickListener);
		}
	};

	@Override
	protected void onDestroy() {
		// The fragment is removed before the base onDestroy runs.
		removeFragment(fragmentMXCommentList);
		super.onDestroy();
	}
}
