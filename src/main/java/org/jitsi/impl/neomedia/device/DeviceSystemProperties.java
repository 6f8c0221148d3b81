package org.jitsi.impl.neomedia.device;

/**
 * The properties of a device system, handed to a {@link DeviceListManager} by its creator: the
 * names under which its devices are configured, and where a change of selection is announced.
 */
public abstract class DeviceSystemProperties
{
    /**
     * Returns the full name of a configuration property of this device system.
     *
     * @param basePropertyName the name of the property within the device system
     * @return the name under which the property is stored in the configuration
     */
    public abstract String getPropertyName(String basePropertyName);

    /**
     * Announces that a property of this device system has changed.
     *
     * @param property the name of the property
     * @param oldValue the value before the change
     * @param newValue the value after the change
     */
    public abstract void propertyChange(String property, Object oldValue, Object newValue);
}
