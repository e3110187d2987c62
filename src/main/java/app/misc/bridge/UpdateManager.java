package app.misc.bridge;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.nordenia.tdprint.R;
import com.nordenia.tdprint.activity.MainActivity;
import com.nordenia.tdprint.common.MyApplication;
import com.nordenia.tdprint.http.model.SoftWare;
import com.hjq.http.model.HttpMethod;

import app.bluetooth.Log2;
import app.bluetooth.NetworkUtil;

import app.widget.dialog.DialogImpl;
import app.widget.dialog.DialogListener;
import e.h.b.e.i;
import e.h.c.k.c_2;
import e.h.e.k;

import java.io.File;
import java.util.List;

public class UpdateManager implements i {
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

    private Boolean downloading;
    private File apkFile;

    public void checkUpdate(SoftWare softWare) {
        if (downloading) {
            k.a("");
            return;
        }
        String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/3D_Printer/up/";
        File file = new File(apkPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String apkName = apkPath + softWare.getSversion() + ".apk";
        apkFile = new File(apkName);

        if (apkFile.exists()) {
            promptInstall();
        } else {
            a(new PromptTask(this, softWare));
        }
    }

    private static class PromptTask implements Runnable {
        private final SoftWare ware;
        private final UpdateManager manager;

        private PromptTask(UpdateManager manager, SoftWare ware) {
            this.manager = manager;
            this.ware = ware;
        }

        @Override
        public void run() {
            new DialogImpl(MainActivity.context).setTitle("")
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
            public void onCancel(e.h.b.c_2 dialog) {
                task.manager.reset();
            }

            @Override
            public void onConfirm(e.h.b.c_2 dialog) {
                task.manager.downloading = true;
                task.manager.downloadApk(task.ware.getSurl(), task.manager.apkFile);
            }
        }
    }

    public void promptInstall() {
        a(new Runnable() {
            @Override
            public void run() {
                new DialogImpl(MainActivity.context).setTitle("")
                        .setMessage("下载完成，立即安装？")
                        .setConfirm("")
                        .setCancel(MyApplication.getContext().getString(R.string.common_cancel))
                        .setListener(new DialogListener() {
                            @Override
                            public void onCancel(e.h.b.c_2 dialog) {
                                reset();
                            }

                            @Override
                            public void onConfirm(e.h.b.c_2 dialog) {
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

    public void downloadApk(String utlStr, final File file) {
        c_2 down = e.h.c.b_2.b(MainActivity.activity);
        down.a(HttpMethod.GET);
        down.a(file);
        down.b(utlStr);
        down.a(new e.h.c.i.b_2() {
            @Override
            public void b(File file) {

            }

            @Override
            public void c(File file) {

            }

            @Override
            public void a(File file, int progress) {
                Log2.print(progress + " download");
            }

            @Override
            public void a(File file) {
                NetworkUtil.discard("" + file.getPath());
                downloading = false;
                promptInstall();
            }

            @Override
            public void a(File file, Exception exception) {
                k.a("" + exception.getMessage());
                reset();
            }
        });
        down.d();
    }

    public void installApk() {
        if (apkFile == null) {
            Log2.print("apkfile is null");
            return;
        }
        e.h.d.e_2 request = e.h.d.e_2.a(MainActivity.activity);
        request.a("android.permission.REQUEST_INSTALL_PACKAGES");
        request.a(new e.h.d.a_2() {
            @Override
            public void a(List<String> permissions, boolean flag) {
                k.a("");
            }

            @Override
            public void b(List<String> permissions, boolean all) {
                if (all) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri;//用于和其他APPs共享文件
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(MainActivity.context, MainActivity.context.getPackageName() + ".provider", apkFile);
                        //添加这一句表示对目标应用临时授权该Uri所代表的文件
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(apkFile);
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainActivity.context.startActivity(intent);
                }
                reset();
            }
        });
    }
}
