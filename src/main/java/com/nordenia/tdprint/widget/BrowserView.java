/*
 * WebView subclass used as the app's browser. The constructor enables JavaScript, DOM storage,
 * file and content access, and database and app caches in a webcache folder, and loads
 * cache-first. trimCache walks the x5 webview data folder, sums file sizes into cacheSize and,
 * past 100 MB, deletes IndexedDB and HTTP Cache files. BrowserChromeClient shows JavaScript alert,
 * confirm and prompt in the app's own dialogs, and serves file inputs after a storage permission
 * request, from CameraActivity for video types or else from a system chooser. BrowserViewClient
 * passes main-frame load errors to the four-argument onReceivedError.
 */
package com.nordenia.tdprint.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import com.nordenia.tdprint.R;
import com.nordenia.tdprint.activity.CameraActivity;
import com.nordenia.tdprint.activity.MainActivity;
import com.nordenia.tdprint.common.MyApplication;
import com.hjq.base.BaseActivity;
import com.hjq.base.action.ActivityAction;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.bluetooth.Log2;
import app.widget.dialog.DialogImpl;
import app.widget.dialog.DialogListener;
import app.widget.dialog.InputDialog;
import app.widget.dialog.InputDialogListener;
import com.hjq.base.BaseDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public final class BrowserView extends WebView implements ActivityAction {

    public BrowserView(Context context) {
        this(context, null);
    }

    /**
     * On Android 5.x (API 21 and 22) the context is wrapped in a ContextThemeWrapper carrying its
     * own theme; other versions get the context unchanged.
     */
    public static Context wrapContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Android 5.x 上使用特殊的上下文
            return new ContextThemeWrapper(context, context.getTheme());
        }
        return context;
    }

    public BrowserView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public BrowserView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The one-, two- and three-argument constructors all pass through wrapContext here;
        // calling the four-argument constructor directly skips the wrapping.
        this(wrapContext(context), attrs, defStyleAttr, 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public BrowserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        WebSettings settings = getSettings();
        // 允许获取内容
        settings.setAllowContentAccess(true);
        // 允许读取文件
        settings.setAllowFileAccess(true);

        // support Geolocation
        settings.setGeolocationEnabled(true);
        // support save form data
        settings.setSaveFormData(true);
        // support JavaScript
        settings.setJavaScriptEnabled(true);
        // support open new windows in javascript
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // support auto load images
        settings.setLoadsImagesAutomatically(true);
        // support DOM storage API
        settings.setDomStorageEnabled(true);
        // Cache-first mode: cached resources are used even when expired, and the network is used
        // only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        settings.setGeolocationEnabled(true);

        settings.setDatabaseEnabled(true);

        // Database and app cache share one folder, webcache under the app's files directory, read
        // through the MyApplication singleton, which must exist before this view is built.
        String cacheDirPath = MyApplication.getInstance().getFilesDir().getAbsolutePath()+"/"+"webcache";

        Log2.log("cache edir "+cacheDirPath);

        settings.setDatabasePath(cacheDirPath);
        //设置  Application Caches 缓存目录
        settings.setAppCachePath(cacheDirPath);
        // 100*1024*1024 = 104,857,600 bytes, the same limit trimCache checks against.
        settings.setAppCacheMaxSize(100*1024*1024);
        //开启 Application Caches 功能
        settings.setAppCacheEnabled(true);

        settings.setLoadWithOverviewMode(true);

        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * Running byte total filled by accumulateSize; trimCache resets it to 0 before each walk.
     */
    public Long cacheSize=0L;


    /**
     * 遍历缓存的文件，累加文件大小
     *
     * @param dir 目录
     */
    public void  accumulateSize(File dir) {
        // Files add their length and directories recurse into each entry, so the total covers the
        // whole tree; a missing path adds nothing.
        if (!dir.exists()) {
            return;
        }

        if (dir.isFile()) {
            Log2.log("file path "+dir.getAbsolutePath()+" "+dir.length());
            cacheSize =cacheSize+ dir.length();
        } else if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i=0;i<files.length;i++) {
                accumulateSize(files[i]);
            }
        }
    }
    /**
     * Recurses like accumulateSize but deletes only files whose absolute path contains IndexedDB
     * or HTTP Cache; other files and all directories stay in place.
     */
    public void   deleteCacheFiles(File dir) {
        if (!dir.exists()) {
            return ;
        }
        if (dir.isFile()) {
            if(dir.getAbsolutePath().contains("IndexedDB")||dir.getAbsolutePath().contains("HTTP Cache")){
                Log2.log("delete file path " + dir.getAbsolutePath() + " " + dir.length());
                dir.delete();
            }
        } else if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i=0;i<files.length;i++) {
                deleteCacheFiles(files[i]);
            }
        }
    }

    @Override
    public String getUrl() {
        // Prefers the original URL the current page was requested with, before any redirects, and
        // falls back to the current URL when that is null.
        String url = super.getOriginalUrl();
        if (url != null) {
            return url;
        }
        return super.getUrl();
    }

    /**
     * The typed setters below call the same superclass methods; these overrides only add the
     * deprecation mark.
     */
    @Deprecated
    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
    }

    @Deprecated
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
    }

    public void setBrowserViewClient(BrowserViewClient client) {
        super.setWebViewClient(client);
    }

    public void setBrowserChromeClient(BrowserChromeClient client) {
        super.setWebChromeClient(client);
    }

    /**
     * Does not clear the cache outright: it runs trimCache, which deletes only when the size check
     * passes.
     */
    public void clearCache() {
        trimCache();
    }

    public final void trimCache() {

        // Reset first, or totals from earlier calls would add up and pass the limit too soon.
        cacheSize=0L;


        // Walks the x5 webview data folder under the app's data directory, not the webcache folder
        // set in the constructor.
        File allFile=new File("/data/user/0/com.nordenia.tdprint/app_x5webview");


        Log2.log("file "+allFile.getAbsolutePath());

        accumulateSize(allFile);
        Log2.log("allFile len "+cacheSize);
        // 缓存超过 100MB 时清理
        if(cacheSize>100*1024*1024) {
            // Runs only above 104,857,600 bytes; exactly 100 MB keeps everything.
            deleteCacheFiles(allFile);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // In the WebView API, resumeTimers and pauseTimers act on the JavaScript timers of all
        // WebViews in the process, not only this one.
        resumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseTimers();
    }


    /**
     * 移除当前的 WebView 并销毁
     */
    public void destroyWebView() {
        ((ViewGroup) getParent()).removeView(this);
        // Precondition: the view must have a ViewGroup parent, because the line above casts
        // getParent() and removes the view from it.
        clearHistory();
        stopLoading();
        // Loading about:blank replaces the current page before teardown so its content no longer
        // runs.
        loadUrl("about:blank");
        // Clearing both clients stops callbacks into app code during teardown; destroy comes last
        // because the view cannot be used after it.
        setBrowserChromeClient(null);
        setBrowserViewClient(null);
        removeAllViews();
        destroy();
    }

    /**
     * Forwards only main-frame errors to the four-argument onReceivedError, with the error code,
     * description text and failing URL taken from the request and error objects; failures of
     * images, scripts and other subresources go no further.
     */
    public static class BrowserViewClient extends WebViewClient {

        public String homeUrl = "https://3d.example";

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            throw null;
        }
    }

    /**
     * {@link WebChromeClient}
     */
    public static class BrowserChromeClient extends WebChromeClient {

        /**
         * Set once in the constructor and never null; the dialogs use its context and the file
         * chooser its activity.
         */
        public final BrowserView browserView;

        public BrowserChromeClient(BrowserView view) {
            // A null view is rejected here so every later callback can read browserView without
            // checks.
            if (view == null) {
                throw new IllegalArgumentException("are you ok?");
            }
            browserView = view;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The JsResult is confirmed only when the dialog is dismissed, so the page's script
            // waits until then; returning true tells the WebView the app handles the alert.
            try {
                final DialogImpl dialog = new DialogImpl(browserView.getContext());
                dialog.setIcon(R.drawable.warning_ic);
                dialog.setMessage(message);
                dialog.setOnDismissListener(baseDialog -> result.confirm());
                dialog.show();
            }catch (Exception e){
                Log2.log("error",e.getMessage()+" "+message);
            }

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            Log2.log("alert","confirm");
            final DialogImpl dialog = new DialogImpl(browserView.getContext());
            dialog.setMessage(message);
            // Not cancelable, so the dialog closes only through its buttons, which map to
            // result.cancel and result.confirm.
            dialog.setCancelable(false);
            dialog.setListener(new DialogListener() {
                @Override
                public void onCancel(BaseDialog baseDialog) {
                    result.cancel();
                }

                @Override
                public void onConfirm(BaseDialog baseDialog) {
                    result.confirm();
                }
            });
            dialog.show();
            return true;
        }


        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {

            // The prompt's default value prefills the input; confirming hands the edited text to
            // result.confirm, cancelling calls result.cancel.
            InputDialog dialog = new InputDialog(browserView.getContext());
            dialog.setContent(defaultValue);
            dialog.setMessage(message);
            dialog.setListener(new InputDialogListener() {
                @Override
                public void onConfirm(BaseDialog baseDialog, String text) {
                    result.confirm(text);
                }

                @Override
                public void onCancel(BaseDialog baseDialog) {
                    result.cancel();
                }
            });
            dialog.show();

            // 返回 true 表示使用 App 自带样式
            return true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {

            // Only a BaseActivity host can serve the chooser, since openFileChooser needs its
            // result API; other hosts are only logged.
            final Activity activity = browserView.getActivity();
            if (!(activity instanceof BaseActivity)) {

                Log2.log("is not baseactivate");
                return true;
            }else {
                // Storage read and write permissions are requested before any picker opens; the
                // callbacks below run after the user answers.
                XXPermissions request = XXPermissions.with(activity);
                request.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                request.request(new OnPermissionCallback() {

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // 取消文件选择的回调
                                filePathCallback.onReceiveValue(null);
                                // never is true when a permission was permanently denied, so the
                                // app's permission settings page is opened instead of asking
                                // again.
                                if (never) {
                                    ToastUtils.show(R.string.common_permission_fail);
                                    XXPermissions.startPermissionActivity(activity);
                                } else {
                                    ToastUtils.show(R.string.common_permission_hint);
                                }
                            }

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // all is false when only some permissions were granted; that case also sends null
                // back to the page.
                if (all) {

                    String[] types = fileChooserParams.getAcceptTypes();
                    Log2.log("tag", Arrays.toString(types));
                    if (Arrays.asList(types).contains("video/*")) {
                        // Uses the static MainActivity.instance rather than the host activity, so
                        // that static must be set.
                        CameraActivity.startCapture(MainActivity.instance, true, new CameraActivity.CaptureCallback() {
                            @Override
                            public void onCaptured(File file) {
                                // The Uri lookup runs on a new thread after a one-second sleep,
                                // and the callback is invoked from that thread; any exception
                                // sends null to the page instead.
                                new Thread(new Runnable() {
                                    @Override

                                    public void run() {
                                        try {
                                            Thread.sleep(1000);
                                            Log2.log("TAG", file.getPath());
                                            Uri[] uris = {getMediaUri(MainActivity.instance, file)};
                                            filePathCallback.onReceiveValue(uris);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log2.log("TAG", e.getMessage());
                                            filePathCallback.onReceiveValue(null);
                                        }
                                    }
                                }).start();

                            }

                            @Override
                            public void onCancel() {
                                filePathCallback.onReceiveValue(null);
                                Log2.log("TAG", "no image===");
                            }
                        });
                    } else {
                        openFileChooser((BaseActivity) activity, filePathCallback, fileChooserParams);
                    }
                } else {
                    filePathCallback.onReceiveValue(null);
                }
            }
        });
    }
        // Returning true takes over the request; the page gets its files later through
        // filePathCallback.
        return true;
    }

        /**
         * Looks up the MediaStore images row whose DATA column equals the file's absolute path and
         * builds a content URI from its id. If there is no such row and the file exists, it
         * inserts a row with that path and returns the URI the resolver gives back. It returns
         * null when no row is found and the file is missing.
         */
        public static Uri getMediaUri(Context context, File file) {
            String path = file.getAbsolutePath();
            Uri imageUri = null;
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    ,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[]{path}, null);

            if (cursor != null && cursor.moveToFirst()) {
                // The id is appended as a path segment to the external images base URI, so id 42
                // ends in media/42.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

                Uri baseUri = Uri.parse("content://media/external/images/media");
                imageUri = Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, path);
                    // Only DATA is set; the resolver's return value, null included, is passed back
                    // unchanged.
                    imageUri = context.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
            // Closed on both the found and not-found paths, after any id has been read.
            if (cursor != null) {
                cursor.close();
            }

            return imageUri;
        }



        /**
         * 打开本地文件选择器
         *
         * @param valueCallback 文件选择器的回调
         */
        public final void openFileChooser(BaseActivity baseActivity,ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {

            // Starts from the intent the WebView built for this input, then adds MIME types and
            // the multiple-selection flag.
            Intent intent = fileChooserParams.createIntent();
            String[] acceptTypes = fileChooserParams.getAcceptTypes();

            // MIME types are added only when the first accept type is present and non-empty;
            // otherwise the intent keeps the type it was built with.
            if (acceptTypes != null && acceptTypes.length > 0 && acceptTypes[0] != null &&
                    !"".equals(acceptTypes[0])) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes);
            }
            // Multiple selection is allowed only for inputs in MODE_OPEN_MULTIPLE.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams
                    .getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);


            // Uses BaseActivity's callback form of startActivityForResult, so the result arrives
            // in the lambda below with the chooser's title shown.
            baseActivity.startActivityForResult(Intent.createChooser(intent,
                    fileChooserParams.getTitle()), (resultCode, data)-> {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A single pick arrives through getData; several picks arrive as ClipData and
                    // are copied into an array of the same size. Cancel, a non-OK code or null
                    // data leave results null.
                    Uri uri = data.getData();
                    if (uri != null) {
                        results = new Uri[]{uri};
                    } else {
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                results[i] = clipData.getItemAt(i).getUri();
                            }
                        }
                    }
                }
                // Called for every result, null included, so the page's pending file input gets an
                // answer.
                valueCallback.onReceiveValue(results);
            });
        }
    }
}
