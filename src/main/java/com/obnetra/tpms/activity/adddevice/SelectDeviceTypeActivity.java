/*
 * Lets the user pick a motorcycle kind and passes it on to the ID learning screen. initData looks
 * up the three labels and the title bar, and initListener wires them up, so initData must run
 * first. handleClick turns the clicked label into a number and starts the learning screen with it
 * as the MOTOR_TYPE extra.
 */
package com.obnetra.tpms.activity.adddevice;

import android.content.Intent;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.widget.AppTitleBar;

public class SelectDeviceTypeActivity extends BaseActivity {
    private AppTitleBar titleBar;
    private TextView scooterText, racingText, cycleText;
    private int motorType;

    @Override
    public void initView() {

    }

    @Override
    protected void handleClick(int id) {
        // Scooter maps to 1, racing to 2 and cycle to 3. An unmatched id leaves motorType at its
        // last value, which is 0 before any pick.
        switch (id) {
            case R.id.tv_scooter:
                motorType = 1;
                break;
            case R.id.tv_racing:
                motorType = 2;
                break;
            case R.id.tv_cycle:
                motorType = 3;
                break;
        }
        Intent it = new Intent(SelectDeviceTypeActivity.this, AddDeviceLearnIDActivity.class);
        it.putExtra("MOTOR_TYPE", motorType);
        // This screen is not finished, so Back from the learning screen returns here.
        startActivity(it);
    }


    @Override
    public void initData() {
        setContentView(R.layout.activity_add_device_select_type);
        cycleText = findViewById(R.id.tv_cycle);
        racingText = findViewById(R.id.tv_racing);
        scooterText = findViewById(R.id.tv_scooter);
        titleBar = findViewById(R.id.titlebar);
    }

    @Override
    public void initListener() {
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        scooterText.setOnClickListener(this);
        racingText.setOnClickListener(this);
        cycleText.setOnClickListener(this);
    }
}
