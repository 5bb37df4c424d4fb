package com.welsatix.custom.view.dragmenuview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.constdata.CategoryIconData;
import com.welsatix.table.CategoryInfo;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;

/**
 * Grid of the categories the user has not chosen. It works on the caller's own list, so the
 * caller can index that list with the position tagged on each item's column_tv_id view.
 */
public class ServiceColumnAdapter extends BaseAdapter {

	private ArrayList<CategoryInfo> list;
	private LayoutInflater mInflater;

	public ServiceColumnAdapter(Activity activity, ArrayList<CategoryInfo> list) {
		this.list = list;
		mInflater = LayoutInflater.from(activity);
	}

	/** Adds a category (one removed from the chosen grid) and refreshes. */
	public void addItems(CategoryInfo item) {
		list.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = mInflater.inflate(R.layout.mx_column_edit_items, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.column_tv_newstitle);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.column_tv_newsicon);
			holder.tvId = (TextView) convertView.findViewById(R.id.column_tv_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CategoryInfo info = list.get(position);
		holder.ivIcon.setImageResource(CategoryIconData.getInstance().getCategoryIcon(info.cid + ""));
		holder.tvTitle.setText(BaseUtils.cutStringByLengthWithSuffix(info.name, 4, "..."));
		holder.tvId.setText(info.cid + "");
		// MXEditCategoryActivity reads the list index back from this tag.
		holder.tvId.setTag(position);
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle;
		ImageView ivIcon;
		TextView tvId;
	}
}
