/*
 * Static helpers that WifiScanner uses before scanning: a location-permission check that shows a
 * toast when it fails, a GPS-provider check, and a launcher for the system location settings. The
 * methods share no state and can be called in any order.
 */
package app.bluetooth;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.hjq.toast.ToastUtils;

public class LocationUtil {

    /**
     * 是否已经获取了定位权限
     */
    public static boolean hasLocationPermission(Context context) {
        // Logs only the fine-location result, a PackageManager constant such as PERMISSION_GRANTED
        // (0) or PERMISSION_DENIED (-1).
        Log2.log(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) + " fine acces");
        // Returns false only when both fine and coarse are denied, so either grant alone is enough
        // for true.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.show("请打开定位权限，获取完整服务！");
            return false;
        } else {
            return true;
        }
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks the GPS provider alone, so a device with only network-based location switched on
        // still yields false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void openLocationSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK is needed because callers may pass a non-Activity context; WifiScanner passes
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
