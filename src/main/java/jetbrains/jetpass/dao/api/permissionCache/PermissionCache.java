/*
 * Keeps a precomputed snapshot of permission data for users, user groups and services, and answers
 * permission queries from it or by computing on the spot. init builds the whole snapshot in one
 * privileged pass (services, then groups, then users in batches) and swaps it in as a single Data
 * object. user and group queries go through query, which either computes fresh data with a
 * PermissionCalculator or reads the snapshot through a DataFinder, depending on the dirty flag and
 * acceptDirty. Service queries always go to the DAOs. The DAO setters must be called before init
 * or any query, and cancel stops a running init at its next check.
 */
package jetbrains.jetpass.dao.api.permissionCache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.api.Service;
import jetbrains.jetpass.api.authority.AuthorityHolder;
import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.api.security.Space;
import jetbrains.jetpass.dao.api.DAO;
import jetbrains.jetpass.dao.api.ServiceDAO;
import jetbrains.jetpass.dao.api.authority.UserDAO;
import jetbrains.jetpass.dao.api.authority.UserGroupDAO;
import jetbrains.jetpass.dao.api.security.PermissionDAO;
import jetbrains.jetpass.dao.api.security.ProjectDAO;
import jetbrains.jetpass.dao.api.security.ResourceDAO;
import jetbrains.jetpass.sequence.Sequence;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PermissionCache {
    /**
     * Shared by the timing and statistics helpers at the bottom of the class; every message is
     * guarded by the matching log level check.
     */
    protected static Log log = LogFactory.getLog(PermissionCache.class);

    /**
     * Default batch size for reading users in init; setUsersPackSize can replace it.
     */
    private static final int DEFAULT_USERS_PACK_SIZE = 2000;

    /**
     * Current snapshot, replaced as a whole by init and never changed in place; it starts with
     * empty maps, so lookups before the first init return null.
     */
    private volatile Data data = new Data();

    /**
     * Read between steps of init through checkCanceled; init resets it to false when it starts.
     */
    private volatile boolean canceled;

    /**
     * Only set and read through suspend, resume and isSuspended in this class.
     */
    private volatile boolean suspended;

    /**
     * True until an init completes and again after setDirty; while true, queries without
     * acceptDirty ignore the snapshot and compute fresh data.
     */
    private volatile boolean dirty = true;

    private UserDAO myUserDAO;

    private UserGroupDAO myGroupDAO;

    private ServiceDAO myServiceDAO;

    private ProjectDAO myProjectDAO;

    private ResourceDAO myResourceDAO;

    private PermissionDAO myPermissionDAO;

    private PrivilegedRunner myPrivilegedRunner;

    /**
     * Notified in list order after each completed init; a cancelled init notifies no one.
     */
    private List<PermissionCacheListener> myListeners;

    /**
     * Batch size for paging through users in init; the loop stops when a batch returns fewer users
     * than this, so it has to be positive for the loop to end.
     */
    private int myUsersPackSize;

    public PermissionCache() {
        setUsersPackSize(DEFAULT_USERS_PACK_SIZE);
        setListeners(new ArrayList<PermissionCacheListener>(2));
    }

    /**
     * Uses acceptDirty false, so while the cache is dirty every call recomputes from the DAOs.
     */
    public PermissionQuery user(String userUUID) {
        return user(userUUID, false);
    }

    /**
     * flag 'acceptDirty' will be ignored if cache was initialized
     */
    public PermissionQuery user(String userUUID, boolean acceptDirty) {
        // per query interner will allow effectively compare ids
        StringInterner interner = new StringInterner();
        // The same interner goes to the finder and the calculator; the user calculator wraps a
        // group calculator so the user's groups are computed within this one query.
        return query(userUUID,
                // using interner to be able use fast reference comparison for keys
                new DataFinder.HandlerKey(this, userUUID, interner),
                getUserDAO(),
                acceptDirty,
                new PermissionCalculator.User<>(
                        new PermissionCalculator.UserGroup<>(interner, PermissionData.createFactory(interner))));
    }

    /**
     * Looks a user up in the current snapshot by Handler key; returns null when the snapshot has
     * no entry for that key.
     */
    public PermissionData getByHandler(Handler handler) {
        return data.userPermissions.get(handler);
    }

    public PermissionQuery group(String userGroupUUID) {
        return group(userGroupUUID, false);
    }

    /**
     * flag 'acceptDirty' will be ignored if cache was initialized
     */
    public PermissionQuery group(String userGroupUUID, boolean acceptDirty) {
        // per query interner will allow effectively compare ids
        StringInterner interner = new StringInterner();
        // The finder holds the group map of the snapshot current at this call, so a snapshot
        // swapped in later is not seen by this query.
        return query(userGroupUUID,
                new DataFinder.StringKey(data.groupPermissions, userGroupUUID),
                getGroupDAO(),
                acceptDirty, new PermissionCalculator.UserGroup<>(interner, PermissionData.createFactory(interner)));
    }

    public PermissionQuery service(final String serviceUUID) {
        return service(serviceUUID, false);
    }

    /**
     * flag 'acceptDirty' is not used, service permissions are always queried directly
     */
    public PermissionQuery service(final String serviceUUID, boolean acceptDirty) {
        // One-element array carries the result out of the anonymous Runnable, whose captured
        // locals must be effectively final.
        final PermissionQuery[] result = new PermissionQuery[1];

        runPrivileged(new Runnable() {
            public void run() {
                result[0] = ServicePermissionQuery.create(getServiceDAO(), serviceUUID, getProjectDAO(), getPermissionDAO());
            }
        });

        return result[0];
    }

    /**
     * Decision: dirty and not acceptDirty computes fresh; otherwise the snapshot is tried first, a
     * miss while dirty computes fresh, and a miss while clean gives PermissionData.EMPTY without
     * touching the DAOs for group queries.
     */
    private  <T extends AuthorityHolder, Key>
    PermissionQuery query(
            String principalUUID, DataFinder<Key> finder,
            DAO<T> dao, boolean acceptDirty,
            PermissionCalculator<T, Key, PermissionData> calculator) {
        PermissionData data;

        // Reads the volatile flag once so both branches decide on the same value even if setDirty
        // or init runs meanwhile.
        boolean isDirty = dirty;
        if (isDirty && !acceptDirty) {
            data = calculate(principalUUID, dao, calculator);
        } else {
            PermissionData cachedData = finder.find();
            if (cachedData == null && isDirty) {
                data = calculate(principalUUID, dao, calculator);
            } else {
                data = cachedData == null ? PermissionData.EMPTY : cachedData;
            }
        }

        return data.toQuery();
    }

    /**
     * Loads the principal, the global project and the root user group, then runs the calculator
     * inside runPrivileged; toPrincipal throws IllegalStateException for an unknown id, and since
     * calculators memoize, each call needs a new calculator for fresh results.
     */
    public <T extends AuthorityHolder, Key, Node extends IPermissionData> Node calculate(
            final String principalUUID,
            final DAO<T> dao,
            final PermissionCalculator<T, Key, Node> calculator) {
        final IPermissionData[] result = new IPermissionData[1];

        runPrivileged(new Runnable() {
            public void run() {
                final T principal = toPrincipal(dao, principalUUID);

                final Project globalProject = getProjectDAO().getGlobal();
                final UserGroup allUsersGroup = getGroupDAO().getRootUserGroup();

                result[0] = calculator.calculate(principal, globalProject, allUsersGroup);
            }
        });

        //noinspection unchecked
        return (Node)result[0];
    }

    /**
     * Null or empty permission id gives false; a global permission granted on the query gives
     * true; otherwise access is checked in the space's project, or in the global project when
     * space is null.
     */
    @Deprecated
    public boolean hasPermission(PermissionQuery query, Permission permission, Space space) {
        if (permission == null || isEmpty(permission.getId())) {
            return false;
        }

        PermissionQuery permissionQuery = query.withPermission(permission.getId());

        if (hasGlobalPermission(permissionQuery, permission)) {
            return true;
        }

        return (space != null
                ? permissionQuery.toProject(space.getId())
                : permissionQuery.toGlobalProject()).canAccess();
    }

    /**
     * Same order of checks as the Space overload, using the project id, or the global project when
     * project is null.
     */
    public boolean hasPermission(PermissionQuery query, Permission permission, Project project) {
        if (permission == null || isEmpty(permission.getId())) {
            return false;
        }

        PermissionQuery permissionQuery = query.withPermission(permission.getId());

        if (hasGlobalPermission(permissionQuery, permission)) {
            return true;
        }

        return (project != null
                ? permissionQuery.toProject(project.getId())
                : permissionQuery.toGlobalProject()).canAccess();
    }

    /**
     * After the permission and global checks, returns true as soon as any project linked to the
     * resource grants access through the query; otherwise the result is the global project check.
     */
    public boolean hasPermission(PermissionQuery query, Permission permission, Resource resource) {
        if (permission == null || isEmpty(permission.getId())) {
            return false;
        }

        PermissionQuery permissionQuery = query.withPermission(permission.getId());

        if (hasGlobalPermission(permissionQuery, permission)) {
            return true;
        }

        Sequence<Project> projects;
        if (resource != null) {
            projects = getResourceDAO().getProjects(resource.getId());
            for (Project project : projects) {
                if (query.toProject(project.getId()).canAccess()) {
                    return true;
                }
            }
        }

        return query.toGlobalProject().canAccess();
    }

    /**
     * Only permissions flagged global take this shortcut, and the query is checked before it is
     * narrowed to any project.
     */
    private boolean hasGlobalPermission(PermissionQuery permissionQuery, Permission permission) {
        return permission.isGlobal() && permissionQuery.canAccess();
    }

    /**
     * One shared interner and factory serve all three calculators, and the group calculator feeds
     * the user calculator, so users reuse group data built in the group step. A cancel leaves the
     * old snapshot and the dirty flag untouched.
     */
    public void init() {
        runPrivileged(new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                // Clears a cancel left from before so this run is not aborted at its first check.
                PermissionCache.this.canceled = false;

                Map<String, PermissionData> userGroupData;
                Map<Handler, PermissionData> userData;
                Map<String, PermissionData> serviceData;

                StringInterner interner = new StringInterner();
                PermissionData.Factory factory = PermissionData.createFactory(interner);

                PermissionCalculator.Service serviceCalculator = new PermissionCalculator.Service<>(interner, factory);

                //pre-calculated elements for Users higher in hierarchy
                PermissionCalculator.UserGroup groupCalculator = new PermissionCalculator.UserGroup<>(interner, factory);
                //pre-calculated elements for Users higher in hierarchy + user groups
                PermissionCalculator.User userCalculator = new PermissionCalculator.User<>(groupCalculator);

                // Start timestamp in nanoseconds, passed on to checkCanceled and finish to log
                // elapsed seconds.
                double start = start("Start (re)calculating permissions cache");

                Project global = getProjectDAO().getGlobal();

                UserGroup allUsersGroup = getGroupDAO().getRootUserGroup();

                double portionStart = startPortion("Start recalculating service(s) permissions");
                for (Service service : getServiceDAO().getAllItems()) {
                    if (checkCanceled(start)) {
                        return;
                    }

                    serviceCalculator.calculate(service, global, allUsersGroup);
                }
                finishPortion("Finish recalculating service(s) permissions in: %fs", portionStart);

                if (checkCanceled(start)) {
                    return;
                }

                portionStart = startPortion("Start recalculating usergroup(s) permissions");
                for (UserGroup group : getGroupDAO().getAllItems()) {
                    if (checkCanceled(start)) {
                        return;
                    }

                    groupCalculator.calculate(group, global, allUsersGroup);
                }

                finishPortion("Finish recalculating usergroup(s) permissions in: %fs", portionStart);

                if (checkCanceled(start)) {
                    return;
                }

                portionStart = startPortion("Start recalculating user(s) permissions");

                int processedUsersCount = 0;
                int packSize;

                // Read in batches with skip and take instead of one pass over all users.
                Sequence<User> users = getUserDAO().getAllItems();

                do {
                    if (checkCanceled(start)) {
                        return;
                    }

                    double packStart = startPortion("Start recalculating user(s) permissions pack");

                    // With batch size 2000 and 4500 users the batches hold 2000, 2000 and 500; 500
                    // is below 2000, so the loop ends with 4500 processed. With exactly 4000 users
                    // a third, empty batch ends it.
                    Sequence<User> usersPack = users.skip(processedUsersCount).take(getUsersPackSize());

                    packSize = 0;

                    for (User user : usersPack) {
                        packSize++;
                        userCalculator.calculate(user, global, allUsersGroup);
                    }

                    processedUsersCount += packSize;

                    finishPortion("Finish recalculating user(s) permissions: " + processedUsersCount + " in: %fs", packStart);
                } while (packSize >= getUsersPackSize());

                finishPortion("Finish recalculating user(s) permissions in: %fs total users processed: " + processedUsersCount, portionStart);

                userGroupData = groupCalculator.getData();
                userData = userCalculator.getData();
                serviceData = serviceCalculator.getData();

                // Swapped in only after every step has finished, so readers see either the
                // complete old snapshot or the complete new one.
                data = new Data(userData, userGroupData, serviceData);

                finish("Finish (re)calculating permissions cache in: %fs", start);

                // Cleared after the swap; both fields are volatile, so a reader that sees dirty
                // false also sees the new data.
                dirty = false;

                canceled = true;

                printStatistics(userData);

                fireCacheCalculated();
            }
        });
    }

    /**
     * Keeps the current snapshot; queries with acceptDirty still read it, others recompute until
     * the next init completes.
     */
    public void setDirty() {
        dirty = true;
    }

    /**
     * Takes effect only at init's next checkCanceled, between items or between steps.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void suspend() {
        suspended = true;
    }

    public void resume() {
        suspended = false;
    }

    /**
     * Logs the elapsed time since startTime when the run is being interrupted.
     */
    private boolean checkCanceled(double startTime) {
        boolean result = canceled;
        if (result) {
            finish("Interrupt permissions cache calculation after: %fs", startTime);
        }

        return result;
    }

    /**
     * Runs the code through the PrivilegedRunner when one is set, otherwise directly on the
     * calling thread.
     */
    private void runPrivileged(Runnable privilegedCode) {
        if (getPrivilegedRunner() != null) {
            getPrivilegedRunner().run(privilegedCode);
        } else {
            privilegedCode.run();
        }
    }

    /**
     * A null or empty listener list is skipped; each listener gets this cache.
     */
    protected void fireCacheCalculated() {
        if (getListeners() != null && !getListeners().isEmpty()) {
            for (PermissionCacheListener listener : getListeners()) {
                listener.cacheCalculated(this);
            }
        }
    }

    public UserDAO getUserDAO() {
        return myUserDAO;
    }

    public void setUserDAO(UserDAO userDAO) {
        myUserDAO = userDAO;
    }

    public UserGroupDAO getGroupDAO() {
        return myGroupDAO;
    }

    public void setGroupDAO(UserGroupDAO groupDAO) {
        myGroupDAO = groupDAO;
    }

    public ServiceDAO getServiceDAO() {
        return myServiceDAO;
    }

    public void setServiceDAO(ServiceDAO serviceDAO) {
        myServiceDAO = serviceDAO;
    }

    public ProjectDAO getProjectDAO() {
        return myProjectDAO;
    }

    public void setProjectDAO(ProjectDAO projectDAO) {
        myProjectDAO = projectDAO;
    }

    public ResourceDAO getResourceDAO() {
        return myResourceDAO;
    }

    public void setResourceDAO(ResourceDAO resourceDAO) {
        myResourceDAO = resourceDAO;
    }

    public PermissionDAO getPermissionDAO() {
        return myPermissionDAO;
    }

    public void setPermissionDAO(PermissionDAO permissionDAO) {
        myPermissionDAO = permissionDAO;
    }

    public PrivilegedRunner getPrivilegedRunner() {
        return myPrivilegedRunner;
    }

    public void setPrivilegedRunner(PrivilegedRunner privilegedRunner) {
        myPrivilegedRunner = privilegedRunner;
    }

    public List<PermissionCacheListener> getListeners() {
        return myListeners;
    }

    public void setListeners(List<PermissionCacheListener> listeners) {
        myListeners = listeners;
    }

    public int getUsersPackSize() {
        return myUsersPackSize;
    }

    public void setUsersPackSize(int usersPackSize) {
        myUsersPackSize = usersPackSize;
    }

    /**
     * Logs at debug and returns System.nanoTime as a double for finishPortion.
     */
    private static double startPortion(String msg) {
        if (log.isDebugEnabled()) {
            log.debug(msg);
        }

        return System.nanoTime();
    }

    /**
     * Info-level counterpart of startPortion, used for the whole init run.
     */
    private static double start(String msg) {
        if (log.isInfoEnabled()) {
            log.info(msg);
        }

        return System.nanoTime();
    }

    /**
     * Formats the elapsed seconds into the %f of msg; 1500000000 ns elapsed gives 1.500000.
     */
    private static void finishPortion(String msg, double startTime) {
        if (log.isDebugEnabled()) {
            log.debug(String.format(msg, (System.nanoTime() - startTime) / 1000000000.0));
        }
    }

    /**
     * Info-level counterpart of finishPortion, with the same conversion to seconds.
     */
    private static void finish(String msg, double startTime) {
        if (log.isInfoEnabled()) {
            log.info(String.format(msg, (System.nanoTime() - startTime) / 1000000000.0));
        }
    }

    /**
     * Logs the number of distinct Handler keys in the user map.
     */
    private static void printStatistics(Map<Handler, PermissionData> userPermissions) {
        if (log.isInfoEnabled()) {
            log.info(String.format("Permissions cache stats: total user clusters[%d]", userPermissions.keySet().size()));
        }
    }

    /**
     * Turns a missing principal into IllegalStateException instead of returning null.
     */
    static <T extends IdItem> T toPrincipal(DAO<T> dao, String principalUUID) throws IllegalStateException {
        T principal = dao.get(principalUUID);

        if (principal == null) {
            throw new IllegalStateException("Unknown principal " + principalUUID);
        }

        return principal;
    }

    /**
     * Treats null and the zero-length string alike.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Immutable holder for one snapshot: user data keyed by Handler, group and service data keyed
     * by id.
     */
    private static final class Data {
        private final Map<Handler, PermissionData> userPermissions;

        private final Map<String, PermissionData> groupPermissions;

        private final Map<String, PermissionData> servicePermissions;

        private Data(Map<Handler, PermissionData> userPermissions,
                     Map<String, PermissionData> groupPermissions,
                     Map<String, PermissionData> servicePermissions) {
            this.userPermissions = userPermissions;
            this.groupPermissions = groupPermissions;
            this.servicePermissions = servicePermissions;
        }

        /**
         * Empty snapshot used until the first init completes.
         */
        private Data() {
            this(
                  new HashMap<Handler, PermissionData>(0),
                  new HashMap<String, PermissionData>(0),
                  new HashMap<String, PermissionData>(0));
        }
    }

    /**
     * Orders project ids by project name, ignoring case. Ids with no registered name sort first.
     * Ties are ordered by id, so that a sorted set keeps distinct projects with equal names.
     */
    public static class ProjectIDComparator implements Comparator<String> {
        /**
         * Maps interned project ids to interned names, so compare can match names by reference.
         */
        private Map<String, String> id2name = new HashMap<String, String>();
        private final StringInterner interner;
        private String globalUUID;

        public ProjectIDComparator(StringInterner interner) {
            this.interner = interner;
        }

        /**
         * The first name stored for an id is kept; later adds of the same id return the interned
         * id without changing it.
         */
        public String addProject(Project project) {
            String id = interner.intern(project.getId());

            if (id2name.get(id) != null) {
                return id;
            }

            id2name.put(id, interner.intern(project.getName()));

            return id;
        }

        /**
         * Only the first call stores the global project; later calls return the first id whatever
         * project they pass.
         */
        public String addGlobal(Project project) {
            if (globalUUID != null) {
                return globalUUID;
            }

            globalUUID = addProject(project);

            return globalUUID;
        }

        /**
         * Example: ids a and b both unregistered give null names and compare as a.compareTo(b); a
         * registered against an unregistered id gives 1.
         */
        public int compare(String id1, String id2) {
            String name1 = id2name.get(id1);
            String name2 = id2name.get(id2);

            // Reference check works because names are interned through the same interner; it also
            // covers both names being null.
            if (name1 == name2) {
                return id1.compareTo(id2);
            }

            if (name1 == null) {
                return -1;
            }

            if (name2 == null) {
                return 1;
            }

            //noinspection ConstantConditions
            int result = name1.compareToIgnoreCase(name2);
            return result != 0 ? result : id1.compareTo(id2);
        }
    }

    /**
     * Deferred lookup of one principal's entry in the snapshot, used by query only when the
     * snapshot may be read.
     */
    public interface DataFinder<Key> {
        PermissionData find();

        /**
         * Holds the map given at construction, not the cache's current field.
         */
        static class StringKey implements DataFinder<String> {
            private final Map<String, PermissionData> cache;
            private final String principalId;

            public StringKey(Map<String, PermissionData> cache, String principalId) {
                this.cache = cache;
                this.principalId = principalId;
            }

            public PermissionData find() {
                return cache.get(principalId);
            }
        }

        /**
         * Loads the user to build its Handler, so an unknown user id throws IllegalStateException
         * even when the cache is clean.
         */
        static class HandlerKey implements DataFinder<Handler> {
            private final PermissionCache cache;
            private final String principalId;
            private final StringInterner interner;

            public HandlerKey(PermissionCache cache, String principalId, StringInterner interner) {
                this.cache = cache;
                this.principalId = principalId;
                this.interner = interner;
            }

            @Override
            public PermissionData find() {
                final Handler[] handler = new Handler[1];

                cache.runPrivileged(new Runnable() {
                    @Override
                    public void run() {
                        // Runs privileged because it reads the user through the DAO.
                        handler[0] = new Handler(toPrincipal(cache.getUserDAO(), principalId), interner);
                    }
                });

                return cache.getByHandler(handler[0]);
            }
        }
    }
}
