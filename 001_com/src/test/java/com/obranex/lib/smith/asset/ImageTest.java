/*
 * Checks ImageData's PNG round trip, average colour, transparency check and column-major copy,
 * then ImageDiff.compareRMSE and ImagePaint's mip scaling up and down. Each case builds its images
 * with halves, so every expected colour follows from which half a pixel falls in.
 */
package com.obranex.lib.smith.asset;

import com.obranex.lib.smith.asset.common.ARGB;
import com.obranex.lib.smith.asset.common.Size;
import com.obranex.lib.smith.asset.texture.image.ImageData;
import com.obranex.lib.smith.asset.texture.image.ImageDiff;
import com.obranex.lib.smith.asset.texture.image.ImagePaint;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * ImageData, ImageDiff.compareRMSE and ImagePaint mip scaling.
 */
class ImageTest {
    /**
     * Opaque ARGB ints; a colour that differs from RED only in its low blue byte, as in the RMSE
     * test, changes a single channel.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    /** Left half red, right half blue. */
    private static ImageData halves(int w, int h) {
        ImageData img = new ImageData(w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Integer division sets the split at w / 2: for w = 6, columns 0 to 2 are red and
                // columns 3 to 5 are blue.
                img.setARGB(x, y, x < w / 2 ? RED : BLUE);
            }
        }
        return img;
    }

    @Test
    void imageDataLoadsSavesAveragesAndCopiesByXThenY(@TempDir Path dir) throws Exception {
        File f = dir.resolve("halves.png").toFile();
        halves(6, 2).save(f, "png");
        ImageData img = new ImageData(f);
        assertEquals(Size.of(6, 2), img.size);
        // Three red and three blue columns put R and B near 255 / 2 = 127.5, hence the tolerance
        // of 1.
        ARGB avg = img.averageColor();
        assertEquals(255, avg.A);
        assertEquals(127, avg.R, 1);
        assertEquals(127, avg.B, 1);
        assertFalse(img.checkIsTransparent());
        // The copy is indexed [x][y]: the outer length is the width 6, and data[5][1] is the
        // bottom-right pixel, which is blue.
        int[][] data = img.getCopiedData();
        assertEquals(6, data.length);
        assertEquals(2, data[0].length);
        assertEquals(BLUE, data[5][1]);
        img.setARGB(0, 0, 0x80FF0000);
        // The write at (9, 9) lies outside the 6x2 image, and the test expects it not to throw.
        // The half-alpha pixel written before it then makes the image count as transparent.
        img.setARGB(9, 9, RED);
        assertTrue(img.checkIsTransparent());
    }

    @Test
    void rmseIsTheRootOfTheMeanSquaredPixelDifference() {
        ImageData a = halves(4, 4);
        ImageData b = halves(4, 4);
        assertEquals(0, ImageDiff.compareRMSE(a, b, ImageDiff::getTotalARGBDiff));
        b.setARGB(0, 0, 0xFFFF0010);
        // Blue differs by 0x10 = 16 at one of 16 pixels, so the mean square is 16 * 16 / 16 = 16
        // and its root is 4.
        assertEquals(16 / 4.0, ImageDiff.compareRMSE(a, b, ImageDiff::getTotalARGBDiff), 1e-9);
        // getTotalARGBDiff sums the four channel differences, so transparent black against opaque
        // white gives 4 * 255.
        assertEquals(4 * 255.0, ImageDiff.getTotalARGBDiff(0, 0xFFFFFFFF));
        assertThrows(RuntimeException.class, () -> ImageDiff.compareRMSE(a, halves(4, 2), ImageDiff::getTotalARGBDiff));
    }

    @Test
    void mipScalingAveragesDownAndRepeatsUp() {
        ImageData src = halves(8, 8);
        ImageData half = new ImageData(Size.of(4, 4));
        // Each 4x4 output pixel averages a 2x2 source block, so columns 0 and 1 stay red and
        // columns 2 and 3 stay blue.
        ImagePaint.scaleDownForMip(src.getCopiedData(), src.size, half);
        assertEquals(RED, half.getARGBInt(0, 3));
        assertEquals(BLUE, half.getARGBInt(3, 0));
        ImageData one = new ImageData(Size.of(1, 1));
        ImagePaint.scaleDownForMip(halves(2, 2).getCopiedData(), Size.of(2, 2), one);
        ARGB mixed = one.getARGB(0, 0);
        assertEquals(255, mixed.A);
        assertEquals(mixed.R, mixed.B, 1);
        assertTrue(mixed.R > 100 && mixed.R < 155, "R " + mixed.R);
        ImageData wide = new ImageData(Size.of(200, 1));
        for (int x = 0; x < 200; x++) {
            wide.setARGB(x, 0, 0xFF000000 | x);
        }
        ImageData same = new ImageData(wide.size);
        ImagePaint.scaleDownForMip(wide.getCopiedData(), wide.size, same);
        // Scaling to the same size must keep each pixel as it is: column 29 holds blue 29 = 0x1D.
        assertEquals(0xFF00001D, same.getARGBInt(29, 0));

        // Upscaling from 2x2 to 4x4 repeats each source pixel over a 2x2 block, so column 3 takes
        // the blue source pixel.
        ImageData up = ImagePaint.scaleUpForMip(halves(2, 2), Size.of(4, 4));
        assertEquals(Size.of(4, 4), up.size);
        assertEquals(RED, up.getARGBInt(0, 3));
        assertEquals(BLUE, up.getARGBInt(3, 3));
    }
}
