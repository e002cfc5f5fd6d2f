/*
 * Data access error naming one field and one entity type, with the short reason kept apart from
 * the full message.
 */
package jetbrains.jetpass.dao.api;

public class FieldException extends DataAccessException {
  private String field;
  private String type;
  private String shortMessage;

  public FieldException(String shortMessage, String type, String field) {
    // Builds, for example, "Field login for User is required"; a null or empty type drops the "for
    // ..." part, giving "Field login is required".
    super("Field " + field + " " + (type == null || type.length() == 0 ? "" : ("for " + type + " ")) + shortMessage);
    this.shortMessage = shortMessage;
    this.field = field;
    this.type = type;
  }

  public String getField() {
    return field;
  }

  public String getType() {
    return type;
  }

  public String getShortMessage() {
    return shortMessage;
  }
}
