/*
 * Shows a pushed notification's alert text and closes when the user taps back, the back arrow or
 * OK. onCreate sets the layout, binds all three views to one shared listener, then copies
 * JPushInterface.EXTRA_ALERT from the launching intent's extras into noticeView.
 */
package com.welsatix.jpush;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.welsatix.commercial.street.R;

public class NoticeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window is set to 32-bit RGBA pixel format before the layout is inflated.
		getWindow().setFormat(PixelFormat.RGBA_8888);

		setContentView(R.layout.notice_layout);//设置布局xml

		TextView backView = (TextView) findViewById(R.id.backView);
		ImageView backArrowView = (ImageView) findViewById(R.id.backArrowView);
		backView.setOnClickListener(onClickListener);
		backArrowView.setOnClickListener(onClickListener);
		
		TextView okView = (TextView)findViewById(R.id.okView);
		okView.setOnClickListener(onClickListener);
		
		TextView noticeView = (TextView) findViewById(R.id.noticeView);
		// With no extras, noticeView keeps its layout text; a bundle without the alert key gives
		// null, which setText shows as empty.
		if(getIntent() != null){
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				String content = bundle.getString(JPushInterface.EXTRA_ALERT);
				noticeView.setText(content);
			}
		}
	}
	
	/**
	 * Each of the three ids bound in onCreate finishes the activity; any other id does nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backView:
			case R.id.backArrowView:
			case R.id.okView:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
