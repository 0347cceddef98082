/*
 * Runs one 256x256 PNG through Texture's DDS, ASTC and RGBA encoders and checks the header each
 * save returns against the streaming.bin and resident.bin files it writes. seed puts the encoder
 * binaries into the object store before any test runs, and it points TextureConst.Tools.DIR at a
 * class-wide temp directory where the tools are placed. assertSaved is the shared check of mip
 * order, offsets, block sizes and checksums. The last test calls TextureMips's streaming split
 * directly.
 */
package com.obranex.lib.smith.asset;

import com.obranex.lib.smith.asset.common.Size;
import com.obranex.lib.smith.asset.texture.TextureConst;
import com.obranex.lib.smith.asset.texture.TextureFormatInfo;
import com.obranex.lib.smith.asset.texture.data.MipHeader;
import com.obranex.lib.smith.asset.texture.data.TextureHeader;
import com.obranex.lib.smith.asset.texture.image.ImageData;
import com.obranex.lib.smith.asset.texture.image.ImageDiff;
import com.obranex.lib.smith.asset.texture.main.Texture;
import com.obranex.lib.smith.asset.texture.main.TextureMips;
import com.obranex.lib.smith.asset.texture.tools.AstcTools;
import com.obranex.lib.smith.json.fast.FastBinJson;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.oss.OssStub;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.CRC32;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Texture mips and their DDS, ASTC and RGBA encodings. PrepareTools fetches the encoders
 * through AliOss from the object-store stand-in, seeded with Debian's astcenc and the nvcompress
 * stand-in (stubs/asset/bin/nvcompress, which hands all but -bc7 on to Debian's nvcompress) under
 * the keys the tool classes name.
 */
class TextureTest {
    /**
     * Static, so one server serves every test in the class; stop closes it.
     */
    static OssStub oss;
    /**
     * The static temp dir lasts for the whole class, so the tool directory is kept across tests.
     */
    @TempDir
    static Path tools;
    @TempDir
    Path dir;

    @BeforeAll
    static void seed() throws Exception {
        oss = new OssStub(0);
        // The endpoint and credentials go into system properties, which are set here before any
        // Texture call needs a tool.
        System.setProperty("oss.endpoint", oss.url());
        System.setProperty("oss.accessKeyId", "key");
        System.setProperty("oss.accessKeySecret", "secret");
        String prefix = "/meta-verse-resources/pre_init/cmd/linux/";
        // Each key joins the shared prefix, a tool-version directory and a file name, matching
        // what the tool classes request.
        oss.objects.put(prefix + "astc_4_5_0/astcenc-avx2", Files.readAllBytes(Path.of("/usr/bin/astcenc")));
        oss.objects.put(prefix + "nvtt_3_2_4/nvcompress", Files.readAllBytes(Path.of("../stubs/asset/bin/nvcompress")));
        oss.objects.put(prefix + "nvtt_3_2_4/libnvtt.so.30204", "Debian's nvcompress loads its own libnvtt".getBytes());
        TextureConst.Tools.DIR = tools.toFile();
    }

    @AfterAll
    static void stop() {
        oss.close();
    }

    /** 256x256, a colour gradient with a transparent corner. */
    private File png(String name) throws Exception {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 256; x++) {
                // The top-left 32x32 block is fully transparent: 1024 of 65536 pixels, or 1/64 of
                // the image.
                int a = x < 32 && y < 32 ? 0 : 255;
                // Red follows x, green follows y and blue is their mean, so the encoders get
                // gradients in every channel.
                img.setRGB(x, y, a << 24 | x << 16 | y << 8 | (x + y) / 2);
            }
        }
        File f = dir.resolve(name).toFile();
        ImageIO.write(img, "png", f);
        return f;
    }

    /** Mip headers follow the files: streaming mips first, offsets contiguous, sizes and crc of the format. */
    private static void assertSaved(File encDir, TextureHeader h) throws Exception {
        TextureFormatInfo format = TextureFormatInfo.valueOf(h.format_name);
        assertEquals(format.id, h.format_id);
        byte[] streaming = Files.readAllBytes(new File(encDir, "streaming.bin").toPath());
        byte[] resident = Files.readAllBytes(new File(encDir, "resident.bin").toPath());
        int offset = 0;
        boolean wasStreaming = true;
        for (MipHeader m : h.mips) {
            // The first resident mip after the streaming ones marks the end of streaming.bin. The
            // offset so far must equal that file's length, and offsets restart at 0 in
            // resident.bin.
            if (wasStreaming && !m.streaming) {
                assertEquals(streaming.length, offset);
                offset = 0;
            }
            // Once a resident mip has been seen, any later streaming mip fails here.
            assertTrue(wasStreaming || !m.streaming);
            wasStreaming = m.streaming;
            // Block counts per side round up: with a block width of 4, a width of 6 needs (6 + 4 -
            // 1) / 4 = 2 columns, and a 1x1 mip still takes one whole block.
            int blocks = ((m.width + format.BlockSizeX - 1) / format.BlockSizeX) * ((m.height + format.BlockSizeY - 1) / format.BlockSizeY);
            assertEquals(blocks * format.BlockBytes, m.size, h.format_name + " " + m.width + "x" + m.height);
            assertEquals(offset, m.offset);
            CRC32 crc = new CRC32();
            crc.update(m.streaming ? streaming : resident, m.offset, m.size);
            // CRC32.getValue returns an unsigned 32-bit long, but the header stores an int, so the
            // test compares the truncated value.
            assertEquals((int) crc.getValue(), m.crc32);
            offset += m.size;
        }
        // After the loop, offset is the sum of the resident sizes, and that sum must fill
        // resident.bin exactly.
        assertEquals(resident.length, offset);
    }

    @Test
    void mipsDdsAstcAndRgbaSaveStreamingAndResidentFiles() throws Exception {
        Texture tex = new Texture(png("tex.png"));
        tex.type = Texture.Type.COLOR;
        // 256 halves eight times to reach 1, which gives 9 sizes.
        List<Size> sizes = tex.dds().mipSizes();
        assertEquals(9, sizes.size());
        assertEquals(Size.of(256, 256), sizes.get(0));
        assertEquals(Size.of(1, 1), sizes.get(8));

        TextureHeader dds = tex.dds().save(dir.toFile(), "tex");
        assertEquals("PF_DXT5", dds.format_name);
        assertEquals(9, dds.mips.size());
        // Only two of the nine mips are marked streaming; all the others are resident.
        assertEquals(2, dds.mips.stream().filter(m -> m.streaming).count());
        assertEquals(256, dds.origin_width);
        // The transparent corner is 1/64 of the pixels, and the test expects the stored average
        // alpha to be below 1.
        assertTrue(dds.average_color.A < 1);
        assertSaved(dir.resolve("dds").toFile(), dds);
        // Debian's nvcompress encodes the image: alpha opens each DXT5 block, 0 in the transparent corner, 255 at the end
        MipHeader m0 = dds.mips.get(0);
        byte[] payload = Files.readAllBytes(dir.resolve("dds/streaming.bin"));
        // The first block of mip 0 covers the transparent corner. Its last block, 16 bytes before
        // the end, covers the opaque bottom-right.
        assertEquals(0, payload[m0.offset]);
        assertEquals((byte) 0xFF, payload[m0.offset + m0.size - 16]);
        // The DDS save leaves no mip PNG in the output directory. The ASTC save below does leave
        // tex_mip0.png and its .astc file, which the RMSE check reads.
        assertFalse(dir.resolve("tex_mip0.png").toFile().exists());
        FastBinJson header = new FastBinJson();
        // The header goes through FastBinJson to a file and back. Reading it must give the same
        // format name and the same crc32 for the last mip.
        header.readNode(dds);
        header.writeTo(dir.resolve("dds/header.bin").toFile());
        FastBinJson read = new FastBinJson();
        read.readFrom(dir.resolve("dds/header.bin").toFile());
        assertEquals("PF_DXT5", read.toJsonObject().getString("format_name"));
        assertEquals(dds.mips.get(8).crc32, read.toJsonObject().getJSONArray("mips").getJSONObject(8).getIntValue("crc32"));

        TextureHeader astc = tex.astc().save(dir.toFile(), "tex", false, false);
        assertEquals("PF_ASTC_6x6", astc.format_name);
        assertSaved(dir.resolve("astc").toFile(), astc);
        File back = dir.resolve("back.png").toFile();
        // Exit code 0 from decompressing the ASTC of mip 0; the result is then compared with the
        // PNG that the save wrote.
        assertEquals(0, AstcTools.decompress(dir.resolve("tex_mip0.png.astc").toFile(), back));
        double rmse = ImageDiff.compareRMSE(new ImageData(dir.resolve("tex_mip0.png").toFile()), new ImageData(back), ImageDiff::getTotalARGBDiff);
        // RMSE over summed ARGB differences; a limit of 16 allows the lossy 6x6 blocks a small
        // error per pixel.
        assertTrue(rmse < 16, "rmse " + rmse);

        TextureHeader rgba = tex.rgba().save(dir.toFile(), "tex");
        assertEquals("PF_R8G8B8A8", rgba.format_name);
        assertSaved(dir.resolve("rgba").toFile(), rgba);
    }

    @Test
    void normalMapsAreRecordedInTheFormatTheEncoderWrites() throws Exception {
        Texture tex = new Texture(png("normal.png"));
        tex.type = Texture.Type.NORMAL;
        // A NORMAL texture made from the same image is also expected to be recorded as PF_DXT5,
        // and its files must match that header.
        TextureHeader h = tex.dds().save(dir.toFile(), "normal");
        assertEquals("PF_DXT5", h.format_name);
        assertSaved(dir.resolve("dds").toFile(), h);
    }

    @Test
    void streamingSplitKeepsSmallMipsResident() {
        // At 1024x1024 with 11 mips, 7 stay resident, so 4 mips stream.
        assertEquals(7, TextureMips.getNumNonStreamingMips(TextureFormatInfo.PF_DXT1, Size.of(1024, 1024), 11));
        assertEquals(8, TextureMips.getNumNonStreamingMips(TextureFormatInfo.PF_ASTC_6x6, Size.of(64, 64), 11));
        // With the extra argument 2, all 3 mips of a 4x4 RGBA texture stay resident.
        assertEquals(3, TextureMips.getNumNonStreamingMips(TextureFormatInfo.PF_R8G8B8A8, Size.of(4, 4), 3, 2));
    }
}
