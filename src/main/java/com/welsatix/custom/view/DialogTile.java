/*
 * Builds a bottom-docked single-choice list dialog from strings, a string array resource or maps,
 * showing each row's value stored under the key dataField. Setters only store values that
 * creatDialog reads once, so they must come before it; setDataField must also come before the data
 * setters, which key each map by the current field. creatDialog inflates the view, marks the
 * remembered row memory and sizes the window from the screen metrics of the Activity passed as
 * context. Clicking a row records it, notifies the item listener and dismisses; the bottom button
 * reports the remembered row and its name.
 */
package com.welsatix.custom.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welsatix.commercial.street.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Silences the lint hint about the Integer-keyed HashMap used by MySimpleAdapter.
 */
@SuppressLint("UseSparseArrays")
public class DialogTile {
	private OnBottomBtnClickListener onBottomBtnClickListener;
	private Context context = null;
	private Dialog dialog = null;
	private MySimpleAdapter adapter = null;
	private String tile = null;
	private List<Map<String, Object>> list = null;
	private MyOnItemClickListener myOnItemClickListener = null;
	private TextView textView;
	private boolean showBtn = true;
	/**
	 * Position of the selected row; set by setMemory, selectByName or a row click, and read when
	 * the adapter is built and when the bottom button is pressed.
	 */
	private int memory = 0;
	/**
	 * y is the window's offset from its gravity edge and wx is subtracted from the screen width,
	 * both in pixels; a 1080-pixel-wide screen with the default 50 gives a 1030-pixel dialog.
	 */
	private int y = 30;
	private int wx = 50;
	private int gravity = Gravity.BOTTOM;

	private boolean showRadio = false;
	/**
	 * Map key under which every row's text is stored and which the adapter binds to
	 * R.id.dialog_data.
	 */
	private String dataField = "data";

	/**
	 * 
	 * @param context
	 * @param tile
	 *            传入的标题
	 */
	public DialogTile(Context context, String tile) {
		this.context = context;
		this.tile = tile;
		this.dialog = new Dialog(context, R.style.dialogTheme);
	}

