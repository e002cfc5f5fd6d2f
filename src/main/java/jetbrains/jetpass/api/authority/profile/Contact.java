package jetbrains.jetpass.api.authority.profile;

/**
 * Contact information of a user.
 */
public interface Contact {
}
