/*
 * Shows fixed terms-of-service content from its layout and closes when the left title-bar button
 * is pressed, while the right button does nothing. initData must run before initListener, because
 * the listener is attached to the titleBar that initData looks up.
 */
package com.obnetra.tpms.activity.setting.helpecenter;

import com.obnetra.tpms.R;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.widget.AppTitleBar;

public class TermsOfServiceActivity extends BaseActivity {
    private AppTitleBar titleBar;
    @Override
    public void initView() {

    }

    @Override
    protected void handleClick(int viewId) {

    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_terms_service);

        titleBar = (AppTitleBar) findViewById(R.id.titlebar);
    }

    @Override
    public void initListener() {
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                TermsOfServiceActivity.this.finish();
            }

            @Override
            public void onRightClick() {
            }
        });

    }
}
