/*
 * Data-access contract for project-role assignments, adding nothing to the generic DAO operations.
 */
package jetbrains.jetpass.dao.api.security;

import jetbrains.jetpass.api.security.ProjectRole;
import jetbrains.jetpass.dao.api.DAO;

public interface ProjectRoleDAO extends DAO<ProjectRole> {
}
