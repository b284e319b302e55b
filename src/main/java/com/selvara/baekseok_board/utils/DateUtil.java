/*
 * Date helpers: today as text in local time or in GMT, a GMT server timestamp turned into a
 * relative label, and conversions between Calendar and text. Each call builds its own
 * SimpleDateFormat.
 */
package com.selvara.baekseok_board.utils;

import android.content.Context;

import com.selvara.baekseok_board.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
	private static final String GMT_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Uses the device's time zone, unlike getTodayAtGMT.
	 */
	public static String getToday() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public static String getTodayAtGMT(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date());
	}

	/** Server time (GMT) as text relative to now; null when it cannot be read. */
	public static String calculateRegTimeToNowAtGmt(String regTime, Context context) {
		if (regTime == null || context == null) return null;
		SimpleDateFormat f = new SimpleDateFormat(GMT_FORMAT, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date;
		try {
			date = f.parse(regTime);
		} catch (Exception e) {
			return null;
		}
		// Whole minutes since the time, truncated. A future time gives a negative count and so
		// "just now". For example, 150 minutes gives 2 hours and 3000 minutes gives 2 days. From
		// 10080 minutes (one week) on, the date itself is shown.
		long min = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (min < 1) return context.getString(R.string.regTimeJustNow);
		if (min < 60) return context.getString(R.string.regTimeMinutes, (int) min);
		if (min < 60 * 24) return context.getString(R.string.regTimeHours, (int) (min / 60));
		if (min < 60 * 24 * 7) return context.getString(R.string.regTimeDays, (int) (min / (60 * 24)));
		// This date is formatted in the device's time zone, not in GMT.
		return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(date);
	}

	public static String calenderToStr(Calendar cal, String pattern) {
		// Uses the device locale, so month or day names in the pattern follow the user's language.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(cal.getTime());
	}

	/** Reads "yyyyMMddHHmm"; unreadable text (e.g. "empty") gives the epoch, a time long past. */
	public static Calendar strToCalendar(String str) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(new SimpleDateFormat("yyyyMMddHHmm", Locale.US).parse(str));
		} catch (Exception e) {
			cal.setTimeInMillis(0);
		}
		return cal;
	}

	/**
	 * Now, shifted by amount in the given Calendar field; a negative amount goes back.
	 */
	public static Calendar add(int field, int amount) {
		Calendar cal = Calendar.getInstance();
		cal.add(field, amount);
		return cal;
	}

	public static Calendar addHour(int hour) {
		return add(Calendar.HOUR_OF_DAY, hour);
	}
}
