package jetbrains.jetpass.api.authority.profile;

/**
 * Avatar shown for users that have none of their own.
 */
public interface DefaultAvatar extends Avatar {
}
