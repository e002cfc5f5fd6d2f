/*
 * Exercises PermissionCache against a new Fixture per test: direct computation before init() or
 * while dirty, the snapshot taken by init(), reading users in packs and cancelling, hasPermission
 * on projects, spaces and resources, and the privileged runner. Several tests change the data
 * after init() by adding write to the reader role and then check which path sees it.
 */
package jetbrains.jetpass.dao.api.permissionCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jetbrains.jetpass.api.Service;
import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.ProjectRole;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.api.security.Space;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import static jetbrains.jetpass.dao.api.permissionCache.Fixture.can;
import static org.junit.Assert.*;

public class PermissionCacheTest {
    private final Fixture f = new Fixture();
    private final PermissionCache cache = f.cache;

    /**
     * Fails a test after ten seconds, for example when a hooked cancel() leaves init() reading
     * without end.
     */
    @Rule
    public final Timeout timeout = Timeout.seconds(10);

    @Test
    public void initComputesAllUsersInPacksPublishesAndNotifies() {
        final List<PermissionCache> notified = new ArrayList<>();
        cache.getListeners().add(notified::add);
        // Three users in packs of two: one full pack and one pack holding a single user.
        cache.setUsersPackSize(2);

        cache.init();

        // Exactly one notification, carrying the cache itself, for the one completed init().
        assertEquals(Collections.singletonList(cache), notified);
        for (User user : Arrays.asList(f.ann, f.bob, f.carl)) {
            assertNotNull(user.getId(), f.cached(user));
        }
        // Clean now: a change to the data is not seen until the next init().
        f.readerPermissions.add(f.write);
        // root holds only reader in p1; with the snapshot in use, reader's new write permission is
        // not seen.
        assertFalse(can(cache.group("root"), "write", f.p1));
    }

    @Test
    public void initReadsAnExactMultipleOfThePackSizeAndCancelKeepsThePreviousSnapshot() {
        // With dave there are four users, so packs of two end exactly at the end of the user list.
        User dave = f.user("dave", null, f.projectRole(f.p2, f.reader));
        cache.setUsersPackSize(2);
        cache.init();
        for (User user : Arrays.asList(f.ann, f.bob, f.carl, dave)) {
            assertNotNull(user.getId(), f.cached(user));
        }

        final List<ProjectRole> roles = Collections.singletonList(f.projectRole(f.p1, f.writer));
        // Calls cancel() when init() iterates frank's project roles, so the cancel happens in the
        // middle of a calculation.
        Iterable<ProjectRole> cancelling = () -> {
            cache.cancel();
            return roles.iterator();
        };
        User eve = f.user("eve", null, f.projectRole(f.p1, f.adminRole));
        f.store.add(User.class, "frank", "groups", null, "projectRoles", cancelling);
        final List<String> readAfterCancel = new ArrayList<>();
        // Records every read of gus's groups; the test expects none after the cancel.
        f.store.add(User.class, "gus", "groups", (Iterable<UserGroup>) () -> {
            readAfterCancel.add("gus");
            return Collections.<UserGroup>emptyList().iterator();
        });
        final int[] calculated = new int[1];
        cache.getListeners().add(c -> calculated[0]++);
        cache.setUsersPackSize(1);
        // Marks the cache dirty so the next init() runs again.
        cache.setDirty();

        cache.init();

        // The cancelled init() does not complete, so no listener is called and the snapshot from
        // the first init() stays in place: dave is in it, eve is not.
        assertEquals(0, calculated[0]);
        assertEquals(Collections.emptyList(), readAfterCancel);
        assertNotNull(f.cached(dave));
        assertNull(f.cached(eve));
        // Still dirty: users are computed directly.
        assertTrue(can(cache.user("eve"), "read", f.p1));
    }

    @Test
    public void userGetsItsGroupChainComputedWhileDirtyAndFromTheSnapshotAfterInit() {
        // Before any init() ann is computed directly through grandchild -> child -> root: read in
        // p1 from root's reader, write in p2 from child's writer, and no write in p1.
        PermissionQuery ann = cache.user("ann");
        assertTrue(can(ann, "read", f.p1));
        assertTrue(can(ann, "write", f.p2));
        assertFalse(can(ann, "write", f.p1));
        // Granted roles are expected as ids in this order, collected from ann's whole group chain.
        assertEquals(Arrays.asList("adminRole", "reader", "writer"), new ArrayList<>(cache.user("ann").getGrantedRoles()));

        cache.init();
        // After init(), ann comes from the snapshot, so adding write to reader does not give her
        // write in p1.
        f.readerPermissions.add(f.write);
        assertFalse(can(cache.user("ann"), "write", f.p1));

        assertEquals("Unknown principal nobody",
                assertThrows(IllegalStateException.class, () -> cache.user("nobody")).getMessage());
    }

