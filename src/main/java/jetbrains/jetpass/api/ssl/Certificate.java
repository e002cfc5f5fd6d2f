/*
 * A named certificate that adds its raw data string to the parsed certificate details.
 */
package jetbrains.jetpass.api.ssl;

import jetbrains.jetpass.api.NamedItem;

public interface Certificate extends NamedItem, CertificateInfo {
    String getData();
}
