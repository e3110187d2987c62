// Stand-in for the capture library's CaptureHelper: only the members this app calls. Preview frames
// from android.hardware.Camera are decoded as QR codes with zxing core on one background thread.
package shared.capture.android.scan.helper;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.yt.android.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import shared.capture.android.scan.listener.OnCaptureResultListener;

public class CaptureHelper {
    private static final String TAG = "CaptureHelper";

    public int type;
    public Activity activity;
    public SurfaceHolder surfaceHolder;
    public ViewfinderView viewfinderView;
    public OnCaptureResultListener listener;
    /** The open camera, null when none is open. */
    public Camera camera;
    /** startScan was called (and no stopScan since): onResume reopens the camera. */
    public boolean started;
    /** Frames are decoded and a result is delivered. */
    public volatile boolean scanning;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private final AtomicBoolean decoding = new AtomicBoolean();
    private final ExecutorService decoder = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "capture-decode");
        t.setDaemon(true);
        return t;
    });
    private final Camera.PreviewCallback previewCallback = this::onFrame;

    public CaptureHelper() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        // The surface often appears after startScan; the preview shows once it is set on the camera.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder h) {
                if (camera != null) {
                    setDisplay();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder h) {
            }
        });
    }

    public void setViewfinderView(ViewfinderView view) {
        viewfinderView = view;
    }

    public void setOnCaptureResultListener(OnCaptureResultListener l) {
        listener = l;
    }

    public void startScan() {
        started = true;
        scanning = true;
        open();
    }

    private void open() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "camera open failed", e);
            return;
        }
        if (camera == null) {
            Log.e(TAG, "no camera");
            return;
        }
        setDisplay();
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
    }

    private void setDisplay() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            Log.e(TAG, "preview display failed", e);
        }
    }

    private void onFrame(byte[] data, Camera cam) {
        if (!scanning || data == null || !decoding.compareAndSet(false, true)) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        decoder.execute(() -> {
            try {
                Result result = decode(data, w, h);
                if (result != null) {
                    main.post(() -> deliver(result));
                }
            } finally {
                decoding.set(false);
            }
        });
    }

    private Result decode(byte[] nv21, int w, int h) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, w, h, 0, 0, w, h, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            return null; // no code in this frame (or a short frame)
        } finally {
            reader.reset();
        }
    }

    private void deliver(Result result) {
        if (!scanning) {
            return;
        }
        stopScan();
        listener.onCaptureResult(result);
    }

    public void stopScan() {
        scanning = false;
        started = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public void openLight() {
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeLight() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlash(String mode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(mode);
            camera.setParameters(p);
        } catch (RuntimeException e) {
            Log.e(TAG, "flash not supported", e);
        }
    }

    public void onResume() {
        if (started && camera == null) {
            open();
        }
    }

    public void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onDestroy() {
        scanning = false;
        started = false;
        onPause();
        decoder.shutdownNow();
    }
}
