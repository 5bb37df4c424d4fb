/*
 * Binds a list of withdrawal records to list rows, showing payee, apply time, applied amount, paid
 * amount, fee and a status label. Only records with status 1 show a repeal button. Rows are
 * recycled through a ViewHolder kept in the row's tag. The repeal button's tag carries the current
 * record id, which the click listener reads to post a repeal request. On success, the list is
 * reloaded through the activity held in UserWithdrawDetailActivity.uwda.
 */
package com.welsatix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsatix.commercial.street.ApplicationMinXin;
import com.welsatix.commercial.street.R;
import com.welsatix.commercial.street.UserWithdrawDetailActivity;
import com.welsatix.constdata.C;
import com.welsatix.jsonclass.WithdrawDetailList;
import com.welsatix.tools.ConnectManager;
import com.welsatix.tools.HttpAfinalUtil;

import java.util.ArrayList;

public class UserWithdrawDetailAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Stored as passed. getCount treats null as zero rows, but getItem and getView index the list
	 * directly, so they need it non-null.
	 */
	private ArrayList<WithdrawDetailList> dataList;
	
	public UserWithdrawDetailAdapter(Context context, ArrayList<WithdrawDetailList> dataList){
		this.context = context;
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public WithdrawDetailList getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order rather than staying with a
		// record.
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WithdrawDetailList wdl = dataList.get(position);
		ViewHolder holder;
		// Inflation, view lookups and the click listener happen only for a fresh row; a recycled
		// row reuses its holder.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_user_withdraw_detail, null);
			holder.realname = (TextView) convertView.findViewById(R.id.realname);
			holder.apply_time = (TextView) convertView.findViewById(R.id.apply_time);
			holder.apply_money = (TextView) convertView.findViewById(R.id.apply_money);
			holder.pay_money = (TextView) convertView.findViewById(R.id.pay_money);
			holder.factorage = (TextView) convertView.findViewById(R.id.factorage);
			holder.audit = (TextView) convertView.findViewById(R.id.audit);
			holder.repeal = (TextView) convertView.findViewById(R.id.repeal);
			// The listener lives as long as this row view, so it reads the id from the button tag
			// instead of capturing wdl, which would go stale once the row is reused.
			holder.repeal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = (String) v.getTag();
					postRepeal(id);
				}
			});
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// the row may be recycled, so the id of the current item is set every time
		holder.repeal.setTag(wdl.id);
		
		holder.realname.setText(Html.fromHtml("<font color=\"#666666\">收款人 </font><font size=\"15\" color=\"#47B5DA\">"+wdl.realname+"</font>"));
		
		holder.apply_time.setText("申请时间 "+wdl.apply_time);
		holder.apply_money.setText(Html.fromHtml("<font color=\"#666666\">申请金额 </font><font size=\"15\" color=\"#5DD09B\">"+wdl.apply_money+"</font>"));
		holder.pay_money.setText(Html.fromHtml("<font color=\"#666666\">打款金额 </font><font size=\"15\" color=\"#FF900C\">"+wdl.pay_money+"</font>"));
		holder.factorage.setText(Html.fromHtml("<font color=\"#666666\">手续费 </font><font size=\"15\" color=\"#999999\">"+wdl.factorage+"</font>"));
		
		// Visibility is set in both branches because a recycled row may carry the other state from
		// its previous record.
		if(1 == wdl.status){
			holder.repeal.setVisibility(View.VISIBLE);
			holder.audit.setText("审核中");
			holder.repeal.setText("撤销");
		}else{
			holder.repeal.setVisibility(View.GONE);
			String status = "";
			// Codes 2 to 6 each map to a label; any other code leaves the audit text empty.
			switch(wdl.status){
				case 2:
					status = "已打款";
					break;
				case 3:
					status = "已拒绝";
					break;
				case 4:
					status = "同意提现";
					break;
				case 5:
					status = "打款失败";
					break;
				case 6:
					status = "已撤销";
					break;
			}
			holder.audit.setText(status);
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		public TextView realname;
		public TextView apply_time;
		public TextView apply_money;
		public TextView pay_money;
		public TextView factorage;
		public TextView audit;
		public TextView repeal;
	}
	
	/**
	 * Joins username, uid and the record id with "#" and passes the result with C.DES_KEY to
	 * C.getDesStr for the request. Needs UserWithdrawDetailActivity.uwda set and the application's
	 * userInfo filled.
	 */
	private void postRepeal(String id){
		
		ApplicationMinXin app = (ApplicationMinXin) UserWithdrawDetailActivity.uwda.getApplication();
		String user_verify_code = C.getDesStr(app.userInfo.username+"#"+app.userInfo.uid+"#"+id, C.DES_KEY);
		
		ConnectManager.postUserWithdrawRepeal(user_verify_code, new HttpAfinalUtil.HttpPostCallback() {
			
			@Override
			public void onSuccess(String dataMsg) {
				// Shows the server's message, then has the activity fetch the list again so the
				// repealed record's new status appears.
				C.showToast(context, dataMsg, 0);
				UserWithdrawDetailActivity.uwda.getWithdrawDetail(100);
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onLoading(long length, long progress) {
				
			}
			
			@Override
			public void onFailure(String failMsg) {
				// On failure only the message is shown and the list is left as it was.
				C.showToast(context, failMsg, 0);
			}
		});
		
	}

}
