/*
 * Shows a picker of up to three option groups parsed from a JSON array in the launching Intent,
 * and returns the chosen ids and option texts to the caller. The static show method starts it for
 * a result. initView reads the extra, finishes at once if it is empty, and fills one panel per
 * group, keeping each group's id in ids by position. Each GridView's SelectAdapter tracks one
 * highlighted position. The ok handler checks groups 1 to 3 in order, stops with a toast at the
 * first group that has options but no selection, and otherwise finishes with comma-joined ids and
 * names.
 */
package com.welsatix.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.commercial.street.BaseActivity;
import com.welsatix.commercial.street.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreTypeSelectActivity extends BaseActivity {
	
	/**
	 * Used both as the request code in show and as the result code passed to setResult on confirm.
	 */
	public static final int RESULTCODE = 123;
	public static final String KEY_GET_DATA_TYPE = "key_data_type";
	public static final String KEY_GET_DATA_NAME = "key_data_name";

	/**
	 * Extra holding the JSON array text; each element is read for "name", "id" and the string
	 * array "nameList".
	 */
	public static final  String KEY_TYPE_DATA="key_type_data";
	private String datas="";
	
	
	private LinearLayout show_stye1,show_stye2,show_stye3;
	private TextView stye1_name,stye2_name,stye3_name;
	private GridView stye1_list,stye2_list,stye3_list;
	
	private Button cancel,ok;
	
	/**
	 * Group ids in array order, so ok reads the id of group n at index n-1.
	 */
	private List<String> ids;
	
	/**
	 * Stays null for any group absent from the data or lacking a "nameList" array; ok skips both
	 * validation and output for a null list.
	 */
	private JSONArray nameList1,nameList2,nameList3;
	private SelectAdapter adapter1,adapter2,adapter3;
	private String str_result1,str_result2,str_result3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.store_select_type);
		
		initView();
	}
	
	private void initView(){
		Intent it = this.getIntent();
		if(it!=null){
			datas = it.getStringExtra(KEY_TYPE_DATA);
		}
		// Covers both a missing extra (null) and an empty string; nothing below runs then.
		if(TextUtils.isEmpty(datas)){
			mActivity.finish();
			return;
		}
		
		ids = new ArrayList<String>();
		
		show_stye1 = (LinearLayout) findViewById(R.id.show_stye1);
		show_stye2 = (LinearLayout) findViewById(R.id.show_stye2);
		show_stye3 = (LinearLayout) findViewById(R.id.show_stye3);
		
		stye1_name = (TextView) findViewById(R.id.stye1_name);
		stye2_name = (TextView) findViewById(R.id.stye2_name);
		stye3_name = (TextView) findViewById(R.id.stye3_name);
		
		stye1_list= (GridView) findViewById(R.id.stye1_list);
		stye2_list= (GridView) findViewById(R.id.stye2_list);
		stye3_list= (GridView) findViewById(R.id.stye3_list);
		
		cancel = (Button) findViewById(R.id.cancel);
		ok = (Button) findViewById(R.id.ok);
		
		// All panels start hidden so only groups present in the data become visible below.
		show_stye1.setVisibility(View.GONE);
		show_stye2.setVisibility(View.GONE);
		show_stye3.setVisibility(View.GONE);
		
		JSONArray array = null;
		// On malformed JSON the array stays null, so every panel stays hidden and no adapters or
		// item listeners are set; ok and cancel still get their listeners.
		try {
			array = new JSONArray(datas);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(array!=null){
			for(int i=0;i<array.length();i++){
				JSONObject ob = array.optJSONObject(i);
				String name = ob.optString("name");
				String id = ob.optString("id");
				ids.add(id);
				JSONArray nameList = ob.optJSONArray("nameList");
				// Index 0 and 1 fill the first two panels; index 2 and any later index go to the
				// third panel.
				if(i==0){
					show_stye1.setVisibility(View.VISIBLE);
					// The colon appended here is stripped again by ok when it builds the toast
					// text.
					stye1_name.setText(name+":");
					nameList1=nameList;
				}else if(1==i){
					show_stye2.setVisibility(View.VISIBLE);
					stye2_name.setText(name+":");
					nameList2=nameList;
				}else{
					show_stye3.setVisibility(View.VISIBLE);
					stye3_name.setText(name+":");
					nameList3=nameList;
				}
				
			}
			
			// Adapters are created for all three panels even when their list is null; getCount
			// then returns 0.
			adapter1 = new SelectAdapter(nameList1);
			adapter2 = new SelectAdapter(nameList2);
			adapter3 = new SelectAdapter(nameList3);
			
			stye1_list.setAdapter(adapter1);
			stye2_list.setAdapter(adapter2);
			stye3_list.setAdapter(adapter3);
			
			stye1_list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A click replaces the group's single selection; clicking the selected cell
					// again keeps it selected.
					adapter1.setSelect(position);
				}
			});
			
			stye2_list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					adapter2.setSelect(position);
				}
			});
			
			stye3_list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					adapter3.setSelect(position);
				}
			});
			
		}
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String result_id = "";
				String result_name = "";
				
				String strResult1=null,strResult2=null,strResult3=null;
				
				if(nameList1!=null){
					strResult1 = adapter1.getSelectItem();
					if(TextUtils.isEmpty(strResult1)){
						String n =stye1_name.getText().toString();
						// Drops the last character, the colon added in initView, so the toast
						// shows the bare group name after a fixed prefix; duration 0 is
						// Toast.LENGTH_SHORT.
						Toast.makeText(mActivity, "请选择"+n.substring(0,n.length()-1), 0).show();
						return;
					}else{
						String id=ids.get(0);
						result_id+=id;
						result_name+=strResult1;
					}
				}
				if(nameList2!=null){
					strResult2 = adapter2.getSelectItem();
					if(TextUtils.isEmpty(strResult2)){
						String n =stye2_name.getText().toString();
						Toast.makeText(mActivity, "请选择"+n.substring(0,n.length()-1), 0).show();
						return;
					}else{
						String id=ids.get(1);
						// A comma goes before this id only when group 1 contributed, e.g. ids
						// "3","7" with picks "Red","Large" give "3,7" and "Red,Large"; with only
						// group 2 the result is just "7" and "Large".
						result_id+=(nameList1!=null?",":"")+id;
						result_name+=(nameList1!=null?",":"")+strResult2;
					}
				}
				if(nameList3!=null){
					strResult3 = adapter3.getSelectItem();
					if(TextUtils.isEmpty(strResult3)){
						String n =stye3_name.getText().toString();
						Toast.makeText(mActivity, "请选择"+n.substring(0,n.length()-1), 0).show();
						return;
					}else{
						String id=ids.get(2);
						// Same rule for the third group: a comma is added if either earlier group
						// contributed.
						result_id+=(nameList1!=null||nameList2!=null?",":"")+id;
						result_name+=(nameList1!=null||nameList2!=null?",":"")+strResult3;
					}
				}
				
				Intent it = new Intent();
				it.putExtra(KEY_GET_DATA_TYPE, result_id);
				it.putExtra(KEY_GET_DATA_NAME, result_name);
				
				// The caller receives RESULTCODE (123), not RESULT_OK, together with both
				// comma-joined strings.
				setResult(RESULTCODE, it);
				mActivity.finish();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel sets no result.
				mActivity.finish();
			}
		});
		
		
	}
	
	
	/**
	 * Adapter over one group's JSON string array that highlights at most one position.
	 */
	class SelectAdapter extends BaseAdapter{
		private JSONArray array;
		private LayoutInflater inflater;
		/**
		 * select is -1 while nothing is picked; tvcolor (orange) marks the selected cell and
		 * defcolor (white) all others.
		 */
		private int select=-1,tvcolor,defcolor;
		
		public SelectAdapter(JSONArray array) {
			this.array=array;
			inflater =LayoutInflater.from(mActivity);
			tvcolor=mActivity.getResources().getColor(com.android.utils.R.color.orange);
			defcolor=mActivity.getResources().getColor(com.android.utils.R.color.white);
		}
		
		public void setSelect(int select) {
			this.select = select;
			notifyDataSetChanged();
		}
		
		public String getSelectItem(){
			// Returns an empty string when nothing is selected, which ok treats as missing;
			// getItem also yields "" for a null array.
			return select<0?"":getItem(select);
		}
		
		@Override
		public int getCount() {
			return array==null?0:array.length();
		}

		@Override
		public String getItem(int position) {
			// optString gives "" for an out-of-range position.
			return array==null?"":array.optString(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Reuses a recycled view; the background is set in both branches so a recycled cell
			// never keeps an old highlight.
			if(v==null){
				v=inflater.inflate(R.layout.item_select_type, null);
			}
			
			TextView tv = (TextView) v.findViewById(R.id.type_name);
			if(select==position){
				tv.setBackgroundColor(tvcolor);
			}else{
				tv.setBackgroundColor(defcolor);
			}
			tv.setText(getItem(position));
			return v;
		}
		
		
	}

	/**
	 * goods_sorts becomes the KEY_TYPE_DATA extra that initView reads.
	 */
	public static void show(Activity context,String goods_sorts) {
		Intent it = new Intent(context, StoreTypeSelectActivity.class);
		it.putExtra(StoreTypeSelectActivity.KEY_TYPE_DATA, goods_sorts);
		context.startActivityForResult(it, RESULTCODE);
	}
	
}
