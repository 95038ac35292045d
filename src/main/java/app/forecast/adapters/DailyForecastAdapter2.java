/*
 * Feeds a list view with one row per forecast day, and opens a dialog with a longer list of
 * details when a row's detail area is tapped. getView inflates or reuses a row, resets which parts
 * of the shared row layout are shown, and passes the day to bindDay, which formats temperatures,
 * percentages, wind, pressure, dates and the summary into the holder's views. A tap goes through
 * onDetailClick to showDetailDialog, which builds its rows with buildDetailItems and hands them to
 * an IconListAdapter inside a RecyclerView. An optional refresh listener is told when the dialog
 * appears and when it is dismissed.
 */
package app.forecast.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.info.weather.forecast.R;
import com.info.weather.forecast.atom.WeatherForecastFragment;
import com.info.weather.forecast.model.weather.DayData;
import com.info.weather.forecast.utility.Utils;

import app.settings.DateTimeUtils;

import java.util.ArrayList;

/**
 * Display settings are fixed at construction; the one exception is the temperature unit in the
 * dialog, which is read fresh from settings each time it opens.
 */
public class DailyForecastAdapter2 extends BaseAdapter {
    /**
     * Used as the context for inflating rows and dialogs, loading strings and reading settings.
     */
    private Activity activity;
    /**
     * Optional; null until setListener is called, and every use of it is guarded by a null check.
     */
    private WeatherForecastFragment.ViewRefreshListener listener;
    /**
     * Raw list kept by reference, not copied; getView casts each element to DayData, so any other
     * element type fails with ClassCastException when its row is drawn.
     */
    private ArrayList items;
    /**
     * Used only to look up the day-of-week name, in the rows and in the dialog.
     */
    private String timeZoneId;
    /**
     * Offset passed to the long-date and time formatting; kept apart from timeZoneId, which only
     * the day-name lookup uses.
     */
    private int timeZoneOffset;
    /**
     * Unit for the list rows, fixed at construction, unlike the dialog, which reads the setting
     * each time it opens.
     */
    private boolean fahrenheit;
    /**
     * Set when the default locale is English and passed to setTranslatedText for every row
     * summary.
     */
    private boolean skipTranslation;
    private boolean use12Hour;
    private boolean highContrast;

    /**
     * Stores the arguments as given, with no copying or validation, so a null items list only
     * fails later, in getCount.
     */
    public DailyForecastAdapter2(Activity activity, ArrayList items, String timeZoneId,
                                 int timeZoneOffset,
                                 boolean isFahrenheit, boolean isHighContrast, boolean use12hours) {
        this.activity = activity;
        this.items = items;
        this.timeZoneId = timeZoneId;
        this.timeZoneOffset = timeZoneOffset;
        this.fahrenheit = isFahrenheit;
        this.highContrast = isHighContrast;
        this.use12Hour = use12hours;
        // Read once here, so a later change of the default locale is not seen by this adapter.
        this.skipTranslation = Utils.isDefaultLocaleEnglish();
    }

