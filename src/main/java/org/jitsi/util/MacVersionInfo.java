/*
 * Parses a Mac model identifier into its letter family and numeric major version, and decides from
 * them whether the model is blacklisted. makeVersionInfo is the only way to build an instance, so
 * every instance has passed the pattern. versionIsBlacklisted then compares the stored pair and
 * ignores the minor version.
 */
package org.jitsi.util;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The family and major version of a Mac model, parsed from a model identifier such as
 * {@code MacBookPro12,1}.
 */
public class MacVersionInfo
{
    /**
     * A model identifier: the family, the major version, a comma and the minor version.
     */
    private static final Pattern sModelPattern = Pattern.compile("([A-Za-z]+)(\\d+),(\\d+)");

    /**
     * The family of the Mac models whose native menus are not used.
     */
    private static final String sBlacklistedFamily = "MacBookPro";

    /**
     * The model family, e.g. {@code MacBookPro}.
     */
    private final String mFamily;

    /**
     * The major version of the model, e.g. 12 for {@code MacBookPro12,1}.
     */
    private final int mMajorVersion;

    /**
     * Creates the version info of a model.
     *
     * @param family the model family
     * @param majorVersion the major version of the model
     */
    private MacVersionInfo(String family, int majorVersion)
    {
        mFamily = family;
        mMajorVersion = majorVersion;
    }

    /**
     * Parses a Mac model identifier.
     *
     * @param macModel a Mac model identifier, e.g. {@code MacBookPro12,1}
     * @return its version info, or empty if the identifier does not have the expected form
     */
    public static Optional<MacVersionInfo> makeVersionInfo(String macModel)
    {
        // matches() must cover the whole identifier, so "MacBookPro13,2" gives family MacBookPro
        // and major version 13, while "MacBookPro13" without the comma, or any text around the
        // identifier, gives empty.
        Matcher matcher = sModelPattern.matcher(macModel);
        if (!matcher.matches())
        {
            return Optional.empty();
        }
        return Optional.of(
            new MacVersionInfo(matcher.group(1), Integer.parseInt(matcher.group(2))));
    }

    /**
     * Whether this model cannot use native menus: the MacBook Pro models of 2016 and 2017,
     * major versions 13 and 14.
     *
     * @return {@code true} if the model is blacklisted
     */
    public boolean versionIsBlacklisted()
    {
        // The family is compared exactly, so "iMac14,2" is not blacklisted even though its major
        // version is 14.
        return sBlacklistedFamily.equals(mFamily)
            && (mMajorVersion == 13 || mMajorVersion == 14);
    }
}
