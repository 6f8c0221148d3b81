/*
 * Keeps the selected device of one data flow in step with the user's remembered preferences. The
 * remembered list is read afresh from the user configuration on each refresh, choice or listing,
 * so besides the active list and the selection the configuration is the only shared state.
 * setActiveDevices and setSelectedDevice both end in select, which stores the new device and, when
 * asked, announces a change to the DeviceSystemProperties. Property names are built by handing
 * getPropDevice plus a suffix to that same object.
 */
package org.jitsi.impl.neomedia.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.media.MediaLocator;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.configuration.ScopedConfigurationService;

/**
 * Chooses the device to use among the active devices of one data flow, following the devices
 * that the user has preferred before, as remembered in the user configuration.
 * <p>
 * The remembered devices are stored most preferred first, as
 * {@code ["name:<name> uid:<uid1>;<uid2>", "name:<other> uid:<uid3>"]}, or in the legacy format
 * {@code ["<name>", "<other>"]}, which holds names only.
 */
public abstract class DeviceListManager
{
    /**
     * An entry of the remembered devices: the name, then the UIDs of the devices of that name.
     */
    private static final Pattern sEntryPattern
        = Pattern.compile("\"name:([^\"]*) uid:([^\"]*)\"");

    /**
     * An entry of the remembered devices in the legacy format: the name alone.
     */
    private static final Pattern sLegacyEntryPattern = Pattern.compile("\"([^\"]*)\"");

    /**
     * The properties of the device system, which name the configuration properties and hear of
     * a changed selection.
     */
    private final DeviceSystemProperties mDeviceSystemProperties;

    /**
     * The configuration whose user scope remembers the preferred devices.
     */
    private final ConfigurationService mConfigurationService;

    /**
     * The active devices, in the order they were given.
     */
    private List<Device> mActiveDevices = new ArrayList<>();

    /**
     * The selected device, or {@code null} if none is.
     */
    private Device mSelectedDevice;

    /**
     * Creates a device list manager.
     *
     * @param deviceSystemProperties the properties of the device system
     * @param configurationService the configuration that remembers the preferred devices
     */
    public DeviceListManager(DeviceSystemProperties deviceSystemProperties,
        ConfigurationService configurationService)
    {
        mDeviceSystemProperties = deviceSystemProperties;
        mConfigurationService = configurationService;
    }

    /**
     * Returns the part of the property names that stands for the devices of this manager.
     *
     * @return the device property name, e.g. {@code captureDevice}
     */
    protected abstract String getPropDevice();

    /**
     * Returns the data flow of the devices of this manager.
     *
     * @return the data flow
     */
    protected abstract DataFlow getDataflowType();

    /**
     * Replaces the active devices and refreshes the selection, announcing a changed one.
     *
     * @param activeDevices the devices that are active now
     */
    public void setActiveDevices(List<Device> activeDevices)
    {
        // Copied, so later changes to the caller's list do not reach the manager; a view handed
        // out earlier by getActiveDevices keeps showing the replaced list.
        mActiveDevices = new ArrayList<>(activeDevices);
        getAndRefreshSelectedDevice(true);
    }

    /**
     * Returns the active devices, in the order they were given.
     *
     * @return the active devices; empty if there are none
     */
    public List<Device> getActiveDevices()
    {
        return Collections.unmodifiableList(mActiveDevices);
    }

    /**
     * Finds the active device with a locator.
     *
     * @param locator the locator of the device
     * @return the active device with that locator, or {@code null} if none has it
     */
    public Device getDevice(MediaLocator locator)
    {
        // Matching uses Objects.equals on the locators, so a null locator matches a device whose
        // locator is null; the first match in list order wins.
        return mActiveDevices.stream()
            .filter(device -> Objects.equals(device.getLocator(), locator))
            .findFirst()
            .orElse(null);
    }

    /**
     * Returns the selected device, without refreshing the selection.
     *
     * @return the selected device, or {@code null} if none is
     */
    public Device getSelectedDevice()
    {
        return mSelectedDevice;
    }

