/*
 * Shows the middle add step and, on next, passes the device type received from the previous page
 * on to AddGThreeActivity.
 */
package com.obnetra.tpms.activity.addStep.g1;

import android.content.Intent;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.util.BluetoothUtils;
import com.obnetra.tpms.widget.AppTitleBar;

public class AddGTwoActivity extends BaseActivity{
    private TextView nextButton;
    private AppTitleBar titleBar;
    private Intent intent;
    private String deviceType;

    @Override
    public void initData() {
        intent = getIntent();
        deviceType = intent.getStringExtra("USER_DEVICE_TYPE");
    }

    @Override
    protected void handleClick(int viewId) {
        switch (viewId) {
            case R.id.tv_next:
                // With Bluetooth off, a press only asks to enable it and the page stays; the user
                // presses again once it is on.
                if (!BluetoothUtils.isBluetoothEnabled()) {
                    BluetoothUtils.enableBluetooth();
                } else {
                    Intent intent = new Intent(this,AddGThreeActivity.class);
                    // The type is forwarded unchanged so the pairing page can check it against the
                    // type the device reports.
                    intent.putExtra("USER_DEVICE_TYPE", deviceType);
                    startActivity(intent);
                    // Finishing keeps this page off the back stack.
                    finish();
                }
                break;
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_add_gone_two);
        nextButton = (TextView) findViewById(R.id.tv_next);
        titleBar = (AppTitleBar) findViewById(R.id.title);
    }

    @Override
    public void initListener() {
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                AddGTwoActivity.this.finish();
            }

            @Override
            public void onRightClick() {
                AddGTwoActivity.this.finish();
            }
        });
        nextButton.setOnClickListener(this);
    }
}
