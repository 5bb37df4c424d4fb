/*
 * Backs a list of shop addresses, binding each ShoreAddrList to a row with delete, edit and
 * set-default buttons and highlighting one selected row. getView tags each button with the row's
 * data and attaches one shared listener, which reads the tag back and forwards it to the
 * onBtnClick callback given to setoBtnClick. The selected position lives in selectItem. While
 * nothing is selected it is taken from the first default address bound, and setSelectItem replaces
 * it and redraws the list.
 */
package com.welsatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.jsonclass.ShoreAddrList;

import java.util.List;

public class StoreAddrListAdater extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ShoreAddrList> datas;
	/**
	 * -1 means nothing is selected yet; getView fills it in from a default address.
	 */
	private int selectItem = -1;
	private int defColor, selColor;
	private onBtnClick oBtnClick;

	public StoreAddrListAdater(Context context, List<ShoreAddrList> datas) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
		defColor = context.getResources().getColor(com.android.utils.R.color.white);
		selColor = context.getResources().getColor(com.android.utils.R.color.orange);
	}

	public void setoBtnClick(onBtnClick oBtnClick) {
		this.oBtnClick = oBtnClick;
	}

	public int getSelectItem() {
		return selectItem;
	}

	/**
	 * notifyDataSetChanged makes every visible row repaint its background for the new selection.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public ShoreAddrList getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final ShoreAddrList data = datas.get(position);
		ViewHolder holder = null;

		if (v == null) {
			v = inflater.inflate(R.layout.item_shopaddr_list, null);
			holder = new ViewHolder();
			holder.addrName = (TextView) v.findViewById(R.id.addrName);
			holder.delete = (TextView) v.findViewById(R.id.delete);
			holder.edit = (TextView) v.findViewById(R.id.edit);
			holder.setdef = (TextView) v.findViewById(R.id.setdef);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Delete and set-default carry only the addressId, which the listener casts back to
		// String, while edit carries the whole record.
		holder.delete.setTag(data.addressId);
		holder.edit.setTag(data);
		holder.setdef.setTag(data.addressId);

		holder.delete.setOnClickListener(listener);
		holder.edit.setOnClickListener(listener);
		holder.setdef.setOnClickListener(listener);

		holder.addrName.setText(data.address_name);

		if (data.is_default) {
			// Only the first default row bound while nothing is selected claims the selection. For
			// example, with defaults at positions 2 and 4 and selectItem at -1, binding 2 sets it
			// to 2, and row 4 keeps the default button look but not the highlight.
			if (selectItem < 0) {
				selectItem = position;
			}
			holder.setdef.setBackgroundResource(R.drawable.shop_addr_def);
		} else {
			holder.setdef
					.setBackgroundResource(R.drawable.shop_addr_setdef);
		}

		// Every bind sets the background one way or the other, so a recycled row never keeps
		// another row's highlight.
		if (selectItem == position) {
			v.setBackgroundColor(selColor);
		} else {
			v.setBackgroundColor(defColor);
		}

		return v;
	}

	private class ViewHolder {
		private TextView addrName, delete, edit, setdef;
	}

	/**
	 * All rows share this listener; it tells the buttons apart by view id and does nothing while
	 * no callback is set.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete:
				String aid = (String) v.getTag();
				if (oBtnClick != null) {
					oBtnClick.onDeleteClick(aid);
				}
				break;
			case R.id.edit:
				ShoreAddrList d = (ShoreAddrList) v.getTag();
				if (oBtnClick != null) {
					oBtnClick.onEditClick(d);
				}
				break;
			case R.id.setdef:
				String adrrid = (String) v.getTag();
				if (oBtnClick != null) {
					oBtnClick.onSetdefClick(adrrid);
				}
				break;
			default:
				break;
			}
		}
	};

	public interface onBtnClick {
		void onDeleteClick(String aid);

		void onEditClick(ShoreAddrList data);

		void onSetdefClick(String adrrid);
	}

}
