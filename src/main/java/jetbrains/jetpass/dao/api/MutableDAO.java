package jetbrains.jetpass.dao.api;

import jetbrains.jetpass.api.IdItem;

import org.jetbrains.annotations.Nullable;

/**
 * Changes data of identified in Jetpass items.
 *
 */
public interface MutableDAO<T extends IdItem> extends DAO<T> {
  T create(T item) throws DataAccessException;

  /**
   * The target is named by itemId, not by whatever id the item argument carries.
   */
  void update(String itemId, T item) throws DataAccessException;

  /**
   * Deletes item with specified id.
   */
  void delete(String id) throws DataAccessException;

  /**
   * Parent is nullable; the one-argument delete passes none.
   */
  void delete(String id, @Nullable String parent) throws DataAccessException;

  void addListener(Listener<T> listener);

  void removeListener(Listener<T> listener);
}
