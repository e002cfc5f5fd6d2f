package jetbrains.jetpass.api.security;

import jetbrains.jetpass.api.KeyItem;
import jetbrains.jetpass.api.NamedItem;

/**
 * Represents a project in the server.
 * <p/>
 * Within the server, each project is represented by it's unique {@link KeyItem#getKey() key} and it's
 * {@link NamedItem#getName() name}
 * related to the application that represents this project.
 *
 */

public interface Project extends NamedItem, KeyItem {
  String getDescription();

  Iterable<? extends Resource> getResources();

  String getIconUrl();

  /**
   * Boxed Boolean; use Boolean.TRUE.equals(...) in conditions, because a null would throw when
   * unboxed.
   */
  Boolean isArchived();
}
