package com.neusoft.gopayny.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	public static String getCurrentDate(String format) {
		return getStringByFormat(new Date(), format);
	}

	/**
	 * Today moved by amount units of the Calendar field, e.g. (Calendar.MONTH, -1) is a month ago.
	 */
	public static String getCurrentDateByOffset(String format, int calendarField, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(calendarField, amount);
		return getStringByFormat(calendar.getTime(), format);
	}

	/**
	 * The date that text gives in format, or null when it does not parse.
	 */
	public static Date getDateByFormat(String text, String format) {
		try {
			return new SimpleDateFormat(format, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getStringByFormat(Date date, String format) {
		return null == date ? null : new SimpleDateFormat(format, Locale.CHINA).format(date);
	}

	/**
	 * The weekday of the date that text gives in format, 星期一 to 星期日, or "" when it does not parse.
	 */
	public static String getWeekNumber(String text, String format) {
		Date date = getDateByFormat(text, format);
		if (null == date) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
