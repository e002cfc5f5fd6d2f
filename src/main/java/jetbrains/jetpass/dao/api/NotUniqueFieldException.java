/*
 * Field error for a duplicate value, for example "Field name for Service must be unique".
 */
package jetbrains.jetpass.dao.api;

public class NotUniqueFieldException extends FieldException {
  public NotUniqueFieldException(String type, String field) {
    super("must be unique", type, field);
  }
}