    /**
     * Writes every field of one day into a row's views and sets its tap handler. All views are set
     * on each call, because rows are recycled and would otherwise show data left over from an
     * earlier day.
     */
    private void bindDay(DailyViewHolder holder, final DayData d) {

        double minTemp = d.getApparentTemperatureMin();
        double maxTemp = d.getApparentTemperatureMax();
        // Apparent min and max are swapped if they arrive in the wrong order, so the row always
        // reads low ~ high; for example min 71.6 and max 64.2 show as 64 ~ 72 in Fahrenheit.
        if (minTemp > maxTemp) {
            double temp = minTemp;
            minTemp = maxTemp;
            maxTemp = temp;
        }

        // Source temperatures are treated as Fahrenheit: this branch only rounds them, while the
        // other branch converts with fahrenheitToCelsius before rounding. Math.round rounds halves
        // up, so 72.5 shows as 73.
        if (fahrenheit) {
            String unit = activity.getString(R.string.temperature_fahrenheit);
            String degreesUnit = "\u00b0" + unit;
            holder.tvApparentMinMax.setText(Math.round(minTemp) + degreesUnit + " ~ " + Math.round(maxTemp) + degreesUnit);

            String dewPointText = String.valueOf(Math.round(d.getDewPoint())) + degreesUnit;
            holder.tvDewPoint.setText(dewPointText);

            // Max and min get bare numbers, without the degree sign and unit that the apparent
            // range and the dew point carry.
            holder.tvMaxTemp.setText(String.valueOf(Math.round(d.getTemperatureMax())));
            holder.tvMinTemp.setText(String.valueOf(Math.round(d.getTemperatureMin())));

        } else {
            String unit = activity.getString(R.string.temperature_centigrade);
            String degreesUnit = "\u00b0" + unit;
            String lowHigh = Math.round(Utils.fahrenheitToCelsius(minTemp)) + degreesUnit +
                    " ~ " + Math.round(Utils.fahrenheitToCelsius(maxTemp)) + degreesUnit;
            holder.tvApparentMinMax.setText(lowHigh);

            String dewPointText = String.valueOf(Math.round(Utils.fahrenheitToCelsius(d.getDewPoint()))) + degreesUnit;
            holder.tvDewPoint.setText(dewPointText);

            holder.tvMaxTemp.setText(String.valueOf(Math.round(Utils.fahrenheitToCelsius(d.getTemperatureMax()))));
            holder.tvMinTemp.setText(String.valueOf(Math.round(Utils.fahrenheitToCelsius(d.getTemperatureMin()))));
        }

        String windText = Utils.formatWindSpeed(activity, d.getWindSpeed());
        holder.tvWind.setText(windText);

        String rainText = Utils.formatPrecipitationDefault(activity, d.getPrecipIntensity());
        holder.tvRain.setText(rainText);

        // Cloud cover is a fraction scaled to a whole percent: 0.456 becomes 46%.
        long cloudCoverPercent = Math.round(d.getCloudCover() * 100);
        String cloudCoverText = cloudCoverPercent + "%";
        holder.tvCloudCover.setText(cloudCoverText);

        String dayOfWeekName = Utils.getDayOfWeekName(d.getTime(), timeZoneId, activity);
        // The hour label is cleared rather than hidden; getView keeps it visible, so it keeps its
        // space but shows nothing.
        holder.tvHour.setText("");

        holder.tvDay.setText(dayOfWeekName);

        // The day time is treated as seconds and scaled by 1000 for the long-date formatter, which
        // takes the offset; the day name above uses the zone id instead.
        String dateText = DateTimeUtils.formatLongDate(d.getTime() * 1000, timeZoneOffset, activity);
        holder.tvDate.setText(dateText);

        String humidityText = Math.round(d.getHumidity() * 100) + "%";
        holder.tvHumidity.setText(humidityText);

        String precipProbText = Math.round(d.getPrecipProbability() * 100) + "%";
        holder.tvRainProbability.setText(precipProbText);

        holder.ivPrecipType.setImageResource(Utils.getDailyPrecipIconId(d));

        // UV index is shown as the raw value, with no rounding.
        String uvText = d.getUvIndex() + "";
        holder.tvUvIndex.setText(uvText);

        String pressureText = Utils.formatPressure(activity, d.getPressure());
        holder.tvPressure.setText(pressureText);

        String bearing = Utils.getCompassDirectionLocalized(d.getWindBearing(), activity);
        holder.tvWindBearing.setText(bearing);

        holder.ivWeatherIcon.setImageResource(Utils.getSmallIconId(d.getIcon()));

        String summary = d.getSummary();

        Utils.setTranslatedText(activity, summary, skipTranslation, holder.tvDesc);

        // A new listener is set on each bind, so a recycled row opens the dialog for the day it
        // now shows and not for an earlier one.
        holder.detailRow.setOnClickListener(view -> onDetailClick(d, view));

    }

    /**
     * Ignores the tapped view; only the day is used.
     */
    private void onDetailClick(DayData d, View view){
        showDetailDialog(d);
    }

