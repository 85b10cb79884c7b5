package com.inet.tds;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** This build of the driver is an expired trial, so CachedRowSet refuses to work. */
public class CachedRowSetTest {

    @Test
    public void reportsTheTrialExpiry() {
        try {
            new CachedRowSet();
            fail("the expired trial version made a CachedRowSet");
        } catch (RuntimeException e) {
            // Both phrases must sit past position 0, so a message that starts with either phrase
            // fails the check.
            assertTrue(e.getMessage(), e.getMessage().indexOf("unlicensed test version") > 0 && e.getMessage().indexOf("has expired") > 0);
        }
    }
}
