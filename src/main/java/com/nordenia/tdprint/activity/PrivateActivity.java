/*
 * Gates app startup on privacy consent, then starts push and the X5 web core before opening
 * MainActivity. initData reads the "hasus" preference: a value of 1 goes straight to
 * enterMainActivity, and anything else shows a non-cancelable consent dialog whose accept button
 * stores 1 and proceeds. enterMainActivity starts MainActivity without waiting for X5. Readiness
 * is reported later through the static MainActivity.x5Listener: after a delay on x86, or through
 * preInitCallback, checkDownload and the TbsListener retry loop, or by restarting the process
 * after a core install. The retryCount and dialog fields are shared across these callbacks.
 */
package com.nordenia.tdprint.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.JPushInterface;

import com.nordenia.tdprint.R;
import com.nordenia.tdprint.common.MyActivity;
import com.nordenia.tdprint.common.MyApplication;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;

import app.bluetooth.Log2;
import app.bluetooth.PrefsUtil;
import app.core.base.widget.dialog.ConfirmDialog;
import app.core.base.widget.dialog.ConfirmListener;
import com.hjq.base.BaseDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class PrivateActivity extends MyActivity {
    /**
     * Set from d.create() before show(), and onPositive dismisses through this field rather than
     * its parameter, so it has to be assigned before any tap can arrive.
     */
    public BaseDialog dialog;
    public String privacyPolicyText = "欢迎使用语音造物!在您使用语音造物服务之前，请仔细阅读《隐私政策》和《用户服务协议》，帮助您了解我们为您提供的服务，及收集、处理个人信息的方式。我们将按照法规要求，采取相应安全措施，尽力保护您的个人信息安全可控。\n" +
            "\n" +
            "点击“我同意”按钮代表您已同意前述协议及以下约定。\n" +
            "\n" +
            "1.我们可能会申请系统设备权限收集手机设备标识等信息，以及收集其他设备信息如网络设备硬件地址、日志信息，用于识别设备，并申请存储权限，用于下载及缓存相关文件。\n" +
            "2.我们可能会申请位置权限，用于完成安全保障服务及基于地理位置的服务(LBS)等相关功能。\n" +
            "3.为了帮助您完成注册成为语音造物用户、提供问题诊断排查服务，我们可能会申请电话权限、设备权限。\n" +
            "4.为了向您提供语音造物功能、扫描二维码功能时，我们会向您申请摄像头以及麦克风权限。\n" +
            "5.为了向您提供消息推送功能，应用可能会通过自启动的方式，保证您能及时收到推送消息。\n" +
            "6.上述权限以及摄像头、麦克风、相册、存储空间、GPS等敏感权限均不会默认或强制开启收集信息。\n" +
            "7.您有权拒绝本协议，但由于未获取必要的授权与信息，我们将无法为您提供完整服务。\n";

    @Override
    public void initView() {

    }

    public void showMessage(String msg) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_private;
    }
    @Override
    public void initData() {
        // 用户已同意过协议时直接进入主界面
        int hasUs = (Integer)PrefsUtil.getPreference(getAppContext(),"hasus", 0);
        Log2.log("hasua "+hasUs);

        // Only exactly 1 skips the dialog. The default 0, or any other stored value, shows it
        // again.
        if (hasUs==1)
            enterMainActivity();
        else {
            ConfirmDialog d = new ConfirmDialog(this);
            d.setTitle("温馨提示");
            d.setMessage(privacyPolicyText);
            d.setPositiveButton("我同意");
            d.setNegativeButton("拒绝");
            d.setCancelable(false);
            d.setListener(new ConfirmListener() {
                @Override
                public void onPositive(BaseDialog dialog) {
                    PrivateActivity.this.dialog.dismiss();

                    PrefsUtil.setPreference(getAppContext(),"hasus", 1);
                    enterMainActivity();
                }

                @Override
                public void onNegative(BaseDialog dialog) {
                    // Rejecting stores nothing in "hasus", so the consent dialog is shown again on
                    // the next start.
                    setHintText("需要获取您的同意才能继续使用语音造物");
                }
            });
            d.setCanceledOnTouchOutside(false);
            dialog = d.create();
            dialog.show();
        }
    }
    public void initPush()
    {
         //可以选择关闭极光推送的调试日志
        JPushInterface.setDebugMode(false);
        
        // 禁止唤醒其他应用的功能
        JCoreInterface.setWakeEnable(getAppContext(), false);
        
        JPushInterface.init(MyApplication.getContext());
    }
    public void initX5Core()
    {
        // On x86 the X5 SDK is not touched at all. Readiness is signalled after 2 seconds from a
        // background thread, so onX5Ready runs off the main thread here.
        if (isX86Cpu()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MainActivity.x5Listener.onX5Ready();
                }
            }).start();
        } else {
            // The listener is registered before canLoadX5 and initX5Environment, so download and
            // install events triggered by those calls and by checkDownload reach it.
            QbSdk.setTbsListener(new TbsListener() {
                @Override
                public void onDownloadFinish(int i) {
                    Log2.log("    内核下载完成 " + i + " "+retryCount);

                    // Each NONEEDTODOWN_ERROR triggers another checkDownload. On the 11th in a row
                    // the counter resets and startup proceeds as if X5 were ready.
                    if (i == TbsListener.ErrorCode.NONEEDTODOWN_ERROR) {
                        retryCount++;
                        if (retryCount > 10) {
                            retryCount = 0;
                            MainActivity.x5Listener.onX5Ready();
                        } else {
                            checkDownload();
                        }
                    } else if (i == TbsListener.ErrorCode.DOWNLOAD_SUCCESS) {
                        // A successful download clears the retry count but does not signal
                        // readiness. That path continues through onInstallFinish.
                        retryCount = 0;
                        showMessage("download ok");
                    }
                }

                @Override
                public void onDownloadProgress(int i) {
                    Log2.log("   内核下载进度:" + i);
                }

                @Override
                public void onInstallFinish(int i) {
                    Log2.log("    内核安装完成");
                    try {
                        // Blocks whichever thread delivers this callback for 3 seconds, then
                        // restartApp kills the process, so onX5Ready is never called on this path.
                        Thread.sleep(3000);
                    } catch (Exception e) {
                        Log.e("aaa", "ttt");
                    }
                    showMessage("初始化完成，正在重启");
                    restartApp();
                }
            });

            // When X5 is already loadable, only a message is shown and initX5Environment is not
            // called on this branch.
            if (QbSdk.canLoadX5(getAppContext())) {
                Log2.log("X5 is installed");
                showMessage("x5 installed");
            } else {
                Log2.log("no x5");

                //允许在非WiFi网络下下载内核
                QbSdk.setDownloadWithoutWifi(true);

                HashMap<String, Object> map = new HashMap<>();
                map.put("use_speedy_classloader", true);
                map.put("use_dexloader_service", true);
                // The settings map must be applied before initX5Environment below for it to take
                // effect on this initialisation.
                QbSdk.initTbsSettings(map);

                // Starts the async init. Its result comes back in
                // preInitCallback.onViewInitFinished, which may start the checkDownload loop.
                QbSdk.initX5Environment(getAppContext(), preInitCallback);
            }
        }
    }
    public void enterMainActivity()
    {
        initPush();

        // initX5Core returns immediately on both branches, and the X5 work continues on other
        // threads or callbacks after MainActivity has been started below.
        initX5Core();

        Intent i = new Intent();
        i.setClass(this,MainActivity.class);
        startActivity(i);

    }

    public QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
        @Override
        public void onCoreInitFinished() {
            Log2.log("init core finished");
        }

        @Override
        public void onViewInitFinished(boolean b) {
            Log2.log(" onViewInitFinished is " + b);

            // false leads to checkDownload, which re-runs initX5Environment with this same
            // callback. This repeats until it reports true or the NONEEDTODOWN_ERROR limit is hit.
            if (!b)
                checkDownload();
            else {
                showMessage("init ok " + b);
                MainActivity.x5Listener.onX5Ready();
            }
        }
    };

    public void checkDownload() {
        Log2.log("checkDownload");

        // The needDownload result b is only logged. startDownload and a fresh initX5Environment
        // run whatever b and i are.
        TbsDownloader.needDownload(getAppContext(), true, true, new TbsDownloader.TbsDownloaderCallback() {
            @Override
            public void onNeedDownloadFinish(boolean b, int i) {
                Log2.log(b + " 123 " + i);

                TbsDownloader.startDownload(getAppContext());

                QbSdk.initX5Environment(getAppContext(), preInitCallback);
            }
        });
    }

    /**
     * Counts consecutive NONEEDTODOWN_ERROR results. It goes back to 0 after a DOWNLOAD_SUCCESS or
     * once it exceeds 10, so at most 10 checkDownload retries happen per run of
     * NONEEDTODOWN_ERROR.
     */
    public int retryCount=0;

    public Context getAppContext()
    {
        return MyApplication.getContext();
    }

    public void restartApp(){
        //通过启动Activity的方法来重启app
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Starts the package's own launch activity with CLEAR_TOP and then kills the current
        // process, so the relaunched activity comes up in a fresh process.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    public boolean isX86Cpu() {
        boolean result = false;
        // Splits the comma-separated ABI list. For example, "x86_64,x86" becomes ["x86_64","x86"],
        // and the second entry matches. A list of only "x86_64" does not match, because the
        // comparison is exact.
        final String[] arr = getSystemProperty("ro.product.cpu.abilist", ",");
        // A null array (reflection failed) and an empty array (property unset) both fall to the
        // else branch and give false.
        if (arr != null && arr.length > 0) {
            for (String s : arr) {
                if (s.equals("x86")) {
                    Log2.log("x86 cpu");
                    result = true;
                    break;
                }
            }
        } else {
            result = false; // 无值的时候默认不是x86
        }
        return result;
    }

    // 通过反射读取系统属性并按分隔符拆分
    public final String[] getSystemProperty(String key, String reg) {
        String[] cpuAbis = null;
        String cpuAbi;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            // The first invoke argument is ignored because SystemProperties.get is static. The
            // returned string is then split by the caller's regex.
            cpuAbi = (String) method.invoke(clazz, key);

            if (cpuAbi.isEmpty())
                return new String[]{};

            return cpuAbi.split(reg);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached only when a reflection exception was caught, and it returns null because cpuAbis
        // is never reassigned.
        return cpuAbis;
    }
}
