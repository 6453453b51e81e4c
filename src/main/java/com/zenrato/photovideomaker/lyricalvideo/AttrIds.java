/*
 * Holds three public static int arrays of numeric ids as shared constants: one fixed list of five
 * values, one of ten values, and one empty array.
 */
package com.zenrato.photovideomaker.lyricalvideo;

public final class AttrIds {

    public static final int[] themeAttrIds = {
            2130968758,
            2130968759,
            2130968760,
            2130968761,
            2130968762
    };

    public static final int[] emptyAttrIds = {};

    public static final int[] styleAttrIds = {
            2130968980,
            2130968981,
            2130968985,
            2130968986,
            2130968987,
            2130968988,
            2130968989,
            2130968990,
            2130968991,
            2130968992
    };
}
