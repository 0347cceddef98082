/*
 * Derives file names from path strings and converts Windows-style paths to forward-slash form so
 * that paths given as String, File or Path can be compared. The relative overloads first normalise
 * both sides with std and then strip the directory prefix; File and Path arguments are made
 * absolute on the way, while a String is only slash-converted.
 */
package com.obranex.lib.smith.utils;

import java.io.File;
import java.nio.file.Path;

public class PathUtil {

    public static class PathSubStringException extends Exception {

    }

    /**
     * With isSubSuffix, "a/b/c.txt" and "/" give delimiterIndex 3 and dotIndex 5, so the result is
     * "c"; without it dotIndex becomes the length, giving "c.txt". A path with no dot after the
     * last delimiter, such as "a.b/c", throws when the suffix is to be cut.
     */
    public static String getPathFileName(String path, String pathDelimiter, boolean isSubSuffix) throws PathSubStringException {
        int delimiterIndex = path.lastIndexOf(pathDelimiter);
        int dotIndex = path.lastIndexOf(".");
        if ((dotIndex == -1 || dotIndex < delimiterIndex) && isSubSuffix) {
            throw new PathSubStringException();
        }
        if (!isSubSuffix) {
            dotIndex = path.length();
        }
        String ret;
        if (delimiterIndex != -1) {
            ret = path.substring(delimiterIndex + 1, dotIndex);
        } else {
            ret = path.substring(0, dotIndex);
        }
        return ret;
    }

    public static String getPathFileNameForWindows(String path, boolean isSubSuffix) throws PathSubStringException {
        return getPathFileName(path, "\\", isSubSuffix);
    }

    public static String getPathFileNameForLinux(String path, boolean isSubSuffix) throws PathSubStringException {
        return getPathFileName(path, "/", isSubSuffix);
    }

    public static String std(String path) {
        // The regex matches a single backslash, turning C:\a\b into C:/a/b.
        return path.replaceAll("\\\\", "/");
    }

    public static String std(File file) {
        return PathUtil.std(file.getAbsolutePath());
    }

    public static String std(Path path) {
        return PathUtil.std(path.toFile());
    }

    /**
     * Null passes through as null; any type other than String, File or Path throws.
     */
    public static String autoStd(Object path) {
        if (path == null) {
            return null;
        } else if (path instanceof String) {
            return std((String) path);
        } else if (path instanceof File) {
            return std((File) path);
        } else if (path instanceof Path) {
            return std((Path) path);
        } else {
            String err = String.format("`%s` `%s` is not a path", path, path.getClass());
            throw new RuntimeException(err);
        }
    }

    public static String relative(String dir, String file) {
        // Requiring the slash stops "/ab" from counting as a child of "/a"; "/a/b/c" under "/a"
        // gives "b/c", and the directory itself throws.
        if (file.startsWith(dir + "/")) {
            return file.substring(dir.length() + 1);
        } else {
            String err = String.format("%s is not child of %s", file, dir);
            throw new RuntimeException(err);
        }
    }

    public static String relative(String dir, File file) {
        return relative(std(dir), std(file));
    }

    public static String relative(String dir, Path file) {
        return relative(std(dir), std(file));
    }


    public static String relative(File dir, Path file) {
        return relative(std(dir), std(file));
    }

    public static String relative(File dir, String file) {
        return relative(std(dir), std(file));
    }

    public static String relative(File dir, File file) {
        return relative(std(dir), std(file));
    }

    public static String relative(Path dir, Path file) {
        return relative(std(dir), std(file));
    }

    public static String relative(Path dir, File file) {
        return relative(std(dir), std(file));
    }

    public static String relative(Path dir, String file) {
        return relative(std(dir), std(file));
    }
}
