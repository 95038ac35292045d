/*
 * Feeds a list view with one row per forecast hour and opens a detail dialog when a row's detail
 * area is tapped. getView inflates or reuses the same row layout the daily list uses, switches it
 * to its hourly arrangement, and passes the hour to bindHour, which formats temperature,
 * feels-like, dew point, wind, rain, time and summary. A tap goes through onDetailClick to
 * showDetailDialog, which fills a header and a RecyclerView with rows made by buildDetailItems. An
 * optional refresh listener is told when a dialog is shown and when it is dismissed.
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
import com.info.weather.forecast.model.weather.DataHour;
import com.info.weather.forecast.utility.Utils;

import app.settings.DateTimeUtils;

import java.util.ArrayList;

/**
 * Display settings are fixed at construction; only the dialog reads the temperature unit from
 * settings again.
 */
public class HourlyForecastAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Optional; null until setListener is called, and each use checks for null first.
     */
    private WeatherForecastFragment.ViewRefreshListener listener;
    /**
     * Raw list kept by reference; getView casts each element to DataHour, so any other type fails
     * when its row is drawn.
     */
    private ArrayList items;
    private String timeZoneId;
    /**
     * Offset used for every time and date shown, both in the rows and in the dialog.
     */
    private int timeZoneOffset;
    private boolean fahrenheit;
    private boolean skipTranslation;
    /**
     * Chooses 24-hour or 12-hour text for the hour, both in the rows and in the dialog title.
     */
    private boolean use12Hour;
    private boolean highContrast;

    /**
     * Stores the arguments as given, without validation; the translation flag is taken from the
     * default locale once, here.
     */
    public HourlyForecastAdapter(Activity activity, ArrayList items, String timeZoneId,
                                 int timeZoneOffset,
                                 boolean isFahrenheit, boolean isHighContrast, boolean use12hours) {
        this.activity = activity;
        this.items = items;
        this.timeZoneId = timeZoneId;
        this.timeZoneOffset = timeZoneOffset;
        this.fahrenheit = isFahrenheit;
        this.highContrast = isHighContrast;
        this.use12Hour = use12hours;
        this.skipTranslation = Utils.isDefaultLocaleEnglish();
    }

    /**
     * Sets every field of one hour on each call, so a recycled row carries nothing over from its
     * previous hour. Temperatures are treated as Fahrenheit: the Fahrenheit branch only rounds
     * them, and the other converts before rounding.
     */
    private void bindHour(HourlyViewHolder holder, DataHour hr) {

        if (fahrenheit) {
            String unit = activity.getString(R.string.temperature_fahrenheit);
            String degreesUnit = "\u00b0" + unit;

            String dewPointText = String.valueOf(Math.round(hr.getDewPoint())) + degreesUnit;
            holder.tvDewPoint.setText(dewPointText);

            String feelsLikeText = String.valueOf(Math.round(hr.getApparentTemperature())) + degreesUnit;
            holder.tvFeelsLike.setText(feelsLikeText);

            // The main temperature is a bare number, and its unit letter goes into the separate
            // tvDegree view, with no degree sign.
            holder.tvTemperature.setText(String.valueOf(Math.round(hr.getTemperature())));
            holder.tvDegree.setText(activity.getString(R.string.temperature_fahrenheit));

        } else {
            String unit = activity.getString(R.string.temperature_centigrade);
            String degreesUnit = "\u00b0" + unit;

            String dewPointText = String.valueOf(Math.round(Utils.fahrenheitToCelsius(hr.getDewPoint()))) + degreesUnit;
            holder.tvDewPoint.setText(dewPointText);

            String feelsLikeText = String.valueOf(Math.round(Utils.fahrenheitToCelsius(hr.getApparentTemperature()))) + degreesUnit;
            holder.tvFeelsLike.setText(feelsLikeText);

            holder.tvTemperature.setText(String.valueOf(Math.round(Utils.fahrenheitToCelsius(hr.getTemperature()))));
            holder.tvDegree.setText(activity.getString(R.string.temperature_centigrade));
        }

        String windText = Utils.formatWindSpeed(activity, hr.getWindSpeed());
        holder.tvWind.setText(windText);

        String precipStr = Utils.formatPrecipitationDefault(activity, hr.getPrecipIntensity());
        holder.tvRain.setText(precipStr);

        String timeText;
        // Gives 24-hour text such as 15:05 or 12-hour text with a marker such as 03:05 PM. The
        // hour's time is treated as seconds and scaled to milliseconds.
        if (!use12Hour)
            timeText = DateTimeUtils.formatWithPattern(hr.getTime() * 1000L, timeZoneOffset, "HH:mm");
        else
            timeText = DateTimeUtils.formatWithPattern(hr.getTime() * 1000L, timeZoneOffset, "hh:mm a");
        holder.tvTime.setText(timeText);

        // tvDate here is the view found under tv_day, and tvTime is the one under tv_date_long;
        // createHolder sets up that mapping.
        String longDateString = DateTimeUtils.formatLongDate(hr.getTime() * 1000L, timeZoneOffset, activity);
        holder.tvDate.setText(longDateString);

        String cloudCoverText = Math.round(hr.getCloudCover() * 100) + "%";
        holder.tvCloudCover.setText(cloudCoverText);

        String humidityText = Math.round(hr.getHumidity() * 100) + "%";
        holder.tvHumidity.setText(humidityText);

        holder.ivPrecipType.setImageResource(Utils.getHourlyPrecipIconId(hr));

        // The probability fraction becomes a whole percent: 0.5 becomes 50%.
        String probabilityText = Math.round(hr.getPrecipProbability() * 100) + "%";
        holder.tvRainProbability.setText(probabilityText);

        // UV index is shown as given, with no rounding.
        String uvText = hr.getUvIndex() + "";
        holder.tvUvIndex.setText(uvText);

        String pressureText = Utils.formatPressure(activity, hr.getPressure());
        holder.tvPressure.setText(pressureText);

        String bearing = Utils.getCompassDirectionLocalized(hr.getWindBearing(), activity);
        holder.tvWindBearing.setText(bearing);

        holder.ivWeatherIcon.setImageResource(Utils.getSmallIconId(hr.getIcon()));

        String summary = hr.getSummary();
        Utils.setTranslatedText(activity, summary, skipTranslation, holder.tvDesc);

        // Rebound on each call, so a recycled row opens the hour it now shows.
        holder.detailRow.setOnClickListener(view -> onDetailClick(hr, view));
    }

    /**
     * Ignores the view and opens the dialog for the hour.
     */
    private void onDetailClick(DataHour hr, View view){
        showDetailDialog(hr);
    }

    /**
     * The field is read when a dialog is shown and again when it closes, so a change also affects
     * dialogs that are already open when they close.
     */
    public void setListener(WeatherForecastFragment.ViewRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Close-button helper; the view argument is not used.
     */
    private static void dismissDialog(AlertDialog dialog, View view){
        dialog.dismiss();
    }

    /**
     * Runs on any dismissal of the dialog and asks the listener to reset its page.
     */
    private void onDialogDismiss(DialogInterface dialog){
        if (this.listener != null)
            this.listener.onPageReset();
    }

    /**
     * Makes the dialog rows in a fixed order, starting with feels-like and ending with wind
     * bearing. The gust row appears only for a positive gust, so there are 10 or 11 items, and
     * unlike the daily list there are no sunrise, sunset or moon rows.
     */
    private ArrayList buildDetailItems(DataHour hr){
        // Read from settings when the dialog opens, not taken from the fahrenheit flag the rows
        // were built with. The two can differ.
        boolean isFahrenheit = Utils.isFahrenheit(activity);
        ArrayList detailItems = new ArrayList<DetailItem>();

        /* Add Apparent Temperature to Detail Items */
        {
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_thermometer_25_details);
            // Feels-like carries the degree sign and unit; only the Celsius branch converts the
            // value.
            if (isFahrenheit)
                    item.setText(activity.getString(R.string.feels_like) + " " + Math.round(hr.getApparentTemperature()) + "\u00b0" +
                            activity.getString(R.string.temperature_fahrenheit));
            else
                item.setText(activity.getString(R.string.feels_like) + " " +
                        Math.round(Utils.fahrenheitToCelsius(hr.getApparentTemperature())) + "\u00b0" +
                            activity.getString(R.string.temperature_centigrade));
            detailItems.add(item);
        }

        /* Add Precipitation Probability to Detail Items */
        {
            DetailItem item = new DetailItem();
            int precipIconId = Utils.getHourlyPrecipIconId(hr);
            item.setIconId(precipIconId);
            // The snow icon turns the label into chance of snow, and every other icon gives chance
            // of rain, with the same percentage either way.
            if (item.getIconId() == R.drawable.ic_snow_clear)
                item.setText(activity.getString(R.string.chance_of_snow) + ": " + (Math.round(hr.getPrecipProbability() * 100)) + "%");
            else
                item.setText(activity.getString(R.string.chance_of_rain) + ": " + (Math.round(hr.getPrecipProbability() * 100)) + "%");
            detailItems.add(item);
        }
         /* Add Expected Rain Intensity to Detail Items */
        {
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_precipitation_details);
            String expectedHourlyRainString = Utils.formatPrecipitationDefault(activity, hr.getPrecipIntensity());
            item.setText(activity.getString(R.string.rain_intensity) + " " + expectedHourlyRainString);
            detailItems.add(item);
        }
        /* Add Humidity to Detail Items */
        {
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_humidity_details);
            item.setText(activity.getString(R.string.humidity) + " " + Math.round(hr.getHumidity() * 100) + "%");
            detailItems.add(item);
        }
         /* Add Dew Point to Detail Items */
        {
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_dew_point_details);
            if (isFahrenheit) {
                final String degreesUnit = activity.getString(R.string.temperature_fahrenheit);
                item.setText(activity.getString(R.string.dew_point) +
                        ": " + Math.round(hr.getDewPoint()) + "\u00b0" + degreesUnit);
            } else {
                final String degreesUnit = activity.getString(R.string.temperature_centigrade);
                item.setText(activity.getString(R.string.dew_point) +
                        ": " + Math.round(Utils.fahrenheitToCelsius(hr.getDewPoint())) + "\u00b0" + degreesUnit);
            }
            detailItems.add(item);
        }
        /* Add Cloud Cover to Detail Items */
        {
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_cloud_cover_details);
            // getText gives a CharSequence, which concatenation flattens to plain text.
            item.setText(activity.getText(R.string.cloud_cover) + " " + Math.round(hr.getCloudCover() * 100) + "%");
            detailItems.add(item);
        }
        /* Add UV Index to Detail Items */
        {
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_uv_index_details);
            item.setText(Utils.formatUvIndexText(activity, hr.getUvIndex()));
            detailItems.add(item);
        }
        {
            /* Add Wind Speed to Detail Items */
            DetailItem windSpeedItem = new DetailItem();
            windSpeedItem.setIconId(R.drawable.ic_wind_details);
            String windSpeedString = Utils.formatWindSpeed(activity, hr.getWindSpeed());
            windSpeedItem.setText(activity.getString(R.string.wind) + " " + windSpeedString);
            detailItems.add(windSpeedItem);
            /* Add Wind Gust to Detail Items */
            if (hr.getWindGust() > 0) {
                DetailItem windGustItem = new DetailItem();
                windGustItem.setIconId(R.drawable.ic_windgust_details);
                String windGustString = Utils.formatWindSpeed(activity, hr.getWindGust());
                windGustItem.setText(activity.getString(R.string.gust) + " " + windGustString);
                detailItems.add(windGustItem);
            }
        }
        /* Add Pressure to Detail Items */
        {
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_pressure_details);
            String pressureString = Utils.formatPressure(activity, hr.getPressure());
            item.setText(activity.getString(R.string.pressure) + " " + pressureString);
            detailItems.add(item);
        }
        /* Add Wind Bearing to Detail Items */
        {
            DetailItem item = new DetailItem();
            item.setIconId(R.drawable.ic_wind_bearing_details);
            String bearing = Utils.getCompassDirectionLocalized(hr.getWindBearing(), activity);
            item.setText(activity.getString(R.string.wind_bearing) + " " + bearing);
            detailItems.add(item);
        }
        return detailItems;
    }

    /**
     * Finds each view once, when the row is inflated. tvTime and tvDate use the ids the daily
     * adapter puts its long date and day name under, so the hour text sits where the daily list
     * shows the date.
     */
    private HourlyViewHolder createHolder(View v) {

        HourlyViewHolder holder = new HourlyViewHolder();

        holder.tvTime = v.findViewById(R.id.tv_date_long);
        holder.tvDate = v.findViewById(R.id.tv_day);

        holder.tvHumidity = v.findViewById(R.id.tv_humidity);
        holder.tvRain = v.findViewById(R.id.tv_rain);
        holder.tvWind = v.findViewById(R.id.tv_wind);
        holder.tvRainProbability = v.findViewById(R.id.tv_rain_probability);

        holder.tvUvIndex = v.findViewById(R.id.tv_uv_index);

        holder.tvFeelsLike = v.findViewById(R.id.tv_temperature_minmax);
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
        holder.llHourlyInfo = v.findViewById(R.id.ll_10_16_days_weather);
        holder.llDailyInfo = v.findViewById(R.id.ll_14_11_days_weather);
        holder.extraInfoView = v.findViewById(R.id.ll_weather_info_2);
        holder.ivPrecipType = v.findViewById(R.id.iv_precip_type);
        holder.detailRow = v.findViewById(R.id.detail_item_r1);
        return holder;
    }

    /**
     * Creates the dialog before wiring the close button, whose handler needs the dialog. It then
     * fills the header, builds the detail rows, shows the dialog and notifies the listener.
     */
    private void showDetailDialog(DataHour hr) {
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

        ivClose.setOnClickListener(v -> dismissDialog(alertDialog, v));

        String hoursMins;
        if (!use12Hour)
            hoursMins = DateTimeUtils.formatWithPattern(hr.getTime() * 1000L, timeZoneOffset, "HH:mm");
        else
            hoursMins = DateTimeUtils.formatWithPattern(hr.getTime() * 1000L, timeZoneOffset, "hh:mm a");
        // The title is the time of day, using the same 24-hour or 12-hour choice as the row.
        tvLabel.setText(hoursMins);

        String date = DateTimeUtils.formatLongDate(
                hr.getTime() * 1000L, timeZoneOffset, activity);
        tvTime.setText(date);

        long temp;
        // The unit is read from settings now rather than from the fahrenheit field, and only a
        // degree sign is appended, with no unit letter.
        if (Utils.isFahrenheit(activity))
            temp = Math.round(hr.getTemperature());
        else
            temp = Math.round(Utils.fahrenheitToCelsius(hr.getTemperature()));
        tvTemp.setText(temp + "\u00b0");

        ivWeatherIcon.setImageResource(Utils.getSmallIconId(hr.getIcon()));

        String summary = hr.getSummary();
        // setTextAutoTranslate is used here, while the rows pass the skipTranslation flag.
        Utils.setTextAutoTranslate(activity, summary, tvSummary);

        ArrayList detailItems = buildDetailItems(hr);
        IconListAdapter adapter = new IconListAdapter(activity, detailItems);
        rvDetailContainer.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false));

        rvDetailContainer.setAdapter(adapter);

        // Dismissal triggers onPageReset, which pairs with the onPageLoaded sent after show.
        alertDialog.setOnDismissListener(this::onDialogDismiss);

        alertDialog.show();

        // Sent after show, so the listener hears it only once the dialog is up.
        if (this.listener != null)
            listener.onPageLoaded();
    }

    @Override
    public int getCount() {
        // Size of the shared list at the time of the call.
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        // Two types are declared, but getItemViewType returns 0 for every position, so all rows
        // share one recycling pool.
        return 2;
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids move when the list changes.
        return pos;
    }

    @Override
    public int getItemViewType(int pos) {
        return 0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        HourlyViewHolder holder;

        if (convertView == null) {
            convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_singleday_60, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HourlyViewHolder) convertView.getTag();
        }

        // Visibility is reset on each bind to the hourly arrangement: the hourly block and the
        // date are shown, while the hour label, the daily block and extra info are hidden.
        // tvTemperature is left as the layout sets it.
        holder.extraInfoView.setVisibility(View.GONE);
        holder.tvDate.setVisibility(View.VISIBLE);
        holder.tvHour.setVisibility(View.GONE);
        holder.llHourlyInfo.setVisibility(View.VISIBLE);
        holder.llDailyInfo.setVisibility(View.GONE);

        // Elements must be DataHour, or the cast fails.
        bindHour(holder, (DataHour) getItem(pos));

        return convertView;
    }

    // Views of one list row
    public class HourlyViewHolder {
        TextView tvDegree; // degree unit
        TextView tvTime; // time of the hour
        TextView tvDate; // long date
        TextView tvHumidity; // humidity
        TextView tvRainProbability; // rain probability
        TextView tvRain; // rain
        TextView tvWind; // wind
        TextView tvFeelsLike; // feels like temp
        TextView tvDewPoint; // dew point
        TextView tvCloudCover; // cloud cover
        TextView tvPressure; // pressure
        ImageView ivWeatherIcon; // weather summary icon
        TextView tvDesc; // weather summary text
        TextView tvUvIndex; // UV index
        TextView tvTemperature; // temperature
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
