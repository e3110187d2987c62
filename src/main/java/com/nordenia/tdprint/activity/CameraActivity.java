/*
 * Lets a caller capture a photo or video with the system camera app and learn through a callback
 * whether a file came back. startCapture first creates an empty timestamped file, then opens this
 * activity with that file and a video flag, and registers a lambda that reads the returned result
 * code. initData checks permissions and the file, then hands a URI for the file to the camera app.
 * onActivityResult keeps or deletes the file, passes the camera's result code back and closes the
 * screen.
 */
package com.nordenia.tdprint.activity;

import android.Manifest;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.nordenia.tdprint.R;
import com.nordenia.tdprint.common.MyActivity;
import com.hjq.base.BaseActivity;

import app.config.AppInfo;
import app.bluetooth.NetworkUtil;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CameraActivity extends MyActivity {

    /**
     * Shortcut for photo capture; it calls startCapture with isVideo false.
     */
    public static void start(BaseActivity activity, CaptureCallback callback) {
        startCapture(activity, false, callback);
    }

    /**
     * 拍摄回调
     */
    public interface CaptureCallback {

        /**
         * 拍照或录制成功
         */
        void onCaptured(File file);

        /**
         * 取消拍摄
         */
        void onCancel();
    }

    /***
     * 文件
     */
    public File mFile;

    /**
     * 相机操作
     */
    private static final int ACTION_CAMERA = 1024;

    @Override
    public int getLayoutId() {
        // A layout id of 0 fits this screen, which only starts the camera app and waits for its
        // reply.
        return 0;
    }

    @Override
    public void initData() {
        NetworkUtil.discard("init data");
        Intent captureIntent;
        // 是否拍摄视频
        if (getBoolean("video")) {
            captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        } else {
            captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        // 检查是否有存储和相机权限
        if (!XXPermissions.isGranted(CameraActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)||captureIntent.resolveActivity(getPackageManager())==null) {
            setHintRes(R.string.camera_launch_fail);
            finish();
            return;
        }
        NetworkUtil.discard("权限正常");
        // 标记照片文件
        mFile = (File) getSerializable("file");
        // A null file means createMediaFile failed; the hint is shown and the screen closes
        // without calling setResult.
        if (mFile == null || !mFile.exists()) {
            setHintRes(R.string.camera_image_error);
            finish();
            return;
        }
        // 适配Android 7.0 拍照权限问题
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(this, AppInfo.getPackageName() + ".provider", mFile);
        } else {
            fileUri = Uri.fromFile(mFile);
        }
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(captureIntent, ACTION_CAMERA);
    }

    @Override
    public void initView() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACTION_CAMERA) {
            if (resultCode == RESULT_OK) {
                // 刷新多媒体数据库
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{mFile.getPath()}, null, null);
            } else if (resultCode == RESULT_CANCELED) {
                // Cancel: the empty file made in advance is deleted; any other non-OK code leaves
                // it in place.
                mFile.delete();
            }
            // The camera app's own code is passed on, so the startCapture lambda sees RESULT_OK
            // only when the capture succeeded.
            setResult(resultCode);
            finish();
        }
    }

    /**
     * 通过系统相机拍照或者录制
     */
    public static void startCapture(BaseActivity activity, boolean isVideo, CaptureCallback callback) {
        NetworkUtil.discard("createfile");
        File file = createMediaFile(isVideo);
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("file", file);
        intent.putExtra("video", isVideo);
        activity.startActivityForResult(intent,(resultCode, data) -> {
            // The file is created before this check, so a null callback still leaves the file in
            // place and the camera still opens.
            if(callback==null){
                return;
            }
            if(resultCode==RESULT_OK){
                callback.onCaptured(file);
            }else {
                callback.onCancel();
            }
        });
        NetworkUtil.discard("startvideo");
    }

    /**
     * 创建一个图片或者视频文件
     */
    public static File createMediaFile(boolean isVideo) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File mediaStorageDir = new File(path, "Camera");
        if (!mediaStorageDir.exists()||!mediaStorageDir.isDirectory()) {
            // If DCIM/Camera can't be created, the file goes in the root of external storage
            // instead.
            if (!mediaStorageDir.mkdirs()) {
                mediaStorageDir = Environment.getExternalStorageDirectory();
            }
        }
        File mediaFile;
        try {
            String timeStamp = new SimpleDateFormat("_yyyyMMdd_HHmmss.", Locale.getDefault()).format(new Date());
            // Names follow IMG or VID, then an underscore, an eight-digit date, an underscore, a
            // six-digit time, a dot, and jpg or mp4. Two calls in the same second produce the same
            // name, and the ignored return of createNewFile means an existing file is reused.
            mediaFile = new File(mediaStorageDir, (isVideo ? "VID" : "IMG") + timeStamp + (isVideo ? "mp4" : "jpg"));
            mediaFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return mediaFile;
    }
}
