/*
 * Encodes mips as ASTC through AstcTools and chooses the block format from the texture type: 6x6
 * for colour and opaque UI, 4x4 for normal maps and transparent UI. DATA maps to uncompressed
 * R8G8B8A8, which this encoder rejects, so onCompress returns -1 and TextureMips.save stops with
 * an IOException.
 */
package com.obranex.lib.smith.asset.texture.main;

import com.obranex.lib.smith.asset.texture.TextureConst;
import com.obranex.lib.smith.asset.texture.TextureFormatInfo;
import com.obranex.lib.smith.asset.texture.tools.AstcTools;

import java.io.File;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextureASTC extends TextureMips {
    private static final Logger log = LoggerFactory.getLogger(TextureASTC.class);

    public TextureASTC(Texture src) {
        super(src);
    }

    @Override
    public String getEncFormat() {
        return "astc";
    }

    @Override
    protected int getFormatHeaderSize() {
        return TextureConst.HeaderSize.ASTC;
    }

    @Override
    @SneakyThrows
    protected int onCompress(File src, File dst) {
        TextureFormatInfo format = getFormatInfo();
        // Save treats any nonzero code as failure, so DATA textures cannot pass through this
        // class; TextureRGBA is the encoder that reports this format.
        if(format == TextureFormatInfo.PF_R8G8B8A8){
            log.error("TextureASTC can not handle R8G8B8A8");
            return -1;
        }
        return AstcTools.compress(src, dst, format);
    }

    @Override
    protected TextureFormatInfo getFormatInfo() {
        switch (tex.type){
            case COLOR:
                return TextureFormatInfo.PF_ASTC_6x6;
            case DATA:
                return TextureFormatInfo.PF_R8G8B8A8;
            case NORMAL:
                return TextureFormatInfo.PF_ASTC_4x4;
            case UI:
                return tex.isTransparent ? TextureFormatInfo.PF_ASTC_4x4 : TextureFormatInfo.PF_ASTC_6x6;
            default:
                throw new RuntimeException("unknown type " + tex.type);
        }
    }
}
