/*
 * Pins two BasisUtils rules. CompareVersion is true only when the second version is newer. It
 * compares dot-separated parts as numbers and is false for equal, older, non-numeric or null
 * input. isMobileNO accepts 11 digits starting 138, 159 or 186, and rejects 177, wrong lengths,
 * letters, empty and null.
 */
package com.fennoro.mashangwan.cmd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasisUtilsTest {

    @Test
    public void versionAndPhoneRules() {
        assertTrue(BasisUtils.CompareVersion("1.0.0", "1.0.1"));
        // Parts compare as numbers, not text: 2 < 10, so 1.10 is newer even though "1.10" sorts
        // before "1.2.0" as a string.
        assertTrue(BasisUtils.CompareVersion("1.2.0", "1.10"));
        // A version with an extra part counts as newer even when that part is 0.
        assertTrue(BasisUtils.CompareVersion("1.0", "1.0.0"));
        assertFalse(BasisUtils.CompareVersion("1.0.1", "1.0.0"));
        assertFalse(BasisUtils.CompareVersion("1.0.0", "1.0.0"));
        assertFalse(BasisUtils.CompareVersion("2.0", "1.9.9"));
        assertFalse(BasisUtils.CompareVersion("1.0", "1.x"));
        assertFalse(BasisUtils.CompareVersion(null, "1.0"));
        assertFalse(BasisUtils.CompareVersion("1.0", null));
        assertTrue(BasisUtils.isMobileNO("13812345678"));
        assertTrue(BasisUtils.isMobileNO("15912345678"));
        assertTrue(BasisUtils.isMobileNO("18612345678"));
        assertFalse(BasisUtils.isMobileNO("17712345678"));
        assertFalse(BasisUtils.isMobileNO("1381234567"));
        assertFalse(BasisUtils.isMobileNO("138123456789"));
        assertFalse(BasisUtils.isMobileNO("1381234567a"));
        assertFalse(BasisUtils.isMobileNO(""));
        assertFalse(BasisUtils.isMobileNO(null));
    }
}
