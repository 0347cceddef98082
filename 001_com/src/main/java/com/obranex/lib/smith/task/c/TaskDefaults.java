/*
 * forThrowInterrupt throws nothing, yet makes a caller's catch of InterruptedException compile.
 */
package com.obranex.lib.smith.task.c;

public class TaskDefaults {
    public static void forThrowInterrupt() throws InterruptedException {
    }
}
