/*
 * Serves two separate in-memory scopes, one global and one user, both created once in the
 * constructor. Choosing an active user changes nothing, so user() always returns the same scope.
 */
package org.jitsi.service.configuration;

public class DummyConfigurationService implements ConfigurationService
{

    private ScopedConfigurationService mGlobalConfigService;

    private ScopedConfigurationService mUserConfigService;

    public DummyConfigurationService()
    {
        mGlobalConfigService = new DummyScopedConfigurationService();
        mUserConfigService = new DummyScopedConfigurationService();
    }

    @Override
    public ScopedConfigurationService global()
    {
        return mGlobalConfigService;
    }

    @Override
    public ScopedConfigurationService user()
    {
        return mUserConfigService;
    }

    @Override
    public void setActiveUser(String user)
    {
    }

    /**
     * Returns null rather than an empty array, so callers must check for null.
     */
    @Override
    public String[] listUsers()
    {
        return null;
    }

}
