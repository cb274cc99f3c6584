/*
 * Ambient scene labels; the constants carry no sound or volume themselves.
 */
package com.brivozo.handler;

public enum AmbientMode {
    NONE,
    CAVE,
    DAY,
    NIGHT,
    JUNGLE_DAY,
    RAIN,
    THUNDER,
    DESERT_STORM,
    WIND,
    OCEAN
}
