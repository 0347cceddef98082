/*
 * Holds the seven fixed header values of the binary body and writes or reads them as consecutive
 * U32 values.
 */
package com.obranex.lib.smith.json.fast;

import com.obranex.lib.smith.utils.BuffReader;
import com.obranex.lib.smith.utils.BuffWriter;

public class FastBinJsonBinary {
    protected long BaseInfo;
    protected long ContentBegin;
    protected long KeyPoolBegin;
    protected long StringPoolBegin;
    protected long NumberPoolBegin;
    protected long IntegerPoolBegin;
    protected long NodeTotal;

    /**
     * The write order must match readHeadFrom field for field; seven U32 values make a 28-byte
     * header.
     */
    protected void writerHeadTo(BuffWriter inoutWriter){
        inoutWriter.writeU32(BaseInfo);
        inoutWriter.writeU32(ContentBegin);
        inoutWriter.writeU32(KeyPoolBegin);
        inoutWriter.writeU32(StringPoolBegin);
        inoutWriter.writeU32(NumberPoolBegin);
        inoutWriter.writeU32(IntegerPoolBegin);
        inoutWriter.writeU32(NodeTotal);
    }

    /**
     * Reads in writerHeadTo's order, so changing either method alone shifts every later field.
     */
    protected void readHeadFrom(BuffReader inoutReader){
        BaseInfo = inoutReader.readU32();
        ContentBegin = inoutReader.readU32();
        KeyPoolBegin = inoutReader.readU32();
        StringPoolBegin = inoutReader.readU32();
        NumberPoolBegin = inoutReader.readU32();
        IntegerPoolBegin = inoutReader.readU32();
        NodeTotal = inoutReader.readU32();
    }
}
