/*
 * Tests DummyConfigurationService: values set in one scope stay out of the other. The typed
 * getters read stored values as text and use the default when the key is missing or the text does
 * not parse as that type.
 */
package org.jitsi.service.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tests the in-memory configuration: its scopes and its typed getters.
 */
public class TestDummyConfigurationService
{
    /**
     * The global and user scopes hold their properties apart.
     */
    @Test
    public void testScopesAreIndependent()
    {
        ConfigurationService config = new DummyConfigurationService();
        config.global().setProperty("volume", 5);

        // The Integer 5 is read back as the string "5".
        assertEquals("5", config.global().getString("volume"));
        assertNull(config.user().getString("volume"));
    }

    /**
     * The typed getters parse the stored text, and fall back to the default where the text is
     * missing or cannot be parsed.
     */
    @Test
    public void testTypedGetters()
    {
        ScopedConfigurationService config = new DummyConfigurationService().user();
        config.setProperty("count", 42);
        config.setProperty("big", "3000000000");
        config.setProperty("flag", "TRUE");
        config.setProperty("yes", "yes");

        assertEquals(42, config.getInt("count", -1));
        // 3000000000 exceeds Integer.MAX_VALUE (2147483647), so getInt falls back to -1 while
        // getLong parses the value.
        assertEquals(-1, config.getInt("big", -1));
        assertEquals(3000000000L, config.getLong("big", -1));
        assertEquals(-1, config.getLong("missing", -1));
        assertTrue(config.getBoolean("flag", false));
        // Parsing ignores case, as "TRUE" shows, but "yes" is not a boolean word and reads false.
        assertFalse(config.getBoolean("yes", false));
        assertEquals("none", config.getString("missing", "none"));
    }
}
