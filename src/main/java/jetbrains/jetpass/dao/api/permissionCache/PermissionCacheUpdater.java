/*
 * Controls a background permission cache calculation: pause, resume, stop, wait.
 */
package jetbrains.jetpass.dao.api.permissionCache;

public interface PermissionCacheUpdater {

    void suspend();

    void resume();

    void stop();

    boolean waitForCalculation();
}
