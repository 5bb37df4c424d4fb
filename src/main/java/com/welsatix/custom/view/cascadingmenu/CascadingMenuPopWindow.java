package com.welsatix.custom.view.cascadingmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welsatix.commercial.street.R;

import java.util.ArrayList;

/**
 * Drop-down filter menu. In cascading mode the left list holds the level-1 items; tapping one
 * asks the listener for its level-2 items (getChildMenuItem) and shows them in the right list.
 * Tapping a level-2 item, or a level-1 item without children, reports it through getValue and
 * closes the menu. In single mode (cascading false) there is only the left list. Every dismissal
 * calls closePopWindow.
 */
public class CascadingMenuPopWindow extends PopupWindow {

	private Context context;
	private boolean cascading;
	private ArrayList<? extends MenuItem> menuItems;
	private ListView leftListView, rightListView;
	private MenuAdapter leftAdapter, rightAdapter;
	private CascadingMenuViewOnSelectListener menuViewOnSelectListener = null;

	public CascadingMenuPopWindow(Context context, ArrayList<? extends MenuItem> menuItems) {
		this(context, menuItems, true);
	}

	public CascadingMenuPopWindow(Context context, ArrayList<? extends MenuItem> menuItems, boolean cascading) {
		super(context);
		this.context = context;
		this.cascading = cascading;
		this.menuItems = menuItems != null ? menuItems : new ArrayList<MenuItem>();

		View view = LayoutInflater.from(context).inflate(R.layout.mx_show_drop_list_view, null);
		leftListView = (ListView) view.findViewById(R.id.drop_listview1);
		rightListView = (ListView) view.findViewById(R.id.drop_listview2);
		leftAdapter = new MenuAdapter(this.menuItems);
		leftListView.setAdapter(leftAdapter);
		leftListView.setOnItemClickListener(leftClickListener);
		rightAdapter = new MenuAdapter(new ArrayList<MenuItem>());
		rightListView.setAdapter(rightAdapter);
		rightListView.setOnItemClickListener(rightClickListener);
		rightListView.setVisibility(cascading ? View.VISIBLE : View.GONE);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		if (cascading) {
			setHeight(context.getResources().getDisplayMetrics().heightPixels / 2);
		} else {
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Focusable plus a background lets the back key and outside taps close it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (menuViewOnSelectListener != null) {
					menuViewOnSelectListener.closePopWindow();
				}
			}
		});
	}

	public void setMenuViewOnSelectListener(CascadingMenuViewOnSelectListener listener) {
		this.menuViewOnSelectListener = listener;
	}

	/** Highlights the item at position in the (left) list, e.g. the filter currently applied. */
	public void setSelectedMenuItem(int position) {
		if (position >= 0 && position < menuItems.size()) {
			leftAdapter.setSelected(position);
			leftListView.setSelection(position);
		}
	}

	private void report(MenuItem item) {
		if (menuViewOnSelectListener != null) {
			menuViewOnSelectListener.getValue(item);
		}
		dismiss();
	}

	private AdapterView.OnItemClickListener leftClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			leftAdapter.setSelected(position);
			ArrayList<? extends MenuItem> children = null;
			if (cascading && menuViewOnSelectListener != null) {
				children = menuViewOnSelectListener.getChildMenuItem(position);
			}
			if (children != null && children.size() > 0) {
				rightAdapter.setData(children);
				rightListView.setSelection(0);
			} else {
				report(menuItems.get(position));
			}
		}
	};

	private AdapterView.OnItemClickListener rightClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			rightAdapter.setSelected(position);
			report((MenuItem) rightAdapter.getItem(position));
		}
	};

	/** Rows of one list: a cursor mark and the name, both highlighted on the selected row. */
	private class MenuAdapter extends BaseAdapter {
		private ArrayList<? extends MenuItem> items;
		private int selected = -1;

		MenuAdapter(ArrayList<? extends MenuItem> items) {
			this.items = items;
		}

		void setData(ArrayList<? extends MenuItem> items) {
			this.items = items;
			selected = -1;
			notifyDataSetChanged();
		}

		void setSelected(int position) {
			selected = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.mx_show_drop_list_item_view, null);
			}
			View cursor = convertView.findViewById(R.id.item_left_cusor);
			TextView text = (TextView) convertView.findViewById(R.id.item_left_text);
			text.setText(items.get(position).name);
			boolean isSelected = position == selected;
			cursor.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
			text.setTextColor(context.getResources().getColor(
					isSelected ? R.color.drop_selected_color : R.color.black));
			return convertView;
		}
	}
}
