/*
 * Builds a scrollable vertical list with one row per radar layer and gives the active icon to the
 * row whose type matches the stored layer. A tap stores that layer, then tells the RadarView.
 */
package radarmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.info.weather.forecast.R;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.radar.RadarType;

import app.settings.RadarTypeProvider;
import radarview.RadarView;

/**
 * The radar layer menu: one item_radar_type row per layer of RadarTypeProvider. A tap stores the
 * layer (PrefHelper.setRadarType, which the legend and title read) and reports it to the listener.
 */
public class RadarOverlayMenu extends ScrollView {

    public RadarOverlayMenu(Context context, RadarView listener) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
        // The stored layer is read once here, so icons are chosen at construction and no row's
        // icon changes after a tap.
        String selected = PrefHelper.getRadarType(context);
        // The provider's list is walked as Object and cast, so each element must be a RadarType or
        // the cast throws.
        for (Object o : RadarTypeProvider.selectRadarTypes(context)) {
            final RadarType type = (RadarType) o;
            // The row is inflated against list without attaching, so it takes the LinearLayout's
            // layout params; it is added at the loop's end.
            View row = LayoutInflater.from(context).inflate(R.layout.item_radar_type, list, false);
            ((TextView) row.findViewById(R.id.radar_type_title)).setText(type.title);
            ((ImageView) row.findViewById(R.id.radar_type_icon)).setImageResource(
                    type.type.equalsIgnoreCase(selected) ? type.iconActive : type.icon);
            row.setOnClickListener(v -> {
                // The layer is stored first, so anything the listener reads from PrefHelper
                // already sees it.
                PrefHelper.setRadarType(getContext(), type.type);
                listener.onRadarTypeSelected(type);
            });
            list.addView(row);
        }
    }
}
