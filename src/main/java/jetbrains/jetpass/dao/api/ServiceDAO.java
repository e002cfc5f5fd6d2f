/*
 * Data access for integrated services, combining named lookup, create, update and delete with
 * listeners, and authority operations from its parent interfaces. Each add and remove pair edits
 * one collection of the service given by serviceId: resources, permissions, default roles or
 * header-visible groups. Header items carry the light data used to render navigation.
 */
package jetbrains.jetpass.dao.api;

import jetbrains.jetpass.api.HeaderItem;
import jetbrains.jetpass.api.Service;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.dao.api.authority.AuthorityHolderDAO;
import jetbrains.jetpass.sequence.Sequence;

/**
 * Manages integration with external services.
 *
 */
public interface ServiceDAO
    extends NamedDAO<Service>, MutableDAO<Service>, AuthorityHolderDAO<Service> {
    Resource addResource(String serviceId, Resource resource) throws DataAccessException;

    void removeResource(String serviceId, String resourceId) throws DataAccessException;

    Permission addPermission(String serviceId, Permission permission) throws DataAccessException;

    void removePermission(String serviceId, String permissionId) throws DataAccessException;

    Role addDefaultRole(String serviceId, Role role) throws DataAccessException;

    void removeDefaultRole(String serviceId, String roleId) throws DataAccessException;

    /**
     * Takes a group id rather than a group object, and returns the group.
     */
    UserGroup addHeaderVisibleGroup(String serviceId, String groupId) throws DataAccessException;

    void removeHeaderVisibleGroup(String serviceId, String groupId) throws DataAccessException;

    Sequence<HeaderItem> getHeaderItems() throws DataAccessException;
}
