/*
 * Collects one principal's grants into three string-keyed indexes (role to projects, permission to
 * projects, project to roles) plus a set of permissions that count everywhere. Grants arrive
 * through addProjectRole, which interns every id and registers the project with the shared
 * comparator, or through addParentData, which unions another instance's indexes into this one.
 * Getters hand out the internal sets, or the shared EMPTY_SET for an unknown key. toQuery wraps
 * the instance in a PermissionQuery bound to the same global project id and comparator, and the
 * Factory gives every instance it creates one comparator.
 */
package jetbrains.jetpass.dao.api.permissionCache;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jetbrains.jetpass.api.authority.AuthorityHolder;
import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.ProjectRole;
import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.dao.api.permissionCache.PermissionCache.ProjectIDComparator;

public class PermissionData implements IPermissionData<PermissionData> {

    /**
     * Built through the private constructor with a null global project id, so getGlobalRoles looks
     * up the null key, which HashMap accepts; as built it holds no grants.
     */
    public final static PermissionData EMPTY = new PermissionData((String) null, new PermissionCache.ProjectIDComparator(new StringInterner()));

    /**
     * Getters return this exact instance for a missing key, and PermissionQuery tests presence
     * with != against it, so a freshly made empty set would read as a grant.
     */
    protected static final Set<String> EMPTY_SET = Collections.emptySet();

    private final Map<String, Set<String>> role2project = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> permission2project = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> project2role = new HashMap<String, Set<String>>();
    /**
     * Permissions held in the global project or flagged isGlobal by the permission itself; they
     * also stay in permission2project under their project.
     */
    private final Set<String> globalPermissions = new HashSet<String>();
    /**
     * The string comparator.addGlobal returned for the global project; project2role is looked up
     * with it to find global roles.
     */
    private final String globalProjectUUID;
    private final ProjectIDComparator comparator;

    private PermissionData(String globalProjectUUID, ProjectIDComparator comparator) {
        this.globalProjectUUID = globalProjectUUID;
        this.comparator = comparator;
    }

    public PermissionData(final Project global, ProjectIDComparator projectIDComparator) {
        this(projectIDComparator.addGlobal(global), projectIDComparator);
    }

    /**
     * Unions the other instance's indexes into these. New sets are created here for new keys, so
     * later additions to this instance never reach the parent's sets.
     */
    public void addParentData(PermissionData permissionData) {
        deepCopy(role2project, permissionData.role2project);
        deepCopy(permission2project, permissionData.permission2project);
        deepCopy(project2role, permissionData.project2role);
        globalPermissions.addAll(permissionData.globalPermissions);
    }

    /**
     * The project is registered with the comparator before any index is touched, and ids are
     * interned so equal ids share one String.
     */
    public void addProjectRole(ProjectRole projectRole, StringInterner interner) {

        final Role role = projectRole.getRole();
        final Project project = projectRole.getProject();
        comparator.addProject(project);

        final String projectUUID = interner.intern(project.getId());

        final String roleUUID = interner.intern(role.getId());
        addRole2ProjectAndProject2Role(projectUUID, roleUUID);

        final Iterable<? extends Permission> permissions = role.getPermissions();
        for (Permission p : permissions) {
            // Example: with global id "g", a role granted in project "g" makes each of its
            // permissions global; the same role in project "p" marks only permissions whose
            // isGlobal is true.
            addPermission2Project(projectUUID, interner.intern(p.getId()), areEqual(globalProjectUUID, projectUUID) || p.isGlobal());
        }

    }

    /**
     * Keeps role2project and project2role as mirror images: each (role, project) pair is written
     * to both, and sets deduplicate repeats.
     */
    private void addRole2ProjectAndProject2Role(String projectUUID, String roleUUID) {

        Set<String> projects = role2project.get(roleUUID);
        if (projects == null) {
            projects = new HashSet<String>();
            role2project.put(roleUUID, projects);
        }
        projects.add(projectUUID);

        Set<String> roles = project2role.get(projectUUID);
        if (roles == null) {
            roles = new HashSet<String>();
            project2role.put(projectUUID, roles);
        }
        roles.add(roleUUID);
    }

    private void addPermission2Project(String projectUUID, String permissionUUID, boolean global) {
        Set<String> permissionProjects = permission2project.get(permissionUUID);
        if (permissionProjects == null) {
            permissionProjects = new HashSet<String>();
            permission2project.put(permissionUUID, permissionProjects);
        }
        permissionProjects.add(projectUUID);

        if (global) {
            globalPermissions.add(permissionUUID);
        }
    }

    /**
     * Returns the stored set itself, not a copy, so a caller that modifies it changes this data.
     */
    public Set<String> getRole2Project(String id) {
        final Set<String> result =  role2project.get(id);
        return result == null ? EMPTY_SET: result;
    }

    /**
     * HashMap.keySet is a live view of the index.
     */
    public Set<String> getRole2ProjectKeySet() {
        return role2project.keySet();
    }

    public Set<String> getPermission2project(String id) {
        final Set<String> result =  permission2project.get(id);
        return result == null ? EMPTY_SET: result;
    }

    public Set<String> getPermission2projectKeySet() {
        return permission2project.keySet();
    }

    public Set<String> getProject2role(String id) {
        final Set<String> result =  project2role.get(id);
        return result == null ? EMPTY_SET: result;
    }

    public Set<String> getProject2roleKeySet() {
        return project2role.keySet();
    }

    public boolean isProject2roleEmpty() {
        return project2role.isEmpty();
    }

    /**
     * Roles held in the global project; global permissions are tracked separately in
     * globalPermissions.
     */
    public Set<String> getGlobalRoles() {
        final Set<String> result =  project2role.get(globalProjectUUID);
        return result == null ? EMPTY_SET: result;
    }

    public Set<String> getGlobalPermissions() {
        return globalPermissions;
    }

    public PermissionQuery toQuery() {
        return new PermissionQuery(this, globalProjectUUID, comparator);
    }

    public String getGlobalProjectUUID() {
        return globalProjectUUID;
    }

    /**
     * Per-key union. An empty source returns at once, and a new set is sized to its source entry.
     */
    private static void deepCopy(Map<String, Set<String>> target, Map<String, Set<String>> source) {
        if (source.size() == 0) return;

        for (Map.Entry<String, Set<String>> entry : source.entrySet()) {
            Set<String> set = target.get(entry.getKey());
            if (set == null) {
                set = new HashSet<String>(entry.getValue().size());
                target.put(entry.getKey(), set);
            }
            set.addAll(entry.getValue());
        }
    }

    /**
     * One comparator per factory, so all data and queries built from it share the same project
     * ordering and registrations.
     */
    public static Factory createFactory(StringInterner interner) {
        return new Factory(new ProjectIDComparator(interner));
    }

    public static class Factory extends IPermissionData.Factory<PermissionData> {

        private final ProjectIDComparator comparator;

        protected Factory(ProjectIDComparator comparator) {
            this.comparator = comparator;
        }

        public PermissionData create(AuthorityHolder principal, Project global) {
            return new PermissionData(global, comparator);
        }
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null value.
     */
    private static boolean areEqual(Object a, Object b) {
        return a != null ? a.equals(b) : a == b;
    }
}
