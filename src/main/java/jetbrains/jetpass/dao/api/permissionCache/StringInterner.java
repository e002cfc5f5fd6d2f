package jetbrains.jetpass.dao.api.permissionCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Returns the first equal string given to this instance, so that equal strings can be compared by
 * reference.
 */
public class StringInterner {
    private final Map<String, String> strings = new HashMap<String, String>();

    public String intern(String value) {
        if (value == null) {
            return null;
        }

        String interned = strings.get(value);
        if (interned == null) {
            strings.put(value, value);
            interned = value;
        }

        return interned;
    }
}
