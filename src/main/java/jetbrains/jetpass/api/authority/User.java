package jetbrains.jetpass.api.authority;

import java.util.Calendar;

import jetbrains.jetpass.api.authority.details.UserDetails;
import jetbrains.jetpass.api.authority.profile.Avatar;
import jetbrains.jetpass.api.authority.profile.Contact;

import org.jetbrains.annotations.NotNull;

/**
 * Provides details about user in the server.
 *
 */
public interface User extends AuthorityHolder {
    /**
     * Returns current login of this user.
     */
    String getLogin();

    /**
     * Deprecated yet still NotNull, so implementations must keep returning an avatar.
     */
    @Deprecated
    @NotNull
    Avatar getAvatar();

    /**
     * Unannotated, unlike getAvatar, so callers should not assume a profile is present.
     */
    Profile getProfile();

    /**
     * Contact information of this user.
     */
    @Deprecated
    Iterable<? extends Contact> getContacts();

    /**
     * Groups user is a direct member.
     */
    Iterable<? extends UserGroup> getGroups();

    /**
     * Returns details of all authentication modules for this user.
     */
    Iterable<? extends UserDetails> getDetails();

    /**
     * Returns user VCS user name
     */
    Iterable<? extends VCSUserName> getVCSUserNames();


    /**
     * Returns SSH public keys of this user
     */
    Iterable<? extends SshPublicKey> getSshPublicKeys();


    /**
     * Returns true if a user is blocked in this space
     */
    Boolean isBanned();

    /**
     * Returns true if this user is a guest user.
     */
    Boolean isGuest();

    /**
     * Timestamp of user.creation.
     */
    @NotNull
    Calendar getCreationTime();
}
