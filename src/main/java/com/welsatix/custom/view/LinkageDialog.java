package com.welsatix.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.tools.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A dialog of up to MAX_ITEMS wheels side by side, one per list in data. When linkage is on and a
 * GetItemsData is set, choosing an item in one wheel can replace the list shown by the next wheel.
 * Views exist only after setData has run.
 */
public class LinkageDialog extends Dialog {
	
	public static final int DEF_ITEMS = 3;//积极容错
	
	public static final int MAX_ITEMS = 6;//最多容纳的数量年、月、日、时、分、秒
	
	/**
	 * The default dialog can display max sub wheelwidget
	 */
	public static final int DEF_VISIBLEITEMS = 3;
	
	/**
	 * The min number of year
	 */
	public static final int DEF_MIN_YEAR = 1970;
	
	public static final int DEF_CURRENTITEM = 0;

	
	private LinearLayout linear_wheelViews;
	private List<ViewsMessage> views;
	private LayoutInflater inflater;
	private TextView title;
	private Button select_cancel;
	private Button select_ok;
	/**how much items show in one dialog*/
	private int items = DEF_ITEMS;
	/**The wheelView items data*/
	public List<List<String>> data;
	/**The visibleItems in dialog [show some number for display]*/
	public int[] visibleItems;
	
	private boolean isLinkeage = true;
	
	private GetItemsData getItemsData;
	
	/**The content information of right top (a unit label), none by default*/
	public String[] rightTopDescripts;
	/**ok button listener*/
	private OnDialogOkClick onOkClick;
	/**cancel button listener*/
	private OnDialogCancelClick onCancelClick;
	/**Current item of Wheel View show*/
	public int[] currentItem;
	/**Memory Current item of Wheel View show*/
	public int[] memoryCurItem;
	private Context context;

	public LinkageDialog(Context context) {
		super(context,R.style.dialogTheme);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		views = new ArrayList<ViewsMessage>();
	}
	
	/**
	 * Rebuilds the whole content view from data. It does nothing when data is null or empty.
	 */
	private void initView(){
		if(data != null && data.size() >= 1) {
			if (views != null) {//Clear views<Store the WheelView> data;
				views.clear();
			}
			
			// This shares the array and does not copy it, so later writes to currentItem also show
			// through memoryCurItem.
			memoryCurItem = currentItem;

			View v = inflater.inflate(R.layout.wheeldialog, null);
			title = (TextView) v.findViewById(android.R.id.title);
			// button2 is OK and button1 is cancel. The click listener switches on these same ids.
			select_ok = (Button) v.findViewById(android.R.id.button2);
			select_cancel = (Button) v.findViewById(android.R.id.button1);
			linear_wheelViews = (LinearLayout) v.findViewById(R.id.linear_wheelViews);
			select_ok.setOnClickListener(this.listener);
			select_cancel.setOnClickListener(listener);
			putViewInLayout();
			this.setContentView(v);
		}
	}
	
	/**
	 * Init data
	 */
	private void initData() {
		
		if(data != null && data.size() >= 1) {
			
			// From here on the wheel count equals the number of lists in data, at most MAX_ITEMS.
			items = Math.min(data.size(), MAX_ITEMS);
			
			// Defaults replace the caller's array only when it is missing or too short: no unit
			// labels (TimeWheelDialog gives its own).
			if(rightTopDescripts == null || items > rightTopDescripts.length) {
				rightTopDescripts =  new String[MAX_ITEMS];
			}
			
			if(visibleItems == null || items > visibleItems.length) {//set default items for display
				visibleItems = new int[items]; 
				for(int i = 0; i < visibleItems.length; i++){
					visibleItems[i] = DEF_VISIBLEITEMS;
				}
			}
			
			if(currentItem == null || items > currentItem.length) {//set default current item for ListViews show
				currentItem = new int[items];
				for(int i = 0; i< items; i++) {
					currentItem[i] = DEF_CURRENTITEM;
				}
			}
			
		}
	}
	
