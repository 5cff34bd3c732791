/*
 * Builds the from/to windows that report requests send, as local-time strings in the form
 * yyyy-MM-dd'T'HH:mm:ss with no zone offset. Each factory starts from the current time in a
 * Calendar and reads one end. It then moves the same calendar, by truncating to the start of a day
 * or month or by subtracting units, and reads the other end.
 */
package com.torlevia.brandpos.reports.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Date windows used by all reports (all requests sent in default timezone). */
public final class ReportDateRange {

    public static final String PERIOD_DAILY = "daily";
    public static final String PERIOD_WEEKLY = "weekly";
    public static final String PERIOD_MONTHLY = "monthly";

    /**
     * Both ends come from iso, so they are formatted in the default timezone at the moment the
     * factory ran.
     */
    public final String from;
    public final String to;
    /**
     * A null timePeriod is what lastHours passes; the other factories pass daily or whatever the
     * caller supplies.
     */
    public final String timePeriod;

    public ReportDateRange(String from, String to, String timePeriod) {
        this.from = from;
        this.to = to;
        this.timePeriod = timePeriod;
    }

    public static ReportDateRange lastHours(int hours) {
        Calendar cal = Calendar.getInstance();
        // The end is read before the hours are taken off, so the range runs up to the current
        // moment.
        String to = iso(cal.getTime());
        cal.add(Calendar.HOUR_OF_DAY, -hours);
        return new ReportDateRange(iso(cal.getTime()), to, null);
    }

    /**
     * Runs from local midnight up to now; called at 14:30:15 it gives 00:00:00 to 14:30:15 of the
     * same day.
     */
    public static ReportDateRange today() {
        Calendar cal = Calendar.getInstance();
        String to = iso(cal.getTime());
        startOfDay(cal);
        return new ReportDateRange(iso(cal.getTime()), to, PERIOD_DAILY);
    }

    /**
     * The end is today's midnight, so the current day is left out; lastDays(7) at any hour on the
     * 10th gives the 3rd 00:00:00 to the 10th 00:00:00.
     */
    public static ReportDateRange lastDays(int days) {
        Calendar cal = Calendar.getInstance();
        startOfDay(cal);
        String to = iso(cal.getTime());
        cal.add(Calendar.DAY_OF_YEAR, -days);
        return new ReportDateRange(iso(cal.getTime()), to, PERIOD_DAILY);
    }

    public static ReportDateRange currentMonth(String timePeriod) {
        Calendar cal = Calendar.getInstance();
        String to = iso(cal.getTime());
        startOfMonth(cal);
        return new ReportDateRange(iso(cal.getTime()), to, timePeriod);
    }

    /**
     * From the first of the previous month to the first of the current one; any day in March gives
     * Feb 1 00:00:00 to Mar 1 00:00:00.
     */
    public static ReportDateRange previousMonth(String timePeriod) {
        Calendar cur = Calendar.getInstance();
        startOfMonth(cur);
        String to = iso(cur.getTime());
        Calendar prev = ((Calendar) cur.clone());
        prev.add(Calendar.MONTH, -1);
        return new ReportDateRange(iso(prev.getTime()), to, timePeriod);
    }

    /**
     * Whole months before the current one; lastMonths(3) in May gives Feb 1 to May 1, and the
     * current month is left out.
     */
    public static ReportDateRange lastMonths(int months, String timePeriod) {
        Calendar cal = Calendar.getInstance();
        startOfMonth(cal);
        String to = iso(cal.getTime());
        cal.add(Calendar.MONTH, -months);
        return new ReportDateRange(iso(cal.getTime()), to, timePeriod);
    }

    public static String iso(Date d) {
        // A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(d);
    }

    private static void startOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The day is set to 1 before the time is cleared, giving midnight on the first of the
     * calendar's month.
     */
    private static void startOfMonth(Calendar cal) {
        cal.set(Calendar.DATE, 1);
        startOfDay(cal);
    }
}
