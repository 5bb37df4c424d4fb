/*
 * A LinearLayout of equally weighted buttons built from a list of HashMaps, one button per map,
 * with optional divider views between them. Each button is inflated from the normal layout, or
 * from the pressed layout at the selected index, and its text and icon views are filled from the
 * map's keys. Selecting, by setSelect or by a click, removes and rebuilds every child; onClick
 * then reports the index and a state to the OnItemClick listener. In multi-state mode each rebuild
 * toggles the selected item's stored status between 1 and 2, so repeated taps alternate its two
 * pressed icons.
 */
package com.welsatix.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatix.commercial.street.R;

import java.util.HashMap;
import java.util.List;

public class Toolbar extends LinearLayout implements View.OnClickListener {

	/**
	 * Map keys read per item: the name text, the normal, pressed and second pressed icons (Integer
	 * resource ids or Drawables) and custom Integer ids for the text and icon views; the mere
	 * presence of noIco hides the icon.
	 */
	public static String SHOW_NAME = "Name";
	// innorBitmap
	public static String SHOW_ICO_NORMAL = "Ico";
	// pressBitmap
	public static String SHOW_ICO_PRESSED = "PIco";
	public static String SHOW_ICO_PRESSED2 = "PIco2";
	
	//id
	public static String SHOW_TEXTID = "Txt";
	public static String SHOW_ICOID = "IcoId";
	
	public static String SHOW_NOICO = "noIco";
	
	
	/**
	 * Written into the caller's maps by getView to remember the multi-state toggle between
	 * rebuilds.
	 */
	private static String BTN_STATUS = "btnStatus";
	private int normalLayoutId = -1;
	private int pressedLayoutId = -1;

	/**
	 * 分割线
	 */
	private int dividerId=-1;
	/**
	 * Used only when no divider drawable resource is given.
	 */
	private int dividerColor = -1;
	/**
	 * Zero or less means no dividers are added.
	 */
	private int dividerWidth = 0;

	/**
	 * -1 means no button is selected.
	 */
	private int curIndex = -1;

	/**
	 * 多状态按钮，如暂停开始(需要设置pressedIcon,pressedIcon2)
	 */
	private boolean mMultiState = false;
	
