/*
 * Fixes the clock at noon on 5 March 2024 and checks a time 15 days earlier. The month difference
 * is 1, but 360 hours is below 24 * 31, so the week branch answers: 360 / 168 = 2 weeks.
 */
package com.common.unit.util;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The "time ago" text of the feeds' and shorts' videos; this package runs on the host's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.common.unit.util")
public class DateUtilsTest {

    @Test
    public void fifteenDaysAgoInTheMonthBeforeReadsInWeeks() {
        Calendar now = Calendar.getInstance();
        now.set(2024, Calendar.MARCH, 5, 12, 0, 0);
        SystemClock.setCurrentTimeMillis(now.getTimeInMillis());
        // 2024 is a leap year, so 15 days before 5 March is 19 February.
        long february19 = now.getTimeInMillis() - 15L * 24 * 60 * 60 * 1000;

        assertEquals("2 weeks ago", DateUtils.getRelativeTime(RuntimeEnvironment.getApplication(), february19));
    }
}
