/*
 * Gathers the launcher's file-system helpers: reading and writing INI and TOML files, a
 * single-instance file lock, and an executable check under a "WindowsNoEditor" folder. It also
 * deletes, moves and lists directories for the project services. The only shared state is the
 * static fileLock, which LockFile sets. Most methods log errors and return null, false or FALSE
 * instead of throwing, so callers must check return values.
 */
package com.obranex.launcher.service;

import com.moandjiezana.toml.TomlWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.ini4j.Ini;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.util.FileSystemUtils;

@Service
public class FileService {
    private final static Logger log = LoggerFactory.getLogger(FileService.class);

    /**
     * Static, so the lock stays reachable for the process's lifetime; the stream opened in
     * LockFile is never closed, which keeps the channel and the lock held.
     */
    public static FileLock fileLock = null;

    /**
     * 将指定数据写入到指定的ini文件中,没有的文件将新建
     *
     * @param fileName    ini文件全路径
     * @param data map对象,其中内层map为每个域下的数据
     */
    public void writeToIni(String fileName, Map<String, Map<String, String>> data) {
        // The new Ini holds only the given data, so storing it replaces the file's previous
        // content. An I/O error is only logged.
        Ini ini = new Ini();
        try {
            for (String sectionName : data.keySet()) {
                Map<String, String> sectionData = data.get(sectionName);
                for (String key : sectionData.keySet()) {
                    String value = sectionData.get(key);
                    ini.put(sectionName, key, value);
                }
            }
            ini.store(new File(fileName));
            log.info("Data has write to file: {}！", fileName);
        } catch (IOException e) {
            log.error("Data write to file Exception", e);
        }
    }


    /**
     * 解析指定的ini文件,并将数据存储到map中
     *
     * @param fileToParse ini文件路径
     * @return 返回类型为 Map<String, Map<String, String>> data,其中外层map的key为域，内层map为域下KV数据
     */
    public Map<String, Map<String, String>> parseIniFile(File fileToParse) {
        try {
            // Each ini4j section is itself a map of key to value, so the entries convert directly.
            // Any read error, such as a missing file, yields null.
            Ini ini = new Ini(fileToParse);
            return ini.entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        } catch (IOException e) {
            log.error(e.getMessage());
            return null;
        }
    }

    /**
     * 将指定数据写入到toml文件中
     *
     * @param filepath 文件路径
     * @param map      Map<String, Object>对象，保存数据
     */
    public void writeToml(String filepath, Map<String, Object> map) {
        try {
            // Errors are only printed to standard error; the caller cannot tell whether the write
            // succeeded.
            TomlWriter tomlWriter = new TomlWriter();
            tomlWriter.write(map, new File(filepath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 锁定指定文件，防止重复打开
     *
     * @param fileName 文件路径
     * @return 是否成功获取文件锁
     */
    public boolean LockFile(String fileName) {
        try {
            // Opening the stream creates the file, or truncates it if it exists, before the lock
            // is tried.
            FileOutputStream fileOutputStream = new FileOutputStream(fileName);
            FileChannel fileChannel = fileOutputStream.getChannel();
            // tryLock returns null instead of blocking when another process holds the lock; that
            // null marks a second running instance.
            fileLock = fileChannel.tryLock();
            String processName = ManagementFactory.getRuntimeMXBean().getName();
            log.info("process_name:" + processName);

            if (fileLock != null) {
                log.info("successfully get file lock");
                return true;
            }

            log.error("Another instance is already running. The program will exit");
            // 开启新线程退出
            new Thread(() -> System.exit(0)).start();
        } catch (IOException e) {
            log.error(e.getMessage());
        }

        return false;
    }


    /**
     * 判断指定目录下否存在指定后缀的文件
     *
     * @param path 目录路径
     * @return 是否存在指定类型文件
     */
    public Boolean isExisted(String path) {
        try {
            // Only the "WindowsNoEditor" folder directly under path is searched, non-recursively,
            // for files ending in exe.
            File resourceExeDir = FileUtils.getFile(FilenameUtils.concat(path, "WindowsNoEditor"));
            if (resourceExeDir.exists()) {
                return FileUtils.listFiles(resourceExeDir, new String[]{"exe"}, false).stream().findAny().isPresent();
            } else {
                log.error("resource exe dir does not exist: {}", resourceExeDir.getAbsolutePath());
            }
        } catch (Exception e) {
            log.error("Exception occurred while checking if file exists,{}", path, e);
        }
        return Boolean.FALSE;
    }

    @Async
    public CompletableFuture<String> deleteDirAsync(String path) {
        return deleteDir(path) ? CompletableFuture.completedFuture(path) : CompletableFuture.completedFuture("");
    }

    /**
     * @param path 需要删除的完整路径
     * @return true 删除成功，false 删除失败
     */
    public boolean deleteDir(String path) {
        try {
            // deleteRecursively returns false when nothing exists at the path.
            return FileSystemUtils.deleteRecursively(FileUtils.getFile(path));
        } catch (Exception e) {
            log.info("Failed to delete directory {}", path);
        }
        return false;
    }

    /**
     * @param oldPath from path
     * @param newPath target path
     * @return move result
     */
    public boolean moveDir(String oldPath, String newPath) {
        try {
            // moveDirectory throws an IOException when, for example, the destination already
            // exists; that becomes false.
            FileUtils.moveDirectory(FileUtils.getFile(oldPath), FileUtils.getFile(newPath));
            return true;
        } catch (IOException e) {
            log.info("Fail to move directory:{} to {}", oldPath, newPath);
        }
        return false;
    }

    /**
     * @param parentPath 上一级目录
     * @return 子目录列表
     */
    public List<String> subDirs(String parentPath) {
        File parentDir = FileUtils.getFile(parentPath);
        // A missing parent yields an empty list. The direct subdirectories are collected, with the
        // parent itself.
        Collection<File> allDirs = Optional.ofNullable(parentDir).filter(File::exists)
                .map(dir -> FileUtils.listFilesAndDirs(dir, DirectoryFileFilter.DIRECTORY, null))
                .orElseGet(Collections::emptyList);
        // Collecting into a set removes duplicates, so the order of the returned list is not
        // defined.
        Set<String> allPaths = allDirs.stream().map(File::getAbsolutePath).collect(Collectors.toSet());
        // The parent is removed only when parentPath is written exactly as its absolute path; a
        // relative or differently spelled path keeps the parent in the result.
        return allPaths.stream().filter(path -> !path.equals(parentPath)).collect(Collectors.toList());
    }

}
