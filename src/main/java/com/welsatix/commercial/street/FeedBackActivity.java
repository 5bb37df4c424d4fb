/*
 * Sends user feedback text and an optional contact string to the server. Tapping the submit view
 * runs submit, which rejects empty content with a toast. Otherwise it opens a progress dialog and
 * hands both strings plus a callback to ConnectManager. The callback shows a toast on failure, and
 * on success it clears both fields before showing a toast.
 */
package com.welsatix.commercial.street;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welsatix.common.SingleResultCallBack;
import com.welsatix.constdata.C;
import com.welsatix.tools.ConnectManager;

public class FeedBackActivity extends BaseHaveTopBackActivity {
	private EditText contentEditText = null; // 内容文本框
	private EditText contactEditText = null; // 联系方式
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_layout);
		initBack();
		titleView.setText("意见反馈");
		TextView submitView = (TextView) findViewById(R.id.submitView);
		// One shared listener dispatches by view id, so another view can reuse it by adding a
		// case.
		submitView.setOnClickListener(onClickListener);
		contentEditText = (EditText) findViewById(R.id.feedbackView);
		contactEditText = (EditText) findViewById(R.id.contactView);
	}

	// 点击监听
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submitView:
				submit();
				break;
			default:
				break;
			}
		}
	};

	// 提交反馈信息
	private void submit() {
		final String contentStr = contentEditText.getText().toString();
		String contactStr = contactEditText.getText().toString();
		// Only an exactly empty string is rejected; text made only of spaces is still submitted.
		if (contentStr.equals("")) {
			C.showToast(FeedBackActivity.this,
					R.string.contentIsNull, 0);
		} else {
			try {
				C.openProgressDialog(FeedBackActivity.this, onKeyListener, R.string.submitDataing);
				// Both hooks are attached before the request is started below, so they are in
				// place when a result arrives.
				SingleResultCallBack singleResultCallBack = new SingleResultCallBack(mActivity, "反馈意见");
				singleResultCallBack.setFailedAjax(new SingleResultCallBack.FailedAjax() {

					@Override
					public void excuteFailed() {
						C.showToast(FeedBackActivity.this,
								R.string.submitFail, 0);
					}

				});
				singleResultCallBack.setSuccessAjax(new SingleResultCallBack.SuccessAjax() {

					@Override
					public void excuteSuccess() {
						// The fields are cleared only on success, so the typed text stays
						// available for a retry when sending fails.
						contentEditText.setText("");
						contactEditText.setText("");
						C.showToast(FeedBackActivity.this,
								R.string.submitSuccess, 0);
					}
				});
				ConnectManager.getInstance().getFeedBackResult(contentStr,
						contactStr, singleResultCallBack);
			} catch (Exception e) {
				Log.e("FEEDBACK", "提交信息反馈异常--->" + e.toString());
			}
		}
	}
	
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning false leaves every key press unhandled here, so the dialog's default key
			// handling applies.
			return false;
		}
		
	};
	
}
