/*
 * Holds three public static int arrays of fixed constants: two with two entries, one with three.
 */
package com.obravex.customaim;

public final class R$styleable {
    public static final int[] pairIdsFirst = {2130969493, 2130969494};
    public static final int[] pairIdsSecond = {2130969123, 2130969128};
    public static final int[] tripleIds = {2130969650, 2130969925, 2130970028};
}
