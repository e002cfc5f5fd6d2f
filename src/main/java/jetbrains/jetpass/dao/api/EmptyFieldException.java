/*
 * Field error for a missing required value, reported with the reason "is required".
 */
package jetbrains.jetpass.dao.api;

public class EmptyFieldException extends FieldException {
  public EmptyFieldException(String type, String field) {
    super("is required", type, field);
  }
}
