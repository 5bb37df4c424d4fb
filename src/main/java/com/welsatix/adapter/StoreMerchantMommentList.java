/*
 * Binds CommentInfo entries into the same review row layout as the goods reviews, caching views in
 * a holder tag. The nickname is masked and the timestamp formatted as a date. Empty fields are
 * replaced with blanks, so recycled rows keep nothing from earlier entries.
 */
package com.welsatix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.jsonclass.CommentInfo;
import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.TimeConversion;

import java.util.ArrayList;

/**
 * Comments on a shop: masked nickname, date, read-only star rating with its score, and the text.
 */
public class StoreMerchantMommentList extends BaseAdapter {

	private Activity mActivity = null;
	private ArrayList<CommentInfo> dataList = null;

	public StoreMerchantMommentList(Activity activity, ArrayList<CommentInfo> dataList) {
		this.mActivity = activity;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_store_comment_list, null);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.review_time = (TextView) convertView.findViewById(R.id.review_time);
			holder.rating_score = (RatingBar) convertView.findViewById(R.id.rating_score);
			holder.total_score = (TextView) convertView.findViewById(R.id.total_score);
			holder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
			// Set only when the row is inflated; the setting stays with the view when it is
			// recycled, so the stars show the score and can't be changed by touch.
			holder.rating_score.setIsIndicator(true);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentInfo info = dataList.get(position);
		// Same masking as the street comment list: empty or anonymous names show "匿名用户".
		if (BaseUtils.IsNotEmpty(info.nickname) && !info.nickname.contains("匿名")) {
			// Keeps the first character and appends ***, e.g. abc becomes a***; a one-character
			// name is shown unchanged because it is not longer than 1.
			holder.username.setText(BaseUtils.cutStringByLengthWithSuffix(info.nickname, 1, "***"));
		} else {
			holder.username.setText("匿名用户");
		}
		if (BaseUtils.IsNotEmpty(info.time)) {
			// Ten digits or fewer are read as seconds and more as milliseconds; non-numeric text
			// is shown unchanged.
			holder.review_time.setText("" + TimeConversion.timeStampToTime(info.time, "yyyy-MM-dd"));
		} else {
			// Cleared so a recycled row does not keep another comment's date.
			holder.review_time.setText("");
		}
		holder.rating_score.setRating(info.avg_score);
		holder.total_score.setText(info.avg_score + "分");
		holder.comment_content.setText(BaseUtils.IsNotEmpty(info.comment) ? info.comment : "");
		return convertView;
	}

	static class ViewHolder {
		TextView username, review_time, total_score, comment_content;
		RatingBar rating_score;
	}
}
