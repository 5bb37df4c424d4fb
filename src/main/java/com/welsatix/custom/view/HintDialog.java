/*
 * Builds a themed dialog in one of three styles: an update view with a progress bar and percentage
 * text, a check view that shows hint_bar, or a plain title and message. Callers should call
 * setStyle first, because it clears earlier texts and listeners. They then set texts, button
 * labels and listeners, call createDialog to inflate the layout and apply that state, and finally
 * call show. After createDialog, setText and setProgress update the inflated views directly. A
 * button is shown only when its listener is set, and pressing it runs the listener and then
 * dismisses the dialog.
 */
package com.welsatix.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsatix.commercial.street.R;

public class HintDialog {
	private ProgressBar hint_progressbar = null;
	private TextView txt_hint_content = null;
	private TextView txt_hint_title = null;
	private String title;
	private String content;
	private String btn_off;
	private String btn_ok;
	/**
	 * STYLE_DEF is the default, giving a plain title and message until setStyle picks another
	 * style.
	 */
	private int style = STYLE_DEF;
	private int progress = 0;
	private int progressMax = 100;
	private Dialog dialog;
	private Context mContext;
	public static final int STYLE_UPDATA = 2; // 更新APP
	public static final int STYLE_CHECK = 3; // 驗證的時候
	public static final int STYLE_DEF = 4; // 單純的顯示
	private OnOKClickListener onOKClickListener;
	private OnOffClickListener onOffClickListener;

	public HintDialog(Context context) {
		mContext = context;
		this.dialog = new Dialog(context, R.style.dialogTheme);
	}

	/**
	 * Clears every text, label and listener, so any setter called before setStyle is lost; a
	 * reused instance does not carry earlier settings into the new style.
	 */
	public HintDialog setStyle(int style) {
		this.style = style;
		if (btn_off != null) {
			btn_off = null;
		}
		if (btn_ok != null) {
			btn_ok = null;
		}
		if (title != null) {
			title = null;
		}
		if (content != null) {
			content = null;
		}
		if (onOKClickListener != null) {
			onOKClickListener = null;
		}
		if(onOffClickListener!=null){
			onOffClickListener=null;
		}
		return this;
	}

	public HintDialog setOnOKClickListener(OnOKClickListener onOKClickListener) {
		this.onOKClickListener = onOKClickListener;
		return this;
	}

	public HintDialog setOnOffClickListener(
			OnOffClickListener onOffClickListener) {
		this.onOffClickListener = onOffClickListener;
		return this;
	}

	public HintDialog setText(String title, String content) {
		this.content = content;
		this.title = title;
		// Before createDialog the view fields are null, so the values are only stored;
		// createDialog applies them later.
		if (!TextUtils.isEmpty(content) && txt_hint_content != null) {
			txt_hint_content.setVisibility(View.VISIBLE);
			txt_hint_content.setText(content);
		}
		if (!TextUtils.isEmpty(title) && txt_hint_title != null) {
			// A title is displayed only in the default style; the other styles hide it.
			if (STYLE_DEF == style) {
				txt_hint_title.setVisibility(View.VISIBLE);
				txt_hint_title.setText(title);
			} else {
				txt_hint_title.setVisibility(View.GONE);
			}
		}
		return this;
	}

	public HintDialog setBtnText(String off, String ok) {
		this.btn_off = off;
		this.btn_ok = ok;
		return this;
	}

	/**
	 * 目前進度
	 * 
	 * @param progress
	 */
	public HintDialog setProgress(int progress) {
		this.progress = progress;
		// For example, progress 40 with max 100 shows "40%", and with max 250 shows "40/250". The
		// bar's max is set only in createDialog.
		if (hint_progressbar != null && txt_hint_content != null) {
			if (progressMax == 100) {
				hint_progressbar.setProgress(progress);
				txt_hint_content.setText(new StringBuilder().append(progress)
						.append("%").toString());
			} else {
				hint_progressbar.setProgress(progress);
				txt_hint_content.setText(new StringBuilder().append(progress)
						.append("/").append(progressMax).toString());
			}
		}
		return this;
	}

	public HintDialog setprogressMax(int progressMax) {
		this.progressMax = progressMax;
		// Only the stored value is clamped; the visible bar and text change on the next
		// setProgress or createDialog call.
		if (progress > progressMax) {
			progress = progressMax;
		}
		return this;
	}

	public Dialog createDialog() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh layout is inflated on every call, and the view fields are rebound to the new
		// views.
		View layout = inflater.inflate(R.layout.hint_dialog, null);

