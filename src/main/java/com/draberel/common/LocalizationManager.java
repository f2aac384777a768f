package com.draberel.common;

import android.content.Context;

import java.util.Arrays;

public class LocalizationManager
{
	/**
	 * The device's language when the app supports it, else the default locale.
	 */
	public static String currentLocalization(Context context, String[] supportedLocalizations, String defaultLocale)
	{
		String language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
		return Arrays.asList(supportedLocalizations).contains(language) ? language : defaultLocale;
	}
}
