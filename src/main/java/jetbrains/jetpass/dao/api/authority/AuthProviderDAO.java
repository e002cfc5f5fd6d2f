package jetbrains.jetpass.dao.api.authority;

import jetbrains.jetpass.api.authority.AuthProvider;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.MutableDAO;
import jetbrains.jetpass.dao.api.NamedDAO;
import jetbrains.jetpass.sequence.Sequence;

/**
 * @deprecated Use {@link AuthModuleDAO} instead.
 */
@Deprecated
public interface AuthProviderDAO extends NamedDAO<AuthProvider>, MutableDAO<AuthProvider> {
    /**
     * <p>Obtains auth providers by auth type.</p>
     *
     * @param type auth provider type.
     * @return {@link jetbrains.jetpass.sequence.Sequence} of providers of specified type.
     */
    Sequence<AuthProvider> getByType(final String type);

    /**
     * Obtains auth provider by URL
     * @param url base URL of the provider to find
     * @return auth provider if it's found, {@code null} otherwise.
     */
    AuthProvider getByUrl(final String url);

    /**
     * Marks a group as auto-join for a specified auth provider
     * @param authProvider auth provider to mark.
     * @param group group to mark as auto-join for the specified auth provider.
     *
     * @throws jetbrains.jetpass.dao.api.DataAccessException in case there's some issues
     *                                                       in data access layer.
     */
    void addAutoJoinGroup(final AuthProvider authProvider,
                          final UserGroup group) throws DataAccessException;

    /**
     * Marks a group to be not auto-join for a specified auth provider.
     * @param authProvider auth provider to mark.
     * @param group group to mark as not auto-join for the specified auth provider.
     *
     * @throws jetbrains.jetpass.dao.api.DataAccessException in case there's some issues
     *                                                       in data access layer.
     */
    void removeAutoJoinGroup(final AuthProvider authProvider,
                             final UserGroup group) throws DataAccessException;
}
