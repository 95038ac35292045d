package com.info.weather.forecast.activity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LocaleConfig
{
	/**
	 * The default config is used when neither "language_country" nor the language alone has an
	 * entry, or when the lookup throws.
	 */
	private static final LocaleConfig DEFAULT_CONFIG = new LocaleConfig(false, false, 0, 0, 1);


	private int dayStyle;


	private int numberStyle;


	private int decimalStyle;


	private boolean rightToLeft;


	private boolean useSpacing;


	/**
	 * Keys are either "language_country", such as "en_GB", or a bare language, such as "ko".
	 */
	private static HashMap LOCALE_CONFIGS = new HashMap() {
		{
			put("hi", new LocaleConfig(false, true, 0, 0, 1));
			put("en_US", new LocaleConfig(false, true, 1, 1, 3));
			put("ur", new LocaleConfig(true, true, 0, 2, 1));
			put("en_NG", new LocaleConfig(false, true, 0, 2, 3));
			put("bn", new LocaleConfig(false, true, 0, 0, 1));
			put("ru", new LocaleConfig(false, false, 0, 2, 0));
			put("ja", new LocaleConfig(false, false, 0, 2, 1));
			put("es", new LocaleConfig(false, false, 0, 0, 3));
			put("fil", new LocaleConfig(false, true, 0, 0, 0));
			put("en_GB", new LocaleConfig(false, false, 1, 1, 3));
			put("it", new LocaleConfig(false, false, 0, 0, 3));
			put("ko", new LocaleConfig(false, false, 0, 2, 0));
			put("cs", new LocaleConfig(false, false, 0, 2, 1));
		}
	};


	/**
	 * The argument order is rtl, spacing, decimal, number, day, which differs from the order the
	 * fields are declared in. The map entries depend on this order.
	 */
	public LocaleConfig(boolean rtl, boolean useSpacingAfterNumbers, int decimalStyle, int numberStyle, int dayStyle)
	{
		this.rightToLeft = rtl;
		this.useSpacing = useSpacingAfterNumbers;
		this.decimalStyle = decimalStyle;
		this.numberStyle = numberStyle;
		this.dayStyle = dayStyle;
	}


	/**
	 * Looks up the config for "language_country", then for the language alone,
	 * falling back to the default config.
	 */
	public static LocaleConfig getForCurrentLocale()
	{
		try
		{
			Locale locale = Locale.getDefault();
			// For example, "en_GB" matches directly and "fil_PH" falls back to "fil". "en_AU" has
			// no entry either way and gets the default.
			String localeName = locale.getLanguage() + "_" + locale.getCountry();
			LocaleConfig localeConfig = (LocaleConfig) LOCALE_CONFIGS.get(localeName);
			if (null == localeConfig)
			{
				localeConfig = (LocaleConfig) LOCALE_CONFIGS.get(locale.getLanguage());
				if (null == localeConfig)
				{
					return DEFAULT_CONFIG;
				}
			}
			return localeConfig;
		}
		catch (Exception e)
		{
			return DEFAULT_CONFIG;
		}
	}


	public int getDecimalStyle()
	{
		return this.decimalStyle;
	}


	public int getDayStyle()
	{
		return this.dayStyle;
	}


	public int getNumberStyle()
	{
		return this.numberStyle;
	}


	public boolean isRightToLeft()
	{
		return this.rightToLeft;
	}


	public boolean isUseSpacing()
	{
		return this.useSpacing;
	}


	/**
	 * Countries whose defaults are °F, 12-hour clock, inches, mph and inHg (the US and places that
	 * follow its units).
	 */
	private static final List<String> US_UNITS = Arrays.asList("US", "PR", "GU", "VI", "AS", "MP", "LR", "BS", "BZ", "KY", "PW", "FM", "MH");


	/**
	 * Other countries where the 12-hour clock is the usual default.
	 */
	private static final List<String> CLOCK_12H = Arrays.asList("CA", "AU", "NZ", "IN", "PK", "BD", "PH", "EG", "SA", "MY", "CO");


	/**
	 * Countries where wind speed is given in mph, or in m/s.
	 */
	private static final List<String> WIND_MPH = Arrays.asList("GB");
	private static final List<String> WIND_MS = Arrays.asList("RU", "BY", "KZ", "NO", "SE", "FI", "DK", "IS", "EE", "LV", "LT");


	/**
	 * The config of the current locale, which also answers the default units for its country.
	 */
	public static LocaleConfig getInstance()
	{
		return getForCurrentLocale();
	}


	private static String getCountry()
	{
		return Locale.getDefault().getCountry();
	}


	public boolean isFahrenheit()
	{
		return US_UNITS.contains(getCountry());
	}


	public boolean isTimeFormat12()
	{
		return US_UNITS.contains(getCountry()) || CLOCK_12H.contains(getCountry());
	}


	/**
	 * 0 mm, 1 inches, as Utils.formatPrecipitation reads it.
	 */
	public int getPrecipitationUnit()
	{
		return US_UNITS.contains(getCountry()) ? 1 : 0;
	}


	/**
	 * 0 km/h, 1 mph, 2 m/s, as Utils.formatWindSpeed reads it.
	 */
	public int getWindSpeedUnit()
	{
		String country = getCountry();
		if (US_UNITS.contains(country) || WIND_MPH.contains(country))
		{
			return 1;
		}
		return WIND_MS.contains(country) ? 2 : 0;
	}


	/**
	 * 0 kPa, 1 inHg, 2 kg/m², 3 psi, 4 (any other) mbar, as Utils.formatPressure reads it: inHg
	 * for the US, kPa for Canada, mbar elsewhere.
	 */
	public int getPressureUnit()
	{
		String country = getCountry();
		if (US_UNITS.contains(country))
		{
			return 1;
		}
		return "CA".equals(country) ? 0 : 4;
	}
}