    /**
     * Passing null stops notifications. The field is read when a dialog closes, so a dialog that
     * is already open sees the new value.
     */
    public void setListener(WeatherForecastFragment.ViewRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Static helper for the close button; the view argument is not used.
     */
    private static void dismissDialog(AlertDialog dialog, View view){
        dialog.dismiss();
    }

    /**
     * Runs on any dismissal of the dialog, whether by the close button or otherwise, and asks the
     * listener to reset its page.
     */
    private void onDialogDismiss(DialogInterface dialog){
        if (this.listener != null)
            this.listener.onPageReset();
    }

    /**
     * Builds the dialog rows in a fixed order: precipitation chance, intensity, humidity, dew
     * point, cloud cover, UV, wind, gust, pressure, bearing, sunrise, sunset and moon phase. The
     * gust row is skipped unless the gust is above zero, so the list has 12 or 13 items.
     */
    private ArrayList buildDetailItems(DayData d){
        // Read from settings each time the dialog opens. It can differ from the fahrenheit flag the
        // rows were built with if the setting changed since then.
        boolean isFahrenheit = Utils.isFahrenheit(activity);
        // Built with a DetailItem type argument but returned as a raw ArrayList.
        ArrayList detailItems = new ArrayList<DetailItem>();

        {
            /* Add Precipitation Probability to Detail Items */
            DetailItem item = new DetailItem();
            int precipIconId = Utils.getDailyPrecipIconId(d);
            item.setIconId(precipIconId);
            // The label follows the icon chosen for the day: the snow icon gives a chance-of-snow
            // label and any other icon gives a chance-of-rain label. The percentage is the same
            // either way, so 0.3 gives 30%.
            if (item.getIconId() == R.drawable.ic_snow_clear)
                item.setText(activity.getString(R.string.chance_of_snow) + ": " + (Math.round(d.getPrecipProbability() * 100)) + "%");
            else
                item.setText(activity.getString(R.string.chance_of_rain) + ": " + (Math.round(d.getPrecipProbability() * 100)) + "%");
            detailItems.add(item);
        }


        /* Add Expected Rain Intensity to Detail Items */
        {
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_precipitation_details);
            String expectedHourlyRainString = Utils.formatPrecipitationDefault(activity, d.getPrecipIntensity());
            item.setText(activity.getString(R.string.rain_intensity) + " " + expectedHourlyRainString);
            detailItems.add(item);
        }

        /* Add Humidity to Detail Items */
        {
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_humidity_details);
            item.setText(activity.getString(R.string.humidity) + " " + Math.round(d.getHumidity() * 100) + "%");
            detailItems.add(item);
        }

