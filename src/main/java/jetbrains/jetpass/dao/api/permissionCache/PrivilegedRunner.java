/*
 * Callback taking a Runnable to run; how it is run is left to implementations.
 */
package jetbrains.jetpass.dao.api.permissionCache;

public interface PrivilegedRunner {
    void run(Runnable r);
}
