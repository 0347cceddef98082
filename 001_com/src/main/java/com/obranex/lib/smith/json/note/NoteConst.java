/*
 * Holds the four-byte header that NoteGenerator writes first and NoteParser checks.
 */
package com.obranex.lib.smith.json.note;

public class NoteConst {

    public static final byte[] Magic = {(byte) 0xbe, (byte) 0xda, (byte) 0xb0, (byte) 0x1d};


}
