/*
 * Holds one shared, changeable pair of pixel offsets for the margins of map icons.
 */
package com.sellafen.jlev.goomba;

public final class MapIconOffsets {
    /**
     * Pixels added to a map icon's left and top margins. Public and non-final, so any class can
     * change these shared values.
     */
    public static int offsetX = -7, offsetY = -11;
}
