package org.jitsi.impl.neomedia.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import javax.media.CaptureDeviceInfo;
import javax.media.MediaLocator;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.configuration.DummyConfigurationService;
import org.junit.Before;
import org.junit.Test;

/**
 * A test suite for {@link DeviceListManager}, including tests of its get
 * methods.
 */
public class TestDeviceListManager
{
    /**
     * Defines the portion of a property name which specifies a capture device.
     */
    private static final String PROP_DEVICE = "captureDevice";

    /**
     * Defines the portion of a property name which specifies the device
     * properties.
     */
    private static final String PROP_NAME = "deviceProperties";

    /**
     * A collection of device names used in the tests.
     */
    private static final String [] DEVICE_NAMES = {
        "Microphone Array (Realtek High Definition Audio)", // 0
        "Headset Microphone (Microsoft LifeChat LX-3000 )", // 1
        "Microphone (Plantronics .Audio 628 USB)",          // 2
        "Microphone (Plantronics .Audio 626 DSP)",          // 3
        "Laptop Microphone (High Definition Audio Device)", // 4
        "Rec. Playback (IDT High Definition Audio CODEC)",  // 5
        "Microphone (Logitech G35 Headset)",                // 6
        "Microphone (Logitech G930 Headset)",               // 7
        "Jack Mic (IDT High Definition Audio CODEC)",       // 8
        "Desktop Microphone (HD-5000 - Microsoft LifeCam.)",// 9
        "Dock Mic (IDT High Definition Audio CODEC)",       //10
        "Microphone / Line In (IDT High Definition Audio CODEC)",
                                                            //11
        "Microphone (High Definition Audio Device)"         //12
    };

    /**
     * The dummy configuration service used by the device list manager.
     */
    private final ConfigurationService configurationService;

    /**
     * Provides concrete implementations for abstract base class methods and
     * dummy implementations for features that are not under test or not
     * necessary.
     */
    private final DeviceSystemProperties audioSystemProperties;

    /**
     * The device list manager under test.
     */
    private final DeviceListManager mDeviceListManager;

    /**
     * Initializes a {@link TestDeviceListManager} object.
     */
    public TestDeviceListManager()
    {
        configurationService = new DummyConfigurationService();

        // The manager is given this instance, so its property names follow the simple prefixing
        // rule below. The helper builds its names the same way.
        audioSystemProperties
            = new DeviceSystemProperties()
            {
                @Override
                public String getPropertyName(
                    String basePropertyName)
                {
                    // Plain concatenation with no separator. For example, "captureDevice_list2"
                    // becomes "devicePropertiescaptureDevice_list2".
                    return PROP_NAME + basePropertyName;
                }

                @Override
                public void propertyChange(
                    String property, Object oldValue, Object newValue)
                { }
            };

        // The anonymous subclass fixes the device property portion to PROP_DEVICE and the data
        // flow to capture. Together with the properties above, this fixes the configuration keys
        // the manager uses.
        mDeviceListManager
            = new DeviceListManager(audioSystemProperties, configurationService)
            {
                @Override
                protected String getPropDevice()
                {
                    return PROP_DEVICE;
                }

                @Override
                protected DataFlow getDataflowType()
                {
                    return DataFlow.CAPTURE;
                }
            };
    }

    /**
     * Resets the remembered devices stored in the
     * {@link ConfigurationService}.
     */
    @Before
    public void setUp()
            throws
                Exception
    {
        // Writes "[]" to the non-legacy list property, so each test starts with no remembered
        // devices. The legacy property is not touched here.
        setRememberedDevices(false);
    }

    /**
     * Creates a {@link Device} and populates the UID and name. The locator is
     * built from the UID.
     * @param name The preferred name to be set.
     * @param transport The preferred transport.
     * @return An instantiation of {@link Device}.
     */
    private Device createDevice(String name, String transport)
    {
        // Should produce unique UID.
        Random random = new Random();
        // Each of the eight groups is nextInt(65535), which is 0 to 65534, printed as four
        // lowercase hex digits, so a group runs from 0000 to fffe. Nothing checks for repeats, so
        // two calls give different UIDs only with high probability. The tests that reuse a name
        // rely on those UIDs differing.
        String UID = "{0.0.1.00000000}.{"
                + String.format(
                        "%04x%04x-%04x-%04x-%04x-%04x%04x%04x",
                        random.nextInt(65535),
                        random.nextInt(65535),
                        random.nextInt(65535),
                        random.nextInt(65535),
                        random.nextInt(65535),
                        random.nextInt(65535),
                        random.nextInt(65535),
                        random.nextInt(65535))
                + "}";

        // The locator embeds the UID, so devices with the same name still get distinct locators.
        // testGetDevice relies on this.
        MediaLocator locator = new MediaLocator("wasapi:" + UID);

        Device device = new Device(name, locator, null, UID, transport, null);

        return device;
    }

