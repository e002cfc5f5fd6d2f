package jetbrains.jetpass.api.authority;

import jetbrains.jetpass.api.NamedItem;
import jetbrains.jetpass.api.security.ProjectRole;
import jetbrains.jetpass.api.security.SpaceRole;

/**
 * Provides object with authority data.
 *
 */

public interface AuthorityHolder extends NamedItem {
    /**
     * Returns roles assigned to this holder.
     */
    @Deprecated
    Iterable<? extends SpaceRole> getRoles();

    /**
     * Returns project roles assigned to this holder.
     */
    Iterable<? extends ProjectRole> getProjectRoles();
}
