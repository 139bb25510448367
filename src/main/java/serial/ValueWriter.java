/*
 * Contract for writing typed values to a DataStream. Every method takes the target stream, and
 * every write except writeNothing also takes an int index alongside the value. writeObject
 * additionally takes a FieldType with its object. Each method may throw IOException, so callers
 * must handle or pass on stream failures.
 */
package serial;

import codec.FieldType;

import stream.DataStream;

import java.io.IOException;

public interface ValueWriter {
    void writeByte(DataStream byteOutputStream, int index, byte value) throws IOException;

    /**
     * The one write that takes neither an index nor a value, only the stream.
     */
    void writeNothing(DataStream byteOutputStream) throws IOException;

    void writeString(DataStream byteOutputStream, int index, String value) throws IOException;

    void writeLong(DataStream byteOutputStream, int index, long value) throws IOException;

    void writeChar(DataStream byteOutputStream, int index, char value) throws IOException;

    void writeDouble(DataStream byteOutputStream, int index, double value) throws IOException;

    void writeBoolean(DataStream byteOutputStream, int index, boolean value) throws IOException;

    void writeInt(DataStream byteOutputStream, int index, int value) throws IOException;

    void writeShort(DataStream byteOutputStream, int index, short value) throws IOException;

    void writeFloat(DataStream byteOutputStream, int index, float value) throws IOException;

    void writeObject(DataStream byteOutputStream, int index, FieldType type, Object value) throws IOException;
}
