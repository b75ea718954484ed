/*
 * Shows the app version and an underlined terms-of-service link that opens the terms screen, and
 * the left title-bar button closes the screen. initData inflates the layout and looks up the views
 * that initView and initListener read, so initData must run before both of them.
 */
package com.obnetra.tpms.activity.setting.helpecenter;

import android.content.Intent;
import android.graphics.Paint;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.util.ServiceUtils;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.widget.AppTitleBar;

public class AboutUsAcitivity extends BaseActivity {

    private TextView serviceLink;
    private TextView versionText;
    private String versionName;
    private AppTitleBar titleBar;

    @Override
    public void initView() {
        versionName = ServiceUtils.getVersionName(this);
        // The text reads as V, a space, then the version name from ServiceUtils; a version name of
        // 1.2 shows as V 1.2.
        versionText.setText("V" + " " + versionName);
    }

    @Override
    protected void handleClick(int viewId) {
        switch (viewId) {
            case R.id.tv_service:
                startActivity(new Intent(this, TermsOfServiceActivity.class));
                break;
        }
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_about_us);
        versionText = (TextView) findViewById(R.id.tv_app_version);
        serviceLink = (TextView) findViewById(R.id.tv_service);
        // setFlags replaces every paint flag with the underline flag alone, which is why
        // anti-aliasing is switched back on in the next line.
        serviceLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        serviceLink.getPaint().setAntiAlias(true);
        serviceLink.setText(getResources().getString(R.string.about_us_contract));
        titleBar = (AppTitleBar) findViewById(R.id.titlebar);
    }

    @Override
    public void initListener() {
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                AboutUsAcitivity.this.finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        serviceLink.setOnClickListener(this);

    }
}
