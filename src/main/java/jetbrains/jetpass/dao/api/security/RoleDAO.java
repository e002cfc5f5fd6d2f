/*
 * Data-access contract for roles beyond generic mutable and named access. Single permissions are
 * added or removed by id, while the reset and service-permission calls take their permissions as
 * one String. merge combines several roles into one, and every call declares DataAccessException.
 */
package jetbrains.jetpass.dao.api.security;

import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.MutableDAO;
import jetbrains.jetpass.dao.api.NamedDAO;

public interface RoleDAO extends MutableDAO<Role>, NamedDAO<Role> {

    void addPermission(String roleId, String permissionId) throws DataAccessException;

    void removePermission(String roleId, String permissionId) throws DataAccessException;

    void resetPermissions(String roleId, String permissions) throws DataAccessException;

    void addServicePermissions(String roleId, String permissions) throws DataAccessException;

    void removeServicePermissions(String roleId, String permissions) throws DataAccessException;

    Role merge(Iterable<Role> roles, String transientId,
               String configurationId, String name)
        throws DataAccessException;
}
