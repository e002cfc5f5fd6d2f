/*
 * Builds permission data for principals bottom-up with memoization. calculate returns the stored
 * node for the principal's key, or creates one through the factory, attaches the parent nodes from
 * getParents and then adds the principal's own project roles. Services have no parents, a group
 * takes its parent group's node recursively, and a user takes the nodes of its groups from a
 * shared group calculator, or the all-users group when it has none. getData exposes the memo map
 * that PermissionCache keeps as its snapshot.
 */
package jetbrains.jetpass.dao.api.permissionCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jetbrains.jetpass.api.authority.AuthorityHolder;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.ProjectRole;

import org.jetbrains.annotations.Nullable;

public abstract class PermissionCalculator<A extends AuthorityHolder, Key, Node extends IPermissionData> {
    /**
     * Memo of finished nodes, never cleared; a fresh calculator is needed for fresh results.
     */
    private Map<Key, Node> data = new HashMap<>();

    protected final IPermissionData.Factory<Node> factory;

    protected final StringInterner interner;

    /**
     * Private, so only the nested calculators can extend this class.
     */
    private PermissionCalculator(StringInterner interner, IPermissionData.Factory<Node> factory) {
        this.factory = factory;
        this.interner = interner;
    }

    /**
     * When the key is already stored the stored node is returned without reading the principal's
     * roles again, so principals sharing a key share one node.
     */
    public Node calculate(A principal, Project globalProject, jetbrains.jetpass.api.authority.UserGroup allUsersGroup) {
        Key key = getKey(principal);

        Node permissionData = data.get(key);

        if (permissionData == null) {
            permissionData = factory.create(principal, globalProject);

            Set<Node> parents = getParents(principal, globalProject, allUsersGroup);

            if (parents != null) {
                for (Node parent : parents) {
                    permissionData.addParentData(parent);
                }
            }

            for (ProjectRole projectRole : principal.getProjectRoles()) {
                permissionData.addProjectRole(projectRole, interner);
            }

            // Stored only after parents and roles are added; recursive parent calculations finish
            // and store their nodes first.
            data.put(key, permissionData);
        }

        return permissionData;
    }

    protected abstract Key getKey(A principal);

    @Nullable
    protected abstract Set<Node> getParents(A principal, Project globalProject, jetbrains.jetpass.api.authority.UserGroup allUsersGroup);

    public Map<Key, Node> getData() {
        return data;
    }

    /**
     * Keys services by interned id and gives them no parent data.
     */
    public static final class Service<Node extends IPermissionData>
            extends PermissionCalculator<jetbrains.jetpass.api.Service, String, Node> {
        public Service(StringInterner interner, IPermissionData.Factory<Node> factory) {
            super(interner, factory);
        }

        @Override
        protected String getKey(jetbrains.jetpass.api.Service principal) {
            // intern id for memory and performance optimization
            return interner.intern(principal.getId());
        }

        @Override
        protected final Set<Node> getParents(jetbrains.jetpass.api.Service principal, Project globalProject, jetbrains.jetpass.api.authority.UserGroup allUsersGroup) {
            return null;
        }
    }

    public static class UserGroup<Node extends IPermissionData> extends PermissionCalculator<jetbrains.jetpass.api.authority.UserGroup, String, Node> {
        public UserGroup(StringInterner interner, IPermissionData.Factory<Node> factory) {
            super(interner, factory);
        }

        @Override
        protected String getKey(jetbrains.jetpass.api.authority.UserGroup principal) {
            // intern id for memory and performance optimization
            return interner.intern(principal.getId());
        }

        /**
         * Walks up the parent chain: for A with parent B under the root, calculate(A) computes the
         * root, then B, then A, each stored once; a group without a parent gets no parent data.
         */
        @Override
        protected Set<Node> getParents(jetbrains.jetpass.api.authority.UserGroup principal, Project globalProject, jetbrains.jetpass.api.authority.UserGroup allUsersGroup) {
            jetbrains.jetpass.api.authority.UserGroup parent = principal.getParent();

            if (parent == null) {
                return null;
            }

            HashSet<Node> set = new HashSet<>(1);

            set.add(calculate(parent, globalProject, allUsersGroup));

            return set;
        }
    }

    public static class User<Node extends IPermissionData>
            extends PermissionCalculator<jetbrains.jetpass.api.authority.User, Handler, Node> {
        /**
         * Group calculator whose memo supplies the user's group nodes; init passes the same one it
         * used for groups, so those nodes are reused.
         */
        private PermissionCalculator.UserGroup<Node> parent;

        public User(PermissionCalculator.UserGroup<Node> parent) {
            super(parent.interner, parent.factory);

            this.parent = parent;
        }

        /**
         * The key comes from the user's groups and own project roles, not from the user id.
         */
        public Handler getKey(jetbrains.jetpass.api.authority.User principal) {
            Iterable<? extends ProjectRole> userProjectRoles = principal.getProjectRoles();
            Iterable<? extends jetbrains.jetpass.api.authority.UserGroup> groups = principal.getGroups();

            return new Handler(groups, userProjectRoles, interner);
        }

        @Nullable
        public Set<Node> getParents(jetbrains.jetpass.api.authority.User principal, Project globalProject, jetbrains.jetpass.api.authority.UserGroup allUsersGroup) {
            HashSet<Node> parents = new HashSet<>();

            Iterator<? extends jetbrains.jetpass.api.authority.UserGroup> groups = principal.getGroups().iterator();

            // A user in no groups gets the all-users group as its only parent; otherwise each of
            // its groups is calculated and added.
            if (groups.hasNext()) {
                while (groups.hasNext()) {
                    jetbrains.jetpass.api.authority.UserGroup group = groups.next();

                    parents.add(parent.calculate(group, globalProject, allUsersGroup));
                }
            } else {
                parents.add(parent.calculate(allUsersGroup, globalProject, allUsersGroup));
            }

            return parents;
        }
    }
}
