/*
 * Helpers for SharedPreferences: commitEditor saves an editor, and getPreference and setPreference
 * read and write one value in a single private preferences file. They choose the typed getter or
 * putter from the runtime class of the passed object.
 */
package app.bluetooth;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PrefsUtil
{
	public static void commitEditor(SharedPreferences.Editor editor)
	{
		// On API 17 and below the asynchronous apply is used; newer levels use the blocking
		// commit.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			ApplyCompat.applyEditor(editor);
		}
		else
		{
			editor.commit();
		}
	}

	@TargetApi(9)
	public static class ApplyCompat
	{
		public static void applyEditor(SharedPreferences.Editor editor)
		{
			editor.apply();
		}
	}

    /**
     * The non-null default value also selects the type: a String, Integer, Boolean, Float or Long
     * picks the matching getter, so passing 0 reads an int. Any other type returns null.
     */
    public static Object getPreference(Context context, String key, Object obj) {
        String type = obj.getClass().getSimpleName();
        SharedPreferences preferences = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        if ("String".equals(type)) {
            return preferences.getString(key, (String) obj);
        } else if ("Integer".equals(type)) {
            return preferences.getInt(key, (Integer) obj);
        } else if ("Boolean".equals(type)) {
            return preferences.getBoolean(key, (Boolean) obj);
        } else if ("Float".equals(type)) {
            return preferences.getFloat(key, (Float) obj);
        } else if ("Long".equals(type)) {
            return preferences.getLong(key, (Long) obj);
        }
        return null;
    }

    /**
     * An unsupported type writes nothing, yet the editor is still committed synchronously.
     */
    public static void setPreference(Context context, String key, Object obj) {
        String type = obj.getClass().getSimpleName();
        SharedPreferences preferences = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if ("String".equals(type)) {
            editor.putString(key, (String) obj);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) obj);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) obj);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) obj);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) obj);
        }
        editor.commit();
    }
}
