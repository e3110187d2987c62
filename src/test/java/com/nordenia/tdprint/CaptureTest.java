/*
 * Tests MainActivity's browser features under Robolectric: QR scanning through CaptureActivity,
 * photo and video capture through CameraActivity, the JS alert, confirm and prompt dialogs, and
 * the file chooser. setUp builds a fresh MainActivity for every test and takes its BrowserView and
 * chrome client. Each test then plays both sides of a round trip. It reads the intent main started
 * for a result, builds or answers the target activity, and hands the result code back to main with
 * receiveResult. Toasts and dialogs are read through ShadowToast and ShadowDialog to check what
 * the user would see.
 */
package com.nordenia.tdprint;

import static android.Manifest.permission.*;
import static android.app.Activity.*;
import static android.content.Intent.*;
import static android.provider.MediaStore.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nordenia.tdprint.activity.*;
import com.nordenia.tdprint.widget.BrowserView;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient.FileChooserParams;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * The order matters: refuse compares the whole array with the names the permission request
     * carries.
     */
    static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    Application app;
    MainActivity main;
    BrowserView bv;
    /**
     * Its onJs* and onShowFileChooser handlers are called directly, with no page in between.
     */
    BrowserView.BrowserChromeClient chrome;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        main = build(MainActivity.class, null);
        bv = main.browserView;
        chrome = (BrowserView.BrowserChromeClient) bv.getWebChromeClient();
        // One storage as on a device (Robolectric keeps DCIM apart), fixed as FileProvider keeps its root.
        var storage = java.nio.file.Paths.get("target/storage").toAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // With both directories at one path, DCIM/Camera lies under the external root, which is
        // what the content URI expected in cameraOkHandsTheFileCancelDeletesIt needs.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }

    /**
     * Registers one activity for an Intent with only this action, so only that action resolves,
     * and grants camera and both storage permissions. cameraWithoutPermissionOrCameraAppCloses
     * relies on registering a photo camera while the request asks for video.
     */
    void cameraApp(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "cam";
        info.activityInfo.name = "cam.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
        shadowOf(app).grantPermissions(CAMERA, STORAGE[0], STORAGE[1]);
    }

    /** Runs the CameraActivity main asked for; the camera app answers with this code. */
    Uri capture(IntentForResult request, String action, int code) {
        // Built from the exact intent main started, so CameraActivity gets its "file" extra.
        var camera = build(CameraActivity.class, request.intent);
        // CameraActivity must launch the camera app during setup. Otherwise shot is null and the
        // next line throws.
        var shot = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(action, shot.intent.getAction());
        // Only the code comes back. The camera app names no file, because the file was fixed in
        // EXTRA_OUTPUT.
        shadowOf(camera).receiveResult(shot.intent, code, null);
        assertTrue(camera.isFinishing());
        // Hands main CameraActivity's own result code rather than the camera app's, so the relay
        // between them is what gets checked.
        shadowOf(main).receiveResult(request.intent, shadowOf(camera).getResultCode(), null);
        // The URI given to the camera app, returned so callers can compare it with the
        // FileProvider path.
        return shot.intent.getParcelableExtra(EXTRA_OUTPUT);
    }

    /**
     * setup() takes the activity through create, start, resume and visible. A null intent leaves
     * Robolectric to make a default launch intent.
     */
    static <T extends Activity> T build(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Only the latest toast is compared, so a check must follow the step that shows the toast.
     */
    void toast(int text) { assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast()); }

    /**
     * Pops rather than peeks: each call takes the oldest pending request, so requests must be
     * taken in the order they were started.
     */
    IntentForResult started() { return shadowOf(main).getNextStartedActivityForResult(); }

    @Test
    public void pageScanGetsTheCodeTheCameraShows() throws Exception {
        Page page = new Page(main);
        // Main starts the scanner only after the bridge message is handled, so idleUntil peeks
        // without consuming and started() takes it next.
        page.send(15, "");
        Page.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 2000);
        var request = started();
        var scan = build(CaptureActivity.class, request.intent);
        assertEquals(Color.WHITE, scan.titleBar.getTitleView().getCurrentTextColor());
        Camera cam = scan.captureHelper.camera;
        assertSame(scan.surfaceView.getHolder(), shadowOf(cam).getPreviewDisplay());
        assertTrue(shadowOf(cam).isPreviewing());

        // Makes an NV21 frame at the preview size: a width*height luma plane followed by chroma
        // half that size. A 640x480 preview, for example, gives 307200 luma bytes and 460800 in
        // total.
        var s = cam.getParameters().getPreviewSize();
        var qr = new QRCodeWriter().encode("DEV-42", BarcodeFormat.QR_CODE, s.width, s.height);
        byte[] nv21 = new byte[s.width * s.height * 3 / 2];
        // Byte i is pixel (i % width, i / width). Dark modules get luma 20 and light ones 200, and
        // the chroma stays zero.
        for (int i = 0; i < s.width * s.height; i++) nv21[i] = (byte) (qr.get(i % s.width, i / s.width) ? 20 : 200);
        // One frame is enough; idleUntil then runs the main looper until the scanner finishes or 5
        // s pass.
        shadowOf(cam).invokePreviewCallback(nv21);
        Page.idleUntil(scan::isFinishing, 5000);
        // Hands both the code and the result intent to main, which carries the decoded text back
        // to the page as a type 15 message.
        shadowOf(main).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("DEV-42", page.await(15, 2000));
    }

    @Test
    public void scanTorchAndBack() {
        main.startScan();
        var scan = build(CaptureActivity.class, started().intent);
        // The open_light view sets the flash mode to "torch" and close_light sets it to "off". The
        // title bar's left view finishes the scanner.
        scan.findViewById(R.id.open_light).performClick();
        assertEquals("torch", scan.captureHelper.camera.getParameters().getFlashMode());
        scan.findViewById(R.id.close_light).performClick();
        assertEquals("off", scan.captureHelper.camera.getParameters().getFlashMode());
        scan.titleBar.getLeftView().performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void cameraOkHandsTheFileCancelDeletesIt() {
        // Both actions must resolve, because the photo and the video are taken in this one test.
        cameraApp(ACTION_IMAGE_CAPTURE);
        cameraApp(ACTION_VIDEO_CAPTURE);
        List<Object> got = new ArrayList<>();
        // Records calls in order, so the last assertion proves the photo gave onCaptured and the
        // video only onCancel.
        var callback = new CameraActivity.CaptureCallback() {
            public void onCaptured(File file) { got.add(file); }
            public void onCancel() { got.add("cancel"); }
        };
        CameraActivity.start(main, callback);
        var request = started();
        var file = (File) request.intent.getSerializableExtra("file");
        // The name is IMG_, an eight-digit date, an underscore and six digits, in DCIM/Camera
        // under the external storage.
        assertTrue(file.getPath().matches(".*/DCIM/Camera/IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(Uri.parse("content://com.nordenia.tdprint.provider/external/DCIM/Camera/" + file.getName()),
                capture(request, ACTION_IMAGE_CAPTURE, RESULT_OK));
        // The camera app here writes nothing, yet the file still exists after OK; the cancelled
        // video below is deleted instead.
        assertTrue(file.exists());

        // true asks for a video, so the file ends in .mp4 and the camera app must answer
        // ACTION_VIDEO_CAPTURE.
        CameraActivity.startCapture(main, true, callback);
        request = started();
        var video = (File) request.intent.getSerializableExtra("file");
        assertTrue(video.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        capture(request, ACTION_VIDEO_CAPTURE, RESULT_CANCELED);
        assertFalse(video.exists());
        assertEquals(List.of(file, "cancel"), got);
    }

    @Test
    public void cameraWithoutPermissionOrCameraAppCloses() {
        // Built by hand with a video file, so no camera app needs to be registered.
        Intent request = new Intent(app, CameraActivity.class).putExtra("file", CameraActivity.createMediaFile(true));
        // Pass one has no permissions and no camera app. Pass two has both permissions and a photo
        // camera, but now asks for video, so it must fail the same way.
        for (int i = 0; i < 2; i++) {
            var camera = build(CameraActivity.class, request);
            assertTrue(camera.isFinishing());
            toast(R.string.camera_launch_fail);
            // CameraActivity launched nothing before finishing.
            assertNull(shadowOf(camera).getNextStartedActivityForResult());
            cameraApp(ACTION_IMAGE_CAPTURE); // permissions, and a camera for photos only
            request.putExtra("video", true);
        }
    }

    /**
     * Logs each settling call, so a test sees both which answer was given and that it was given
     * once.
     */
    static class Result implements JsPromptResult {
        final List<String> got = new ArrayList<>();
        public void confirm() { got.add("ok"); }
        public void confirm(String text) { got.add("ok:" + text); }
        public void cancel() { got.add("cancel"); }
    }

    /**
     * Depth-first and pre-order, v included; null if nothing matches. Button and EditText are
     * TextViews too, so a search for TextView returns whichever comes first in child order.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Fails unless the latest dialog is still showing, then returns its decor view to search.
     */
    static View shown() {
        var d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView();
    }

    /**
     * StartTest.button finds the view with this text in the showing dialog.
     */
    void click(int text) { StartTest.button(shown(), app.getString(text)).performClick(); }

    @Test
    public void pageAlertConfirmAndPromptSettleTheResult() {
        Result alert = new Result(), confirm = new Result(), prompt = new Result();
        chrome.onJsAlert(bv, "u", "Low filament", alert);
        assertEquals(R.drawable.warning_ic, shadowOf(find(shown(), ImageView.class).getDrawable()).getCreatedFromResId());
        assertEquals("Low filament", find(shown(), TextView.class).getText().toString());
        // Cancelling the alert still confirms it, once the cancel listener has run on the main
        // looper.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ok"), alert.got);

        chrome.onJsConfirm(bv, "u", "Delete?", confirm);
        // The confirm dialog can't be cancelled, so only its buttons settle the result.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        click(R.string.common_confirm);
        chrome.onJsConfirm(bv, "u", "Delete?", confirm);
        click(R.string.common_cancel);
        assertEquals(List.of("ok", "cancel"), confirm.got);

        // The default text pre-fills the field, and confirm returns whatever the field then holds.
        chrome.onJsPrompt(bv, "u", "Name?", "cube", prompt);
        EditText input = find(shown(), EditText.class);
        assertEquals("cube", input.getText().toString());
        input.setText("ring");
        click(R.string.common_confirm);
        chrome.onJsPrompt(bv, "u", "Name?", "cube", prompt);
        click(R.string.common_cancel);
        assertEquals(List.of("ok:ring", "cancel"), prompt.got);
    }

    /**
     * Mode 1 allows several files, as pickerOtherTypesOpenTheChooser shows through
     * EXTRA_ALLOW_MULTIPLE.
     */
    static FileChooserParams params(int mode, String... types) {
        return new FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return "pick"; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(ACTION_GET_CONTENT); }
        };
    }

    static class Picked implements ValueCallback<Uri[]> {
        /**
         * Starts empty, not null, so a null after a call shows that null was handed back. calls
         * counts deliveries; the tests poll both through idleUntil.
         */
        volatile Uri[] uris = {};
        volatile int calls;
        public void onReceiveValue(Uri[] value) { uris = value; calls++; }
    }

    /** The device's MediaStore before Android 10: a file path may be inserted. */
    public static class MediaStoreStandIn extends ContentProvider {
        static ContentValues inserted;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
        public Uri insert(Uri u, ContentValues v) { inserted = v; return ContentUris.withAppendedId(u, 7); }
        public String getType(Uri u) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickerVideoRecordsThroughTheCamera() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, AUTHORITY);
        cameraApp(ACTION_VIDEO_CAPTURE);
        var picked = new Picked();
        // With video among the types and the camera app set, main asks for a video recording
        // instead of opening a chooser.
        chrome.onShowFileChooser(bv, picked, params(0, "image/*", "video/*"));
        var request = started();
        var video = (File) request.intent.getSerializableExtra("file");
        capture(request, ACTION_VIDEO_CAPTURE, RESULT_OK);
        // The callback fires later, so the test waits for exactly one call.
        Page.idleUntil(() -> picked.calls == 1, 3000);
        // The picker gets the URI of the inserted row, id 7 under the images collection, not the
        // file path.
        assertArrayEquals(new Uri[]{Uri.parse("content://media/external/images/media/7")}, picked.uris);
        // The inserted row carries the recorded file's absolute path in _data.
        assertEquals(video.getAbsolutePath(), MediaStoreStandIn.inserted.getAsString("_data"));

        chrome.onShowFileChooser(bv, picked, params(0, "video/*"));
        capture(started(), ACTION_VIDEO_CAPTURE, RESULT_CANCELED);
        // A cancelled recording hands null to the callback.
        assertNull(picked.uris);
    }

    @Test
    public void pickerOtherTypesOpenTheChooser() {
        // With storage already granted, the first request is the chooser itself, not a permission
        // request.
        shadowOf(app).grantPermissions(STORAGE);
        var picked = new Picked();
        Uri a = Uri.parse("content://d/a"), b = Uri.parse("content://d/b");
        chrome.onShowFileChooser(bv, picked, params(1, "image/*", "application/pdf"));
        var request = started();
        // The request is a chooser wrapping the real picker intent in EXTRA_INTENT.
        Intent inner = request.intent.getParcelableExtra(EXTRA_INTENT);
        assertArrayEquals(new String[]{"image/*", "application/pdf"}, inner.getStringArrayExtra(EXTRA_MIME_TYPES));
        assertTrue(inner.getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false));
        Intent clip = new Intent();
        clip.setClipData(ClipData.newRawUri("", a));
        clip.getClipData().addItem(new ClipData.Item(b));
        // Every ClipData item becomes a URI, in order.
        shadowOf(main).receiveResult(request.intent, RESULT_OK, clip);
        assertArrayEquals(new Uri[]{a, b}, picked.uris);

        // An empty accept type leaves out EXTRA_MIME_TYPES. Mode 0 sets multiple to false, which
        // the default of true below makes visible.
        chrome.onShowFileChooser(bv, picked, params(0, ""));
        request = started();
        inner = request.intent.getParcelableExtra(EXTRA_INTENT);
        assertFalse(inner.hasExtra(EXTRA_MIME_TYPES));
        assertFalse(inner.getBooleanExtra(EXTRA_ALLOW_MULTIPLE, true));
        // The clip still holds a and b, yet only the data URI b comes back for a single pick.
        shadowOf(main).receiveResult(request.intent, RESULT_OK, clip.setData(b));
        assertArrayEquals(new Uri[]{b}, picked.uris);

        chrome.onShowFileChooser(bv, picked, params(0, "image/*"));
        shadowOf(main).receiveResult(started().intent, RESULT_CANCELED, null);
        assertNull(picked.uris);
        // One call for each of the three choosers, the cancel included.
        assertEquals(3, picked.calls);
    }

    /** The user refuses storage in the system dialog; no rationale = refused for good. */
    void refuse(Picked picked, boolean rationale) {
        // The rationale flag decides which toast follows the refusal and whether settings are
        // opened.
        for (String p : STORAGE) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, rationale);
        // Reset to non-null, so the null checked below comes from this refusal.
        picked.uris = new Uri[0];
        chrome.onShowFileChooser(bv, picked, params(0, "image/*"));
        var ask = started();
        assertArrayEquals(STORAGE, ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Cleared so that getNextStartedActivity afterwards sees only what the refusal started.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(main).receiveResult(ask.intent, RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{-1, -1}));
        assertNull(picked.uris);
    }

    @Test
    public void pickerRefusedPermissionsHandBackNull() {
        var picked = new Picked();
        refuse(picked, true);
        // With a rationale, the user is only told; no settings screen is opened.
        toast(R.string.common_permission_hint);
        assertNull(shadowOf(app).getNextStartedActivity());

        refuse(picked, false);
        toast(R.string.common_permission_fail);
        // Refused for good: the app opens its own details page in the system settings.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.nordenia.tdprint", settings.getDataString());
        assertEquals(2, picked.calls);
    }
}
