/*
 * Lists the editor and game client types, each identified by a type string and given a lock-file
 * path relative to an install directory. parse resolves the string, and isRunning probes the lock.
 */
package com.obranex.launcher.constant;

import com.obranex.launcher.exception.IlegalLauncherInfoTypeException;

import java.io.File;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public enum LauncherInfoTypeEnum {

    /**
     * 编辑器
     */
    EDITOR(
            "Overseas_Editor_Win64",
            "MetaWorldSaved/Saved/Logs/MW.log"
    ),

    /**
     * 游戏端
     */
    GAME(
            "Overseas_Mobile_Win64",
            "MetaWorldSaved/Saved/launcher.lock"
    )
    ;

    private final String type;

    private final String lockFile;

    /**
     * Requires an exact, case-sensitive match on the type string; anything else, including null,
     * throws IlegalLauncherInfoTypeException.
     */
    public static LauncherInfoTypeEnum parse(final String type) {
        return Stream.of(LauncherInfoTypeEnum.values())
                .filter(e -> e.type.equals(type))
                .findAny()
                .orElseThrow(IlegalLauncherInfoTypeException::new);
    }

    /**
     * The lock file cannot be deleted while the running process holds it open.
     */
    public boolean isRunning(String dir) {
        String lockFilePath = FilenameUtils.concat(dir, lockFile);
        File file = FileUtils.getFile(lockFilePath);
        if (!file.exists()) {
            return false;
        }
        // A successful delete means not running and also removes the stale lock, so calling this
        // has that side effect; any failure to delete counts as running.
        try {
            FileUtils.delete(file);
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    LauncherInfoTypeEnum(final String type, final String lockFile) {
        this.type = type;
        this.lockFile = lockFile;
    }

    public String getType() {
        return type;
    }

    public String getLockFile() {
        return lockFile;
    }
}
