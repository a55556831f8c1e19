/*
 * Formats epoch-millisecond timestamps: getRelativeTime turns the age of a past moment into a
 * localized "N units ago" string from string resources, formatDate and formatIso8601 render dates
 * through SimpleDateFormat, and getDaysBetween counts calendar-day differences. getRelativeTime
 * relies on formatDate's default pattern and slices fixed character positions for year and month,
 * so that pattern and those offsets must change together.
 */
package com.common.unit.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import zentetro.norvitix.calmeto.res.R;

/**
 * Description:时间的相对化展示
 */

public class DateUtils {

    /**
     * desc:获取相对时间的显示,1小时以内显示分钟,1天以内显示小时,7天以内显示天,以外显示年、月或周
     */
    public static String getRelativeTime(final Context context, long currentTimeInMillis) {

        final long currentTimeMillis = System.currentTimeMillis();
        // Age of the timestamp in milliseconds; a timestamp now or in the future gives an empty
        // string.
        final long timeMillisSeconds = currentTimeMillis - currentTimeInMillis;

        if (timeMillisSeconds <= 0) {
            return "";
        }
        //        先获取小时
        final long HOUR = 1000 * 60 * 60;
        // Whole hours, truncated: 90 minutes gives 1 and 23 h 59 min gives 23. Between 24 and 167
        // hours the age is shown as whole days, for example 50 hours gives 2.
        final long hours = timeMillisSeconds / HOUR;
        if (hours >= 1 && hours < 24) {
            if (hours == 1) {
                return "" + hours + " " + ResourceUtils.getString(context, R.string.hour_ago);
            } else {
                return "" + hours + " " + ResourceUtils.getString(context, R.string.hours_ago);
            }
        } else if (hours >= 24 && hours < 24 * 7) {

            final long days = hours / 24;
            if (days == 1) {
                return "" + days + " " + ResourceUtils.getString(context, R.string.day_ago);
            } else {
                return "" + (days) + " " + ResourceUtils.getString(context, R.string.days_ago);
            }

        } else if (hours < 1) {
//            小于1小时,显示分钟

            final long MINUTE = 1000 * 60;
            // Under one hour the age is in whole minutes; anything below two minutes, including 0
            // for ages under 60 seconds, uses the singular resource.
            final long minutes = timeMillisSeconds / MINUTE;

            if (minutes <= 1) {
                return minutes + " " + ResourceUtils.getString(context, R.string.minute_ago);
            } else {
                return "" + minutes + " " + ResourceUtils.getString(context, R.string.minutes_ago);
            }
        } else {
//            如果有一个月那么就只显示月,如果两个月那么只显示两个月,以此类推
            final String incomingTimeString = formatDate(currentTimeInMillis, "");
            // From seven days on, calendar fields are compared instead of elapsed time; with the
            // default pattern yyyy-MM-dd HH:mm:ss characters 0-3 hold the year and 5-6 the month.
            final String currentTimeString = formatDate(System.currentTimeMillis(), "");
//            获取年
            final String incomingTimeYearString = incomingTimeString.substring(0, 4);
            final String currentTimeYearTimeString = currentTimeString.substring(0, 4);

            try {
                int year = Integer.valueOf(incomingTimeYearString);
                int calYear = Integer.valueOf(currentTimeYearTimeString) - year;
                // A year count needs both a change of calendar year and at least 365 days, so a
                // span of a few weeks across the turn of a year falls through to months or weeks.
                if (calYear > 0 && hours >= 24 * 365) {
                    if (calYear == 1) {
                        return calYear + " " + ResourceUtils.getString(context, R.string.year_ago);
                    } else {
                        return calYear + " " + ResourceUtils.getString(context, R.string.years_ago);
                    }

                }
                final String incomingTimeMonthString = incomingTimeString.substring(5, 7);
                final String currentTimeMonthTimeString = currentTimeString.substring(5, 7);
                int month = Integer.valueOf(incomingTimeMonthString);
                // Months add 12 per year of difference: incoming month 11 of last year and current
                // month 2 give 2 - 11 + 12 = 3; the 31-day floor keeps shorter spans on weeks.
                int calMonth = Integer.valueOf(currentTimeMonthTimeString) - month + 12 * calYear;
                if (calMonth > 0 && hours >= 24 * 31) {
                    if (calMonth == 1) {
                        return calMonth + " " + ResourceUtils.getString(context, R.string.month_ago);
                    } else {
                        return calMonth + " " + ResourceUtils.getString(context, R.string.months_ago);
                    }
                }
                // 7 to 30 days ago gives whole weeks, also across a month's end, for example 20
                // days is 2 weeks.
                if (hours >= 24 * 7 && hours < 24 * 31) {
                    long weeks = hours / (7 * 24);
                    if (weeks == 1) {
                        return weeks + " " + ResourceUtils.getString(context, R.string.week_ago);
                    } else {
                        return weeks + " " + ResourceUtils.getString(context, R.string.weeks_ago);
                    }
                }

            } catch (Exception e) {
                // A parse failure lands here and ends in the empty result, including the empty
                // string formatDate returns for a non-positive timestamp, whose substring call
                // throws.
                e.printStackTrace();
            }

        }
        return "";

    }

    public static String formatIso8601(long current) {
        String dateFormat;
        try {
            Date date = new Date(current);
            // Uses the English locale and the default time zone; any formatting failure yields an
            // empty string.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZZ", Locale.ENGLISH).format(date);
        } catch (Exception e) {
            dateFormat = "";
            e.printStackTrace();
        }
        return dateFormat;
    }

    public static String formatDate(long mills, String dataFormat) {
        String strDate = "";
        if (mills <= 0) {
            return strDate;
        }
        try {
            Date date = new Date(mills);
            String GMT = "yyyy-MM-dd HH:mm:ss";
            // A null or empty pattern keeps the default yyyy-MM-dd HH:mm:ss, which getRelativeTime
            // depends on.
            if (!TextUtils.isEmpty(dataFormat)) {
                GMT = dataFormat;
            }
            // Default locale and time zone apply; an invalid pattern throws inside the try and the
            // empty string is returned.
            strDate = new SimpleDateFormat(GMT).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * 计算两个日期之间间隔天数
     */
    public static int getDaysBetween(long startTime, long endTime) {
        Date startDate = new Date(startTime);
        Date endDate = new Date(endTime);

        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        // Day-of-year is taken in the default time zone, so two times on the same calendar day
        // give 0 whatever their hour difference.
        int day1 = cal.get(Calendar.DAY_OF_YEAR);
        int year1 = cal.get(Calendar.YEAR);

        cal.setTime(endDate);
        int day2 = cal.get(Calendar.DAY_OF_YEAR);
        int year2 = cal.get(Calendar.YEAR);

        if (year1 != year2) {
            //非同一年
            int dayCount = 0;
            int timeDistance = 0;
            int index = year1;
            // Adds the length of every year from the start year up to, not including, the end
            // year, then corrects by the day-of-year difference: day 360 of a 365-day year to day
            // 5 of the next gives 365 + (5 - 360) = 10.
            while (index < year2) {
                // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400.
                if (index % 4 == 0 && index % 100 != 0 || index % 400 == 0) //闰年
                {
                    timeDistance += 366;
                } else //不是闰年
                {
                    timeDistance += 365;
                }
                index++;
            }
            dayCount = timeDistance + (day2 - day1);
            return dayCount;
        } else {
            //同一年
            int dayCount = day2 - day1;
            System.out.println("判断day2 - day1 : " + dayCount);
            return dayCount;
        }
    }

}
