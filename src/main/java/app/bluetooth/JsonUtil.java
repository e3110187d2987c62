/*
 * Wraps Gson so that JSON conversion never throws: each method logs a failure and returns null
 * instead, as it also does for a null Gson argument. Both shared instances are built the same way
 * and write null fields.
 */
package app.bluetooth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public final class JsonUtil
{
	public static final String TAG = "c";

	public static final Gson gson;

	public static final Gson parseGson;

	static
	{
		gson = createBuilder(true).create();
		parseGson = createBuilder(true).create();
	}

	public static String toJson(Object o)
	{
		return toJson(o, gson);
	}

	/**
	 * Returns null when gson is null or serialisation throws, so callers must handle a null
	 * string.
	 */
	public static String toJson(Object o, Gson gson)
	{
		if (gson != null)
		{
			try
			{
				return gson.toJson(o);
			}
			catch (Exception e)
			{
				Log2.logWithTag(TAG, "toJson");
			}
		}
		return null;
	}

	public static <T extends Object> T fromJson(String string, Class<T> cls)
	{
		return fromJson(string, cls, parseGson);
	}

	public static <T extends Object> T fromJson(String string, Class<T> cls,
			Gson gson)
	{
		if (gson != null)
		{
			try
			{
				return gson.fromJson(string, cls);
			}
			catch (Exception e)
			{
				Log2.logWithTag(TAG, "fromjson" + e.getMessage());
			}
		}
		return null;
	}

	public static <T extends Object> T fromJson(String string, Type type)
	{
		return fromJson(string, type, parseGson);
	}

	public static <T extends Object> T fromJson(String string, Type type,
			Gson gson)
	{

		if (gson != null)
		{
			try
			{
				return gson.fromJson(string, type);
			}
			catch (Exception e)
			{
				Log2.logWithTag(TAG, "fromJson");
			}
		}
		return null;
	}

	/**
	 * With serializeNulls, null fields appear as null in the output instead of being left out.
	 */
	public static GsonBuilder createBuilder(boolean serializeNulls)
	{
		GsonBuilder builder = new GsonBuilder();
		if (serializeNulls)
		{
			builder.serializeNulls();
		}
		return builder;
	}

}
