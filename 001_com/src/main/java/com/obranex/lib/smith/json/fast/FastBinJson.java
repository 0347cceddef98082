/*
 * Converts between JSON values and a binary form in which a 4-byte magic head comes before a body.
 * readJson and readNode encode a JSON value into the inherited content buffer and keep the root's
 * BaseInfo, while the readFrom overloads check and strip the magic head before handing the body to
 * the inherited reader. writeTo and writeToBytes emit the head followed by the inherited body
 * writer's output. The typed getters and the toJson* methods all start from the root BaseInfo: its
 * type bits must match the request, and the remaining bits index a pool or hold the value.
 */
package com.obranex.lib.smith.json.fast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.utils.BuffReader;
import com.obranex.lib.smith.utils.BuffWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FastBinJson extends FastBinJsonPrivate {
    private static final Logger log = LoggerFactory.getLogger( FastBinJson.class );
    /**
     * Written as a U32 ahead of every body and compared with the first U32 on reading; the
     * comparison is an assert, so it runs only when assertions are enabled.
     */
    public static final long MAGIC_HEAD = 61921982L;

    /**
     * Points NumberPool at one of two float pools; getDouble and getFloat read through NumberPool,
     * so the choice applies to every read made after it.
     */
    public void setNumberPool64(boolean bUsing64Float){
        if(bUsing64Float) {
            NumberPool = DoublePool;
        } else {
            NumberPool = FloatPool;
        }
    }

    /**
     * Same switch for IntegerPool, which getInt32 and getInt64 read through.
     */
    public void setIntegerPool64(boolean bUsing64Integer){
        if(bUsing64Integer){
            IntegerPool = Int64Pool;
        } else {
            IntegerPool = Int32Pool;
        }
    }

    /**
     * Rewinds the content buffer and zeroes the node count so encoding starts at position 0 with a
     * fresh count; the root's BaseInfo comes from from(json, true).
     */
    public void readJson(Object json){
        Content.seek(0);
        NodeTotal = 0;
        BaseInfo = from(json, true);
    }

    /**
     * Same reset as readJson, but passes false to from.
     */
    public void readNode(Object json){
        Content.seek(0);
        NodeTotal = 0;
        BaseInfo = from(json, false);
    }

    /**
     * Passes the whole file length, magic head included, as nSize.
     */
    public void readFrom(File inFile) throws IOException {
        try(FileInputStream stream = new FileInputStream(inFile)){
            readFrom(stream, (int) inFile.length());
        }
    }

    /**
     * Reads the stream to its end and parses the collected bytes from offset 0.
     */
    public void readFrom(InputStream inStream) throws IOException {
        readFrom(inStream.readAllBytes());
    }

    public void readFrom(InputStream inStream, int nSize) throws IOException {
        byte[] magic = new byte[4];
        int len = inStream.readNBytes(magic, 0, magic.length);
        assert (magic.length == len);
        BuffReader tmpReader = new BuffReader(magic);
        long u32 = tmpReader.readU32();
        assert (u32 == MAGIC_HEAD);

        // nSize counts the magic head, so the body is nSize - 4 bytes, e.g. a 132-byte file gives
        // a 128-byte body; an nSize below 4 makes the array size negative and throws.
        byte[] content = new byte[nSize - 4];
        len = inStream.readNBytes(content, 0, content.length);
        assert (content.length == len);
        readFrom(new BuffReader(content));
    }

    /**
     * offset is where the magic head starts, and the body runs from offset + 4 to the end of data,
     * e.g. 100 bytes at offset 10 give an 86-byte body copied from index 14.
     */
    public void readFrom(byte[] data, int offset){
        BuffReader tmpReader = new BuffReader(data);
        tmpReader.seek(offset);
        long u32 = tmpReader.readU32();
        assert (u32 == MAGIC_HEAD);

        // content follows the magic head at the given offset
        byte[] content = new byte[data.length - offset - 4];
        System.arraycopy(data, offset + 4, content, 0, content.length);
        BuffReader reader = new BuffReader(content);
        readFrom(reader);
    }

    public void readFrom(byte[] data){
        readFrom(data, 0);
    }

    public void writeTo(File outFile) throws IOException {
        try(FileOutputStream stream = new FileOutputStream(outFile)){
            writeTo(stream);
        }
    }

    /**
     * Writes the head and the body as two separate writes, giving the layout readFrom(InputStream)
     * expects.
     */
    public void writeTo(OutputStream outStream) throws IOException {
        BuffWriter tmpWriter = new BuffWriter( 4 );
        tmpWriter.writeU32( MAGIC_HEAD );
        outStream.write( tmpWriter.getBytes() );

        BuffWriter writer = new BuffWriter(64);
        writeTo( writer );
        outStream.write( writer.getBytes() );
    }

    /**
     * Builds the same head-plus-body bytes as writeTo(OutputStream) by appending the body to the
     * head writer, so readFrom(byte[]) accepts the result.
     */
    public byte[] writeToBytes(){
        BuffWriter tmpWriter = new BuffWriter( 4 );
        tmpWriter.writeU32( MAGIC_HEAD );
        BuffWriter writer = new BuffWriter(64);
        writeTo( writer );
        tmpWriter.writeBytes( writer.getBytes() );
        return tmpWriter.getBytes();
    }

    /**
     * Each call builds a new value tree starting from the root BaseInfo.
     */
    public FastBinJsonValue toValue(){
        FastBinJsonValue value = new FastBinJsonValue();
        value.from(this, 0, BaseInfo);
        return value;
    }

    public Object toJson(){
        return toJson(toValue(), false);
    }

    public Object toJsonV1(){
        return toJson(toValue(), true);
    }

    /**
     * Checks the root's type before decoding, so a mismatch throws with the BaseInfo in hex
     * instead of reaching the cast.
     */
    public JSONArray toJsonArrayV1(){
        FastBinJsonType baseType = FastBinJsonType.fromBaseInfo(BaseInfo);
        if(baseType != FastBinJsonType.ARRAY) {
            throw new RuntimeException(String.format("type mismatch %s, "
                    + "require %s, BaseInfo %x", baseType, FastBinJsonType.ARRAY, BaseInfo));
        }
        return (JSONArray) toJson(toValue(), true);
    }

    public JSONArray toJsonArray(){
        FastBinJsonType baseType = FastBinJsonType.fromBaseInfo(BaseInfo);
        if(baseType != FastBinJsonType.ARRAY) {
            throw new RuntimeException(String.format("type mismatch %s, "
                    + "require %s, BaseInfo %x", baseType, FastBinJsonType.ARRAY, BaseInfo));
        }
        return (JSONArray) toJson(toValue(), false);
    }

    public JSONObject toJsonObjectV1(){
        FastBinJsonType baseType = FastBinJsonType.fromBaseInfo(BaseInfo);
        if(baseType != FastBinJsonType.OBJECT) {
            throw new RuntimeException(String.format("type mismatch %s, "
                    + "require %s, BaseInfo %x", baseType, FastBinJsonType.OBJECT, BaseInfo));
        }
        return (JSONObject) toJson(toValue(), true);
    }

    public JSONObject toJsonObject(){
        FastBinJsonType baseType = FastBinJsonType.fromBaseInfo(BaseInfo);
        if(baseType != FastBinJsonType.OBJECT) {
            throw new RuntimeException(String.format("type mismatch %s, "
                    + "require %s, BaseInfo %x", baseType, FastBinJsonType.OBJECT, BaseInfo));
        }
        return (JSONObject) toJson(toValue(), false);
    }

    /**
     * Scalar getters apply only when the root itself is a scalar: the top three type bits must
     * match, and getPureBaseInfo then strips them to leave the pool index.
     */
    public String getString(){
        FastBinJsonType baseType = FastBinJsonType.fromBaseInfo(BaseInfo);
        if(baseType != FastBinJsonType.STRING) {
            throw new RuntimeException(String.format("type mismatch %s, "
                    + "require %s, BaseInfo %x", baseType, FastBinJsonType.STRING, BaseInfo));
        }
        return StringPool.get(FastBinJsonMask.getPureBaseInfo(BaseInfo));
    }

    public double getDouble(){
        FastBinJsonType baseType = FastBinJsonType.fromBaseInfo(BaseInfo);
        if(baseType != FastBinJsonType.FLOAT) {
            throw new RuntimeException(String.format("type mismatch %s, "
                    + "require %s, BaseInfo %x", baseType, FastBinJsonType.FLOAT, BaseInfo));
        }
        return NumberPool.get(FastBinJsonMask.getPureBaseInfo(BaseInfo)).doubleValue();
    }

    /**
     * Reads the same pool entry as getDouble, narrowed to float.
     */
    public float getFloat(){
        FastBinJsonType baseType = FastBinJsonType.fromBaseInfo(BaseInfo);
        if(baseType != FastBinJsonType.FLOAT) {
            throw new RuntimeException(String.format("type mismatch %s, "
                    + "require %s, BaseInfo %x", baseType, FastBinJsonType.FLOAT, BaseInfo));
        }
        return NumberPool.get(FastBinJsonMask.getPureBaseInfo(BaseInfo)).floatValue();
    }

    public int getInt32(){
        FastBinJsonType baseType = FastBinJsonType.fromBaseInfo(BaseInfo);
        if(baseType != FastBinJsonType.INTEGER) {
            throw new RuntimeException(String.format("type mismatch %s, "
                    + "require %s, BaseInfo %x", baseType, FastBinJsonType.INTEGER, BaseInfo));
        }
        return IntegerPool.get(FastBinJsonMask.getPureBaseInfo(BaseInfo)).intValue();
    }

    public long getInt64(){
        FastBinJsonType baseType = FastBinJsonType.fromBaseInfo(BaseInfo);
        if(baseType != FastBinJsonType.INTEGER) {
            throw new RuntimeException(String.format("type mismatch %s, "
                    + "require %s, BaseInfo %x", baseType, FastBinJsonType.INTEGER, BaseInfo));
        }
        return IntegerPool.get(FastBinJsonMask.getPureBaseInfo(BaseInfo)).longValue();
    }

    /**
     * A boolean keeps its value in the low bit of BaseInfo itself, with no pool lookup.
     */
    public boolean getBool(){
        FastBinJsonType baseType = FastBinJsonType.fromBaseInfo(BaseInfo);
        if(baseType != FastBinJsonType.BOOL) {
            throw new RuntimeException(String.format("type mismatch %s, "
                    + "require %s, BaseInfo %x", baseType, FastBinJsonType.BOOL, BaseInfo));
        }
        return (BaseInfo & 0x1) != 0;
    }

    public void setJsonNeverInteger(boolean value){
        bJsonNeverInteger = value;
    }

    /**
     * Each of these four setters forwards to its pool's setUsingGlobalPool; the number and integer
     * setters act on whichever pool setNumberPool64 or setIntegerPool64 currently selects.
     */
    public void setUsingKeyGlobalPool(boolean bUseGlobalPool){
        KeyPool.setUsingGlobalPool(bUseGlobalPool);
    }
    public void setUsingStringGlobalPool(boolean bUseGlobalPool){
        StringPool.setUsingGlobalPool(bUseGlobalPool);
    }
    public void setUsingNumberGlobalPool(boolean bUseGlobalPool){
        NumberPool.setUsingGlobalPool(bUseGlobalPool);
    }
    public void setUsingIntegerGlobalPool(boolean bUseGlobalPool){
        IntegerPool.setUsingGlobalPool(bUseGlobalPool);
    }
}
