/*
 * Expandable list for picking an area, in which each group is a Place shown as a name with an open
 * or closed arrow. A group's single child row is a grid of the place's sub-places, served by
 * MXTownAdapter. Click handling sits in FragmentMXAreaSelect: group rows get a ParentClickListner
 * holding the group position and the shared list, and each grid gets a TownOnItemClickListener for
 * its group. The isSelected flag on each Place decides the arrow and the text color, and it is
 * read only when a group view is bound.
 */
package com.welsatix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.fragment.FragmentMXAreaSelect;
import com.welsatix.table.Place;

import java.util.ArrayList;

public class MXAreaSelectExpandListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater layoutInflater = null;
	private ArrayList<Place> dataList = null;
	private Activity content = null;

	public MXAreaSelectExpandListAdapter(Activity context, ArrayList<Place> datalist) {
		this.content = context;
		this.dataList = datalist;
		layoutInflater = LayoutInflater.from(content);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewHolder childViewHolder = null;
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.mx_area_select_expand_child_item, null);
			childViewHolder.gridView = (GridView) convertView
					.findViewById(R.id.mx_area_select_capital_gridview);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		// A new MXTownAdapter and listener are built on each bind, so a recycled grid always shows
		// the current group's places.
		MXTownAdapter townAdapter = new MXTownAdapter(content,
				dataList.get(groupPosition).places);
		childViewHolder.gridView.setAdapter(townAdapter);
		childViewHolder.gridView
				.setOnItemClickListener(new FragmentMXAreaSelect.TownOnItemClickListener(
						groupPosition));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group has exactly one child, the grid, when its places list is non-null, and none
		// otherwise; a null or empty list gives no children.
		return dataList != null
				&& dataList.size() > 0
				&& dataList.get(groupPosition).places != null ? 1
				: 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ParentViewHolder parentViewHolder = null;
		if (convertView == null) {
			parentViewHolder = new ParentViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.mx_area_select_expand_parent_item, null);
			parentViewHolder.textView = (TextView) convertView
					.findViewById(R.id.mx_area_select_capital_name);
			convertView.setTag(parentViewHolder);
		} else {
			parentViewHolder = (ParentViewHolder) convertView.getTag();
		}
		// Both branches set the arrow and the text color, because recycled group rows would
		// otherwise keep the previous group's style.
		if (dataList.get(groupPosition).isSelected) {
			parentViewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
					null, null, content.getResources().getDrawable(
							R.drawable.arrows_blue_open), null);
			parentViewHolder.textView.setTextColor(content.getResources()
					.getColor(R.color.mx_bule_bg));
		} else {
			parentViewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
					null, null, content.getResources().getDrawable(
							R.drawable.arrows_blue_close), null);
			parentViewHolder.textView.setTextColor(content.getResources()
					.getColor(R.color.black));
		}
		parentViewHolder.textView.setText(dataList.get(groupPosition).name);
		// The listener receives this group's position and the same list object this adapter reads,
		// so changes it makes to the places appear on the next bind.
		FragmentMXAreaSelect.ParentClickListner p = new FragmentMXAreaSelect.ParentClickListner(groupPosition, dataList);
		convertView.setOnClickListener(p);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are not stable, consistent with getGroupId and getChildId returning 0 for every
		// item.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class ParentViewHolder {
		public TextView textView = null;
	}

	static class ChildViewHolder {
		public GridView gridView = null;
	}

	private class ExpandableListViewOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}
}
