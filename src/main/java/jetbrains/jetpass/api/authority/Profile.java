package jetbrains.jetpass.api.authority;

/**
 * Profile of a user.
 */
public interface Profile {
}
