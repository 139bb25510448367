/*
 * Contract for reading serialized values. Most reads take no arguments and use the
 * implementation's own source, but three take a ReadContext or a DataStream.
 */
package serial;

import codec.ReadContext;

import stream.DataStream;

public interface ValueReader {
    Object readObject(ReadContext context);

    short readShort();

    float readFloat();

    double readDouble();

    NestedValue readNested(DataStream byteInputStream);

    boolean readBoolean();

    char readChar();

    int readInt();

    Void readNull();

    String readString();

    long readLong();

    boolean readFlag();

    int readTag(DataStream byteInputStream);

    byte readByte();
}
