// Stand-in for the capture library's result listener: only the member this app calls.
package shared.capture.android.scan.listener;

import com.google.zxing.Result;

public interface OnCaptureResultListener {
    void onCaptureResult(Result result);
}
