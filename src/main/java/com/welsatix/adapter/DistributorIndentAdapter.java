/*
 * Adapter for a distributor's order list, where each row shows the order id, type, title, amounts
 * payable and paid, creation date and status. Two colors are read from resources once in the
 * constructor and reused for every row. getView reuses rows through a ViewHolder kept in the view
 * tag, and it picks the id color and the status markup by whether the status text contains the
 * refund word.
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
import com.welsatix.jsonclass.DistributorIndentList;

import java.util.ArrayList;

//分销商订单adapter
public class DistributorIndentAdapter extends BaseAdapter{
	private LayoutInflater inflater;//布局渲染器
	private ArrayList<DistributorIndentList> dataList;//数据源
	private Context context;
	/**
	 * Color values are resolved once here so getView does not look them up for every row.
	 */
	private int cFF6600;
	private int c47B5DA;
	public DistributorIndentAdapter(Context context,ArrayList<DistributorIndentList> dataList){
		this.context=context;
		this.dataList=dataList;
		inflater=LayoutInflater.from(context);
		cFF6600=context.getResources().getColor(R.color.cFF6600);
		c47B5DA=context.getResources().getColor(R.color.c47B5DA);
	}
	@Override
	public int getCount() {
		return dataList !=null ?dataList.size():0;
	}
	@Override
	public DistributorIndentList getItem(int pos) {
		// Unlike getCount, this has no null check, so a null list or an out-of-range position
		// throws.
		return dataList.get(pos);
	}
	@Override
	public long getItemId(int pos) {
		// The row id is simply the position.
		return pos;
	}
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		// The item is read before the recycling branch; a null list never reaches here because
		// getCount returns zero in that case.
		DistributorIndentList data=dataList.get(pos);
		ViewHolder holder = null;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.item_distributor_indent_list, null);
			holder.indentNo = (TextView) v.findViewById(R.id.indentNo);//订单编号
			holder.order_type = (TextView) v.findViewById(R.id.order_type);//订单类型
			holder.title = (TextView) v.findViewById(R.id.title);//订单名称
			holder.total_money = (TextView) v.findViewById(R.id.total_money);//应付
			holder.pay_money = (TextView) v.findViewById(R.id.pay_money);//实付
			holder.status = (TextView) v.findViewById(R.id.status);//订单状态
			holder.ctime = (TextView) v.findViewById(R.id.ctime);//创建时间
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Every field is set on each call because a recycled row still holds the previous order's
		// text.
		holder.indentNo.setText(data.id);
		holder.order_type.setText(data.order_type);
		holder.title.setText(data.title);
		holder.total_money.setText("应付 "+data.total_money);
		holder.pay_money.setText("已付 "+data.pay_money);
		holder.ctime.setText("日期 "+data.ctime);
		//判断订单状态
		if (data.status.contains("退款")) 
		{
			// A status containing the refund word colors the id with cFF6600 and shows label and
			// value both in #999999; a null status would throw at the contains check.
			holder.indentNo.setTextColor(cFF6600);
			holder.status.setText(Html.fromHtml("<font color=\"#999999\">状态 </font><font color=\"#999999\">"+data.status+"</font>"));
		}
		else
		{
			// Any other status shows its value in #FF6600 after a grey label and colors the id
			// c47B5DA; both branches set the id color, so recycled rows never keep the old one.
			holder.status.setText(Html.fromHtml("<font color=\"#999999\">状态 </font><font color=\"#FF6600\">"+data.status+"</font>"));
			holder.indentNo.setTextColor(c47B5DA);
		}
		return v;
	}
		private class ViewHolder {
			TextView indentNo;//订单编号
			TextView order_type;//订单类型
			TextView title;//订单名称
			TextView total_money;//应付
			TextView pay_money;//实付
			TextView status;//订单状态
			TextView ctime;//创建时间
		}
}
