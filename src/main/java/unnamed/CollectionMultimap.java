/*
 * Abstract multimap base that hands its key-to-collection backing map straight to
 * MapBasedMultimap.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;

public abstract class CollectionMultimap<K, V> extends MapBasedMultimap<K, V> {
    public CollectionMultimap(Map<K, Collection<V>> map) {
        super(map);
    }
}
