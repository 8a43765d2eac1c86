/*
 * The day rules the announcement (isYesterday: a new calendar day) and the visitor bind tip
 * (isLoginPrompt: a whole day passed) rest on.
 */
package com.netease.npsdk.sh.tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToolUtilsTest {

    private static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.MARCH, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void announcementComesOnANewCalendarDayNotAfter24Hours() {
        assertTrue(ToolUtils.isYesterday(at(10, 23, 59), at(11, 0, 1)));
        assertFalse(ToolUtils.isYesterday(at(11, 0, 1), at(11, 23, 59)));
        assertTrue(ToolUtils.isYesterday(0, at(11, 12, 0)));
    }

    @Test
    public void bindTipWaitsAWholeDay() {
        assertFalse(ToolUtils.isLoginPrompt(at(10, 23, 59), at(11, 0, 1)));
        assertTrue(ToolUtils.isLoginPrompt(at(10, 12, 0), at(11, 12, 0)));
    }
}
