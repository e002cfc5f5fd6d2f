package jetbrains.jetpass.api.authority;

import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.Space;

/**
 * Represents a group of users and other groups in this space.
 *
 */
public interface UserGroup extends AuthorityHolder {
    String getDescription();

    String getIconUrl();

    /**
     * Returns true if new users of this space are automatically added to the group.
     */
    Boolean isAutoJoin();

    /**
     * Returns true if this group has all users in this space as it's direct memebers.
     * <p/>
     * This group has no explict members but contains all space users.
     */
    Boolean isAllUsers();

    /**
     * Unannotated, so callers should be ready for a null parent.
     */
    UserGroup getParent();

    /**
     * Returns all groups known to this group.
     */
    Iterable<? extends UserGroup> getSubgroups();

    /**
     * Returns all users known to this group.
     */
    Iterable<? extends User> getUsers();

    /**
     * Count all users that know to this group.
     */
    Integer getUserCount();

    /**
     * Return the parent space.
     *
     * @deprecated Use {@link #getProject()} instead.
     */
    @Deprecated
    Space getSpace();

    /**
     * Replacement for the deprecated getSpace; use this in new code.
     */
    Project getProject();
}
