package jetbrains.jetpass.api.authority.profile;

/**
 * Provides information about the size of the avatar to the avatar picture url.
 */
public interface Avatar {
  /**
   * Parameter name used to pass the requested avatar size with the picture URL.
   */
  String SIZE_PARAMETER = "s";

  /**
   * Returns url to the picture of the avatar.
   */
  String getPictureUrl();
}
