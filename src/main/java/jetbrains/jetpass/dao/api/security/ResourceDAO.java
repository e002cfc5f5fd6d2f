package jetbrains.jetpass.dao.api.security;

import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.dao.api.DAO;
import jetbrains.jetpass.sequence.Sequence;

/**
 * Reads resources.
 */
public interface ResourceDAO extends DAO<Resource> {
    /**
     * Returns the projects the resource belongs to.
     */
    Sequence<Project> getProjects(String resourceId);
}
