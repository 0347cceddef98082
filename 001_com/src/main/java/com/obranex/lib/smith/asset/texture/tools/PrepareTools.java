/*
 * Puts tool binaries into TextureConst.Tools.DIR. A local file whose SHA-1 already matches is
 * reused; otherwise the file is downloaded from object storage. On Linux the file is then made
 * executable.
 */
package com.obranex.lib.smith.asset.texture.tools;

import com.obranex.lib.smith.asset.texture.TextureConst;
import com.obranex.lib.smith.oss.AliOss;
import com.obranex.lib.smith.utils.Hash;
import com.obranex.lib.smith.utils.OS;

import java.io.File;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrepareTools {
    private static final Logger log = LoggerFactory.getLogger(PrepareTools.class);
    static final AliOss oss = new AliOss.Builder().setBucket("meta-verse-resources").build();

    @SneakyThrows
    public static File copyResourceToLocal(String resPath, String dstName, String sha1) {
        File file = copyResourceToLocal0(resPath, dstName, sha1);
        if (OS.Type.Linux == OS.type) {
            // linux only, have execute permission for others
            CmdTools.call(new String[] {"chmod", "555", file.getCanonicalPath()});
        }
        return file;
    }

    static File copyResourceToLocal0(String resPath, String dstName, String sha1) {
        File dstFile =  new File(TextureConst.Tools.DIR, dstName);
        if (sha1.equals(Hash.sha1.handle(dstFile).lower())) {
            return dstFile;
        }
        // The key is the resource path with a prefix, e.g.
        // "pre_init/cmd/linux/nvtt_3_2_4/nvcompress".
        String ossKey = "pre_init" + resPath;
        if (!oss.get(ossKey, dstFile)) {
            log.error("copy failed", new RuntimeException("oss get " + ossKey + " failed"));
            // A failed download ends the whole process with status -1 instead of throwing.
            System.exit(-1);
        }
        return dstFile;
    }
}
