/*
 * Covers a set of utility helpers: removing Markdown links, date formats and human-readable
 * durations, relative paths and file-name extension trimming. It also checks list splitting, JSON
 * output under a naming strategy annotation, and class-hierarchy discovery.
 */
package com.obranex.lib.smith.utils;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.obranex.lib.smith.feishu.NamingStrategy;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class TextTimePathTest {
    @Test
    void removeHrefKeepsLinkTexts() {
        // Each [text](url) is replaced by its text; plain text passes unchanged.
        assertEquals("ab, see c.", TextUtils.removeHref("[a](http://x/1)[b](http://y/2), see [c](http://z)."));
        assertEquals("no links", TextUtils.removeHref("no links"));
        // a link tag never closed is copied as it stands
        assertEquals("see [a](http://x", assertTimeoutPreemptively(Duration.ofSeconds(5), () -> TextUtils.removeHref("see [a](http://x")));
    }

    @Test
    void timeFormatsAndViews() {
        // A leap day with milliseconds, parsed and formatted back to the same text.
        long t = TimeFmt.DATE_TIME_MS.parse("2024-02-29 23:59:58.123").getTime();
        assertEquals("2024-02-29 23:59:58.123", TimeFmt.DATE_TIME_MS.fmt(t));
        assertEquals("23:59", TimeFmt.HOUR_MINUTE.fmt(t));
        // 3,723,000 ms = 3,600 + 120 + 3 s, i.e. 1 h 2 m 3 s.
        assertEquals("1 h 2 m 3 s", TimeView.SIMPLE.from(3_723_000));
        // 49 hours = 2 days + 1 hour.
        assertEquals("2 day 1 hour", TimeView.EN.from(49, TimeUnit.HOURS));
        // 30 days shows as one month.
        assertEquals("1 mon", TimeView.SIMPLE.from(30, TimeUnit.DAYS));
        // 5 minutes = 5 × 60,000 = 300,000 ms.
        assertEquals(300_000, TimeView.EN.parse("5 min"));
        // An unknown unit gives -1, while two units in one string throw.
        assertEquals(-1, TimeView.EN.parse("5 lightyears"));
        assertThrows(RuntimeException.class, () -> TimeView.EN.parse("5 min 3 sec"));
    }

    @Test
    void relativePathsNeedAWholeFolderPrefix() throws Exception {
        assertEquals("c/d.txt", PathUtil.relative("/a/b", "/a/b/c/d.txt"));
        assertEquals("c", PathUtil.relative(new File("/a/b"), new File("/a/b/c")));
        // "/a/bc" starts with the text "/a/b" but not with the whole folder, so it is rejected.
        assertThrows(RuntimeException.class, () -> PathUtil.relative("/a/b", "/a/bc/d"));
        // true drops only the last extension: file.tar.gz gives file.tar.
        assertEquals("file.tar", PathUtil.getPathFileNameForWindows("C:\\x\\file.tar.gz", true));
        assertEquals("file.tar.gz", PathUtil.getPathFileNameForLinux("/x/file.tar.gz", false));
        assertThrows(PathUtil.PathSubStringException.class, () -> PathUtil.getPathFileNameForLinux("/x/file", true));
        // The dot sits in a folder name, not in the file name, so there is still no extension to
        // drop.
        assertThrows(PathUtil.PathSubStringException.class, () -> PathUtil.getPathFileNameForLinux("/x.d/file", true));
    }

    @NamingStrategy(PropertyNamingStrategy.SnakeCase)
    static class Named {
        public String userName = "u";
    }

    /**
     * Has no annotation of its own; it inherits Named's snake-case strategy.
     */
    static class Sub extends Named {
        public int itemCount = 1;
    }

    @Test
    void splitJsonAndReflection() {
        // Chunks of 2, with the last chunk holding the remaining 1 item.
        List<List<Integer>> parts = SplitOp.handle(Arrays.asList(1, 2, 3, 4, 5), 2);
        assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4), Arrays.asList(5)), parts);
        // the naming strategy is found on a superclass
        assertEquals("{\"item_count\":1,\"user_name\":\"u\"}", JsonStd.toString(new Sub()));
        // The order is Sub, its superclass Named, then the enclosing TextTimePathTest.
        assertEquals(Arrays.asList(Sub.class, Named.class, TextTimePathTest.class), Arrays.asList(Reflector.Cls.findAll(Sub.class).toArray()));
    }
}
