/*
 * Installs a process-wide handler that, on any uncaught exception, logs it, opens CrashActivity
 * with the throwable, lets the previous default handler run unless it belongs to the platform, and
 * then kills the process.
 */
package app.config;

import android.app.Application;
import android.os.Process;
import android.util.Log;

import com.nordenia.tdprint.activity.CrashActivity;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public Application application;
    public Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Captures the current default handler for chaining; building a second CrashHandler over one
     * already installed throws IllegalStateException.
     */
    public CrashHandler(Application application) {
        this.application = application;
        //获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //避免重复设置该CrashHandler
        if (getClass().getName().equals(defaultHandler.getClass().getName())) {
            throw new IllegalStateException("are you ok?");
        }
    }

    public static void install(Application application) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(application));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("meme",String.valueOf(throwable.getMessage()));
        CrashActivity.start(application, throwable);
        // Platform handlers whose class name starts with com.android.internal.os are skipped; any
        // other previous handler still receives the exception.
        if (defaultHandler != null &&
                !defaultHandler.getClass().getName().startsWith("com.android.internal.os")) {
            defaultHandler.uncaughtException(thread, throwable);
        }
        // Ends the process with exit status 10 after the crash screen has been started.
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}
