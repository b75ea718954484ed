/*
 * Base class for the panels. It keeps the host activity and the application from attach time,
 * builds its view from a layout id, and offers hooks for start and resume. Subclasses supply the
 * layout id and the view, listener and click methods. Clicks on views that were given this
 * fragment as their listener reach handleClick by view id.
 */
package com.obnetra.tpms.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the realtime panels: inflates {@link #getLayoutId()} into {@link #rootView}, then runs
 * initView and initListener. onStartLoad and onResumeLoad run from onStart and onResume.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected View rootView;
    protected Activity activity;
    protected TpmsApplication app;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreateView, so activity and app are already set when initView and
        // initListener run. The casts assume the host is an Activity and the application is
        // TpmsApplication.
        activity = (Activity) context;
        app = (TpmsApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initView, so that subclasses can look up their child
        // views in it. attachToRoot is false because the fragment manager adds the returned view.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        initListener();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        onStartLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeLoad();
    }

    /**
     * Empty by default. Both hooks run on every start and every resume, not only the first, so
     * overrides must tolerate repeated calls.
     */
    protected void onStartLoad() {
    }

    protected void onResumeLoad() {
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void handleClick(int viewId);

    @Override
    public void onClick(View v) {
        handleClick(v.getId());
    }
}
