/*
 * Turns a Texture into a mip chain and packs the encoded mips into two binary files for the
 * subclass's encoding. buildMips scales the base pixels to each requested size and enlarges mips
 * under 4 pixels. save writes every mip as PNG, runs the subclass's onCompress per file, strips
 * the subclass's format header, and appends the payloads to streaming.bin for the first mips and
 * resident.bin for the rest. It records offset, size, CRC and dimensions per mip in a
 * TextureHeader, and getNumStreamingMips sets the split point.
 */
package com.obranex.lib.smith.asset.texture.main;

import com.obranex.lib.smith.asset.common.Size;
import com.obranex.lib.smith.asset.texture.TextureFormatInfo;
import com.obranex.lib.smith.asset.texture.data.MipHeader;
import com.obranex.lib.smith.asset.texture.data.TextureHeader;
import com.obranex.lib.smith.asset.texture.image.ImageData;
import com.obranex.lib.smith.asset.texture.image.ImagePaint;
import com.obranex.lib.smith.utils.RW;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TextureMips {
    private static final Logger log = LoggerFactory.getLogger(TextureMips.class);
    private static final int MIN_MIP_PIXEL_SIZE = 4;

    /**
     * Index 0 is the largest mip; save maps mip i to the PNG and compressed file with the same
     * index.
     */
    public final List<ImageData> mips = new ArrayList<>(20);
    public final Texture tex;

    public abstract String getEncFormat();

    public TextureMips(Texture tex){
        this.tex = tex;
    }

    /**
     * Replaces any existing chain; each size is scaled from the full base image, not from the
     * previous mip.
     */
    public void buildMips(List<Size> sizes){
        this.mips.clear();
        for(Size size : sizes){
            ImageData mipN = new ImageData(size);
            ImagePaint.scaleDownForMip(this.tex.baseImageData, this.tex.baseImage.size, mipN);
            final ImageData finalMip = fix(mipN);
            log.info("mip {}", finalMip.size);
            this.mips.add(finalMip);
        }
    }

    public void buildOriginMips(){
        this.buildMips(this.tex.baseImage.size);
    }

    public void buildMips(Size beginSize){
        List<Size> sizes = this.mipSizes(beginSize);
        this.buildMips(sizes);
    }

    /**
     * The start size itself is always the first entry, and halving continues until
     * bIsNextMipEnableForAnySize refuses, so the list is never empty.
     */
    public List<Size> mipSizes(Size beginSize){
        List<Size> result = new LinkedList<>();
        Size sz = beginSize.makeCopy();
        result.add(sz.makeCopy());
        while(sz.bIsNextMipEnableForAnySize()){
            sz.makeToNextMipSizeForAnySize();
            result.add(sz.makeCopy());
        }
        return result;
    }

    public List<Size> mipSizes(){
        return mipSizes(this.tex.originSize());
    }

    protected abstract int getFormatHeaderSize();
    protected abstract int onCompress(File src, File dst);

    /**
     * When bIsNeedLimitMin flags the mip against the 4x4 floor, the image is scaled up to the size
     * limitMin produces; otherwise the same object is returned.
     */
    private ImageData fix(ImageData src){
        if(src.size.bIsNeedLimitMin(MIN_MIP_PIXEL_SIZE, MIN_MIP_PIXEL_SIZE)){
            Size fixed = src.size.makeCopy();
            fixed.limitMin(MIN_MIP_PIXEL_SIZE, MIN_MIP_PIXEL_SIZE);
            return ImagePaint.scaleUpForMip(src, fixed);
        }else{
            return src;
        }
    }

    /**
     * Holds the state of one packing pass: save swaps the streams per file, and offset carries
     * over between run calls so each mip records where it starts in the current blob.
     */
    class SaveDataHandler{
        public FileOutputStream out;
        public FileInputStream in;
        public int mipIndex;
        public int offset;
        public boolean streaming;

        @SneakyThrows
        public MipHeader run(){
            int formatHeaderSize = getFormatHeaderSize();
            // Drops the encoder's file header so only the payload is packed; a short skip aborts
            // the save.
            if(formatHeaderSize > 0){
                long skip;
                skip = in.skip(formatHeaderSize);
                if(skip != formatHeaderSize){
                    throw new RuntimeException(String.format("skipped(%d) != formatHeaderSize(%d)", skip, formatHeaderSize));
                }
            }
            MipHeader h = new MipHeader();
            RW.Info info = new RW.Info();
            Size sz = TextureMips.this.mips.get(mipIndex).size.makeCopy();
            // The value RW.channel returns becomes both the recorded size and the step to the next
            // offset; for payloads of 1000 and 250 bytes the offsets are 0 and 1000.
            h.size = RW.channel(in, out, info);
            h.offset = offset;
            h.crc32 = info.crc32;
            h.width = sz.width;
            h.height = sz.height;
            h.streaming = streaming;
            offset += h.size;
            return h;
        }
    }

    public TextureHeader save(File assetTextureDir, String assetShortName){
       return save(assetTextureDir, assetShortName, true, true);
    }

    @SneakyThrows
    public TextureHeader save(File assetTextureDir, String assetShortName, boolean deletePng, boolean deleteCompressedImage){
        TextureHeader th = new TextureHeader();
        // The format comes from the current tex.type and is read before the chain is built.
        th.format_id = this.getFormatInfo().id;
        th.format_name = this.getFormatInfo().name();
        th.mips = new ArrayList<>(20);
        // With no chain built, the full chain from the origin size is made here, so dds() followed
        // by save works without buildMips.
        if(this.mips.isEmpty()){
            this.buildMips(this.mipSizes());
        }
        th.average_color = this.mips.get(0).averageColor().toOne();
        // Taken from mip 0, so these can differ from the source image when the chain started at
        // another size, as with DDS rounding up.
        th.origin_width = this.mips.get(0).size.width;
        th.origin_height = this.mips.get(0).size.height;

        List<File> pngList = this.saveImages(assetTextureDir, assetShortName, "png");
        List<File> compressedList = new ArrayList<>(pngList.size());

        for(File png : pngList){
            // Names follow the PNG, so tex_mip0.png becomes tex_mip0.png.dds in the same
            // directory.
            String compressedImgName = String.format("%s.%s", png.getName(), this.getEncFormat());
            File compressedImg = new File(assetTextureDir, compressedImgName);
            compressedList.add(compressedImg);
            int code = this.onCompress(png, compressedImg);
            // A nonzero code aborts with an IOException before the cleanup below, so files written
            // so far stay on disk.
            if(code != 0){
                throw new IOException(String.format("compress failed for %s, %s -> %s",
                        this.getEncFormat(), png, compressedImg));
            }
        }
        int streamingBlocks = this.getNumStreamingMips();
        log.info("{} mips {} streaming mips {}: {} {}", this.getEncFormat(), this.mips.size(), streamingBlocks, assetTextureDir, assetShortName);
        File encDir = new File(assetTextureDir, this.getEncFormat());
        if(!encDir.isDirectory() && !encDir.mkdirs())
            throw new RuntimeException("mkdirs failed: " + encDir);
        File streamingBlock = new File(encDir, "streaming.bin");
        SaveDataHandler handler = new SaveDataHandler();
        try(FileOutputStream out = new FileOutputStream(streamingBlock)){
            handler.out = out;
            handler.offset = 0;
            handler.streaming = true;
            // Streaming mips are added first and resident ones after, so th.mips keeps mip order
            // while each blob's offsets restart at 0.
            for(int i = 0; i < streamingBlocks; i++){
                handler.mipIndex = i;
                try(FileInputStream in = new FileInputStream(compressedList.get(i))){
                    handler.in = in;
                    th.mips.add(handler.run());
                }
            }
        }
        File noStreamingBlock = new File(encDir, "resident.bin");
        try(FileOutputStream out = new FileOutputStream(noStreamingBlock)){
            handler.out = out;
            handler.offset = 0;
            handler.streaming = false;
            for(int i = streamingBlocks; i < this.mips.size(); i++){
                handler.mipIndex = i;
                try(FileInputStream in = new FileInputStream(compressedList.get(i))){
                    handler.in = in;
                    th.mips.add(handler.run());
                }
            }
        }

        if(deletePng){
            for(File file : pngList){
                if(!file.delete()){
                    log.error("delete failed {}", file);
                }
            }
        }
        if(deleteCompressedImage){
            for(File file : compressedList){
                if(!file.delete()){
                    log.error("delete failed {}", file);
                }
            }
        }
        return th;
    }

    protected abstract TextureFormatInfo getFormatInfo();

    protected int getNumStreamingMips(){
        return this.mips.size() - getNumNonStreamingMips(this.getFormatInfo());
    }
    private static final double LOG2 = Math.log(2.0);

    /**
     * Raises the resident minimum when set above 7; it is still capped at the mip count before the
     * block check.
     */
    public int tailMips = 0;

    private int getNumNonStreamingMips(TextureFormatInfo format){
        return getNumNonStreamingMips(format, this.mips.get(0).size, this.mips.size(), this.tailMips);
    }

    public static int getNumNonStreamingMips(TextureFormatInfo format, Size mip0Size, int mipCount){
        return getNumNonStreamingMips(format, mip0Size, mipCount, 0);
    }

    /**
     * The resident count starts at max(1, tailMips, 7) capped at mipCount. Block formats then add
     * a floor of mipCount minus the truncated log2 of mip0 over the block size. For a 2048-wide
     * mip0, 4-pixel blocks and 12 mips, log2(512) is 9, so the floor is 3 and 7 stays. A 32x32
     * chain of 6 mips keeps all 6 resident.
     */
    public static int getNumNonStreamingMips(TextureFormatInfo format, Size mip0Size, int mipCount, int tailMips) {
        int numNonStreamingMips = 1;
        numNonStreamingMips = Math.max(numNonStreamingMips, tailMips);
        numNonStreamingMips = Math.max(numNonStreamingMips, 7);
        numNonStreamingMips = Math.min(numNonStreamingMips, mipCount);
        int blockSizeX = format.BlockSizeX;
        int blockSizeY = format.BlockSizeY;
        // Formats with 1x1 blocks skip this and keep only the count floor.
        if (blockSizeX > 1 || blockSizeY > 1) {
            double vx = Math.log((double) mip0Size.width / blockSizeX) / LOG2;
            numNonStreamingMips = Math.max(numNonStreamingMips, mipCount -(int) vx);
            double vy = Math.log((double) mip0Size.height / blockSizeY) / LOG2;
            numNonStreamingMips = Math.max(numNonStreamingMips, mipCount - (int)vy);
        }
        return numNonStreamingMips;
    }

    /**
     * Files are named assetShortName_mipI.format; with skipExists an existing file is listed
     * without being rewritten.
     */
    @SneakyThrows
    public List<File> saveImages(File assetTextureDir, String assetShortName, String format, boolean skipExists){
        if(!assetTextureDir.exists() && !assetTextureDir.mkdirs()){
            throw new IOException("mkdirs failed: " + assetTextureDir);
        }
        List<File> result = new LinkedList<>();
        for(int i = 0; i < this.mips.size(); i++){
            ImageData mip = this.mips.get(i);
            File f = new File(assetTextureDir, assetShortName + "_mip" + i + "." + format);
            if(!f.exists() || !skipExists){
                mip.save(f, format);
            }
            result.add(f);
        }
        return result;
    }

    public List<File> saveImages(File assetTextureDir, String assetShortName, String format){
        return this.saveImages(assetTextureDir, assetShortName, format, false);
    }
}
