/*
 * Reads and writes maps, multisets and multimaps on object streams as a count followed by entries.
 * Each read method must be used on a stream written by its matching write method, and it adds into
 * a container the caller supplies. The split read-entries methods serve callers that have already
 * read the count. FieldAccessor sets a named declared field by reflection.
 */
package unnamed;

import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * Utilities for writing and reading maps and collections with object streams.
 */
public final class SerializationHelper {

    public static int readInt(ObjectInputStream stream) throws IOException {
        return stream.readInt();
    }

    public static <K, V> void writeMap(Map<K, V> map, ObjectOutputStream stream) throws IOException {
        // The layout is the entry count followed by key then value for each entry, which is the
        // order that readMapEntries expects.
        stream.writeInt(map.size());
        for (Map.Entry<K, V> entry : map.entrySet()) {
            stream.writeObject(entry.getKey());
            stream.writeObject(entry.getValue());
        }
    }

    public static <K, V> void readMap(Map<K, V> map, ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        int size = stream.readInt();
        readMapEntries(map, stream, size);
    }

    public static <K, V> void readMapEntries(
            Map<K, V> map, ObjectInputStream stream, int size)
            throws IOException, ClassNotFoundException {
        for (int i = 0; i < size; i++) {
            // The casts are unchecked, so an element of the wrong type fails only when it is used
            // later.
            K key = (K) stream.readObject();
            V value = (V) stream.readObject();
            // If keys repeat, put keeps the last value read.
            map.put(key, value);
        }
    }

    public static <E> void writeMultiset(Multiset<E> multiset, ObjectOutputStream stream) throws IOException {
        // The count written is the number of distinct elements, not the total count; for example
        // {a, a, b} writes 2, then a,2 and b,1.
        int entryCount = multiset.entrySet().size();
        stream.writeInt(entryCount);
        for (Multiset.Entry<E> entry : multiset.entrySet()) {
            stream.writeObject(entry.getElement());
            stream.writeInt(entry.getCount());
        }
    }

    public static <E> void readMultiset(Multiset<E> multiset, ObjectInputStream stream) throws IOException, ClassNotFoundException {
        int size = stream.readInt();
        readMultisetEntries(multiset, stream, size);

    }

    public static <E> void readMultisetEntries(Multiset<E> multiset, ObjectInputStream stream, int size) throws IOException, ClassNotFoundException {
        for (int i = 0; i < size; i++) {
            // Unchecked types since they are required to be written by
            // writeMultiset
            @SuppressWarnings("unchecked")
            E element = (E) stream.readObject();
            int count = stream.readInt();
            // Adding with the stored count restores repeats in one call instead of adding element
            // by element.
            multiset.add(element, count);
        }
    }

    public static <K, V> void writeMultimap(Multimap<K, V> multimap, ObjectOutputStream stream) throws IOException {
        // The outer count is the number of distinct keys, and each key is followed by its own
        // value count.
        stream.writeInt(multimap.asMap().size());
        for (Map.Entry<K, Collection<V>> entry : multimap.asMap().entrySet()) {
            stream.writeObject(entry.getKey());
            // For example, a key k with values x and y writes k, 2, x, y.
            stream.writeInt(entry.getValue().size());
            for (V value : entry.getValue()) {
                stream.writeObject(value);
            }
        }
    }

    public static <K, V> void readMultimap(Multimap<K, V> multimap, ObjectInputStream stream) throws IOException, ClassNotFoundException {
        int distinctKeys = stream.readInt();
        readMultimapEntries(multimap, stream, distinctKeys);
    }

    public static <K, V> void readMultimapEntries(Multimap<K, V> multimap, ObjectInputStream stream, int distinctKeys) throws IOException, ClassNotFoundException {
        for (int i = 0; i < distinctKeys; i++) {
            K key = (K) stream.readObject();
            // Guava's get returns a live view, so adding to it inserts into the multimap, even
            // when the key is not there yet.
            Collection<V> values = multimap.get(key);
            int valueCount = stream.readInt();
            for (int j = 0; j < valueCount; j++) {
                values.add((V) stream.readObject());
            }
        }
    }

    /**
     * Returns an accessor for the declared field with the given name.
     */
    public static <T> FieldAccessor<T> fieldAccessor(Class<T> clazz,
                                                     String fieldName) {
        try {
            // getDeclaredField looks only at this class, not its superclasses; an unknown name
            // becomes an AssertionError.
            Field field = clazz.getDeclaredField(fieldName);
            return new FieldAccessor<>(field);
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    public static final class FieldAccessor<T> {
        public final Field field;

        public FieldAccessor(Field field) {
            this.field = field;
            // Access is granted once at construction so the setters can write private fields.
            field.setAccessible(true);
        }

        public void setInt(T instance, int value) {
            try {
                // The int is boxed here, and Field.set unboxes it when the target field is a
                // primitive int.
                field.set(instance, value);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e); // our fields made accessible
            }
        }

        public void setObject(T instance, Object value) {
            try {
                field.set(instance, value);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e); // our fields made accessible
            }
        }
    }
}
