package jetbrains.jetpass.api;

/**
 * API exposed by a service.
 */
@Deprecated
public interface ServiceAPI {
}