    /**
     * Overrides the device list by forcefully setting the given devices as
     * active devices.
     * @param devices The device list to be set.
     */
    private void setActiveDevices(Device ...devices)
    {
        List<Device> activeDevices = new ArrayList<>();
        // Copies the arguments into a new mutable list. With no arguments it passes an empty list,
        // which means no device is active.
        Collections.addAll(activeDevices, devices);
        mDeviceListManager.setActiveDevices(activeDevices);
    }

    /**
     * Stores the given devices in the configuration as remembered devices, in
     * the given order of preference.
     * @param legacy Whether the preference should use the legacy configuration
     * format or not.
     * @param devices The devices to remember, most preferred first.
     */
    private void setRememberedDevices(boolean legacy, Device... devices)
    {
        // Entries are keyed by device name, so devices that share a name are stored as one
        // preference entry. With the non-legacy format, two devices named N with UIDs A and B are
        // stored as "name:N uid:A;B".
        Map<String, StringBuilder> map = new HashMap<>();
        for (Device device : devices)
        {
            if (!legacy)
            {
                if (!map.containsKey(device.getName()))
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append("\"name:");
                    sb.append(device.getName());
                    sb.append(" uid:");
                    sb.append(device.getUID());
                    sb.append("\"");
                    map.put(device.getName(), sb);
                }
                else
                {
                    StringBuilder sb = map.get(device.getName());
                    // Each later UID for the same name goes just before the closing quote, in
                    // argument order. For example, "name:N uid:A" becomes "name:N uid:A;B".
                    sb.insert(sb.lastIndexOf("\""), ";" + device.getUID());
                }
            }
            else
            {
                // The legacy format keeps only the quoted name. A later device with the same name
                // replaces the entry with an identical string, so UIDs never reach the legacy
                // value.
                StringBuilder sb = new StringBuilder();
                sb.append("\""+device.getName()+"\"");
                map.put(device.getName(), sb);
            }
        }

        // Construct the property value string representation.
        StringBuilder preferenceStringBuilder = new StringBuilder();
        preferenceStringBuilder.append("[");
        for (Device device : devices)
        {
            // Removing the entry means each name is written once, at the position of its first
            // occurrence among the arguments. Later devices with that name find null and add
            // nothing.
            StringBuilder sb = map.remove(device.getName());
            if (sb != null)
            {
                preferenceStringBuilder.append(sb);
                preferenceStringBuilder.append(", ");
            }
        }
        // Remove the trailing separator.
        if (preferenceStringBuilder.indexOf(", ") > -1)
        {
            // The trailing ", " is always the last comma and the last space in the builder. The
            // comma is deleted first, which leaves the space last, so the second delete removes
            // it. For example, "[\"name:A uid:1\", " becomes "[\"name:A uid:1\"".
            preferenceStringBuilder.deleteCharAt(
                                        preferenceStringBuilder.lastIndexOf(","));
            preferenceStringBuilder.deleteCharAt(
                                        preferenceStringBuilder.lastIndexOf(" "));
        }
        preferenceStringBuilder.append("]");

        // With the overridden getPropertyName, this gives "devicePropertiescaptureDevice_list2",
        // or "devicePropertiescaptureDevice_list" when legacy is set. The helper uses the same
        // DeviceSystemProperties instance that the manager receives.
        String propertyName
                = audioSystemProperties.getPropertyName(
                        PROP_DEVICE + (legacy ? "_list" : "_list2"));

