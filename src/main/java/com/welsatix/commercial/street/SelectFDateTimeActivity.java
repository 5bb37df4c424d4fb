/*
 * Lets the user pick an opening and a closing time on four hour and minute wheels and returns them
 * as one "HH:mm-HH:mm" string. The wheels start at 08:00 and 22:00. onChanged copies each moved
 * wheel's value into its field, and the OK handler pads and joins those fields. Tapping the outer
 * layout or cancel closes the screen without a result.
 */
package com.welsatix.commercial.street;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welsatix.custom.view.ArrayWheelAdapter;
import com.welsatix.custom.view.WheelView;
import com.solnotor.android.utils.LG;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class SelectFDateTimeActivity extends BaseActivity implements View.OnClickListener, WheelView.OnWheelChangedListener {
	public final static int REQUEST_CODE_0 = 0x16f;
	public final static int REQUEST_CODE_1 = 0x170;
	/**
	 * Result code that goes with the chosen range when OK is pressed.
	 */
	public final static int REQUEST_CODE_RESULT = 0x171;

	private WheelView select_date_time_year = null;
	private WheelView select_date_time_month = null;
	private WheelView select_date_time_hour = null;
	private WheelView select_date_time_minute = null;
	private Button select_date_time_ok = null;
	private Button select_date_time_cancle = null;


	/**
	 * These defaults serve both as stored values and as wheel positions in initiWheelView, so the
	 * two agree only while the hour and minute arrays begin at 0 and count up by one.
	 */
	int hour_open = 8;
	int minute_open = 0;
	int hour_stop = 22;
	int minute_stop = 0;

	String[] hours = null;
	String[] minutes = null;

	private LinearLayout outside_linearlayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_f_date_time_dailog_view);
		findView();
		initiWheelView();
	}

	private void findView() {
		outside_linearlayout = (LinearLayout) findViewById(R.id.outside_linearlayout);

		select_date_time_year = (WheelView) findViewById(R.id.select_date_time_year);
		select_date_time_month = (WheelView) findViewById(R.id.select_date_time_month);
		select_date_time_hour = (WheelView) findViewById(R.id.select_date_time_hour);
		select_date_time_minute = (WheelView) findViewById(R.id.select_date_time_minute);

		select_date_time_ok = (Button) findViewById(R.id.select_date_time_ok);
		select_date_time_cancle = (Button) findViewById(R.id.select_date_time_cancle);
		select_date_time_ok.setOnClickListener(this);
		// The outer layout also listens for clicks, so a tap on it ends the picker the same way
		// cancel does.
		outside_linearlayout.setOnClickListener(this);
		select_date_time_cancle.setOnClickListener(this);
	}

	private void initiWheelView() {
		hours = getResources().getStringArray(R.array.clock_hour_array);
		minutes = getResources().getStringArray(R.array.clock_minute_array);

		// 前两个轮子为开始时间的时、分，后两个为结束时间的时、分
		select_date_time_year.setAdapter(new ArrayWheelAdapter<String>(hours));
		select_date_time_year.setVisibleItems(3);// 设置显示行数
		select_date_time_year.setCyclic(true);
		select_date_time_year.setCurrentItem(hour_open);
		select_date_time_year.setRightTopDescript("时");
		select_date_time_year.addChangingListener(this);

		select_date_time_month.setAdapter(new ArrayWheelAdapter<String>(minutes));
		select_date_time_month.setVisibleItems(3);// 设置显示行数
		select_date_time_month.setCyclic(true);
		select_date_time_month.setCurrentItem(minute_open);
		select_date_time_month.setRightTopDescript("分");
		select_date_time_month.addChangingListener(this);

		select_date_time_hour.setAdapter(new ArrayWheelAdapter<String>(hours));
		select_date_time_hour.setVisibleItems(3);// 设置显示行数
		select_date_time_hour.setCyclic(true);
		select_date_time_hour.setCurrentItem(hour_stop);
		select_date_time_hour.setRightTopDescript("时");
		select_date_time_hour.addChangingListener(this);

		select_date_time_minute.setAdapter(new ArrayWheelAdapter<String>(minutes));
		select_date_time_minute.setVisibleItems(3);// 设置显示行数
		select_date_time_minute.setCyclic(true);
		select_date_time_minute.setCurrentItem(minute_stop);
		select_date_time_minute.setRightTopDescript("分");
		select_date_time_minute.addChangingListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.outside_linearlayout:
				finish();
				break;
			case R.id.select_date_time_ok: {
				// With the defaults, "8:0" and "22:0" parse as HH:mm and reformat to "08:00" and
				// "22:00", giving "08:00-22:00".
				String openTime = hour_open + ":" + minute_open;
				String stopTime = hour_stop + ":" + minute_stop;
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				try {
					Date date = sdf.parse(openTime);
					openTime = dateToStringHourMinute(date);
					Date date1 = sdf.parse(stopTime);
					stopTime = dateToStringHourMinute(date1);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.putExtra("date_time", openTime + "-" + stopTime);
				// The caller receives the string under "date_time"; the outside and cancel paths
				// set no result, so RESULT_CANCELED arrives instead.
				setResult(REQUEST_CODE_RESULT, intent);
				finish();
				break;
			}
			case R.id.select_date_time_cancle:
				finish();
				break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Each case turns the wheel position into the number shown there; the year and month ids
		// feed the opening-time fields.
		switch (wheel.getId()) {
			case R.id.select_date_time_year:
				LG.e(getClass(), oldValue + "---------" + newValue);
				hour_open = Integer.parseInt(hours[newValue]);
				break;
			case R.id.select_date_time_month:
				LG.e(getClass(), oldValue + "---------" + newValue);
				minute_open = Integer.parseInt(minutes[newValue]);
				break;
			case R.id.select_date_time_hour:
				LG.e(getClass(), oldValue + "---------" + newValue);
				hour_stop = Integer.parseInt(hours[newValue]);
				break;
			case R.id.select_date_time_minute:
				LG.e(getClass(), oldValue + "---------" + newValue);
				minute_stop = Integer.parseInt(minutes[newValue]);
				break;
		}
	}

	/**
	 * Returns an empty string for null; otherwise two-digit hour and minute, so 8:05 becomes
	 * "08:05".
	 */
	public String dateToStringHourMinute(Date date) {
		if (date == null) {
			return "";
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"HH:mm");
			return dateFormat.format(date);
		}
	}

}
