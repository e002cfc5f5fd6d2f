package jetbrains.jetpass.api.security;

/**
 * Team of a project.
 */
public interface Team {
}
