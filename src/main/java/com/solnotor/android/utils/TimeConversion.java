package com.solnotor.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats Unix timestamps. */
public class TimeConversion {

	/**
	 * Formats a timestamp with the pattern (e.g. "yyyy-MM-dd"). Up to 10 digits count as seconds
	 * (the server's PHP time), more as milliseconds. Text that is not a number comes back as is.
	 */
	public static String timeStampToTime(String timeStamp, String pattern) {
		if (timeStamp == null) {
			return "";
		}
		String ts = timeStamp.trim();
		long time;
		try {
			time = Long.parseLong(ts);
		} catch (NumberFormatException e) {
			return timeStamp;
		}
		if (ts.length() <= 10) {
			time = time * 1000L;
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}
}
