/*
 * Reduces a user's permission inputs to two canonical arrays. One holds interned group IDs,
 * sorted. The other holds (project ID, role ID) pairs sorted by project, then by role. Because the
 * converters sort, holders with the same groups and project roles in any order get element-wise
 * equal arrays. equals and hashCode compare that content, so a Handler can serve as a key for
 * identical permission sets. Empty input is stored as null.
 */
package jetbrains.jetpass.dao.api.permissionCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.security.ProjectRole;

public class Handler {
    /**
     * Returned by the getters in place of a null field, so callers can loop without a null check;
     * a zero-length array has no slots to alter, so sharing one instance is harmless.
     */
    private static final String[] EMPTY_GROUP_UUIDS = new String[0];
    private static final String[][] EMPTY_PROJECTROLE_UUIDS =  new String[0][0];
    // all user groups constituative for user permissions, sorted.
    private final String[] groupUUIDs; // user groups
    private final String[][] projectRolesUUIDs; // paired {projectUUID, roleUUID}

    /**
     * Stores the arrays as passed, without sorting or copying; equals compares by position, so
     * arrays from elsewhere should already be in the sorted order the static converters produce.
     */
    public Handler(String[] groupUUIDs, String[][] projectRoleUUIDs) {
        this.groupUUIDs = groupUUIDs;
        this.projectRolesUUIDs = projectRoleUUIDs;
    }

    public Handler(Iterable<? extends UserGroup> groups, Iterable<? extends ProjectRole> projectRoles, StringInterner interner) {
        this(Handler.toGroupUUIDS(groups, interner), Handler.toProjectRoleUUIDs(projectRoles, interner));
    }

    public Handler(User user, StringInterner interner) {
        this(user.getGroups(), user.getProjectRoles(), interner);
    }

    public String[] getGroupUUIDs() {
        return  this.groupUUIDs == null ? EMPTY_GROUP_UUIDS : this.groupUUIDs;
    }

    @Deprecated
    public String[][] getSpaceRolesUUIDs() {
        return getProjectRolesUUIDs();
    }

    public String[][] getProjectRolesUUIDs() {
        return this.projectRolesUUIDs == null ? EMPTY_PROJECTROLE_UUIDS : this.projectRolesUUIDs;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (!(object instanceof Handler))
            return false;
        Handler that = (Handler)object;
        // A null array equals only another null array here, while a non-null array must match in
        // length and at each index.
        return this.areGroupsEqual(that) && this.areOwnRolesEqual(that);
    }

    private boolean areGroupsEqual(Handler that) {
        if (this.groupUUIDs == that.groupUUIDs) {
            return true;
        }
        if (this.groupUUIDs == null || that.groupUUIDs == null) {
            return false;
        }
        if (this.groupUUIDs.length != that.groupUUIDs.length) {
            return false;
        }
        for (int i = 0; i < this.groupUUIDs.length; ++i) {
            if (this.groupUUIDs[i].equals(that.groupUUIDs[i])) continue;
            return false;
        }
        return true;
    }

    private boolean areOwnRolesEqual(Handler that) {
        if (this.projectRolesUUIDs == that.projectRolesUUIDs) {
            return true;
        }
        if (this.projectRolesUUIDs == null || that.projectRolesUUIDs == null) {
            return false;
        }
        if (this.projectRolesUUIDs.length != that.projectRolesUUIDs.length) {
            return false;
        }
        for (int i = 0; i < this.projectRolesUUIDs.length; ++i) {
            if (this.projectRolesUUIDs[i][0].equals(that.projectRolesUUIDs[i][0]) && this.projectRolesUUIDs[i][1].equals(that.projectRolesUUIDs[i][1])) continue;
            return false;
        }
        return true;
    }

    /**
     * XOR makes the hash independent of element order and agrees with equals, since equal arrays
     * fold the same values. Pairs repeated an even number of times cancel: groups {"a", "a"} add
     * nothing, as does the pair ("p", "p"), because x ^ x is 0.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        if (this.groupUUIDs != null) {
            for (String uuid : this.groupUUIDs) {
                hash ^= uuid.hashCode();
            }
        }
        if (this.projectRolesUUIDs != null) {
            for (String[] pair : this.projectRolesUUIDs) {
                hash = hash ^ pair[0].hashCode() ^ pair[1].hashCode();
            }
        }
        return hash;
    }

    /**
     * Buckets interned role IDs by interned project ID, sorts the project keys, then sorts each
     * bucket. Input (p2,r1), (p1,r3), (p1,r2) yields [[p1,r2], [p1,r3], [p2,r1]]. Duplicate pairs
     * are kept, and empty input returns null.
     */
    protected static String[][] toProjectRoleUUIDs(Iterable<? extends ProjectRole> projectRoles, StringInterner interner) {
        String[][] projectRolesUUIDs = null;
        Iterator<? extends ProjectRole> iter = projectRoles.iterator();
        if (iter.hasNext()) {
            Map<String, List<String>> projects = new HashMap<>();
            int projectRoleCount = 0;
            while (iter.hasNext()) {
                ProjectRole projectRole = iter.next();
                ++projectRoleCount;
                String projectUUID = interner.intern(projectRole.getProject().getId());
                List<String> roles = projects.get(projectUUID);
                if (roles == null) {
                    roles = new ArrayList<>();
                    projects.put(projectUUID, roles);
                }
                roles.add(interner.intern(projectRole.getRole().getId()));
            }
            List<String> sortedProjects = new ArrayList<>(projects.keySet());
            Collections.sort(sortedProjects);
            List<String[]> pairs = new ArrayList<>();
            for (String projectUUID : sortedProjects) {
                List<String> roles = projects.get(projectUUID);
                Collections.sort(roles);
                for (String rolesUUID : roles) {
                    pairs.add(new String[]{projectUUID, rolesUUID});
                }
            }
            // The pair list holds exactly projectRoleCount entries, one per input role, so the
            // preallocated array is filled in place. Its inner length-2 arrays are replaced by the
            // pair arrays.
            projectRolesUUIDs = pairs.toArray(new String[projectRoleCount][2]);
        }
        return projectRolesUUIDs;
    }

    /**
     * Interns and sorts every group ID, keeping duplicates; empty input returns null rather than
     * an empty array.
     */
    protected static String[] toGroupUUIDS(Iterable<? extends UserGroup> groups, StringInterner interner) {
        String[] groupUUIDs = null;
        Iterator<? extends UserGroup> iterator = groups.iterator();
        if (iterator.hasNext()) {
            ArrayList<String> uuids = new ArrayList<>();
            while (iterator.hasNext()) {
                UserGroup userGroup = iterator.next();
                uuids.add(interner.intern(userGroup.getId()));
            }
            Collections.sort(uuids);
            groupUUIDs = uuids.toArray(new String[uuids.size()]);
        }
        return groupUUIDs;
    }
}
