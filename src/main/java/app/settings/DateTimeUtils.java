/*
 * Turns epoch-millisecond instants into display strings at a fixed UTC offset, and works out that
 * offset for weather data. Each formatter method builds a Joda-Time zone from the offset, wraps
 * the instant in a DateTime and prints it with a pattern, a locale-aware pattern or a built-in
 * style. Any exception is logged and yields an empty string. getOffsetMillis produces the
 * millisecond offset that the other methods take.
 */
package app.settings;

import android.content.Context;
import android.os.Build;

import com.info.weather.forecast.model.weather.WeatherObj;
import com.utility.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class DateTimeUtils {

    public static String formatWithPattern(long time, int offsetMillis, String pattern) {
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
            // forOffsetMillis gives a fixed zone with no daylight-saving rules, so output shifts
            // only by the given offset. An offset beyond plus or minus 23:59:59.999 throws and
            // ends in the empty string.
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(offsetMillis);
            DateTime dateTime = new DateTime(time, dateTimeZone);
            return formatter.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    public static String formatWithPatternAndLocale(long time, int offsetMillis, String pattern, Context context) {
        try {
            Locale locale;
            // From Android N the preferred locale is the first entry of the locale list; older
            // releases expose a single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern).withLocale(locale);
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(offsetMillis);
            DateTime dateTime = new DateTime(time, dateTimeZone);
            return formatter.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    public static String formatLongDate(long time, int offsetMillis, Context context) {
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(offsetMillis);
            DateTime dateTime = new DateTime(time, dateTimeZone);
            // longDate() is Joda's long date style, so wording and field order follow the locale
            // rather than a fixed pattern.
            DateTimeFormatter dtf = DateTimeFormat.longDate().withLocale(locale);
            return dtf.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    public static String formatCurrentTime(int offsetMillis, String pattern) {
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(offsetMillis);
            DateTime dateTime = new DateTime(System.currentTimeMillis(), dateTimeZone);
            return formatter.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    public static String getAmPmMarker(boolean amMarker) {
        // Hours 1 and 13 only place the calendar on either side of noon on today's date. The "a"
        // field then prints the AM or PM text of the default locale.
        int hourOf24 = amMarker ? 1 : 13;
        SimpleDateFormat formatter = new SimpleDateFormat("a");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOf24);

        return formatter.format(calendar.getTime());
    }

    public static String formatWithStyle(Context context, long time, int offsetMillis) {
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            // Style "M-" asks for a medium-length date with no time part.
            DateTimeFormatter formatter = DateTimeFormat.forStyle("M-").withLocale(locale);
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(offsetMillis);
            DateTime dateTime = new DateTime(time, dateTimeZone);
            return formatter.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    public static int getOffsetMillis(WeatherObj data) {
        try {
            // The offset is read as hours, possibly fractional: "5.5" gives 5.5 × 3,600,000 =
            // 19,800,000 ms. A null object, a null string or non-numeric text throws and drops to
            // the device-zone fallback below.
            float offset = Float.parseFloat(data.getOffset()) * 60 * 60 * 1000;
            return (int) offset;
        } catch (Exception e) {
            DebugLog.loge("get offset of weather data fail: " + e.getMessage());
        }
        // The fallback is the device zone's current offset: the raw offset plus the DST savings
        // when now is in daylight time. For example, a +1h zone in summer gives 3,600,000 +
        // 3,600,000 = 7,200,000 ms.
        TimeZone timeZone = TimeZone.getDefault();
        int raw = timeZone.getRawOffset();
        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
            raw += timeZone.getDSTSavings();
        }
        return raw;
    }
}
