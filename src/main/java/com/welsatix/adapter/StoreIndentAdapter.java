/*
 * Shows orders and their purchased items in one flat ListView by copying the nested order data
 * into a single list and choosing a row layout from each entry's level. The constructor and
 * notifyDataSetChanged both rebuild that flat list from the caller's order list, so changes to
 * that list appear only after notifyDataSetChanged runs. getView inflates a view and holder for
 * the entry's view type, or reuses a recycled one, then fills it from the entry and tags the pay
 * and cancel buttons with their entry. A shared click listener reads that tag back and passes the
 * order to the registered IndentObserver instances through IndentObservable.
 */
package com.welsatix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.jsonclass.CartChildList;
import com.welsatix.jsonclass.CartGroupList;
import com.welsatix.jsonclass.IndentList;
import com.welsatix.jsonclass.IndentNote;
import com.welsatix.store.IndentObservable;
import com.welsatix.store.IndentObserver;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class StoreIndentAdapter extends BaseAdapter {

	/**
	 * These three level values double as view types, so getLevel of every entry must return 0, 1
	 * or 2 to stay inside the count given by getViewTypeCount.
	 */
	public static final int INDENTDATA = 0;
	public static final int GROUOPDATA = 1;
	public static final int CHILDDATA = 2;
	private ArrayList<IndentList> data;
	/**
	 * Flat rows built by addAll; every position the ListView passes in indexes this list, not
	 * data.
	 */
	private List<IndentNote> all = new ArrayList<IndentNote>();

	private LayoutInflater inflater;
	private FinalBitmap fb;

	private int white, orange;

	/**
	 * Clicks are published through this observable, so a screen receives pay and cancel requests
	 * only after it calls registerIndentObserver.
	 */
	private IndentObservable indentObservable = new IndentObservable();

	public StoreIndentAdapter(Context context, ArrayList<IndentList> data) {

		super();

		this.data = data;
		inflater = LayoutInflater.from(context);
		fb = FinalBitmap.create(context);
		white = context.getResources().getColor(com.android.utils.R.color.white);
		orange = context.getResources().getColor(com.android.utils.R.color.orange);
		addAll(data);
	}

	/**
	 * Each order is added, then every child of each of its groups, in order; the groups themselves
	 * are not added. For example, two orders, the first with one group of two children and the
	 * second with null childs, give [order1, child1, child2, order2] and a count of 4.
	 */
	private void addAll(ArrayList<IndentList> data) {

		// Clearing first keeps repeated rebuilds from appending duplicate rows.
		if (all.size() > 0) {
			all.clear();
		}
		for (int i = 0; i < data.size(); i++) {

			all.add(data.get(i));

			List<CartGroupList> group = data.get(i).childs;

			if (group != null) {

				for (int j = 0; j < group.size(); j++) {

					List<CartChildList> child = group.get(j).childs;
					for (int k = 0; k < child.size(); k++) {
						all.add(child.get(k));
					}
				}
			}
		}
	}

	public void registerIndentObserver(IndentObserver observer) {
		indentObservable.registerObserver(observer);
	}

	public void unRegisterIndentObserver(IndentObserver observer) {
		indentObservable.unregisterObserver(observer);
	}

	/**
	 * The flat list is rebuilt before the superclass notifies, so the ListView reads the new count
	 * and entries when it refreshes.
	 */
	@Override
	public void notifyDataSetChanged() {

		addAll(data);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return all != null ? all.size() : 0;
	}

	@Override
	public IndentNote getItem(int position) {
		return all.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getViewTypeCount() {

		return 3;
	}

	/**
	 * The level is returned unchanged as the view type, which lets the ListView hand back only
	 * views inflated for that same type.
	 */
	@Override
	public int getItemViewType(int position) {
		int level = all.get(position).getLevel();
		return level;
	}

	private class ViewHolderIndent {
		public TextView ctime;
		public TextView order_id;
		public TextView order_status;
		public TextView order_buy;
	}

	private class ViewHolderGroup {

		public LinearLayout linear_group;
		public CheckBox rdo_group;
		public TextView business_name;
	}

	private class ViewHolderChild {

		// 选择框
		public LinearLayout linear_child;
		public CheckBox rdo_child;

		// 商品属性
		public TextView goods_name;
		public ImageView commodify_logo;
		public TextView univalence;
		public TextView types_values;
		public TextView sub;
		public TextView add;
		public TextView count;
		public TextView order_cancel;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		int type = getItemViewType(position);

		ViewHolderIndent holderIndent = null;
		ViewHolderGroup holderGroup = null;
		ViewHolderChild holderChild = null;
		// A recycled view always comes from the same view type, so its holder is read back with
		// the same tag key it was stored under.
		if (view == null) {

			switch (type) {
			case INDENTDATA:
				holderIndent = new ViewHolderIndent();
				view = inflater.inflate(R.layout.item_store_intent_list, null);
				holderIndent.ctime = (TextView) view.findViewById(R.id.ctime);
				holderIndent.order_id = (TextView) view.findViewById(R.id.order_id);
				holderIndent.order_status = (TextView) view.findViewById(R.id.order_status);
				holderIndent.order_buy = (TextView) view.findViewById(R.id.order_buy);
				view.setTag(R.id.indent, holderIndent);
				break;

			case GROUOPDATA:

				holderGroup = new ViewHolderGroup();
				view = inflater.inflate(R.layout.item_store_cartgroup_expandablelist, null);
				holderGroup.linear_group = (LinearLayout) view.findViewById(R.id.linear_group);
				holderGroup.rdo_group = (CheckBox) view.findViewById(R.id.rdo_group);
				holderGroup.business_name = (TextView) view.findViewById(R.id.business_name);

				// The check box from the shared cart layout is hidden once at inflation; since
				// holders are reused, this setup is not repeated on each bind.
				holderGroup.rdo_group.setVisibility(View.GONE);
				holderGroup.linear_group.setPadding(10, 10, 10, 10);
				view.setTag(R.id.group, holderGroup);

				break;

			case CHILDDATA:

				holderChild = new ViewHolderChild();
				view = inflater.inflate(R.layout.item_store_cartchild_expandablelist, null);
				holderChild.linear_child = (LinearLayout) view.findViewById(R.id.linear_child);
				holderChild.rdo_child = (CheckBox) view.findViewById(R.id.rdo_child);
				holderChild.goods_name = (TextView) view.findViewById(R.id.goods_name);
				holderChild.commodify_logo = (ImageView) view.findViewById(R.id.commodify_logo);
				holderChild.univalence = (TextView) view.findViewById(R.id.univalence);
				holderChild.types_values = (TextView) view.findViewById(R.id.types_values);
				holderChild.sub = (TextView) view.findViewById(R.id.sub);
				holderChild.add = (TextView) view.findViewById(R.id.add);
				holderChild.count = (TextView) view.findViewById(R.id.count);
				holderChild.order_cancel = (TextView) view.findViewById(R.id.order_cancel);

				holderChild.types_values.setTextColor(orange);

				holderChild.rdo_child.setVisibility(View.GONE);
				holderChild.sub.setVisibility(View.GONE);
				holderChild.add.setVisibility(View.GONE);

				holderChild.count.setBackgroundColor(white);
				// The quantity view's layout params are changed in place to fill the row width,
				// with the text left-aligned and vertically centred.
				ViewGroup.LayoutParams params = holderChild.count.getLayoutParams();
				params.width = ViewGroup.LayoutParams.FILL_PARENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				holderChild.count.setLayoutParams(params);
				holderChild.count.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				holderChild.linear_child.setPadding(10, 10, 10, 10);
				view.setTag(R.id.child, holderChild);

				break;

			default:
				break;
			}

		} else {

			switch (type) {
			case INDENTDATA:
				holderIndent = (ViewHolderIndent) view.getTag(R.id.indent);
				break;

			case GROUOPDATA:
				holderGroup = (ViewHolderGroup) view.getTag(R.id.group);
				break;

			case CHILDDATA:

				holderChild = (ViewHolderChild) view.getTag(R.id.child);
				break;

			default:
				break;
			}
		}

		final IndentNote note = all.get(position);

		switch (type) {
		case INDENTDATA:

			IndentList info = (IndentList) note;
			holderIndent.ctime.setText("日期:" + info.ctime);
			holderIndent.order_id.setText("订单号:" + info.order_id);
			holderIndent.order_status.setText(info.order_status);
			// The pay button shows only when the status text contains 未付款 (unpaid); visibility is
			// set in both branches so a recycled row never keeps the previous order's state.
			if (info.order_status.contains("未付款")) {
				holderIndent.order_buy.setVisibility(View.VISIBLE);
			} else {
				holderIndent.order_buy.setVisibility(View.GONE);
			}
			// The tag carries the order to the click listener, which casts it back to IndentList.
			holderIndent.order_buy.setTag(note);
			holderIndent.order_buy.setOnClickListener(listener);
			break;

		case GROUOPDATA:

			CartGroupList ginfo = (CartGroupList) note;
			holderGroup.business_name.setText(ginfo.seller_name);
			holderGroup.linear_group.setTag(note);
			break;

		case CHILDDATA:

			CartChildList cinfo = (CartChildList) note;

			// Any exception from starting the logo load is caught and ignored, so the row still
			// fills its text.
			try {

				fb.display(holderChild.commodify_logo, cinfo.goods_logo);

			} catch (Exception e) {
			}

			// A null or empty refund status hides the label; the text is overwritten either way,
			// so a recycled row shows no stale status.
			if (TextUtils.isEmpty(cinfo.refund_status)) {

				holderChild.types_values.setVisibility(View.GONE);

			} else {
				holderChild.types_values.setVisibility(View.VISIBLE);
			}
			holderChild.types_values.setText(cinfo.refund_status);

			holderChild.goods_name.setText(cinfo.goods_name);
			holderChild.univalence.setText("单价:￥ " + cinfo.price);
			holderChild.count.setText("数量:" + cinfo.goods_number);
			holderChild.linear_child.setTag(note);
			holderChild.order_cancel.setTag(cinfo);
			holderChild.order_cancel.setOnClickListener(listener);

			// canRetreat 0 hides the button; 1 labels it 退款 (refund) and any other non-zero value
			// 退货 (return goods).
			if (cinfo.canRetreat != 0) {

				holderChild.order_cancel.setVisibility(View.VISIBLE);
				if (1 == cinfo.canRetreat) {

					holderChild.order_cancel.setText("退款");

				} else {
					holderChild.order_cancel.setText("退货");
				}

			} else {

				holderChild.order_cancel.setVisibility(View.GONE);
			}

			break;

		default:
			break;
		}
		return view;
	}

	/**
	 * One listener serves all rows; it tells the buttons apart by view id and takes the data from
	 * the tag set in getView.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			IndentNote note = (IndentNote) v.getTag();
			switch (v.getId()) {
			case R.id.order_buy:

				IndentList payinfo = (IndentList) note;

				indentObservable.payIndent(payinfo);

				break;
			case R.id.order_cancel:

				CartChildList cinfo = (CartChildList) note;

				// The cast expects the item's parent to be its IndentList; the chosen item is
				// stored on that order so observers get both the order and the item in one
				// argument.
				IndentList cancelinfo = (IndentList) cinfo.getParentFather();

				cancelinfo.cinfo = cinfo;

				Log.i("result", "canRetreat = " + cinfo.canRetreat);
				indentObservable.cancelIndent(cancelinfo);

				break;

			default:
				break;
			}
		}
	};
}
