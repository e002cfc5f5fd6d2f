package jetbrains.jetpass.dao.api;

/**
 * Base of the failures raised by data access; may carry a code.
 */
public class DataAccessException extends Exception {
    private String code;

    public DataAccessException() {
    }

    public DataAccessException(String message) {
        super(message);
    }

    public DataAccessException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public DataAccessException(Throwable throwable) {
        super(throwable);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
