/*
 * Gives access to a global and a per-user configuration scope.
 */
package org.jitsi.service.configuration;

public interface ConfigurationService
{
    ScopedConfigurationService global();

    ScopedConfigurationService user();

    void setActiveUser(String user);

    String[] listUsers();
}