	private Context mContext;

	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ToolbarView);

		normalLayoutId = a.getResourceId(0, -1);
		pressedLayoutId = a.getResourceId(1, -1);
		dividerId = a.getResourceId(2, -1);
		// Attribute 2 serves both purposes: a resource reference becomes the divider drawable,
		// otherwise it is read as a color.
		if(dividerId==-1)
			dividerColor = a.getColor(2, -1);
		
		dividerWidth = a.getInt(3, 0);
		onlyShowIco = a.getBoolean(4, false);

		a.recycle();
	}

	public void setMultiState(boolean ms) {
		mMultiState = ms;
	}

	public boolean getMultiState() {
		return mMultiState;
	}

	private OnItemClick onItemClick;
	private boolean onlyShowIco=false;

	public static interface OnItemClick {
		public void onItemClick(int index, int state);
	}

	public void setOnItemClick(OnItemClick click) {
		this.onItemClick = click;
	}

	/**
	 * The new layouts take effect at the next rebuild.
	 */
	public void setNormalLayoutId(int nid, int pid) {
		normalLayoutId = nid;
		pressedLayoutId = pid;
	}

	List<HashMap<String, Object>> mData;

	public void setDataList(List<HashMap<String, Object>> data) {
		// A previous list other than the new one is cleared in place, so a caller still holding it sees it empty.
		if (mData != null && mData != data)
			mData.clear();
		if(this.getChildCount()>0)
			this.removeChilds();
		mData = data;

		// data must not be null, since reSetChild reads its size.
		reSetChild();
	}

	/**
	 * Rebuilds with the new selection but does not call the item listener.
	 */
	public void setSelect(int index) {
		curIndex = index;
		removeChilds();
		reSetChild();
		requestLayout();
	}
	
	public int getSelect(){
		return curIndex;
	}

	/**
	 * Dividers go only between neighbouring buttons, so 3 items give 3 buttons and, when
	 * dividerWidth is positive, 2 dividers.
	 */
	private void reSetChild() {
		int len = mData.size();
		for (int i = 0; i < len; i++) {
			HashMap<String, Object> item = mData.get(i);

			View v = getView(
					item.get(SHOW_NAME) == null ? "" : item.get(SHOW_NAME)
							.toString(), i);
			LinearLayout.LayoutParams lp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
			addView(v, lp);
			if (i < len - 1) {
				addDivider();
			}
		}
	}

	private void addDivider() {
		if (dividerWidth > 0) {
			ImageView iv = new ImageView(mContext);
			// A drawable divider keeps its intrinsic size across the bar and uses dividerWidth
			// along it; a color divider fills the bar's cross size.
			if(dividerId>0){
				iv.setImageResource(dividerId);
				if (getOrientation() == LinearLayout.VERTICAL) {
					iv.setLayoutParams(new Gallery.LayoutParams(iv.getDrawable()
							.getIntrinsicWidth(), dividerWidth));
				} else {
					iv.setLayoutParams(new Gallery.LayoutParams(dividerWidth,
							iv.getDrawable().getIntrinsicHeight()));
				}
			}else{
				Drawable dr=new ColorDrawable(dividerColor);
				iv.setImageDrawable(dr);
				if (getOrientation() == LinearLayout.VERTICAL) {
					iv.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, dividerWidth));
				} else {
					iv.setLayoutParams(new Gallery.LayoutParams(dividerWidth,LayoutParams.MATCH_PARENT));
				}
			}

			addView(iv);
		}
	}

	private View getView(String text, int index) {
		View v;
		LayoutInflater lif = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (curIndex == index) {
			v = lif.inflate(pressedLayoutId, null);
		} else {
			v = lif.inflate(normalLayoutId, null);
		}
		v.setOnClickListener(this);
		// The tag holds the item index, read back by onClick.
		v.setTag(index);
		
		int txtid=android.R.id.text1;
		if(mData.get(index).containsKey(SHOW_TEXTID)){
			txtid=(Integer) mData.get(index).get(SHOW_TEXTID);
		}
		TextView txtName = (TextView) v.findViewById(txtid);
		// With onlyShowIco the text view is hidden and no text is set.
		if(!onlyShowIco){
			if (txtName != null) {
				txtName.setText(text);
				txtName.setVisibility(VISIBLE);
			}
		}else{
			if(txtName!=null)
				txtName.setVisibility(GONE);
		}

		boolean unShowIco = false;
		if(mData.get(index).containsKey(SHOW_NOICO)){
			unShowIco=true;
		}
		
		int icoid=android.R.id.icon;
		if(mData.get(index).containsKey(SHOW_ICOID)){
			icoid=(Integer) mData.get(index).get(SHOW_ICOID);
		}
		
		ImageView iv = (ImageView) v
				.findViewById(icoid);
		if (iv != null) {
			if(unShowIco){
				iv.setVisibility(GONE);
			}else{
				iv.setVisibility(VISIBLE);
				Object icoresId = mData.get(index).get(SHOW_ICO_NORMAL);
				if (curIndex == index) {
					// Toggle example: the first selection stores 1 and shows the pressed icon, the
					// next rebuild stores 2 and shows pressed2, the one after stores 1 again.
					if (mMultiState) {
						Object oFlag = mData.get(index).get(BTN_STATUS);
						if (oFlag == null) {
							mData.get(index).put(BTN_STATUS, 1);
							icoresId = mData.get(index).get(SHOW_ICO_PRESSED);
						} else {
							if ((Integer) oFlag == 1) {
								mData.get(index).put(BTN_STATUS, 2);
								icoresId = mData.get(index).get(SHOW_ICO_PRESSED2);
							} else {
								mData.get(index).put(BTN_STATUS, 1);
								icoresId = mData.get(index)
										.get(SHOW_ICO_PRESSED);
							}
						}
					} else {
						icoresId = mData.get(index).get(SHOW_ICO_PRESSED);
					}
					// Falls back to the normal icon when the chosen pressed icon is missing.
					if (icoresId == null) {
						icoresId = mData.get(index).get(SHOW_ICO_NORMAL);
					}
				} else {
					// Unselected items drop their status, so selecting one again starts at 1.
					mData.get(index).remove(BTN_STATUS);
				}
				if (icoresId != null) {
					// An Integer is used as a resource id; any other value fails the cast and is
					// tried as a Drawable.
					try {
						iv.setImageResource((Integer) icoresId);
					} catch (Exception e) {
						iv.setImageDrawable((Drawable) icoresId);
					}
				}
			}
			
			
		}

		return v;
	}

	@Override
	public void onClick(View v) {
		// Rebuilding before the callback lets the reported state be the status just toggled; 0 is
		// reported when none is stored, as in single-state mode.
		int index = (Integer) v.getTag();
		curIndex = index;
		removeChilds();
		reSetChild();
		requestLayout();

		if (onItemClick != null) {
			Object o = mData.get(curIndex).get(BTN_STATUS);
			if (o != null)
				onItemClick.onItemClick(curIndex, (Integer) o);
			else
				onItemClick.onItemClick(curIndex, 0);
		}
	}

	private void removeChilds() {
		removeAllViews();
	}
}
