package jetbrains.jetpass.api.security;

import jetbrains.jetpass.api.IdItem;

/**
 * Resource of a service that belongs to projects.
 */
public interface Resource extends IdItem {
}
