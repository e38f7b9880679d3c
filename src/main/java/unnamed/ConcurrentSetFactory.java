package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe sets, for listener and subscription collections.
 */
public class ConcurrentSetFactory {
    public static <E> Set<E> create() {
        return Collections.newSetFromMap(new ConcurrentHashMap<E, Boolean>());
    }
}
