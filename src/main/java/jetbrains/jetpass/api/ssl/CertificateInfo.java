/*
 * Read-only descriptive fields of a certificate, including its validity period from getValidFrom
 * to getValidTo.
 */
package jetbrains.jetpass.api.ssl;

import java.util.Calendar;

public interface CertificateInfo {

    String getCertificateType();

    Integer getVersion();

    String getSerialNumber();

    String getIssuedBy();

    String getIssuedTo();

    Calendar getValidFrom();

    Calendar getValidTo();

    String getAlgorithm();
}
