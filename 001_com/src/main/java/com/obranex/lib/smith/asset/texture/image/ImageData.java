/*
 * Wraps a BufferedImage with its Size, either loaded through ImageIO or created blank as
 * TYPE_INT_ARGB. It offers per-pixel ARGB reads and writes plus whole-image passes: mean colour,
 * an [x][y] copy of the pixels, a pixel copy from another image, a transparency check and saving
 * through ImageIO. The size is set once in the constructor and bounds every loop, so it has to
 * match the wrapped image.
 */
package com.obranex.lib.smith.asset.texture.image;

import com.obranex.lib.smith.asset.common.ARGB;
import com.obranex.lib.smith.asset.common.Size;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageData {
    private static final Logger log = LoggerFactory.getLogger(ImageData.class);

    public final BufferedImage image;
    public final Size size;
    
    /**
     * ImageIO.read returns null when no reader recognises the data, and the delegated constructor
     * then fails on image.getWidth().
     */
    public ImageData(InputStream in) throws IOException {
        this(ImageIO.read(in));
    }

    public ImageData(File f) throws IOException {
        this(ImageIO.read(f));
    }
    
    public ImageData(int w, int h) {
        image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        size = new Size(w, h);
    }
    
    public ImageData(BufferedImage image) {
        this.image = image;
        this.size = new Size(image.getWidth(), image.getHeight());
    }
    
    public ImageData(Size size) {
        this(size.width, size.height);
    }
    
    /**
     * No bounds check here, so BufferedImage.getRGB throws for coordinates outside the image.
     */
    public int getARGBInt(int x, int y) {
        return image.getRGB(x, y);
    }
    
    public ARGB getARGB(int x, int y) {
        return new ARGB(getARGBInt(x, y));
    }
    
    /**
     * Out-of-range writes are silently dropped, which lets callers write past the edges without
     * checking.
     */
    public void setARGB(int x, int y, int value) {
        if(x < 0 || y < 0 || x >= size.width || y >= size.height) return;
        image.setRGB(x, y, value);
    }
    
    public void setARGB(int x, int y, ARGB value) {
        setARGB(x, y, value.toInt());
    }
    
    public void setARGB(int x, int y, ARGB.Calc value) {
        setARGB(x, y, value.toInt());
    }
    
    /**
     * Each row is summed with weight 1/width, then the row sums are added with weight 1/height, so
     * every pixel contributes 1/(width*height); for a 2x2 image each pixel counts 0.25.
     */
    public ARGB averageColor() {
        ARGB.Calc sumTotal = new ARGB.Calc();
        double ys = 1.0 / size.height;
        double xs = 1.0 / size.width;
        
        for(int y=0; y<size.height; y++) {
            ARGB.Calc sum = new ARGB.Calc();
            for(int x=0; x<size.width; x++) {
                ARGB argb = new ARGB(image.getRGB(x, y));
                sum.sum(argb, xs);
            }
            sumTotal.sum(sum, ys);
        }

        return sumTotal.toARGB();
    }
    
    /**
     * Returns a copy of the pixels indexed as [x][y].
     */
    public int[][] getCopiedData() {
        int data[][] = new int[size.width][size.height];
        for(int y=0; y<size.height; y++) {
            for(int x=0; x<size.width; x++) {
                data[x][y] = image.getRGB(x, y);
            }
        }
        return data;
    }
    
    /**
     * Loops over this image's size and reads src at the same coordinates, so src must be at least
     * as large because getARGB is unchecked.
     */
    public void copyFrom(ImageData src) {
        for(int y=0; y<size.height; y++) {
            for(int x=0; x<size.width; x++) {
                ARGB argb = src.getARGB(x, y);
                setARGB(x, y, argb);
            }
        }
    }
    /**
     * Returns on the first pixel whose alpha is below 255; a fully opaque image is scanned to the
     * end.
     */
    public boolean checkIsTransparent() {
        for(int y=0; y<size.height; y++) {
            for(int x=0; x<size.width; x++) {
                ARGB argb = new ARGB(image.getRGB(x, y));
                if(argb.A < 255) return true;
            }
        }
        return false;
    }
        
    /**
     * The format is an ImageIO format name, for example "png".
     */
    public void save(File path, String format) throws IOException {
        ImageIO.write(image, format, path);
    }
}
