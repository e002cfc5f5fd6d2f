/*
 * Describes backup configuration and status through nullable getters, plus an enum that maps
 * archive type names to constants. The archive type is stored as a plain string, so callers turn
 * it into an enum value through the static lookup helpers.
 */
package jetbrains.jetpass.api.settings;

import java.util.Calendar;

import org.jetbrains.annotations.Nullable;

/**
 * Modifies backup policy of Jetpass.
 *
 */

public interface BackupSettings extends Settings {
  enum ArchiveType {
    ZIP("zip"),
    TAR_GZ("tar.gz");

    private String typeName;

    ArchiveType(String typeName) {
      this.typeName = typeName;
    }

    public String getName() {
      return typeName;
    }

    public static boolean isZipArchive(String type) {
      ArchiveType t = fromName(type);
      return (t == null) ? false : ZIP == t;
    }

    public static ArchiveType getType(String type, ArchiveType defaultType) {
      ArchiveType t = fromName(type);
      return (t == null) ? defaultType : t;
    }

    /**
     * Compares each constant's name case-insensitively and returns null for null or unknown input;
     * for example, "ZIP" gives ZIP and "rar" gives null.
     */
    public static ArchiveType fromName(String name) {
      if (name == null) return null;
      for (ArchiveType t : values()) {
        if (t.getName().toLowerCase().equals(name.toLowerCase()))
          return t;
      }
      return null;
    }

    /**
     * Falls back to TAR_GZ when the name is null or not recognised.
     */
    public static ArchiveType getType(String type) {
      return getType(type, TAR_GZ);
    }
  }

  interface Data {
    @Nullable
    String getName();

    @Nullable
    Calendar getTimestamp();
  }

  interface Status {
    // null if no backup was asked
    @Nullable
    Boolean isInProgress();

    @Nullable
    Iterable<? extends Data> getSavedData();
  }

  @Nullable
  String getNamePrefix();

  @Nullable
  String getBackupFolder();

  @Nullable
  String getArchiveType();

  @Nullable
  Status getStatus();

  /**
   * @return True if Jetpass is in read-only mode during the backup, false otherwise
   */
  Boolean isDatabaseReadonly();
}