    @Test
    public void queryUsesTheSnapshotAfterInitAndAcceptDirtyOnlyOnAHit() {
        cache.init();
        f.user("newcomer", null, f.projectRole(f.p2, f.writer));
        // A user added after init() is missing from the snapshot; the query grants nothing rather
        // than throwing.
        assertFalse(cache.user("newcomer").canAccess());

        // With the cache dirty, user(id, true) uses a cached entry when there is one, so bob lacks
        // the new write, and computes the user when there is none, so newcomer gets writer in p2.
        cache.setDirty();
        f.readerPermissions.add(f.write);
        // cached entry used although dirty
        assertFalse(can(cache.user("bob", true), "write", f.p1));
        // miss: computed
        assertTrue(can(cache.user("newcomer", true), "write", f.p2));
    }

    @Test
    public void groupGetsItsOwnRolesAndItsParentChain() {
        // A group gets its own roles plus its parents': adminRole in p2 from itself, writer in p2
        // from child, reader in p1 from root.
        PermissionQuery grandchild = cache.group("grandchild");
        assertTrue(can(grandchild, "read", f.p1));
        assertTrue(can(grandchild, "write", f.p2));
        assertTrue(grandchild.clone().withRole("adminRole").toProject("p2").canAccess());

        cache.init();
        // Read from the snapshot: child has writer in p2, but adminRole belongs only to its own
        // child group, grandchild.
        PermissionQuery child = cache.group("child", true);
        assertTrue(can(child, "write", f.p2));
        assertFalse(child.withRole("adminRole").canAccess());
    }

    @Test
    public void serviceIsAlwaysComputedDirectly() {
        // Even after init(), a service added later and a role changed later are both seen, because
        // service queries are always computed.
        cache.init();
        assertTrue(can(cache.service("svc"), "write", f.p1));
        assertFalse(can(cache.service("svc"), "write", f.p2));
        f.readerPermissions.add(f.write);
        f.store.add(Service.class, "svc2", "projectRoles", Arrays.asList(f.projectRole(f.p2, f.reader)));
        assertTrue(can(cache.service("svc2", true), "write", f.p2));
        assertEquals("Unknown principal nobody",
                assertThrows(IllegalStateException.class, () -> cache.service("nobody")).getMessage());
    }

    @Test
    public void hasPermissionForProjectSpaceAndResource() {
        // A null permission gives false.
        assertFalse(cache.hasPermission(cache.user("ann"), null, f.p1));
        Permission noId = f.store.add(Permission.class, "");
        assertFalse(cache.hasPermission(cache.user("ann"), noId, f.p1));

        // admin is global and granted to ann in p2 only
        assertTrue(cache.hasPermission(cache.user("ann"), f.admin, f.p1));
        // carl has no adminRole anywhere, so the global admin permission does not reach p1 for
        // him; write is his in p2 only.
        assertFalse(cache.hasPermission(cache.user("carl"), f.admin, f.p1));
        assertTrue(cache.hasPermission(cache.user("carl"), f.write, f.p2));
        assertFalse(cache.hasPermission(cache.user("carl"), f.write, f.p1));
        // A Space with id p1 is checked like project p1, where carl reads through root.
        assertTrue(cache.hasPermission(cache.user("carl"), f.read, f.store.add(Space.class, "p1")));

        // null project: the global project
        assertFalse(cache.hasPermission(cache.user("carl"), f.read, (Project) null));
        // A null project means the global project: carl holds nothing there, but gina, with reader
        // in global, does.
        f.user("gina", null, f.projectRole(f.global, f.reader));
        assertTrue(cache.hasPermission(cache.user("gina"), f.read, (Project) null));

        // res belongs to p2
        assertTrue(cache.hasPermission(cache.user("carl"), f.write, f.res));
        // res is in p2 and bob reads only in p1.
        assertFalse(cache.hasPermission(cache.user("bob"), f.read, f.res));
        // a resource in no project: the global project
        assertTrue(cache.hasPermission(cache.user("gina"), f.read, f.store.add(Resource.class, "orphan")));
    }

