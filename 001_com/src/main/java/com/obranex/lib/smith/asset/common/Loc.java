package com.obranex.lib.smith.asset.common;

/**
 * Holds an integer x, y position.
 */
public class Loc {
    /**
     * 局部2D Input的起点
     */
    public int x;

    /**
     * 局部2D Input的起点
     */
    public int y;

}
