/*
 * Binds MerchantList entries into reusable rows whose views are cached in a holder tag. The logo
 * url is handed to FinalBitmap, while the score, review count and rebate text are derived per row,
 * with defaults for missing values.
 */
package com.welsatix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.jsonclass.MerchantList;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * Merchants of a shop category: logo, name, score, review count, rebate text and address.
 * getItem returns the MerchantList, which the list's item click reads.
 */
public class StoreMerchantListAdapter extends BaseAdapter {

	private ArrayList<MerchantList> datas;
	private LayoutInflater inflater;
	private FinalBitmap fb;

	public StoreMerchantListAdapter(Context context, ArrayList<MerchantList> datas) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
		// One FinalBitmap per adapter, created from the context given here and used for every logo
		// in getView.
		fb = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public MerchantList getItem(int position) {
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
			view = inflater.inflate(R.layout.item_store_merchant_list, null);
			holder.logo = (ImageView) view.findViewById(R.id.logo);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.rating_review_total_score = (RatingBar) view.findViewById(R.id.rating_review_total_score);
			holder.review_total_score = (TextView) view.findViewById(R.id.review_total_score);
			holder.review_count = (TextView) view.findViewById(R.id.review_count);
			holder.commission = (TextView) view.findViewById(R.id.commission);
			holder.address = (TextView) view.findViewById(R.id.address);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		MerchantList info = datas.get(position);
		// Any exception from starting the logo load is caught and dropped, so the rest of the row
		// is still filled.
		try {
			fb.display(holder.logo, info.logo);
		} catch (Exception e) {
		}
		holder.name.setText(info.name);
		holder.rating_review_total_score.setRating(info.review_total_score);
		holder.review_total_score.setText(info.review_total_score + "分");
		// An empty or null review_count shows as 0条评论; any other count is used as given, e.g. 12
		// becomes 12条评论.
		holder.review_count.setText((TextUtils.isEmpty(info.review_count) ? "0" : info.review_count) + "条评论");
		// 返利说明, e.g. "返现5%"; hidden when the merchant gives none.
		if (TextUtils.isEmpty(info.commission)) {
			// Visibility is set in both branches because a recycled row may carry the GONE or
			// VISIBLE state of the merchant it showed before.
			holder.commission.setVisibility(View.GONE);
		} else {
			holder.commission.setVisibility(View.VISIBLE);
		}
		// The text is set even when the view is hidden, so a recycled row never keeps an old
		// rebate.
		holder.commission.setText(info.commission);
		holder.address.setText(info.address);
		return view;
	}

	private class ViewHolder {
		public ImageView logo;
		public TextView name, review_total_score, review_count, commission, address;
		public RatingBar rating_review_total_score;
	}
}
