package jetbrains.jetpass.dao.api.permissionCache;

import jetbrains.jetpass.api.Service;
import jetbrains.jetpass.dao.api.ServiceDAO;
import jetbrains.jetpass.dao.api.security.PermissionDAO;
import jetbrains.jetpass.dao.api.security.ProjectDAO;

/**
 * Computes a service's permissions directly on each call; nothing is cached.
 */
public class ServicePermissionQuery {
    public static PermissionQuery create(ServiceDAO serviceDAO, String serviceUUID, ProjectDAO projectDAO, PermissionDAO permissionDAO) {
        Service service = PermissionCache.toPrincipal(serviceDAO, serviceUUID);

        StringInterner interner = new StringInterner();

        // Services have no parents, so no all-users group is needed.
        return new PermissionCalculator.Service<>(interner, PermissionData.createFactory(interner))
                .calculate(service, projectDAO.getGlobal(), null)
                .toQuery();
    }
}
