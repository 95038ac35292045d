/*
 * Holds fixed arrays of integer attribute ids, each listed in ascending numeric order, where a
 * value's position in its array is the index used to look it up.
 */
package com.info.weather.forecast;

public abstract class StyleableIds {

    /**
     * Inserting or reordering entries shifts the index of every later entry, so any code reading
     * by position must change with it; keep the ascending order when adding values.
     */
    public static final int[] CIRCLE_PAGE_INDICATOR_ATTRS =
            new int[] {
                    16842948, 16842964, 2130968766, 2130969141, 2130969628, 2130969677, 2130969766,
                    2130969803, 2130969804,
            };

    public static final int[] LARGE_ATTRS =
            new int[] {
                    2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130969075,
                    2130969142, 2130969432, 2130969437, 2130969500, 2130969595, 2130969649, 2130969650,
                    2130969651, 2130969652, 2130969653, 2130969654, 2130969655, 2130969656, 2130969667,
                    2130969788, 2130970058,
            };

    /**
     * CHIP_ATTRS shares some values with CIRCLE_PAGE_INDICATOR_ATTRS and BUTTON_ATTRS, but at
     * different positions, so indexes into one array do not carry over to another.
     */
    public static final int[] CHIP_ATTRS =
            new int[] {
                    16842964, 2130968766, 2130969204, 2130969413, 2130969713, 2130969804, 2130970052,
            };

    public static final int[] BUTTON_ATTRS =
            new int[] {
                    16842901, 16842904, 16842964, 2130968820, 2130969193, 2130969194, 2130969195,
                    2130969196, 2130969197, 2130969198, 2130969411, 2130969712, 2130969713, 2130969989,
                    2130970006,
            };

    /**
     * Several values repeat across arrays at different positions; for example, 16842964 is at
     * index 0 here, index 1 in CIRCLE_PAGE_INDICATOR_ATTRS and index 2 in BUTTON_ATTRS.
     */
    public static final int[] SWITCH_ATTRS =
            new int[]{
                    16842964, 2130969133, 2130969134, 2130969135, 2130969713,
            };
    /**
     * Six consecutive values, 2130970069 to 2130970074, none of which appear in any other array in
     * this class.
     */
    public static final int[] TOGGLE_ATTRS =
            new int[]{
                    2130970069, 2130970070, 2130970071,
                    2130970072, 2130970073, 2130970074,
            };
}
