/*
 * Base class for the screens: it fixes the start-up order and routes clicks to a single handler by
 * view id.
 */
package com.obnetra.tpms.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of every screen: sets {@link #app} and then runs initData, initView and initListener in
 * that order. Clicks of views given {@code this} as listener arrive in {@link #handleClick}.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected TpmsApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the three init hooks so that subclasses can use app inside any of them.
        // The cast throws unless the application class is TpmsApplication.
        app = (TpmsApplication) getApplication();
        initData();
        initView();
        initListener();
    }

    public abstract void initData();

    public abstract void initView();

    public abstract void initListener();

    /**
     * By default every click is ignored; a subclass overrides this and switches on the id.
     */
    protected void handleClick(int viewId) {
    }

    @Override
    public void onClick(View v) {
        handleClick(v.getId());
    }

    protected int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    protected int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }
}
