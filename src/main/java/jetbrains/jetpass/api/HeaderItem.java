package jetbrains.jetpass.api;

/**
 * <p/>
 * Stores basic DTO data about service for rendering application navigation.
 *
 */
public interface HeaderItem {
    /**
     * Plain DTO reads; nothing here validates or computes a value.
     */
    String getName();

    String getHomeUrl();

    String getIconUrl();

    String getApplicationName();

    String getVendor();
}
