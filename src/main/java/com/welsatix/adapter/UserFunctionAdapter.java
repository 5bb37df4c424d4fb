/*
 * Feeds a grid of user functions, each cell drawn from one map that holds an icon and a name.
 */
package com.welsatix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.commercial.street.R;

import java.util.List;
import java.util.Map;

public class UserFunctionAdapter extends BaseAdapter {
	/**
	 * Each map is expected to hold a Drawable under map_icon_key and the label under map_name_key.
	 */
	private List<Map<String, Object>> gridview_data;
	private Context context;
	private LayoutInflater inflater;

	public UserFunctionAdapter(Context context, List<Map<String, Object>> gridview_data) {
		super();
		this.context = context;
		this.gridview_data = gridview_data;
		inflater = LayoutInflater.from(context);
	}

	private class ViewHolder {

		ImageView gridview_icon;
		TextView gridview_name;
	}

	@Override
	public int getCount() {
		return gridview_data != null ? gridview_data.size() : 0;
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return gridview_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.item_gridview_user, null);
			holder.gridview_icon = (ImageView) v.findViewById(R.id.gridview_icon);
			holder.gridview_name = (TextView) v.findViewById(R.id.gridview_name);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		Map<String, Object> item = gridview_data.get(position);
		// The cast throws ClassCastException if the icon value is not a Drawable; a missing key
		// yields null, which clears the image.
		holder.gridview_icon.setImageDrawable((Drawable) item.get("map_icon_key"));
		// Concatenating with an empty string turns any value into text, so a missing name shows as
		// the word null instead of failing.
		holder.gridview_name.setText(item.get("map_name_key") + "");
		return v;
	}

}
