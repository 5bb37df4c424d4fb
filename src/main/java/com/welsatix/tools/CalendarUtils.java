package com.welsatix.tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Value lists and fields for date/time wheels. Every Calendar argument may be null, meaning now.
 * Months and days count from 1, hours, minutes and seconds from 0.
 */
public class CalendarUtils {

	/** The years minYear..maxYear; when maxYear is below minYear the list ends at the calendar's year. */
	public static List<String> getYearsList(Calendar calendar, int minYear, int maxYear) {
		int last = maxYear >= minYear ? maxYear : getyear(calendar);
		return range(minYear, last);
	}

	public static List<String> getMothsList() {
		return range(1, 12);
	}

	/** The days of the calendar's month, 1 to 28..31. */
	public static List<String> getDaysList(Calendar calendar) {
		return range(1, cal(calendar).getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public static List<String> getHoursList() {
		return range(0, 23);
	}

	public static List<String> getMinteOrSecList() {
		return range(0, 59);
	}

	public static int getyear(Calendar calendar) {
		return cal(calendar).get(Calendar.YEAR);
	}

	/** The month, 1 to 12. */
	public static int getMonth(Calendar calendar) {
		return cal(calendar).get(Calendar.MONTH) + 1;
	}

	public static int getDay(Calendar calendar) {
		return cal(calendar).get(Calendar.DAY_OF_MONTH);
	}

	public static int getHour(Calendar calendar) {
		return cal(calendar).get(Calendar.HOUR_OF_DAY);
	}

	public static int getMin(Calendar calendar) {
		return cal(calendar).get(Calendar.MINUTE);
	}

	public static int getSec(Calendar calendar) {
		return cal(calendar).get(Calendar.SECOND);
	}

	private static Calendar cal(Calendar calendar) {
		return calendar != null ? calendar : Calendar.getInstance();
	}

	private static List<String> range(int from, int to) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			list.add(String.valueOf(i));
		}
		return list;
	}
}
