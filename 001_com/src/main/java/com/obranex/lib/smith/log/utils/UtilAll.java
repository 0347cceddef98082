package com.obranex.lib.smith.log.utils;

import java.io.File;
import java.util.Calendar;
import java.util.function.Supplier;

public class UtilAll {

    public static void ensureDirOK(final String dirName) {
        if (dirName != null) {
            // Creates missing parent directories too; a null name does nothing.
            new File(dirName).mkdirs();
        }
    }

    public static long computeElapsedTimeMilliseconds(final long beginTime) {
        return System.currentTimeMillis() - beginTime;
    }

    /**
     * Full path of the next store file: the supplier's name, or the current time in ms when there is
     * no supplier, inside storePath.
     */
    public static String nextFileName(String storePath, Supplier<Object> nameSupplier) {
        // Without a supplier, two calls in the same millisecond give the same name.
        Object name = nameSupplier != null ? nameSupplier.get() : System.currentTimeMillis();
        return new File(storePath, String.valueOf(name)).getPath();
    }

    /**
     * True during the given hours of the day, e.g. "04" or "0"; several hours are separated by ';'.
     */
    public static boolean isItTimeToDo(final String when) {
        // Uses the JVM's default time zone.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        for (String w : when.split(";")) {
            // Each part is trimmed, so "4; 16" matches at 4 and at 16 o'clock. A non-number throws
            // NumberFormatException.
            if (Integer.parseInt(w.trim()) == hour) {
                return true;
            }
        }
        return false;
    }
}
