/*
 * Lists distributors with name, phone, team figures, registration time and level, plus a call
 * button per row. The call listener is attached once, when a row view is inflated, and reads the
 * number from the button's tag at click time, so getView only has to refresh that tag on each
 * bind.
 */
package com.welsatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.jsonclass.DistributorList;

import java.util.ArrayList;

public class UserDristributorListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ArrayList<DistributorList> dataList;
	private Context context;
	/**
	 * The context is kept so the click listener can start the call activity.
	 */
	public UserDristributorListAdapter(Context context,ArrayList<DistributorList> dataList) {
		this.dataList = dataList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	private class ViewHolder{
		public TextView call_telephone,realname,telephone,status,team_yeji,is_operation,reg_time_format,level_name;
	}
	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}
	@Override
	public DistributorList getItem(int position) {
		return dataList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final DistributorList data = dataList.get(position);
		ViewHolder holder = null;
		if(v == null){
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.item_user_distributor_list, null);
			holder.call_telephone = (TextView) v.findViewById(R.id.call_telephone);
			holder.realname = (TextView) v.findViewById(R.id.realname);
			holder.telephone = (TextView) v.findViewById(R.id.telephone);
			holder.status = (TextView) v.findViewById(R.id.status);
			holder.team_yeji = (TextView) v.findViewById(R.id.team_yeji);
			holder.is_operation = (TextView) v.findViewById(R.id.is_operation);
			holder.reg_time_format = (TextView) v.findViewById(R.id.reg_time_format);
			holder.level_name = (TextView) v.findViewById(R.id.level_name);
			v.setTag(holder);
			// Installed only on newly inflated views and kept by recycled ones, so it must read
			// the row's data from the tag rather than capture it.
			holder.call_telephone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String phoneNumber = (String) v.getTag();
					// A null or empty tag does nothing; otherwise ACTION_CALL places the call
					// directly, which Android allows only when the app holds the CALL_PHONE
					// permission.
					if(phoneNumber != null && !"".equals(phoneNumber)){
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber));
						context.startActivity(intent);
					}
				}
			});
		} else{
			holder = (ViewHolder) v.getTag();
		}
		// the call button dials the number of the row currently shown, also for recycled views
		holder.call_telephone.setTag(data.telephone);
		holder.realname.setText(data.realname);
		holder.telephone.setText(data.telephone);
		// Only status 2 shows the status view; any other value uses INVISIBLE, which hides it but
		// keeps its space so the row layout does not shift.
		if(data.status == 2){
			holder.status.setVisibility(View.VISIBLE);
		}else{
			holder.status.setVisibility(View.INVISIBLE);
		}
		holder.team_yeji.setText(data.team_yeji);
		holder.is_operation.setText(data.is_operation);
		holder.reg_time_format.setText(data.reg_time_format);
		holder.level_name.setText(data.level_name);
		return v;
	}

}
