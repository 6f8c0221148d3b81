package org.jitsi.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Optional;

/**
 * A utility class with handy functions for checking operating system types and
 * versions.
 */

public class OSUtils
{
    private static final Logger sLog = Logger.getLogger(OSUtils.class);

    public static boolean IS_32_BIT;

    public static boolean IS_64_BIT;

    public static boolean IS_MAC;

    public static final boolean IS_MAC32;

    public static final boolean IS_MAC64;

    public static boolean IS_WINDOWS;

    public static final boolean IS_WINDOWS32;

    public static final boolean IS_WINDOWS64;

    public static boolean IS_WINDOWS_VISTA;

    public static boolean IS_WINDOWS_7;

    public static boolean IS_WINDOWS_8;

    public static boolean IS_WINDOWS_10;

    /**
     * Whether Windows-style menus are used: always on Windows, on Mac unless
     * the Mac model is known not to need them, never elsewhere.
     */
    public static boolean WINDOWS_STYLE_MENUS;

    /**
     * Runs once, at class load. Flags come from os.name and the VM data model. The combined Mac
     * and Windows bitness flags are computed last, because they depend on both groups set above.
     */
    static
    {
        String osName = getOSName();

        sLog.info("Working out OS from " + osName);

        if (osName == null) {
            IS_MAC = false;
            IS_WINDOWS = false;
            IS_WINDOWS_VISTA = false;
            IS_WINDOWS_7 = false;
            IS_WINDOWS_8 = false;
            IS_WINDOWS_10 = false;
            WINDOWS_STYLE_MENUS = false;
        }
        else if (osName.startsWith("Mac"))
        {
            IS_MAC = true;
            IS_WINDOWS = false;
            IS_WINDOWS_VISTA = false;
            IS_WINDOWS_7 = false;
            IS_WINDOWS_8 = false;
            IS_WINDOWS_10 = false;
            // Runs sysctl only on Mac, during class initialisation.
            WINDOWS_STYLE_MENUS = useWindowsStyleMenusOnMac(getMacModel());

        }
        else if (osName.startsWith("Windows"))
        {
            IS_MAC = false;
            IS_WINDOWS = true;
            // These are substring tests on os.name, not exact version matches. For example, any
            // name containing "8" sets IS_WINDOWS_8.
            IS_WINDOWS_VISTA = (osName.indexOf("Vista") != -1);
            IS_WINDOWS_7 = (osName.indexOf("7") != -1);
            IS_WINDOWS_8 = (osName.indexOf("8") != -1);
            IS_WINDOWS_10 = (osName.indexOf("10") != -1);
            WINDOWS_STYLE_MENUS = true;
        }
        else
        {
            IS_MAC = false;
            IS_WINDOWS = false;
            IS_WINDOWS_VISTA = false;
            IS_WINDOWS_7 = false;
            IS_WINDOWS_8 = false;
            IS_WINDOWS_10 = false;
            WINDOWS_STYLE_MENUS = false;
        }

        /*
         * The bitness is taken from the Java VM's data model.
         */
        String osArch = System.getProperty("sun.arch.data.model");

        if (osArch == null)
        {
            /*
             * Without a data model property, assume 32-bit.
             */
            IS_32_BIT = true;
            IS_64_BIT = false;
        }
        else if (osArch.indexOf("32") != -1)
        {
            IS_32_BIT = true;
            IS_64_BIT = false;
        }
        else if (osArch.indexOf("64") != -1)
        {
            IS_32_BIT = false;
            IS_64_BIT = true;
        }
        else
        {
            // A data model mentioning neither 32 nor 64 leaves both flags false, so all four
            // combined flags below are false too.
            IS_32_BIT = false;
            IS_64_BIT = false;
        }

        IS_MAC32 = (IS_MAC && IS_32_BIT);
        IS_MAC64 = (IS_MAC && IS_64_BIT);
        IS_WINDOWS32 = (IS_WINDOWS && IS_32_BIT);
        IS_WINDOWS64 = (IS_WINDOWS && IS_64_BIT);
    }

    /**
     * Returns the operating system name.
     *
     * @return the operating system name
     */
    private static String getOSName()
    {
        return System.getProperty("os.name");
    }

    /**
     * Returns the Mac model identifier.
     *
     * @return The Mac model identifier, e.g., {@code MacBookPro12,1}.
     */
    private static Optional<String> getMacModel()
    {
        BufferedReader input = null;
        Optional<String> macModel = Optional.empty();
        try
        {
            Process p  = Runtime.getRuntime().exec("sysctl -n hw.model");

            // Waits for sysctl to exit before reading its output. A non-zero exit code leaves the
            // result empty.
            int result = p.waitFor();
            if (result == 0)
            {
                input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                // readLine returns null when there is no output, which becomes an empty Optional.
                macModel = Optional.ofNullable(input.readLine());
            }
        }
        catch(IOException | InterruptedException e)
        {
            // Nothing to do.
        }
        finally
        {
            try
            {
                if (input != null)
                {
                    input.close();
                }
            }
            catch (IOException e)
            {
                // Nothing to do;
            }
        }

        return macModel;
    }

    /**
     * Whether or not a Mac model belongs to the blacklist and cannot use native
     * menus.
     *
     * @param macModel A Mac model identifier, e.g., {@code MacBookPro12,1}.
     *
     * @return whether the Mac model is blacklisted, or empty if no version
     * info could be made from it.
     */
    private static Optional<Boolean> macModelIsBlacklisted(String macModel)
    {
        sLog.info("Check blacklist with Mac model string: " + macModel);
        Optional<MacVersionInfo> macVersionInfo = MacVersionInfo.makeVersionInfo(macModel);
        // Empty when MacVersionInfo can't build version info from the string. The caller treats
        // that the same as an unknown model.
        return macVersionInfo
            .map(MacVersionInfo::versionIsBlacklisted);
    }

    /**
     * Whether or not to use Windows-style menus on Mac. We use Windows-style
     * menus when the Mac model is not available as a precaution.
     *
     * @param macModel The Mac model identifier, e.g., {@code MacBookPro12,1}.
     *  When not set, we'll use Windows-style menus to be on the safe side.
     *
     * @return {@code true} if Windows-style menus must be used.
     *
     * @see OSUtils#WINDOWS_STYLE_MENUS
     */
    protected static boolean useWindowsStyleMenusOnMac(
        Optional<String> macModel)
    {
        // flatMap collapses both a missing model and an unparseable one to empty. Both then reach
        // the true fallback, so "wrong-format," gives true.
        Optional<Boolean> macBlacklisted = macModel
            .flatMap(OSUtils::macModelIsBlacklisted);

        return macBlacklisted
            .orElse(true); // Safe fallback.
    }
}
