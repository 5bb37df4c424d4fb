/*
 * Fills one reusable row per review from a list of CommentList entries. The five views are cached
 * in a holder kept as the row's tag, so findViewById runs only when a row is first inflated.
 */
package com.welsatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.jsonclass.CommentList;

import java.util.ArrayList;

/**
 * Reviews of one goods: author, time, score (stars and text) and text.
 */
public class StoreCommodityCommentListAdapter extends BaseAdapter {

	private ArrayList<CommentList> datas;
	private LayoutInflater inflater;

	public StoreCommodityCommentListAdapter(Context context, ArrayList<CommentList> datas) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public CommentList getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_store_comment_list, null);
			holder.username = (TextView) view.findViewById(R.id.username);
			holder.review_time = (TextView) view.findViewById(R.id.review_time);
			holder.rating_score = (RatingBar) view.findViewById(R.id.rating_score);
			holder.total_score = (TextView) view.findViewById(R.id.total_score);
			holder.comment_content = (TextView) view.findViewById(R.id.comment_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Every field is rewritten on each bind, since recycled rows still hold the previous
		// review's values.
		CommentList info = datas.get(position);
		holder.username.setText(info.username);
		holder.review_time.setText(info.review_time);
		// The same total_score feeds both the star bar and the text beside it, which adds the
		// suffix 分.
		holder.rating_score.setRating(info.total_score);
		holder.total_score.setText(info.total_score + "分");
		holder.comment_content.setText(info.content);
		return view;
	}

	/**
	 * Holds the row's views so that rebinding a recycled row needs no lookups.
	 */
	private class ViewHolder {
		public TextView username, review_time, total_score, comment_content;
		public RatingBar rating_score;
	}
}
