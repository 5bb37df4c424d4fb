// Stand-in for the Baidu auto-update SDK: the "new version" confirm dialog, as a plain
// AlertDialog; not the vendor's code.
package com.baidu.autoupdatesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

/** Not an Activity here: show() opens a dialog in the given (activity) context. */
public class ConfirmDialoigActivity {

	public interface OnActionListener {
		void onIgnoreUpdate();

		void onClose();

		void onAction();
	}

	/**
	 * Title tip, message content (HTML, e.g. with <br>). "Update" calls onAction, "Later" or
	 * cancelling calls onClose, "Ignore" calls onIgnoreUpdate. type does not change this dialog.
	 */
	public static void show(Context context, int type, String tip, String content,
			final OnActionListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(tip);
		builder.setMessage(Html.fromHtml(content == null ? "" : content));
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onAction();
				}
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onClose();
				}
			}
		});
		builder.setNeutralButton("忽略该版本", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onIgnoreUpdate();
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onClose();
				}
			}
		});
		builder.show();
	}
}
