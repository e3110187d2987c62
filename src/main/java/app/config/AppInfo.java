/*
 * Returns the app's fixed version name, version code and package name as constants.
 */
package app.config;

public final class AppInfo {
    public static String getVersionName(){
        return "1.0.19";
    }
    public static int getVersionCode(){
        return 21;
    }

    public static String getPackageName(){
        return "com.nordenia.tdprint";
    }
}
