/*
 * Drives the device classes end to end. It builds a DeviceListManager for capture devices over a
 * configuration and a DeviceSystemProperties that prefixes property names with "audio." and prints
 * each announced change. It then stores a remembered list, makes two devices active, chooses one
 * and prints the known devices. Last, it connects a FakePushBufferDataSource for mono 16-bit audio
 * at 48000 Hz, prints the formats of its first format control and disconnects it.
 */
import java.util.Arrays;

import javax.media.Format;
import javax.media.MediaLocator;
import javax.media.format.AudioFormat;

import org.jitsi.impl.neomedia.device.DataFlow;
import org.jitsi.impl.neomedia.device.Device;
import org.jitsi.impl.neomedia.device.DeviceListManager;
import org.jitsi.impl.neomedia.device.DeviceSystemProperties;
import org.jitsi.impl.neomedia.protocol.FakePushBufferDataSource;
import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.configuration.DummyConfigurationService;
import org.jitsi.util.OSUtils;

/**
 * Uses the library as a caller would: chooses a microphone, checks the menu style and connects a
 * capture device that produces no data.
 */
public class DeviceExample
{
    /**
     * Runs the example.
     *
     * @param args not used
     * @throws Exception if the capture device fails
     */
    public static void main(String[] args) throws Exception
    {
        ConfigurationService config = new DummyConfigurationService();
        DeviceSystemProperties properties = new DeviceSystemProperties()
        {
            @Override
            public String getPropertyName(String basePropertyName)
            {
                // With getPropDevice returning captureDevice, the manager reads and writes
                // audio.captureDevice_list2 and audio.captureDevice_list.
                return "audio." + basePropertyName;
            }

            @Override
            public void propertyChange(String property, Object oldValue, Object newValue)
            {
                System.out.println("Announced: " + property + " changed");
            }
        };
        DeviceListManager microphones = new DeviceListManager(properties, config)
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

        // If this value is kept and read back, refreshing tries Headset first and finds no active
        // device with uid hs-1 or that name. It then matches the webcam by uid cam-1, so Webcam
        // Mic is selected and the change from null is announced.
        config.user().setProperty("audio.captureDevice_list2",
            "[\"name:Headset uid:hs-1\", \"name:Webcam Mic uid:cam-1\"]");
        Device laptop = new Device("Laptop Mic", new MediaLocator("example:laptop"), null,
            "laptop-1", null, null);
        Device webcam = new Device("Webcam Mic", new MediaLocator("example:webcam"), null,
            "cam-1", "USB", null);
        microphones.setActiveDevices(Arrays.asList(laptop, webcam));
        System.out.println("Selected: " + microphones.getSelectedDevice().getName());

        // Stores Laptop Mic with uid laptop-1 ahead of the remembered entries and announces the
        // change from the webcam. The known devices then map Laptop Mic to laptop-1, Headset to
        // null and Webcam Mic to cam-1.
        microphones.setSelectedDevice(laptop);
        System.out.println("Chosen by the user: " + microphones.getSelectedDevice().getName());
        System.out.println("Known devices: " + microphones.getAllKnownDevices());

        System.out.println("Windows-style menus: " + OSUtils.WINDOWS_STYLE_MENUS);

        FakePushBufferDataSource capture = new FakePushBufferDataSource(
            new AudioFormat(AudioFormat.LINEAR, 48000, 16, 1));
        capture.connect();
        for (Format format : capture.getFormatControls()[0].getSupportedFormats())
        {
            System.out.println("Capture format: " + format);
        }
        capture.disconnect();
    }
}
