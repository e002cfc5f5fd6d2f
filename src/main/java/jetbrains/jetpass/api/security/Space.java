package jetbrains.jetpass.api.security;

import jetbrains.jetpass.api.IdItem;

/**
 * @deprecated Use {@link Project} instead.
 */
@Deprecated
public interface Space extends IdItem {
}
