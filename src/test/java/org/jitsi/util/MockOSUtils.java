package org.jitsi.util;

import java.util.Optional;

/**
 * A test OSUtils class with public test functions for testing.
 */
class MockOSUtils extends OSUtils
{
    /**
     * Exposes the protected menu decision so tests can pass a model string directly.
     */
    public static boolean testUseWindowsStyleMenusOnMac(Optional<String> macModel)
    {
        return useWindowsStyleMenusOnMac(macModel);
    }
}
