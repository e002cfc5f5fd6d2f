package jetbrains.jetpass.dao.api.security;

import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.dao.api.DAO;

/**
 * Reads permissions.
 */
public interface PermissionDAO extends DAO<Permission> {
}
