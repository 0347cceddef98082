/*
 * Wraps an ASTC encoder executable. The static block picks the binary name for the current OS and
 * fetches it into TextureConst.Tools.DIR once, when the class loads. compress and decompress then
 * build argument lists for that binary, run them through CmdTools.call and return the exit code.
 */
package com.obranex.lib.smith.asset.texture.tools;

import com.obranex.lib.smith.asset.texture.TextureConst;
import com.obranex.lib.smith.asset.texture.TextureFormatInfo;
import com.obranex.lib.smith.utils.OS;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class AstcTools {
    /**
     * Set only by the static block, and both commands depend on it naming the file that the block
     * placed in the tools directory.
     */
    static String ASTC_ENC;

    static {
        String prefix = "/cmd/";
        String sha1;
        if (OS.Type.Windows == OS.type) {
            prefix += "win";
            ASTC_ENC = "astcenc-avx2.exe";
            sha1 = "f024fe916f7147eb101b995f2a729d32d3ad9aae";
        } else if (OS.Type.Linux == OS.type) {
            prefix += "linux";
            ASTC_ENC = "astcenc-avx2";
            sha1 = "23f07b66821d715adb372abccbc54e300eb6e458";
        } else {
            // Throwing here fails class initialization, so every later use of this class fails as
            // well.
            throw new RuntimeException("OS not supported");
        }
        String astcDir = "astc_4_5_0";
        PrepareTools.copyResourceToLocal(String.format("%s/%s/%s", prefix, astcDir, ASTC_ENC), ASTC_ENC, sha1);
    }

    /**
     * Maps each supported ASTC format to its block-size argument, and any other format throws.
     */
    private static String getBlockSize(TextureFormatInfo format) {
        switch (format) {
            case PF_ASTC_4x4:
                return "4x4";
            case PF_ASTC_6x6:
                return "6x6";
            case PF_ASTC_8x8:
                return "8x8";
            case PF_ASTC_10x10:
                return "10x10";
            case PF_ASTC_12x12:
                return "12x12";
            default:
                throw new RuntimeException("format should be ASTC but " + format.name());
        }
    }

    /**
     * For PF_ASTC_6x6 the command is the encoder path, -cl, src, dst, 6x6, -thorough, and the exit
     * code is returned unchanged.
     */
    public static int compress(File src, File dst, TextureFormatInfo format) throws IOException, InterruptedException {
        List<String> cmd = new LinkedList<>();
        cmd.add(new File(TextureConst.Tools.DIR, ASTC_ENC).getCanonicalPath());
        cmd.add("-cl");
        cmd.add(src.getCanonicalPath());
        cmd.add(dst.getCanonicalPath());
        cmd.add(getBlockSize(format));
        cmd.add("-thorough");
        return CmdTools.call(cmd);
    }

    public static int decompress(File src, File dst) throws IOException, InterruptedException {
        List<String> cmd = new LinkedList<>();
        cmd.add(new File(TextureConst.Tools.DIR, ASTC_ENC).getCanonicalPath());
        // Decompression takes no block-size argument, so no format is needed.
        cmd.add("-dl");
        cmd.add(src.getCanonicalPath());
        cmd.add(dst.getCanonicalPath());
        return CmdTools.call(cmd);
    }
}
