package jetbrains.jetpass.dao.api.permissionCache;

/**
 * Notified after each completed PermissionCache.init().
 */
public interface PermissionCacheListener {
    void cacheCalculated(PermissionCache cache);
}
