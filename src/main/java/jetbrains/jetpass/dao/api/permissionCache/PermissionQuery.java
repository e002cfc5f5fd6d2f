/*
 * Answers access questions against one PermissionData, narrowed by the rolesUUID, permissionUUID
 * and projectUUID filters inherited from BasePermissionQuery. In canAccess and
 * getAccessibleProjects a role filter outranks a permission filter, and with neither set any role
 * grant counts. canAccess consults global grants first, so a global role or permission passes for
 * any project. Set-returning methods copy into new TreeSets, giving sorted snapshots that callers
 * may change freely. contains compares whole grant data and ignores the filters.
 */
package jetbrains.jetpass.dao.api.permissionCache;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;

public class PermissionQuery extends BasePermissionQuery<PermissionQuery> {

    private PermissionData permissionData;
    private Comparator<String> projectIDComparator;

    public PermissionQuery(PermissionData permissionData, String globalProjectUUID, Comparator<String> projectIDComparator) {
        super(globalProjectUUID);
        this.permissionData = permissionData;
        this.projectIDComparator = projectIDComparator;
    }

    @Deprecated
    public PermissionQuery toSpace(String spaceUUID) {
        return toProject(spaceUUID);
    }

    @Deprecated
    public PermissionQuery toGlobalSpace() {
        return toGlobalProject();
    }

    /**
     * Without a project, presence is tested by identity against EMPTY_SET. Example: role r granted
     * only in p1 gives true with no project or with p1, and false with p2 unless r is a global
     * role.
     */
    @Override
    public boolean canAccess() {
        if (canAccessGlobal()) {
            return true;
        }
        if (rolesUUID != null) {
            if (projectUUID != null) {
                return permissionData.getRole2Project(rolesUUID).contains(projectUUID);
            } else {
                return permissionData.getRole2Project(rolesUUID) != PermissionData.EMPTY_SET;
            }
        } else if (permissionUUID != null) {
            if (projectUUID != null) {
                return permissionData.getPermission2project(permissionUUID).contains(projectUUID);
            } else {
                return permissionData.getPermission2project(permissionUUID) != PermissionData.EMPTY_SET;
            }
        } else {
            if (projectUUID != null) {
                return permissionData.getProject2role(projectUUID) != PermissionData.EMPTY_SET;
            } else {
                return !permissionData.isProject2roleEmpty();
            }
        }
    }

    /**
     * Ignores projectUUID. A permission counts as global if it was granted in the global project
     * or flagged isGlobal in any project; with no filter, true when any global role exists.
     */
    @Override
    public boolean canAccessGlobal() {
        final boolean result;
        if (rolesUUID != null) {
            result = permissionData.getGlobalRoles().contains(rolesUUID);
        } else if (permissionUUID != null) {
            result = permissionData.getGlobalPermissions().contains(permissionUUID);
        } else {
            result = !permissionData.getGlobalRoles().isEmpty();
        }
        return result;
    }

    @Deprecated
    public Set<String> getAccessibleSpaces() {
        return getAccessibleProjects();
    }

    public Set<String> getAccessibleProjects() {
        return getAccessibleProjects(projectIDComparator);
    }

    /**
     * Role filter outranks the permission filter; with neither, every project holding any role.
     * The global project appears only as an ordinary entry where a grant lives there.
     */
    public Set<String> getAccessibleProjects(Comparator<String> comparator) {
        final Set<String> projectUUIDs = new TreeSet<String>(comparator);
        if (rolesUUID != null) {
            projectUUIDs.addAll(permissionData.getRole2Project(rolesUUID));
        } else {
            if (permissionUUID != null) {
                projectUUIDs.addAll(permissionData.getPermission2project(permissionUUID));
            } else {
                projectUUIDs.addAll(permissionData.getProject2roleKeySet());
            }
        }
        return projectUUIDs;
    }

    /**
     * A null comparator makes the TreeSet sort ids in natural String order.
     */
    public Set<String> getGrantedRoles() {
        return getGrantedRoles(null);
    }

    /**
     * Role and permission filters are ignored. With a project it returns global roles plus that
     * project's roles; without one it returns every role held anywhere.
     */
    public Set<String> getGrantedRoles(@Nullable Comparator<String> comparator) {
        final TreeSet<String> roleUUIDs = new TreeSet<String>(comparator);
        if (projectUUID != null) {
            roleUUIDs.addAll(permissionData.getGlobalRoles());
            roleUUIDs.addAll(permissionData.getProject2role(projectUUID));
        } else {
            roleUUIDs.addAll(permissionData.getRole2ProjectKeySet());
        }
        return roleUUIDs;
    }

    public Set<String> getGrantedPermissions() {
        return getGrantedPermissions(null);
    }

    /**
     * With a project, scans every permission's project set, so cost grows with the number of
     * permissions; global permissions are always included.
     */
    public Set<String> getGrantedPermissions(@Nullable Comparator<String> comparator) {
        final TreeSet<String> permissions = new TreeSet<String>(comparator);
        if (projectUUID != null) {
            permissions.addAll(permissionData.getGlobalPermissions());
            for (String permission : permissionData.getPermission2projectKeySet()) {
                if (permissionData.getPermission2project(permission).contains(projectUUID)) {
                    permissions.add(permission);
                }
            }
        } else {
            permissions.addAll(permissionData.getPermission2projectKeySet());
        }
        return permissions;
    }

    @Override
    public PermissionQuery clone() {
        // The new query shares the same PermissionData and comparator; the inherited copy then
        // applies this query's state to it.
        return new PermissionQuery(permissionData, globalProjectUUID, projectIDComparator).copy(this);
    }

    /**
     * True when every (permission, project) pair of that is covered here, either by the same pair
     * or by the permission being global here. Example: that has x in {p1, p2} and this has
     * non-global x only in {p1}, so the result is false.
     */
    public boolean contains(PermissionQuery that) {
        final Set<String> thisGlobalPermissions = permissionData.getGlobalPermissions();
        for (String permissionUUID : that.permissionData.getPermission2projectKeySet()) {
            if (thisGlobalPermissions.contains(permissionUUID)) continue;
            final Set<String> thisProjects = permissionData.getPermission2project(permissionUUID);
            if (thisProjects == null || thisProjects.isEmpty()) return false;
            for (String projectUUID : that.permissionData.getPermission2project(permissionUUID)) {
                if (!thisProjects.contains(projectUUID)) return false;
            }
        }
        return true;
    }
}
