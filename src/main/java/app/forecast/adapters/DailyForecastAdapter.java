/*
 * Renders one daily forecast row per entry: the weekday name, low and high temperatures placed
 * along a vertical bar, weather and precipitation icons, and precipitation and humidity
 * percentages. Two parallel lists are read at the same position: items (BarChartField) gives the
 * temperatures and the row count, and days (DayData) gives the date, icons and percentages.
 * chartHeightPx is the pixel height that the shared tempMin to tempMax range maps onto, so bars in
 * different rows can be compared.
 */
package app.forecast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.info.weather.forecast.model.BarChartField;
import com.info.weather.forecast.model.weather.DayData;
import com.info.weather.forecast.utility.Utils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import listener.OnItemClickListener;

public class DailyForecastAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Drives getItemCount; days must hold at least as many entries, or bindDay reads past its end.
     */
    private List items = new ArrayList();
    private ArrayList days = new ArrayList();
    private int chartHeightPx = 0;
    private OnItemClickListener listener;
    private String timeZoneId;

    public class DayViewHolder extends RecyclerView.ViewHolder {
        public ImageView barView;
        public TextView dayView;
        public TextView highTempView;
        public ImageView conditionIconView, iconView;
        public TextView humidityView;
        public TextView lowTempView;
        public TextView precipView;

        public DayViewHolder(View itemView) {
            super(itemView);
            this.highTempView = itemView.findViewById(2131362709);
            this.lowTempView = itemView.findViewById(2131362710);
            this.barView = itemView.findViewById(2131362143);
            this.dayView = itemView.findViewById(2131362645);
            this.iconView = itemView.findViewById(2131362151);
            this.precipView = itemView.findViewById(2131362641);
            this.conditionIconView = itemView.findViewById(2131362150);
            this.humidityView = itemView.findViewById(2131362640);
        }
    }

    public DailyForecastAdapter(Context context, List items, ArrayList days, String timeZoneId, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.days = days;
        this.timeZoneId = timeZoneId;
        this.listener = listener;
        // Computed once from 100 dp; layoutBars scales every bar and margin against it.
        this.chartHeightPx = UtilsLib.convertDPtoPixel(context, 100);
    }

    // Sizes the bar and offsets the labels in proportion to the overall temperature range.
    private void layoutBars(View barView, View lowTemp, View highTemp, BarChartField barChartField) {
        int min = barChartField.min;
        int max = barChartField.max;
        double range = Math.abs(barChartField.tempMax - barChartField.tempMin);
        // With tempMin 10, tempMax 30, chartHeightPx 100 and a day of 15 to 25, range is 20, the
        // bar is 10*100/20 = 50 px, and both margins below are 5*100/20 = 25 px.
        int barHeightPx = (int) (Math.abs(max - min) * this.chartHeightPx / range);
        int marginTopPX = (int) (Math.abs(barChartField.tempMax - max) * this.chartHeightPx / range);
        int marginBottomPX = (int) (Math.abs(min - barChartField.tempMin) * this.chartHeightPx / range);
        // The casts assume the views sit in a LinearLayout; any failure is logged and the row
        // keeps whatever sizes it had before.
        try {
            LinearLayout.LayoutParams barLp = (LinearLayout.LayoutParams) barView.getLayoutParams();
            barLp.height = barHeightPx;
            barView.setLayoutParams(barLp);
            LinearLayout.LayoutParams highTempLp = (LinearLayout.LayoutParams) highTemp.getLayoutParams();
            highTempLp.setMargins(0, marginTopPX, 0, 0);
            highTemp.setLayoutParams(highTempLp);
            LinearLayout.LayoutParams lowTempLp = (LinearLayout.LayoutParams) lowTemp.getLayoutParams();
            lowTempLp.setMargins(0, 0, 0, marginBottomPX);
            lowTemp.setLayoutParams(lowTempLp);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(this.context).inflate(2131558573, parent, false));
    }

    public void bindDay(DayViewHolder holder, final int position) {
        DayData day = (DayData) this.days.get(position);
        // getTime is in seconds and is multiplied by 1000 for milliseconds; "EEE" gives the short
        // weekday name in the forecast's own time zone.
        String dayOfWeek = Utils.formatDateInZone(day.getTime() * 1000L, this.timeZoneId, "EEE");
        holder.dayView.setText(dayOfWeek);
        holder.dayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped when no listener was passed.
                if (DailyForecastAdapter.this.listener != null) {
                    DailyForecastAdapter.this.listener.onItemClick(v, position, false);
                }
            }
        });
        StringBuilder tmpBufferLow = new StringBuilder();
        StringBuilder tmpBufferHigh = new StringBuilder();
        // In right-to-left layouts the degree sign comes before the number: " °15" trims to "°15",
        // while the other branch gives " 15°", which trims to "15°".
        if (Utils.isRtl(this.context)) {
            tmpBufferLow.append(" ");
            tmpBufferHigh.append(" ");
            tmpBufferLow.append("°");
            tmpBufferHigh.append("°");
            tmpBufferLow.append(((BarChartField) this.items.get(position)).min);
            tmpBufferHigh.append(((BarChartField) this.items.get(position)).max);
        } else {
            tmpBufferLow.append(" ");
            tmpBufferLow.append(((BarChartField) this.items.get(position)).min);
            tmpBufferHigh.append(" ");
            tmpBufferHigh.append(((BarChartField) this.items.get(position)).max);
            tmpBufferLow.append("°");
            tmpBufferHigh.append("°");
        }
        holder.lowTempView.setText(tmpBufferLow.toString().trim());
        holder.highTempView.setText(tmpBufferHigh.toString().trim());
        layoutBars(holder.barView, holder.lowTempView, holder.highTempView, (BarChartField) this.items.get(position));
        holder.iconView.setImageResource(Utils.getLargeIconId(day.getIcon()));
        holder.conditionIconView.setImageResource(Utils.getDailyPrecipIconId(day));
        // A probability fraction such as 0.35 becomes 35.0, which rounds to the text "35%".
        holder.precipView.setText(Math.round(day.getPrecipProbability() * 100.0d) + "%");
        holder.humidityView.setText(Math.round(day.getHumidity() * 100.0d) + "%");
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindDay((DayViewHolder) viewHolder, position);
    }
}
