/*
 * Shows a category list as a single-page, four-column drag-and-drop grid in which the first
 * cannotDeleteNumber entries stay fixed. PagedDragDropGrid asks this adapter for counts and for
 * one view per position, and calls swapItems and deleteItem while the user drags. A tap on a
 * removable cell passes its CategoryInfo to the ServiceColumnAdapter and then removes it here. The
 * list passed in is kept by reference, so swaps and removals change the caller's list directly.
 */
package com.welsatix.custom.view.dragmenuview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.constdata.CategoryIconData;
import com.welsatix.table.CategoryInfo;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;

public class DragDropGridAdapter implements PagedDragDropGridAdapter {

	Activity activity;
	PagedDragDropGrid gridview;
	ArrayList<CategoryInfo> list;
	ServiceColumnAdapter adapter;
	private int width = -2;
	private int height = -2;
	/**
	 * Positions below this index are the fixed entries: their titles are drawn black, they are not
	 * removed on tap, and they are never swapped.
	 */
	private int cannotDeleteNumber = 7;
	private LayoutInflater mInflater;

	public DragDropGridAdapter(Activity ac, PagedDragDropGrid gv,
			ArrayList<CategoryInfo> l, ServiceColumnAdapter at) {
		adapter = at;
		activity = ac;
		gridview = gv;
		list = l;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int pageCount() {
		return 1;
	}

	@Override
	public int itemCountInPage(int page) {
		// The single page holds every entry, so the page argument is ignored.
		return list.size();
	}

	public int getCannotDeleteNumber() {
		return cannotDeleteNumber;
	}

	public void setCannotDeleteNumber(int cannotDeleteNumber) {
		this.cannotDeleteNumber = cannotDeleteNumber;
	}

	@Override
	public View view(int page, final int position) {
		// A new cell is inflated on each call and nothing is recycled, so every cell reflects the
		// list at the time it is built.
		View convertView = mInflater.inflate(R.layout.mx_column_edit_items,
				null);

		TextView tvTitle = (TextView) convertView
				.findViewById(R.id.column_tv_newstitle);
		ImageView column_tv_newsicon = (ImageView) convertView
				.findViewById(R.id.column_tv_newsicon);
		TextView tvId = (TextView) convertView
				.findViewById(R.id.column_tv_id);
		column_tv_newsicon.setImageResource(CategoryIconData.getInstance()
				.getCategoryIcon((list.get(position).cid + "")));
		tvTitle.setText(BaseUtils.cutStringByLengthWithSuffix(
				list.get(position).name, 4, "..."));
		tvId.setText(list.get(position).cid+"");
		if (position < getCannotDeleteNumber())
			tvTitle.setTextColor(activity.getResources().getColor(
					com.android.utils.R.color.black));
		// The position stored as the tag is read back by showDelColumnAnim to find which entry was
		// tapped.
		convertView.setTag(position);
		convertView.setOnClickListener(onClickListener);
		convertView.setOnLongClickListener(onLongClickListener);
		return convertView;
	}

	private void showDelColumnAnim(View v) {
		final int position = Integer.parseInt(v.getTag().toString());
		// 前几个栏目不可以移除
		if (position >= getCannotDeleteNumber()) {
			
			// The entry is handed to the other adapter before it is removed, because deleteItem
			// shifts later entries down and position would then point at a different item.
			adapter.addItems(list.get(position));
			
			deleteItem(0, position);
		}
	}

	@Override
	public int rowCount() {
		// This is the ceiling of 12 divided by columnCount: 12 / 4 = 3 with no remainder, so there
		// are 3 rows.
		int rs = 12 / columnCount();
		if (12 % columnCount() != 0)
			rs++;
		return rs;
	}

	@Override
	public int columnCount() {
		return 4;
	}

	@Override
	public void printLayout() {
	}

	@Override
	public void swapItems(int page, int itemIndexA, int itemIndexB) {
		// A swap happens only when both indices are removable; for example, with the default of 7,
		// swapping 3 and 9 leaves the list unchanged.
		if (itemIndexB >= cannotDeleteNumber && itemIndexA >= cannotDeleteNumber) {
			CategoryInfo swp = list.get(itemIndexA);
			list.set(itemIndexA, list.get(itemIndexB));
			list.set(itemIndexB, swp);
		}
	}

	@Override
	public void moveItemToPreviousPage(int page, int itemIndex) {
	}

	@Override
	public void moveItemToNextPage(int page, int itemIndex) {
	}

	@Override
	public void deleteItem(int page, int index) {
		// The page argument is ignored because there is only one page; the grid is told to rebuild
		// afterwards so its cells match the shorter list.
		list.remove(index);
		gridview.notifyDataSetChanged();
	}

	@Override
	public int deleteDropZoneLocation() {
		return 2;

	}

	@Override
	public boolean showRemoveDropZone() {
		return false;
	}

	@Override
	public int cannotMoveDelete() {
		return getCannotDeleteNumber();
	}

	/**
	 * 添加按钮
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showDelColumnAnim(v);
		}
	};
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// A long press is passed to the grid, and its return value tells Android whether the
			// press was consumed.
			return gridview.onLongClick(v);
		}
	};
}
