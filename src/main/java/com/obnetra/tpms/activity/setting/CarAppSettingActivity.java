/*
 * Shows the car settings menu and opens a separate settings screen for each row. initView gets the
 * database session and, when a motor serial is selected in the app, loads the MotorDetial record
 * for that serial. initData inflates the layout, looks up the title bar and nine rows, and shows
 * or hides the sync voice row by device model. initListener registers this activity as click
 * listener on each row, so it needs initData to have run first. handleClick maps the clicked row's
 * id to the target screen and starts it.
 */
package com.obnetra.tpms.activity.setting;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.setting.car_learn_mode.SettingCarLearnIDActivity;
import com.obnetra.tpms.activity.setting.carsetting.ConfigCarActivity;
import com.obnetra.tpms.activity.setting.exchange_tire.ExchangeTireActivity;
import com.obnetra.tpms.activity.setting.helpecenter.HelpCenterActivity;
import com.obnetra.tpms.activity.setting.languagesetting.SelectLanguageActivity;
import com.obnetra.tpms.activity.setting.showstatus.ShowPressureStatusActivity;
import com.obnetra.tpms.activity.setting.syncvoice.SettingSyncVoiceCarActivity;
import com.obnetra.tpms.activity.setting.tirevaluesetting.TireMonitorSettingActivity;
import com.obnetra.tpms.activity.setting.voicesetting.SetAlarmTypeActivity;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.dao.MotorDetialSession;
import com.obnetra.tpms.widget.AppTitleBar;

public class CarAppSettingActivity extends BaseActivity {
    private AppTitleBar titleBar;
    private RelativeLayout carSettingLayout, tyreSettingLayout, learnIdLayout, syncVoiceLayout,
            voiceSettingLayout, selectLangueLayout, pressExampleLayout, helpCenterLayout, exchangeTyreLayout;
    /**
     * Both DAO fields are set in initView from the session held by DaoSessionManager.
     */
    private MotorDetialDao motorDetialDao;
    private MotorDetialSession daoSession;
    /**
     * Stays null when no serial is selected or when no record has that serial.
     */
    private MotorDetial motorDetial;

    @Override
    public void initView() {
        daoSession = DaoSessionManager.getInstance().getDaoSession();
        motorDetialDao = daoSession.getMotorDetialDao();
        // The query runs only when the selected serial is non-null and not empty.
        if (!StringUtils.isEmpty(app.getSelectedMotorId()) && app.getSelectedMotorId() != null && !app.getSelectedMotorId().equals("")){
            // The serial is the key, so at most one record matches; none leaves motorDetial null.
            motorDetial=motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(app.getSelectedMotorId())).unique();
        }
    }

    @Override
    protected void handleClick(int id) {
        // The switch only fills in the target class, and the Intent is started once after it. Each
        // case is one row of the menu.
        Intent it = new Intent();
        switch (id) {
            case R.id.rl_car_setting:
                it.setClass(CarAppSettingActivity.this, ConfigCarActivity.class);
                break;
            case R.id.rl_tyre_setting:
                it.setClass(CarAppSettingActivity.this, TireMonitorSettingActivity.class);
                break;
            // Learn ID and sync voice open the car screens here, while the motor menu opens its
            // own versions of both.
            case R.id.rl_learn_id:
                it.setClass(CarAppSettingActivity.this, SettingCarLearnIDActivity.class);
                break;
            case R.id.rl_sync_voice:
                it.setClass(CarAppSettingActivity.this, SettingSyncVoiceCarActivity.class);
                break;
            case R.id.rl_voice_setting:
                it.setClass(CarAppSettingActivity.this, SetAlarmTypeActivity.class);
                break;
            case R.id.rl_select_langue:
                it.setClass(CarAppSettingActivity.this, SelectLanguageActivity.class);
                break;
            case R.id.rl_press_example:
                it.setClass(CarAppSettingActivity.this, ShowPressureStatusActivity.class);
                break;
            case R.id.rl_help_center:
                it.setClass(CarAppSettingActivity.this, HelpCenterActivity.class);
                break;
            case R.id.rl_exchange_tyreId:
                it.setClass(CarAppSettingActivity.this, ExchangeTireActivity.class);
                break;
        }
        // The target opens on top of this menu without finishing it, so Back returns here.
        startActivity(it);
    }


    @Override
    public void initData() {
        setContentView(R.layout.activity_car_app_base_setting);
        titleBar = findViewById(R.id.titlebar);
        // Each field is looked up by the row id that handleClick switches on. A new row needs a
        // matching case there and a listener in initListener.
        carSettingLayout = findViewById(R.id.rl_car_setting);
        tyreSettingLayout = findViewById(R.id.rl_tyre_setting);
        learnIdLayout = findViewById(R.id.rl_learn_id);
        syncVoiceLayout = findViewById(R.id.rl_sync_voice);
        exchangeTyreLayout = findViewById(R.id.rl_exchange_tyreId);
        voiceSettingLayout = findViewById(R.id.rl_voice_setting);
        selectLangueLayout = findViewById(R.id.rl_select_langue);
        pressExampleLayout = findViewById(R.id.rl_press_example);
        helpCenterLayout = findViewById(R.id.rl_help_center);
        // Only "G1" hides the sync voice row and only "FreeGo" shows it; other models keep the
        // visibility set in the layout. getDeviceModel must not return null here.
        if (app.getDeviceModel().equals("G1")){
            syncVoiceLayout.setVisibility(View.GONE);
        }else if (app.getDeviceModel().equals("FreeGo")){
            syncVoiceLayout.setVisibility(View.VISIBLE);
        }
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
        carSettingLayout.setOnClickListener(this);
        tyreSettingLayout.setOnClickListener(this);
        learnIdLayout.setOnClickListener(this);
        syncVoiceLayout.setOnClickListener(this);
        voiceSettingLayout.setOnClickListener(this);
        selectLangueLayout.setOnClickListener(this);
        pressExampleLayout.setOnClickListener(this);
        helpCenterLayout.setOnClickListener(this);
        // The sync voice row still gets a listener when hidden for G1, but a GONE view takes no
        // clicks.
        exchangeTyreLayout.setOnClickListener(this);
    }
}
