package org.jitsi.service.configuration;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The properties of one scope of the configuration, global or per user.
 */
public interface ScopedConfigurationService
{
    /**
     * Sets a property.
     *
     * @param propertyName the name of the property
     * @param property the new value, or {@code null}
     */
    void setProperty(String propertyName, Object property);

    /**
     * Sets a property, which may be a system property.
     *
     * @param propertyName the name of the property
     * @param property the new value, or {@code null}
     * @param isSystem whether the property is a system property
     */
    void setProperty(String propertyName, Object property, boolean isSystem);

    /**
     * Sets each of the given properties.
     *
     * @param properties the values by property name
     */
    void setProperties(Map<String, Object> properties);

    /**
     * Returns the value of a property.
     *
     * @param propertyName the name of the property
     * @return its value, or {@code null} if it is not set
     */
    Object getProperty(String propertyName);

    /**
     * Removes a property.
     *
     * @param propertyName the name of the property
     */
    void removeProperty(String propertyName);

    /**
     * Removes the account properties of a protocol.
     *
     * @param protocolName the name of the protocol
     * @param removeReconnect whether the reconnect properties are removed too
     */
    void removeAccountConfigForProtocol(String protocolName, boolean removeReconnect);

    /**
     * Returns the names of all the properties.
     *
     * @return the property names
     */
    List<String> getAllPropertyNames();

    /**
     * Returns the names of the properties that start with a prefix.
     *
     * @param prefix the prefix
     * @param exactPrefixMatch whether only the names with no further dot after the prefix count
     * @return the matching property names
     */
    List<String> getPropertyNamesByPrefix(String prefix, boolean exactPrefixMatch);

    /**
     * Returns the names of the properties that end with a suffix.
     *
     * @param suffix the suffix
     * @return the matching property names
     */
    List<String> getPropertyNamesBySuffix(String suffix);

    /**
     * Returns the value of a property as text.
     *
     * @param propertyName the name of the property
     * @return its value, or {@code null} if it is not set
     */
    String getString(String propertyName);

    /**
     * Returns the value of a property as text.
     *
     * @param propertyName the name of the property
     * @param defaultValue the value returned if the property is not set
     * @return its value, or {@code defaultValue}
     */
    String getString(String propertyName, String defaultValue);

    /**
     * Returns the value of a property as a constant of an enum.
     *
     * @param <T> the enum
     * @param type the class of the enum
     * @param propertyName the name of the property
     * @param defaultValue the value returned if the property is not set
     * @return its value, or {@code defaultValue}
     */
    <T extends Enum<T>> T getEnum(Class<T> type, String propertyName, T defaultValue);

    /**
     * Returns the value of a property as a boolean.
     *
     * @param propertyName the name of the property
     * @param defaultValue the value returned if the property is not set or not a boolean
     * @return its value, or {@code defaultValue}
     */
    boolean getBoolean(String propertyName, boolean defaultValue);

    /**
     * Returns the value of a property as an int.
     *
     * @param propertyName the name of the property
     * @param defaultValue the value returned if the property is not set or not an int
     * @return its value, or {@code defaultValue}
     */
    int getInt(String propertyName, int defaultValue);

    /**
     * Returns the value of a property as a long.
     *
     * @param propertyName the name of the property
     * @param defaultValue the value returned if the property is not set or not a long
     * @return its value, or {@code defaultValue}
     */
    long getLong(String propertyName, long defaultValue);

    /**
     * Adds a listener to the changes of all the properties.
     *
     * @param listener the listener
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Removes a listener to the changes of all the properties.
     *
     * @param listener the listener
     */
    void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Adds a listener to the changes of one property.
     *
     * @param propertyName the name of the property
     * @param listener the listener
     */
    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * Removes a listener to the changes of one property.
     *
     * @param propertyName the name of the property
     * @param listener the listener
     */
    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * Stores the configuration.
     *
     * @throws IOException if it cannot be written
     */
    void storeConfiguration() throws IOException;

    /**
     * Stores the configuration at once.
     */
    void storeConfigurationNow();

    /**
     * Reads the stored configuration again.
     *
     * @throws IOException if it cannot be read
     */
    void reloadConfiguration() throws IOException;

    /**
     * Deletes the stored configuration.
     */
    void purgeStoredConfiguration();

    /**
     * Returns the name of the application's home directory.
     *
     * @return the directory name
     */
    String getScHomeDirName();

    /**
     * Returns the location of the application's home directory.
     *
     * @return the directory location
     */
    String getScHomeDirLocation();

    /**
     * Returns the name of the configuration file.
     *
     * @return the file name
     */
    String getConfigurationFilename();

    /**
     * Tells the configuration whether an upgrade is in progress, for debugging.
     *
     * @param inUpgrade whether an upgrade is in progress
     */
    void debugSetInUpgrade(boolean inUpgrade);

    /**
     * Returns the global scope of the configuration.
     *
     * @return the global scope
     */
    ScopedConfigurationService getGlobalConfigurationService();
}
