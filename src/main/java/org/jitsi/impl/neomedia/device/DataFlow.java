package org.jitsi.impl.neomedia.device;

/**
 * The direction in which media flows through the devices of a {@link DeviceListManager}.
 */
public enum DataFlow
{
    /**
     * Media is captured from the devices, as by microphones.
     */
    CAPTURE
}
