package com.amulyakhare.textdrawable.util;

import java.util.Arrays;
import java.util.List;

/**
 * Small replacement for TextDrawable's ColorGenerator (not served): picks a colour from a palette
 * by the key's hash, so the same name always gets the same colour.
 */
public class ColorGenerator {
    /** Material design colours, all dark enough for white text. */
    public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xFFE53935, 0xFFD81B60, 0xFF8E24AA, 0xFF5E35B1, 0xFF3949AB, 0xFF1E88E5, 0xFF00897B,
            0xFF43A047, 0xFF6D4C41, 0xFF546E7A, 0xFFF4511E, 0xFF00838F));

    private final List<Integer> colors;

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        // The library takes Math.abs of the hash; floorMod picks otherwise for negative hashes.
        return colors.get(Math.floorMod(key.hashCode(), colors.size()));
    }
}
