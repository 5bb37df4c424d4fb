/*
 * Shows a dialog of up to six cyclic wheel pickers that drill down through a place hierarchy read
 * through ORMLite DAOs, from either Place or BlankArea rows. Callers set the data type, then call
 * setItems or setData, which builds the per-wheel lists and inflates the layout; setTitle works
 * only after that, because the title view is bound while the layout is built. Turning one wheel
 * queries the children of its selected entry, replaces the next wheel's list and resets the later
 * wheels to row zero. The OK button hands the selected entry of every wheel to the callback, and
 * both buttons dismiss the dialog and close the database helper.
 */
package com.welsatix.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.database.ORMOpearationDao;
import com.welsatix.table.AreaBase;
import com.welsatix.table.BlankArea;
import com.welsatix.table.Place;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AreaDialog extends Dialog {
	private TextView title;
	private Button select_ok;
	private Button select_cancel;
	private LinearLayout linear_wheelViews;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Number of wheels shown; setItems clamps it to 1..MAX_ITEMS, and to 2 when the data type is
	 * TYPE_BLANK.
	 */
	private int items = DEF_ITEMS;
	private OnDialogOkClick onOkClick;
	private OnDialogCancelClick onCancelClick;
	/**
	 * One entry per wheel in wheel order, rebuilt by initView; index i here matches wheel id i and
	 * data.get(i).
	 */
	private List<ViewsMessage> views;

	public static final int DEF_VISIBLEITEMS = 3;// 每一个wheel中显示的行数
	public static final int DEF_ITEMS = 3;// wheel的个数
	public static final int DEF_CURRENTITEM = 0; // 默认选中项
	public static final int MAX_ITEMS = 6; // 支持的最大wheel数量
	public static final int DEF_MIN_YEAR = 1970; // 默认年份的数据起始年份
	
	/* 定义数据来源 */
	public static final int TYPE_AREABASE = 0;
	public static final int TYPE_BLANK = 1;
	
	/**
	 * Chooses which table every query reads; it must be set before setItems, which uses it both to
	 * cap the wheel count and to build the initial data.
	 */
	private int dataType = TYPE_AREABASE;

	private Dao<Place, Integer> AreaBaseDao = null;
	private Dao<BlankArea,Integer> blankArea = null;
	// 存放每个wheel的数据源
	public List<List<AreaBase>> data;
	// 每个wheel中显示的行数，默认每个wheel中显示三行
	public int[] visibleItems;
	// 每个wheel中的默认当前选中项
	public int[] currentItem;
	
	protected ORMOpearationDao ormOpearationDao = null;

	public AreaDialog(Context context) {
		super(context, R.style.dialogTheme);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		views = new ArrayList<ViewsMessage>();
		ormOpearationDao = new ORMOpearationDao(context);
		// Both DAOs are fetched up front; dataType decides later which one each query uses.
		AreaBaseDao = ormOpearationDao.getDao(Place.class);
		blankArea = ormOpearationDao.getDao(BlankArea.class);
	}

	private void initView() {
		if (views != null) {
			views.clear();
		}
		View v = inflater.inflate(R.layout.wheeldialog, null);
		title = (TextView) v.findViewById(android.R.id.title);
		select_ok = (Button) v.findViewById(android.R.id.button2);
		select_cancel = (Button) v.findViewById(android.R.id.button1);
		linear_wheelViews = (LinearLayout) v
				.findViewById(R.id.linear_wheelViews);
		
		select_ok.setOnClickListener(listener);
		select_cancel.setOnClickListener(listener);
		putViewInLayout();
		this.setContentView(v);
	}

	/**
	 * Builds default data for at most three levels: provinces, the cities of the default province
	 * from C (or, for TYPE_BLANK, of the first province row) and the areas of the default city
	 * from C. The visible-row and selection arrays are refilled with defaults whenever they are
	 * null or shorter than items, so growing from 2 to 3 wheels resets every selection to 0.
	 */
	private void initData() {
		

		Place defProvince = C.provincePlace;// 默认省份
		Place defCity =  C.cityPlace;// 默认的城市
		Place townPlace = C.townPlace;
		
		if (this.data == null || this.data.size() < 1) {// 判断是否已存在已手动设置的数据，如果设置了就不再构建数据
			this.data = new ArrayList<List<AreaBase>>();
			List<AreaBase> province = getProvince();// 省份数据
			this.data.add(province);
			if (this.items > 1) {// 省份城市联动
				int id = defProvince.id;
				if (TYPE_BLANK == this.dataType) {
					// The default province from C is not used for blank data; the first province
					// row's aid is, so at least one level-1 row must exist.
					id = ((BlankArea) province.get(0)).aid;
				}
				List<AreaBase> city = getCity(id);
				this.data.add(city);
			}
			if (this.items > 2) {// 城市地域联动
				
				// The area list always uses the default city's id; setItems caps blank data at two
				// wheels, so this branch is reached only with Place data.
				List<AreaBase> area = getArea(defCity.id);
				this.data.add(area);
			}
		}
		if (this.visibleItems == null || this.items > this.visibleItems.length) {// 判断是否已设置每个wheel中显示的行数
			this.visibleItems = new int[this.items];
			for (int i = 0; i < this.visibleItems.length; i++)
				this.visibleItems[i] = DEF_VISIBLEITEMS;
		}
		if (this.currentItem == null || this.items > this.currentItem.length) {// 判断是否已设置每个wheel中选中项
			this.currentItem = new int[this.items];
			for (int i = 0; i < this.items; i++)
				this.currentItem[i] = DEF_CURRENTITEM;
		}
	}

	/**
	 * Button1 acts as cancel and button2 as OK, matching the bindings in initView; in both cases
	 * the callback runs before the dialog is dismissed and the database helper is closed.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case android.R.id.button1:
				if (onCancelClick != null) {
					onCancelClick.onCancelClick(v);
				}
				if (AreaDialog.this.isShowing())
					AreaDialog.this.dismiss();
				ormOpearationDao.closeDataHelper();
				break;
			case android.R.id.button2:
				if (onOkClick != null) {
					onOkClick.onOkClick(v, getData());
				}
				if (AreaDialog.this.isShowing())
					AreaDialog.this.dismiss();
				ormOpearationDao.closeDataHelper();
				break;
			}
		}
	};

	/**
	 * 设置标题
	 * 
	 * @param title
	 * @return AreaDialog
	 */
	public AreaDialog setTitle(String title) {
		// this.title is bound in initView, so this must be called after setItems or setData.
		if (title != null)
			this.title.setText(title);
		return this;
	}

	/**
	 * 设置数据来源
	 * 
	 * @param type
	 *            数据来源类型
	 * @return
	 */
	public AreaDialog setDataType(int type) {
		this.dataType = type;
		return this;
	}

	/**
	 * 设置确定按钮事件监听器
	 * 
	 * @param onOkClick
	 * @return AreaDialog
	 */
	public AreaDialog setOnOkClick(OnDialogOkClick onOkClick) {
		this.onOkClick = onOkClick;
		return this;
	}

	/**
	 * 设置取消按钮事件监听器
	 * 
	 * @param onCancelClick
	 * @return AreaDialog
	 */
	public AreaDialog setOnCancelClick(OnDialogCancelClick onCancelClick) {
		this.onCancelClick = onCancelClick;
		return this;
	}

	/**
	 * 填充wheelView到布局并写入到视图
	 */
	private void putViewInLayout() {
		linear_wheelViews.removeAllViews();
		linear_wheelViews.requestLayout();
		// Width 0 with weight 1 gives every wheel an equal share of the row's width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		for (int i = 0; i < this.items; i++) {// 添加指定数量的wheel到显示界面中
			initWheelView(i, lp);
		}
	}

	/**
	 * 添加并初始化一个wheel,numIndex为新添加的wheel的顺序位置, 并为新添加的wheel设置适配器
	 * 
	 * @param numIndex
	 * @param lp
	 */
	private void initWheelView(int numIndex, LinearLayout.LayoutParams lp) {
		ViewsMessage wMessage = new ViewsMessage();
		WheelView wv = new WheelView(context);
		ListWheelAdapter adapter = new ListWheelAdapter(data.get(numIndex));
		// The id equals the wheel's index; onChanged reads it back to find the wheel that follows.
		wv.setId(numIndex);
		wv.setAdapter(adapter);
		wv.setVisibleItems(visibleItems[numIndex]);
		wv.setCyclic(true);
		wv.setCurrentItem(currentItem[numIndex]);
		wv.setLayoutParams(lp);
		wv.addChangingListener(new WheelChangedListener(numIndex));
		wv.setTEXT_SIZE(22);
		wMessage.wheelView = wv;
		wMessage.id = wv.getId();
		wMessage.layout = linear_wheelViews;
		wMessage.adapter = adapter;
		linear_wheelViews.addView(wv);
		views.add(wMessage);
	}

	/**
	 * change listener for wheel.
	 */
	class WheelChangedListener implements WheelView.OnWheelChangedListener {

		/**
		 * Index of the wheel this listener is attached to, used as the slot in currentItem and
		 * views.
		 */
		private int chekcedItem = 0;

		public WheelChangedListener() {
		}

		public WheelChangedListener(int item) {
			chekcedItem = item;
		}

		/**
		 * Example with three wheels: turning wheel 0 to row 4 stores 4 in currentItem[0], takes
		 * the id (aid for blank data) of data[0][4] as the parent id, loads its children into
		 * data[1] and calls refreshAdaper(1). A change on the last wheel stops after recording the
		 * selection.
		 */
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			currentItem[chekcedItem] = newValue;
			int item = wheel.getId();
			views.get(chekcedItem).wheelView.setCurrentItem(newValue);
			item++;
			if (item != items) {
				int pid = 0;
				if (dataType == TYPE_AREABASE) {
					pid = ((Place) data.get(item - 1).get(newValue)).id;
				}else{
					pid = ((BlankArea) data.get(item - 1).get(newValue)).aid;
				}
				List<AreaBase> result = getChildList(pid);
				// getChildList returns a new list after each successful query, so the reference
				// check passes then; a null result from a failed query leaves the next wheel as it
				// was.
				if(result!=null && data.get(item) != result){
					data.set(item, result);
					refreshAdaper(item);
				}
			}
		}
	}

	/**
	 * wheel的数量，最多支持6个，最少一个
	 * 
	 * @param items
	 */
	public AreaDialog setItems(int items) {
		// Example: setItems(8) gives 6 wheels, setItems(0) gives 1, and with TYPE_BLANK
		// setItems(3) gives 2.
		if (items < 1)
			this.items = 1;
		else if (MAX_ITEMS < items)
			this.items = MAX_ITEMS;
		else
			this.items = items;
		// 设置城市只能是两栏
		if (TYPE_BLANK == dataType) {
			if (this.items > 2) {
				this.items = 2;
			}
		}

		// Data must exist before initView, because each wheel's adapter is built from data.get(i).
		initData();// 根据设置的items重新包装构造数据
		initView();
		return this;
	}

	/**
	 * 封装数据的实体
	 * 
	 */
	public class ViewsMessage {
		public WheelView wheelView;
		public WheelView.WheelAdapter adapter;
		public LinearLayout layout;
		public int id;
	}

	/**
	 * wheelview的Adapter
	 * 
	 */
	private class ListWheelAdapter implements WheelView.WheelAdapter {
		public List<AreaBase> adapter_data;

		public ListWheelAdapter(List<AreaBase> data) {
			if (this.adapter_data != null) {
				this.adapter_data.clear();
			}
			this.adapter_data = data;
		}

		public int getItemsCount() {
			return adapter_data != null ? adapter_data.size() : 0;
		}

		/**
		 * An empty list yields null instead of an index error; a non-empty list still needs an
		 * index within its size.
		 */
		public String getItem(int index) {
			String text = null;
			if (adapter_data.size() > 0) {
				text = adapter_data.get(index).name;
			}
			return text;
		}

		@Override
		public Object getItemObject(int index) {
			AreaBase areaBase = null;
			if (adapter_data.size() > 0) {
				areaBase = adapter_data.get(index);
			}
			return areaBase;
		}

		public int getMaximumLength() {
			return 20;
		}
	}

	public static interface OnDialogOkClick {
		public void onOkClick(View v, List<AreaBase> data);
	}

	public static interface OnDialogCancelClick {
		public void onCancelClick(View v);
	}

	/**
	 * Returns one entry per wheel, in wheel order, taken at each wheel's current row, e.g.
	 * [province, city, area] for three wheels.
	 */
	public List<AreaBase> getData() {
		List<AreaBase> rdata = new ArrayList<AreaBase>();
		for (int i = 0; i < this.items; i++) {
			int current = views.get(i).wheelView.getCurrentItem();
			rdata.add(data.get(i).get(current));
		}
		return rdata;
	}

	/**
	 * getProvince(获取省份).
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<AreaBase> getProvince() {

		try {
			List<AreaBase> pl = new ArrayList<AreaBase>();
			if (dataType == TYPE_AREABASE) {
				// Place provinces are the rows with level 2, while BlankArea top rows have level
				// 1; every other lookup filters on pid. On SQLException the method returns null.
				List<Place> provinceList = AreaBaseDao.queryBuilder().where().eq("level", 2).query();
				for (int i = 0; i < provinceList.size(); i++) {
					pl.add(provinceList.get(i));
				}
			} else {
				List<BlankArea> provinceList = blankArea.queryBuilder().where().eq("level", 1).query();
				for (int i = 0; i < provinceList.size(); i++) {
					pl.add(provinceList.get(i));
				}
				Log.i("result", "pl = " + pl.size());
			}
			return pl;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 设置数据源
	 * 
	 * @param data
	 * @return AreaDialog
	 */
	public AreaDialog setData(List<List<AreaBase>> data) {
		// A null or empty list is ignored and the current data kept; otherwise the wheel count
		// follows the outer list's size through setItems, clamped there, and the view is rebuilt.
		if (data != null && data.size() > 0) {
			if (this.data != null) {
				this.data.clear();
			}
			this.data = data;
			setItems(this.data.size());
		}
		return this;
	}

	/**
	 * getCity(获取城市).
	 * 
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<AreaBase> getCity(int id) {
		// getCity, getArea and getChildList run the same pid query; getCity returns null on any
		// exception, the other two only on SQLException.
		try {
			List<AreaBase> list = new ArrayList<AreaBase>();
			if (dataType == TYPE_AREABASE) {
				List<Place> cityList = AreaBaseDao.queryBuilder().where().eq("pid", id).query();
				for (int i = 0; i < cityList.size(); i++) {
					list.add(cityList.get(i));
				}
			} else {
				List<BlankArea> cityList = blankArea.queryBuilder().where().eq("pid", id).query();
				for (int i = 0; i < cityList.size(); i++) {
					list.add(cityList.get(i));
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * getArea(查询地域).
	 * 
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<AreaBase> getArea(int id) {
		try {
			List<AreaBase> list = new ArrayList<AreaBase>();
			if (dataType == TYPE_AREABASE) {
				List<Place> areaList = AreaBaseDao.queryBuilder().where().eq("pid", id).query();
				for (int i = 0; i < areaList.size(); i++) {
					list.add(areaList.get(i));
				}
			} else {
				List<BlankArea> areaList = blankArea.queryBuilder().where().eq("pid", id).query();
				for (int i = 0; i < areaList.size(); i++) {
					list.add(areaList.get(i));
				}
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 通用读取数据库方法
	 * @param pid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<AreaBase> getChildList(int pid){
		try {
			List<AreaBase> list = new ArrayList<AreaBase>();
			if (dataType == TYPE_AREABASE) {
				List<Place> childList = AreaBaseDao.queryBuilder().where().eq("pid", pid).query();
				for (int i = 0; i <childList.size(); i++) {
					list.add(childList.get(i));
				}
			} else {
				List<BlankArea> childList = blankArea.queryBuilder().where().eq("pid", pid).query();
				for (int i = 0; i < childList.size(); i++) {
					list.add(childList.get(i));
				}
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * refreshAdaper (刷新当前选择的wheel后的所有相关wheel数据).
	 * @param position
	 */
	public void refreshAdaper(int position){
		// The wheel at position gets a fresh adapter over data.get(position), then it and every
		// later wheel have their stored selection reset to 0.
		WheelView wheelView = views.get(position).wheelView;
		ListWheelAdapter adapter = new ListWheelAdapter(data.get(position));
		wheelView.setAdapter(adapter);
		wheelView.requestLayout();
		for (int n = position; n < items && n <= currentItem.length; n++) {
			currentItem[n] = 0;
			if (views.get(n).wheelView.getCurrentItem() != currentItem[n]) {
				views.get(n).wheelView.setCurrentItem(currentItem[n]);
			} else if (n == position) {
				// Already on row 0, so no change event fires: reload the next wheel here.
				new WheelChangedListener(n).onChanged(wheelView, 0, 0);
			}
		}
	}
	
	/**
	 * getItems(获取wheel的数量).
	 * @return
	 */
	public int getItems() {
		return items;
	}
}
