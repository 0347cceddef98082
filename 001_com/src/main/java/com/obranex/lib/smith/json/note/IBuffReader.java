/*
 * Sequential reader contract used by NoteParser; each read consumes its bytes and advances the
 * position.
 */
package com.obranex.lib.smith.json.note;

public interface IBuffReader {
    boolean checkReadMagic(byte[] magic);

    long readDynamic(int size);

    String readString();

    long readU32();

    int readU16();

    int readU8();

    long readI64();

    double readDouble();

    int readI32();
}
