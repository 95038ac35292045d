/* Stand-in for MPAndroidChart (com.github.mikephil.charting, not on Maven Central): only the members the app calls. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
