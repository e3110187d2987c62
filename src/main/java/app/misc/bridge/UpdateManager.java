/*
 * Runs the in-app update flow for a SoftWare record. checkUpdate picks a file named after the
 * version under the app's files directory and either offers to install it, if it already exists,
 * or posts a dialog asking whether to download it. Confirming starts downloadApk, which writes to
 * a .tmp file, renames it to the final name when done and then prompts for installation;
 * cancelling or an error calls reset. installApk requests the install-packages permission and
 * starts the system installer. The downloading flag and apkFile are shared by all these steps, and
 * MainActivity.instance must be set before any of them runs.
 */
package app.misc.bridge;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.nordenia.tdprint.R;
import com.nordenia.tdprint.activity.MainActivity;
import com.nordenia.tdprint.common.MyApplication;
import com.nordenia.tdprint.http.model.SoftWare;
import com.hjq.base.action.HandlerAction;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;
import com.hjq.http.request.DownloadRequest;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;

import app.bluetooth.Log2;
import app.bluetooth.NetworkUtil;

import app.widget.dialog.DialogImpl;
import app.widget.dialog.DialogListener;
import com.hjq.base.BaseDialog;

import java.io.File;
import java.util.List;

public class UpdateManager implements HandlerAction {
    private static class Holder {
        private static final UpdateManager INSTANCE = new UpdateManager();

        private static UpdateManager get() {
            return INSTANCE;
        }
    }

    public static UpdateManager getInstance() {
        return Holder.get();
    }

    private UpdateManager() {
        downloading = false;
        apkFile = null;
    }

    /**
     * Boxed Boolean, set in the constructor before any read, so unboxing it in checkUpdate never
     * meets null.
     */
    private Boolean downloading;
    /**
     * Target file for the current update: set by checkUpdate, read by the download and install
     * callbacks, and cleared by reset.
     */
    private File apkFile;

    public void checkUpdate(SoftWare softWare) {
        // Only one update at a time: while a download runs, a toast is shown and the request is
        // dropped.
        if (downloading) {
            ToastUtils.show("");
            return;
        }
        String apkPath = MainActivity.instance.getFilesDir().getAbsolutePath() + "/3D_Printer/up/";
        File file = new File(apkPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Example: version 1.2.3 gives <files>/3D_Printer/up/1.2.3.apk, so a file finished in an
        // earlier run is reused without downloading.
        String apkName = apkPath + softWare.getSversion() + ".apk";
        apkFile = new File(apkName);

        // A file under the final name exists only after a finished download, because partial data
        // goes to the .tmp name.
        if (apkFile.exists()) {
            promptInstall();
        } else {
            post(new PromptTask(this, softWare));
        }
    }

    /**
     * Static nested task and listener hold explicit references; the listener reaches the manager
     * and the SoftWare record through the task.
     */
    private static class PromptTask implements Runnable {
        private final SoftWare ware;
        private final UpdateManager manager;

        private PromptTask(UpdateManager manager, SoftWare ware) {
            this.manager = manager;
            this.ware = ware;
        }

        @Override
        public void run() {
            new DialogImpl(MainActivity.instance).setTitle("")
                    .setMessage(ware.getRemark())
                    .setConfirm("")
                    .setCancel(MyApplication.getContext().getString(R.string.common_cancel))
                    .setListener(new ConfirmListener(this))
                    .show();
        }

        private static class ConfirmListener implements DialogListener {
            private final PromptTask task;

            private ConfirmListener(PromptTask task) {
                this.task = task;
            }

            @Override
            public void onCancel(BaseDialog dialog) {
                task.manager.reset();
            }

            @Override
            public void onConfirm(BaseDialog dialog) {
                // The flag is set before the download starts, so a checkUpdate arriving in the
                // meantime is refused.
                task.manager.downloading = true;
                task.manager.downloadApk(task.ware.getSurl(), task.manager.apkFile);
            }
        }
    }

    /**
     * Called both when the APK already exists and after a download completes. Confirming installs
     * it; cancelling clears the state, so the next checkUpdate starts over.
     */
    public void promptInstall() {
        post(new Runnable() {
            @Override
            public void run() {
                new DialogImpl(MainActivity.instance).setTitle("")
                        .setMessage("下载完成，立即安装？")
                        .setConfirm("")
                        .setCancel(MyApplication.getContext().getString(R.string.common_cancel))
                        .setListener(new DialogListener() {
                            @Override
                            public void onCancel(BaseDialog dialog) {
                                reset();
                            }

                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                installApk();
                            }
                        })
                        .show();
            }
        });
    }

    public void reset() {
        downloading = false;
        apkFile = null;
    }

    public void downloadApk(String url, final File file) {
        DownloadRequest down = EasyHttp.download(MainActivity.instance);
        down.method(HttpMethod.GET);
        // Downloads to <apk>.tmp so that an interrupted transfer never leaves a file under the
        // final name, which checkUpdate would treat as complete.
        down.file(new File(file.getPath() + ".tmp"));
        down.url(url);
        down.listener(new OnDownloadListener() {
            @Override
            public void onStart(File file) {

            }

            @Override
            public void onEnd(File file) {

            }

            @Override
            public void onProgress(File file, int progress) {
                Log2.print(progress + " download");
            }

            @Override
            public void onComplete(File file) {
                NetworkUtil.discard("" + file.getPath());
                // Moves the finished download to apkFile. downloading is cleared, but apkFile is
                // kept for installApk.
                file.renameTo(apkFile);
                downloading = false;
                promptInstall();
            }

            @Override
            public void onError(File file, Exception exception) {
                // Any failure shows the message and clears both fields, so a later checkUpdate can
                // start again.
                ToastUtils.show("" + exception.getMessage());
                reset();
            }
        });
        down.start();
    }

    /**
     * Needs apkFile from checkUpdate; after reset it only logs and returns.
     */
    public void installApk() {
        if (apkFile == null) {
            Log2.print("apkfile is null");
            return;
        }
        XXPermissions.with(MainActivity.instance).permission(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                .request(new OnPermissionCallback() {
            @Override
            public void onDenied(List<String> permissions, boolean flag) {
                ToastUtils.show("");
            }

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // The installer starts only when every requested permission was granted, but reset
                // runs in either case.
                if (all) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri;//用于和其他APPs共享文件
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(MainActivity.instance, MainActivity.instance.getPackageName() + ".provider", apkFile);
                        //添加这一句表示对目标应用临时授权该Uri所代表的文件
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(apkFile);
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // NEW_TASK lets the installer activity start in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainActivity.instance.startActivity(intent);
                }
                reset();
            }
        });
    }
}
