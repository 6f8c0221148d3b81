/*
 * Keeps settings in a HashMap in which every value written through setProperty or setProperties is
 * stored as its string form, so the typed getters parse text back. Reads fall back to the caller's
 * default when a key is missing, null or unparsable. Listener, storage, prefix and suffix lookup,
 * getEnum and path methods do nothing or return null.
 */
package org.jitsi.service.configuration;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({
    "deprecation",
})
class DummyScopedConfigurationService
        implements
            ScopedConfigurationService
{

    // Values are Strings or null; a key set to null still shows up in getAllPropertyNames although
    // getString returns null for it.
    private Map<String, Object> map;

    public DummyScopedConfigurationService()
    {
        map = new HashMap<String, Object>();
    }

    @Override
    public String toString()
    {
        return map.toString();
    }

    // Storing toString() means an Integer 5 becomes "5", which getInt later parses back to 5; a
    // null value is kept under the key instead of removing it.
    @Override
    public void setProperty(String propertyName, Object property)
    {
        if (property != null) {
            map.put(propertyName, property.toString());
        } else {
            map.put(propertyName, null);
        }
    }

    // Ignores the call, so values written with the isSystem flag never reach the map.
    @Override
    public void setProperty(
            String propertyName, Object property, boolean isSystem)
    {
    }

    @Override
    public void setProperties(Map<String, Object> properties)
    {
        // Going through setProperty converts each value to a string; a null map throws
        // NullPointerException from forEach.
        properties.forEach((key, object) -> setProperty(key, object));
    }

    @Override
    public Object getProperty(String propertyName)
    {
        // Returns the stored string, never the original object passed to setProperty.
        return getString(propertyName);
    }

    @Override
    public void removeProperty(String propertyName)
    {
        // A null name is ignored instead of being passed to the map.
        if (propertyName != null) {
            map.remove(propertyName);
        }
    }

    @Override
    public void removeAccountConfigForProtocol(
            String protocolName, boolean removeReconnect)
    {
    }

    @Override
    public List<String> getAllPropertyNames()
    {
        // A new list, so callers can change it without touching the map; its order follows the
        // HashMap and is not defined.
        return new ArrayList<String>(map.keySet());
    }

    @Override
    public List<String> getPropertyNamesByPrefix(
            String prefix, boolean exactPrefixMatch)
    {
        return null;
    }

    @Override
    public List<String> getPropertyNamesBySuffix(String suffix)
    {
        return null;
    }

    @Override
    public String getString(String propertyName)
    {
        Object value = map.get(propertyName);
        return value == null ? null : value.toString();
    }

    @Override
    public String getString(String propertyName, String defaultValue)
    {
        // Both a missing key and a key stored as null yield the default.
        String value = getString(propertyName);
        return value != null ? value : defaultValue;
    }

    @Override
    public <T extends Enum<T>> T getEnum(Class<T> type, String propertyName, T defaultValue)
    {
        return null;
    }

    @Override
    public boolean getBoolean(String propertyName, boolean defaultValue)
    {
        String value = getString(propertyName);

        // Only "true" or "false" in any case count, since && binds tighter than ||: "TRUE" gives
        // true, while "yes", "1" or "" return the default.
        if (value == null
                || !value.equalsIgnoreCase("true")
                        && !value.equalsIgnoreCase("false"))
            return defaultValue;
        else
            return Boolean.valueOf(value);
    }

    @Override
    public int getInt(String propertyName, int defaultValue)
    {
        String value = getString(propertyName);
        int returnVal = defaultValue;

        if (value == null)
            return returnVal;

        // "42" gives 42, while "4.2", "abc" or "3000000000" (beyond int range, which parseInt also
        // rejects) return the default.
        try {
            returnVal = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            returnVal = defaultValue;
        }

        return returnVal;
    }

    @Override
    public long getLong(String propertyName, long defaultValue)
    {
        String value = getString(propertyName);
        long returnVal = defaultValue;

        if (value == null)
            return returnVal;

        // Same rules as getInt but with long range, so "3000000000" parses here while "4.2"
        // returns the default.
        try {
            returnVal = Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            returnVal = defaultValue;
        }

        return returnVal;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
    }

    @Override
    public void removePropertyChangeListener(
            PropertyChangeListener listener)
    {
    }

    @Override
    public void addPropertyChangeListener(
            String propertyName, PropertyChangeListener listener)
    {
    }

    @Override
    public void removePropertyChangeListener(
            String propertyName, PropertyChangeListener listener)
    {
    }

    @Override
    public void storeConfiguration() throws IOException
    {
    }

    @Override
    public void storeConfigurationNow()
    {
    }

    @Override
    public void reloadConfiguration() throws IOException
    {
    }

    @Override
    public void purgeStoredConfiguration()
    {
    }

    @Override
    public String getScHomeDirName()
    {
        return null;
    }

    @Override
    public String getScHomeDirLocation()
    {
        return null;
    }

    @Override
    public String getConfigurationFilename()
    {
        return null;
    }

    @Override
    public void debugSetInUpgrade(boolean inUpgrade)
    {
    }

    @Override
    public ScopedConfigurationService getGlobalConfigurationService()
    {
        return null;
    }

}
