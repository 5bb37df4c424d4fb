/*
 * Renders cached merchant entries from a shared list and lets the user tick them through each
 * row's name view. The isSelected flags are set on the list's own objects, so the activity that
 * owns the list reads the ticks straight from it. Each toggle redraws the whole list with
 * notifyDataSetChanged, and the cap is checked by counting every ticked entry at tap time rather
 * than by a stored counter.
 */
package com.welsatix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.table.BusinessInforamtion;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;

/**
 * 本地缓存的商家信息: one row per cached merchant (name with a check mark, then telephone and
 * address). Tapping the check mark toggles entity.isSelected, at most maxSelectCount rows at a
 * time; tapping elsewhere is the list's own item click (the detail page).
 */
public class ConvenienceInfoCacheListAdapter extends BaseAdapter {

	/** 一次最多提交5条, the same cap as the activity's select-all. */
	private int maxSelectCount = 5;
	private Activity mActivity;
	private LayoutInflater inflater;
	private ArrayList<BusinessInforamtion> dataList;

	public ConvenienceInfoCacheListAdapter(Activity activity, ArrayList<BusinessInforamtion> dataList) {
		this.mActivity = activity;
		this.dataList = dataList;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the adapter can be built before data arrives.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public BusinessInforamtion getItem(int position) {
		return dataList.get(position);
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
			view = inflater.inflate(R.layout.collect_convenience_info_local_cache_item_view, null);
			holder.business_name_checkbox = (TextView) view.findViewById(R.id.business_name_checkbox);
			holder.collect_convenience_cache_content = (TextView) view.findViewById(R.id.collect_convenience_cache_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Every view field is reset for this entry, since a recycled row still shows the previous
		// entry's text and check icon.
		final BusinessInforamtion entity = dataList.get(position);
		holder.business_name_checkbox.setText(entity.name);
		holder.business_name_checkbox.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(
				entity.isSelected ? R.drawable.checked_button : R.drawable.uncheck_button), null, null, null);
		// With no address the text is two lines, telephone then referrer, and the referrer falls
		// back to 本人 when account is empty.
		String content = "电话:" + entity.telephone;
		if (BaseUtils.IsNotEmpty(entity.address)) {
			content += "\n地址:" + entity.address;
		}
		content += "\n推荐人:" + (BaseUtils.IsNotEmpty(entity.account) ? entity.account : "本人");
		holder.collect_convenience_cache_content.setText(content);
		// A new listener on each bind captures this position's entity, so a recycled row never
		// toggles the entity it showed before.
		holder.business_name_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only ticking is capped: with five ticked, tapping a sixth shows the toast and
				// changes nothing, while tapping a ticked entry still unticks it.
				if (!entity.isSelected && getSelectedCount() >= maxSelectCount) {
					C.showToast(mActivity, "最多只能选择" + maxSelectCount + "条商家信息!");
					return;
				}
				entity.isSelected = !entity.isSelected;
				notifyDataSetChanged();
			}
		});
		return view;
	}

	private int getSelectedCount() {
		int count = 0;
		for (BusinessInforamtion b : dataList) {
			if (b.isSelected) {
				count++;
			}
		}
		return count;
	}

	private class ViewHolder {
		public TextView business_name_checkbox;
		public TextView collect_convenience_cache_content;
	}
}
