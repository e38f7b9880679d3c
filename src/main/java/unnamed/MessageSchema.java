/*
 * Defines how unknown protobuf fields of message type T, built through builder B, are read,
 * merged, sized and written. Subclasses supply the storage and serialization methods. mergeFrom is
 * the shared reader: it decodes one tag, dispatches to a setter by wire type, and recurses into a
 * fresh builder for groups.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzeg;
import com.google.android.gms.internal.measurement.zzfw;

public abstract class MessageSchema<T, B> {
    public abstract boolean canMerge(ProtoReader reader);

    public abstract T mergeMessages(T t, T t2);

    public abstract void writeTo(T t, ProtoWriter protoWriter);

    // Reads one field and stores it by its wire type; returns false on an end-group tag.
    public final boolean mergeFrom(B builder, ProtoReader reader) throws zzfw {
        int tag = reader.readTag();
        // A tag holds the field number above the low three bits and the wire type in them. For
        // example, tag 26 gives field 3 with wire type 2, which goes to setBytes.
        int tag2 = tag >>> 3;
        int i = tag & 7;
        if (i == 0) {
            setInt64(builder, tag2, reader.readInt64());
            return true;
        } else if (i == 1) {
            setFixed64(builder, tag2, reader.readFixed64());
            return true;
        } else if (i == 2) {
            setBytes(builder, tag2, reader.readBytes());
            return true;
        } else if (i == 3) {
            B newBuilder = newBuilder();
            // The matching end-group tag keeps the field number with wire type 4, so for field 3
            // it is 28.
            int endGroupTag = 4 | tag2 << 3;
            // Fields are merged into the nested builder until a call returns false at an end-group
            // tag, or until getBytesUntilLimit reports Integer.MAX_VALUE.
            while (reader.getBytesUntilLimit() != Integer.MAX_VALUE && mergeFrom(newBuilder, reader)) {
            }
            // The next tag must be this group's own end tag; anything else throws the exception
            // from zzfw.e().
            if (endGroupTag == reader.readTag()) {
                setObject(builder, tag2, toMessage(newBuilder));
                return true;
            }
            throw zzfw.e();
        } else if (i == 4) {
            // Returning false ends the caller's group loop, leaving the end tag already consumed
            // for the caller's check.
            return false;
        } else {
            if (i == 5) {
                // Fixed 32-bit values go through the 32-bit setter.
                setInt32(builder, tag2, reader.readFixed32());
                return true;
            }
            // Wire types 6 and 7 are the only remaining values, and they throw.
            throw zzfw.f();
        }
    }

    public abstract void setInt32(B b, int i, int i2);

    public abstract void setInt64(B b, int i, long j);

    public abstract void setObject(B b, int i, T t);

    public abstract void setBytes(B b, int i, zzeg bytes);

    public abstract void setFixed64(B b, int i, long j);

    public abstract B newBuilderFrom(Object obj);

    public abstract void makeImmutable(Object obj);

    public abstract void setBuilderUnknown(Object obj, B b);

    public abstract B newBuilder();

    public abstract T getUnknownFields(Object obj);

    public abstract void setUnknownFields(Object obj, T t);

    public abstract int getSerializedSize(T t);

    public abstract void writeUnknownTo(T t, ProtoWriter protoWriter);

    public abstract int getSerializedSizeLite(T t);

    public abstract T toMessage(B b);
}
