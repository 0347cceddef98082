/*
 * Stores mips uncompressed as R8G8B8A8 for every texture type, so it accepts the DATA textures
 * that the DDS and ASTC encoders reject. Each output file is packed after stripping the plain DDS
 * header length.
 */
package com.obranex.lib.smith.asset.texture.main;

import com.obranex.lib.smith.asset.texture.TextureConst;
import com.obranex.lib.smith.asset.texture.TextureFormatInfo;
import com.obranex.lib.smith.asset.texture.tools.NvidiaQuality;
import com.obranex.lib.smith.asset.texture.tools.NvidiaTools;

import java.io.File;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextureRGBA extends TextureMips {
    private static final Logger log = LoggerFactory.getLogger(TextureRGBA.class);

    public TextureRGBA(Texture tex) {
        super(tex);
    }

    @Override
    public String getEncFormat() {
        return "rgba";
    }

    @Override
    protected int getFormatHeaderSize() {
        // TextureMips skips this many leading bytes of each output file, the plain DDS length,
        // before packing the mip.
        return TextureConst.HeaderSize.DDS;
    }

    @Override
    @SneakyThrows
    protected int onCompress(File src, File dst) {
        TextureFormatInfo format = getFormatInfo();
        if(format == TextureFormatInfo.PF_R8G8B8A8){
            // DATA makes NvidiaTools write uncompressed RGBA, the format this class reports.
            return NvidiaTools.compress(src, dst , Texture.Type.DATA, tex.isTransparent, NvidiaQuality.HIGHEST);
        }else{
            log.info("RGBA can not handle {}", format);
            return -1;
        }
    }

    @Override
    protected TextureFormatInfo getFormatInfo() {
        return TextureFormatInfo.PF_R8G8B8A8;
    }
}
