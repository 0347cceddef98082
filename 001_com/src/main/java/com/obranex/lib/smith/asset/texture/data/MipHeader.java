/*
 * Plain data holder, marked with FastBinJsonNode, for one mip level's offset, size, dimensions,
 * streaming flag and crc32.
 */
package com.obranex.lib.smith.asset.texture.data;

import com.obranex.lib.smith.json.fast.a.FastBinJsonNode;

@FastBinJsonNode
public class MipHeader {
    public int offset;
    public int size;
    public int width;
    public int height;
    public boolean streaming;
    public int crc32;
}
