/*
 * Base screen for the app. onCreate runs a fixed sequence: layout, title bar lookup, initView,
 * then initData, so subclasses find their views before loading data. The title bar is the first
 * TitleBar in the layout, found by depth-first search, and this activity handles its clicks. It
 * also forwards hint text to HintTextUtils and reads intent extras.
 */
package com.nordenia.tdprint.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;

import java.io.Serializable;

import app.hint.HintTextTarget;
import app.hint.HintTextUtils;
import app.hint.TitleBarFactory;

/**
 * Base of every screen: sets the layout (none when getLayoutId is 0), binds its title bar, then
 * runs initView and initData.
 */
public abstract class MyActivity extends BaseActivity implements HintTextTarget, TitleBarFactory {

    /**
     * Null when there is no layout or the layout contains no TitleBar.
     */
    public TitleBar titleBar;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId is called twice here, so it must return the same value each time.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            titleBar = createTitleBar((ViewGroup) findViewById(android.R.id.content));
            if (titleBar != null) {
                titleBar.setOnTitleBarListener(this);
            }
        }
        // initView runs even without a layout, so a subclass returning 0 has to build its views
        // there.
        initView();
        initData();
    }

    @Override
    public TitleBar createTitleBar(ViewGroup parent) {
        // Depth-first, in child order: the first TitleBar found wins, so one nested in the first
        // child beats a direct child that comes later.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TitleBar) {
                return (TitleBar) child;
            }
            if (child instanceof ViewGroup) {
                TitleBar bar = createTitleBar((ViewGroup) child);
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    public boolean getBoolean(String name) {
        // false when the extra is missing.
        return getIntent().getBooleanExtra(name, false);
    }

    public Serializable getSerializable(String name) {
        // null when the extra is missing.
        return getIntent().getSerializableExtra(name);
    }

    @Override
    public void setHintText(CharSequence text) {
        HintTextUtils.applyHintText(this, text);
    }

    @Override
    public void setHintRes(int resId) {
        HintTextUtils.applyHintRes(this, resId);
    }

    @Override
    public void onLeftClick(View view) {
        // The left title button acts like the back key.
        onBackPressed();
    }

    @Override
    public void onTitleClick(View view) {
    }

    @Override
    public void onRightClick(View view) {
    }
}
