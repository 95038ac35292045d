/*
 * Holds a single int constant, layoutResId, for other code.
 */
package resourceids;

public  abstract class LayoutResIds {

    public static final int layoutResId = 2130903040;
}
