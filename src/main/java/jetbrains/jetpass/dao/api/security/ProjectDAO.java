/*
 * Data-access contract for projects beyond the generic mutable and named lookups. It lists
 * projects, returns the global project, links or unlinks resources by id, merges several projects
 * into one and manages per-project teams. Each mutating or team call declares DataAccessException.
 */
package jetbrains.jetpass.dao.api.security;

import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.Team;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.MutableDAO;
import jetbrains.jetpass.dao.api.NamedDAO;
import jetbrains.jetpass.sequence.Sequence;

import org.jetbrains.annotations.NotNull;

public interface ProjectDAO extends MutableDAO<Project>, NamedDAO<Project> {

    @NotNull
    Sequence<Project> getAllItems();

    @NotNull
    Sequence<Project> getAllItems(boolean fetchResources);

    Project getGlobal();

    void addResource(String projectId, String resourceId) throws DataAccessException;

    void removeResource(String projectId, String resourceId) throws DataAccessException;

    Project merge(Iterable<Project> projects, String sourceId, String transientId,
                  String configurationId, Boolean prod) throws DataAccessException;

    Sequence<Team> getTeams(String projectId) throws DataAccessException;

    Team getTeam(String projectId, String teamName) throws DataAccessException;

    Team addTeam(String projectId, Team team) throws DataAccessException;

}
