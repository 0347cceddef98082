/*
 * Reads a text file line by line through Files.lines, which decodes UTF-8. The stream is closed on
 * return, and an IOException is rethrown unchecked by SneakyThrows.
 */
package com.obranex.lib.smith.easy;

import com.obranex.lib.smith.utils.VarOp;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;

public class EasyRead {
    @SneakyThrows
    static public List<String> lines(File file) {
        try (Stream<String> lines = Files.lines(file.toPath())) {
            return lines.map(String::trim).collect(Collectors.toList());
        }
    }

    @SneakyThrows
    static public void onLines(File file, VarOp.Apply<String> on) {
        try (Stream<String> lines = Files.lines(file.toPath())) {
            // Unlike lines(), this passes each line to the callback untrimmed.
            lines.forEach(on::on);
        }
    }
}
