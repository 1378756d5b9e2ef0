package com.android.inputmethod.latin.updateVersion;

import java.util.Calendar;

/**
 * Date and time fields with helpers for minute-based time differences.
 */

public class TimeStamp {
	public int year = 0;
	public int month = 0;
	public int day = 0;
	public int hour = 0;
	public int minute = 0;
	public int second = 0;
	public int weekday = -1;

	String tag = "TimeStampUtil";

	/**
	 * Refreshes data from system time.
	 */
	public boolean refreshNow() {
		Calendar cal = Calendar.getInstance();
		if (cal != null) {
			year = cal.get(Calendar.YEAR);
			// Stored 1-based (January is 1) to match the month text that parseDateTime reads.
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DAY_OF_MONTH);
			hour = cal.get(Calendar.HOUR);
			int amPm = cal.get(Calendar.AM_PM);
			// HOUR is 0 to 11, so adding 12 on PM gives a 24-hour value: 3 PM becomes 15.
			if (hour<12 && amPm == Calendar.PM) {
				hour +=12;
			}
			if (hour>12 && amPm == Calendar.AM) {
				hour -=12;
			}
			minute = cal.get(Calendar.MINUTE);
			second = cal.get(Calendar.SECOND);
			weekday = cal.get(Calendar.DAY_OF_WEEK);
			return true;
		}
		return false;
	}

	/**
	 * Parses a timestamp of the form "yyyy-MM-dd HH:mm:ss" into the date and
	 * time fields.
	 * 
	 * @return true if the timestamp was parsed
	 */
	public boolean parseDateTime(String timestamp) {
		if (timestamp == null) {
			return false;
		}
		// Needs exactly one space between date and time, otherwise nothing is changed and false is
		// returned.
		String[] datetime = timestamp.split(" ");
		if (datetime != null && datetime.length == 2) {
			String[] date = datetime[0].split("-");
			String[] time = datetime[1].split(":");
			if ((date != null && date.length == 3)
					&& (time != null && time.length == 3)) {
				// A non-numeric part throws NumberFormatException, and fields assigned before it
				// keep their new values.
				year = Integer.valueOf(date[0]);
				month = Integer.valueOf(date[1]);
				day = Integer.valueOf(date[2]);
				hour = Integer.valueOf(time[0]);
				minute = Integer.valueOf(time[1]);
				second = Integer.valueOf(time[2]);
				return true;
			}
		}
		return false;
	}

	/**
	 * Number of minutes between now and a timestamp in the past. 0 if
	 * timestamps are the same, 5 if now is 5 mins after the timestamp (ie
	 * later in time).
	 * 
	 * @param then
	 *            timestamp in the form "yyyy-MM-dd HH:mm:ss"
	 * @return minutes since the timestamp
	 */
	public long minutesSince(String then) {
		// Order matters: the current time must be copied into the Calendar before parseDateTime
		// overwrites the same fields. If parsing fails, the fields still hold now and the result
		// is 0.
		refreshNow();
		Calendar now = Calendar.getInstance();
		now.set(year, month - 1, day, hour, minute);
		parseDateTime(then);
		Calendar past = Calendar.getInstance();
		past.set(year, month - 1, day, hour, minute);
		long millis = now.getTimeInMillis() - past.getTimeInMillis();
		// Integer division truncates toward zero: 5,400,000 ms gives 90 minutes.
		long mins = millis / (60 * 1000);
		return mins;
	}

	/**
	 * Number of minutes between now and a timestamp in the future. 0 if
	 * timestamps are the same, 5 if now is 5 mins before the timestamp (ie
	 * earlier in time).
	 * 
	 * @param then
	 *            timestamp in the form "yyyy-MM-dd HH:mm:ss"
	 * @return minutes until the timestamp
	 */
	public long minutesUntil(String then) {
		// Capture now before parseDateTime reuses the fields.
		refreshNow();
		Calendar now = Calendar.getInstance();
		now.set(year, month - 1, day, hour, minute);
		parseDateTime(then);
		Calendar future = Calendar.getInstance();
		future.set(year, month - 1, day, hour, minute);
		long millis = future.getTimeInMillis() - now.getTimeInMillis();
		long mins = millis / (60 * 1000);
		return mins;
	}

	// /////////////////////////////////////////////
	// Utility methods
	// /////////////////////////////////////////////

	/**
	 * Minutes from the time held in this object until the given time, 'days'
	 * days later. Returns -1 if the time cannot be parsed.
	 * 
	 * @param time
	 *            - HH:mm 24 hour clock time in local time
	 * @param days
	 *            number of days to add
	 * @return minutes until the given time
	 */
	public long minutesUntilTimeOnDay(int days, String time) {
		if (time == null) {
			return -1;
		}
		String[] mtime = time.split(":");
		if (mtime != null && mtime.length == 2) {
			// This local shadows the field, so this.hour is used for the current side.
			int hour = Integer.valueOf(mtime[0]);
			int min = Integer.valueOf(mtime[1]);
			Calendar now = Calendar.getInstance();
			// Uses whatever this object holds, with no refresh, so call refreshNow or
			// parseDateTime first.
			now.set(year, month - 1, day, this.hour, minute);
			Calendar future = Calendar.getInstance();
			future.set(year, month - 1, day, hour, min);
			// Days add whole 24-hour blocks: held 22:00, time "06:30", days 1 gives -930 + 1440 =
			// 510 minutes.
			long millis = future.getTimeInMillis() + (24L * 60 * 60 * 1000 * days) - now.getTimeInMillis();
			
			long mins = millis / (60 * 1000);
			return mins;
		}
		return -1;
	}

	/**
	 * Returns the time diff between now and a future date time. Returns -1
	 * if the date is in the past.
	 * 
	 * @param date
	 *            date given in "yyyy-MM-dd"
	 * @param time
	 *            time in any day given in "HH:mm"
	 * @return minutes until the date time, or -1
	 */
	public static long minutesUntilDateTime(String date, String time) {
		TimeStamp now = new TimeStamp();
		now.refreshNow();
		// A null date or time throws, and extra parts beyond the first three or two are ignored.
		String[] mdate = date.split("-");
		String[] mtime = time.split(":");
		if (mdate != null && mdate.length >= 3 && mtime != null
				&& mtime.length >= 2) {
			int year = Integer.valueOf(mdate[0]);
			int month = Integer.valueOf(mdate[1]);
			int day = Integer.valueOf(mdate[2]);
			int hour = Integer.valueOf(mtime[0]);
			int min = Integer.valueOf(mtime[1]);
			Calendar future = Calendar.getInstance();
			future.set(year, month - 1, day, hour, min);
			Calendar last = Calendar.getInstance();
			last.set(now.year, now.month - 1, now.day, now.hour, now.minute);
			long millis = future.getTimeInMillis() - last.getTimeInMillis();
			long mins = millis / (60 * 1000);
			// -1 means both "already past" and "unparsable".
			if (mins < 0) {
				mins = -1;
			}
			return mins;
		} else {
			return -1;
		}
	}

	/**
	 * Gets the minute number of a time in a week.
	 * @param weekday - day index from 0 to 6
	 * @param time - time given in "HH:mm"
	 * @return minute of the week, or -1 for invalid input
	 */
	public static int minuteOfWeek(int weekday, String time) {
		if (weekday < 0 || weekday > 6 || time == null) {
			return -1;
		}
		String[] mtime = time.split(":");
		if (mtime != null && mtime.length >= 2) {
			int hour = Integer.valueOf(mtime[0]);
			int min = Integer.valueOf(mtime[1]);
			// Weekday 2 at "08:15" gives 2*1440 + 495 = 3375. Hour and minute are not
			// range-checked.
			return weekday * (24 * 60) + hour * 60 + min;
		}
		return -1;
	}

	/**
	 * Gets the minute number of the current time in a week, using the
	 * Calendar day of week.
	 * @return minute of the week
	 */
	public static int currentMinuteOfWeek() {
		TimeStamp now = new TimeStamp();
		now.refreshNow();
		// weekday is DAY_OF_WEEK, with Sunday being 1, so Sunday 00:00 gives 0 as in minuteOfWeek.
		return ((now.weekday - 1) * (24 * 60) + now.hour * 60 + now.minute);
	}
	/**
	 * For conversion to numbers based on system convention that Sunday == 1
	 * @param name day name
	 * @return day number, or -1 for an unknown name
	 */
	public static int weekdayNumber(String name) {
		// Matching ignores case. A null name throws.
		switch(name.toLowerCase()) {
		case "monday":
			return Calendar.MONDAY;
		case "tuesday":
			return Calendar.TUESDAY;
		case "wednesday":
			return Calendar.WEDNESDAY;
		case "thursday":
			return Calendar.THURSDAY;
		case "friday":
			return Calendar.FRIDAY;
		case "saturday":
			return Calendar.SATURDAY;
		case "sunday":
			return Calendar.SUNDAY;
		default:
			return -1;
		}
	}

	public static String weekdayName(int number) {
		switch(number) {
		case Calendar.MONDAY:
			return "monday";
		case Calendar.TUESDAY:
			return "tuesday";
		case Calendar.WEDNESDAY:
			return "wednesday";
		case Calendar.THURSDAY:
			return "thursday";
		case Calendar.FRIDAY:
			return "friday";
		case Calendar.SATURDAY:
			return  "saturday";
		case  Calendar.SUNDAY:
			return "sunday";
		default:
			// An unknown number gives an empty string, not null.
			return "";
		}
	}
}
