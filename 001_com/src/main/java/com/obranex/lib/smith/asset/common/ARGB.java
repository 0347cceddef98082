/*
 * Stores a color as four int channels and converts it to and from a packed 32-bit int with alpha
 * in the top byte. Calc is a double accumulator for weighted blends: calc() seeds it, sum() adds
 * scaled colors, and toARGB() or toInt() bring the result back. One gives each channel divided by
 * 255.
 */
package com.obranex.lib.smith.asset.common;

public class ARGB {

    public static class One {
        /**
         * Defaults of 1 give opaque white from the no-argument constructor.
         */
        public double A = 1;
        public double R = 1;
        public double G = 1;
        public double B = 1;

        public One() {
        }

        public One(ARGB argb) {
            // Dividing by 255.0 forces floating division, so a channel of 128 becomes about 0.502.
            A = argb.A / 255.0;
            R = argb.R / 255.0;
            G = argb.G / 255.0;
            B = argb.B / 255.0;
        }
    }

    public static class Calc {
        public double A = 0;
        public double R = 0;
        public double G = 0;
        public double B = 0;


        public Calc() {
        }

        public Calc(int src) {
            // The unsigned shift keeps sign bits out of a negative input; 0x80FF4020 gives A=128,
            // R=255, G=64, B=32.
            A = ((src >>> 24) & 0xff);
            R = ((src >>> 16) & 0xff);
            G = ((src >>> 8) & 0xff);
            B = (src & 0xff);
        }

        public Calc(ARGB argb) {
            A = argb.A;
            R = argb.R;
            G = argb.G;
            B = argb.B;
        }

        public Calc(int A, int R, int G, int B) {
            this.A = A;
            this.R = R;
            this.G = G;
            this.B = B;
        }

        /**
         * Nothing is clamped or rounded here; R=100 and R=200, each added with weight 0.5, give
         * R=150.
         */
        public void sum(ARGB src, double scaleForSrc) {
            A += (src.A * scaleForSrc);
            R += (src.R * scaleForSrc);
            G += (src.G * scaleForSrc);
            B += (src.B * scaleForSrc);
        }

        public void sum(Calc src, double scaleForSrc) {
            A += (src.A * scaleForSrc);
            R += (src.R * scaleForSrc);
            G += (src.G * scaleForSrc);
            B += (src.B * scaleForSrc);
        }

        public void sum(Calc src) {
            A += (src.A);
            R += (src.R);
            G += (src.G);
            B += (src.B);
        }


        public ARGB toARGB() {
            // The casts truncate toward zero, so 150.9 becomes 150.
            return (new ARGB((int) A, (int) R, (int) G, (int) B));
        }

        public int toInt() {
            return toARGB().toInt();
        }
    }



    public int A;
    public int R;
    public int G;
    public int B;


    public ARGB(Calc calc) {
        A = (int) calc.A;
        R = (int) calc.R;
        G = (int) calc.G;
        B = (int) calc.B;
    }

    public ARGB(int src) {
        A = ((src >>> 24) & 0xff);
        R = ((src >>> 16) & 0xff);
        G = ((src >>> 8) & 0xff);
        B = (src & 0xff);
    }

    public ARGB() {
    }

    public ARGB(int A, int R, int G, int B) {
        this.A = A;
        this.R = R;
        this.G = G;
        this.B = B;
    }

    public Calc calc() {
        return new Calc(this);
    }

    public int toInt() {
        // Masking keeps only the low 8 bits of each channel; A=255, R=0, G=128, B=1 packs to
        // 0xFF008001.
        return (
                ((A << 24) & 0xFF000000) |
                        ((R << 16) & 0x00FF0000) |
                        ((G << 8) & 0x0000FF00) |
                        (B & 0xFF)
        );
    }

    public One toOne() {
        return new One(this);
    }
}
