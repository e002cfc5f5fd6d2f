/*
 * Data access failure raised while writing; each of the four constructors passes its message and
 * cause straight to DataAccessException.
 */
package jetbrains.jetpass.dao.api;

public class DataWriteException extends DataAccessException {
    public DataWriteException() {
    }

    public DataWriteException(String message) {
        super(message);
    }

    public DataWriteException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public DataWriteException(Throwable throwable) {
        super(throwable);
    }
}
