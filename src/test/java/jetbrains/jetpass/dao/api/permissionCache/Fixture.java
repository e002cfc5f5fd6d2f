/*
 * Field initialisers run in declaration order before the constructor body, so every item can use
 * the ones above it: roles use permissions, and groups and users use projectRole. The constructor
 * then registers the global project and the root group, links res to p2 and wires the six DAOs.
 * Nothing here calls init(), so a new Fixture answers queries by direct computation until a test
 * initialises the cache.
 */
package jetbrains.jetpass.dao.api.permissionCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jetbrains.jetpass.api.Service;
import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.ProjectRole;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.api.security.Role;
import jetbrains.jetpass.dao.api.ServiceDAO;
import jetbrains.jetpass.dao.api.authority.UserDAO;
import jetbrains.jetpass.dao.api.authority.UserGroupDAO;
import jetbrains.jetpass.dao.api.security.PermissionDAO;
import jetbrains.jetpass.dao.api.security.ProjectDAO;
import jetbrains.jetpass.dao.api.security.ResourceDAO;
import jetbrains.jetpass.stubs.InMemoryDataLayer;

/**
 * A small organisation in the stand-in data layer, and a PermissionCache wired to its DAOs.
 * Projects: global, p1 "beta", p2 "Alpha". Groups: root (reader in p1) &lt;- child (writer in p2)
 * &lt;- grandchild (admin in p2, admin being a role of the global permission "admin"). Users: ann in
 * grandchild, bob in no group, carl in child. Service svc: writer in p1. Resource res: in p2.
 */
class Fixture {
    final InMemoryDataLayer store = new InMemoryDataLayer();
    final Project global = store.add(Project.class, "global", "name", "Global");
    final Project p1 = store.add(Project.class, "p1", "name", "beta");
    final Project p2 = store.add(Project.class, "p2", "name", "Alpha");
    final Permission read = store.add(Permission.class, "read", "name", "Read");
    final Permission write = store.add(Permission.class, "write", "name", "Write");
    final Permission admin = store.add(Permission.class, "admin", "name", "Admin", "global", true);
    /**
     * A mutable list, unlike Arrays.asList, so tests can add write to the reader role after init()
     * and check that the cached snapshot does not see it.
     */
    final List<Permission> readerPermissions = new ArrayList<>(Arrays.asList(read));
    final Role reader = store.add(Role.class, "reader", "name", "Reader", "permissions", readerPermissions);
    final Role writer = store.add(Role.class, "writer", "name", "Writer", "permissions", Arrays.asList(read, write));
    final Role adminRole = store.add(Role.class, "adminRole", "name", "Admin", "permissions", Arrays.asList(admin));
    /**
     * No parent: root is the top of the chain root <- child <- grandchild and becomes the store's
     * root group in the constructor.
     */
    final UserGroup root = group("root", null, projectRole(p1, reader));
    final UserGroup child = group("child", root, projectRole(p2, writer));
    final UserGroup grandchild = group("grandchild", child, projectRole(p2, adminRole));
    final User ann = user("ann", Arrays.asList(grandchild));
    /**
     * Null groups: bob still gets root's reader in p1, as the tests on users in no group expect.
     */
    final User bob = user("bob", null);
    final User carl = user("carl", Arrays.asList(child));
    final Service svc = store.add(Service.class, "svc", "name", "Svc", "projectRoles", Arrays.asList(projectRole(p1, writer)));
    final Resource res = store.add(Resource.class, "res");
    final PermissionCache cache = new PermissionCache();

    Fixture() {
        store.setGlobal(global);
        store.setRoot(root);
        store.link(res, p2);
        cache.setUserDAO(store.dao(UserDAO.class, User.class));
        cache.setGroupDAO(store.dao(UserGroupDAO.class, UserGroup.class));
        cache.setServiceDAO(store.dao(ServiceDAO.class, Service.class));
        cache.setProjectDAO(store.dao(ProjectDAO.class, Project.class));
        cache.setResourceDAO(store.dao(ResourceDAO.class, Resource.class));
        cache.setPermissionDAO(store.dao(PermissionDAO.class, Permission.class));
    }

    /**
     * Each call adds a ProjectRole with id "<project>/<role>", for example "p1/reader".
     */
    ProjectRole projectRole(Project project, Role role) {
        return store.add(ProjectRole.class, project.getId() + "/" + role.getId(), "project", project, "role", role);
    }

    /**
     * Varargs roles: with none passed, the group holds an empty role list.
     */
    UserGroup group(String id, UserGroup parent, ProjectRole... roles) {
        return store.add(UserGroup.class, id, "name", id, "parent", parent, "projectRoles", Arrays.asList(roles));
    }

    User user(String id, Iterable<UserGroup> groups, ProjectRole... roles) {
        return store.add(User.class, id, "name", id, "groups", groups, "projectRoles", Arrays.asList(roles));
    }

    /**
     * Returns what the cache holds for a Handler built from the user; the tests expect null when
     * the last completed init() did not cover that user.
     */
    PermissionData cached(User user) {
        return cache.getByHandler(new Handler(user, new StringInterner()));
    }

    /**
     * Sets the permission and project filters on the very query it is given, and they stay on it
     * afterwards.
     */
    static boolean can(PermissionQuery query, String permission, Project project) {
        return query.withPermission(permission).toProject(project.getId()).canAccess();
    }
}
