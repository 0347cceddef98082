/*
 * Encodes mips as DDS through NvidiaTools and lets only mips whose sides stay multiples of 4
 * stream. Colour textures use DXT5 when transparent and DXT1 otherwise, normal maps use DXT5, UI
 * uses BC7 or DXT1, and DATA maps to R8G8B8A8, which onCompress rejects. mipSizes first rounds
 * each side of the start size up with MipInfoOfDDS and then halves.
 */
package com.obranex.lib.smith.asset.texture.main;

import com.obranex.lib.smith.asset.common.MipInfoOfDDS;
import com.obranex.lib.smith.asset.common.Size;
import com.obranex.lib.smith.asset.texture.TextureConst;
import com.obranex.lib.smith.asset.texture.TextureFormatInfo;
import com.obranex.lib.smith.asset.texture.tools.NvidiaQuality;
import com.obranex.lib.smith.asset.texture.tools.NvidiaTools;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextureDDS extends TextureMips {
    private static final Logger log = LoggerFactory.getLogger(TextureDDS.class);

    public TextureDDS(Texture src) {
        super(src);
    }

    @Override
    public String getEncFormat() {
        return "dds";
    }

    @Override
    protected int getFormatHeaderSize() {
        // BC7 output has a header of a different length, and TextureMips strips exactly this many
        // bytes from each compressed file before packing it.
        return getFormatInfo() == TextureFormatInfo.PF_BC7 ? TextureConst.HeaderSize.DDS_BC7 : TextureConst.HeaderSize.DDS;
    }

    @Override
    @SneakyThrows
    protected int onCompress(File src, File dst) {
        TextureFormatInfo format = getFormatInfo();
        if(format == TextureFormatInfo.PF_R8G8B8A8){
            log.error("TextureDDS can not handle R8G8B8A8");
            return -1;
        }
        // NvidiaTools derives its own format from the type and transparency, while the header
        // records getFormatInfo, so the two mappings have to agree.
        return NvidiaTools.compress(src, dst , tex.type, tex.isTransparent, NvidiaQuality.HIGHEST);
    }

    @Override
    protected TextureFormatInfo getFormatInfo() {
        switch (this.tex.type){
            case COLOR:
                return this.tex.isTransparent ? TextureFormatInfo.PF_DXT5 : TextureFormatInfo.PF_DXT1;
            case DATA:
                return TextureFormatInfo.PF_R8G8B8A8;
            case NORMAL:
                return TextureFormatInfo.PF_DXT5;
            case UI:
                return this.tex.isTransparent ? TextureFormatInfo.PF_BC7 : TextureFormatInfo.PF_DXT1;
            default:
                throw new RuntimeException("unknown type " + this.tex.type);
        }
    }

    @Override
    protected int getNumStreamingMips() {
        // maxNum ends as the index of the last mip in the leading run with both sides divisible by
        // 4, not as a count. For 256, 128, ... 4, 2, 1 it is 6, and for a 6-wide mip0 it stays 0,
        // so nothing streams. Only mips with an index below the returned value stream.
        int maxNum = 0;
        for(int i = 0; i < this.mips.size(); i++){
            Size sz = this.mips.get(i).size;
            if(sz.width % 4 == 0 && sz.height % 4 == 0){
                maxNum = i;
            }else{
                break;
            }
        }
        // These loops only check the split when assertions are enabled and do not change the
        // result.
        for(int i = 0; i < maxNum; i++){
            Size sz = this.mips.get(i).size;
            assert sz.width % 4 == 0 && sz.height % 4 == 0;
        }
        for(int i = maxNum; i < this.mips.size(); i++){
            Size sz = this.mips.get(i).size;
            if(i == maxNum){
                assert sz.width % 4 == 0 && sz.height % 4 == 0;
            }else{
                assert sz.width == 4 || sz.height == 4 || sz.width % 4 != 0 || sz.height % 4 != 0 : String.format("err[%d] %s, maxNum %d", i, sz, maxNum);
            }
        }
        log.info("maxNum {} super {}", maxNum, super.getNumStreamingMips());
        return Math.min(super.getNumStreamingMips(), maxNum);
    }

    @Override
    public List<Size> mipSizes(Size beginSize){
        Size sz = beginSize.makeCopy();
        sz.width = MipInfoOfDDS.findValidUp(sz.width).size;
        sz.height = MipInfoOfDDS.findValidUp(sz.height).size;
        // Only logged: the fraction each side grew by rounding, (new - old) / old.
        double scaleWidth = (double)(sz.width - beginSize.width) / beginSize.width;
        double scaleHeight = (double)(sz.height - beginSize.height) / beginSize.height;
        log.info("gen {} -> {}, scale({}, {})", beginSize, sz, scaleWidth, scaleHeight);
        List<Size> result = new LinkedList<>();
        result.add(sz.makeCopy());
        while(sz.bIsNextMipEnableForAnySize()){
            sz.makeToNextMipSizeForAnySize();
            result.add(sz.makeCopy());
        }
        return result;
    }
}
