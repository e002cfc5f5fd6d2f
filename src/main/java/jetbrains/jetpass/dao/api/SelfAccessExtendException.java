package jetbrains.jetpass.dao.api;

/**
 * Exception of this type is thrown when its an attempt to extend permission
 * for current user and for himself.
 */
public class SelfAccessExtendException extends SecurityViolationException {

    public SelfAccessExtendException(String code, String developerMessage, Throwable cause) {
        super(developerMessage, cause);
        // The code is set after construction, since the parent constructor takes only message and
        // cause.
        setCode(code);
    }

}
