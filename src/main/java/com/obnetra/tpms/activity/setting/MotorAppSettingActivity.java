/*
 * Shows the motorcycle settings menu and opens a separate settings screen for each of its eight
 * rows. initData inflates the layout and looks up the title bar and the rows. initListener
 * registers this activity as click listener on them, so it depends on initData having run.
 * handleClick maps the clicked row's id to a target screen and starts it on top of this menu,
 * which stays open. Unlike the car menu, it reads no database record and never changes the sync
 * voice row's visibility, whatever the device model.
 */
package com.obnetra.tpms.activity.setting;

import android.content.Intent;
import android.widget.RelativeLayout;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.setting.helpecenter.HelpCenterActivity;
import com.obnetra.tpms.activity.setting.languagesetting.SelectLanguageActivity;
import com.obnetra.tpms.activity.setting.learnmode.SettingLearnIDActivity;
import com.obnetra.tpms.activity.setting.motorsetting.ConfigMotorActivity;
import com.obnetra.tpms.activity.setting.showstatus.ShowPressureStatusActivity;
import com.obnetra.tpms.activity.setting.syncvoice.SettingSyncVoiceActivity;
import com.obnetra.tpms.activity.setting.tirevaluesetting.TireMonitorSettingActivity;
import com.obnetra.tpms.activity.setting.voicesetting.SetAlarmTypeActivity;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.widget.AppTitleBar;

public class MotorAppSettingActivity extends BaseActivity {
    private AppTitleBar titleBar;
    private RelativeLayout motorSettingLayout, tyreSettingLayout, learnIdLayout, syncVoiceLayout,
            voiceSettingLayout, selectLangueLayout, pressExampleLayout, helpCenterLayout;

    @Override
    public void initView() {


    }

    @Override
    protected void handleClick(int id) {
        // The switch only sets the target class, and the Intent is started once after it.
        Intent it = new Intent();
        switch (id) {
            // The motor row opens the motorcycle configuration screen, where the car menu has a
            // car configuration row instead.
            case R.id.rl_motor_setting:
                it.setClass(MotorAppSettingActivity.this, ConfigMotorActivity.class);
                break;
            case R.id.rl_tyre_setting:
                it.setClass(MotorAppSettingActivity.this, TireMonitorSettingActivity.class);
                break;
            // Learn ID and sync voice open the motor versions of these screens. The tyre, alarm
            // voice, language, pressure example and help center rows open the same screens as the
            // car menu.
            case R.id.rl_learn_id:
                it.setClass(MotorAppSettingActivity.this, SettingLearnIDActivity.class);
                break;
            case R.id.rl_sync_voice:
                it.setClass(MotorAppSettingActivity.this, SettingSyncVoiceActivity.class);
                break;
            case R.id.rl_voice_setting:
                it.setClass(MotorAppSettingActivity.this, SetAlarmTypeActivity.class);
                break;
            case R.id.rl_select_langue:
                it.setClass(MotorAppSettingActivity.this, SelectLanguageActivity.class);
                break;
            case R.id.rl_press_example:
                it.setClass(MotorAppSettingActivity.this, ShowPressureStatusActivity.class);
                break;
            case R.id.rl_help_center:
                it.setClass(MotorAppSettingActivity.this, HelpCenterActivity.class);
                break;
        }
        startActivity(it);
    }


    @Override
    public void initData() {
        setContentView(R.layout.activity_motor_app_base_setting);
        titleBar = findViewById(R.id.titlebar);
        // Row ids here must match the cases in handleClick. A row added to the layout needs both a
        // lookup here and a listener in initListener.
        motorSettingLayout = findViewById(R.id.rl_motor_setting);
        tyreSettingLayout = findViewById(R.id.rl_tyre_setting);
        learnIdLayout = findViewById(R.id.rl_learn_id);
        syncVoiceLayout = findViewById(R.id.rl_sync_voice);
        voiceSettingLayout = findViewById(R.id.rl_voice_setting);
        selectLangueLayout = findViewById(R.id.rl_select_langue);
        pressExampleLayout = findViewById(R.id.rl_press_example);
        helpCenterLayout = findViewById(R.id.rl_help_center);
    }

    @Override
    public void initListener() {
        // The left title button closes the menu and the right one is ignored.
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        motorSettingLayout.setOnClickListener(this);
        tyreSettingLayout.setOnClickListener(this);
        learnIdLayout.setOnClickListener(this);
        syncVoiceLayout.setOnClickListener(this);
        voiceSettingLayout.setOnClickListener(this);
        selectLangueLayout.setOnClickListener(this);
        pressExampleLayout.setOnClickListener(this);
        helpCenterLayout.setOnClickListener(this);
    }
}
