/*
 * Checks TestTimeManager two ways: a forced timeUp() on a long timer, and a two-second timer that,
 * once activated, must run out by itself and change its label.
 */
package com.evrebex.adp_plugin.client;

import junit.framework.TestCase;

public class TestTimeManagerTest extends TestCase {

    public void testCountsDownToTimeUp() throws Exception {
        TestTimeManager ttm = new TestTimeManager("TEST", 3662, true);
        // 3662 seconds split as 1*3600 + 1*60 + 2 gives hours.minutes.seconds "1.1.2".
        assertEquals("1.1.2", ttm.getTimeLeftAsString());
        ttm.timeUp();
        assertTrue(ttm.isTimeUp());
        assertEquals("0.0.0", ttm.getTimeLeftAsString());

        ttm = new TestTimeManager("TEST", 2, true);
        ttm.activate();
        assertFalse(ttm.isTimeUp());
        for (int i = 0; i < 60 && !ttm.isTimeUp(); i++) {
            Thread.sleep(100);
        }
        assertTrue(ttm.isTimeUp());
        assertEquals("0.0.0", ttm.getTimeLeftAsString());
        assertEquals("TEST - time is up", ttm.getTimeLabel().getText());
    }
}
