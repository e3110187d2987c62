/*
 * Scans a code through the camera and returns its text to the caller. initView styles the title
 * bar, sets up the viewfinder overlay, builds a CaptureHelper tied to the surface and the overlay,
 * and starts scanning. On a decode, scanning stops and the text goes back as the "devCode" extra
 * with RESULT_OK. Pause, resume and destroy are passed on to the helper, which therefore has to
 * exist before those hooks run.
 */
package com.nordenia.tdprint.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import com.nordenia.tdprint.R;
import com.nordenia.tdprint.common.MyActivity;
import com.yt.android.zxing.view.ViewfinderView;

import com.google.zxing.Result;
import shared.capture.android.scan.helper.CaptureHelper;
import shared.capture.android.scan.listener.OnCaptureResultListener;
import com.hjq.bar.OnTitleBarListener;

/**
 * 相机扫描
 */
public class CaptureActivity extends MyActivity implements OnTitleBarListener {

    public SurfaceView surfaceView;

    public ViewfinderView viewfinderView;

    public CaptureHelper captureHelper;

    @Override
    public int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {

        titleBar.getTitleView().setTextColor(getResources().getColor(R.color.white));
        titleBar.getLeftView().setTextSize(20);
        surfaceView = findViewById(R.id.surface_view);
        viewfinderView = findViewById(R.id.viewfinder_view);

        configureViewfinder(viewfinderView);

        /** 初始化扫描 */
        initCapture();

        captureHelper.startScan();
    }

    /**
     * 初始化扫描
     */
    public final void initCapture() {
        // This must run after surfaceView and viewfinderView are found, since it reads the surface
        // holder and passes the overlay on.
        captureHelper=new CaptureHelper();
        
        // The scan type comes from the launching intent's "type" extra, defaulting to 1 when
        // absent.
        captureHelper.setType(getIntent().getIntExtra("type",1));
        captureHelper.setActivity(this);
        captureHelper.setSurfaceHolder(surfaceView.getHolder());
        captureHelper.setViewfinderView(viewfinderView);
        captureHelper.setOnCaptureResultListener(resultListener);
    }

    public void finishWithDevCode(String devCode) {
        // The launching intent is reused as the result, so its original extras travel back
        // together with devCode.
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("devCode", devCode);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Both light methods take a View, matching the signature of a layout onClick handler.
     */
    public void closeLight(View view) {
        captureHelper.closeLight();
    }

    public void openLight(View view) {
        captureHelper.openLight();
    }

    public OnCaptureResultListener resultListener = new OnCaptureResultListener() {
        @Override
        public void onCaptureResult(Result result) {
            // Scanning is stopped before the decoded text is returned and the screen closes.
            captureHelper.stopScan();
            /** 返回扫描到的内容 */
            finishWithDevCode(result.getText());
        }
    };

    @Override
    public void onLeftClick(View view) {
        // Going back sets no result, so the caller gets the default canceled outcome rather than a
        // devCode.
        onBackPressed();
    }


    @Override
    public void onRightClick(View view) {
    }


    @Override
    public void onTitleClick(View view) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These lifecycle hooks expect captureHelper to be non-null, which holds only once initView() has
        // run.
        captureHelper.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Like onDestroy, this calls captureHelper without a null check.
        captureHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        captureHelper.onResume();
    }

    /**
     * 配置镭射灯线
     */
    public final void configureViewfinder(ViewfinderView viewfinderView) {

        viewfinderView.setAnimatorDuretion(1500);
        viewfinderView.setConorColor(0xFFFFFFFF);
        viewfinderView.setCornorLength(60);
        // The ten colours share one blue base and vary only in alpha, rising from 10 to 90 and
        // then falling to 5, so the scan line is most opaque near its middle.
        viewfinderView.setLineColors(new int[]{
                Color.argb(10, 0x37, 0x97, 0xFF),
                Color.argb(30, 0x37, 0x97, 0xFF),
                Color.argb(50, 0x37, 0x97, 0xFF),
                Color.argb(70, 0x37, 0x97, 0xFF),
                Color.argb(90, 0x37, 0x97, 0xFF),
                Color.argb(70, 0x37, 0x97, 0xFF),
                Color.argb(50, 0x37, 0x97, 0xFF),
                Color.argb(30, 0x37, 0x97, 0xFF),
                Color.argb(10, 0x37, 0x97, 0xFF),
                Color.argb(5, 0x37, 0x97, 0xFF),
        });
        // Each percent matches the colour at the same index, for example 0.5 with alpha 90, so
        // both arrays need the same length.
        viewfinderView.setLinePercents(new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f});
    }
}
