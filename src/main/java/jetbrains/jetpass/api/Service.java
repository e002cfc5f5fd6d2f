package jetbrains.jetpass.api;

import jetbrains.jetpass.api.authority.AuthorityHolder;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.api.settings.LicenseSettings;

import org.jetbrains.annotations.Nullable;

/**
 * Represents any Jetpass integrated service.
 *
 */
public interface Service extends AuthorityHolder {
  /**
   * Literal colon-prefixed tokens; any code filling the user or group URI patterns must match them
   * exactly, case included.
   */
  String ID_REPLACEMENT_PATTERN = ":id";
  String LOGIN_REPLACEMENT_PATTERN = ":login";
  String NAME_REPLACEMENT_PATTERN = ":name";

  /**
   * Displayable version of this service (like 7.0.0).
   */
  String getVersion();

  /**
   * Name of service vendor (like JetBrains).
   */
  String getVendor();

  /**
   * Returns server url of the root page.
   */
  String getHomeUrl();

  /**
   * Returns url of user's home page.
   */
  String getUserUriPattern();

  /**
   * Returns url of group's home page.
   */
  String getGroupUriPattern();

  /**
   * Obtains redirect URI for this service.
   */
  Iterable<String> getRedirectUris();

  /**
   * Obtains secret for this service.
   */
  String getSecret();

  /**
   * Name of this service (e.g. - the name of the project)
   */
  String getApplicationName();

  /**
   * Returns url of the service icon.
   */
  String getIconUrl();

  /**
   * Returns all resources known to this service.
   */
  Iterable<? extends Resource> getResources();

  /**
   * Returns all permissions known to this service.
   */
  Iterable<? extends Permission> getPermissions();

  /**
   * Returns default roles of this service.
   */
  Iterable<? extends Role> getDefaultRoles();

  /**
   * Returns groups that are visible inside header.
   */
  Iterable<? extends UserGroup> getHeaderVisibleGroups();

  /** return the license settings */
  @Nullable
  LicenseSettings getLicenseSettings();

  /**
   * @return API services
   */
  @Deprecated
  Iterable<? extends ServiceAPI> getApis();

  /**
   * @return true if service is verified
   */
  @Deprecated
  Boolean isVerified();

  /** @return true if service is trusted */
  Boolean isTrusted();
}
