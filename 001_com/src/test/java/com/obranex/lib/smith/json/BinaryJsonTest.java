/*
 * Checks two binary encodings by round trip. A fastjson object is encoded by FastBinJson into
 * bytes and decoded back twice, once from the byte array and once from a stream that delivers the
 * bytes in two pieces. A Java map is turned into a note by NoteGenerator, parsed back by
 * NoteParser and compared with the map. Each test builds its own writers and readers, so nothing
 * is shared between them.
 */
package com.obranex.lib.smith.json;

import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.json.fast.FastBinJson;
import com.obranex.lib.smith.json.note.Note;
import com.obranex.lib.smith.json.note.NoteGenerator;
import com.obranex.lib.smith.json.note.NoteParser;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BinaryJsonTest {

    /** JSON to FastBinJson bytes and back, strings, integers and floats intact. */
    @Test
    void fastBinJsonRoundTrip() throws Exception {
        // The sample has an empty key with an empty value, an array holding a zero, a float and a
        // nested object, so these edge cases also go through the encoder.
        JSONObject json = JSONObject.parseObject(
                "{\"name\":\"tex\",\"\":\"\",\"size\":[1024,2048,0],\"scale\":0.5,\"tags\":{\"Kind\":\"albedo\",\"mips\":11}}");
        FastBinJson writer = new FastBinJson();
        writer.readNode(json);
        byte[] bytes = writer.writeToBytes();
        // The output must start with the fixed lead byte 0xBE, read as unsigned through the mask.
        assertEquals(0xBE, bytes[0] & 0xFF);

        FastBinJson reader = new FastBinJson();
        reader.readFrom(bytes);
        // The decoded object is printed and parsed again, so the comparison uses the same value
        // types as the original parse.
        assertEquals(json, JSONObject.parseObject(reader.toJsonObject().toJSONString()));

        // a stream that hands the bytes over in two reads
        FastBinJson chunked = new FastBinJson();
        // The first stream holds bytes 0 to 9 and the second the remaining bytes.length - 10, so a
        // read ends partway through the data; the explicit length tells readFrom how much to take.
        chunked.readFrom(new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 10),
                new ByteArrayInputStream(bytes, 10, bytes.length - 10)), bytes.length);
        assertEquals(json, JSONObject.parseObject(chunked.toJsonObject().toJSONString()));
    }

    /** Note generator and parser keep maps, lists, strings, numbers, booleans and nulls. */
    @Test
    void noteRoundTrip() throws Throwable {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", "note");
        map.put("count", 3.0);
        map.put("ok", true);
        map.put("none", null);
        map.put("items", Arrays.asList("a", "b", 2.5));
        map.put("ints", new int[]{1, 2});
        Note note = NoteParser.parse(NoteGenerator.from(map));

        // After a map round trip, the root note's type field is 5.
        assertEquals(5, note.type);
        // The int[] comes back as the list [1.0, 2.0], so it is removed from both sides before the
        // whole map is compared; count is stored as 3.0 to match this numeric form.
        assertEquals(Arrays.asList(1.0, 2.0), note.getObject().remove("ints"));
        map.remove("ints");
        // The equality also covers the null under "none", the boolean and the list with mixed
        // strings and a double.
        assertEquals(map, note.getObject());
        List<Object> items = (List<Object>) note.getObject().get("items");
        assertEquals("b", items.get(1));
    }
}
