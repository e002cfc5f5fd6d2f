package jetbrains.jetpass.dao.api;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.sequence.Sequence;

/**
 * Reads identified items.
 */
public interface DAO<T extends IdItem> {
    /**
     * Returns null for an unknown id.
     */
    T get(String id);

    Sequence<T> getAllItems();
}