	/**
	 * 这是一个oncreat方法把创建加载放在此方法中
	 * 
	 * @return
	 */
	public Dialog creatDialog() {
		// With no data set, the bare dialog is returned without any content view or window sizing.
		if (list == null) {
			return this.dialog;
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_index, null);
		ListView listView = (ListView) view.findViewById(R.id.dialog_list);
		LinearLayout showtile = (LinearLayout) view
				.findViewById(R.id.showtile);
		textView = (TextView) view.findViewById(R.id.textView2);
		Button dialog_btn_cancel = (Button) view.findViewById(R.id.dialog_btn_cancel);
		textView.setText(tile);
		if (TextUtils.isEmpty(tile)) {
			showtile.setVisibility(View.GONE);
		} else {
			showtile.setVisibility(View.VISIBLE);
		}
		if (showBtn) {
			dialog_btn_cancel.setVisibility(View.VISIBLE);
		} else {
			dialog_btn_cancel.setVisibility(View.GONE);
		}
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// 设置Adapter
		adapter = new MySimpleAdapter(context.getApplicationContext(), list,
				R.layout.dialog_itme, new String[] { dataField },
				new int[] { R.id.dialog_data });
		// The remembered index is marked before the list is shown, so a preset or earlier choice
		// appears checked.
		adapter.addSelectItems(memory);
		listView.setAdapter(adapter);
		// 设置ItemClick
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				memory = arg2;
				RadioButton radioButton = ((RadioButton) view
						.findViewById(R.id.dialog_check));
				radioButton.setChecked(true);
				if (radioButton.isChecked()) {
					((MySimpleAdapter) arg0.getAdapter()).addSelectItems(arg2);
				}
				((MySimpleAdapter) arg0.getAdapter()).notifyDataSetChanged();
				if (myOnItemClickListener != null) {
					myOnItemClickListener.onItemClick(arg0, view, arg2, arg3);
				}
				dialog.dismiss();
				// Clearing these means getName returns "" afterwards and a later creatDialog
				// returns the bare dialog until new data is set.
				adapter = null;
				list = null;
				myOnItemClickListener = null;
			}
		});
		dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBottomBtnClickListener != null) {
					// The button reports the remembered row, not a new choice; after a row click
					// has cleared the list, the name is "".
					onBottomBtnClickListener.OnClickListener(memory,
							getName(memory));
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

			}
		});
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = width - wx;
		// 设置高度
		int size = list.size();
		// Example: on a 1920-pixel-high screen, 8 or more rows cap the height at 1344 pixels; with
		// fewer rows the height is left unset here.
		if (size >= 8) {
			layoutParams.height = (int) (height * 0.7);
		}
		layoutParams.gravity = gravity;
		layoutParams.y = y;
		dialogWindow.setAttributes(layoutParams);
		return this.dialog;
	}

	/**
	 * 打开对话框
	 */
	public void showDialog() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 关闭对话框
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 是否显示底部按钮
	 * 
	 * @param b
	 */
	public void setShowBtn(boolean b) {
		this.showBtn = b;
	}

	/**
	 * 是否显示选择按钮
	 * 
	 * @param b
	 */
	public void setShowRadio(boolean b) {
		this.showRadio = b;
		// Redraws rows already on screen so the radio buttons appear or hide at once; before
		// creatDialog there is no adapter and the flag is read later.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置能点击屏幕地方的 比例布局对话框消失
	 * 
	 * @param flag
	 */
	public void setCanceledOnTouchOutside(boolean flag) {
		dialog.setCanceledOnTouchOutside(flag);
	}

	/**
	 * 给对话框底部按钮设置监听
	 * 
	 * @param onBottomBtnClickListener
	 */
	public void setOnBottomBtnClickListener(
			OnBottomBtnClickListener onBottomBtnClickListener) {
		this.onBottomBtnClickListener = onBottomBtnClickListener;
	}

	/**
	 * 获得标题
	 * 
	 * @return TextView
	 */
	public TextView geTileView() {
		return textView;
	}

	/**
	 * 设置垂直距离
	 * 
	 * @param y
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * 设置左右间距
	 * 
	 * @param wx
	 */
	public void setWx(int wx) {
		this.wx = wx;
	}

	/**
	 * 设置停靠位置
	 * 
	 * @param gravity
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	/**
	 * 这是一个对话框的item点击事件
	 * 
	 * @param myOnItemClickListener
	 */
	public void setMyOnItemClickListener(
			MyOnItemClickListener myOnItemClickListener) {
		this.myOnItemClickListener = myOnItemClickListener;
	}

	/**
	 * 设置填充类型为Map集合
	 * 
	 * @param list
	 */
	public void setListDataMap(List<Map<String, Object>> list) {
		// A null or empty list is ignored, keeping any data set earlier.
		if (list != null && list.size() != 0) {
			this.list = list;
		}

	}

	/**
	 * 设置填充类型为List集合
	 * 
	 * @param list
	 */
	public void setListDataList(List<List> list) {
		if (list != null && list.size() != 0) {
			this.list = new ArrayList<Map<String, Object>>();
			// Only the second inner list (index 1) supplies the rows, so the outer list needs at
			// least two entries.
			List list2 = list.get(1);
			for (int i = 0; i < list2.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(dataField, list2.get(i));
				this.list.add(map);
			}
		}
	}

	/**
	 * 设置添加类型为List<String>，封装到list中
	 * 
	 * @param list
	 */
	public void setListDataStirng(List<String> list) {
		if (list != null && list.size() != 0) {
			this.list = new ArrayList<Map<String, Object>>();
			for (String data : list) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(dataField, data);
				this.list.add(map);
			}
		}
	}

	/**
	 * 设置为字符串类型以后将数据封装到list中
	 * 
	 * @param id
	 * @return
	 */
	public String[] setStringArray(int id) {
		Resources res = context.getResources();
		String city[] = res.getStringArray(id);
		if (city == null) {
			city = null;
		} else {
			// Each string becomes a one-entry map keyed by dataField; the array is also returned
			// to the caller.
			list = new ArrayList<Map<String, Object>>();
			for (String data : city) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(dataField, data);
				list.add(map);
			}
		}
		return city;
	}

	/**
	 * 设置字符串到集合
	 * 
	 * @param city
	 */
	public void setStringArray(String city[]) {
		if (city != null) {
			list = new ArrayList<Map<String, Object>>();
			for (String data : city) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(dataField, data);
				list.add(map);
			}
		}
	}

	/**
	 * 设置选中项
	 * 
	 * @param memory
	 */
	public void setMemory(int memory) {
		this.memory = memory;
	}

	/**
	 * 字段
	 * 
	 * @param dataField
	 */
	public void setDataField(String dataField) {
		this.dataField = dataField;
	}

	/**
	 * 根据坐标获取名字
	 * 
	 * @param index
	 * @return
	 */
	public String getName(int index) {
		String name = "";
		// Returns "" when no data is held; a non-null list still needs index within its size.
		if (list != null && list.size() >= 0) {
			name = list.get(index).get(dataField).toString();
		}
		return name;
	}

	/**
	 * 根据名字获取索引值
	 * 
	 * @param name
	 * @return
	 */
	public int getIndexByName(String name) {
		int ix = -1;
		// Scans in order and returns the first row whose text equals name, or -1 for a null or
		// empty name, no data or no match.
		if (name != null && !"".equals(name) && list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String tmp = list.get(i).get(dataField).toString();
				if (tmp.equals(name)) {
					ix = i;
					break;
				}
			}
		}
		return ix;
	}

	/**
	 * 根据名字选中
	 * 
	 * @param name
	 */
	public void selectByName(String name) {
		int ix = getIndexByName(name);
		// An unknown name leaves the current selection unchanged.
		if (ix > -1) {
			memory = ix;
		}
	}

	/**
	 * 这是一个底部按钮的点击事件
	 * 
	 */
	public interface OnBottomBtnClickListener {
		public void OnClickListener(int index, String name);
	}

	/**
	 * 这是一个对话框的item点击事件
	 *
	 */
	public interface MyOnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public class MySimpleAdapter extends SimpleAdapter {
		/**
		 * Holds at most one key, because addSelectItems replaces the whole map; only one row can
		 * be checked.
		 */
		private Map<Integer, Boolean> selectItems = null;

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);

		}

		public MySimpleAdapter addSelectItems(int selectItems) {
			this.selectItems = null;
			this.selectItems = new HashMap<Integer, Boolean>();
			this.selectItems.put(selectItems, true);
			return this;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			RadioButton rb = ((RadioButton) view
					.findViewById(R.id.dialog_check));
			if (showRadio) {
				rb.setVisibility(View.VISIBLE);
			} else {
				rb.setVisibility(View.GONE);
			}

			// Recycled rows are reset every time: only the remembered position is checked, and the
			// radio always ends disabled, so tapping the row rather than the radio changes the
			// choice.
			if (rb != null && selectItems != null) {
				boolean flag = selectItems.containsKey(position);
				if (flag) {
					rb.setEnabled(true);
					rb.setChecked(selectItems.get(position));
					rb.setEnabled(false);
				} else {
					rb.setEnabled(true);
					rb.setChecked(false);
					rb.setEnabled(false);
				}

			}

			return view;
		}

	}

}
