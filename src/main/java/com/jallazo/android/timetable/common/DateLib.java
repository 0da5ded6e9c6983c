package com.jallazo.android.timetable.common;

import android.app.Activity;

import com.jallazo.android.timetable.Constants;
import com.jallazo.android.timetable.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateLib {

    /**
     * Fetches the remaining seconds before the next minute, plus two seconds.
     */
    public static int fetchSecondsBeforeNextMinute() {
        Date now = new Date();
        Date date = DateLib.zeroSeconds(now);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, 60);
        // The gap is truncated to whole seconds before adding 2. For example, at 10:15:42.300 the
        // next minute is 10:16:00, 17.7 s away, so this returns 19.
        return DateLib.secondsInBetweenDate(calendar.getTime(), now) + 2;
    }

    /**
     * Checks the month and returns a valid day.
     */
    public static int fetchValidDayInDate(int day, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int actualMonthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Only the upper bound is clamped, e.g. day 31 in April gives 30. Zero or negative days
        // are returned unchanged.
        if (actualMonthDays < day) {
            return actualMonthDays;
        } else {
            return day;
        }
    }

    /**
     * Fetches the same day as the given param, of the current month, else that
     * day, of next month. If no such input day exists for current or next
     * month, it fetches the last day of the respective month.
     */
    public static Date fetchDateFromDay(int dayOfMonth, Date date) {
        int validDay = fetchValidDayInDate(dayOfMonth, date); // First check if the day is valid
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // First, we check if that day exists in the current month
        calendar.set(Calendar.DAY_OF_MONTH, validDay);
        Date dateWithInputDayCurrentMonth = calendar.getTime();

        // The comparison is strict, so a result equal to date moves to next month. The time of day
        // comes from date, so the same day later today still counts as this month.
        if (dateWithInputDayCurrentMonth.compareTo(date) > 0) {
            return dateWithInputDayCurrentMonth;
        } else {
            // The date in this month is past the current time and we would
            // need to set it to next month
            if (calendar.get(Calendar.MONTH) == Calendar.DECEMBER){
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
            } else {
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
            }

            // We check if input exists for the next month
            calendar.set(Calendar.DATE, 1);
            calendar.set(Calendar.DAY_OF_MONTH,
                    fetchValidDayInDate(dayOfMonth, calendar.getTime()));

            return calendar.getTime();
        }
    }


    /**
     * Sets the given day of month on the date and moves it to February. A day that February of
     * that year lacks gives its last day.
     */
    public static Date fetchDateFromDayToSave(int dayOfMonth, Date date) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Year and time of day are taken from date. The month is set first, on day 1, so that no
        // day rolls over into March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, Calendar.FEBRUARY);
        calendar.set(Calendar.DAY_OF_MONTH, fetchValidDayInDate(dayOfMonth, calendar.getTime()));

        return calendar.getTime();
    }

    public static String getDisplayStringFromDate(Date date) {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(
                Constants.DISPLAY_DATE_FORMAT, Locale.getDefault());

        return sdf.format(date);
    }

    public static String databaseFormatTimeStringFromDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                Constants.DATABASE_DATE_AND_TIME_FORMAT, Locale.getDefault());

        String dbDate = null;
        try {
            dbDate = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dbDate;
    }

    public static String databaseFormatStringFromDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                Constants.DATABASE_DATE_FORMAT, Locale.getDefault());

        String dbDate = null;
        try {
            dbDate = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dbDate;
    }

    public static Date dateFromDatabaseFormatString(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat(
                Constants.DATABASE_DATE_FORMAT, Locale.getDefault());

        Date convDate = null;
        try {
            convDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convDate;
    }

    public static Date zeroSeconds(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static int secondsInBetweenDate(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        // The result is independent of argument order, and partial seconds are dropped.
        return (int) (Math.abs(calendar1.getTimeInMillis()
                - calendar2.getTimeInMillis()) / 1000);
    }

    public static int minutesInBetweenDate(Date date1, Date date2, boolean abs) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);

        long difference = calendar1.getTimeInMillis() - calendar2.getTimeInMillis();
        if (abs) {
            difference = Math.abs(difference);
        }

        // Without abs the result is positive when date1 is later. Division truncates toward zero,
        // e.g. -90 s gives -1.
        return (int) (difference / (1000 * 60));
    }

    public static int daysInBetweenDate(Date date1, Date date2, boolean abs) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);

        long difference = calendar1.getTimeInMillis() - calendar2.getTimeInMillis();
        if (abs) {
            difference = Math.abs(difference);
        }

        // This counts whole 24-hour blocks, not calendar days, so 23:00 to 01:00 the next day is
        // 0.
        return (int) TimeUnit.MILLISECONDS.toDays(difference);
    }

    /**
     * Adds the given number of days to date. Pass negative number to subtract.
     */
    public static Date addDaysToDate(Date date, int numDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add keeps the local time of day across daylight-saving changes.
        calendar.add(Calendar.DATE, numDays);
        return calendar.getTime();
    }

    /**
     * Adds the given number of minutes to the date. Note, the number must be minutes.
     * If you want weeks, days or hours, multiply by the appropriate value.
     */
    public static Date addMinutesToDate(Date date, long minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // This adds fixed milliseconds, so a daylight-saving change shifts the local clock time.
        long newMilliseconds = calendar.getTimeInMillis() + minutes * 1000 * 60;
        return new Date(newMilliseconds);
    }

    /**
     * This method can be used to determine the date that has this weekday in
     * future after this date. If the date already falls on that weekday, it is
     * returned when after is true, otherwise the date a week later is returned.
     */
    public static Date nextDate(Date date, int day, boolean after) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int currentWeekDay = getDayNumberFromCalendarWeekDay(calendar
                .get(Calendar.DAY_OF_WEEK));
        if ((day == currentWeekDay) && after)
            return date;
        else if (day == currentWeekDay)
            return addDaysToDate(date, 7);
        else
            return addDaysToDate(date,
                    (day + 6 - currentWeekDay) % 7 + 1);
    }

    /**
     * This method can be used to determine the date that has this weekday in
     * past before this date. If the date already falls on that weekday, it is
     * returned when before is true, otherwise the date a week earlier is returned.
     */
    public static Date previousDate(Date date, int day, boolean before) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int currentWeekDay = getDayNumberFromCalendarWeekDay(calendar
                .get(Calendar.DAY_OF_WEEK));
        if ((day == currentWeekDay) && before)
            return date;
        else if (day == currentWeekDay)
            return addDaysToDate(date, -7);
        else
            return addDaysToDate(date,
                    -((currentWeekDay - day + 7) % 7));
    }

    public static Date roundToNearestHour(Date date, int hourIncrement) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // This lands on the next full hour, then steps back hourIncrement hours. With increment 1,
        // 10:20 gives 10:00, and so does 10:00, which first goes to 11:00. Milliseconds are left
        // as they were.
        calendar.add(Calendar.MINUTE,
                (60 - (calendar.get(Calendar.MINUTE))));
        calendar.add(Calendar.HOUR_OF_DAY, -hourIncrement);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    public static Date roundUpNearestMinute(Date date, int minuteIncrement) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // This always moves forward, even from an exact multiple, e.g. 10:07 with increment 15
        // gives 10:15 and 10:15 gives 10:30. An increment of 0 throws ArithmeticException from the
        // modulo.
        calendar.add(Calendar.MINUTE, minuteIncrement
                - (calendar.get(Calendar.MINUTE)) % minuteIncrement);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Splits the minutes into hours (index 0) and remaining minutes (index 1).
     */
    public static int[] fetchHoursAndMinutesFromMinutes(int minutes) {
        int[] minutesAndHoursArray = new int[2];

        if (minutes >= 0) {
            minutesAndHoursArray[0] = (int) Math.floor(minutes
                    / 60.0);
        } else {
            minutesAndHoursArray[0] = (int) Math.ceil(minutes
                    / 60.0);
        }
        // Java's % keeps the dividend's sign, and floor or ceil truncates toward zero to match. So
        // 135 gives {2, 15} and -75 gives {-1, -15}.
        minutesAndHoursArray[1] = minutes % 60;

        return minutesAndHoursArray;
    }

    /**
     * This gives local midnight in the default time zone.
     */
    public static Date removeTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }


    /**
     * Finds the start date of the week containing the given date, based on the
     * configured week start day.
     */
    public static Date findWeekStartDateForCurrentDate(Date date, Activity activity) {
        SharedInfo sInfo = SharedInfo.getInstance();
        int startDay = sInfo.weekStartDay;

        Date sundayWeekDate = null;
        if (startDay == Constants.WEEK_START_DAY_SUNDAY) {
            sundayWeekDate = DateLib.previousDate(date,
                    DateLib.getDayNumberFromCalendarWeekDay(Calendar.SUNDAY), true);
        }

        Date satudayWeekDate = null;
        if (startDay == Constants.WEEK_START_DAY_SATURDAY) {
            satudayWeekDate = DateLib.previousDate(date,
                    DateLib.getDayNumberFromCalendarWeekDay(Calendar.SATURDAY), true);
        }

        Date mondayWeekDate = null;
        if (startDay == Constants.WEEK_START_DAY_MONDAY) {
            mondayWeekDate = DateLib.previousDate(date,
                    DateLib.getDayNumberFromCalendarWeekDay(Calendar.MONDAY), true);
        }

        // Returns null when the configured start day matches none of the three constants. With
        // true, a date already on the start day is returned as is, time included.
        return mondayWeekDate == null ? (sundayWeekDate == null ? satudayWeekDate : sundayWeekDate) : mondayWeekDate;
    }

    /**
     * Returns the weekday index with Monday as 0 and Sunday as 6.
     */
    public static int fetchWeekDayIndexConsideringMonday(Date date) {
        int weekDay = 0;

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int calDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        if (calDayOfWeek == Calendar.MONDAY) {
            weekDay = 0;
        } else if (calDayOfWeek == Calendar.TUESDAY) {
            weekDay = 1;
        } else if (calDayOfWeek == Calendar.WEDNESDAY) {
            weekDay = 2;
        } else if (calDayOfWeek == Calendar.THURSDAY) {
            weekDay = 3;
        } else if (calDayOfWeek == Calendar.FRIDAY) {
            weekDay = 4;
        } else if (calDayOfWeek == Calendar.SATURDAY) {
            weekDay = 5;
        } else if (calDayOfWeek == Calendar.SUNDAY) {
            weekDay = 6;
        }

        // Every Calendar weekday is matched, so the initial 0 only remains for Monday.
        return weekDay;
    }

    /**
     * Pass in a particular date and this returns you a relative time string
     * compared to now, something like:
     * - 1 year from now
     * - 2 months from now
     * - A year ago
     * - A month ago
     * - X days from now
     * = Y days ago
     */
    public static String toStringWithRelativeTime(Date date, Activity activity) {
        long timeInMillis = date.getTime();
        Date currentD = new Date();
        long currentTimeInMillis = currentD.getTime();
        long difference = currentTimeInMillis - timeInMillis;

        // A date equal to now counts as future.
        boolean past = difference > 0;

        Calendar calNow = Calendar.getInstance();
        calNow.setTime(new Date());

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // All units are magnitudes and the direction is carried only by past. Each unit is rounded
        // from the already rounded previous one, e.g. 89 s gives 1 minute and 90 s gives 2.
        double seconds = Math.abs(difference / 1000.0);
        double minutes = Math.round(seconds / 60);
        double hours = Math.round(minutes / 60);
        double days = Math.round(hours / 24);

        String formatString = null;


        if (seconds < 60) {
            if (seconds < 10) {
                return past ? activity.getString(R.string.nowPast)
                        : activity
                        .getString(R.string.nowFuture);
            } else {
                formatString = past ? activity
                        .getString(R.string.secondsPast) : activity
                        .getString(R.string.secondsFuture);
                // Counts are passed as doubles, so the format resources need a floating-point
                // conversion such as %.0f. A %d conversion would throw
                // IllegalFormatConversionException.
                return String.format(formatString, seconds);
            }
        } else if (minutes < 60) {
            if (minutes == 1) {
                return (past ? activity
                        .getString(R.string.oneMinutePast) : activity
                        .getString(R.string.oneMinuteFuture));
            } else {
                formatString = past ? activity
                        .getString(R.string.minutesPast) : activity
                        .getString(R.string.minutesFuture);
                return String.format(formatString, minutes);
            }
        } else if (hours < 24) {
            if (hours == 1) {
                return (past ? activity
                        .getString(R.string.oneHourPast) : activity
                        .getString(R.string.oneHourFuture));
            } else {
                formatString = past ? activity.getString(R.string.hoursPast)
                        : activity.getString(R.string.hoursFuture);
                return String.format(formatString, hours);
            }
        } else if (days < 7) {
            if (days == 1) {
                return (past ? activity.getString(R.string.oneDayPast)
                        : activity.getString(R.string.oneDayFuture));
            } else {
                formatString = past ? activity.getString(R.string.daysPast)
                        : activity.getString(R.string.daysFuture);
                return String.format(formatString, days);
            }
        } else if (days < 28) {
            // Across a new year the week-of-year difference needs the number of weeks of the
            // earlier date's week-based year, which also holds the day a week before that date.
            Calendar weekBeforeEarlier = (Calendar) (past ? cal : calNow).clone();
            weekBeforeEarlier.add(Calendar.DATE, -7);
            int weeksInEarlierYear = weekBeforeEarlier.getActualMaximum(Calendar.WEEK_OF_YEAR);
            if (past) {
                // This uses the week-of-year difference rather than elapsed days, so 8 days back
                // can count as 1 or 2 weeks.
                int weeks = calNow.get(Calendar.WEEK_OF_YEAR)
                        - cal.get(Calendar.WEEK_OF_YEAR);
                if (weeks < 0) weeks += weeksInEarlierYear;
                if (weeks == 1) {
                    return activity.getString(R.string.oneWeekPast);
                } else {
                    return String
                            .format(activity
                            .getString(R.string.weeksPast), (double) weeks);
                }
            } else {
                int weeks = cal.get(Calendar.WEEK_OF_YEAR)
                        - calNow.get(Calendar.WEEK_OF_YEAR);
                if (weeks < 0) weeks += weeksInEarlierYear;
                if (weeks == 1) {
                    return activity.getString(R.string.oneWeekFuture);
                } else {
                    return String
                            .format(activity
                            .getString(R.string.weeksFuture), (double) weeks);
                }
            }
        } else if (calNow.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            if (past) {
                double months = calNow.get(Calendar.MONTH)
                        - cal.get(Calendar.MONTH);
                if (months == 1) {
                    return activity.getString(R.string.oneMonthPast);
                } else {
                    return String.format(activity
                            .getString(R.string.monthsPast), months);
                }
            } else {
                double months = cal.get(Calendar.MONTH)
                        - calNow.get(Calendar.MONTH);
                if (months == 1) {
                    return activity.getString(R.string.oneMonthFuture);
                } else {
                    return String.format(activity
                                    .getString(R.string.monthsFuture), months
                    );
                }
            }
        } else if (past) {
            double years = calNow.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
            if (years == 1) {
                return activity.getString(R.string.oneYearPast);
            } else {
                return String
                        .format(activity.getString(R.string.yearsPast),
                                years);
            }
        } else {
            double years = cal.get(Calendar.YEAR) - calNow.get(Calendar.YEAR);
            if (years == 1) {
                return activity.getString(R.string.oneYearFuture);
            } else {
                return String
                        .format(activity.getString(R.string.yearsFuture),
                                years);
            }
        }
    }

    /**
     * Maps a Calendar weekday to a day number with Sunday as 0 and Saturday as 6.
     */
    public static int getDayNumberFromCalendarWeekDay(int calendarDay) {
        int day = 0;

        if (calendarDay == Calendar.MONDAY) {
            day = 1;
        } else if (calendarDay == Calendar.TUESDAY) {
            day = 2;
        } else if (calendarDay == Calendar.WEDNESDAY) {
            day = 3;
        } else if (calendarDay == Calendar.THURSDAY) {
            day = 4;
        } else if (calendarDay == Calendar.FRIDAY) {
            day = 5;
        } else if (calendarDay == Calendar.SATURDAY) {
            day = 6;
        }
        // Any value other than Monday to Saturday, including Sunday, gives 0.
        return day;
    }

}
