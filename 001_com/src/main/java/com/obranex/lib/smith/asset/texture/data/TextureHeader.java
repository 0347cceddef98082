/*
 * Plain data holder, marked with FastBinJsonNode, for a texture's original dimensions, format id
 * and name, average colour and its list of MipHeader entries.
 */
package com.obranex.lib.smith.asset.texture.data;

import com.obranex.lib.smith.asset.common.ARGB;
import com.obranex.lib.smith.json.fast.a.FastBinJsonNode;

import java.util.List;

@FastBinJsonNode
public class TextureHeader {
    public int origin_width;
    public int origin_height;
    public int format_id;
    public ARGB.One average_color;
    public String format_name;
    public List<MipHeader> mips;
}
