/*
 * Crash screen. start packs the throwable into an intent as a Serializable extra and launches this
 * activity from the application context. onCreate reads the throwable back and shows its stack
 * trace as selectable, scrollable text.
 */
package com.nordenia.tdprint.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the stack trace of an uncaught exception in a new task, the old one cleared.
 */
public final class CrashActivity extends Activity {

    private static final String EXTRA_THROWABLE = "throwable";

    public static void start(Application application, Throwable throwable) {
        Intent intent = new Intent(application, CrashActivity.class);
        intent.putExtra(EXTRA_THROWABLE, throwable);
        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK
        // removes the crashed task's activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the activity is started without the extra; getStackTraceString then returns an
        // empty string and the screen stays blank.
        Throwable throwable = (Throwable) getIntent().getSerializableExtra(EXTRA_THROWABLE);
        // 16 dp in pixels, rounded.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        TextView text = new TextView(this);
        text.setText(Log.getStackTraceString(throwable));
        text.setTextIsSelectable(true);
        text.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
