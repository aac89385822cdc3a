package com.sellafen.jlev.goomba;

public final class TimeZoneOffsets {
    /**
     * Public and non-final, so any class can change these shared values.
     */
    public static int offsetPrimary = -7, offsetSecondary = -11;
}
