// Stand-in for the hjq base library's BaseActivity: only the members this app calls.
package com.hjq.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.hjq.base.action.ActivityAction;
import com.hjq.base.action.HandlerAction;
import com.hjq.permissions.XXPermissions;

import java.util.Random;

public abstract class BaseActivity extends Activity implements ActivityAction, HandlerAction {
    public interface OnActivityCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final SparseArray<OnActivityCallback> callbacks = new SparseArray<>();

    @Override
    public Context getContext() {
        return this;
    }

    public void startActivityForResult(Intent intent, OnActivityCallback callback) {
        Random random = new Random();
        int code;
        do {
            code = random.nextInt(1 << 16);
        } while (callbacks.get(code) != null);
        callbacks.put(code, callback);
        startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        OnActivityCallback callback = callbacks.get(requestCode);
        if (callback != null) {
            callbacks.remove(requestCode);
            callback.onActivityResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XXPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
