/*
 * Checks that a capture device chosen through a DeviceListManager is announced, written to the
 * configuration and restored by a second manager. Both managers share one in-memory configuration
 * and one list of announced new devices.
 */
package org.jitsi.impl.neomedia.device;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.media.MediaLocator;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.configuration.DummyConfigurationService;
import org.junit.Test;

/**
 * Tests that the user's choice of device is announced and remembered in the configuration.
 */
public class TestManualDeviceSelection
{
    /**
     * The configuration that the managers share.
     */
    private final ConfigurationService mConfigurationService = new DummyConfigurationService();

    /**
     * The announced changes of selection, as the new devices.
     */
    private final List<Object> mAnnouncedDevices = new ArrayList<>();

    /**
     * Creates a capture device list manager on the shared configuration.
     *
     * @return the manager
     */
    private DeviceListManager createManager()
    {
        // Every property name the manager asks for gets the prefix "audio.", which is why the test
        // seeds and reads keys that start with it.
        DeviceSystemProperties properties = new DeviceSystemProperties()
        {
            @Override
            public String getPropertyName(String basePropertyName)
            {
                return "audio." + basePropertyName;
            }

            @Override
            public void propertyChange(String property, Object oldValue, Object newValue)
            {
                // Only the new value is kept, so the list records the successive selections and
                // not the devices they replaced.
                mAnnouncedDevices.add(newValue);
            }
        };
        return new DeviceListManager(properties, mConfigurationService)
        {
            @Override
            protected String getPropDevice()
            {
                return "captureDevice";
            }

            @Override
            protected DataFlow getDataflowType()
            {
                return DataFlow.CAPTURE;
            }
        };
    }

    /**
     * A device chosen by the user is announced, written to the configuration and chosen again
     * by a manager made later on that configuration.
     */
    @Test
    public void testManualChoiceIsRemembered()
    {
        Device first = new Device("Mic", new MediaLocator("test:1"), null, "1", "USB", null);
        Device second = new Device("Mic", new MediaLocator("test:2"), null, "2", "USB", null);
        Device other = new Device("Headset", new MediaLocator("test:3"), null, "3", null, null);
        // Headset is saved before Mic, so the test expects other to be announced first even though
        // it is last in the active list.
        mConfigurationService.user().setProperty(
            "audio.captureDevice_list", "[\"Headset\", \"Mic\"]");

        DeviceListManager manager = createManager();
        manager.setActiveDevices(Arrays.asList(first, second, other));
        assertEquals(Arrays.asList(other), mAnnouncedDevices);

        manager.setSelectedDevice(second);
        assertEquals(Arrays.asList(other, second), mAnnouncedDevices);
        // After the manual choice, the expected list2 value puts the chosen Mic first, with its
        // uid, ahead of Headset.
        assertEquals("[\"name:Mic uid:2\", \"name:Headset uid:\"]",
            mConfigurationService.user().getString("audio.captureDevice_list2"));

        DeviceListManager later = createManager();
        // first and second share the name Mic and the order has changed, so getting second back
        // shows that the stored entry decides, not the name or the position.
        later.setActiveDevices(Arrays.asList(other, first, second));
        assertEquals(second, later.getSelectedDevice());
    }
}
