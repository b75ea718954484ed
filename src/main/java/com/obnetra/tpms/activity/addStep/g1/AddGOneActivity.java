/*
 * First step of the G1 add flow: it makes sure Bluetooth is on before the user may go on, then
 * opens AddGTwoActivity with the device type this screen was started with. The title bar's left
 * and right buttons both just close the screen.
 */
package com.obnetra.tpms.activity.addStep.g1;

import android.content.Intent;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.util.BluetoothUtils;
import com.obnetra.tpms.widget.AppTitleBar;

public class AddGOneActivity extends BaseActivity {
    private TextView tv_next;
    private AppTitleBar title;
    private Intent intent;
    private TextView bluetoothNotice;
    private Intent jumpIntent;
    private String mDeviceType;

    @Override
    public void initView() {
        intent = getIntent();
        // May be null if the caller set no such extra; it is passed on to the next step unchanged
        // under the same key.
        mDeviceType = intent.getStringExtra("USER_DEVICE_TYPE");
    }

    @Override
    protected void handleClick(int id) {
        switch (id) {
            case R.id.tv_next:
                // When Bluetooth is off, the screen stays put, shows a notice and asks for
                // Bluetooth to be enabled; the user must tap again once it is on.
                if (!BluetoothUtils.isBluetoothEnabled()) {
                    bluetoothNotice.setText(getText(R.string.bluetoothoff));
                    BluetoothUtils.enableBluetooth();
                } else {
                    bluetoothNotice.setText("");
                    //跳转到g1步骤二
                    jumpIntent = new Intent(this, AddGTwoActivity.class);
                    jumpIntent.putExtra("USER_DEVICE_TYPE", mDeviceType);
                    startActivity(jumpIntent);
                    // Finishing removes this step from the back stack, so pressing back in step
                    // two does not return here.
                    finish();
                }
                break;
        }
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_add_gone_one);
        tv_next = (TextView) findViewById(R.id.tv_next);
        title = (AppTitleBar) findViewById(R.id.title);
        bluetoothNotice = (TextView) findViewById(R.id.showLBEId);
    }

    @Override
    public void initListener() {
        title.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                finish();
            }
        });
        tv_next.setOnClickListener(this);
    }
}
