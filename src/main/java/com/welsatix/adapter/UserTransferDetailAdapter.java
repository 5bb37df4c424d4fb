/*
 * Lists transfer records in a ListView, one row per TransferDetailList from the list given at
 * construction. getView inflates each row once and keeps its five TextViews in a ViewHolder tag,
 * so recycled rows skip the lookups and are only refilled.
 */
package com.welsatix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.jsonclass.TransferDetailList;

import java.util.ArrayList;

/**
 * 转账流水明细: 类型、金额、余额、备注、时间
 */
public class UserTransferDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Kept exactly as passed, so later changes to it appear after notifyDataSetChanged; a null
	 * list gives zero rows.
	 */
	private ArrayList<TransferDetailList> dataList;

	public UserTransferDetailAdapter(Context context, ArrayList<TransferDetailList> dataList) {
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public TransferDetailList getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TransferDetailList tdl = dataList.get(position);
		ViewHolder holder;
		// A fresh row is inflated and its views looked up once; a recycled row already carries its
		// ViewHolder in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_user_transfer_detail, null);
			holder.record_type = (TextView) convertView.findViewById(R.id.record_type);
			holder.trans_money = (TextView) convertView.findViewById(R.id.trans_money);
			holder.left_money = (TextView) convertView.findViewById(R.id.left_money);
			holder.remark = (TextView) convertView.findViewById(R.id.remark);
			holder.ctime = (TextView) convertView.findViewById(R.id.ctime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.record_type.setText(text(tdl.record_type));
		// Amount and balance are built as HTML: a grey label, then the value in its own colour, so
		// trans_money "100" renders as 金额 100 with only 100 coloured.
		holder.trans_money.setText(Html.fromHtml("<font color=\"#666666\">金额 </font><font size=\"15\" color=\"#FF900C\">" + text(tdl.trans_money) + "</font>"));
		holder.left_money.setText(Html.fromHtml("<font color=\"#666666\">余额 </font><font size=\"15\" color=\"#47B5DA\">" + text(tdl.left_money) + "</font>"));
		holder.remark.setText(text(tdl.remark));
		holder.ctime.setText("时间 " + text(tdl.ctime));
		return convertView;
	}

	/**
	 * Null fields show as empty text, so neither setText nor the concatenations below ever show
	 * the word null.
	 */
	private String text(String s) {
		return s != null ? s : "";
	}

	private class ViewHolder {
		public TextView record_type;
		public TextView trans_money;
		public TextView left_money;
		public TextView remark;
		public TextView ctime;
	}
}
