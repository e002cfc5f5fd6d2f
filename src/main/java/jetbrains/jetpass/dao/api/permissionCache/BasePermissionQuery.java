/*
 * Fluent query over permissions: a subclass answers access questions from the selector set here.
 * That selector is either one permission or one role, never both, plus a target project, which may
 * be the global project ID fixed at construction. Each setter returns this cast to B so calls can
 * chain when a subclass names itself as B.
 */
package jetbrains.jetpass.dao.api.permissionCache;

import java.util.Set;

public abstract class BasePermissionQuery<B> {
    protected final String globalProjectUUID;
    protected String permissionUUID;
    protected String rolesUUID;
    protected String projectUUID;

    public BasePermissionQuery(String globalProjectUUID) {
        this.globalProjectUUID = globalProjectUUID;
    }

    /**
     * Clears the role so a query set by an earlier withRole call now selects by permission only.
     */
    public final B withPermission(String permissionUUID) {
        this.permissionUUID = permissionUUID;
        this.rolesUUID = null;
        return (B) this;
    }

    public final B withRole(String roleUUID) {
        this.permissionUUID = null;
        this.rolesUUID = roleUUID;
        return (B) this;
    }

    public final B toProject(String projectUUID) {
        this.projectUUID = projectUUID;
        return (B) this;
    }

    public final B toGlobalProject() {
        this.projectUUID = globalProjectUUID;
        return (B) this;
    }

    /**
     * Copies the selector and target project but keeps this instance's own global project ID,
     * which is final and set by the constructor.
     */
    public B copy(BasePermissionQuery source) {

        this.permissionUUID = source.permissionUUID;
        this.rolesUUID = source.rolesUUID;
        this.projectUUID = source.projectUUID;

        return (B) this;

    }

    @Override
    public abstract B clone();


    public abstract boolean canAccess();
    public abstract boolean canAccessGlobal();

    public abstract Set<String> getAccessibleProjects();
    public abstract Set<String> getGrantedRoles();
    public abstract Set<String> getGrantedPermissions();

}
