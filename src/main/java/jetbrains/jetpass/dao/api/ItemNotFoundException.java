package jetbrains.jetpass.dao.api;

/**
 * Signals that request item was not found by it's unique id in the DAO, specifies the type of the item.
 *
 */
public class ItemNotFoundException extends DataAccessException {
    public ItemNotFoundException(String message) {
        super(message);
    }

    public ItemNotFoundException(String type, String id) {
        // Type "User" and id "42" give "Item of type User with id [42] is not found".
        this("Item of type " + type + " with id [" + id + "] is not found");
    }
}
