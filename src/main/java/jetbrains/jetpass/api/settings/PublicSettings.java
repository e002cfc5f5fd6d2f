package jetbrains.jetpass.api.settings;

import org.jetbrains.annotations.Nullable;

/**
 * Setting for which the actual value should be publicly available
 *
 */

public interface PublicSettings extends Settings {
    /**
     * Every value here is nullable, so each reader needs a fallback.
     */
    @Nullable
    Locale getLocale();

    @Nullable
    Boolean isHubMottoHidden();

    @Nullable
    String getCompanyLogo();
}
