/*
 * Decodes one image and hands it to the DDS, ASTC or raw RGBA encoders that build and pack its mip
 * chain. Each constructor reads the stream with ImageIO, wraps the result in ImageData, and keeps
 * a copied pixel grid and a transparency flag that the encoders read directly. The factories
 * without arguments return an encoder with no mips, which save later fills from the origin size.
 * The overloads taking a start size or a size list build the mips at once.
 */
package com.obranex.lib.smith.asset.texture.main;

import com.obranex.lib.smith.asset.common.Size;
import com.obranex.lib.smith.asset.texture.image.ImageData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

public class Texture {
    public enum Type{
        COLOR, DATA, NORMAL, UI
    }
    /**
     * Encoders read this in getFormatInfo each time it is called, not when they are created, so it
     * must hold its final value before save runs.
     */
    public Texture.Type type = Type.UI;

    @SneakyThrows
    public Texture(InputStream in) {
        this.baseImage = new ImageData(ImageIO.read(in));
        this.baseImageData = this.baseImage.getCopiedData();
        this.isTransparent = this.baseImage.checkIsTransparent();
    }

    @SneakyThrows
    public Texture(File file) {
        try(FileInputStream in = new FileInputStream(file)){
            this.baseImage = new ImageData(ImageIO.read(in));
            this.baseImageData = this.baseImage.getCopiedData();
            this.isTransparent = this.baseImage.checkIsTransparent();
        }
    }

    public Size originSize(){
        return this.baseImage.size.makeCopy();
    }

    public Texture(String path) {
        this(new File(path));
    }

    /**
     * Set once by the constructors and read by TextureMips: baseImageData is the source for every
     * scaled mip, and isTransparent steers format choice for colour and UI textures.
     */
    final ImageData baseImage;
    final int[][] baseImageData;
    final boolean isTransparent;

    public TextureDDS dds(){
        return new TextureDDS(this);
    }

    public TextureDDS dds(List<Size> sizes){
        TextureDDS t = dds();
        t.buildMips(sizes);
        return t;
    }

    public TextureDDS dds(Size beginSize){
        TextureDDS t = dds();
        t.buildMips(beginSize);
        return t;
    }

    public TextureASTC astc(){
        return new TextureASTC(this);
    }

    public TextureASTC astc(List<Size> sizes){
        TextureASTC t = astc();
        t.buildMips(sizes);
        return t;
    }

    public TextureASTC astc(Size beginSize){
        TextureASTC t = astc();
        t.buildMips(beginSize);
        return t;
    }

    public TextureRGBA rgba(){
        return new TextureRGBA(this);
    }

    public TextureRGBA rgba(Size beginSize){
        TextureRGBA t = rgba();
        t.buildMips(beginSize);
        return t;
    }

    public TextureRGBA rgba(List<Size> sizes){
        TextureRGBA t = rgba();
        t.buildMips(sizes);
        return t;
    }
}
