/*
 * Exposes the license name, the key, the parsed license details and the owning service, each
 * possibly null; the nested info type holds the license fields, all declared non-null.
 */
package jetbrains.jetpass.api.settings;

import java.util.Calendar;

import jetbrains.jetpass.api.Service;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings related to application license - name of the license and key
 *
 */
public interface LicenseSettings extends Settings {
  interface LicenseInfo {
    @NotNull
    Integer getProduct();

    @NotNull
    Integer getLicenseType();

    @NotNull
    Integer getMajorVersion();

    @NotNull
    Integer getMinorVersion();

    @NotNull
    Integer getBuildNumber();

    @NotNull
    Integer getUserCount();

    @NotNull
    Calendar getExpirationDate();

    @NotNull
    Calendar getFreeUpdateEnd();

    @NotNull
    Boolean isHosted();

    @NotNull
    Boolean isChangeYouTrackLogoForbidden();

    @NotNull
    Boolean isGuestBanForbidden();
  }

  @Nullable
  String getLicenseName();

  @Nullable
  String getLicenseKey();

  @Nullable
  LicenseInfo getLicenseInfo();

  /**
   * The service this license belongs to; Service in turn returns these settings from
   * getLicenseSettings.
   */
  @Nullable
  Service getService();
}
