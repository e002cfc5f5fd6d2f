/*
 * Stand-in for the server's data layer, which is not part of this library: an in-memory store of
 * entities and the DAOs that PermissionCache and ServicePermissionQuery call. Used by the example
 * and the tests only; it is not packed into the library's jar.
 */
package jetbrains.jetpass.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jetbrains.jetpass.api.IdItem;
import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.api.security.Project;
import jetbrains.jetpass.api.security.Resource;
import jetbrains.jetpass.sequence.Sequence;

/**
 * Entities are proxies of the API interfaces that answer getX() and isX() from the values given to
 * {@link #add}: an absent Iterable is empty and an absent Boolean is false. DAOs are proxies that
 * answer get, getAllItems, getGlobal, getRootUserGroup and getProjects from the stored items; any
 * other DAO method is unsupported.
 */
public class InMemoryDataLayer {
    private final Map<Class<?>, Map<String, Object>> items = new HashMap<>();
    private final Map<String, List<Project>> resourceProjects = new HashMap<>();
    private Project global;
    private UserGroup root;

    /**
     * Stores a new entity of the given type; values are property names and values in turn, for
     * example add(User.class, "u1", "name", "Ann", "groups", groups).
     */
    public <T extends IdItem> T add(Class<T> type, String id, Object... values) {
        final Map<String, Object> properties = new HashMap<>();
        properties.put("id", id);
        for (int i = 0; i < values.length; i += 2) {
            properties.put((String) values[i], values[i + 1]);
        }

        T item = proxy(type, type.getSimpleName() + "[" + id + "]", (proxy, method, args) -> {
            String name = method.getName();
            String property = name.replaceFirst("^(get|is)", "");
            Object value = properties.get(Character.toLowerCase(property.charAt(0)) + property.substring(1));
            if (value == null && Iterable.class.isAssignableFrom(method.getReturnType())) {
                return sequence(Collections.emptyList());
            }
            if (value == null && method.getReturnType() == Boolean.class) {
                return false;
            }
            return value;
        });
        items.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(id, item);
        return item;
    }

    /**
     * The project that ProjectDAO.getGlobal() returns.
     */
    public void setGlobal(Project global) {
        this.global = global;
    }

    /**
     * The all-users group that UserGroupDAO.getRootUserGroup() returns.
     */
    public void setRoot(UserGroup root) {
        this.root = root;
    }

    /**
     * Makes the resource belong to the projects, as ResourceDAO.getProjects reports it.
     */
    public void link(Resource resource, Project... projects) {
        for (Project project : projects) {
            resourceProjects.computeIfAbsent(resource.getId(), id -> new ArrayList<>()).add(project);
        }
    }

    /**
     * A DAO of the given interface over the stored items of the given type.
     */
    public <D> D dao(Class<D> daoType, Class<? extends IdItem> itemType) {
        return proxy(daoType, daoType.getSimpleName(), (proxy, method, args) -> {
            Map<String, Object> stored = items.getOrDefault(itemType, Collections.emptyMap());
            switch (method.getName()) {
                case "get":
                    return stored.get((String) args[0]);
                case "getAllItems":
                    return sequence(new ArrayList<>(stored.values()));
                case "getGlobal":
                    return global;
                case "getRootUserGroup":
                    return root;
                case "getProjects":
                    return sequence(resourceProjects.getOrDefault((String) args[0], Collections.emptyList()));
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    private static <T> Sequence<T> sequence(List<T> list) {
        return list::iterator;
    }

    /**
     * A proxy of the interface whose equals and hashCode go by identity and whose toString is the
     * label; every other call goes to the handler.
     */
    private static <T> T proxy(Class<T> type, String label, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return label;
                default:
                    return handler.invoke(proxy, method, args);
            }
        }));
    }
}
