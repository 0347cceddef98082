/*
 * Type codes written as the first byte of every node. Codes 0 to 5 go on the wire and Count sizes
 * NoteParser's router table, while Invalid, Arr_List and Arr_Array are classification results that
 * never appear in the output.
 */
package com.obranex.lib.smith.json.note;

//类型Byte(1)
//Null类型结构：无尾部数据
//Bool类型结构：尾部数据：  1字节，大于0为true，否则false
//Num类型结构：尾部数据：  8字节，用于转为double，将此double作为结构对象
//Str类型结构：尾部数据：  1\2或4字节序号index(由字符串块的元素数量决定),用于从字符串向量中取出正确的文本，将此文本作为结构对象
//Arr类型结构：尾部数据：  4字节数组元素数目,后面依次为结构化数据
//Obj类型结构：尾部数据：  k-v数目(后面依次跟着元素的key和value)2字节,跟着单个数据结构分别为 key的字符的字节数据块序号index(1\2\4字节),value的数据结构
public class NoteType {
    public static final int Invalid = -1;
    public static final int Null = 0;
    public static final int Bool = 1;
    public static final int Num = 2;
    public static final int Str = 3;
    public static final int Arr = 4;
    public static final int Obj = 5;
    public static final int Count = 6;

    public static final int Arr_List = 41;
    public static final int Arr_Array = 42;
}
