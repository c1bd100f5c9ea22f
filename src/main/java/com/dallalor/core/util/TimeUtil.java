/*
 * Converts millisecond timestamps to and from date strings, splits durations into days, hours,
 * minutes and seconds, and answers calendar questions such as month length, weekday and whether a
 * date falls within the last few days. Formatters are created lazily on first use and kept in
 * static fields, so a parse method and a format method with the same pattern, such as yyyy-MM-dd,
 * share one instance. Most methods build a fresh Calendar in the default zone. The day-start
 * helper instead reuses one static Calendar and overwrites its state on every call. Parse failures
 * return 0 rather than throwing.
 */
package com.dallalor.core.util;

import com.dallalor.core.data.TimeInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 封装时间工作类
 * 
 */
public class TimeUtil {

	public static final long HOUR = 60 * 60 * 1000;
	private static final long MINUTE = 60 * 1000;
	private static final long SECOND = 1000;
	private static final long DAY = 24 * HOUR;
	/**
	 * Month and year here are fixed spans of 30 and 360 days in milliseconds, not calendar
	 * lengths.
	 */
	private static final long MONTH = 30 * 24 * HOUR;
	private static final long YEAR = 360 * 24 * HOUR;

	private static SimpleDateFormat HmsFormat;

	private static SimpleDateFormat yMdHmsFormat;

	private static SimpleDateFormat yMdHmFormat;

	private static SimpleDateFormat yMdFormat;

	private static SimpleDateFormat yMFormat;

	private static SimpleDateFormat HmFromat;

	private static SimpleDateFormat MdFormat;

	private static SimpleDateFormat MdHmFormat;

	/**
	 * Used by getFirstSecondInDay(long). Each call clears and refills it, so no state carries over
	 * from an earlier call.
	 */
	private static Calendar sCalendar;

	static {
		sCalendar = Calendar.getInstance(Locale.getDefault());
	}

	public Calendar getCalendar() {
		return sCalendar;
	}

	/**
	 * 获取当天的起始时间
	 * @param timeMillis
	 */
	public static long getFirstSecondInDay(long timeMillis) {
		return getFirstSecondInDay(sCalendar, timeMillis);
	}

	/**
	 * Parses in the default time zone to local midnight of that date. Any failure prints the stack
	 * trace and returns 0, which looks the same as the epoch. The formatter is shared with
	 * getyMdForamtStr.
	 */
	public static long getTimeFromyMd(String yMd){
		if (yMdFormat == null)
			yMdFormat = new SimpleDateFormat("yyyy-MM-dd");
		try{
			return yMdFormat.parse(yMd).getTime();
		}catch (Exception e){
			e.printStackTrace();
		}
		return 0l;
	}

	/**
	 * Same scheme as getTimeFromyMd at minute precision, sharing its formatter with
	 * getyMdHmFormatStr.
	 */
	public static long getTimeFromyMdHm(String yMdHm){
		if (yMdHmFormat == null)
			yMdHmFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try{
			return yMdHmFormat.parse(yMdHm).getTime();
		}catch (Exception e){
			e.printStackTrace();
		}
		return 0l;
	}


