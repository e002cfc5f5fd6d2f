package jetbrains.jetpass.api.authority.module;

import jetbrains.jetpass.api.NamedItem;

/**
 * Authentication module that provides services with authentication data.
 */
public interface AuthModule extends NamedItem {
}