		ProgressBar hint_bar = (ProgressBar) layout.findViewById(R.id.hint_bar);
		hint_progressbar = (ProgressBar) layout
				.findViewById(R.id.hint_progressbar);

		txt_hint_title = (TextView) layout.findViewById(R.id.txt_hint_title);
		txt_hint_content = (TextView) layout
				.findViewById(R.id.txt_hint_content);
		// Only null hides the message; an empty string keeps it visible but blank.
		if (content != null) {
			txt_hint_content.setVisibility(View.VISIBLE);
			txt_hint_content.setText(content);
		} else {
			txt_hint_content.setVisibility(View.GONE);
		}

		Button btn_hint_off = (Button) layout.findViewById(R.id.btn_hint_off);
		ImageView hint_line = (ImageView) layout.findViewById(R.id.hint_line);
		Button btn_hint_ok = (Button) layout.findViewById(R.id.btn_hint_ok);

		if (btn_off != null) {
			btn_hint_off.setText(btn_off);
		}
		if (btn_ok != null) {
			btn_hint_ok.setText(btn_ok);
		}
		btn_hint_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onOKClickListener != null) {
					onOKClickListener.onOkClick(v);
				}
				// The listener runs first, and the dialog is dismissed afterwards only if it is
				// still showing.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		btn_hint_off.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onOffClickListener != null) {
					onOffClickListener.onOffClick(v);
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		switch (style) {
		case STYLE_UPDATA:
			hint_bar.setVisibility(View.GONE);
			hint_progressbar.setVisibility(View.VISIBLE);
			txt_hint_title.setVisibility(View.GONE);
			txt_hint_content.setVisibility(View.VISIBLE);
			// ProgressBar clamps progress to its current max. Setting max before progress keeps a
			// value above the default 100 from being cut when the max is larger.
			if (progressMax == 100) {
				hint_progressbar.setProgress(progress);
				hint_progressbar.setMax(progressMax);
				txt_hint_content.setText(new StringBuilder().append(progress)
						.append("%").toString());
			} else {
				hint_progressbar.setMax(progressMax);
				hint_progressbar.setProgress(progress);
				txt_hint_content.setText(new StringBuilder().append(progress)
						.append("/").append(progressMax).toString());
			}
			break;
		case STYLE_CHECK:
			hint_bar.setVisibility(View.VISIBLE);
			hint_progressbar.setVisibility(View.GONE);
			txt_hint_title.setVisibility(View.GONE);
			// TextView.setTextSize with one argument uses scaled pixels.
			txt_hint_content.setTextSize(18);
			break;
		case STYLE_DEF:
			hint_bar.setVisibility(View.GONE);
			hint_progressbar.setVisibility(View.GONE);
			txt_hint_title.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(title)) {
				txt_hint_title.setVisibility(View.VISIBLE);
				txt_hint_title.setText(title);
			} else {
				txt_hint_title.setVisibility(View.GONE);
			}
			break;
		}
		if (onOKClickListener == null) {
			btn_hint_ok.setVisibility(View.GONE);
		} else {
			btn_hint_ok.setVisibility(View.VISIBLE);
		}
		if (onOffClickListener == null) {
			btn_hint_off.setVisibility(View.GONE);
		} else {
			btn_hint_off.setVisibility(View.VISIBLE);
		}

		// The divider appears only when both buttons are visible.
		if (onOKClickListener==null||onOffClickListener==null) {
			hint_line.setVisibility(View.GONE);
		} else {
			hint_line.setVisibility(View.VISIBLE);
		}

		dialog.setContentView(layout);
		Window dialogWindow = dialog.getWindow();
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）

		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

		// The dialog is made 60 pixels narrower than the screen; for example, a 1080-pixel screen
		// gives 1020.
		layoutParams.width = width - 60; // 宽度
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度

		dialogWindow.setAttributes(layoutParams);

		// Touches outside the dialog don't close it by default; setCanceledOnTouchOutside can
		// change this later.
		dialog.setCanceledOnTouchOutside(false);
		
		return dialog;
	}

	public void dismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	public void show() {
		if (dialog != null) {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
	
	public void setCanceledOnTouchOutside(boolean flag){
		dialog.setCanceledOnTouchOutside(flag);
	}

	public static interface OnOKClickListener {
		public void onOkClick(View v);
	}

	public static interface OnOffClickListener {
		public void onOffClick(View v);
	}
}
