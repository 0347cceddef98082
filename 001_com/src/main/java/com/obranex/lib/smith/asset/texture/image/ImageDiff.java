/*
 * Measures how far apart two equal-sized images are. A caller-supplied compare function scores
 * each pixel pair, and the method returns the root mean square of those scores. getTotalARGBDiff
 * is a per-pixel score that fits that function.
 */
package com.obranex.lib.smith.asset.texture.image;

import com.obranex.lib.smith.asset.common.ARGB;
import com.obranex.lib.smith.utils.VarOp;

import java.io.File;
import java.io.IOException;

public class ImageDiff {
    /**
     * Adds the absolute differences of the four channels; for example, alpha differing by 5 and
     * red by 10 gives 15.
     */
    public static double getTotalARGBDiff(int data1, int data2) {
        ARGB c1 = new ARGB(data1);
        ARGB c2 = new ARGB(data2);
        return Math.abs(c1.A - c2.A) + Math.abs(c1.R - c2.R) + Math.abs(c1.G - c2.G) + Math.abs(c1.B - c2.B);
    }

    /**
     * Sizes must match or a RuntimeException is thrown; scores are squared, averaged over
     * width*height and square-rooted, so scores 3 and 4 give sqrt(12.5) ≈ 3.54.
     */
    public static double compareRMSE(ImageData src, ImageData dst, VarOp.Compare<Integer, Double> compare) {
        if(!src.size.equals(dst.size)) {
            throw new RuntimeException("diff data with diff size");
        }
        
        double sum = 0;

        for(int y=0; y<src.size.height; y++) {
            for(int x=0; x<src.size.width; x++) {
                int srcColor = src.getARGBInt(x, y);
                int dstColor = dst.getARGBInt(x, y);

                double diff = compare.compare(srcColor, dstColor);
                sum += diff * diff;
            }
        }

        // sum is a double, so an image with no pixels yields 0.0/0, which is NaN.
        sum /= src.size.width * src.size.height;
        return Math.sqrt(sum);
    } 
    
    public static double compareRMSE(File srcFile, File dstFile, VarOp.Compare<Integer, Double> compare) throws IOException {
        return compareRMSE(new ImageData(srcFile), new ImageData(dstFile), compare);
    }
}
