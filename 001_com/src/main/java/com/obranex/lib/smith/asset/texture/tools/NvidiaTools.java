/*
 * Wraps a BC texture compressor. The static block fetches the executable and its shared library
 * for the current OS into TextureConst.Tools.DIR once, when the class loads. compress builds
 * arguments from the texture type, transparency and quality, runs them through CmdTools.call and
 * returns the exit code.
 */
package com.obranex.lib.smith.asset.texture.tools;

import com.obranex.lib.smith.asset.texture.TextureConst;
import com.obranex.lib.smith.asset.texture.main.Texture;
import com.obranex.lib.smith.utils.OS;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class NvidiaTools {
    static String NVTT_ENC;

    static {
        String prefix = "/cmd/";
        String NVTT_LINK;
        String encSha1;
        String linkSha1;
        if (OS.Type.Windows == OS.type) {
            prefix += "win";
            NVTT_ENC = "nvcompress.exe";
            NVTT_LINK = "nvtt30204.dll";
            encSha1 = "f97935ed99a9383fb6c0b27ed783b13dda5ae2e0";
            linkSha1 = "e2a847739c230867197f4fce49468bb477989c9d";
        } else if (OS.Type.Linux == OS.type) {
            prefix += "linux";
            NVTT_ENC = "nvcompress";
            NVTT_LINK = "libnvtt.so.30204";
            encSha1 = "b31d58e9f6ce7129c60545af1a05e6a1968c009a";
            linkSha1 = "8e286399482a7eac337fcc29fdbc7a3841acea99";
        } else {
            throw new RuntimeException("OS not supported");
        }
        String nvttDir = "nvtt_3_2_4";
        PrepareTools.copyResourceToLocal(String.format("%s/%s/%s", prefix, nvttDir, NVTT_ENC), NVTT_ENC, encSha1);
        // The library is placed in the same directory as the executable.
        PrepareTools.copyResourceToLocal(String.format("%s/%s/%s", prefix, nvttDir, NVTT_LINK), NVTT_LINK, linkSha1);
    }

    /**
     * Returns the type flags. COLOR gives -bc3 with alpha and -bc1 without. UI gives -bc7 or -bc1.
     * DATA always gives -rgb and NORMAL always gives -bc3n. Any other type throws.
     */
    private static String[] getCmd(Texture.Type type, boolean isTransparent) {
        String alpha = isTransparent ? "-alpha" : "-noalpha";
        switch (type) {
            default:
                throw new RuntimeException("type error "+ type);
            case COLOR: {
                String fmt = isTransparent ? "-bc3" : "-bc1";
                return new String[] {
                        "-color", alpha, fmt,
                };
            }
            case UI: {
                String fmt = isTransparent ? "-bc7" : "-bc1";
                return new String[] {
                        "-color", alpha, fmt,
                };
            }
            case DATA:
                return new String[] {
                        "-color", alpha, "-rgb",
                };
            case NORMAL:
                return new String[] {
                        "-color", alpha, "-bc3n",
                };
        }
    }

    public static int compress(File src, File dst, Texture.Type type, boolean isTransparent, NvidiaQuality quality) throws IOException, InterruptedException {
        List<String> cmd = new LinkedList<>();
        cmd.add(new File(TextureConst.Tools.DIR, NVTT_ENC).getCanonicalPath());
        // compress format should before src dst
        String[] typeCmd = getCmd(type, isTransparent);
        cmd.addAll(Arrays.asList(typeCmd));

        // BC7 is detected from the returned flags, and only the transparent UI case produces them.
        boolean isBC7 = false;
        for (String v : typeCmd) {
            if ("-bc7".equals(v)) {
                isBC7 = true;
                break;
            }
        }
        // BC7 always gets -fast, whatever quality was asked for; any other format gets the quality
        // name, so PRODUCTION becomes -production.
        if (isBC7) {
            cmd.add("-fast");
        } else {
            cmd.add("-" + quality.name().toLowerCase(Locale.ROOT));
        }

        cmd.add("-nomips"); // do not generate mipmap
        cmd.add("-profile");
        cmd.add(src.getCanonicalPath());
        cmd.add(dst.getCanonicalPath());
        // Example: COLOR, opaque, PRODUCTION gives the encoder path, -color, -noalpha, -bc1,
        // -production, -nomips, -profile, src, dst.
        return CmdTools.call(cmd);
    }
}
