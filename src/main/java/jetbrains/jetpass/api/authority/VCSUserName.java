package jetbrains.jetpass.api.authority;

/**
 * VCS user name of a user.
 */
public interface VCSUserName {
}
