package com.draberel.dbcommon;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class DBHelper
{
	/**
	 * The column name of a localized field: ("name", "en") gives "name_en".
	 */
	public static String makeKeyForLocale(String key, String locale)
	{
		return key + "_" + locale;
	}

	/**
	 * Maps each column name to its value, as a string, in the cursor's current row.
	 */
	public static Map<String, String> dataFromCursor(Cursor cursor)
	{
		Map<String, String> data = new HashMap<>();
		for (int i = 0; i < cursor.getColumnCount(); i++)
		{
			data.put(cursor.getColumnName(i), cursor.getString(i));
		}
		return data;
	}
}
