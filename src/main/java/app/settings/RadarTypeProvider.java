/*
 * Chooses which factory builds the layer list. The public static flag starts true, so the
 * alternate factory is used until code sets it false.
 */
package app.settings;

import android.content.Context;

import java.util.List;

public abstract class RadarTypeProvider {
    public static List selectRadarTypes(Context context) {
        if (useAlternateSource) {
            return AlternateRadarTypeFactory.createRadarTypes(context);
        } else {
            return RadarTypeFactory.createRadarTypes(context);
        }
    }

    public static boolean useAlternateSource = true;
}
