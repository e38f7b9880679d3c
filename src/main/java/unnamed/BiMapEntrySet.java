/*
 * Wraps nodes of a HashBiMap as Map.Entry objects whose setValue rewrites the map in place. Each
 * entry holds its current node and swaps it for a freshly built node when the value changes. The
 * set's own fields are then pointed at the replacement.
 */
package unnamed;

import com.google.common.collect.HashBiMap;

import java.util.Map;

/**
 * Produces map entries for the nodes of a {@link HashBiMap}; setting an entry's value updates the map.
 */
public class BiMapEntrySet extends HashBiMap.d {
    public final HashBiMap bimap;

    public BiMapEntrySet(HashBiMap hashBiMap) {
        hashBiMap.super();
        this.bimap = hashBiMap;
    }

    @Override
    public Map.Entry a(HashBiMap.a entry) {
        return new BiMapEntry(entry);
    }

    class BiMapEntry extends BaseMapEntry {
        public HashBiMap.a node;

        public BiMapEntry(HashBiMap.a entry) {
            this.node = entry;
        }

        @Override
        public Object getKey() {
            return this.node.a;
        }

        @Override
        public Object getValue() {
            return this.node.b;
        }

        @Override
        public Object setValue(Object value) {
            Object oldValue = this.node.b;
            int hash = ValueHasher.hash(value);
            // An equal value with the same hash leaves the map untouched.
            if (hash == this.node.d && ObjectEquality.equal(value, oldValue)) {
                return value;
            }
            // The new value must not already be present; the lookup must return null before any
            // node is replaced.
            ArgumentChecks.check(HashBiMap.b(BiMapEntrySet.this.bimap, value, hash) == null, "value already present: %s", value);
            HashBiMap.a(BiMapEntrySet.this.bimap, this.node);
            HashBiMap.a newNode = new HashBiMap.a<>(this.node.a, this.node.c, value, hash);
            HashBiMap.a(BiMapEntrySet.this.bimap, newNode, this.node);
            HashBiMap.a oldNode = this.node;
            oldNode.h = null;
            oldNode.g = null;
            BiMapEntrySet.this.c = HashBiMap.b(BiMapEntrySet.this.bimap);
            // Redirecting b means the set keeps no reference to the detached node.
            if (BiMapEntrySet.this.b == this.node) {
                BiMapEntrySet.this.b = newNode;
            }
            this.node = newNode;
            return oldValue;
        }
    }
}