    @Test
    public void userInNoGroupGetsAllUsersAndGlobalGrantsCountEverywhere() {
        // bob is in no group yet gets root's reader in p1, and nothing in p2.
        PermissionQuery bob = cache.user("bob");
        assertTrue(can(bob, "read", f.p1));
        assertFalse(can(bob, "read", f.p2));

        // writer held in the global project counts in every project, as a permission in p2 and as
        // a role in p1.
        f.user("gina", null, f.projectRole(f.global, f.writer));
        PermissionQuery gina = cache.user("gina");
        assertTrue(can(gina, "write", f.p2));
        assertTrue(gina.withRole("writer").toProject("p1").canAccess());

        PermissionQuery ann = cache.user("ann");
        // admin is global and granted to ann in p2, so it holds in p1 and for canAccessGlobal;
        // write is not global.
        assertTrue(can(ann, "admin", f.p1));
        assertTrue(ann.withPermission("admin").canAccessGlobal());
        assertFalse(ann.withPermission("write").canAccessGlobal());
    }

    @Test
    public void calculateMemoizesWithEachCalculator() {
        StringInterner interner = new StringInterner();
        PermissionCalculator.UserGroup<PermissionData> groups =
                new PermissionCalculator.UserGroup<>(interner, PermissionData.createFactory(interner));
        PermissionCalculator.User<PermissionData> users = new PermissionCalculator.User<>(groups);

        // Calculating ann also calculates and stores her whole group chain in the group
        // calculator's map: grandchild, child and root, hence three entries; a second request for
        // child or ann returns the same object.
        PermissionData ann = cache.calculate("ann", cache.getUserDAO(), users);
        assertTrue(can(ann.toQuery(), "write", f.p2));
        assertSame(groups.getData().get("child"), cache.calculate("child", cache.getGroupDAO(), groups));
        assertSame(ann, cache.calculate("ann", cache.getUserDAO(), users));
        assertEquals(3, groups.getData().size());

        PermissionCalculator.Service<PermissionData> services =
                new PermissionCalculator.Service<>(interner, PermissionData.createFactory(interner));
        // The service calculator stores its result under the service id in the same way.
        PermissionData svc = cache.calculate("svc", cache.getServiceDAO(), services);
        assertTrue(can(svc.toQuery(), "write", f.p1));
        assertSame(svc, services.getData().get("svc"));
    }

    @Test
    public void controlsDirtySuspendPackSizeListenersAndPrivilegedRunner() {
        cache.init();
        // After setDirty, a user query is computed again, so bob now sees the write permission
        // added to reader.
        f.readerPermissions.add(f.write);
        cache.setDirty();
        assertTrue(can(cache.user("bob"), "write", f.p1));

        cache.suspend();
        assertTrue(cache.isSuspended());
        cache.resume();
        assertFalse(cache.isSuspended());

        final boolean[] inRunner = new boolean[1];
        final List<Boolean> readsInRunner = new ArrayList<>();
        // The runner sets inRunner only while it runs the task, so each read of hal's groups
        // records whether it happened inside the runner.
        cache.setPrivilegedRunner(r -> {
            inRunner[0] = true;
            r.run();
            inRunner[0] = false;
        });
        Iterable<UserGroup> groups = () -> {
            readsInRunner.add(inRunner[0]);
            return Collections.<UserGroup>singletonList(f.child).iterator();
        };
        f.user("hal", groups);
        final List<PermissionCache> notified = new ArrayList<>();
        // setListeners replaces the whole listener list, so only this listener is told about the
        // next init().
        cache.setListeners(Collections.<PermissionCacheListener>singletonList(notified::add));
        cache.setUsersPackSize(1);

        cache.init();
        // Both init() and this lookup may read hal's groups; the test expects every such read to
        // happen inside the runner.
        cache.user("hal");

        assertEquals(Collections.singletonList(cache), notified);
        // At least one read has to be recorded, or the check on the next line would pass without
        // testing anything.
        assertFalse(readsInRunner.isEmpty());
        assertFalse(readsInRunner.contains(false));
    }
}
