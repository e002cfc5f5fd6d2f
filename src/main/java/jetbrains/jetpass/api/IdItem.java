package jetbrains.jetpass.api;

/**
 * Provides DTO with id. This should be Data Transfer Object.
 *
 */

public interface IdItem {
    String getId();

    /**
     * Other ids this item is also known by, besides getId.
     */
    Iterable<String> getAliasIds();
}