    /**
     * Refreshes the selection: the most preferred remembered device that is active, else the
     * selected device while it is active, else the first active device.
     *
     * @param announce whether a changed selection is announced to the device system
     * @return the selected device, or {@code null} if no device is active
     */
    public Device getAndRefreshSelectedDevice(boolean announce)
    {
        Device selectedDevice = null;
        // Entries are tried most preferred first, and the first that yields an active device wins.
        // For example, with Headset then Webcam Mic remembered and only the webcam active, the
        // Headset entry gives null and the loop goes on.
        for (Map.Entry<String, List<String>> entry : getRememberedDevices().entrySet())
        {
            selectedDevice = findActiveDevice(entry.getKey(), entry.getValue());
            if (selectedDevice != null)
            {
                break;
            }
        }
        if (selectedDevice == null)
        {
            // contains compares by UID, so the selection survives a new active list that holds a
            // device with its UID, but the old Device object is kept rather than the one in the
            // list. With no active devices the result is null.
            selectedDevice = mActiveDevices.contains(mSelectedDevice) ? mSelectedDevice
                : mActiveDevices.isEmpty() ? null : mActiveDevices.get(0);
        }
        select(selectedDevice, announce);
        return selectedDevice;
    }

    /**
     * Selects the device that the user has chosen and remembers it as the most preferred one,
     * announcing a changed selection.
     *
     * @param device the chosen device
     */
    public void setSelectedDevice(Device device)
    {
        // Reading before writing keeps the other remembered entries, in their order, behind the
        // chosen one.
        Map<String, List<String>> rememberedDevices = getRememberedDevices();
        List<String> uids = new ArrayList<>();
        // The chosen UID goes first and the other remembered UIDs of the same name follow without
        // it; e.g. Headset remembered with [a, b] and chosen with b becomes [b, a].
        uids.add(device.getUID());
        for (String uid : rememberedDevices.getOrDefault(device.getName(), List.of()))
        {
            if (!uid.equals(device.getUID()))
            {
                uids.add(uid);
            }
        }
        // Without this removal, putAll would overwrite the new UID list with the old one, though
        // the name would still come first.
        rememberedDevices.remove(device.getName());

        Map<String, List<String>> preferences = new LinkedHashMap<>();
        preferences.put(device.getName(), uids);
        preferences.putAll(rememberedDevices);
        // Always written in the current format, so once it holds an entry the legacy property is
        // no longer read; e.g. ["name:Headset uid:b;a", "name:Webcam Mic uid:cam-1"].
        mConfigurationService.user().setProperty(
            getPropertyName("_list2"),
            preferences.entrySet().stream()
                .map(entry -> "\"name:" + entry.getKey() + " uid:"
                    + String.join(";", entry.getValue()) + "\"")
                .collect(Collectors.joining(", ", "[", "]")));

        // The device is selected even if it is not active; the next refresh picks it again only if
        // one of its UIDs or its name is active.
        select(device, true);
    }

    /**
     * Maps the name of each remembered and each active device, most preferred first, to the UID
     * of the active device of that name, or to {@code null} if none is active. Where several
     * active devices share a name, each has a key of its own that starts with the name.
     *
     * @return the UIDs of the known devices by name
     */
    public Map<String, String> getAllKnownDevices()
    {
        // Remembered names come first in preference order, then the names of active devices not
        // yet seen, in list order; the set drops repeats.
        Set<String> names = new LinkedHashSet<>(getRememberedDevices().keySet());
        mActiveDevices.forEach(device -> names.add(device.getName()));

        Map<String, String> knownDevices = new LinkedHashMap<>();
        for (String name : names)
        {
            List<Device> devices = mActiveDevices.stream()
                .filter(device -> device.getName().equals(name))
                .collect(Collectors.toList());
            // A remembered name with no active device maps to null. Further active devices of the
            // same name get keys numbered from 2; e.g. two active USB Mic devices with uids u1 and
            // u2 give USB Mic to u1 and USB Mic (2) to u2.
            knownDevices.put(name, devices.isEmpty() ? null : devices.get(0).getUID());
            for (int i = 1; i < devices.size(); i++)
            {
                knownDevices.put(name + " (" + (i + 1) + ")", devices.get(i).getUID());
            }
        }
        return knownDevices;
    }

