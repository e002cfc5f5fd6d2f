/*
 * Checks the name lookups of BackupSettings.ArchiveType: matching ignores case, fromName answers
 * null for null or unknown names, and getType falls back to TAR_GZ or to a default it is given.
 */
package jetbrains.jetpass.api.settings;

import jetbrains.jetpass.api.settings.BackupSettings.ArchiveType;

import org.junit.Test;

import static org.junit.Assert.*;

public class BackupSettingsTest {
    @Test
    public void archiveTypesAreFoundByName() {
        assertEquals(ArchiveType.TAR_GZ, ArchiveType.fromName("tar.gz"));
        assertEquals(ArchiveType.ZIP, ArchiveType.getType("zip"));
        // "tar" matches no type name, so the default passed in, ZIP, comes back instead of TAR_GZ.
        assertEquals(ArchiveType.ZIP, ArchiveType.getType("tar", ArchiveType.ZIP));
        assertTrue(ArchiveType.isZipArchive("zip"));
        assertFalse(ArchiveType.isZipArchive("tar.gz"));
    }

    @Test
    public void archiveTypeLookupsIgnoreCaseAndFallBackForNullOrUnknownNames() {
        assertEquals(ArchiveType.TAR_GZ, ArchiveType.fromName("TAR.GZ"));
        assertTrue(ArchiveType.isZipArchive("Zip"));
        assertNull(ArchiveType.fromName(null));
        assertNull(ArchiveType.fromName("rar"));
        assertFalse(ArchiveType.isZipArchive(null));
        // With no default given, getType turns a null or unknown name into TAR_GZ.
        assertEquals(ArchiveType.TAR_GZ, ArchiveType.getType(null));
        assertEquals(ArchiveType.TAR_GZ, ArchiveType.getType("rar"));
    }
}
