/*
 * Resamples and touches up images held in ImageData. scaleDownForMip fills a smaller image from an
 * [x][y] pixel array, Gaussian-weighting a block of source pixels for each destination pixel and
 * boosting alpha. scaleUpForMip resizes by nearest-pixel lookup with rounding. fixAlphaOutline
 * pulls the colour of partly transparent pixels toward a neighbourhood mix weighted by neighbour
 * alpha and distance, and leaves alpha unchanged.
 */
package com.obranex.lib.smith.asset.texture.image;

import com.obranex.lib.smith.asset.common.ARGB;
import com.obranex.lib.smith.asset.common.Loc;
import com.obranex.lib.smith.asset.common.Size;
import com.obranex.lib.smith.utils.Calc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImagePaint {
    private static final Logger log = LoggerFactory.getLogger(ImagePaint.class);
    
    /**
     * Sums a bw x bh block starting at (px, py) with kernel[x][y] as weights; only the upper edges
     * are clamped, so a block running past the last column or row reuses the edge pixel.
     */
    private static int getColorByKernel(int data[][], double kernel[][], int px, int py, int bw, int bh, Size dst, double alphaFac) {
        ARGB.Calc sum = new ARGB.Calc();
        //sum block weighted by kernel
        for(int y=0; y<bh; y++) {
            for(int x=0; x<bw; x++) {
                int sx0 = px + x;
                int sy0 = py + y;
                if(sx0 >= data.length) sx0 = data.length - 1;
                if(sy0 >= data[sx0].length) sy0 = data[sx0].length - 1;

                ARGB argb = new ARGB(data[sx0][sy0]);                
                sum.sum(argb, kernel[x][y]);
            }
        }
        
        // Only alpha is scaled by alphaFac and then capped at 255; the colour channels keep their
        // weighted sums.
        sum.A *= alphaFac;
        if(sum.A > 255) sum.A = 255;
        
        return sum.toInt();
    }

    public static void scaleDownForMip(int data[][], Size src, ImageData dst) {
        // Each block covers the rounded-up ratio per axis, for example 300 to 128 gives ceil(2.34)
        // = 3 columns; sigma is a sixth of the summed block sides, about 0.67 for a 2x2 block.
        Size block = new Size((int)Math.ceil((double)src.width / dst.size.width), (int)Math.ceil((double)src.height / dst.size.height));
        double sigma = (double)(block.width + block.height) / 6.0;
        double kernel[][] = Calc.getGaussKernel(block.width, block.height, sigma);
        
        
        //alpha scale by block size, capped at 2
        double size = Math.min(block.width, block.height);
        // 1.0025^(size-1) grows slowly: a 2-pixel block gives 1.0025, and the cap of 2 is only
        // reached for blocks of about 279 pixels or more.
        double uncappedAlphaFac = Math.pow(1.0025, size - 1);
        double alphaFac = uncappedAlphaFac;
        if(alphaFac > 2) alphaFac = 2;

        //cal by kernel
        log.info("block {}, dst {}, src {} alpha fac {} {}", block, dst.size, src, alphaFac, uncappedAlphaFac);
        for(int y=0; y<dst.size.height; y++) {
            for(int x=0; x<dst.size.width; x++) {
                // Integer division floors the block origin, for example x = 127 with 300 to 128
                // gives 297, and the block then reads columns 297 to 299.
                int px = x * src.width / dst.size.width;
                int py = y * src.height / dst.size.height;
                int color = getColorByKernel(data, kernel, px, py, block.width, block.height, dst.size, alphaFac);
                dst.setARGB(x, y, color);
            }
        }
    }
    
    public static ImageData scaleUpForMip(ImageData origin, Size dstSize) {
        Size oriSize = origin.size;
        
        ImageData fixedImage = new ImageData(dstSize);
        for(int y=0; y<dstSize.height; y++) {
            for(int x=0; x<dstSize.width; x++) {
                // When an axis is unchanged, coordinates pass straight through; otherwise they are
                // scaled and rounded, for example an original width of 3 scaled to 4 maps x = 3 to
                // round(2.25) = 2.
                int ox = dstSize.width == oriSize.width ? x : (int) Math.round((x * ((double) oriSize.width / dstSize.width))); 
                int oy = dstSize.height == oriSize.height ? y : (int) Math.round((y * ((double) oriSize.height / dstSize.height))); 
                // Rounding can land one past the end when enlarging at least twofold: an original
                // width of 1 scaled to 4 maps x = 3 to round(0.75) = 1, which is clamped to 0.
                if(ox >= oriSize.width) ox = oriSize.width - 1;
                if(oy >= oriSize.height) oy = oriSize.height - 1;

                fixedImage.setARGB(x, y, origin.getARGB(ox, oy));
            }
        }
        return fixedImage;
    }
    
    /**
     * Clamps into the image so samples beyond the border repeat the edge pixel.
     */
    private static Loc getSampleLocForFixAlphaOutline(Size dataSize, int sampleX, int sampleY) {
        Loc loc = new Loc();
        loc.x = Math.min(Math.max(0, sampleX), dataSize.width - 1);
        loc.y = Math.min(Math.max(0, sampleY), dataSize.height - 1);
        return loc;
    }
    
    /**
     * Builds a (2r+1)^2 kernel. Each cell starts at alpha^1.5 normalised to sum 1, then gets half
     * of its share of the total distance from the centre added, and the result is renormalised to
     * sum 1. Distances use the unclamped offsets, so farther cells gain weight. The normalisation
     * divides by zero, giving NaN weights, when r is 0 or when every sampled alpha is 0.
     */
    private static double[][] getKernelForFixAlphaOutline(int data[][], Size dataSize, int x, int y, int r) {
        double kernel[][] = new double[r*2+1][r*2+1];
        double dis[][] = new double[r*2+1][r*2+1];
        
        double sumK = 0;
        double sumD = 0;
        for(int kx=0; kx<r*2+1; kx++) {
            for(int ky=0; ky<r*2+1; ky++) {
                int sampleX = x - r + kx;
                int sampleY = y - r + ky;
                Loc loc = getSampleLocForFixAlphaOutline(dataSize, sampleX, sampleY);
                
                ARGB argb = new ARGB(data[loc.x][loc.y]);
                kernel[kx][ky] = Math.pow(argb.calc().A, 1.5);
                sumK += kernel[kx][ky];
                
                int dx = sampleX - x;
                int dy = sampleY - y;
                // For r = 1 the distances are 0 at the centre, 1 for the four edge neighbours and
                // √2 for the four corners, so sumD ≈ 9.66.
                dis[kx][ky] = Math.sqrt(dx*dx + dy*dy);
                sumD += dis[kx][ky];
            }
        }
        
        double sum = 0;
        for(int kx=0; kx<r*2+1; kx++) {
            for(int ky=0; ky<r*2+1; ky++) {
                kernel[kx][ky] /= sumK;
                dis[kx][ky] /= sumD;
                kernel[kx][ky] += dis[kx][ky] / 2;
                sum += kernel[kx][ky];
            }
        }
        
        for(int kx=0; kx<r*2+1; kx++) {
            for(int ky=0; ky<r*2+1; ky++) {
                kernel[kx][ky] /= sum;
            }
        }
        
        return kernel;
    }
    
    /**
     * Applies the kernel to the same clamped neighbourhood that getKernelForFixAlphaOutline
     * sampled, so cell [kx][ky] weights the matching pixel.
     */
    private static int getColorByKernelForFixAlphaOutline(int data[][], Size dataSize, double kernel[][], int x, int y, int r) {
        ARGB.Calc sum = new ARGB.Calc();
        for(int kx=0; kx<r*2+1; kx++) {
            for(int ky=0; ky<r*2+1; ky++) {
                int sampleX = x - r + kx;
                int sampleY = y - r + ky;
                Loc loc = getSampleLocForFixAlphaOutline(dataSize, sampleX, sampleY);
                sum.sum(new ARGB(data[loc.x][loc.y]), kernel[kx][ky]);
            }
        }
        return sum.toInt();
    }
    
    public static ImageData fixAlphaOutline(ImageData origin, int r) {
        Size dataSize = origin.size.makeCopy();

        ImageData result = new ImageData(dataSize);
        
        // Neighbours are read from this untouched copy and results go to a separate image, so
        // pixels fixed earlier never feed into later ones.
        int data[][] = origin.getCopiedData();

        for(int x=0; x<dataSize.width; x++) {
            for(int y=0; y<dataSize.height; y++) {
                // The kernel is rebuilt for every pixel, costing two passes of (2r+1)^2 samples
                // each.
                double kernel[][] = getKernelForFixAlphaOutline(data, dataSize, x, y, r);
                int color = getColorByKernelForFixAlphaOutline(data, dataSize, kernel, x, y, r);
                ARGB fixColor = new ARGB(color);
                
                ARGB value = new ARGB(data[x][y]);
                // Opaque pixels keep their own colour and fully transparent ones take the
                // neighbour mix; at A = 51 the new red is 0.2 of its own plus 0.8 of the mix,
                // truncated to int.
                double ownWeight = (value.A / 255.0);
                double neighbourWeight = 1 - ownWeight;
                value.R = (int)(value.R * ownWeight + fixColor.R * neighbourWeight);
                value.G = (int)(value.G * ownWeight + fixColor.G * neighbourWeight);
                value.B = (int)(value.B * ownWeight + fixColor.B * neighbourWeight);
                result.setARGB(x, y, value);
            }
        }
        
        return result;
    }
}
