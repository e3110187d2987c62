/*
 * Adapts a request object from an external WebView engine to the platform
 * android.webkit.WebResourceRequest interface, so code written against the platform type can
 * handle it. Each overridden getter forwards straight to the wrapped object, with no caching or
 * conversion. Requires API 21, where the platform interface first appears. wrap does no null
 * check, so a null request fails on the first getter call.
 */
package app.misc.bridge;

import android.annotation.TargetApi;
import android.net.Uri;

import java.util.Map;

@TargetApi(21)
public class WebRequestWrapper implements android.webkit.WebResourceRequest {
    private com.tencent.smtt.export.external.interfaces.WebResourceRequest delegate;

    private WebRequestWrapper(
            com.tencent.smtt.export.external.interfaces.WebResourceRequest delegate) {
        this.delegate = delegate;
    }

    public static WebRequestWrapper wrap(
            com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        return new WebRequestWrapper(request);
    }

    @Override
    public String getMethod() {
        return delegate.getMethod();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return delegate.getRequestHeaders();
    }

    @Override
    public Uri getUrl() {
        return delegate.getUrl();
    }

    @Override
    public boolean hasGesture() {
        return delegate.hasGesture();
    }

    @Override
    public boolean isForMainFrame() {
        return delegate.isForMainFrame();
    }

    @Override
    public boolean isRedirect() {
        return delegate.isRedirect();
    }
}