        /* Add Dew Point to Detail Items */
        {
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_dew_point_details);
            if (isFahrenheit) {
                String unit = activity.getString(R.string.temperature_fahrenheit);
                item.setText(activity.getString(R.string.dew_point) +
                        ": " + Math.round(d.getDewPoint()) + "\u00b0" + unit);
            } else {
                String unit = activity.getString(R.string.temperature_centigrade);
                item.setText(activity.getString(R.string.dew_point) +
                        ": " + Math.round(Utils.fahrenheitToCelsius(d.getDewPoint())) + "\u00b0" + unit);
            }
            detailItems.add(item);
        }

        /* Add Cloud Cover to Detail Items */
        {
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_cloud_cover_details);
            // getText returns a CharSequence; string concatenation turns it into plain text, so
            // any styling in the string resource is dropped.
            item.setText(activity.getText(R.string.cloud_cover) + " " + Math.round(d.getCloudCover() * 100) + "%");
            detailItems.add(item);
        }

        /* Add UV Index to Detail Items */
        {
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_uv_index_details);
            item.setText(Utils.formatUvIndexText(activity, d.getUvIndex()));
            detailItems.add(item);
        }

        {
            /* Add Wind Speed to Detail Items */
            DetailItem windSpeedItem = new DetailItem();
            windSpeedItem.setIconId(R.drawable.ic_wind_details);
            String windSpeedString = Utils.formatWindSpeed(activity, d.getWindSpeed());
            windSpeedItem.setText(activity.getString(R.string.wind) + " " + windSpeedString);
            detailItems.add(windSpeedItem);
            /* Add Wind Gust to Detail Items */
            if (d.getWindGust() > 0) {
                DetailItem windGustItem = new DetailItem();
                windGustItem.setIconId(R.drawable.ic_windgust_details);
                String windGustString = Utils.formatWindSpeed(activity, d.getWindGust());
                windGustItem.setText(activity.getString(R.string.gust) + " " + windGustString);
                detailItems.add(windGustItem);
            }
        }

        /* Add Pressure to Detail Items */
        {
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_pressure_details);
            String pressureString = Utils.formatPressure(activity, d.getPressure());
            item.setText(activity.getString(R.string.pressure) + " " + pressureString);
            detailItems.add(item);
        }

        /* Add Wind Bearing to Detail Items */
        {
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_wind_bearing_details);
            String bearing = Utils.getCompassDirectionLocalized(d.getWindBearing(), activity);
            item.setText(activity.getString(R.string.wind_bearing) + " " + bearing);
            detailItems.add(item);
        }

        {
            /* Add Sunrise to Detail Items */
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_sunrise_details);
            // Sunrise and sunset are formatted with the same offset the dates use.
            String stringSunrise = Utils.formatTime(activity, d.getSunriseTime(), timeZoneOffset);
            item.setText(activity.getString(R.string.sunrise) + " " + stringSunrise);
            detailItems.add(item);
        }

        {
            /* Add Sunset to Detail Items */
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_sunset_details);
            String stringSunset = Utils.formatTime(activity, d.getSunsetTime(), timeZoneOffset);
            item.setText(activity.getString(R.string.sunset) + " " + stringSunset);
            detailItems.add(item);
        }

        /* Add Moon phase to Detail Items */
        {
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_moon_phases_details);
            // The moon phase arrives as a string and is parsed to a double; a null or non-numeric
            // value throws here, before the dialog is shown.
            item.setText(activity.getString(R.string.moon_phase) + " " + Utils.getMoonPhaseName(Double.parseDouble(d.getMoonPhase()), activity));
            detailItems.add(item);
        }

        return detailItems;
    }

    /**
     * Looks up each view once per inflated row, so later binds skip findViewById. An id missing
     * from item_singleday_60 leaves its field null, and the first bind that uses that field
     * throws.
     */
    private DailyViewHolder createHolder(View v) {
            DailyViewHolder holder = new DailyViewHolder();
            holder.tvDate = v.findViewById(R.id.tv_date_long);
            holder.tvDay = v.findViewById(R.id.tv_day);

            holder.tvHumidity = v.findViewById(R.id.tv_humidity);
            holder.tvRain = v.findViewById(R.id.tv_rain);
            holder.tvWind = v.findViewById(R.id.tv_wind);
            holder.tvRainProbability = v.findViewById(R.id.tv_rain_probability);

            holder.tvUvIndex = v.findViewById(R.id.tv_uv_index);

            holder.tvApparentMinMax = v.findViewById(R.id.tv_temperature_minmax);
            holder.tvDewPoint = v.findViewById(R.id.tv_dew_point);
            holder.tvCloudCover = v.findViewById(R.id.tv_cloud_cover);
            holder.tvPressure = v.findViewById(R.id.tv_pressure);
            holder.ivWeatherIcon = v.findViewById(R.id.iv_weather_icon);
            holder.tvDesc = v.findViewById(R.id.tv_desc);
            holder.tvTemperature = v.findViewById(R.id.tv_temp);

            holder.tvMinTemp = v.findViewById(R.id.tv_minTemp);
            holder.tvMaxTemp = v.findViewById(R.id.tv_maxTemp);

            holder.tvWindBearing = v.findViewById(R.id.tv_windBearing);
            holder.tvHour = v.findViewById(R.id.tv_hour);
            holder.tvDegree = v.findViewById(R.id.tv_degree);
            // These are the same ids the hourly adapter uses, because both inflate the same row
            // layout.
            holder.llHourlyInfo = v.findViewById(R.id.ll_10_16_days_weather);
            holder.llDailyInfo = v.findViewById(R.id.ll_14_11_days_weather);
            holder.extraInfoView = v.findViewById(R.id.ll_weather_info_2);
            holder.ivPrecipType = v.findViewById(R.id.iv_precip_type);
            holder.detailRow = v.findViewById(R.id.detail_item_r1);
        return holder;
    }

    /**
     * Builds and shows the detail dialog for one day. The dialog is created before the close
     * button's listener is set, because that listener needs the dialog in order to dismiss it.
     */
    private void showDetailDialog(DayData d) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.detail_view, null);
        builder.setView(view);

        ImageView ivClose = view.findViewById(R.id.iv_close);
        ImageView ivWeatherIcon = view.findViewById(R.id.iv_detail_icon);
        RecyclerView rvDetailContainer = view.findViewById(R.id.rv_detail_container);
        TextView tvLabel = view.findViewById(R.id.tv_label);
        TextView tvTime = view.findViewById(R.id.tv_time);
        TextView tvTemp = view.findViewById(R.id.tv_temperature);
        TextView tvSummary = view.findViewById(R.id.tv_summary);

        AlertDialog alertDialog = builder.create();

        ivClose.setOnClickListener(v -> {
                dismissDialog(alertDialog, v);
        });

        // The date and the day name match the row: the long date comes from the offset and the day
        // name from the zone id.
        String date = DateTimeUtils.formatLongDate(d.getTime() * 1000L, timeZoneOffset, activity);
        tvTime.setText(date);

        String dayOfWeek = Utils.getDayOfWeekName(d.getTime(), timeZoneId, activity);
        tvLabel.setText(dayOfWeek);

        long maxTemp;
        long minTemp;
        // The unit comes from settings, not from the fahrenheit field, and the text shows only a
        // degree sign with no unit. Actual min and max are used rather than apparent ones, and
        // they are not swapped, so reversed data shows reversed here.
        if (Utils.isFahrenheit(activity)) {
            maxTemp = Math.round(d.getTemperatureMax());
            minTemp = Math.round(d.getTemperatureMin());
        } else {
            maxTemp = Math.round(Utils.fahrenheitToCelsius(d.getTemperatureMax()));
            minTemp = Math.round(Utils.fahrenheitToCelsius(d.getTemperatureMin()));
        }

        String minMaxTemp = minTemp + "\u00B0 ~ " + maxTemp + "\u00B0";
        tvTemp.setText(minMaxTemp);

        ivWeatherIcon.setImageResource(Utils.getSmallIconId(d.getIcon()));

        String summary = d.getSummary();
        // The summary goes through setTextAutoTranslate here, while the row passes the
        // skipTranslation flag.
        Utils.setTextAutoTranslate(activity, summary, tvSummary);

        ArrayList detailItems = buildDetailItems(d);
        IconListAdapter adapter = new IconListAdapter(activity, detailItems);
        // Vertical and not reversed, so items appear in the order buildDetailItems added them.
        rvDetailContainer.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false));
        rvDetailContainer.setAdapter(adapter);

        // Dismissal sends onPageReset, which pairs with the onPageLoaded sent after show.
        alertDialog.setOnDismissListener(dialog -> onDialogDismiss(dialog));

        alertDialog.show();

        // Sent after show, so the listener hears it only once the dialog is up.
        if (this.listener != null)
            listener.onPageLoaded();
    }

    @Override
    public int getCount() {
        // Reads the shared list's size at call time, so changes to that list appear only after the
        // view asks again, for example after notifyDataSetChanged.
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        // Two types are declared, but getItemViewType returns 0 for every position, so all rows
        // come from one recycling pool.
        return 2;
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position serves as the id, so ids move when items shift.
        return pos;
    }

    @Override
    public int getItemViewType(int pos) {
        return 0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        DailyViewHolder holder;

        if (convertView == null) {
            convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_singleday_60, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DailyViewHolder) convertView.getTag();
        }

        // Visibility is set on every call, not only on inflation, so a recycled row always returns
        // to the daily arrangement: extra info, the hourly block and the single temperature are
        // hidden, while the day, the hour label and the daily block are shown.
        holder.extraInfoView.setVisibility(View.GONE);

        holder.tvDay.setVisibility(View.VISIBLE);
        holder.tvHour.setVisibility(View.VISIBLE);

        holder.llHourlyInfo.setVisibility(View.GONE);
        holder.llDailyInfo.setVisibility(View.VISIBLE);
        holder.tvTemperature.setVisibility(View.GONE);

        // The element must be a DayData, or the cast throws.
        bindDay(holder, (DayData) getItem(pos));

        return convertView;
    }

    // Views of one list row
    public class DailyViewHolder {
        TextView tvDegree; // degree unit
        TextView tvDate; // long date
        TextView tvDay; // day of week
        TextView tvHumidity; // humidity
        TextView tvRainProbability; // rain probability
        TextView tvRain; // rain
        TextView tvWind; // wind
        TextView tvApparentMinMax; // apparent temp min and max
        TextView tvDewPoint; // dew point
        TextView tvCloudCover; // cloud cover
        TextView tvPressure; // pressure
        ImageView ivWeatherIcon; // weather summary icon
        TextView tvDesc; // weather summary text
        TextView tvUvIndex; // UV index
        TextView tvTemperature; // temperature, hidden in the daily list
        TextView tvMinTemp; // min temp
        TextView tvMaxTemp; // max temp
        TextView tvWindBearing; // wind bearing text
        TextView tvHour; // hour label
        LinearLayout llHourlyInfo; // info layout used by the hourly list
        LinearLayout llDailyInfo; // info layout used by the daily list
        View extraInfoView; // additional weather info, hidden here
        ImageView ivPrecipType; // precipitation type icon
        ViewGroup detailRow; // opens the detail dialog
    }
}
