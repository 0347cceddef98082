/*
 * Holds fixed header byte counts for texture containers, plus the tool directory: the working
 * directory on Linux and the user's home directory elsewhere.
 */
package com.obranex.lib.smith.asset.texture;

import com.obranex.lib.smith.utils.OS;

import java.io.File;

public class TextureConst {

    public static class HeaderSize {
        public final static int DDS = 128;
        public final static int DDS_BC7 = 148;
        public final static int ASTC = 16;
    }

    public static class Tools {
        public static File DIR = new File(OS.Type.Linux == OS.type ? System.getProperty("user.dir") : System.getProperty("user.home"));
    }
}
