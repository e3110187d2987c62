/*
 * Robolectric tests of page message handlers and app utilities. Each test sends a typed message
 * through a Page attached to a plain Activity and waits for the reply or side effect: ping (12),
 * push alias (16), WeChat login (17) and type 13. Others check the cache trimming in
 * BrowserView.clearCache and ActivityTracker's finish methods. Several tests use a type 12 send
 * and await as a barrier, since messages are handled in order.
 */
package com.nordenia.tdprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.nordenia.tdprint.activity.CrashActivity;
import com.nordenia.tdprint.activity.MainActivity;
import com.nordenia.tdprint.activity.PrivateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import app.jsbridge.JsHandler;
import app.jsbridge.Type13Handler;
import app.misc.bridge.ActivityTracker;
import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class AppToolsTest {
    Application app;
    Page page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // An x86 device: X5 is skipped (no download host); the page is attached so its posts run.
        ShadowSystemProperties.override("ro.product.cpu.abilist", "x86");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        page = new Page(host);
    }

    @Test
    public void pingAnswersTrueForLoopback() {
        // Loopback answers, so ping replies with the string true.
        page.send(12, "127.0.0.1");
        assertEquals("true", page.await(12, 5000));
    }

    @Test
    public void pingRefusesBlankAndOptionLikeAddresses() {
        // "-V" would make ping print its version and exit 0 if it ran
        for (String address : new String[]{"-V", " ", null}) {
            // Each of these addresses is refused with false within 2 s.
            page.send(12, address);
            assertEquals("false", page.await(12, 2000));
        }
    }

    @Test
    public void aliasSetOnlyWhenItDiffersFromTheStoredOne() {
        // Cleared so that a value left by an earlier test cannot satisfy the checks.
        JPushInterface.alias = null;
        // The stored alias, in the MMKV key the handler reads.
        ShadowMMKV.values.put("dalias", "dev1");
        page.send(16, "dev1");
        page.send(12, "");  // answered after 16 is handled: one handler thread
        page.await(12, 2000);
        // The same alias as the stored one was not set again.
        assertNull(JPushInterface.alias);
        page.send(16, "dev2");
        // A different alias reaches the push library within 2 s.
        Page.idleUntil(() -> "dev2".equals(JPushInterface.alias), 2000);
    }

    @Test
    public void aliasSetWhenNoneIsStored() {
        JPushInterface.alias = null;
        page.send(16, "dev1");
        // With nothing stored, any alias is set.
        Page.idleUntil(() -> "dev1".equals(JPushInterface.alias), 2000);
    }

    @Test
    public void wxLoginWithoutWeChatAsksToInstallIt() {
        // No WeChat package is installed: the handler shows the toast checked below and starts no
        // activity.
        page.send(17, "");
        Page.idleUntil(() -> "请安装微信客户端".equals(ShadowToast.getTextOfLatestToast()), 2000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wxLoginSendsAnAuthRequestToWeChat() throws Exception {
        // Reads the signature the WeChat SDK checks, so the package installed below passes that
        // check.
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) field.get(null))};
        // Installing the package makes WeChat present as far as the SDK can tell.
        shadowOf(app.getPackageManager()).installPackage(wx);
        page.send(17, "");
        Page.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 2000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The auth request goes to WeChat's entry activity, with the user-info scope and this
        // app's state value as extras.
        assertEquals("com.tencent.mm/.plugin.base.stub.WXEntryActivity", intent.getComponent().flattenToShortString());
        assertEquals("snsapi_userinfo", intent.getExtras().getString("_wxapi_sendauth_req_scope"));
        assertEquals("print_wx_login", intent.getExtras().getString("_wxapi_sendauth_req_state"));
    }

    @Test
    public void type13AddsNothing() {
        // forType maps 13 to Type13Handler, which declares no methods of its own.
        assertTrue(JsHandler.forType(13) instanceof Type13Handler);
        assertEquals(0, Type13Handler.class.getDeclaredMethods().length);
        // Type 13, then 12: once the 12 reply has been awaited, 13 has been handled, and received
        // must show it sent nothing.
        page.send(13, "x");
        page.send(12, "");
        page.await(12, 2000);
        assertTrue(page.received.isEmpty());
    }

    /**
     * Creates the parent directories and sets the file to exactly length bytes, extending or
     * truncating it.
     */
    static File sized(File file, long length) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        return file;
    }

    @Test
    public void clearCacheTrimsOnlyPast100Mb() throws Exception {
        File x5 = new File("/data/user/0/com.nordenia.tdprint/app_x5webview");
        File top = x5;
        // Walks up to the highest ancestor that does not exist yet, so finally deletes exactly
        // what the test created.
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        try {
            // One MB is 1024 × 1024 bytes; 60 MB + (40 MB − 10) + 10 bytes makes exactly 100 MB.
            long mb = 1024 * 1024;
            File db = sized(new File(x5, "IndexedDB/file__0/1.db"), 60 * mb);
            File http = sized(new File(x5, "Default/HTTP Cache/data_1"), 40 * mb - 10);
            File other = sized(new File(x5, "Default/Cookies"), 10);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Called twice at exactly 100 MB, and nothing is deleted either time.
            main.browserView.clearCache();
            main.browserView.clearCache();
            assertTrue(db.exists() && http.exists() && other.exists());
            // One byte more brings the total to 100 MB + 1, past the limit.
            sized(other, 11);
            main.browserView.clearCache();
            // The large IndexedDB and HTTP cache files are deleted, while Cookies and the
            // IndexedDB directory itself remain.
            assertFalse(db.exists() || http.exists());
            assertTrue(other.exists() && db.getParentFile().exists());
        } finally {
            deleteTree(top);
        }
    }

    static void deleteTree(File file) {
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // Children go first, since delete fails on a directory that is not empty.
        file.delete();
    }

    @Test
    public void finishAllExceptKeepsTheNamedScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrivateActivity consent = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        CrashActivity crash = Robolectric.buildActivity(CrashActivity.class).setup().get();
        // Two classes are kept, so only the consent screen is finished.
        ActivityTracker.getInstance().finishAllExcept(MainActivity.class, CrashActivity.class);
        assertTrue(consent.isFinishing());
        assertFalse(main.isFinishing() || crash.isFinishing());
        // finishAll then also finishes the screens that were kept.
        ActivityTracker.getInstance().finishAll();
        assertTrue(main.isFinishing() && crash.isFinishing());
    }
}
