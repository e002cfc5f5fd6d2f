package jetbrains.jetpass.api;

/**
 * Provides DTO with id and name.
 */
public interface NamedItem extends IdItem {
    String getName();
}
