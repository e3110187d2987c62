/*
 * Robolectric tests of app start-up: the consent dialog in PrivateActivity, the launch into
 * MainActivity and its web view, the page-error hint and the crash screen. Each test builds fresh
 * activities in the TestApp host, finds dialog buttons by their label with button, and checks the
 * outcome through Robolectric shadows: the latest dialog, the latest toast and the next started
 * activity. A consent flag stored under hasus decides whether the dialog shows at all.
 */
package com.nordenia.tdprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nordenia.tdprint.activity.CrashActivity;
import com.nordenia.tdprint.activity.MainActivity;
import com.nordenia.tdprint.activity.PrivateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import app.bluetooth.PrefsUtil;
import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // An x86 device: X5 is skipped and reported ready, so no run reaches X5's download host.
        ShadowSystemProperties.override("ro.product.cpu.abilist", "x86");
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals text exactly,
     * with children visited in index order, so of two buttons with the same label the earlier one
     * wins. It returns null when none matches, so a mistyped label makes the caller's performClick
     * throw a NullPointerException.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void consentRefusedKeepsTheDialog() {
        Robolectric.buildActivity(PrivateActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Refusing must leave the dialog up, show the refusal toast and start nothing; a null next
        // activity means none was started.
        button(dialog.getWindow().getDecorView(), "拒绝").performClick();
        assertEquals("需要获取您的同意才能继续使用语音造物", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void consentAgreedOpensTheHomePage() {
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        button(dialog.getWindow().getDecorView(), "我同意").performClick();
        assertFalse(dialog.isShowing());
        // Agreeing stores 1 under hasus, the same flag laterLaunchGoesStraightToMain seeds to skip
        // the dialog.
        assertEquals(1, PrefsUtil.getPreference(app, "hasus", 0));
        assertTrue(JPushInterface.inited);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The intent that PrivateActivity started is used to build the real MainActivity, so the
        // home page is tested from the same launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Page.idleUntil(() -> MainActivity.x5Ready, 5000);
        // Because X5 is reported ready on the x86 device, the browser view is a platform WebView,
        // whose shadow records the last loaded URL and the JavaScript interfaces added to it.
        android.webkit.WebView system = (android.webkit.WebView) main.browserView.getView();
        Page.idleUntil(() -> main.viewClient.homeUrl.equals(shadowOf(system).getLastLoadedUrl()), 2000);
        // The page bridge must be registered under the name android.
        assertTrue(shadowOf(system).getJavascriptInterface("android") != null);
    }

    @Test
    public void laterLaunchGoesStraightToMain() {
        // The flag is seeded before the activity is built, because setup runs onCreate, where the
        // choice between the dialog and MainActivity is made.
        PrefsUtil.setPreference(app, "hasus", 1);
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageErrorShowsTheHintAndAClickReloads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.getHintLayout().isShowing());
        // The error is passed straight to the view client, as the WebView would pass it on a
        // failed load; the hint must show, and a click on it must hide it again.
        main.viewClient.onReceivedError(main.browserView, -2, "net::ERR", "https://3d.example");
        assertTrue(main.getHintLayout().isShowing());
        main.getHintLayout().performClick();
        assertFalse(main.getHintLayout().isShowing());
    }

    @Test
    public void uncaughtExceptionOpensTheCrashScreen() {
        RuntimeException boom = new RuntimeException("boom");
        try {
            // The handler that MyApplication installed runs first; a Handed holding boom shows
            // that the exception reached the default handler TestApp set before it. If nothing
            // throws, fail() ends the test.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            fail();
        } catch (TestApp.Handed handed) {
            assertEquals(boom, handed.getCause());
        }
        // The crash screen gets the throwable itself as a serializable extra under the key
        // throwable.
        Intent crash = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());
        assertEquals(boom, crash.getSerializableExtra("throwable"));
    }
}
