/*
 * Checks which Mac model strings, passed through MockOSUtils to useWindowsStyleMenusOnMac, should
 * require Windows-style menus.
 */
package org.jitsi.util;

import java.util.Optional;

import org.junit.Assert;
import org.junit.Test;

public class TestOSUtils
{
    @Test
    public void testNonBlacklistedMacbookPro2015()
    {
        Assert.assertFalse(
            MockOSUtils.testUseWindowsStyleMenusOnMac(
                Optional.of("MacBookPro12,1")));
    }

    @Test
    public void testBlacklistedMacbookPro2016()
    {
        Assert.assertTrue(
            MockOSUtils.testUseWindowsStyleMenusOnMac(
                Optional.of("MacBookPro13,2")));
    }

    @Test
    public void testBlacklistedMacbookPro2017()
    {
        Assert.assertTrue(
            MockOSUtils.testUseWindowsStyleMenusOnMac(
                Optional.of("MacBookPro14,2")));
    }

    /**
     * A model that is not a MacBookPro is expected to allow native menus.
     */
    @Test
    public void testMacNotMacbookPro()
    {
        Assert.assertFalse(
            MockOSUtils.testUseWindowsStyleMenusOnMac(
                Optional.of("iMac18,3")));
    }

    /**
     * The test expects a string from which no version info can be made to fall back to
     * Windows-style menus.
     */
    @Test
    public void testMacModelWrongFormat()
    {
        Assert.assertTrue(
            MockOSUtils.testUseWindowsStyleMenusOnMac(
                Optional.of("wrong-format,")));
    }

    /**
     * An empty model skips the blacklist lookup entirely and takes the orElse(true) fallback.
     */
    @Test
    public void testMacModelNotAvailable()
    {
        Assert.assertTrue(
            MockOSUtils.testUseWindowsStyleMenusOnMac(
                Optional.empty()));
    }
}
