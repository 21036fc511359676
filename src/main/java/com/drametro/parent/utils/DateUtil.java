/*
 * Parses a "date time" string strictly and returns the today or yesterday label when it falls in
 * those local days, else the text before its first space.
 */
package com.drametro.parent.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Names a "date time" string as today, yesterday or its date.
 */
public class DateUtil {

	public static String formatDateTime(String time) {
		String date = time.trim();
		if (date.indexOf(" ") != -1) {
			date = date.substring(0, date.indexOf(" "));
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm", Locale.CHINA);
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over; any parse failure returns the day part.
		format.setLenient(false);
		Date parsed;
		try {
			parsed = format.parse(time.trim());
		} catch (ParseException e) {
			return date;
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		Calendar tomorrow = (Calendar) today.clone();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);

		Calendar target = Calendar.getInstance();
		target.setTime(parsed);
		// Each window is half-open from a local midnight: [today, tomorrow) and [yesterday,
		// today); later days and older ones fall through to the day part.
		if (!target.before(today) && target.before(tomorrow)) {
			return "今天";
		} else if (!target.before(yesterday) && target.before(today)) {
			return "昨天";
		}
		return date;
	}
}
