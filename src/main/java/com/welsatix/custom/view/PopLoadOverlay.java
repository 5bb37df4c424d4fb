/*
 * Builds a small loading overlay popup from a layout, with a single text line that callers change
 * through setText. The window wraps its content, cannot take focus and ignores touches outside, so
 * key input stays with the screen beneath it.
 */
package com.welsatix.custom.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welsatix.commercial.street.R;

public class PopLoadOverlay extends PopupWindow {

	private Context context = null;
	private View view = null;
	
	private TextView load_overlay_txt = null;
	
	public PopLoadOverlay(Context context) {
		super(context);
		
		this.context = context;
		
		init();
	}

	private void init() {
		view = LayoutInflater.from(context).inflate(R.layout.pop_laod_overlay_layout, null);
		this.setContentView(view);
		load_overlay_txt = (TextView) view.findViewById(R.id.load_overlay_txt);
		
		//设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the window a background drawable that holds no bitmap, so no visible background is
        // drawn behind the layout.
        this.setBackgroundDrawable(new BitmapDrawable());
        //不获取焦点，外部点击不处理
        this.setFocusable(false);
        this.setOutsideTouchable(false);
	}
	
	public void setText(String txt) {
		// Works any time after construction, since the text view is looked up in init.
		load_overlay_txt.setText(txt);
	}
	
}
