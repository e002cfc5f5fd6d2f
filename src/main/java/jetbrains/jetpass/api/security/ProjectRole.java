package jetbrains.jetpass.api.security;

import jetbrains.jetpass.api.IdItem;

/**
 * Intersection of project and role.
 *
 */
public interface ProjectRole extends IdItem {
    /**
     * Together with getRole this forms one project and role pair.
     */
    Project getProject();

    Role getRole();
}