    /**
     * Selects a device.
     *
     * @param device the device to select, or {@code null}
     * @param announce whether a changed selection is announced to the device system
     */
    private void select(Device device, boolean announce)
    {
        Device oldDevice = mSelectedDevice;
        mSelectedDevice = device;
        // Comparison is by UID, so replacing the selection with another object of the same UID, or
        // null with null, announces nothing.
        if (announce && !Objects.equals(oldDevice, device))
        {
            // The announced property is the bare getPropDevice name, not the full configuration
            // name.
            mDeviceSystemProperties.propertyChange(getPropDevice(), oldDevice, device);
        }
    }

    /**
     * Finds the active device that a remembered entry stands for: the first one of its UIDs that
     * is active, else the first active device of its name.
     *
     * @param name the remembered name
     * @param uids the remembered UIDs of that name, most preferred first
     * @return the active device, or {@code null} if none matches
     */
    private Device findActiveDevice(String name, List<String> uids)
    {
        // All remembered UIDs are tried, in their stored order, before any name, so a device
        // remembered by UID is found even if its name has changed.
        for (String uid : uids)
        {
            for (Device device : mActiveDevices)
            {
                if (uid.equals(device.getUID()))
                {
                    return device;
                }
            }
        }
        // Legacy entries have no UIDs and reach only this name match; with several active devices
        // of that name, the first in list order is taken.
        for (Device device : mActiveDevices)
        {
            if (name.equals(device.getName()))
            {
                return device;
            }
        }
        return null;
    }

    /**
     * Reads the remembered devices from the user configuration, from the legacy property where
     * the current one holds none.
     *
     * @return the remembered UIDs by name, most preferred first; legacy names have no UIDs
     */
    private Map<String, List<String>> getRememberedDevices()
    {
        ScopedConfigurationService config = mConfigurationService.user();
        Map<String, List<String>> rememberedDevices
            = parseRememberedDevices(sEntryPattern, config.getString(getPropertyName("_list2")));
        // The legacy property is read only when the current one is unset or holds no entry of the
        // current form.
        if (rememberedDevices.isEmpty())
        {
            rememberedDevices = parseRememberedDevices(
                sLegacyEntryPattern, config.getString(getPropertyName("_list")));
        }
        return rememberedDevices;
    }

    /**
     * Parses a list of remembered devices.
     *
     * @param entryPattern the pattern of one entry: the name, then the UIDs if there are any
     * @param value the stored list, or {@code null}
     * @return the UIDs by name, in the stored order
     */
    private static Map<String, List<String>> parseRememberedDevices(
        Pattern entryPattern, String value)
    {
        Map<String, List<String>> rememberedDevices = new LinkedHashMap<>();
        // A null value parses as empty text, giving an empty map.
        Matcher matcher = entryPattern.matcher(value == null ? "" : value);
        while (matcher.find())
        {
            List<String> uids
                = rememberedDevices.computeIfAbsent(matcher.group(1), name -> new ArrayList<>());
            // The legacy pattern has only one group, so its entries keep an empty UID list.
            if (matcher.groupCount() > 1)
            {
                for (String uid : matcher.group(2).split(";"))
                {
                    // Empty pieces are skipped, so uid: with nothing after it yields no UID, and
                    // a;;b yields a and b.
                    if (!uid.isEmpty())
                    {
                        uids.add(uid);
                    }
                }
            }
        }
        return rememberedDevices;
    }

    /**
     * Returns the configuration property name of this manager's devices with a suffix.
     *
     * @param suffix the suffix, e.g. {@code _list2}
     * @return the full property name
     */
    private String getPropertyName(String suffix)
    {
        // With the example's properties, captureDevice and the suffix _list2 give
        // audio.captureDevice_list2.
        return mDeviceSystemProperties.getPropertyName(getPropDevice() + suffix);
    }
}
