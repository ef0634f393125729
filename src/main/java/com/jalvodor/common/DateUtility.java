package com.jalvodor.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting in the local time zone, and unix time in seconds (the service's unit).
 * Locale.US keeps the digits ASCII, since the texts also name folders.
 */
public class DateUtility
{
	private static final String PARSE_PATTERN = "yyyy-MM-dd H:mm:ss";

	/**
	 * @param strPattern a SimpleDateFormat pattern; digits and other non-letters are copied as they
	 *        are, so "yyyy-MM-dd 5:59:59" gives that time of the date's day
	 */
	public static String format(Date date, String strPattern)
	{
		return new SimpleDateFormat(strPattern, Locale.US).format(date);
	}

	/**
	 * @param strText a local time as "yyyy-MM-dd H:mm:ss"
	 * @throws ParseException when the text does not start with such a time
	 */
	public static Date parse(String strText) throws ParseException
	{
		return new SimpleDateFormat(PARSE_PATTERN, Locale.US).parse(strText);
	}

	/**
	 * @return the date in seconds since 1970-01-01 UTC
	 */
	public static long getUnixTime(Date date)
	{
		return date.getTime() / 1000;
	}

	/**
	 * @return the current time in seconds since 1970-01-01 UTC
	 */
	public static long getUnixTime()
	{
		return System.currentTimeMillis() / 1000;
	}
}
