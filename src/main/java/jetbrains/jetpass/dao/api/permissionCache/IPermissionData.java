/*
 * Per-holder, per-project permission data that grows by merging in a parent's data and adding
 * project roles whose IDs pass through the interner. D lets each implementation accept its own
 * type as parent.
 */
package jetbrains.jetpass.dao.api.permissionCache;

import jetbrains.jetpass.api.authority.AuthorityHolder;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.ProjectRole;

public interface IPermissionData<D extends IPermissionData> { // D - Derived

    public void addParentData(D parent);
    public void addProjectRole(ProjectRole projectRole, StringInterner interner);

    /**
     * Builds one data instance for the given authority holder and project.
     */
    public static abstract class Factory<D extends IPermissionData> {
        public abstract D create(AuthorityHolder user, Project project);
    }
}
