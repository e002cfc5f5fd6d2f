package jetbrains.jetpass.api;

/**
 * Provides DTO with unique key.
 */
public interface KeyItem {
    String getKey();
}
