package jetbrains.jetpass.dao.api.authority;

import jetbrains.jetpass.api.authority.Profile;
import jetbrains.jetpass.api.authority.SshPublicKey;
import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.details.UserDetails;
import jetbrains.jetpass.api.authority.profile.DefaultAvatar;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.MutableDAO;
import jetbrains.jetpass.dao.api.NamedDAO;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DAO for users, adding guest and default-avatar access, user details, invitations, merging,
 * contact verification and SSH keys on top of the generic named and mutable access.
 */
public interface UserDAO extends NamedDAO<User>, MutableDAO<User>, AuthorityHolderDAO<User> {
    /**
     * The guest user is always available, so callers may use the result without a null check.
     */
    @NotNull
    User getGuest();

    /**
     * Returns the default avatar.
     */
    @NotNull
    DefaultAvatar getDefaultAvatar();

    /**
     * Adds user details to the corresponding user.
     * @param userId ID of the user.
     * @param userDetails details to add to the user with specified ID.
     * @return an attached instance of {@link UserDetails} added.
     * @throws DataAccessException in case of some issues in data access.
     */
    UserDetails addUserDetails(final String userId,
                               final UserDetails userDetails) throws DataAccessException;

    /**
     * Removes specified user details from specified user.
     * @param userId ID of the user to remove details from.
     * @param userDetailsId ID of the user details to remove.
     * @throws DataAccessException in case of some issues in data access.
     */
    void removeUserDetails(final String userId,
                           final String userDetailsId) throws DataAccessException;

    /**
     * Invites a user by specified email
     * @param email email to invite a user with.
     * @throws jetbrains.jetpass.dao.api.DataAccessException in case there's some issues
     *                                                       in data access layer.
     */
    User invite(final String email) throws DataAccessException;

    /**
     * Merges specified users into one using given parameters.
     * @param users users to merge. Must not be empty.
     * @param login login of newly created merged user. If not specified, then in case there's only one
     *              non-conflicting login among all the users being merged - this login is used. In all
     *              other cases - error should be thrown.
     * @param name name of newly created merged user. If not specified, then in case there's only one
     *             non-conflicting name among all the users being merged - this name is used. In all other
     *             cases - error should be thrown.
     * @param resolveConflicts if {@code true}, and consistency of result user is endangered, then
     *                         conflicts must be resolved on the service level. If timestamps of some
     *                         field of some authentication module is earlier than possible replacement -
     *                         replacement wins. If it is impossible to resolve conflicts this way - some
     *                         random value is chosen. If there's no value in all users - the same error
     *                         type as in case when {@code resolveConflicts} argument is false is to be
     *                         thrown.
     * @return result user if merge is performed successfully, {@code null} if {@code resolveConflicts} is
     *         {@code false}, and merge is impossible without conflicts resolving. In all other cases
     *         an appropriate {@link DataAccessException} should be thrown.
     */
    @Nullable
    User merge(final Iterable<User> users,
               final String login,
               final String name,
               final String email,
               final String password,
               final Boolean resolveConflicts) throws DataAccessException;

    /**
     * Verifies the given email as a contact for the given profile and returns a profile. The call
     * may fail with a DataAccessException.
     */
    Profile verifyContact(final String email, final Profile profile) throws DataAccessException;

    /**
     * Attaches the key to the user with the given ID and returns the key as stored.
     */
    SshPublicKey addSshPublicKey(final String userId, final SshPublicKey key) throws DataAccessException;

    /**
     * Removal takes the key as a string, while addSshPublicKey takes an SshPublicKey object, so
     * callers identify the key to remove by its string form.
     */
    void removeSshPublicKey(final String userId, final String key) throws DataAccessException;
}
