package com.obranex.lib.smith.json.note;

//Note,[块类型字节][块数据]...[Note块类型字节][结构数据]
//单个字符串块形如: 类型Byte(1),元素数量U32(4),最大字符串字节长度U16(2)
//其后每个元素形如: 长度 U16(2),连续字节"【字符串】"
public class ChunkType {
    /**
     * Key and Str chunks may appear before Note. The parser treats any other type byte as the end
     * of the chunk section.
     */
    public static final int Key = 1;
    public static final int Str = 2;
    public static final int Note = 0x15;
}
