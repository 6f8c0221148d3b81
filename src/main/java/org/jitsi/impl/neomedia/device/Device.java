/*
 * Gives a capture device its identity by UID. equals and hashCode compare only the UID, so
 * DeviceListManager treats two Device objects with the same UID as one device, whatever their
 * names, locators or formats.
 */
package org.jitsi.impl.neomedia.device;

import java.util.Objects;

import javax.media.CaptureDeviceInfo;
import javax.media.Format;
import javax.media.MediaLocator;

/**
 * A device of a device system, identified by its UID: devices with the same name are told apart
 * by it.
 */
public class Device extends CaptureDeviceInfo
{
    /**
     * The unique identifier of this device.
     */
    private final String mUID;

    /**
     * Creates a device.
     *
     * @param name the name of the device, shown to the user
     * @param locator the locator of the device
     * @param formats the formats of the device, or {@code null}
     * @param uid the unique identifier of the device
     * @param transportType the transport of the device, e.g. USB, or {@code null}; devices are
     * chosen alike whatever their transport
     * @param modelIdentifier the model of the device, or {@code null}; no choice depends on it
     */
    public Device(String name, MediaLocator locator, Format[] formats, String uid,
        String transportType, String modelIdentifier)
    {
        super(name, locator, formats);
        // Kept as given; a null UID is allowed and equals that of any other device whose UID is
        // null.
        mUID = uid;
    }

    /**
     * Returns the unique identifier of this device.
     *
     * @return the UID
     */
    public String getUID()
    {
        return mUID;
    }

    /**
     * Two devices are equal when their UIDs are.
     *
     * @param obj the object to compare with
     * @return whether {@code obj} is a device with the same UID
     */
    @Override
    public boolean equals(Object obj)
    {
        // Overrides the CaptureDeviceInfo comparison; a subclass instance with the same UID also
        // counts as equal.
        return obj instanceof Device && Objects.equals(mUID, ((Device) obj).mUID);
    }

    /**
     * Returns a hash code that matches {@link #equals(Object)}.
     *
     * @return the hash code of the UID
     */
    @Override
    public int hashCode()
    {
        // A null UID hashes to 0, so devices that are equal by UID always share a hash code.
        return Objects.hashCode(mUID);
    }
}
