package app.misc.bridge;

import java.io.InputStream;
import java.util.Map;

/**
 * The reverse adapter: presents a platform android.webkit.WebResourceResponse as the external
 * engine's WebResourceResponse subclass. Each overridden getter reads straight from the platform
 * object on every call. wrap maps null to null, so a missing platform response stays missing
 * instead of becoming an empty wrapper.
 */
public class WebResponseWrapper extends com.tencent.smtt.export.external.interfaces.WebResourceResponse {
    private android.webkit.WebResourceResponse delegate;

    private WebResponseWrapper(android.webkit.WebResourceResponse delegate) {
        this.delegate = delegate;
    }

    public static WebResponseWrapper wrap(android.webkit.WebResourceResponse response) {
        if (response == null) {
            return null;
        }
        return new WebResponseWrapper(response);
    }

    @Override
    public InputStream getData() {
        return delegate.getData();
    }

    @Override
    public String getEncoding() {
        return delegate.getEncoding();
    }

    @Override
    public String getMimeType() {
        return delegate.getMimeType();
    }

    @Override
    public String getReasonPhrase() {
        return delegate.getReasonPhrase();
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        return delegate.getResponseHeaders();
    }

    @Override
    public int getStatusCode() {
        return delegate.getStatusCode();
    }
}
