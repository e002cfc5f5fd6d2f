/*
 * Data access error for forbidden operations, built from a message, a cause, or an operation and
 * an entity.
 */
package jetbrains.jetpass.dao.api;

/**
 * Thrown to indicate security violation in data access operation.
 *
 */
public class SecurityViolationException extends DataAccessException {
  public SecurityViolationException(String message) {
    super(message);
  }

  public SecurityViolationException(String operation, String entityType, String entityId) {
    // Yields, for example, "Delete Service [42] is forbidden".
    super(operation + " " + entityType + " [" + entityId + "] is forbidden");
  }

  public SecurityViolationException(String message, Throwable throwable) {
    super(message, throwable);
  }

  public SecurityViolationException(Throwable throwable) {
    super(throwable);
  }
}
