package jetbrains.jetpass.api.authority;

import jetbrains.jetpass.api.NamedItem;

/**
 * Provides services with authentication data.
 *
 * @deprecated Use {@link jetbrains.jetpass.api.authority.module.AuthModule} instead
 */
@Deprecated
public interface AuthProvider extends NamedItem {
    /**
     * Returns absolute URL of the server or <code>null</code> if provider does not point to one.
     */
    String getServerUrl();

    /**
     * Returns a name of the provider type.
     */
    String getTypeName();

    /**
     * Provides groups that this provider automatically assigns to new users.
     */
    Iterable<? extends UserGroup> getAutoJoinGroups();
}
