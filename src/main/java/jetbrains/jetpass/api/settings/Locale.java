package jetbrains.jetpass.api.settings;

/**
 * Locale of the server.
 */
public interface Locale {
}
