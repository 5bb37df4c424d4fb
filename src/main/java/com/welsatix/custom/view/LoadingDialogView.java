/*
 * Shows a progress dialog whose layout holds one message, used as a default when the constructor
 * gets null. For a non-cancelable dialog, showLoading posts a task that makes it cancelable again
 * after time seconds, while touch-outside cancel stays off.
 */
package com.welsatix.custom.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.welsatix.commercial.street.R;

public class LoadingDialogView extends ProgressDialog {

	private String message = "...数据加载中";
	private Context context;

	public LoadingDialogView(Context context, String messageString) {
		super(context);
		this.context = context;
		if (messageString != null) {
			this.message = messageString;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pregess);
		TextView msgTv = (TextView) findViewById(R.id.laoding_process_dialog_msg);
		msgTv.setText(message);
	}

	public void showLoading(boolean canCancle, int time) {
		this.setCancelable(canCancle);
		this.setCanceledOnTouchOutside(canCancle);
		this.show();
		if (!canCancle) {
			// 屏蔽返回键超过几秒取消屏蔽
			Handler handler = new Handler();
			// The delay is time seconds in milliseconds, so time 3 waits 3000 ms.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LoadingDialogView.this.setCancelable(true);
				}

			}, time * 1000);
		}
	}

}
