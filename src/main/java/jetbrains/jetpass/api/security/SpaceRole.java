package jetbrains.jetpass.api.security;

/**
 * @deprecated Use {@link ProjectRole} instead.
 */
@Deprecated
public interface SpaceRole {
}
