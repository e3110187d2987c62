/*
 * Robolectric tests of the update flow that the web page starts with message 14. The app answers
 * with its own version and needUp, offers a newer version in a dialog, downloads the APK into its
 * files directory and then prompts to install it. One VersionServer serves the whole class; setUp
 * clears it and adds version 1.0.20 (vcode 22) with its APK bytes, resets the UpdateManager
 * singleton and builds a new MainActivity. Dialog waits go through awaitDialog, which idles until
 * the text shows.
 */
package com.nordenia.tdprint;

import static com.nordenia.tdprint.StartTest.button;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.hjq.http.EasyConfig;
import com.nordenia.tdprint.activity.MainActivity;
import com.nordenia.tdprint.http.model.SoftWare;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.misc.bridge.UpdateManager;
import version.VersionServer;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {
    static VersionServer server;
    /**
     * The limit given to every wait and await in this class.
     */
    static final long T = 10000;
    /**
     * Thirteen bytes served as the APK. Downloaded files are compared with them byte for byte, and
     * the stalling server sends only the first 4.
     */
    static final byte[] APK = "PK apk 1.0.20".getBytes();
    Application app;
    MainActivity main;
    Page page;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new VersionServer(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Points the HTTP library at the local server before MainActivity is built, so every
        // version query in the test goes there.
        EasyConfig.getInstance().setServer(server.url());
        server.software.clear();
        server.apks.clear();
        server.put("printerapp", 22, "1.0.20", "新版本说明");
        server.apks.put("1.0.20.apk", APK);
        // The singleton outlives each test in the same JVM; without the reset, a download state
        // from an earlier test would carry over into this one.
        UpdateManager.getInstance().reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = new Page(main);
    }

    /**
     * Where the download must land: under the current MainActivity's files directory, named after
     * the version, the same name the server serves it under.
     */
    File apkFile() {
        return new File(MainActivity.instance.getFilesDir(), "3D_Printer/up/1.0.20.apk");
    }

    /** Waits until the latest dialog shows, holding this text. */
    Dialog awaitDialog(String text) {
        // Searches the whole decor view for any view whose text contains text, so a button label
        // and a message line both count; a dialog that is not showing never matches.
        Page.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            ArrayList<View> views = new ArrayList<>();
            if (d != null && d.isShowing()) {
                d.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
            }
            return !views.isEmpty();
        }, T);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void checkTellsThePageWhetherANewerVersionExists() {
        // Worked example: the app reports itself as 1.0.19, vcode 21. A server record with vcode
        // 21 gives needUp 0 and no dialog, while vcode 22 gives needUp 1 and the update offer.
        server.put("printerapp", 21, "1.0.19", "");
        page.send(14, "");
        assertEquals("{\"versionStr\":\"1.0.19\",\"needUp\":\"0\",\"vcode\":21}", page.await(14, T));
        assertNull(ShadowDialog.getLatestDialog());

        server.put("printerapp", 22, "1.0.20", "新版本说明");
        page.send(14, "");
        assertEquals("{\"versionStr\":\"1.0.19\",\"needUp\":\"1\",\"vcode\":21}", page.await(14, T));
        awaitDialog("新版本说明");
    }

    @Test
    public void failedQueryIsLoggedAndThePageGetsNothing() {
        // With no records the query fails with HTTP 404; the app only logs it under the tag TAG,
        // and the page gets no reply.
        server.software.clear();
        page.send(14, "");
        Page.idleUntil(() -> ShadowLog.getLogsForTag("TAG").stream()
                .anyMatch(l -> l.msg.equals(" query failHTTP 404")), T);
        assertTrue(page.received.isEmpty());
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // The install intent is only checked here with this permission granted.
        shadowOf(app).grantPermissions("android.permission.REQUEST_INSTALL_PACKAGES");
        page.send(14, "");
        button(awaitDialog("新版本说明").getWindow().getDecorView(), "确定").performClick();
        Dialog install = awaitDialog("下载完成，立即安装？");
        assertArrayEquals(APK, Files.readAllBytes(apkFile().toPath()));
        // Log2 lines report download progress as a percentage, and 100 marks the whole file.
        assertTrue(ShadowLog.getLogsForTag("Log2").stream().anyMatch(l -> l.msg.equals("100 download")));
        button(install.getWindow().getDecorView(), "确定").performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The installer receives a content URI from the app's file provider, not a file path; the
        // part after files/ mirrors apkFile.
        assertEquals("content://com.nordenia.tdprint.provider/files/3D_Printer/up/1.0.20.apk",
                view.getData().toString());
        assertEquals("application/vnd.android.package-archive", view.getType());
    }

    @Test
    public void apkAlreadyThereGoesStraightToTheInstallPrompt() throws Exception {
        // An APK with the expected bytes is already on disk and the server has none, so the check
        // must skip the download and open only the install prompt: one dialog in all.
        apkFile().getParentFile().mkdirs();
        Files.write(apkFile().toPath(), APK);
        server.apks.clear();
        page.send(14, "");
        awaitDialog("下载完成，立即安装？");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void interruptedDownloadIsOfferedAgain() throws Exception {
        // Holds the stalling handler open until the test ends, so the first download stays
        // unfinished while the check runs again.
        CountDownLatch end = new CountDownLatch(1);
        HttpServer stalls = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stalls.createContext("/", ex -> { // sends 4 bytes of 13, then waits
            ex.sendResponseHeaders(200, APK.length);
            ex.getResponseBody().write(APK, 0, 4);
            ex.getResponseBody().flush();
            try {
                end.await(T, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
            }
            ex.close();
        });
        stalls.start();
        // Changes the download URL in the record the server answers with, so the next query points
        // at the stalling server.
        server.software.get("printerapp").put("surl", "http://127.0.0.1:" + stalls.getAddress().getPort() + "/a.apk");
        page.send(14, "");
        button(awaitDialog("新版本说明").getWindow().getDecorView(), "确定").performClick();
        // 4 of 13 bytes is about 30.8 percent, which is logged as 30, so this log line shows that
        // the download started and then stalled.
        Page.idleUntil(() -> ShadowLog.getLogsForTag("Log2").stream().anyMatch(l -> l.msg.equals("30 download")), T);
        UpdateManager.getInstance().reset(); // the app is started again
        page.send(14, "");
        // A second offer must open even though the first download is still unfinished.
        Page.idleUntil(() -> ShadowDialog.getShownDialogs().size() == 2, T);
        awaitDialog("新版本说明");
        end.countDown();
        Page.idleUntil(() -> ShadowToast.getLatestToast() != null, T); // the first download fails
        stalls.stop(0);
    }

    @Test
    public void cancelDownloadsAndInstallsNothing() {
        page.send(14, "");
        // Cancelling closes the offer without downloading, and a later check offers the update
        // again.
        button(awaitDialog("新版本说明").getWindow().getDecorView(), "取消").performClick();
        page.send(14, "");
        Page.idleUntil(() -> ShadowDialog.getShownDialogs().size() == 2, T);
        assertFalse(apkFile().exists());
        button(awaitDialog("新版本说明").getWindow().getDecorView(), "确定").performClick();
        // Cancelling the install prompt starts no activity and shows no toast.
        button(awaitDialog("下载完成，立即安装？").getWindow().getDecorView(), "取消").performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void downloadErrorToastsAndResets() {
        // With no APK on the server the download gets a 404: its text becomes the only toast, no
        // file is left behind, and the next check offers the update again.
        server.apks.clear();
        page.send(14, "");
        button(awaitDialog("新版本说明").getWindow().getDecorView(), "确定").performClick();
        Page.idleUntil(() -> "HTTP 404".equals(ShadowToast.getTextOfLatestToast()), T);
        assertFalse(apkFile().exists());
        page.send(14, "");
        Page.idleUntil(() -> ShadowDialog.getShownDialogs().size() == 2, T);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void checkWhileDownloadingOnlyToasts() {
        page.send(14, "");
        button(awaitDialog("新版本说明").getWindow().getDecorView(), "确定").performClick();
        // A newer record is passed in directly while the first download runs: it must only show an
        // empty toast, with no second offer, so the two dialogs at the end are the first offer and
        // the install prompt.
        SoftWare newer = new SoftWare();
        newer.setVcode(23);
        newer.setSversion("1.0.21");
        UpdateManager.getInstance().checkUpdate(newer);
        assertEquals("", ShadowToast.getTextOfLatestToast());
        awaitDialog("下载完成，立即安装？");
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
