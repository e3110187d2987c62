package app.bluetooth;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;

public class PrefsUtil
{
	public static void commitEditor(SharedPreferences.Editor editor)
	{
		// API 17 and below write asynchronously through apply. Later versions block until commit
		// finishes.
		if (Build.VERSION.SDK_INT <= 17)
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
}
