/*
 * Lists recharge categories and opens the matching recharge screen when one is tapped. Labels and
 * the default and pressed icons come from three resource arrays indexed by the same row position.
 * Each row gets a touch listener that swaps in the pressed look and decides between a tap, a drag
 * and a long press. Only a tap reaches itemlick, which maps the position to an activity.
 */
package com.welsatix.commercial.street;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class LifeRechargeListActivity extends BaseActivity {
	
	private String[] names; // 图标名称
	private TypedArray deficons; // 默认图标
	private TypedArray pressicons; // 点击图标
	private ListView recharge_classify_list; // 充值分类列表
	private LayoutInflater layoutInflater; // 布局(xml->View)
	private RechargeClassifyAdapter adapter; // 充值分类 适配器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liferecharge_list);
		initView();
	}
	
	private void initView(){
		names = getResources().getStringArray(R.array.recharge_names);
		// These TypedArrays are read by the same position as names, so all three arrays need the
		// same order and length.
		deficons = getResources().obtainTypedArray(R.array.recharge_def_icon);
		pressicons = getResources().obtainTypedArray(R.array.recharge_press_icon);
		layoutInflater = LayoutInflater.from(mActivity);
		
		recharge_classify_list = (ListView) findViewById(R.id.recharge_classify_list);
		adapter = new RechargeClassifyAdapter();
		recharge_classify_list.setAdapter(adapter);
	}
	
	/**
	 * 返回按钮
	 * @param v
	 */
	public void onBack(View v){
		finish();
	}
	
	class RechargeClassifyAdapter extends BaseAdapter {

		private int blue = getResources().getColor(R.color.c47B5DA); // 蓝色 字体
		private int c999999 = getResources().getColor(R.color.c999999); // 灰色 字体
		
		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView=layoutInflater.inflate(R.layout.item_liferecharge_list, null);
				
				holder = new ViewHolder();
				holder.recharge_icon = (ImageView) convertView.findViewById(R.id.recharge_icon);
				holder.recharge_name = (TextView) convertView.findViewById(R.id.recharge_name);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The touch listener reads the position from the holder at touch time, so it is
			// refreshed on every bind when rows are recycled.
			holder.position = position;
			holder.recharge_icon.setImageDrawable(deficons.getDrawable(position));
			holder.recharge_name.setText(names[position]);
			// Resetting to the default icon and grey text keeps a recycled row from showing an
			// earlier pressed state.
			holder.recharge_name.setTextColor(c999999);
			
			convertView.setOnTouchListener(new View.OnTouchListener() {
				
				private long start_time;
				private float start_x;
				private float start_y;
				private float end_x;
				private float end_y;
				private boolean ismove;
				private boolean longClick;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ViewHolder vh = (ViewHolder) v.getTag();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						longClick = false;
						ismove = false;
						start_x = event.getX();
						start_y = event.getY();
						start_time = System.currentTimeMillis();

						vh.recharge_icon.setImageDrawable(pressicons.getDrawable(vh.position));
						vh.recharge_name.setTextColor(blue);
						break;

					case MotionEvent.ACTION_MOVE:
						end_x = event.getX() - start_x;
						end_y = event.getY() - start_y;
						//移动超过一定的距离
						if (Math.abs(end_x) > 10 || Math.abs(end_y) > 10) {
							ismove =true;
							vh.recharge_icon.setImageDrawable(deficons.getDrawable(vh.position));
							vh.recharge_name.setTextColor(c999999);
						}else if(System.currentTimeMillis()-start_time>=700){
							longClick = true;
							longClick(vh.position);
						}
						break;
					case MotionEvent.ACTION_UP:
						vh.recharge_icon.setImageDrawable(deficons.getDrawable(vh.position));
						vh.recharge_name.setTextColor(c999999);

						// Lifting the finger after a drag or a long press opens nothing.
						if (!longClick && !ismove) {
							itemlick(vh.position);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						vh.recharge_icon.setImageDrawable(deficons.getDrawable(vh.position));
						vh.recharge_name.setTextColor(c999999);
						break;
					}
					// Returning true consumes every event, so the row's taps are handled here
					// instead of by the ListView.
					return true;
				}
			});
			
			return convertView;
		}
		
		void longClick(int position){//长按事件
			
		}
		
		void itemlick(int position){//点击事件
			// The last row is skipped. Position 0 opens PhoneRechargeActivity. Positions 1 and 2
			// pass flag 1 and 2, and any other position passes 4; for example, position 3 sends
			// recharge_key 4 to LifeRechargeActivity.
			if(position != names.length-1){
				if(position==0){//手机充值
					goActivity(PhoneRechargeActivity.class);
				}else{
					int flag;
					if(1 == position){
						flag = 1;
					}else if(2 == position){
						flag = 2;
					}else{
						flag = 4;
					}
					goActivity(LifeRechargeActivity.class, "recharge_key", flag);
				}
			}
			
		}
		class ViewHolder{
			public ImageView recharge_icon;
			public TextView recharge_name;
			public int position;
		}
		
	}
	
}
