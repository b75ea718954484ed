/*
 * Acts as a menu whose three rows open the feedback, contact and about screens, and it closes on
 * the left title-bar button. initData inflates the layout and finds the rows. initListener
 * registers them with this activity as click listeners, and handleClick maps each row id to the
 * screen it starts.
 */
package com.obnetra.tpms.activity.setting.helpecenter;

import android.content.Intent;
import android.widget.RelativeLayout;

import com.obnetra.tpms.R;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.widget.AppTitleBar;

public class HelpCenterActivity extends BaseActivity {

    private RelativeLayout feedbackLayout;
    private RelativeLayout contactLayout;
    private RelativeLayout aboutLayout;
    private AppTitleBar titleBar;

    @Override
    public void initView() {

    }

    @Override
    protected void handleClick(int viewId) {
        // Each case starts a new activity on top of this one without finishing it, so going back
        // returns here; an id that matches no case does nothing.
        switch (viewId) {
            case R.id.rl_feedback:
                startActivity(new Intent(this, FeedBackAcitivity.class));
                break;
            case R.id.rl_contant:
                startActivity(new Intent(this, ContantUsAcitivity.class));
                break;
            case R.id.rl_about:
                startActivity(new Intent(this, AboutUsAcitivity.class));
                break;
        }

    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_help_center);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
        contactLayout = (RelativeLayout) findViewById(R.id.rl_contant);
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
        titleBar = (AppTitleBar) findViewById(R.id.titlebar);

    }

    @Override
    public void initListener() {
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                HelpCenterActivity.this.finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        // Registration order does not matter, since handleClick tells the rows apart only by view
        // id.
        aboutLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);

    }
}
