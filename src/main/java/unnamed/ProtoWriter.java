/*
 * Declares a writer that outputs protobuf fields one call at a time, each under its field number,
 * for scalar types, strings, bytes, messages, maps and lists. List methods that take a packed flag
 * let the caller choose between packed and repeated encoding. The string, bytes and message list
 * methods take no such flag. Groups are kept only as deprecated calls.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzeg;

import java.util.List;
import java.util.Map;

public interface ProtoWriter {
    /**
     * Field number of the current field; which field is current is up to the implementation.
     */
    int getFieldNumber();

    /**
     * Under the protobuf format, a start group and its end group must carry the same field number
     * around the group's contents.
     */
    @Deprecated
    void writeStartGroup(int fieldNumber);

    @Deprecated
    void writeEndGroup(int fieldNumber);

    void writeInt32(int fieldNumber, int value);

    void writeInt64(int fieldNumber, long value);

    void writeUInt32(int fieldNumber, int value);

    void writeUInt64(int fieldNumber, long value);

    /**
     * SInt forms use zigzag encoding from the protobuf format, so small negative values stay
     * short; e.g. -1 is encoded as 1.
     */
    void writeSInt32(int fieldNumber, int value);

    void writeSInt64(int fieldNumber, long value);

    /**
     * Fixed forms always take 4 or 8 bytes, unlike the varint forms above.
     */
    void writeFixed32(int fieldNumber, int value);

    void writeFixed64(int fieldNumber, long value);

    void writeFloat(int fieldNumber, float value);

    void writeDouble(int fieldNumber, double value);

    void writeEnum(int fieldNumber, int value);

    void writeBool(int fieldNumber, boolean value);

    void writeString(int fieldNumber, String value);

    void writeBytes(int fieldNumber, zzeg value);

    /**
     * Writes a message with no schema argument, unlike writeMessageWithSchema below.
     */
    void writeMessage(int fieldNumber, Object value);

    @Deprecated
    void writeGroup(int fieldNumber, Object value, MessageSchema2 schema);

    /**
     * With packed true, all values go into one length-delimited field; with false, each value gets
     * its own tagged field.
     */
    void writeInt32List(int fieldNumber, List<Integer> value, boolean packed);

    void writeInt64List(int fieldNumber, List<Long> value, boolean packed);

    void writeUInt32List(int fieldNumber, List<Integer> value, boolean packed);

    void writeUInt64List(int fieldNumber, List<Long> value, boolean packed);

    void writeSInt32List(int fieldNumber, List<Integer> value, boolean packed);

    void writeSInt64List(int fieldNumber, List<Long> value, boolean packed);

    void writeFixed32List(int fieldNumber, List<Integer> value, boolean packed);

    void writeFixed64List(int fieldNumber, List<Long> value, boolean packed);

    void writeFloatList(int fieldNumber, List<Float> value, boolean packed);

    void writeDoubleList(int fieldNumber, List<Double> value, boolean packed);

    void writeEnumList(int fieldNumber, List<Integer> value, boolean packed);

    void writeBoolList(int fieldNumber, List<Boolean> value, boolean packed);

    void writeStringList(int fieldNumber, List<String> value);

    void writeBytesList(int fieldNumber, List<zzeg> value);

    void writeMessageList(int fieldNumber, List<?> value, MessageSchema2 schema);

    @Deprecated
    void writeGroupList(int fieldNumber, List<?> value, MessageSchema2 schema);

    void writeMessageWithSchema(int fieldNumber, Object value, MessageSchema2 schema);

    void writeSFixed32List(int fieldNumber, List<Integer> value, boolean packed);

    void writeSFixed64List(int fieldNumber, List<Long> value, boolean packed);

    void writeSFixed32(int fieldNumber, int value);

    void writeSFixed64(int fieldNumber, long value);

    <K, V> void writeMap(int fieldNumber, MapEntryType<K, V> mapEntry, Map<K, V> map);
}
