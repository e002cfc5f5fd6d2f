/*
 * Checks the answers of PermissionQuery: role and permission filters, project filters that
 * persist, clone, ordering of accessible projects, contains, and the Handler equality that lets
 * users with the same groups and roles share one cache entry.
 */
package jetbrains.jetpass.dao.api.permissionCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.Role;

import org.junit.Test;

import static org.junit.Assert.*;

public class PermissionQueryTest {
    private final Fixture f = new Fixture();

    @Test
    public void queryAnswersRolesPermissionsAndProjects() {
        PermissionQuery carl = f.cache.user("carl");

        // carl's writer role in p2 comes from the child group; he holds nothing in the global
        // project, so both global checks are false.
        assertTrue(carl.withRole("writer").toProject("p2").canAccess());
        assertFalse(carl.toGlobalProject().canAccess());
        assertFalse(carl.canAccessGlobal());
        // The clone takes the permission and project filters by itself; carl's own filters are set
        // afterwards, and writer is not his in p1, where he has only reader.
        PermissionQuery copy = carl.clone();
        assertTrue(copy.withPermission("read").toProject("p1").canAccess());
        assertFalse(carl.withRole("writer").toProject("p1").canAccess());

        PermissionQuery all = f.cache.user("carl");
        // Ordered by name ignoring case: Alpha (p2) comes before beta (p1).
        assertEquals(Arrays.asList("p2", "p1"), new ArrayList<>(all.getAccessibleProjects()));
        assertEquals(Arrays.asList("read", "write"), new ArrayList<>(all.getGrantedPermissions()));
        // The p1 filter stays on the query, so the roles asked for next are those in p1 only,
        // which is reader.
        assertEquals(Collections.singleton("read"), all.toProject("p1").getGrantedPermissions());
        assertEquals(Collections.singleton("reader"), all.getGrantedRoles());
        // After toProject(null), only the write filter shapes the answer, and carl has write in p2
        // only.
        assertEquals(Collections.singletonList("p2"), new ArrayList<>(all.withPermission("write").toProject(null).getAccessibleProjects()));
        // bob holds only reader in p1, which carl also holds.
        assertTrue(all.contains(f.cache.user("bob")));
    }

    @Test
    public void withNoFilterOnlyARoleInTheGlobalProjectCountsEverywhere() {
        // A global permission held in p2 only does not make the global project accessible when no
        // filter is set.
        f.user("ivy", null, f.projectRole(f.p2, f.adminRole)); // admin, a global permission, in p2 only
        assertFalse(f.cache.user("ivy").toGlobalProject().canAccess());
        Role guest = f.store.add(Role.class, "guest", "name", "Guest"); // no permissions
        // A role with no permissions, held in the global project, still makes p2 accessible when
        // no filter is set.
        f.user("liz", null, f.projectRole(f.global, guest));
        assertTrue(f.cache.user("liz").toProject("p2").canAccess());
    }

    @Test
    public void containsLetsAGlobalPermissionCoverEveryProject() {
        PermissionQuery ann = f.cache.user("ann");
        PermissionQuery bob = f.cache.user("bob");
        f.user("ivy", null, f.projectRole(f.p1, f.adminRole));
        f.user("kim", null, f.projectRole(f.p1, f.writer));

        // ivy has admin in p1, and ann's admin in p2 covers it because admin is global; kim's
        // write in p1 is not covered by ann's write in p2.
        assertTrue(ann.contains(f.cache.user("ivy"))); // admin, granted to ann in p2, is global
        assertFalse(ann.contains(f.cache.user("kim"))); // write is granted to ann in p2 only
        assertFalse(bob.contains(ann)); // write missing
        // Any query contains the empty permission data.
        assertTrue(bob.contains(PermissionData.EMPTY.toQuery()));
    }

    @Test
    public void accessibleProjectsAreOrderedByNameIgnoringCase() {
        Project p3 = f.store.add(Project.class, "p3", "name", "Beta2");
        Project p4 = f.store.add(Project.class, "p4", "name", "ALPHA");
        // Names are compared ignoring case and equal names fall back to id: Alpha (p2), ALPHA
        // (p4), beta (p1), Beta2 (p3).
        f.user("jo", null, f.projectRole(p3, f.reader), f.projectRole(p4, f.reader), f.projectRole(f.p2, f.reader));
        // Alpha (p2) and ALPHA (p4) by id, beta (p1), Beta2 (p3)
        assertEquals(Arrays.asList("p2", "p4", "p1", "p3"), new ArrayList<>(f.cache.user("jo").getAccessibleProjects()));
    }

    @Test
    public void usersWithTheSameGroupsAndRolesInAnyOrderShareOneCacheEntry() {
        // a and b have the same groups and roles in a different order, so their handlers are equal
        // and have equal hashes; c has writer in p2 where the others have reader, so its handler
        // differs.
        UserGroup other = f.group("other", f.root);
        User a = f.user("a", Arrays.asList(f.child, other), f.projectRole(f.p1, f.writer), f.projectRole(f.p2, f.reader));
        User b = f.user("b", Arrays.asList(other, f.child), f.projectRole(f.p2, f.reader), f.projectRole(f.p1, f.writer));
        User c = f.user("c", Arrays.asList(other, f.child), f.projectRole(f.p2, f.writer), f.projectRole(f.p1, f.writer));

        StringInterner interner = new StringInterner();
        assertEquals(new Handler(a, interner), new Handler(b, interner));
        assertEquals(new Handler(a, interner).hashCode(), new Handler(b, interner).hashCode());
        assertNotEquals(new Handler(a, interner), new Handler(c, interner));

        f.cache.init();
        // After init(), equal handlers mean a and b share one cached entry, while c gets its own.
        assertSame(f.cached(a), f.cached(b));
        assertNotSame(f.cached(a), f.cached(c));
    }
}
