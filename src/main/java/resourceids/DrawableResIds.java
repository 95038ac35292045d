/*
 * Three consecutive int constants, each one greater than the last.
 */
package resourceids;

public abstract class DrawableResIds {

    public static final int firstResId = 2131165184;
    public static final int secondResId = 2131165185;
    public static final int thirdResId = 2131165186;
}
