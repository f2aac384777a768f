package com.draberel.dbcommon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A read-only connection to a database that the app ships as an asset. On first use the asset is
 * copied to the app's database path, and later connections open that copy.
 */
public class DBConnection
{
	private final SQLiteDatabase database;

	public DBConnection(String name, Context context)
	{
		File file = context.getDatabasePath(name);
		if (!file.exists())
		{
			copyAsset(context, name, file);
		}
		database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	public SQLiteDatabase sql()
	{
		return database;
	}

	public void close()
	{
		database.close();
	}

	private static void copyAsset(Context context, String name, File file)
	{
		file.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file))
		{
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) > 0; )
			{
				out.write(buffer, 0, read);
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Cannot copy the database " + name, e);
		}
	}
}
