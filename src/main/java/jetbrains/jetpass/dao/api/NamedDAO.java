package jetbrains.jetpass.dao.api;

import jetbrains.jetpass.api.NamedItem;

/**
 * Reads named items.
 */
public interface NamedDAO<T extends NamedItem> extends DAO<T> {
}
