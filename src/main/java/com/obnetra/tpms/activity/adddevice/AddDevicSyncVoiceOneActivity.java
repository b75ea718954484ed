/*
 * First screen of a multi-step sync flow: initView reads the MotorDetial parcel from the
 * "MOTOR_DETIAL" extra, and a tap on the next button forwards that same object under the same key
 * to AddDevicSyncVoiceTwoActivity. initData inflates the layout and finds the views that
 * initListener wires, so the views must exist before listeners are attached.
 */
package com.obnetra.tpms.activity.adddevice;

import android.content.Intent;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.widget.AppTitleBar;

public class AddDevicSyncVoiceOneActivity extends BaseActivity {

    private AppTitleBar titleBar;
    private TextView nextButton;
    private MotorDetial motorDetial;

    @Override
    public void initView() {
        motorDetial = getIntent().getParcelableExtra("MOTOR_DETIAL");
    }

    @Override
    protected void handleClick(int viewId) {
        switch (viewId) {
            case R.id.btn_next:
                Intent intent = new Intent(this, AddDevicSyncVoiceTwoActivity.class);
                intent.putExtra("MOTOR_DETIAL", motorDetial);
                startActivity(intent);
                // Finishing here keeps this step off the back stack, so pressing back on the next
                // screen does not return to it.
                finish();
                break;
        }
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_sync_voice_one);
        nextButton = (TextView) findViewById(R.id.btn_next);
        titleBar = (AppTitleBar) findViewById(R.id.titlebar);

    }

    @Override
    public void initListener() {
        // The left title action does nothing; only the right one closes the screen.
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                finish();
            }
        });
        nextButton.setOnClickListener(this);

    }
}
