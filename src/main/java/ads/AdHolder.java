/*
 * Base for ad wrappers; adType stays 0 until a subclass sets 1 or 2.
 */
package ads;

public abstract class AdHolder {
   protected int adType = 0;
}
