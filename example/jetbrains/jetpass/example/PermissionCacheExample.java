/*
 * Builds a small organisation of projects, permissions, roles, nested groups, users, a service and
 * a resource in an InMemoryDataLayer, gives the layer's six DAOs to a PermissionCache and prints
 * what the cache answers. The same two users are printed before and after init(), so both
 * answering paths show up in the output. Then it checks a group, a service, hasPermission on
 * projects and on a resource, and the failure for an unknown user id. The static store is shared
 * by main and both helpers, so every item they create lands in one data set.
 */
package jetbrains.jetpass.example;

import java.util.ArrayList;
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
import jetbrains.jetpass.dao.api.permissionCache.PermissionCache;
import jetbrains.jetpass.dao.api.permissionCache.PermissionQuery;
import jetbrains.jetpass.dao.api.security.PermissionDAO;
import jetbrains.jetpass.dao.api.security.ProjectDAO;
import jetbrains.jetpass.dao.api.security.ResourceDAO;
import jetbrains.jetpass.stubs.InMemoryDataLayer;

import static java.util.Arrays.asList;

/**
 * Builds a small organisation in the in-memory stand-in of stubs/, wires a PermissionCache to its
 * DAOs and prints what the cache answers, before and after init().
 */
public class PermissionCacheExample {
    /**
     * Static so that projectRole and names, called from the static main, add to and read from the
     * same data that main builds.
     */
    private static final InMemoryDataLayer store = new InMemoryDataLayer();

