/*
 * Schema contract for messages of type T. It covers creating instances, equality and hashing,
 * merging from another message, a reader or a byte range, writing, sizing, initialization checks
 * and making a message immutable.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzfw;

public interface MessageSchema2<T> {
    boolean equals(T message, T other);

    int getSerializedSize(T message);

    int hashCode(T message);

    boolean isInitialized(T message);

    void makeImmutable(T message);

    void mergeFrom(T message, ProtoReader protoReader, ExtensionRegistry extensionRegistry) throws zzfw;

    void mergeFromBytes(T message, byte[] data, int offset, int limit, ParseOptions parseOptions) throws zzfw;

    void mergeInto(T message, T other);

    T newInstance();

    void writeTo(T message, ProtoWriter protoWriter);
}
