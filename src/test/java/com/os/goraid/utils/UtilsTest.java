/*
 * Tests three groups of Utils helpers. checkEmailValidation returns true for invalid addresses and
 * false for valid ones. Times convert between the on-screen local format and the server's UTC
 * format. Recent timestamps are shown as relative text.
 */
package com.os.goraid.utils;

import android.text.format.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * SERVER is the 24-hour form used by the backend; SCREEN is a 12-hour form with an AM/PM
     * marker.
     */
    private static final String SERVER = "yyyy-MM-dd HH:mm:ss", SCREEN = "dd/MM/yyyy hh:mm a";
    private final Utils utils = Utils.getInstance();

    @Test
    public void checkEmailValidationIsTrueOnlyForBadAddresses() {
        for (String good : new String[]{"ash@example.org", "misty.w-1@mail.co.uk"}) {
            assertFalse(good, utils.checkEmailValidation(good));
        }
        for (String bad : new String[]{"", "ash", "ash@", "@example.org", "ash@example", "ash smith@example.org"}) {
            assertTrue(bad, utils.checkEmailValidation(bad));
        }
    }

    @Test
    public void deviceTimesGoToTheServerInUtcAndBack() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // Kolkata is a fixed UTC+5:30 with no daylight saving, so the expected strings below hold
        // on any date. The previous default zone is restored in the finally block, so other tests
        // keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // 10:00 AM local minus 5:30 gives 04:30 UTC on the same day.
            assertEquals("2024-01-15 04:30:00", utils.formatDateToOtherTimeZone("15/01/2024 10:00 AM", SCREEN, SERVER));
            // 01:00 AM on the 16th minus 5:30 crosses midnight back to 19:30 on the 15th.
            assertEquals("2024-01-15 19:30:00", utils.formatDateToOtherTimeZone("16/01/2024 01:00 AM", SCREEN, SERVER));
            assertEquals("15/01/2024 10:00 AM", utils.convertTimeZones("2024-01-15 04:30:00", SERVER, SCREEN));
            assertEquals("16/01/2024 01:00 AM", utils.convertTimeZones("2024-01-15 19:30:00", SERVER, SCREEN));
            // A string that does not parse as a server date comes back unchanged.
            assertEquals("soon", utils.convertTimeZones("soon", SERVER, SCREEN));
            // 1705293000000 ms is 2024-01-15 04:30:00 UTC, so parseStringToDate reads its input as
            // UTC even though the default zone here is Kolkata.
            assertEquals(1705293000000L, utils.parseStringToDate("2024-01-15 04:30:00").getTime());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void relativeTimeReadsFromNow() {
        long now = System.currentTimeMillis();
        // Checks three cases: 30 seconds ago reads "just now", while minutes and hours ago read as
        // counted units.
        assertEquals("just now", utils.changeTimeTORelativeTime(now - 30 * DateUtils.SECOND_IN_MILLIS).toString());
        assertEquals("5 minutes ago", utils.changeTimeTORelativeTime(now - 5 * DateUtils.MINUTE_IN_MILLIS).toString());
        assertEquals("2 hours ago", utils.changeTimeTORelativeTime(now - 2 * DateUtils.HOUR_IN_MILLIS).toString());
    }
}
