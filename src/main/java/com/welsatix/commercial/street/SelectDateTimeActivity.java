/*
 * Shows wheels for picking a date, and optionally an hour and minute, starting at the current
 * device time, and returns the choice to the caller as a formatted string. onCreate binds the
 * views, then fills the wheels. Each wheel reports changes to onChanged, which stores the chosen
 * number in the year/month/day/hour/minute fields. A change of year or month rebuilds the day
 * wheel so it offers only days that exist in that month. OK turns the stored fields into a
 * zero-padded string under the "date_time" extra, and cancel closes without a result.
 */
package com.welsatix.commercial.street;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welsatix.custom.view.ArrayWheelAdapter;
import com.welsatix.custom.view.WheelView;
import com.solnotor.android.utils.LG;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class SelectDateTimeActivity extends BaseActivity implements View.OnClickListener, WheelView.OnWheelChangedListener {
	/**
	 * Static, so every instance shares it and it keeps its value across launches. It must be set
	 * before onCreate because findView reads it to show or hide the hour and minute wheels, and
	 * onClick reads it again to choose the output format.
	 */
	private static boolean isHasHour = true;
	private WheelView select_date_time_year = null;
	private WheelView select_date_time_month = null;
	private WheelView select_date_time_day = null;
	private WheelView select_date_time_hour = null;
	private WheelView select_date_time_minute = null;
	private Button select_date_time_ok = null;
	private Button select_date_time_cancle = null;

	int year = 0;
	int month = 0;
	int day = 0;
	int hour = 0;
	int minute = 0;

	String[] years = null;
	String[] months = null;
	String[] days = null;
	String[] hours = null;
	String[] minutes = null;

	/**
	 * A change made while the screen is open does not alter wheel visibility, but it does change
	 * what OK returns.
	 */
	public static void setShowHasHour(boolean isShow) {
		isHasHour = isShow;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_date_time_dialog_view);
		findView();
		initiWheelView();
	}

	private void findView() {
		select_date_time_year = (WheelView) findViewById(R.id.select_date_time_year);
		select_date_time_month = (WheelView) findViewById(R.id.select_date_time_month);
		select_date_time_day = (WheelView) findViewById(R.id.select_date_time_day);
		select_date_time_hour = (WheelView) findViewById(R.id.select_date_time_hour);
		select_date_time_minute = (WheelView) findViewById(R.id.select_date_time_minute);

		if (isHasHour) {
			select_date_time_hour.setVisibility(View.VISIBLE);
			select_date_time_minute.setVisibility(View.VISIBLE);
		} else {
			select_date_time_hour.setVisibility(View.GONE);
			select_date_time_minute.setVisibility(View.GONE);
		}

		select_date_time_ok = (Button) findViewById(R.id.select_date_time_ok);
		select_date_time_cancle = (Button) findViewById(R.id.select_date_time_cancle);
		select_date_time_ok.setOnClickListener(this);
		select_date_time_cancle.setOnClickListener(this);
	}

	private void initiWheelView() {


		years = getResources().getStringArray(R.array.clock_year_array);
		months = getResources().getStringArray(R.array.clock_month_array);
		days = getResources().getStringArray(R.array.clock_day_array);
		hours = getResources().getStringArray(R.array.clock_hour_array);
		minutes = getResources().getStringArray(R.array.clock_minute_array);

		//设置当天时间
		String nowTimes = getSystemAppTimeNumber();
		// getSystemAppTimeNumber returns fourteen digits as yyyyMMddHHmmss, so "20150105093000"
		// gives year 2015, month 1, day 5, hour 9 and minute 30; the seconds are ignored.
		year = Integer.parseInt(nowTimes.substring(0, 4));
		month = Integer.parseInt(nowTimes.substring(4, 6));
		day = Integer.parseInt(nowTimes.substring(6, 8));
		hour = Integer.parseInt(nowTimes.substring(8, 10));
		minute = Integer.parseInt(nowTimes.substring(10, 12));
		LG.e(getClass(), nowTimes + "<--年月--最大天数>" + "----->" + year + month + day + minute);

		//year
		select_date_time_year.setAdapter(new ArrayWheelAdapter<String>(years));
		select_date_time_year.setVisibleItems(3);// 设置显示行数
		select_date_time_year.setCyclic(true);
		//赋值
		for (int i = 0; i < years.length; i++) {
			if (year == Integer.parseInt(years[i])) {
				select_date_time_year.setCurrentItem(i);
				break;
			}
		}
		select_date_time_year.setRightTopDescript("年");
		select_date_time_year.addChangingListener(this);

		//month
		select_date_time_month.setAdapter(new ArrayWheelAdapter<String>(months));
		select_date_time_month.setVisibleItems(3);// 设置显示行数
		select_date_time_month.setCyclic(true);
		// Month and day wheels are positioned by value minus one, which assumes their arrays list
		// 1, 2, 3 and so on in order; the hour and minute wheels use the value itself, which
		// assumes those arrays start at 0.
		select_date_time_month.setCurrentItem(month - 1);
		select_date_time_month.setRightTopDescript("月");
		select_date_time_month.addChangingListener(this);


		//day
		refreshNowDaysOfMonth();
		// Built from the days array that refreshNowDaysOfMonth just cut to the current month's
		// length.
		daysWheelAdapter = new ArrayWheelAdapter<String>(days);
		select_date_time_day.setAdapter(daysWheelAdapter);
		select_date_time_day.setVisibleItems(3);// 设置显示行数
		select_date_time_day.setCyclic(true);
		select_date_time_day.setCurrentItem(day - 1);
		select_date_time_day.setRightTopDescript("日");
		select_date_time_day.addChangingListener(this);

		//hour
		select_date_time_hour.setAdapter(new ArrayWheelAdapter<String>(hours));
		select_date_time_hour.setVisibleItems(3);// 设置显示行数
		select_date_time_hour.setCyclic(true);
		select_date_time_hour.setCurrentItem(hour);
		select_date_time_hour.setRightTopDescript("时");
		select_date_time_hour.addChangingListener(this);

		//minute
		select_date_time_minute.setAdapter(new ArrayWheelAdapter<String>(minutes));
		select_date_time_minute.setVisibleItems(3);// 设置显示行数
		select_date_time_minute.setCyclic(true);
		select_date_time_minute.setCurrentItem(minute);
		select_date_time_minute.setRightTopDescript("分");
		select_date_time_minute.addChangingListener(this);


	}

	/**
	 * 返回月对应的最大天数
	 *
	 * @param month 月份数,例如(“201501”=2015年1月)
	 * @return 当月天数
	 */
	private int getMonthDays(String month) {
		int monthDays = 0;
		// Everything after the four-digit year is the month, so "20151" and "201512" give 1 and 12
		// alike.
		int month2 = Integer.parseInt(month.substring(4));
		switch (month2) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				monthDays = 31;
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				monthDays = 30;
				break;
			case 2:
				int year = Integer.parseInt(month.substring(0, 4));
				// For example, 2016 and 2000 give 29 days, while 1900 and 2015 give 28.
				if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) { //判断是否闰年
					monthDays = 29;
				} else {
					monthDays = 28;
				}
				break;
		}
		// A month outside 1 to 12 falls through the switch and yields 0.
		return monthDays;
	}

	//天数的适配器
	private ArrayWheelAdapter<String> daysWheelAdapter = null;
	//刷新当月的最大天数
	private void refreshNowDaysOfMonth() {
		// month is not zero-padded, so February 2016 passes "20162", which getMonthDays reads as
		// year 2016, month 2, giving 29.
		int monthMaxDays = getMonthDays(year + "" + month);
		// Copies the first monthMaxDays entries of the full day list, so that resource must hold
		// at least 31 entries.
		String[] maxDays = getResources().getStringArray(R.array.clock_day_array);
		days = new String[monthMaxDays];
		for (int i = 0; i < monthMaxDays; i++) {
			days[i] = maxDays[i];
		}
		daysWheelAdapter = new ArrayWheelAdapter<String>(days);
		select_date_time_day.setAdapter(daysWheelAdapter);
		// Keeps the previously picked day, limited to the month's last day, on the rebuilt wheel.
		if (day > monthMaxDays) {
			day = monthMaxDays;
		}
		// Example: with day 31 picked and the month moved to April, day becomes 30 and the wheel
		// shows its 30th entry.
		select_date_time_day.setCurrentItem(day - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.select_date_time_ok: {
				// The fields are unpadded, e.g. "2015-1-5 9:3". Parsing accepts single digits, and
				// formatting again yields "2015-01-05 09:03".
				String selectTime = year + "-" + month + "-" + day;
				if (isHasHour) {
					selectTime += " " + hour + ":" + minute;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					try {
						Date date = sdf.parse(selectTime);
						String assign_time = dateToStringMinute(date);
						selectTime = assign_time;
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date date = sdf.parse(selectTime);
						String assign_time = dateToStringNotHaveMinute(date);
						selectTime = assign_time;
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent();
				intent.putExtra("date_time", selectTime);
				// Sends result code 217. The cancel path only finishes, so the caller gets
				// RESULT_CANCELED and no data.
				setResult(217, intent);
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
		switch (wheel.getId()) {
			case R.id.select_date_time_year:
				LG.e(getClass(), oldValue + "---------" + newValue);
				// newValue is a position in the wheel's array; the field stores the number written
				// at that position.
				year = Integer.parseInt(years[newValue]);
				// Every year or month change rebuilds the day wheel and may pull the picked day
				// back to the month's last day.
				refreshNowDaysOfMonth();
				break;
			case R.id.select_date_time_month:
				LG.e(getClass(), oldValue + "---------" + newValue);
				month = Integer.parseInt(months[newValue]);
				refreshNowDaysOfMonth();
				break;
			case R.id.select_date_time_day:
				LG.e(getClass(), oldValue + "---------" + newValue);
				day = Integer.parseInt(days[newValue]);
				break;
			case R.id.select_date_time_hour:
				LG.e(getClass(), oldValue + "---------" + newValue);
				hour = Integer.parseInt(hours[newValue]);
				break;
			case R.id.select_date_time_minute:
				LG.e(getClass(), oldValue + "---------" + newValue);
				minute = Integer.parseInt(minutes[newValue]);
				break;
		}
	}

	private String getSystemAppTimeNumber() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(date);
	}

	public String dateToString(Date date) {
		if (date == null) {
			return "";
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			return dateFormat.format(date);
		}
	}

	public String dateToStringMinute(Date date) {
		if (date == null) {
			return "";
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			return dateFormat.format(date);
		}
	}

	public static String dateToStringNotHaveMinute(Date date) {
		if (date == null) {
			return "";
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			return dateFormat.format(date);
		}
	}
}
