/*
 * Shows a fixed contact page from its layout, with no click handling of its own, and finishes when
 * the left title-bar button is pressed. initListener uses the titleBar that initData assigns, so
 * initData has to run first.
 */
package com.obnetra.tpms.activity.setting.helpecenter;

import com.obnetra.tpms.R;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.widget.AppTitleBar;

public class ContantUsAcitivity extends BaseActivity {

    private AppTitleBar titleBar;

    @Override
    public void initView() {

    }

    @Override
    protected void handleClick(int viewId) {

    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_contant_us);
        titleBar = (AppTitleBar) findViewById(R.id.titlebar);

    }

    @Override
    public void initListener() {
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                ContantUsAcitivity.this.finish();
            }

            @Override
            public void onRightClick() {
            }
        });
    }
}
