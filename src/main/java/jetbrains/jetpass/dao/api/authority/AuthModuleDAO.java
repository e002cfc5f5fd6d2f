package jetbrains.jetpass.dao.api.authority;

import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.authority.details.UserDetails;
import jetbrains.jetpass.api.authority.module.AuthModule;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.MutableDAO;
import jetbrains.jetpass.dao.api.NamedDAO;
import jetbrains.jetpass.sequence.Sequence;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DAO for authentication modules, adding lookup by base URL or type, auto-join group marking, and
 * credential checks on top of the generic named and mutable access.
 */
public interface AuthModuleDAO extends MutableDAO<AuthModule>, NamedDAO<AuthModule> {
    /**
     * Gets the authentication module that is serving requests with specified URL as base
     * @param url base URL of the module to look for.
     * @return an authentication module that is serving requests with specified URL as base.
     */
    AuthModule getByUrl(final String url);

    /**
     * Gets authentication modules by authentication type.
     * @param type type of the authentication modules to get.
     * @return a {@link Sequence} of authentication modules with specified type.
     */
    Sequence<AuthModule> getByType(final String type);

    /**
     * Marks a group as auto-join for a specified authentication module
     * @param authModule authentication module to mark.
     * @param group group to mark as auto-join for the specified authentication module.
     * @throws jetbrains.jetpass.dao.api.DataAccessException in case there's some issues in data
     *                                                       access layer.
     */
    void addAutoJoinGroup(final AuthModule authModule,
                          final UserGroup group) throws DataAccessException;

    /**
     * Marks a group to be not auto-join for a specified authentication module.
     * @param authModule authentication module to mark.
     * @param group group to mark as not auto-join for the specified authentication module.
     * @throws jetbrains.jetpass.dao.api.DataAccessException in case there's some issues in data
     *                                                       access layer.
     */
    void removeAutoJoinGroup(final AuthModule authModule,
                             final UserGroup group) throws DataAccessException;

    /**
     * Resolves a pair of login/password in context of given authentication module.
     * @param authModule authentication module in context of which login/password pair should be
     *                   resolved.
     * @param login login string, may be a username, or an e-mail, or some other form of unique
     *              string identifier of user.
     * @param password password to check for specified login.
     * @return resolved user details of specified user in context of authentication module, or
     *         {@code null} if either there's no match in specified authentication module, or
     *         password is not matched.
     * @throws jetbrains.jetpass.dao.api.DataAccessException in case there's some issues
     *                                                       in data access layer.
     */
    UserDetails resolve(final AuthModule authModule,
                        final String login,
                        final String password) throws DataAccessException;

    /**
     * Unlike resolve, this never returns null, so a login that fails has to be signalled by a
     * DataAccessException.
     */
    @NotNull
    User login(@NotNull final String login,
               @NotNull final String password) throws DataAccessException;

    /**
     * Same contract as the two-argument form, but also takes a code, which may be null. The result
     * is still never null, so failure surfaces as a DataAccessException.
     */
    @NotNull
    User login(@NotNull final String login,
               @NotNull final String password,
               @Nullable final String code) throws DataAccessException;
}