	/**
	 * Truncates a timestamp to 00:00:00.000 of its date in the calendar's time zone. For example,
	 * 15:42:10.250 on a given day becomes midnight of that day.
	 */
	public static long getFirstSecondInDay(Calendar calendar, long timeMillis){
		calendar.clear();
		calendar.setTimeInMillis(timeMillis);
		int year = calendar.get(Calendar.YEAR);
		int moYear = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// Clearing again zeroes the milliseconds and other fields that set(year, month, day, h, m,
		// s) would otherwise keep from the input time.
		calendar.clear();
		calendar.set(year, moYear, day, 0, 0, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * 获取服务器时间
	 * 
	 * @return 服务器时间
	 */
	public long getServerTime(long deltaTime) {
		// Subtracts the given offset from the device clock, so a positive delta means the device
		// clock is ahead.
		return System.currentTimeMillis() - deltaTime;
	}

	/**
	 * 获取时间戳的yyyy-MM格式日期
	 * @param data 毫秒时间戳
	 * @return String
	 */
	public static String getyMForamtStr(long data) {
		// Formats in the default time zone, as do the other lazily created formatters below.
		Date date = new Date(data);
		if (yMFormat == null)
			yMFormat = new SimpleDateFormat("yyyy-MM");
		String yM = yMFormat.format(date);
		return yM;
	}

	/**
	 * 获取时间戳转换成yyyy-MM-dd的类型
	 * 
	 * @param data
	 *            毫秒时间戳
	 * @return String
	 */
	public static String getyMdForamtStr(long data) {
		Date date = new Date(data);
		if (yMdFormat == null)
			yMdFormat = new SimpleDateFormat("yyyy-MM-dd");
		String yMd = yMdFormat.format(date);
		return yMd;
	}

	public static String getyMdHmsFormatStr(long data) {
		Date date = new Date(data);
		if (yMdHmsFormat == null)
			yMdHmsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String yMdHms = yMdHmsFormat.format(date);
		return yMdHms;
	}

	/**
	 * 获取时间戳yyyy-MM-dd HH:mm的类型
	 * 
	 * @param data
	 *            毫秒时间戳
	 * @return String
	 */
	public static String getyMdHmFormatStr(long data) {
		Date date = new Date(data);
		if (yMdHmFormat == null)
			yMdHmFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String yMdHm = yMdHmFormat.format(date);
		return yMdHm;
	}

	/**
	 * 获取时间戳转换成HH:MM的类型
	 * 
	 * @param data
	 * @return
	 */
	public static String getHmFormatStr(long data) {
		Date date = new Date(data);
		if (HmFromat == null)
			HmFromat = new SimpleDateFormat("HH:mm");
		String Hm = HmFromat.format(date);
		return Hm;
	}

	/**
	 * 获取时间戳转换成MM-dd的类型
	 * 
	 * @param data
	 * @return
	 */
	public static String getMdFormatStr(long data) {
		Date date = new Date(data);
		if (MdFormat == null)
			MdFormat = new SimpleDateFormat("MM-dd");
		String Md = MdFormat.format(date);
		return Md;
	}
	
	/**
	 * 获取时间戳转换成MM-dd HH:mm格式
	 * @param data
	 * @return
	 */
	public static String getMdHmFormatStr(long data){
		Date date = new Date(data);
		if (MdHmFormat == null)
			MdHmFormat = new SimpleDateFormat("MM-dd HH:mm");
		String MdHm = MdHmFormat.format(date);
		return MdHm;
	}

	/**
	 * 获取时间戳转换成HH:mm:ss的类型
	 * 
	 * @param data
	 * @return
	 */
	public static String getHmsFormat(long data) {
		Date date = new Date(data);
		if (HmsFormat == null)
			HmsFormat = new SimpleDateFormat("HH:mm:ss");
		String Hms = HmsFormat.format(date);
		return Hms;
	}

	/**
	 * Returns true when the date is today or up to serveral calendar days before today. Future
	 * dates give false, and the sign of serveral is ignored. With serveral 3 and today the 10th,
	 * the 7th through the 10th pass and the 6th fails. With serveral 0, only today passes.
	 */
	public static boolean isInServeralDay(Date date, int serveral){
		if(serveral < 0 ){
			serveral *= -1;
		}
		Calendar now = Calendar.getInstance();
		now.setTime(new Date(System.currentTimeMillis()));
		int nowYear = now.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH);
		int nowDay = now.get(Calendar.DATE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// A date matching today's calendar date returns before any arithmetic.
		if( nowYear == year && nowMonth == month && nowDay == day){
			return true;
		}

		now.set(nowYear,nowMonth,nowDay,0,0,0);
		long nowTime = now.getTimeInMillis();
		calendar.set(year,month,day,0,0,0);
		long time = calendar.getTimeInMillis();

		if( time < nowTime ){  //已过去时间
			// Moves today's midnight back by serveral days. Calendar.add carries across month and
			// year borders.
			now.add(Calendar.DATE,-serveral);
			nowYear = now.get(Calendar.YEAR);
			nowMonth = now.get(Calendar.MONTH);
			nowDay = now.get(Calendar.DATE);
			if( nowYear == year && nowMonth == month && nowDay == day){  //与前推后的日期相同
				return true;
			}
			// Dates after the shifted day but still before today pass here.
			if(now.getTimeInMillis() <= time){ //不早于前推后的日期
				return true;
			}
		}
		return false;
	}

	public static boolean isInServeralDay(long time,int serveral){
		Date date = new Date(time);
		return isInServeralDay(date,serveral);
	}

	/**
	 * 格式化照片时间
	 * 
	 * @param path
	 * @return yyyy-mm-dd
	 */
	public static String formatPhotoDate(String path) {
		File file = new File(path);
		if (file.exists()) {
			return getyMdForamtStr(file.lastModified());
		}
		// A missing file gives this fixed string instead of a formatted date.
		return "1970-01-01";
	}

	/**
	 * 获取一个月份的天数
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getMonthOfDay(int year, int month) {
		// Takes a 1-based month. Values outside 1..12 give 0.
		int day = 0;
		boolean leap;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			day = 30;
			break;
		case 2:
			// Applies the Gregorian rule: divisible by 4 but not by 100, or divisible by 400. So
			// 2024 and 2000 give 29, and 1900 gives 28.
			leap = year % 4 == 0 && year % 100 != 0;
			leap |= year % 400 == 0;
			day = leap ? 29 : 28;
			break;
		default:
			day = 0;
		}
		return day;
	}

	/**
	 * 在当前时间的基础上添加月份
	 * 
	 * @return
	 */
	public static long addMonth(long curTime, int addMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(curTime);
		// Calendar.add clamps to the last valid day, so adding one month to 31 January gives the
		// last day of February.
		calendar.add(Calendar.MONTH, addMonth);
		return calendar.getTimeInMillis();
	}

	/**
	 * 将大白话比如2011/3/6转化为时间戳
	 * 
	 * @param date_str
	 * @param format
	 *            大白话的格式"yyyy年MM月dd日 HH:mm:ss";没有可以不填
	 * @return
	 */
	public static long date2TimeStamp(String date_str, String format) {
		long exTime = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// Parsing always uses UTC+8, whatever the device zone is. Any exception, including one
			// from the pattern itself, leaves the result at 0.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			Date date = sdf.parse(date_str);
			exTime = date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exTime;
	}

	/**
	 * 根据时间戳获取年
	 * @param longTime
	 * @return
	 */
	public static int getYear(long longTime){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(longTime);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * 根据时间戳获取月
	 * @param longTime
	 * @return
	 */
	public static int getMonth(long longTime){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(longTime);
		// Calendar months are 0-based, and adding 1 makes January 1.
		return 1 + calendar.get(Calendar.MONTH);
	}
	
	/**
	 * 在当前时间的基础上添加天数
	 * 
	 * @return
	 */
	public static long addDay(long curTime, int addDay) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(curTime);
		calendar.add(Calendar.DAY_OF_MONTH, addDay);
		return calendar.getTimeInMillis();
	}

	public static String getWeekOfDate(long time) {
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 matches the array
		// order.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekDays[w];
	}

	public static int getDaysOfMonth(int year, int month) {
		Calendar cale = Calendar.getInstance();
		// Expects a 1-based month. Day 0 of the next Calendar month is the last day of the
		// requested one. For year 2024 and month 2, this sets March 0, which is 29 February, and
		// returns 29.
		cale.set(year, month, 0);// 输入类型为int类型
		return cale.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 获取指定时间（单位为毫秒）的 天、时、分、秒 信息
	 * 
	 */
	public static TimeInfo getTimeInfo(long millis) {
		TimeInfo info = new TimeInfo();
		if (millis > 0) {
			// Splits a duration rather than a date. For example, 90,061,000 ms gives 1 day, 1
			// hour, 1 minute and 1 second. Zero or negative input leaves the TimeInfo as
			// constructed.
			int day = (int) (millis / DAY);
			int hour = (int) (millis % DAY / HOUR);
			int minutes = (int) (millis % HOUR / MINUTE);
			int seconds = (int) (millis % MINUTE / SECOND);
			info.day = day;
			info.hour = hour;
			info.minutes = minutes;
			info.seconds = seconds;
		}
		return info;
	}
}
