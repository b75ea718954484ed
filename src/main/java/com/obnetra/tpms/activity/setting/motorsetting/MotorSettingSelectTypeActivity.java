/*
 * Lets the user pick one of three motor types (1 scooter, 2 racing, 3 cycle) and returns the
 * choice to the caller under the USER_DEVICE_TYPE extra. initView reads the current type from the
 * starting intent and highlights its label. A tap on any of the three labels sets the type and
 * finishes at once with RESULT_OK. Leaving through the title bar finishes without setting a
 * result.
 */
package com.obnetra.tpms.activity.setting.motorsetting;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.widget.AppTitleBar;

public class MotorSettingSelectTypeActivity extends BaseActivity {

    private AppTitleBar titleBar;

    private TextView tvRacing, tvScooter, tvCycle;

    /**
     * Starts as the incoming type, is overwritten by the tapped label, and is the value sent back.
     */
    private int selectedType;

    @Override
    public void initView() {
        // A missing extra gives 0, which matches no case in updateTypeColor, so no label is
        // highlighted; a caller passing 4 gets the same result.
        selectedType = getIntent().getIntExtra("USER_DEVICE_TYPE", 0);
        updateTypeColor(selectedType);
    }

    private void updateTypeColor(int type) {
        // Highlights the matching label and greys the other two. Values outside 1 to 3 change no
        // colours and leave selectedType as it was.
        switch (type) {
            //滑板车
            case 1:
                tvScooter.setTextColor(getResources().getColor(R.color.text_color_learn_method_select));
                tvRacing.setTextColor(getResources().getColor(R.color.text_color_pure_three));
                tvCycle.setTextColor(getResources().getColor(R.color.text_color_pure_three));
                selectedType = 1;
                break;
            //竞速
            case 2:
                tvScooter.setTextColor(getResources().getColor(R.color.text_color_pure_three));
                tvRacing.setTextColor(getResources().getColor(R.color.text_color_learn_method_select));
                tvCycle.setTextColor(getResources().getColor(R.color.text_color_pure_three));
                selectedType = 2;
                break;
            case 3:
                tvScooter.setTextColor(getResources().getColor(R.color.text_color_pure_three));
                tvRacing.setTextColor(getResources().getColor(R.color.text_color_pure_three));
                tvCycle.setTextColor(getResources().getColor(R.color.text_color_learn_method_select));
                selectedType = 3;
                break;
        }
    }

    @Override
    protected void handleClick(int id) {

        // An id other than the three labels keeps the incoming selectedType, and that value is
        // still returned below. Example: opened with 2, tapping the cycle label returns 3.
        switch (id) {
            case R.id.tv_cycle:
                selectedType = 3;
                break;
            case R.id.tv_racing:

                selectedType = 2;
                break;
            case R.id.tv_scooter:

                selectedType = 1;
                break;
            default:
                break;
        }
        Intent data = new Intent();
        Logger.error("-----重新选择的类型----" + selectedType);
        data.putExtra("USER_DEVICE_TYPE", selectedType);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_add_device_select_type);
        tvCycle = (TextView) findViewById(R.id.tv_cycle);
        tvRacing = (TextView) findViewById(R.id.tv_racing);
        tvScooter = (TextView) findViewById(R.id.tv_scooter);
        titleBar = (AppTitleBar) findViewById(R.id.titlebar);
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
        tvScooter.setOnClickListener(this);
        tvRacing.setOnClickListener(this);
        tvCycle.setOnClickListener(this);
    }

}
