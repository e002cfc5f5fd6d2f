package jetbrains.jetpass.api.authority.profile;

/**
 * Email contact of a user.
 */
public interface EmailContact extends Contact {
}
