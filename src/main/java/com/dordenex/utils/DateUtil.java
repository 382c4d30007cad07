/*
 * Turns timestamps into display strings for lists and feeds, and stamps parsed times onto status
 * and comment entities. getListTime picks a wording by elapsed time, from just now through
 * minutes, today, yesterday and the day before, to a date or a date with year, using private
 * calendar helpers and formats that are created once and reused. All labels and patterns are read
 * from resources when the class loads, so AppContext must already hold a context by then.
 * getCreateAt and dealMills parse only date strings exactly 30 characters long.
 */
package com.dordenex.utils;

import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.happy.laugh.db.entity.StatusEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/**
	 * Used by getCreateAt once a time is a day old or more, giving year-month-day followed by
	 * hours and minutes.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.getDefault());
	private static int MILL_MIN = 60 * 1000; // 1分钟的毫秒数
	private static int MILL_HOUR = MILL_MIN * 60; // 1小时的毫秒数
	private static int MILL_DAY = MILL_HOUR * 24; // 1天的毫秒数

	/**
	 * Read once at class initialisation, so these labels keep the language that was active at that
	 * moment.
	 */
	private static String JUST_NOW = AppContext.getContext().getString(
			R.string.justnow); // 刚刚
	private static String MIN = AppContext.getContext().getString(R.string.min); // 分钟前
	private static String HOUR = AppContext.getContext().getString(
			R.string.hour); // 小时前
	private static String DAY = AppContext.getContext().getString(R.string.day); // 天前
	private static String MONTH = AppContext.getContext().getString(
			R.string.month);
	private static String YEAR = AppContext.getContext()
			.getString(R.string.year); // 一年前
	private static String YESTER_DAY = AppContext.getContext().getString(
			R.string.yesterday); // 昨天
	private static String THE_DAY_BEFORE_YESTER_DAY = AppContext.getContext()
			.getString(R.string.the_day_before_yesterday); // 前天

	private static String TODAY = AppContext.getContext().getString(
			R.string.today); // 今天
	private static String DATE_FORMAT = AppContext.getContext().getString(
			R.string.date_format);
	private static String YEAR_FORMAT = AppContext.getContext().getString(
			R.string.year_format);

	/* 根据不同时间段显示不同时间格式 */
	private static Calendar msgCalendar = null;

	// 时间格式化格式，只需要创建一次即可
	private static SimpleDateFormat dayFormat = null;// 当天显示使用的时间格式（HH:mm）
	private static SimpleDateFormat dateFormat = null;// 同一年中使用的时间格式
	private static SimpleDateFormat yearFormat = null;// 非同一年显示的时间格式

	/**
	 * 获取创建时间
	 * 
	 * @param srcDate
	 * @return
	 */
	public static String getCreateAt(String srcDate) {
		// Null gives the literal unknown text, and any length other than 30 is returned unchanged,
		// so only that one shape is parsed.
		if (srcDate == null) {
			return "未知";
		}
		if (srcDate.length() == 30) {
			// The string goes to the Date(String) parser, and the elapsed whole seconds are split
			// into days, hours and minutes; for example a post 90 minutes old gives 5400 s, 0 days
			// and 1 hour, so the result is 1 with the hours-ago suffix.
			Date date = new Date(srcDate);
			long now = System.currentTimeMillis();
			Long l = (now - date.getTime()) / 1000;
			Long dayl = l / (60 * 60 * 24);
			Long hour = l / (60 * 60);
			Long minute = l / (60);
			String d = sdf.format(date);
			// Units are tested from largest to smallest, so a day or more shows the absolute date
			// and under a minute shows the just-now text.
			return (dayl > 0) ? d : hour > 0 ? hour + "小时前" : minute > 0 ? minute
					+ "分钟前" : "刚刚";
		}
		return srcDate;
	}

	/***
	 * 列表时间显示规则，以当前系统时间为基准
	 * 
	 * 规则如下： 一分钟内显示“刚刚”；一小时内显示“X分钟前”；同一天显示“今天 XX:XX”；
	 * 如果是昨天，显示“昨天 XX:XX”；如果是前天，显示“前天 XX:XX”；
	 * 31天以内的其他日期及同一年内显示日期；非同一年内显示带年份的日期
	 * 
	 * @param time
	 *            单位毫秒
	 * @return
	 */
	public static String getListTime(long time) {
		String showTime;
		long now = System.currentTimeMillis();
		long msg = time;
		Calendar nowCalendar = Calendar.getInstance();
		// The shared calendar is created once and reset on every call with setTimeInMillis, so no
		// earlier message time carries over.
		if (msgCalendar == null) {
			msgCalendar = Calendar.getInstance();
		}
		msgCalendar.setTimeInMillis(time);
		// 刚刚的判断
		long calSeconds = (now - msg) / 1000;
		// A time in the future gives negative seconds and also lands here.
		if (calSeconds < 60) {
			showTime = JUST_NOW;
			return showTime;
		}
		// 一小时内，显示分钟
		long calMins = calSeconds / 60;
		if (calMins < 60) {
			showTime = calMins + MIN;
			return showTime;
		}
		// 计算当前时间与消息时间相比小时数
		long calHours = calMins / 60;
		// 当前天内
		if (calHours < 24 && isSameDay(nowCalendar, msgCalendar)) {
			// Reached only at 60 minutes or more; three hours ago gives 10800 s, 180 minutes and 3
			// hours, and if the calendar day matches the result is the today label plus HH:mm.
			if (dayFormat == null) {
				dayFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
			}
			String result = dayFormat.format(msgCalendar.getTime());
			showTime = TODAY + " " + result;
			return showTime;
		}
		// 计算当前时间与消息时间相比天数
		long calDay = calHours / 24;
		if (calDay < 31) {
			// A message 20 hours old from the previous calendar day fails the same-day test above,
			// has 0 whole days, and is caught here as yesterday.
			if (isYesterDay(nowCalendar, msgCalendar)) {
				// 昨天
				if (dayFormat == null) {
					dayFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				}
				String result = dayFormat.format(msgCalendar.getTime());
				showTime = new StringBuilder(YESTER_DAY).append(" ")
						.append(result).toString();
				return showTime;
			} else if (isTheDayBeforeYesterDay(nowCalendar, msgCalendar)) {
				if (dayFormat == null) {
					dayFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				}
				String result = dayFormat.format(msgCalendar.getTime());
				showTime = new StringBuilder(THE_DAY_BEFORE_YESTER_DAY)
						.append(" ").append(result).toString();
				return showTime;
			} else {
				// 31天以内的其他日期，显示日期
				if (dateFormat == null) {
					dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
				}
				String result = dateFormat.format(msgCalendar.getTime());
				showTime = new StringBuilder(result).toString();
				return showTime;
			}
		}
		// 计算当前日期与消息日期相比月份
		long calMothes = calDay / 31;
		if (calMothes < 12 && isSameYear(nowCalendar, msgCalendar)) {
			if (dateFormat == null) {
				dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
			}
			String result = dateFormat.format(msgCalendar.getTime());
			showTime = new StringBuilder().append(result).toString();
			return showTime;
		} else {
			// 非同一年，显示带年份的日期
			if (yearFormat == null) {
				yearFormat = new SimpleDateFormat(YEAR_FORMAT, Locale.getDefault());
			}
			String result = yearFormat.format(msgCalendar.getTime());
			showTime = new StringBuilder().append(result).toString();
			return showTime;
		}
	}

	// --------------私有工具类方法------------------------
	// 判断两个日历是否是同一天
	private static boolean isSameDay(Calendar nowCalendar, Calendar msgCalendar) {
		// Only day of year is compared; the caller's under-24-hours test is what rules out a
		// matching day number in another year.
		int nowDay = nowCalendar.get(nowCalendar.DAY_OF_YEAR);
		int msgDay = msgCalendar.get(nowCalendar.DAY_OF_YEAR);
		if (nowDay == msgDay) {
			return true;
		}
		return false;
	}

	// 判断传递参数消息时间是否是当前时间的前一天
	private static boolean isYesterDay(Calendar now, Calendar msg) {
		// The current calendar is cloned so nowCalendar stays unchanged for later checks; add
		// rolls over month and year ends, so 1 January steps back to 31 December of the prior
		// year, which the year comparison then matches.
		Calendar day = (Calendar) now.clone();
		day.add(Calendar.DAY_OF_YEAR, -1);
		int nowDay = day.get(Calendar.DAY_OF_YEAR);
		int msgDay = msg.get(Calendar.DAY_OF_YEAR);
		if (nowDay == msgDay && day.get(Calendar.YEAR) == msg.get(Calendar.YEAR)) {
			return true;
		}
		return false;
	}

	// 判断传递参数消息时间是否是当前时间的前天
	private static boolean isTheDayBeforeYesterDay(Calendar now, Calendar msg) {
		Calendar day = (Calendar) now.clone();
		day.add(Calendar.DAY_OF_YEAR, -2);
		int nowDay = day.get(Calendar.DAY_OF_YEAR);
		int msgDay = msg.get(Calendar.DAY_OF_YEAR);
		if (nowDay == msgDay && day.get(Calendar.YEAR) == msg.get(Calendar.YEAR)) {
			return true;
		}
		return false;
	}

	// 判断传递参数消息时间和当前时间是否是同一年
	private static boolean isSameYear(Calendar now, Calendar msg) {
		int nowYear = now.get(now.YEAR);
		int msgYear = msg.get(msg.YEAR);
		if (nowYear == msgYear) {
			return true;
		}
		return false;
	}

	/**
	 * Stores the parsed creation time in milliseconds on the entity, or 0 when created_at is not
	 * 30 characters long; a null created_at throws on length().
	 */
	public static void dealMills(StatusEntity entity) {

		String srcDate = entity.getCreated_at();
		if (srcDate.length() == 30) {
			Date date = new Date(srcDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			entity.setTime(calendar.getTimeInMillis());
		} else {
			entity.setTime(0);
		}
	}

	/**
	 * Same conversion as the status overload, applied to a comment.
	 */
	public static void dealMills(CommentEntity entity) {

		String srcDate = entity.getCreated_at();
		if (srcDate.length() == 30) {
			Date date = new Date(srcDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			entity.setTime(calendar.getTimeInMillis());
		} else {
			entity.setTime(0);
		}
	}

	/**
	 * Sets AppContext.isHalloween when the current time falls strictly after 31 October 00:00 and
	 * before 2 November 00:00 of the current year; it only ever sets the flag to true and never
	 * clears it.
	 */
	public static void isHalloween() {
		Calendar beginCal = Calendar.getInstance();
		beginCal.set(Calendar.YEAR, beginCal.get(Calendar.YEAR));
		beginCal.set(Calendar.MONTH, Calendar.OCTOBER);
		beginCal.set(Calendar.DATE, 31);
		beginCal.set(Calendar.HOUR_OF_DAY, 0);
		beginCal.set(Calendar.MINUTE, 0);
		beginCal.set(Calendar.SECOND, 0);

		Calendar endCal = Calendar.getInstance();
		endCal.set(Calendar.YEAR, beginCal.get(Calendar.YEAR));
		endCal.set(Calendar.MONTH, Calendar.NOVEMBER);
		endCal.set(Calendar.DATE, 2);
		endCal.set(Calendar.HOUR_OF_DAY, 0);
		endCal.set(Calendar.MINUTE, 0);
		endCal.set(Calendar.SECOND, 0);

		Calendar currentCal = Calendar.getInstance();
		if (currentCal.before(endCal) && currentCal.after(beginCal)) {
			AppContext.isHalloween = true;
		}
	}

}
