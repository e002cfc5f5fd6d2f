package jetbrains.jetpass.api.authority.details;

import java.util.Calendar;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.api.authority.AuthProvider;
import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.module.AuthModule;
import jetbrains.jetpass.api.authority.profile.EmailContact;

/**
 * Authentication details for specific user, like login in JIRA or first name in LDAP server.
 *
 */
public interface UserDetails extends IdItem {
    /**
     * The owning user; User.getDetails lists one entry per authentication module.
     */
    User getUser();

    /**
     * Null if no emails for the user in this details
     */
    EmailContact getEmail();

    /**
     * The module itself, while getAuthModuleName replaces the deprecated getProvider.
     */
    AuthModule getAuthModule();

    String getAuthModuleName();

    /**
     * Null if was not logged in
     */
    Calendar getLastAccessTime();

    /**
     * Null if was not logged in
     */
    String getLastAccessAddress();


    /**
     * Null if was not logged in
     */
    String getLastAccessUserAgent();

    /**
     * @deprecated use {@link #getAuthModuleName()} instead
     */
    @Deprecated
    AuthProvider getProvider();
}
