/*
 * Holds launcher constants and lazily cached machine facts for Windows and Mac. A static block may
 * replace the overseas push URL with a value from a TOML file in the user's home directory. Device
 * id, GPU and CPU names are computed on first use from the Windows registry, from wmic run through
 * CmdTools, or from system_profiler. Each result is then kept in a public static field and
 * returned while it stays non-empty. The Mac getters share one parsed system_profiler hardware
 * report cached in MacSystemInfo.
 */
package com.obranex.launcher.vo;

import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.service.CmdTools;
import com.obranex.lib.smith.utils.VarOp;
import com.moandjiezana.toml.Toml;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Const {
    /**
     * Target of the TOML mapping; its url field receives the file's top-level url key.
     */
    static class URL {
        public String url;
    }

    private static final Logger log = LoggerFactory.getLogger(Const.class);
    public static String PDOverseasUrl = "https://push.service-d.example";
    public static String GParkAppKey = "cDEwMDQ1";

    public static String EditorAppKey = "cDEwMDM4";
    public static final String EDITOR_NAME_SPACE = "editorSpaceAppKey";
    public static final String GAME_NAME_SPACE = "gameSpaceAppKey";

    public static JSONObject DomesticKeys = VarOp.apply(new JSONObject(), data -> {
        data.put("mobile", "cDEwMTMx");
        data.put("editor", "cDEwMDAz");
    });
    public static JSONObject OverseaKeys = VarOp.apply(new JSONObject(), data -> {
        data.put("mobile", "cDEwMDQ1");
        data.put("editor", "cDEwMDM4");
    });

    /**
     * Adapter names removed from the Windows GPU list, compared by exact match after trimming.
     */
    public static Set<String> gpuBlackList = new HashSet<>(Collections.singletonList("OrayIddDriver Device"));

    static {
        String homePath = System.getProperty("user.home");

        String pdConfigFile = Paths.get(homePath, "pd_config.toml").toString();
        File tomlF = new File(pdConfigFile);
        // Runs only when the file exists; otherwise the default URL above stays.
        if (tomlF.exists()) {
            Toml t = new Toml();
            URL url = t.read(tomlF).to(URL.class);
            PDOverseasUrl = url.url;
        }
    }

    // MacInfo的缓存
    public static JSONObject MacSystemInfo;

    // 序列号
    public static String getMacSerialNumber() {
        return getMacInfo("Serial Number (system)");
    }

    // 处理器名称
    public static String getMacProcessorName() {
        return getMacInfo("Processor Name");
    }

    // 序列号和处理名
    public static String getMacInfo(String name) {
        // Filled once on the first lookup and never refreshed. A name missing from the report
        // returns null.
        if (MacSystemInfo == null) {
            MacSystemInfo = getMacSystemProfile();
        }
        return MacSystemInfo.getString(name);
    }

    /**
     * Reads MachineGuid first. If that registry read throws, it falls back to SQMClient's
     * MachineId, which yields "unknown" when it too cannot be read.
     */
    private static String getWinDeviceId(){
        String deviceId = "";
        try {
            String registryKey = "SOFTWARE\\Microsoft\\Cryptography";
            String valueName = "MachineGuid";
            deviceId = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, registryKey, valueName);
            return deviceId;
        }catch (Exception e){
            return getRegValue("SOFTWARE\\Microsoft\\SQMClient", "MachineId");
        }
    }

    /**
     * Any failure, including a missing key or value, is returned as the string "unknown" rather
     * than thrown.
     */
    public static String getRegValue(String key, String valueName) {
        try {
            return Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, key, valueName);
        } catch (Exception e) {
            return "unknown";
        }
    }

    // GPU
    public static String gpuType;

    /**
     * The cache is tested with isEmpty, so an empty result, such as the Mac path after an
     * IOException, is recomputed on the next call, while "Unknown" or "Unknown-e" stays cached.
     */
    public static String getGpuType() {
        if (!StringUtils.isEmpty(gpuType)) return gpuType;
        gpuType = getGpuType0();
        return gpuType;
    }

    private static String getGpuType0() {
        // Any platform other than Windows is treated as a Mac.
        if (Platform.isWindows()) {
            return getGpuTypeOnWindows();
        } else {
            return getGpuTypeOnMac();
        }
    }


    private static String getGpuTypeOnMac() {
        ArrayList<String> gpuTypes = new ArrayList<>();
        try {
            Process process = Runtime.getRuntime().exec("system_profiler SPDisplaysDataType");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // Each "Chipset Model: X" line adds X, so a machine with two GPUs yields "X,Y" in
            // report order.
            Pattern pattern = Pattern.compile("Chipset Model: (.*)");
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    gpuTypes.add(matcher.group(1));
                }
            }
        } catch (IOException e) {
            log.error(e.getMessage());
            return "";
        }
        return String.join(",", gpuTypes);
    }

    private static String getGpuTypeOnWindows() {
        String result;
        try {
            result = CmdTools.executeCommand("cmd /c wmic path win32_VideoController get Name");
            // A limit of 2 splits the "Name" header off from the rest of the output. Example:
            // "Name\nGPU B\nOrayIddDriver Device\nGPU A" leaves "GPU B\nOrayIddDriver Device\nGPU
            // A", which becomes "GPU A,GPU B".
            String[] names = result.split("\n+", 2);
            // No line after the header means no adapter was listed.
            if (names.length <= 1) {
                return "Unknown";
            } else {
                String[] strings = names[1].trim().split("\n+");
                // Trimming each name strips padding and carriage returns so that blacklist entries
                // match exactly. Sorting gives the same order on every call.
                return Arrays.stream(strings).map(String::trim).filter(e -> !gpuBlackList.contains(e)).sorted().collect(Collectors.joining(","));
            }
        } catch (Exception e) {
            log.error("getGpuTypeOnWindows happens error: {}", e.getMessage());
            return "Unknown-e";
        }
    }

    // 计算机Id
    public static String deviceId;

    public static String getDeviceId() {
        if (!StringUtils.isEmpty(deviceId)) return deviceId;
        deviceId = getDeviceId0();
        return deviceId;
    }

    /**
     * Same os.name test as getDeviceType: Windows uses the registry machine id, everything else
     * uses the Mac serial number.
     */
    private static String getDeviceId0() {
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.contains("win")) {
            return getWinDeviceId();
        } else {
            return getMacSerialNumber();
        }
    }

    // os type
    public static String getDeviceType() {
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.contains("win")) {
            return "Windows";
        } else {
            return "Mac";
        }
    }

    private static String getWinCpuType() {
        String result;
        // This call runs outside the try, so only failures while parsing its output become
        // "Unknown-e".
        result = CmdTools.executeCommand("cmd /c wmic cpu get Name");
        try {
            String[] names = result.split("\n+", 2);
            if (names.length <= 1) {
                return "Unknown";
            } else {
                String[] strings = names[1].trim().split("\n+");
                // Only the first listed processor name is kept.
                return strings[0].trim();
            }
        } catch (Exception e) {
            log.error("getWinCpuType happens error: {}", e.getMessage());
            return "Unknown-e";
        }
    }

    public static String CpuType;
    public static String getCpuType() {
        final long start = System.currentTimeMillis();
        // Cached the same way as gpuType: an empty value triggers a fresh lookup.
        if (!StringUtils.isEmpty(CpuType)) return CpuType;
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.contains("win")) {
            CpuType = getWinCpuType();
            return CpuType;
        } else {
            CpuType = getMacProcessorName();
            return CpuType;
        }
    }

    /**
     * SneakyThrows rethrows the IOException from exec or readLine unchecked. A line is kept only
     * when it splits on ':' into exactly two parts with a non-empty right side, so section headers
     * like "Hardware:" and values containing a colon are skipped. Example: "  Serial Number
     * (system): ABC" stores key "Serial Number (system)" with value "ABC".
     */
    @SneakyThrows
    public static JSONObject getMacSystemProfile() {
        JSONObject result = new JSONObject();
        Process process = Runtime.getRuntime().exec(new String[]{"system_profiler", "SPHardwareDataType"});
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.contains(":")) {
                String[] kv = line.split(":");
                if (kv.length == 2 && !StringUtils.isEmpty(kv[1])) {
                    result.put(kv[0].trim(), kv[1].trim());
                }
            }
        }

        return result;
    }
}
