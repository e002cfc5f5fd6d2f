package jetbrains.jetpass.api.security;

import jetbrains.jetpass.api.NamedItem;

/**
 * Provides details about role that encloses sequence of permissions.
 *
 */
public interface Role extends NamedItem {
    /**
     * A separate string from the name; do not treat the two as interchangeable.
     */
    String getKey();

    String getDescription();

    Iterable<? extends Permission> getPermissions();

    /**
     * Returns true if this role is a 'Not Defined' role of any Team where this role is present
     * Such roles should not be assigned to users, they are used for Per-Team permissions.
     */
    Boolean isTeamRole();
}