    public static void main(String[] args) {
        Project global = store.add(Project.class, "global", "name", "Global");
        Project billing = store.add(Project.class, "p1", "name", "Billing");
        Project apps = store.add(Project.class, "p2", "name", "apps");
        // The global project has to be registered before the cache computes anything, because
        // computation reads it through ProjectDAO.getGlobal().
        store.setGlobal(global);

        Permission read = store.add(Permission.class, "read-issue", "name", "Read issue");
        Permission update = store.add(Permission.class, "update-issue", "name", "Update issue");
        // Marked global, so by Permission.isGlobal a grant in any one project counts in every
        // project: ann holds it only in apps through leads, yet the check on Billing below comes
        // out true.
        Permission manageUsers = store.add(Permission.class, "manage-users", "name", "Manage users", "global", true);

        Role reader = store.add(Role.class, "reader", "name", "Reader", "permissions", asList(read));
        Role developer = store.add(Role.class, "developer", "name", "Developer", "permissions", asList(read, update));
        Role admin = store.add(Role.class, "admin", "name", "Admin", "permissions", asList(manageUsers));

        // setRoot below makes this the root group, so its reader role in apps also reaches bob,
        // who is in no group.
        UserGroup allUsers = store.add(UserGroup.class, "all-users", "name", "All Users", "allUsers", true,
                "projectRoles", asList(projectRole(apps, reader)));
        // Parent chain leads -> developers -> allUsers: a member of leads also gets developer in
        // Billing and reader in apps.
        UserGroup developers = store.add(UserGroup.class, "developers", "name", "Developers", "parent", allUsers,
                "projectRoles", asList(projectRole(billing, developer)));
        UserGroup leads = store.add(UserGroup.class, "leads", "name", "Leads", "parent", developers,
                "projectRoles", asList(projectRole(apps, admin)));
        store.setRoot(allUsers);

        store.add(User.class, "ann", "name", "Ann", "groups", asList(leads));
        // Carl gets developer in Billing through the developers group and developer in apps
        // directly.
        store.add(User.class, "carl", "name", "Carl", "groups", asList(developers),
                "projectRoles", asList(projectRole(apps, developer)));
        store.add(User.class, "bob", "name", "Bob");

        // A service has no groups or parents, so ci-bot holds only its own reader role in Billing.
        store.add(Service.class, "ci-bot", "name", "CI bot", "projectRoles", asList(projectRole(billing, reader)));
        Resource repository = store.add(Resource.class, "billing-repo");
        // Links the resource to Billing, so a permission check on the repository is decided by
        // what the principal holds in Billing.
        store.link(repository, billing);

        // All six DAOs must be set before the first query or init(), since both read through them.
        PermissionCache cache = new PermissionCache();
        cache.setUserDAO(store.dao(UserDAO.class, User.class));
        cache.setGroupDAO(store.dao(UserGroupDAO.class, UserGroup.class));
        cache.setServiceDAO(store.dao(ServiceDAO.class, Service.class));
        cache.setProjectDAO(store.dao(ProjectDAO.class, Project.class));
        cache.setResourceDAO(store.dao(ResourceDAO.class, Resource.class));
        cache.setPermissionDAO(store.dao(PermissionDAO.class, Permission.class));
        // Listeners are told after each completed init(), so this marker prints between the two
        // printUsers blocks.
        cache.getListeners().add(c -> System.out.println("-- permission cache calculated --"));

        System.out.println("Before init(), computed directly:");
        printUsers(cache, "ann", "bob");
        cache.init();
        System.out.println("After init(), read from the cache:");
        printUsers(cache, "ann", "bob");

        // developers hold developer in p1 (Billing), and developer encloses update-issue, so this
        // prints true.
        System.out.println("group developers may update-issue in Billing: "
                + cache.group("developers").withPermission("update-issue").toProject("p1").canAccess());
        System.out.println("service ci-bot may read-issue in Billing: "
                + cache.service("ci-bot").withPermission("read-issue").toProject("p1").canAccess());
        // True through carl's own developer role in apps, which includes update-issue.
        System.out.println("carl has update-issue in apps: " + cache.hasPermission(cache.user("carl"), update, apps));
        System.out.println("ann has global manage-users in Billing: " + cache.hasPermission(cache.user("ann"), manageUsers, billing));
        // The repository is in Billing, but bob's only role is reader in apps, which he gets
        // through the root group, so this prints false; carl on the next line reads in Billing
        // through developers and gets true.
        System.out.println("bob has read-issue on billing-repo: " + cache.hasPermission(cache.user("bob"), read, repository));
        System.out.println("carl has read-issue on billing-repo: " + cache.hasPermission(cache.user("carl"), read, repository));

        // Looking up an id the UserDAO does not know throws IllegalStateException instead of
        // returning an empty query.
        try {
            cache.user("nobody");
        } catch (IllegalStateException e) {
            System.out.println("user nobody: " + e.getMessage());
        }
    }

    /**
     * Query filters stay on the query they are set on, so the permission and project check runs on
     * a clone; without it getAccessibleProjects and getGrantedRoles would be narrowed to
     * read-issue in p1.
     */
    private static void printUsers(PermissionCache cache, String... userIds) {
        for (String userId : userIds) {
            PermissionQuery query = cache.user(userId);
            System.out.println("  " + userId + " may read-issue in Billing: "
                    + query.clone().withPermission("read-issue").toProject("p1").canAccess()
                    + "; accessible projects: " + names(query.getAccessibleProjects())
                    + "; granted roles: " + query.getGrantedRoles());
        }
    }

    /**
     * Turns the project ids returned by a query into display names, reading each project through
     * the store's ProjectDAO.
     */
    private static List<String> names(Iterable<String> projectIds) {
        List<String> names = new ArrayList<>();
        ProjectDAO projects = store.dao(ProjectDAO.class, Project.class);
        for (String id : projectIds) {
            names.add(projects.get(id).getName());
        }
        return names;
    }

    /**
     * Adds a new ProjectRole whose id joins the two ids, for example "p2:reader" for apps and
     * reader.
     */
    private static ProjectRole projectRole(Project project, Role role) {
        return store.add(ProjectRole.class, project.getId() + ":" + role.getId(), "project", project, "role", role);
    }
}
