package jetbrains.jetpass.api.settings;

/**
 * Base of all settings.
 */
public interface Settings {
}
