package com.info.weather.forecast.activity;

import java.util.HashMap;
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
			put("en_US", new LocaleConfig(true, true, 1, 1, 3));
			put("ur", new LocaleConfig(false, true, 0, 2, 1));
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
}