        // The value is written to the user scope of the configuration.
        configurationService
            .user()
            .setProperty(propertyName, preferenceStringBuilder.toString());
    }

    /**
     * Calls {@link TestDeviceListManager#setRememberedDevices(boolean, Device...)}
     * with a list of devices.
     * @param legacy Whether the preference should use the legacy configuration
     * format or not.
     * @param sortedDevices The list of devices that is used.
     */
    private void setRememberedDevices(boolean legacy, List<Device> sortedDevices)
    {
        // Keeps the list order, which is the order of preference.
        setRememberedDevices(legacy, sortedDevices.toArray(new Device[0]));
    }

    /**
     * Asserts that the given device could be correctly set as selected device
     * in the device list manager.
     * @param expectedDevice The device that is expected to be set as selected
     * in the device list manager.
     */
    private void assertDeviceSet(Device expectedDevice)
    {
        // Checks the selection after a refresh, then the plain getter, then a second refresh. The
        // second refresh confirms that refreshing again does not change a selection that has
        // already settled.
        assertEquals(
            expectedDevice, mDeviceListManager.getAndRefreshSelectedDevice(false));
        assertEquals(expectedDevice, mDeviceListManager.getSelectedDevice());
        assertEquals(
            expectedDevice, mDeviceListManager.getAndRefreshSelectedDevice(false));
    }

    /**
     * Tests that a newly plugged USB device will be set.
     */
    @Test
    public void testNewUsbDevice()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], "USB");
        setActiveDevices(device0);
        assertDeviceSet(device0);

    }

    /**
     * Tests that a newly plugged Bluetooth device will be set.
     */
    @Test
    public void testNewBluetoothDevice()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], "Bluetooth");
        setActiveDevices(device0);
        assertDeviceSet(device0);

    }

    /**
     * Tests that a newly plugged Airplay device will be set.
     */
    @Test
    public void testNewAirplayDevice()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], "AirPlay");
        setActiveDevices(device0);
        assertDeviceSet(device0);

    }

    /**
     * Tests that a newly plugged device of an unknown type will be set.
     */
    @Test
    public void testNewUnknownDevice()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], null);
        setActiveDevices(device0);
        assertDeviceSet(device0);

    }

    /**
     * Tests that a preferred USB device that was plugged before application
     * startup is used if active and not replaced by new devices.
     */
    @Test
    public void testRememberedUsbDevices1()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], "USB");
        Device device1 = createDevice(DEVICE_NAMES[1], "USB");

        setRememberedDevices(false, device0, device1);
        // Let the manager know that we are starting.
        mDeviceListManager.getAndRefreshSelectedDevice(false);

        setActiveDevices(device0);
        assertDeviceSet(device0);

        setActiveDevices(device0, device1);
        assertDeviceSet(device0);
    }

    /**
     * Tests that the most preferred USB device replaces the selected USB
     * device when it is plugged in.
     */
    @Test
    public void testRememberedUsbDevices2()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], "USB");
        Device device1 = createDevice(DEVICE_NAMES[1], "USB");

        setRememberedDevices(false, device0, device1);
        // Let the manager know that we are starting.
        mDeviceListManager.getAndRefreshSelectedDevice(false);

        setActiveDevices(device1);
        assertDeviceSet(device1);

        setActiveDevices(device1, device0);
        // Plugging in the more preferred device0 replaces device1, even though device1 was
        // selected first.
        assertDeviceSet(device0);
    }

    /**
     * Tests that a preferred USB device will be selected when its UID changes.
     */
    @Test
    public void testChangeUsbDeviceUid()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], "USB");
        Device device1 = createDevice(DEVICE_NAMES[0], "USB");
        Device device2 = createDevice(DEVICE_NAMES[2], "USB");

        setRememberedDevices(false, device0, device2);
        // Let the manager know that we are starting.
        mDeviceListManager.getAndRefreshSelectedDevice(false);

        setActiveDevices(device2, device0);
        assertDeviceSet(device0);

        setActiveDevices(device2, device1);
        // device1 has device0's name but a UID that was never stored. The preference still applies
        // to it, so matching falls back to the name.
        assertDeviceSet(device1);
    }

    /**
     * Tests that a preferred unknown device will be selected when its UID
     * changes.
     */
    @Test
    public void testChangeUnknownDeviceUid()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], null);
        Device device1 = createDevice(DEVICE_NAMES[0], null);
        Device device2 = createDevice(DEVICE_NAMES[2], null);

        setRememberedDevices(false, device0, device2);
        // Let the manager know that we are starting.
        mDeviceListManager.getAndRefreshSelectedDevice(false);

        setActiveDevices(device2, device0);
        assertDeviceSet(device0);

        setActiveDevices(device2, device1);
        // As above, the new UID is not remembered, yet the remembered name wins over device2.
        assertDeviceSet(device1);
    }

    /**
     * Tests that the selection of active USB devices respects the configured
     * preference.
     */
    @Test
    public void testOrderOfPreferenceRetainedUsbDevices()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], "USB");
        Device device1 = createDevice(DEVICE_NAMES[1], "USB");
        Device device2 = createDevice(DEVICE_NAMES[2], "USB");
        Device device3 = createDevice(DEVICE_NAMES[3], "USB");

        setRememberedDevices(false, device1, device2, device0, device3);

        setActiveDevices(device0, device1, device2, device3);
        // The preference order is device1, device2, device0, device3. Each later step removes the
        // current best, and the next one in that order is expected.
        assertDeviceSet(device1);

        setActiveDevices(device0, device2, device3);
        assertDeviceSet(device2);

        setActiveDevices(device0, device3);
        assertDeviceSet(device0);

        setActiveDevices(device3);
        assertDeviceSet(device3);
    }

    /**
     * Tests that the selection of active devices of an unknown type respects
     * the configured preference.
     */
    @Test
    public void testOrderOfPreferenceRetainedUnknownDevices()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], null);
        Device device1 = createDevice(DEVICE_NAMES[1], null);
        Device device2 = createDevice(DEVICE_NAMES[2], null);
        Device device3 = createDevice(DEVICE_NAMES[3], null);

        setRememberedDevices(false, device1, device2, device0, device3);

        setActiveDevices(device0, device1, device2, device3);
        assertDeviceSet(device1);

        setActiveDevices(device0, device2, device3);
        assertDeviceSet(device2);

        setActiveDevices(device0, device3);
        assertDeviceSet(device0);

        setActiveDevices(device3);
        assertDeviceSet(device3);
    }

    /**
     * Tests that it is not possible to replace a preferred USB device with a
     * Bluetooth device.
     */
    @Test
    public void testRememberedUsbDevicesAndNewBluetoothDevice()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], "USB");
        Device device1 = createDevice(DEVICE_NAMES[1], "USB");
        Device device2 = createDevice(DEVICE_NAMES[2], "USB");
        Device device3 = createDevice(DEVICE_NAMES[3], "Bluetooth");

        setRememberedDevices(false, device1, device2, device0);

        setActiveDevices(device0, device1, device2);
        assertDeviceSet(device1);

        setActiveDevices(device0, device1, device2, device3);
        // device3 is new and not remembered, so it does not displace the remembered USB device1.
        assertDeviceSet(device1);

        setActiveDevices(device0, device2, device3);
        assertDeviceSet(device2);

        setActiveDevices(device0, device3);
        assertDeviceSet(device0);

        setActiveDevices(device3);
        // Once every remembered device is gone, the remaining new device is selected.
        assertDeviceSet(device3);
    }

    /**
     * Tests that a manually selected USB device is retained when its UID has
     * not changed.
     */
    @Test
    public void testManualUsbDeviceSelection()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], "USB");
        Device device1 = createDevice(DEVICE_NAMES[1], "USB");
        Device device2 = createDevice(DEVICE_NAMES[2], "USB");
        Device device3 = createDevice(DEVICE_NAMES[3], "USB");

        setRememberedDevices(false, device1, device2, device0, device3);

        setActiveDevices(device0, device1, device2);
        assertDeviceSet(device1);

        mDeviceListManager.setSelectedDevice(device2);
        // A manual selection overrides the preference order. The following steps show that it
        // survives changes to the active list while it stays active.
        assertDeviceSet(device2);

        setActiveDevices(device1, device2);
        assertDeviceSet(device2);

        setActiveDevices(device1, device2, device3);
        assertDeviceSet(device2);

        setActiveDevices(device2, device3);
        assertDeviceSet(device2);
    }

    /**
     * Tests that it is possible to manually set the Bluetooth device.
     */
    @Test
    public void testManualBluetoothDeviceSelection()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], "USB");
        Device device1 = createDevice(DEVICE_NAMES[1], "USB");
        Device device2 = createDevice(DEVICE_NAMES[6], "Bluetooth");
        Device device3 = createDevice(DEVICE_NAMES[7], "Bluetooth");

        setRememberedDevices(false, device1, device2, device0, device3);

        setActiveDevices(device0, device1, device2);
        assertDeviceSet(device1);

        mDeviceListManager.setSelectedDevice(device2);
        assertDeviceSet(device2);

        setActiveDevices(device1, device2);
        assertDeviceSet(device2);

        setActiveDevices(device1, device2, device3);
        assertDeviceSet(device2);

        setActiveDevices(device2, device3);
        assertDeviceSet(device2);
    }

    /**
     * Tests that a manually selected device of an unknown type is retained when
     * its UID has not changed.
     */
    @Test
    public void testManualUnknownDeviceSelection()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], null);
        Device device1 = createDevice(DEVICE_NAMES[1], null);
        Device device2 = createDevice(DEVICE_NAMES[2], null);
        Device device3 = createDevice(DEVICE_NAMES[3], null);

        setRememberedDevices(false, device1, device2, device0, device3);

        setActiveDevices(device0, device1, device2);
        assertDeviceSet(device1);

        mDeviceListManager.setSelectedDevice(device2);
        assertDeviceSet(device2);

        setActiveDevices(device1, device2);
        assertDeviceSet(device2);

        setActiveDevices(device1, device2, device3);
        assertDeviceSet(device2);

        setActiveDevices(device2, device3);
        assertDeviceSet(device2);
    }

    /**
     * Tests that a preferred device of an unknown type that was plugged before
     * application startup is used if active.
     */
    @Test
    public void testRememberedUnknownDevices1()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], null);
        Device device1 = createDevice(DEVICE_NAMES[1], null);

        setRememberedDevices(false, device0, device1);
        // Let the manager know that we are starting.
        mDeviceListManager.getAndRefreshSelectedDevice(false);

        setActiveDevices(device0);
        assertDeviceSet(device0);

        setActiveDevices(device0, device1);
        assertDeviceSet(device0);
    }

    /**
     * Tests that a preferred device of an unknown type that was plugged before
     * application startup is used if active and not replaced by new devices.
     */
    @Test
    public void testRememberedUnknownDevices2()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], null);
        Device device1 = createDevice(DEVICE_NAMES[1], null);

        setRememberedDevices(false, device0, device1);
        // Let the manager know that we are starting.
        mDeviceListManager.getAndRefreshSelectedDevice(false);

        setActiveDevices(device1);
        assertDeviceSet(device1);

        setActiveDevices(device1, device0);
        assertDeviceSet(device0);
    }

    /**
     * Tests that the preferred unknown device will be priorized over a newly
     * plugged one.
     */
    @Test
    public void testNewAndRememberedUnknownDevices1()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], null);
        Device device1 = createDevice(DEVICE_NAMES[1], null);
        Device device2 = createDevice(DEVICE_NAMES[2], null);

        setRememberedDevices(false, device0, device1);
        // Let the manager know that we are starting.
        mDeviceListManager.getAndRefreshSelectedDevice(false);


        setActiveDevices(device1);
        assertDeviceSet(device1);

        setActiveDevices(device1, device2);
        // A newly plugged device that is not remembered does not replace the remembered device1.
        assertDeviceSet(device1);
    }

    /**
     * Tests that a preferred device of an unknown type that was plugged before
     * application startup is not selected if inactive, but instead a newly
     * plugged device is selected.
     * Also tests that when the preferred device is plugged back in it is
     * selected.
     */
    @Test
    public void testNewAndRememberedUnknownDevices2()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], null);
        Device device1 = createDevice(DEVICE_NAMES[1], null);
        Device device2 = createDevice(DEVICE_NAMES[2], null);

        setRememberedDevices(false, device0, device1);
        // Let the manager know that we are starting.
        mDeviceListManager.getAndRefreshSelectedDevice(false);

        setActiveDevices(device2);
        assertDeviceSet(device2);

        setActiveDevices(device2, device1);
        // device1 is remembered and device2 is not, so plugging in device1 replaces the selection.
        assertDeviceSet(device1);
    }

    /**
     * Tests that the selection of remembered and new devices of an unknown
     * type respects the configured preference.
     */
    @Test
    public void testNewAndRememberedUnknownDevices3()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], null);
        Device device1 = createDevice(DEVICE_NAMES[1], null);
        Device device2 = createDevice(DEVICE_NAMES[2], null);
        Device device3 = createDevice(DEVICE_NAMES[3], null);

        setRememberedDevices(false, device1, device2, device0);

        setActiveDevices(device0, device1, device2);
        assertDeviceSet(device1);

        setActiveDevices(device0, device1, device2, device3);
        assertDeviceSet(device1);

        setActiveDevices(device0, device2, device3);
        assertDeviceSet(device2);

        setActiveDevices(device0, device3);
        assertDeviceSet(device0);

        setActiveDevices(device3);
        assertDeviceSet(device3);
    }

    /**
     * Tests that the selection of active devices with the same name respects
     * the configured preference.
     */
    @Test
    public void testOrderOfPreferenceRetainedSameName()
    {
        Device device0a = createDevice(DEVICE_NAMES[0], null);
        Device device0b = createDevice(DEVICE_NAMES[0], null);
        Device device0c = createDevice(DEVICE_NAMES[0], null);

        setRememberedDevices(false, device0a, device0b, device0c);

        setActiveDevices(device0a, device0b, device0c);
        assertDeviceSet(device0a);

        setActiveDevices(device0b, device0c);
        assertDeviceSet(device0b);

        setActiveDevices(device0c);
        assertDeviceSet(device0c);
    }

    /**
     * Tests that when two devices with the same name are active at the same
     * time, the first device in the preference collection will be selected.
     */
    @Test
    public void testRememberedDevicesSameName1()
    {
        Device device0a = createDevice(DEVICE_NAMES[0], null);
        Device device0b = createDevice(DEVICE_NAMES[0], null);

        setRememberedDevices(false, device0a, device0b);

        setActiveDevices(device0a);
        assertDeviceSet(device0a);

        setActiveDevices(device0a, device0b);
        assertDeviceSet(device0a);
    }

    /**
     * Tests that when two devices with the same name are active at the same
     * time, the last device in the preferred order will not be preferred.
     */
    @Test
    public void testRememberedDevicesSameName2()
    {
        Device device0a = createDevice(DEVICE_NAMES[0], null);
        Device device0b = createDevice(DEVICE_NAMES[0], null);

        setRememberedDevices(false, device0a, device0b);

        setActiveDevices(device0b);
        assertDeviceSet(device0b);

        setActiveDevices(device0b, device0a);
        // Both UIDs are stored under one name in the order a, b, so device0a outranks the already
        // selected device0b.
        assertDeviceSet(device0a);
    }

    /**
     * Tests that it is possible to set an active device of the same name to
     * preferred.
     */
    @Test
    public void testNewAndRememberedDevicesSameName()
    {
        Device device0a = createDevice(DEVICE_NAMES[0], null);
        Device device0b = createDevice(DEVICE_NAMES[0], null);

        setRememberedDevices(false, device0a);
        // Nothing is active yet, so a refresh selects nothing even though device0a is remembered.
        assertNull(mDeviceListManager.getAndRefreshSelectedDevice(false));

        setActiveDevices(device0b);
        // device0b was never remembered, only its name was. Being the only active device, it is
        // selected.
        assertDeviceSet(device0b);
    }

    /**
     * Tests the selection among devices with the same name after one of them
     * has been manually selected and devices are removed.
     */
    @Test
    public void testManualSameNameDeviceSelection()
    {
        Device device0a = createDevice(DEVICE_NAMES[0], null);
        Device device0b = createDevice(DEVICE_NAMES[0], null);
        Device device0c = createDevice(DEVICE_NAMES[0], null);

        setRememberedDevices(false, device0a, device0b, device0c);

        setActiveDevices(device0a, device0b, device0c);
        assertDeviceSet(device0a);

        mDeviceListManager.setSelectedDevice(device0b);
        assertDeviceSet(device0b);

        setActiveDevices(device0a, device0c);
        // The manually chosen device0b is gone. The selection falls back to device0a, the first
        // remembered entry among the active devices.
        assertDeviceSet(device0a);

        setActiveDevices(device0c);
        assertDeviceSet(device0c);

        setActiveDevices();
        // With no active devices, the refreshed selection is null.
        assertNull(mDeviceListManager.getAndRefreshSelectedDevice(false));
    }

    /**
     * Checks that devices are removed correctly.
     * @throws Exception when the test fails.
     */
    @Test
    public void testRemoveDevices()
            throws
                Exception
    {
        List<Device> activeDevices = new ArrayList<>();
        for (int i = 0; i < DEVICE_NAMES.length; i++)
        {
            activeDevices.add(createDevice(DEVICE_NAMES[i], null));
        }

        setRememberedDevices(false, activeDevices);

        mDeviceListManager.setActiveDevices(activeDevices);

        for (int i = 0; i < DEVICE_NAMES.length; i++)
        {
            // Each round removes whatever is currently selected. After DEVICE_NAMES.length rounds
            // the list is empty, and the else branch expects null.
            Device deviceToRemove = mDeviceListManager.getSelectedDevice();
            activeDevices.remove(deviceToRemove);

            // The same list instance is passed again after every removal.
            mDeviceListManager.setActiveDevices(activeDevices);

            Device selectedDevice
                = mDeviceListManager.getAndRefreshSelectedDevice(false);

            if (!activeDevices.isEmpty())
            {
                // While devices remain, a non-null selection is expected. A null would end the
                // test with an exception rather than an assertion failure.
                assertFalse(selectedDevice.getUID().equals(deviceToRemove.getUID()));
            }
            else
            {
                assertNull(selectedDevice);
            }
        }
    }

    /**
     * When multiple devices with the same name are removed, the selected device
     * should fall back to another active device.
     * @throws Exception when the test fails.
     */
    @Test
    public void testRemoveDevicesSameName()
            throws
                Exception
    {
        Device device0 = createDevice(DEVICE_NAMES[0], null);
        Device device1a = createDevice(DEVICE_NAMES[1], null);
        Device device1b = createDevice(DEVICE_NAMES[1], null);

        setRememberedDevices(false, device0, device1a, device1b);

        // device1a is remembered but not active, so it must not be chosen.
        setActiveDevices(device0, device1b);

        Device selectedDevice
            = mDeviceListManager.getAndRefreshSelectedDevice(false);

        assertFalse(selectedDevice.getUID().equals(device1a.getUID()));

        setActiveDevices(device1b);

        selectedDevice = mDeviceListManager.getAndRefreshSelectedDevice(false);

        // After device0 is dropped, the selection must move off it to the remaining device1b.
        assertFalse(selectedDevice.getUID().equals(device0.getUID()));
    }

    /**
     * Tests that the correct device is retrieved with its locator.
     */
    @Test
    public void testGetDevice()
    {
        List<Device> activeDevices = new ArrayList<>();
        activeDevices.add(createDevice(DEVICE_NAMES[0], null));
        activeDevices.add(createDevice(DEVICE_NAMES[1], null));
        activeDevices.add(createDevice(DEVICE_NAMES[1], null));
        activeDevices.add(createDevice(DEVICE_NAMES[2], null));
        activeDevices.add(createDevice(DEVICE_NAMES[3], null));
        activeDevices.add(createDevice(DEVICE_NAMES[4], null));
        activeDevices.add(createDevice(DEVICE_NAMES[4], null));

        mDeviceListManager.setActiveDevices(activeDevices);

        for (Device device : activeDevices)
        {
            // Two pairs of devices share a name here. Lookup by locator must still return the
            // exact instance, which works because the UID is part of the locator.
            assertEquals(device, mDeviceListManager.getDevice(device.getLocator()));
        }
    }

    /**
     * Tests that the active devices list is correctly retrieved.
     */
    @Test
    public void testGetActiveDevices()
    {
        List<Device> activeDevices = new ArrayList<>();
        activeDevices.add(createDevice(DEVICE_NAMES[0], null));
        activeDevices.add(createDevice(DEVICE_NAMES[1], null));
        activeDevices.add(createDevice(DEVICE_NAMES[1], null));
        activeDevices.add(createDevice(DEVICE_NAMES[2], null));
        activeDevices.add(createDevice(DEVICE_NAMES[3], null));
        activeDevices.add(createDevice(DEVICE_NAMES[4], null));
        activeDevices.add(createDevice(DEVICE_NAMES[4], null));

        mDeviceListManager.setActiveDevices(activeDevices);

        // Expects the same devices in the same order as given.
        assertEquals(activeDevices, mDeviceListManager.getActiveDevices());
    }

    /**
     * Test to ensure an empty list can be retrieved from
     * {@link DeviceListManager#getActiveDevices()}
     */
    @Test
    public void testGetActiveDevicesEmptyList()
    {
        List<Device> activeDevices = new ArrayList<>();

        mDeviceListManager.setActiveDevices(activeDevices);

        // An empty active list must come back as an empty list, not null.
        assertEquals(activeDevices, mDeviceListManager.getActiveDevices());
    }

    /**
     * Tests that {@link DeviceListManager#getAllKnownDevices()} maps a device name to
     * its UID when there are multiple devices with the same name, and all
     * devices are active.
     */
    @Test
    public void testGetAllDevicesSameNameAllActive()
    {
        Device device0a = createDevice(DEVICE_NAMES[0], null);
        Device device0b = createDevice(DEVICE_NAMES[0], null);

        setRememberedDevices(false, device0a, device0b);

        List<Device> activeDevices = new ArrayList<>();
        activeDevices.add(device0a);
        activeDevices.add(device0b);

        mDeviceListManager.setActiveDevices(activeDevices);
        // trigger refresh to set the preferred device.
        mDeviceListManager.getAndRefreshSelectedDevice(false);

        Map<String, String> allDevices = mDeviceListManager.getAllKnownDevices();

        // Both devices share one name, yet two keys are expected. When all same-name devices are
        // active, each key must differ while still starting with the shared name.
        assertTrue(allDevices.keySet().size() == 2);
        for (String deviceName : allDevices.keySet())
        {
            assertTrue(deviceName.startsWith(device0a.getName()));
            // Every active device must be the value of exactly one key. Whatever remains in
            // activeDevices at the end was not mapped.
            if (allDevices.get(deviceName).equals(device0a.getUID()))
            {
                activeDevices.remove(device0a);
            }
            else if (allDevices.get(deviceName).equals(device0b.getUID()))
            {
                activeDevices.remove(device0b);
            }
        }
        assertTrue(activeDevices.isEmpty());
    }

    /**
     * Tests that {@link DeviceListManager#getAllKnownDevices()} will not expand a device
     * name to include all known devices when there are multiple devices with
     * the same name, and only some devices are active.
     */
    @Test
    public void testGetAllDevicesSameNameSomeActive()
    {
        Device device0a = createDevice(DEVICE_NAMES[0], null);
        Device device0b = createDevice(DEVICE_NAMES[0], null);

        setRememberedDevices(false, device0a, device0b);

        setActiveDevices(device0a);
        // trigger refresh to set the preferred device.
        mDeviceListManager.getAndRefreshSelectedDevice(false);


        Map<String, String> allDevices = mDeviceListManager.getAllKnownDevices();

        // Only device0a is active, so the shared name keeps a single plain key whose value
        // contains device0a's UID.
        assertTrue(allDevices.keySet().size() == 1);
        assertTrue(allDevices.keySet().contains(device0a.getName()));
        assertTrue(allDevices.get(device0a.getName()).contains(device0a.getUID()));
    }

    /**
     * Tests <code>getAllKnownDevices</code> will contain an entry for a device
     * name with a null UID when there are multiple devices with the same name,
     * and these devices are not active.
     */
    @Test
    public void testGetAllDevicesSameNameNoneActive()
    {
        Device device0a = createDevice(DEVICE_NAMES[0], null);
        Device device0b = createDevice(DEVICE_NAMES[0], null);

        setRememberedDevices(false, device0a, device0b);

        setActiveDevices();
        // trigger refresh to set the preferred device.
        mDeviceListManager.getAndRefreshSelectedDevice(false);

        Map<String, String> allDevices = mDeviceListManager.getAllKnownDevices();

        assertTrue(allDevices.keySet().size() == 1);
        assertTrue(allDevices.keySet().contains(device0a.getName()));
        // A remembered name with no active device is still listed, with a null value.
        assertTrue(allDevices.get(device0a.getName()) == null);
    }

    /**
     * Test that all known devices is filled with the proper UIDs for the
     * active devices when the devices have different names.
     */
    @Test
    public void testGetAllDevicesDistinctNames()
    {
        int numberOfDevices = 10;
        List<Device> rememberedDevices = new java.util.ArrayList<>();
        for (int i=0; i<numberOfDevices; i++)
        {
            rememberedDevices.add(createDevice(DEVICE_NAMES[i], null));
        }

        // Set the first four devices to active.
        List<Device> activeDevices
                = rememberedDevices.subList(0, 4);

        setRememberedDevices(false, rememberedDevices);

        mDeviceListManager.setActiveDevices(activeDevices);
        // trigger refresh to set the preferred device.
        mDeviceListManager.getAndRefreshSelectedDevice(false);

        // Assert that there is an entry for each device.
        Map<String, String> allDevices = mDeviceListManager.getAllKnownDevices();

        // Every remembered device appears, active or not, because all ten names are distinct.
        assertTrue(allDevices.keySet().size() == rememberedDevices.size());

        List<String> rememberedDeviceNames
            = rememberedDevices.stream()
                .map(CaptureDeviceInfo::getName)
                .collect(Collectors.toList());

        assertTrue(allDevices.keySet().containsAll(rememberedDeviceNames));
        assertTrue(rememberedDeviceNames.containsAll(allDevices.keySet()));

        // Assert that the device name maps to the correct UID.
        for (Device device : activeDevices)
        {
            // Only active devices are checked for a UID. The other six are listed by name only.
            assertEquals(device.getUID(), allDevices.get(device.getName()));
        }

    }

    /**
     * Tests that a list of devices stored in the legacy configuration format
     * still works.
     */
    @Test
    public void testLegacyConfig()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], null);
        Device device1 = createDevice(DEVICE_NAMES[1], null);
        Device device2 = createDevice(DEVICE_NAMES[2], null);

        setRememberedDevices(true, device0, device1);
        // trigger refresh to set the preferred device.
        mDeviceListManager.getAndRefreshSelectedDevice(false);

        setActiveDevices(device2);

        // The legacy value holds only names. device2 is not remembered, so it is selected as the
        // only active device.
        assertDeviceSet(device2);

        setActiveDevices(device2, device1);

        // device1 is matched by name alone, because the legacy format has no UIDs. It outranks
        // device2, which is not remembered.
        assertDeviceSet(device1);
    }

    /**
     * Ensures that the selected device is accurately retrieved.
     */
    @Test
    public void testGetSelectedDevice()
    {
        Device device0 = createDevice(DEVICE_NAMES[0], null);
        Device device1 = createDevice(DEVICE_NAMES[1], null);

        setActiveDevices(device0, device1);
        // trigger refresh to set the preferred device.
        mDeviceListManager.getAndRefreshSelectedDevice(false);

        // With no remembered devices, the first active device is selected.
        assertEquals(device0, mDeviceListManager.getSelectedDevice());

        mDeviceListManager.setSelectedDevice(device1);
        // A manual selection is returned by the plain getter without a refresh.
        assertEquals(device1, mDeviceListManager.getSelectedDevice());
    }
}
