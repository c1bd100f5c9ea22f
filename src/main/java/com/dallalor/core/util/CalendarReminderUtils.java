/*
 * Manages reminders in the device calendar through the CalendarContract provider, using a calendar
 * account that the app creates under fixed name and type strings. addCalendarEvent first calls
 * checkAndAddCalendarAccount to find or create that calendar. It then inserts a daily repeating
 * event, then a reminder row linked to the new event's id. deleteCalendarEvent and
 * clearCalendarEvent look up the same calendar id and remove its events by title or all at once.
 * Every call goes through the content resolver, so the app needs the calendar permissions, and
 * failures are reported only by returning early.
 */
package com.dallalor.core.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CalendarReminderUtils {
	// 日历提醒相关常量
	private static String CALENDARS_NAME = "examplecal";
	private static String CALENDARS_ACCOUNT_NAME = "EXAMPLECAL@mail.example";
	private static String CALENDARS_ACCOUNT_TYPE = "com.android.examplecal";
	private static String CALENDARS_DISPLAY_NAME = "EXAMPLECAL账户";

	private static String CALENDER_URL = "content://com.android.calendar/calendars";
	private static String CALENDER_EVENT_URL = "content://com.android.calendar/events";
	private static String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";

	/**
	 * 检查是否已经添加了日历账户，如果没有添加先添加一个日历账户再查询
	 * 
	 * @param context
	 * @return 获取查询结果，返回-1，说明没有添加账户也没查到；大于等于0，为账户id
	 */
	private static int checkAndAddCalendarAccount(Context context) {
		// Looks up the calendar first so that repeated calls reuse one calendar instead of
		// creating duplicates.
		int oldId = checkCalendarAccount(context);
		if (oldId >= 0) {
			return oldId;
		} else {
			long addId = addCalendarAccount(context);
			if (addId >= 0) {
				// Re-queries after the insert and returns the id from that query, not the id from
				// the insert.
				return checkCalendarAccount(context);
			} else {
				return -1;
			}
		}
	}

	/**
	 * 检查是否存在日历账户
	 * 
	 * @param context
	 * @return -1代表没有账户或获取账户异常，其余为账户id
	 */
	private static int checkCalendarAccount(Context context) {
		// Only the calendar of the account added below is looked up, not the device's other calendars.
		Cursor cursor = context.getContentResolver().query(
				Uri.parse(CALENDER_URL), null,
				CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
				new String[]{CALENDARS_ACCOUNT_NAME, CALENDARS_ACCOUNT_TYPE}, null);
		try {
			if (null == cursor) {// 查询返回空值
				return -1;
			}
			int count = cursor.getCount();
			if (count > 0) {// 存在现有账户，取第一个账户的id返回
				cursor.moveToFirst();
				// With several matching calendars, the first row returned wins.
				return cursor.getInt(cursor
						.getColumnIndex(CalendarContract.Calendars._ID));
			} else {
				return -1;
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}

	/**
	 * 添加日历账户，账户创建成功则返回账户id，否则返回-1
	 * @param context
	 * 
	 * @return
	 */
	private static long addCalendarAccount(Context context) {
		TimeZone timeZone = TimeZone.getDefault();
		ContentValues value = new ContentValues();
		value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);

		value.put(CalendarContract.Calendars.ACCOUNT_NAME,
				CALENDARS_ACCOUNT_NAME);
		value.put(CalendarContract.Calendars.ACCOUNT_TYPE,
				CALENDARS_ACCOUNT_TYPE);
		value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
				CALENDARS_DISPLAY_NAME);
		value.put(CalendarContract.Calendars.VISIBLE, 1);
		value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
		value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
				CalendarContract.Calendars.CAL_ACCESS_OWNER);
		value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
		value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
		value.put(CalendarContract.Calendars.OWNER_ACCOUNT,
				CALENDARS_ACCOUNT_NAME);
		value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

		Uri calendarUri = Uri.parse(CALENDER_URL);
		// Calendar rows may only be inserted as a sync adapter, which is why the caller flag and
		// the account name and type are added as query parameters.
		calendarUri = calendarUri
				.buildUpon()
				.appendQueryParameter(
						CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(
						CalendarContract.Calendars.ACCOUNT_NAME,
						CALENDARS_ACCOUNT_NAME)
				.appendQueryParameter(
						CalendarContract.Calendars.ACCOUNT_TYPE,
						CALENDARS_ACCOUNT_TYPE).build();

		Uri result = context.getContentResolver().insert(calendarUri,
				value);
		// parseId reads the new row id from the end of the returned URI.
		return result == null ? -1 : ContentUris.parseId(result);
	}

	/**
	 * 添加日历事件
	 * @param context
	 * @param title 日历事件标题
	 * @param description 日历事件描述
	 * @param recurrenceStartTime 循环的起始时间
	 * @param previousDate 提前多少分钟提醒
	 * @param untilTime 终止时间
	 */
	public static void addCalendarEvent(Context context, String title,
			String description, long recurrenceStartTime, int previousDate,
			long untilTime) {
		if (null == context) {
			return;
		}
		int calId = checkAndAddCalendarAccount(context); // 获取日历账户的id
		if (calId < 0) { // 获取账户id失败直接返回，添加日历事件失败
			return;
		}

		ContentValues event = new ContentValues();
		event.put(CalendarContract.Events.TITLE, title);
		event.put(CalendarContract.Events.DESCRIPTION, description);
		// calId always comes from checkAndAddCalendarAccount, so events land in the app's own
		// calendar.
		event.put(CalendarContract.Events.CALENDAR_ID, calId); // 插入账户的id
		event.put(CalendarContract.Events.DTSTART, recurrenceStartTime);
		// Each occurrence lasts 30 minutes, which is 1,800,000 ms after the start.
		event.put(CalendarContract.Events.DTEND, recurrenceStartTime + 30 * 60 * 1000);
		
		/*
		 * 循环规则： 1.按每天循环 2.指定终止时间
		 */
		String rule = "FREQ=DAILY;INTERVAL=1;UNTIL="+getUntilTimeStr(untilTime);
		LogUtil.writeDebug("重复规则:"+rule);
		event.put(CalendarContract.Events.RRULE, rule);
		event.put(CalendarContract.Events.HAS_ALARM, 1);
		// The event time zone is fixed rather than taken from the device.
		event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
		Uri newEvent = context.getContentResolver().insert(
				Uri.parse(CALENDER_EVENT_URL), event);
		if (newEvent == null) { // 添加日历事件失败直接返回
			return;
		}

		// 事件提醒的设定
		ContentValues values = new ContentValues();
		// Links the reminder to the event just inserted, using the id parsed from its URI.
		values.put(CalendarContract.Reminders.EVENT_ID,
				ContentUris.parseId(newEvent));
		// Despite its name, previousDate is the number of minutes before each occurrence that the
		// alert fires.
		values.put(CalendarContract.Reminders.MINUTES, previousDate);
		values.put(CalendarContract.Reminders.METHOD,
				CalendarContract.Reminders.METHOD_ALERT);
		Uri uri = context.getContentResolver()
				.insert(Uri.parse(CALENDER_REMINDER_URL),
						values);
		// If the reminder insert fails, the event already inserted stays in the calendar without
		// an alarm row.
		if (uri == null) { // 添加事件提醒失败直接返回
			return;
		}
		LogUtil.writeDebug("添加事件成功");
	}

	/**
	 * 删除日历事件
	 * @param context
	 * @param title 事件标题
	 */
	public static void deleteCalendarEvent(Context context, String title) {
		if (null == context) {
			return;
		}
		// Only events in this app's calendar are looked at, so the user's own events stay.
		Cursor eventCursor = context.getContentResolver().query(
				Uri.parse(CALENDER_EVENT_URL), null, CalendarContract.Events.CALENDAR_ID + "=?",
				new String[]{String.valueOf(checkCalendarAccount(context))}, null);
		try {
			if (null == eventCursor) {// 查询返回空值
				return;
			}
			int count = eventCursor.getCount();
			if (count > 0) {
				eventCursor.moveToFirst();
				for (; !eventCursor.isAfterLast(); eventCursor.moveToNext()) {
					String oldTitle = eventCursor
							.getString(eventCursor
									.getColumnIndex(CalendarContract.Events.TITLE));
					// Every event with an equal, non-empty title is deleted, not only the first;
					// an empty or null title deletes nothing.
					if (!TextUtils.isEmpty(title) && title.equals(oldTitle)) {
						int eventId = eventCursor
								.getInt(eventCursor
										.getColumnIndex(CalendarContract.Events._ID));
						Uri deleteUri = ContentUris.withAppendedId(
								Uri.parse(CALENDER_EVENT_URL), eventId);
						int rows = context.getContentResolver().delete(deleteUri,
								null, null);
						LogUtil.writeDebug("删除成功");
						if (rows == -1) { // 删除失败直接返回
							return;
						}
					}
				}
			}
		} finally {
			if (null != eventCursor) {
				eventCursor.close();
			}
		}
	}

	/* 清除本应用日历中的所有事件 */
	public static void clearCalendarEvent(Context context) {
		if (null == context) {
			return;
		}
		// Only the events of this app's calendar are deleted; other calendars keep theirs.
		context.getContentResolver().delete(Uri.parse(CALENDER_EVENT_URL), CalendarContract.Events.CALENDAR_ID + "=?",
				new String[]{String.valueOf(checkCalendarAccount(context))});
	}

	/*
	 * 生成循环终止时间字符串
	 */
	public static String getUntilTimeStr(long time) {
		// The output has the form yyyyMMddTHHmmssZ in UTC, as used in the RRULE UNTIL value.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		// Without this, the fields would be formatted in the device zone while still ending in the
		// literal Z.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date(time);
		return format.format(date);
	}
}
