/*
 * Checks that TimeUtil.getSecondsSinceZero counts seconds since local midnight in the default time
 * zone, comparing it with java.time for two extreme zones.
 */
package com.welnoto.swipe.util;

import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class TimeUtilTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        // Restores the JVM-wide default zone for later tests.
        TimeZone.setDefault(zone);
    }

    /** UTC+14 runs past midnight before UTC does, UTC-12 after: one of them is past it at any time. */
    @Test
    public void secondsSinceZeroCountFromLocalMidnight() {
        for (String id : new String[]{"Etc/GMT-14", "Etc/GMT+12"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(id));
            long now = System.currentTimeMillis();
            long seconds = TimeUtil.getSecondsSinceZero();
            long expected = LocalTime.ofInstant(Instant.ofEpochMilli(now), ZoneId.of(id)).toSecondOfDay();
            // floorMod allows one second of drift, even across midnight: a reading of 0 against an
            // expected 86399 gives 1.
            assertTrue(id + ": " + seconds, seconds >= 0 && seconds < 86400 && Math.floorMod(seconds - expected, 86400) <= 1);
        }
    }
}
