/*
 * Holds a mutable width and height with helpers for mip chains. These helpers halve toward 1×1,
 * round up to powers of two or to multiples, clamp, and scale. Every method changes this object in
 * place except of(), makeCopy() and the checks. calcMipCountIfPowerOf2() runs its steps on a copy.
 */
package com.obranex.lib.smith.asset.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Size {
    private final static Logger log = LoggerFactory.getLogger(Size.class);

    public static Size of(int w, int h) {
        return new Size(w, h);
    }

    public int width;
    public int height;

    public Size() {
    }

    public Size(int w, int h) {
        width = w;
        height = h;
    }

    public boolean bIsPowerOf2() {
        // x & (x-1) clears the lowest set bit, so a zero result means at most one bit is set; 64
        // passes, 48 fails, and 0 also passes.
        return ((width & (width - 1)) == 0) && ((height & (height - 1)) == 0);
    }

    public boolean bIsNextMipEnableIfPowerOf2() {
        if (bIsPowerOf2() == false) return false;
        // At least one even side is needed, so 1×1 stops while 1×8 can still shrink.
        return (width & 0x1) == 0 || (height & 0x1) == 0;
    }

    public boolean bIsNextMipEnableForAnySize() {
        return width > 1 || height > 1;
    }

    public void makeToNextMipSizeIfPowerOf2() {
        if (bIsPowerOf2()) makeToNextMipSizeForAnySize();
    }


    private int upToPowerOf2(int src) {
        if (src <= 0) return 1;
        if ((src & (src - 1)) == 0) return src;
        // Copies the top bit into every lower bit before adding 1; 100 becomes 127, then 128.
        src |= src >> 1;
        src |= src >> 2;
        src |= src >> 4;
        src |= src >> 8;
        src |= src >> 16;
        src = src + 1;
        return src;
    }

    public void makeUpToPowerOf2() {
        width = upToPowerOf2(width);
        height = upToPowerOf2(height);
    }


    public void makeToNextMipSizeForAnySize() {
        // Each side stays at least 1, so 8×2 goes to 4×1 and then to 2×1.
        if (width > 1) width >>= 1;
        if (height > 1) height >>= 1;
    }

    public void makeToPrevMipSize() {
        width <<= 1;
        height <<= 1;
    }


    public void fixSizeToMultipleOf(int multiple) {
        width = fixNumberToMultipleOf(width, multiple);
        height = fixNumberToMultipleOf(height, multiple);
    }

    private int fixNumberToMultipleOf(int number, int multiple) {
        // Ten rounded to a multiple of 4 gives remainder 2, so the result is 12; a multiple of 0
        // throws ArithmeticException.
        int remain = number % multiple;
        int result = number;
        if (remain != 0) result += (multiple - remain);
        return result;
    }

    /**
     * The count includes the starting level; 8×4 steps through 4×2, 2×1 and 1×1, which returns 4.
     */
    public int calcMipCountIfPowerOf2() {
        Size size = makeCopy();
        int c = 1;
        while (size.bIsNextMipEnableIfPowerOf2() && size.bIsNextMipEnableForAnySize()) {
            size.makeToNextMipSizeIfPowerOf2();
            c++;
        }
        return c;
    }

    public Size makeCopy() {
        return Size.of(width, height);
    }


    public void limitMin(int w, int h) {
        width = Math.max(w, width);
        height = Math.max(h, height);
    }

    public boolean bIsNeedLimitMin(int w, int h) {
        return width < w || height < h;
    }

    public void limitMax(int w, int h) {
        width = Math.min(w, width);
        height = Math.min(h, height);
    }

    public boolean bIsNeedLimitMax(int w, int h) {
        return width > w || height > h;
    }


    public void scale(double fac) {
        scale(fac, fac);
    }

    public void scale(double facW, double facH) {
        scaleWidth(facW);
        scaleHeight(facH);
    }

    public void scaleWidth(double fac) {
        // Math.round rounds halves up, so width 5 scaled by 0.5 becomes 3.
        width = (int) Math.round(width * fac);
    }

    public void scaleHeight(double fac) {
        height = (int) Math.round(height * fac);
    }


    @Override
    public boolean equals(final Object other) {
        if (other instanceof Size) {
            Size os = (Size) other;
            return os.width == width && os.height == height;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // super.hashCode() is the identity hash, so two equal sizes print different ids.
        return String.format("Size@%x::(%d, %d)", super.hashCode(), width, height);
    }
}
