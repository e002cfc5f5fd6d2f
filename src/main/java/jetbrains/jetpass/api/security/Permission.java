package jetbrains.jetpass.api.security;

import jetbrains.jetpass.api.NamedItem;

/**
 * Permission that roles enclose.
 */
public interface Permission extends NamedItem {
    /**
     * Returns true if this permission, once granted in any project, applies to every project.
     */
    Boolean isGlobal();
}
