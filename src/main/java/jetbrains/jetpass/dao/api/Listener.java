package jetbrains.jetpass.dao.api;

/**
 * Listens to changes of items of a MutableDAO.
 */
public interface Listener<T> {
}
