/*
 * Read-only view of one SSH public key, exposed in three string forms.
 */
package jetbrains.jetpass.api.authority;

public interface SshPublicKey {
  String getFingerPrint();

  String getData();

  String getOpenSshKey();
}