	private void putViewInLayout() {
		linear_wheelViews.removeAllViews();
		linear_wheelViews.requestLayout();
		// Width 0 with weight 1 splits the row evenly among the wheels. All wheels share this one
		// LayoutParams instance.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		for (int i = 0; i < items; i++) {
			initWheelView(i, lp);
		}
	}
	
	/**
	 * Reloads the adapter of the given wheel and resets the current items of it and the following wheels
	 * @param wheelId
	 */
	public void refreshAdaper(int wheelId) {
		// Only wheel wheelId gets a new adapter. It keeps its index while that index is still
		// inside the new list; every later wheel goes back to 0. For example, index 30 with a new
		// list of 29 entries gives 30 + 1 > 29, so the index resets to 0.
		WheelView wheelView = views.get(wheelId).wheelView;
		ListWheelAdapter adapter = new ListWheelAdapter( data.get(wheelId));
		wheelView.setAdapter(adapter);
		wheelView.requestLayout();
		for(int i = wheelId; i < items && i <= currentItem.length; i++) {
			// currentItem[i] + 1 > size means the stored index is past the end of the list.
			if(currentItem[i] + 1  > data.get(i).size() || i != wheelId) {
				currentItem[i] = 0; 
			}
			if(views.get(i).wheelView.getCurrentItem() != currentItem[i]){
				views.get(i).wheelView.setCurrentItem(currentItem[i]);
			}
		}
	}
	
	/**
	 * Resets one wheel to 0 if its stored index is past the end of its list. It then moves the
	 * wheel only when the wheel shows a different index.
	 */
	public void reSetCurrentItem(int id) {
		if(id <= currentItem.length) {
			if(currentItem[id] + 1  > data.get(id).size()) {
				currentItem[id] = 0; 
			}
			if(views.get(id).wheelView.getCurrentItem() != currentItem[id]){
				views.get(id).wheelView.setCurrentItem(currentItem[id]);
			}
		}
	}
	
	/**
	 * this.title is assigned only when setData builds the views.
	 */
	public void setTitle(String title){
		if(title != null) {
			this.title.setText(title);
		}
	}
	
	/**
	 * Pushes the three arrays into wheels that already exist. Each array needs at least items
	 * entries.
	 */
	private void reSetCurrentItem() {
		for(int i = 0; i < items; i++) {//give default current selecteded item to the wheelView
			views.get(i).wheelView.setCurrentItem(currentItem[i]);
			views.get(i).wheelView.setVisibleItems(visibleItems[i]);
			views.get(i).wheelView.setRightTopDescript(rightTopDescripts[i]);
		}
	}
	
	private void initWheelView(int item, LinearLayout.LayoutParams lp) {
		ViewsMessage wMessage = new ViewsMessage();
		WheelView wv = new WheelView(context);
		ListWheelAdapter adapter = new ListWheelAdapter(data.get(item));
		// The id equals the wheel's index. onChanged reads it back to find the next wheel.
		wv.setId(item);
		wv.setAdapter(adapter);//adapter
		wv.setVisibleItems(visibleItems[item]);//not null set default visible item is DEF_VISIBLEITEMS
		wv.setCyclic(true);
		wv.setCurrentItem(currentItem[item]);
		wv.setRightTopDescript(rightTopDescripts[item]);
		wv.setLayoutParams(lp);
		// The listener holds the index, so each wheel writes its own slot of currentItem.
		wv.addChangingListener(new WheelChangedListener(item));
		wMessage.wheelView = wv;
		wMessage.id = wv.getId();
		wMessage.layout = linear_wheelViews;
		wMessage.adapter = adapter;
		linear_wheelViews.addView(wv);
		views.add(wMessage);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Both buttons dismiss the dialog if it is showing, whether or not a listener is set.
			switch(view.getId()) {
			case android.R.id.button1:
				if(onCancelClick != null) {
					onCancelClick.onCancelClick(view);
					select_cancel.setVisibility(View.GONE);
				} else {
					select_cancel.setVisibility(View.VISIBLE);
				}
				if(isShowing()){
					dismiss();
				}
				break;
			case android.R.id.button2:
				if(onOkClick != null) {
					// The text passed on comes from the wheels' current positions, not from
					// currentItem.
					onOkClick.onOkClick(view, getData());
					select_ok.setVisibility(View.GONE);
				} else {
					select_ok.setVisibility(View.VISIBLE);
				}
				
				if(isShowing()){
					dismiss();
				}
				break;
			}
		}
	};
	
	public class ViewsMessage {
		public WheelView wheelView;
		public LinearLayout layout;
		public ListWheelAdapter adapter; 
		public int id; 
	}

	/**
	 * @return WheelViews current selected data;
	 */
	public String getData(){
		// Joins each wheel's selected text with "-". Lists ["a","b"] and ["x","y"] with positions
		// 1 and 0 give "b-x". The last "-" is cut off, so at least one wheel must exist or
		// substring throws.
		String result = "";
		int curItem = -1;
		for(int i = 0; i < items; i++){
			curItem =  views.get(i).wheelView.getCurrentItem();//checked item
			result += data.get(i).get(curItem) + "-";
		}
		return result.substring(0, result.length() - 1);
	}
	
	class WheelChangedListener implements WheelView.OnWheelChangedListener {
		
		private int chekcedItem = 0;
		
		public WheelChangedListener() {}
		
		public WheelChangedListener(int item) {
			this.chekcedItem = item;
		}

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			
			// Stores the index, not the text.
			currentItem[chekcedItem] = newValue;//store the current item data position<not String >
			int item = wheel.getId();//Test present ListWheel ID
			//To control which view be checked;
			//there used the WheelChangedListener object's chekcedItem value help control;
			views.get(chekcedItem).wheelView.setCurrentItem(newValue);
			if(getItemsData != null && isLinkeage) {
				int i = item + 1;
				// The last wheel has no next wheel to reload.
				if(i != items ) {
					List<String> result = getItemsData.getItemData(item, data.get(item).get(newValue));
					// This compares references, not contents. A null result, or the very same list
					// object, leaves the next wheel untouched.
					if( result != null && data.get(i) != result) {
						data.set(i, result);
						refreshAdaper(i);
					}
				}
			}
		}
	}
	
	/**
	 * @return 获取wheelView 的 item;
	 */
	public int getItems() {
		return items;
	}
	
	/**
	 * Clamps to 1..MAX_ITEMS, then rebuilds the defaults and the views. Only setData calls it.
	 */
	private LinkageDialog setItems(int items){
		if(items < 1) {
			this.items = 1;
		} else if(MAX_ITEMS < items) {
			this.items = MAX_ITEMS;
		} else {
			this.items = items;
		}
		initData();
		initView();
		return this;
	}
	
	public boolean isLinkeage() {
		return isLinkeage;
	}

	public LinkageDialog setLinkeage(boolean isLinkeage) {
		this.isLinkeage = isLinkeage;
		return this;
	}

	/**
	 * A null argument keeps the current array. Arrays are stored, not copied, so later selections
	 * are written into the caller's currentItem. Wheels are updated only if views already exist.
	 */
	public LinkageDialog setCurrentVisibleDescriptItem(int[] currentItem, int[] visibleItems, String[] rightTopDescripts){
		if(rightTopDescripts != null) {
			this.rightTopDescripts = rightTopDescripts;
		}
		if(currentItem != null) {
			this.currentItem =  currentItem;
		}
		if(visibleItems != null) {
			this.visibleItems = visibleItems;
		}
		if(linear_wheelViews != null) {
			reSetCurrentItem();
		}
		return this;
	}
	
	public LinkageDialog setGetItemsData(GetItemsData gtd) { 
		this.getItemsData = gtd;
		return this;
	}
	
	public LinkageDialog setOnOkClick(OnDialogOkClick ok) {
		this.onOkClick = ok;
		return this;
	}
	
	public LinkageDialog  setOnCancelClick(OnDialogCancelClick ok) {
		this.onCancelClick = ok;
		return this;
	}
	
	/**
	 * A null or empty list keeps the previous data, so the first call must pass a non-empty list.
	 * The earlier list passed in is emptied before it is replaced.
	 */
	public LinkageDialog setData(List<List<String>> data){
		if(data != null && data.size() > 0) {
			if(this.data != null && this.data != data) {
				this.data.clear();
			}
			this.data  = data;
		}
		
		setItems(this.data.size());
		return this;
	}
	
	/**
	 * @describe 
	 *  select data when wheel view state changed interface
	 */
	public interface GetItemsData{
		/***
		 * get items data from linkage data mode
		 * @param id the wheelView Id
		 * @param itemData <Selected the data in the wheelView >
		 * @return Next ids of wheelView items data
		 */
		public List<String> getItemData(int id, String itemData);
	}
	
	/**
	 * Adapter that supplies a wheel with items from a list of strings
	 */
	public class ListWheelAdapter implements WheelView.WheelAdapter {

		/**
		 * The list is wrapped without copying. For an empty list, getItem returns null.
		 */
		private List<String> adapter_data;

		public ListWheelAdapter(List<String> data) {
			if(adapter_data != null) {
				adapter_data.clear();
			}
			this.adapter_data = data;
		}

		@Override
		public int getItemsCount() {
			return adapter_data != null ? adapter_data.size() : 0;
		}

		@Override
		public String getItem(int index) {
			return adapter_data.size() > 0 ? adapter_data.get(index) : null;
		}

		@Override
		public Object getItemObject(int index) {
			return adapter_data.size() > 0 ? (String)adapter_data.get(index) : null ;
		}

		@Override
		public int getMaximumLength() {
			return 20; // String the text max size
		}

	}
	
	/**
	 * Click the dialog cancel button
	 */
	public interface OnDialogCancelClick {
		/**
		 * @param v
		 */
		public void onCancelClick(View v);
	}
	
	/**
	 * Click the dialog ok button
	 */
	public interface OnDialogOkClick {
		/**
		 * @param v
		 * @param data the selected data of all wheels, joined with "-"
		 */
		public void onOkClick(View v, String data);
	}
	
	
	/**
	 * Helper class, can be used for time selection
	 */
	public static class TimeWheelDialog {
		private Context context;
		private String title;
		private OnDialogOkClick onOKClick;
		private int timeItem = 3;
		private List<List<String>> data = null;
		private List<String> years = null;
		private List<String> months = null;
		private List<String> days = null;
		private List<String> hours = null;
		private List<String> mins = null;
		private List<String> secs = null;
		private LinkageDialog lgd = null; 
		private int[] currentItem;
		
		/**
		 * Builds the time lists once. The year wheel's start index is years since DEF_MIN_YEAR, so
		 * a year of 1975 gives index 5.
		 */
		public TimeWheelDialog(Context context, int year) {
			this.context = context;
			this.data = new ArrayList<List<String>>();
			this.years = CalendarUtils.getYearsList(null, DEF_MIN_YEAR, year);
			this.months = CalendarUtils.getMothsList();
			this.days = CalendarUtils.getDaysList(null);
			this.hours = CalendarUtils.getHoursList();
			this.mins = CalendarUtils.getMinteOrSecList();
			this.secs = CalendarUtils.getMinteOrSecList();
			this.lgd = new LinkageDialog(context);
			initData();
		}
		
		public void setTitle(String title) {
			this.title = title;
		}
		
		/**
		 * Clamps to 1..MAX_ITEMS. Wheels are added in the order year, month, day, hour, minute,
		 * second, so 2 gives year and month.
		 */
		public TimeWheelDialog setTimeItem(int time){
			this.timeItem = time;
			if(time < 1) {
				timeItem = 1;
			}else if(time > MAX_ITEMS) {
				timeItem = MAX_ITEMS;
			}
			initData();
			return this;
		}
		
		public TimeWheelDialog setCanceledOnTouchOutside(boolean cancel) {
			lgd.setCanceledOnTouchOutside(cancel);
			return this;
		}
		
		public void dismiss(){
			lgd.dismiss();
			lgd = null;
		}
		
		/**
		 * The shared lists are reused, not copied. Month and day are treated as 1-based, so month
		 * 1 becomes index 0. Hour, minute and second are used directly as indexes, so those lists
		 * start at 0.
		 */
		private void initData() {
			if(data != null)
				data.clear();

			data.add(years);
			this.currentItem = new int[timeItem];
			//TO SET THE DEFATULT CURRNET SYSTEM CURRENT YAER
			this.currentItem[0] = CalendarUtils.getyear(null) - DEF_MIN_YEAR;
			if(timeItem > 1) {
				data.add(months);
				this.currentItem[1] = CalendarUtils.getMonth(null) - 1;
			}
			if(timeItem > 2) {
				data.add(days);
				this.currentItem[2] = CalendarUtils.getDay(null) - 1;
			}
			if(timeItem > 3) {
				data.add(hours);
				this.currentItem[3] = CalendarUtils.getHour(null);
			}
			if(timeItem > 4) {
				data.add(mins);
				this.currentItem[4] = CalendarUtils.getMin(null);
			}
			if(timeItem > 5) {
				data.add(secs);
				this.currentItem[5] = CalendarUtils.getSec(null);
			}
		}
		
		public TimeWheelDialog setOnOkclick(OnDialogOkClick ok){
			this.onOKClick = ok;
			return this;
		}
				
		/**
		 * Creates a new dialog after dismiss has dropped the old one. setData must run before the
		 * indexes are pushed, because it builds the wheels.
		 */
		public void show(){
			if(lgd == null) {
				lgd = new LinkageDialog(context);
			}
			lgd.setData(data).setCurrentVisibleDescriptItem(currentItem, null, new String[] {"年", "月", "日", "时", "分", "秒"});
			if(title != null) {
				lgd.setTitle(title);
			}
			lgd.setOnCancelClick(new OnDialogCancelClick() {
				
				@Override
				public void onCancelClick(View v) {
				}
			}).setOnOkClick(this.onOKClick).setGetItemsData(new GetItemsData() {
				@Override
				public List<String> getItemData(int id, String itemData) {
					List<String> result = null;
					// Only a change on wheel 1 (month) gives a new list, holding that month's
					// days. Other ids return null, so the next wheel keeps its list. The month is
					// set on a Calendar for the current year, and parseInt needs plain digits.
					switch (id) {
					case 1:
						//Here we can select when we select the month, the days
						// change when the different months
						Calendar day = Calendar.getInstance();
						day.set(Calendar.DAY_OF_MONTH, 1);
						day.set(Calendar.MONTH, Integer.parseInt(itemData) - 1);
						result = CalendarUtils.getDaysList(day);
						break;
					}
					
					return result;
				}
			}).show();
		}
		
	}
	
}
