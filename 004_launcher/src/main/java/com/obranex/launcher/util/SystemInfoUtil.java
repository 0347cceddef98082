package com.obranex.launcher.util;

import com.obranex.launcher.vo.Const;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hardware facts of this machine for the runtime config check and event tracking: CPU, GPU,
 * device id and board from vo/Const; the rest from wmic on Windows, else (like vo/Const) from
 * sysctl and system_profiler. A command that can't run gives empty values.
 */
public final class SystemInfoUtil {

    private static final Logger log = LoggerFactory.getLogger(SystemInfoUtil.class);

    /**
     * Decided once at class load from os.name, compared in lower case.
     */
    private static final boolean WINDOWS = System.getProperty("os.name").toLowerCase().contains("win");

    /**
     * A binary gigabyte: 2^30 = 1073741824 bytes.
     */
    private static final long GB = 1024L * 1024 * 1024;

    public static String getCpuName() {
        return StringUtils.defaultString(Const.getCpuType());
    }

    public static List<String> getGraphicsCardName() {
        String names = Const.getGpuType();
        // The GPU list is comma-separated and the parts are not trimmed, so a space after a comma
        // stays in the name.
        return StringUtils.isEmpty(names) ? Collections.emptyList() : Arrays.asList(names.split(","));
    }

    /**
     * Physical memory in whole GB, 0 when unknown.
     */
    public static Integer memory() {
        List<String> bytes = WINDOWS ? wmic("ComputerSystem", "TotalPhysicalMemory") : exec("sysctl", "-n", "hw.memsize");
        try {
            // Rounds to the nearest GB: 17179869184 bytes gives 16, and 8400000000 bytes (7.82 GB)
            // gives 8; a non-numeric first line gives 0.
            return bytes.isEmpty() ? 0 : (int) Math.round(Long.parseLong(bytes.get(0)) / (double) GB);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String deviceId() {
        return StringUtils.defaultString(Const.getDeviceId());
    }

    public static String memoryInfo() {
        return String.join(",", WINDOWS ? wmic("memorychip", "PartNumber") : profile("SPMemoryDataType", "Memory"));
    }

    public static String boardInfo() {
        // On macOS the board is the Model Identifier from Const, not a system_profiler lookup.
        return WINDOWS ? String.join(",", wmic("baseboard", "Product")) : StringUtils.defaultString(Const.getMacInfo("Model Identifier"));
    }

    public static String hardDiskInfo() {
        return String.join(",", WINDOWS ? wmic("diskdrive", "Model") : profile("SPStorageDataType", "Device Name"));
    }

    public static String resolution() {
        if (WINDOWS) {
            return String.join(",", wmic("path", "Win32_VideoController", "CurrentHorizontalResolution,CurrentVerticalResolution"));
        }
        return String.join(",", profile("SPDisplaysDataType", "Resolution"));
    }

    /**
     * Values below the header line of "wmic ... get X".
     */
    private static List<String> wmic(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList("cmd", "/c", "wmic"));
        // Every argument but the last forms the wmic alias or path, and the last is the property
        // after get; ("path", "Win32_VideoController", "X") runs cmd /c wmic path
        // Win32_VideoController get X. At least one argument is needed.
        command.addAll(Arrays.asList(args).subList(0, args.length - 1));
        command.add("get");
        command.add(args[args.length - 1]);
        List<String> lines = exec(command.toArray(new String[0]));
        // Drops the first line, which is the property header; output with only the header gives an
        // empty list.
        return lines.isEmpty() ? lines : lines.subList(1, lines.size());
    }

    /**
     * Non-empty values of the "key: value" lines of "system_profiler dataType" (a section header
     * "key:" has none).
     */
    private static List<String> profile(String dataType, String key) {
        // exec has already trimmed each line, so indented keys still match at the start of the
        // line.
        return exec("system_profiler", dataType).stream()
                .filter(line -> line.startsWith(key + ":"))
                .map(line -> line.substring(key.length() + 1).trim())
                .filter(StringUtils::isNotEmpty)
                .collect(Collectors.toList());
    }

    /**
     * Trimmed non-blank lines of the command's standard output.
     */
    private static List<String> exec(String... command) {
        try {
            // stderr is discarded so an unread error stream cannot fill up and block the process.
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                // Output is decoded as UTF-8 whatever the console code page is.
                return reader.lines().map(String::trim).filter(StringUtils::isNotBlank).collect(Collectors.toList());
            }
        } catch (IOException e) {
            // Only a failure to start or to read is caught; a non-zero exit status still returns
            // whatever was printed.
            log.warn("{} failed: {}", command[0], e.getMessage());
            return Collections.emptyList();
        }
    }

    private SystemInfoUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
