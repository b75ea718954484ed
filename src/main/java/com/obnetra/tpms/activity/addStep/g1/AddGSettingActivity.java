/*
 * Final step of the G1 add flow: the user picks temperature and pressure units and a standard tyre
 * pressure for the front and rear axle, then saves the sensor record passed in the intent. Each
 * axle keeps its pressure in three parallel fields (bar, PSI, kPa), and every picker callback
 * rewrites all three, so switching units only changes which one is shown. Saving builds a new
 * MotorDetial with the chosen kPa values, writes it through greenDAO, stores its fields through
 * app's setters and posts a DeviceChangeEvent. Closing from the title bar instead stops the
 * Bluetooth service and clears the stored address.
 */
package com.obnetra.tpms.activity.addStep.g1;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.obnetra.tpms.R;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.DeviceChangeEvent;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.util.BluetoothUtils;
import com.obnetra.tpms.util.EventBusUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.util.ToastUtils;
import com.obnetra.tpms.util.UnitConverter;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.dao.MotorDetialSession;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.service.MyBluetoothMultiService;
import com.obnetra.tpms.widget.AppTitleBar;

import java.util.ArrayList;
import java.util.List;

public class AddGSettingActivity extends BaseActivity {
    private LinearLayout ll_stand_pressure_rear;
    private LinearLayout ll_stand_pressure_front;
    private TextView tv_press_unit_psi;
    private TextView tv_press_unit_bar;
    private TextView tv_press_unit_kpa;
    private TextView tv_temp_unit_c;
    private TextView tv_temp_unit_f;
    private Button btn_gone_save;

    /**
     * Picker option lists, filled once in initView; a picker reports a selected index, which is
     * looked up in the matching list.
     */
    private List<Integer> mKpaValues = new ArrayList<>();
    private List<Integer> mPsiValues = new ArrayList<>();
    private List<Float> mBarValues = new ArrayList<>();

    private OptionsPickerView psiPicker;
    private OptionsPickerView kpaPicker;
    private OptionsPickerView barPicker;
    private Intent intent;
    private MotorDetial motorDetial;
    private MotorDetial userDeviceDetial;
    private AppTitleBar title_gone_setting;

    // 压力单位（默认psi）
    private String pressUnit = "PSI";
    // 温度单位（默认摄氏度）
    private String tempUnit = "°C";


    /**
     * Front and rear standard pressure in bar; each picker keeps these in step with the kPa and
     * PSI fields.
     */
    private float mPressF;
    private float mPressR;
    /**
     * Front and rear standard pressure in whole PSI, the companions of the bar and kPa fields.
     */
    private int mPressPsiF;
    private int mPressPsiR;

    private String userDevice = "小轿车";
    // 默认标准胎压（kPa）
    private int mStandPressureFInt = 240;
    /**
     * Rear standard pressure in kPa, default 240 like the front; the kPa pair is what the saved
     * record stores, whatever unit is on screen.
     */
    private int mStandPressureRInt = 240;
    private MotorDetial finalDetial;
    private MotorDetialDao motorDetialDao;
    private DaoSessionManager daoSessionManager;
    private MotorDetialSession motorDetialSession;
    private TextView tv_unit_fornt;
    private TextView tv_unit_rear;
    private TextView tv_stand_front;
    private TextView tv_stand_rear;


    @Override
    public void initView() {
        // Only asks for Bluetooth to be enabled; the method carries on at once without checking
        // the result.
        if (!BluetoothUtils.isBluetoothEnabled()) {
            BluetoothUtils.enableBluetooth();
        }
        intent = getIntent();
        // May be null if the extra is absent; the save button checks for that before using it.
        motorDetial = intent.getParcelableExtra("MOTOR_DETIAL");
        userDeviceDetial = intent.getParcelableExtra("USER_DEVICE_DETIAL");

        daoSessionManager = DaoSessionManager.getInstance();
        motorDetialSession = daoSessionManager.getDaoSession();
//        初始化数据(bar、kpa、psi)
        for (int i = 20; i < 51; i++) {
            // i runs from 20 to 50, and the float cast before dividing keeps the tenth, giving 31
            // values 2.0, 2.1 … 5.0 bar; integer division would give only whole numbers.
            mBarValues.add((float) i / 10);
        }
        // Keeps multiples of 10 from 200 to 500: 31 kPa values, where index 0 is 200 and index 4
        // is 240.
        for (int i = 200; i < 501; i++) {
            if (i % 10 == 0) {
                mKpaValues.add(i);
            }
        }
        // 41 whole PSI values, 30 to 70 inclusive.
        for (int i = 30; i < 71; i++) {
            mPsiValues.add(i);
        }
        motorDetialDao = motorDetialSession.getMotorDetialDao();

        // Derives the bar and PSI forms of the 240 kPa defaults, so all three unit fields agree
        // before any picker is used.
        mPressF = UnitConverter.kpaToBar(mStandPressureFInt);
        mPressR = UnitConverter.kpaToBar(mStandPressureRInt);
        mPressPsiF = UnitConverter.kpaToPsi(mStandPressureFInt);
        mPressPsiR = UnitConverter.kpaToPsi(mStandPressureRInt);
    }

    @Override
    protected void handleClick(int id) {

        // Switches on the ids of the views that initListener registers with this activity.
        switch (id) {
            // Temperature toggles only restyle the two buttons (blue text on the gray background
            // marks the chosen one) and record the unit; it is stored in app only on save.
            case R.id.tv_temp_unit_c:
                tv_temp_unit_c.setTextColor(getResources().getColor(R.color.text_app_blue));
                tv_temp_unit_c.setBackgroundResource(R.drawable.gray_next_radius15);
                tv_temp_unit_f.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
                tv_temp_unit_f.setBackgroundResource(R.drawable.white_next_radius15);
                tempUnit = "°C";
                break;
            case R.id.tv_temp_unit_f:
                tv_temp_unit_f.setTextColor(getResources().getColor(R.color.text_app_blue));
                tv_temp_unit_f.setBackgroundResource(R.drawable.gray_next_radius15);
                tv_temp_unit_c.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
                tv_temp_unit_c.setBackgroundResource(R.drawable.white_next_radius15);
                tempUnit = "°F";
                break;
            case R.id.tv_press_unit_psi:
                setPressureUnit("PSI");
                break;
            case R.id.tv_press_unit_bar:
                setPressureUnit("BAR");
                break;
            case R.id.tv_press_unit_kpa:
                setPressureUnit("KPA");
                break;
            // Front and rear rows open a picker in the current unit; 0 and 1 tell the callback
            // which axle's fields to update.
            case R.id.ll_stand_pressure_front:
                showPicker(pressUnit, 0);
                break;
            case R.id.ll_stand_pressure_rear:
                showPicker(pressUnit, 1);
                break;
            case R.id.btn_gone_save:
                // Without the incoming record there is no serial number or wheel IDs to save, so
                // only a message is shown and the screen stays open.
                if (motorDetial == null) {
                    ToastUtils.show(this, "添加过程出现错误，请关闭接收器并重启进行重新添加");
                } else {
                    // Copies serial number, type, nickname, device type and the four wheel IDs
                    // from the incoming record and adds the chosen kPa standards; the other
                    // numbers (0.25f twice per axle and 80) are fixed values the user cannot
                    // change here.
                    finalDetial = new MotorDetial(motorDetial.getSn(), motorDetial.getType(), motorDetial.getNickName(), motorDetial.getDeviceType(), motorDetial.getFrontLeft(), motorDetial.getFrontRight(), motorDetial.getRearLeft(), motorDetial.getRearRight(), mStandPressureFInt, 0.25f, 0.25f, mStandPressureRInt, 0.25f, 0.25f, 80);
                    Logger.error("mMotorDetialFinal:" + finalDetial.toString());
                    // With greenDAO, insertOrReplace overwrites a row with the same key instead of
                    // failing, so saving a record with an existing key updates it.
                    motorDetialDao.insertOrReplace(finalDetial);

                    // 保存温度单位
                    app.setTempUnit(tempUnit);
                    // 保存压力单位
                    app.setPressureUnit(pressUnit);
                    //保存传感器ID
                    app.setSelectedMotorId(finalDetial.getSn());
                    app.setFrontTyreId(finalDetial.getFront());
                    app.setRearTyreId(finalDetial.getRear());
                    app.setFrontLeftId(finalDetial.getFrontLeft());
                    app.setFrontRightId(finalDetial.getFrontRight());
                    app.setRearLeftId(finalDetial.getRearLeft());
                    app.setRearRightId(finalDetial.getRearRight());

                    // 保存设备类型
                    app.setDeviceModel(finalDetial.getDeviceType());
                    app.setMotorType(finalDetial.getType());
                    //保存昵称
                    app.setNickName(finalDetial.getNickName());
                    //压力标准值
                    app.setFrontStandardKpa(finalDetial.getFrontStand());
                    // Standards and percentage limits are read back from finalDetial rather than
                    // the local fields, so the app settings match what was written to the
                    // database.
                    app.setRearStandardKpa(finalDetial.getRearStand());
                    app.setMaxPercentFront(finalDetial.getMaxPercentF());
                    app.setMinPercentFront(finalDetial.getMinPercentF());
                    app.setMaxPercentRear(finalDetial.getMaxPercentR());
                    app.setMinPercentRear(finalDetial.getMinPercentR());


                    Logger.error("----------" + finalDetial.toString());
                    Logger.error("---standFront---" + finalDetial.getFrontStand() + "---standRear---" + finalDetial.getRearStand() + "---maxPerF---" + finalDetial.getMaxPercentF() + "---minPerF---" + finalDetial.getMinPercentF() + "---maxPerR---" + finalDetial.getMaxPercentR() + "---minPerR---" + finalDetial.getMinPercentR());

                    //通知新设备已添加
                    EventBusUtils.postEvent(new DeviceChangeEvent(0, finalDetial.getSn()));


                    // The event goes out before finish; on this path the Bluetooth service is left
                    // running, unlike the title bar exits.
                    finish();
                }
                break;
        }
    }

    /**
     * Highlights the chosen unit button, shows the front and rear value already held for that
     * unit, and records the unit. No conversion happens here, because every picker already updated
     * all three unit fields. An unknown unit string changes no styling or values but is still
     * stored and shown as the unit label.
     */
    private void setPressureUnit(String pressUnit) {
        switch (pressUnit) {
            case "PSI":
                tv_press_unit_psi.setTextColor(getResources().getColor(R.color.text_app_blue));
                tv_press_unit_psi.setBackgroundResource(R.drawable.gray_next_radius15);
                tv_press_unit_bar.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
                tv_press_unit_bar.setBackgroundResource(R.drawable.white_next_radius15);
                tv_press_unit_kpa.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
                tv_press_unit_kpa.setBackgroundResource(R.drawable.white_next_radius15);
                tv_stand_front.setText(String.valueOf(mPressPsiF));
                tv_stand_rear.setText(String.valueOf(mPressPsiR));
                break;
            case "BAR":
                tv_press_unit_psi.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
                tv_press_unit_psi.setBackgroundResource(R.drawable.white_next_radius15);
                tv_press_unit_bar.setTextColor(getResources().getColor(R.color.text_app_blue));
                tv_press_unit_bar.setBackgroundResource(R.drawable.gray_next_radius15);
                tv_press_unit_kpa.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
                tv_press_unit_kpa.setBackgroundResource(R.drawable.white_next_radius15);
                // mPressF is a float, so it is shown with a decimal part even when whole, e.g.
                // 3.0.
                tv_stand_front.setText(String.valueOf(mPressF));
                tv_stand_rear.setText(String.valueOf(mPressR));
                break;
            case "KPA":
                tv_press_unit_psi.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
                tv_press_unit_psi.setBackgroundResource(R.drawable.white_next_radius15);
                tv_press_unit_bar.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
                tv_press_unit_bar.setBackgroundResource(R.drawable.white_next_radius15);
                tv_press_unit_kpa.setTextColor(getResources().getColor(R.color.text_app_blue));
                tv_press_unit_kpa.setBackgroundResource(R.drawable.gray_next_radius15);
                tv_stand_front.setText(String.valueOf(mStandPressureFInt));
                tv_stand_rear.setText(String.valueOf(mStandPressureRInt));
                break;
        }
        // Set after the switch; showPicker reads this field on the next row tap.
        this.pressUnit = pressUnit;
        tv_unit_fornt.setText(pressUnit);
        tv_unit_rear.setText(pressUnit);
    }

    /**
     * 根据压力单位点击显示相应选择器，0为前轮，1为后轮
     */
    private void showPicker(String unit, int index) {
        // A null or empty unit falls through to the bar picker along with BAR; a non-empty unit
        // other than KPA, PSI or BAR opens no picker.
        if (!StringUtils.isEmpty(unit) && !"BAR".equals(unit)) {
            if ("KPA".equals(unit)) {
                // A new picker is built on each tap, and its callback captures index, so each
                // picker writes only to the axle it was opened for.
                kpaPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        if (index == 0) {
                            // Picking option 4, for example, gives 240 kPa; that becomes the kPa
                            // standard and is converted into the bar and PSI fields, so a later
                            // unit switch shows the same pressure.
                            mPressF = UnitConverter.kpaToBar(mKpaValues.get(options1));
                            mPressPsiF = UnitConverter.kpaToPsi(mKpaValues.get(options1));
                            mStandPressureFInt = mKpaValues.get(options1);
                            tv_stand_front.setText(String.valueOf(mKpaValues.get(options1)));
                        } else {
                            mPressR = UnitConverter.kpaToBar(mKpaValues.get(options1));
                            mPressPsiR = UnitConverter.kpaToPsi(mKpaValues.get(options1));
                            mStandPressureRInt = mKpaValues.get(options1);
                            tv_stand_rear.setText(String.valueOf(mKpaValues.get(options1)));
                        }
                    }
                }).setSelectOptions(3).build();

                // The builder's setSelectOptions(3) starts the wheel at the fourth entry, here 230
                // kPa, not at the current value.
                kpaPicker.setPicker(mKpaValues);
                kpaPicker.show();
            } else if ("PSI".equals(unit)) {
                psiPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        if (index == 0) {
                            mPressF = UnitConverter.psiToBar(mPsiValues.get(options1));
                            mPressPsiF = mPsiValues.get(options1);
                            // The saved kPa standard is converted from the PSI choice, so its
                            // value depends on UnitConverter.psiToKpa.
                            mStandPressureFInt = UnitConverter.psiToKpa(mPsiValues.get(options1));
                            tv_stand_front.setText(String.valueOf(mPsiValues.get(options1)));
                        } else {
                            mPressR = UnitConverter.psiToBar(mPsiValues.get(options1));
                            mPressPsiR = mPsiValues.get(options1);
                            mStandPressureRInt = UnitConverter.psiToKpa(mPsiValues.get(options1));
                            tv_stand_rear.setText(String.valueOf(mPsiValues.get(options1)));
                        }
                    }
                }).setSelectOptions(3).build();
                // Opens at index 3, that is 33 PSI.
                psiPicker.setPicker(mPsiValues);
                psiPicker.show();
            }
        } else {
            barPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    if (index == 0) {
                        // The chosen bar value is kept as is; PSI and kPa are derived from it.
                        mPressF = mBarValues.get(options1);
                        mPressPsiF = UnitConverter.barToPsi(mBarValues.get(options1));
                        mStandPressureFInt = UnitConverter.barToKpa(mBarValues.get(options1));
                        tv_stand_front.setText(String.valueOf(mBarValues.get(options1)));
                    } else {
                        mPressR = mBarValues.get(options1);
                        mPressPsiR = UnitConverter.barToPsi(mBarValues.get(options1));
                        mStandPressureRInt = UnitConverter.barToKpa(mBarValues.get(options1));
                        tv_stand_rear.setText(String.valueOf(mBarValues.get(options1)));
                    }
                }
            }).setSelectOptions(3).build();
            // Opens at index 3, that is 2.3 bar.
            barPicker.setPicker(mBarValues);
            barPicker.show();
        }
    }

    @Override
    public void initData() {
        // Sets the layout and looks up every view that initListener, handleClick and
        // setPressureUnit use; those methods call these fields without null checks.
        setContentView(R.layout.activity_add_gone_setting);
        btn_gone_save = (Button) findViewById(R.id.btn_gone_save);
        ll_stand_pressure_rear = (LinearLayout) findViewById(R.id.ll_stand_pressure_rear);
        ll_stand_pressure_front = (LinearLayout) findViewById(R.id.ll_stand_pressure_front);
        tv_press_unit_kpa = (TextView) findViewById(R.id.tv_press_unit_kpa);
        tv_press_unit_bar = (TextView) findViewById(R.id.tv_press_unit_bar);
        tv_press_unit_psi = (TextView) findViewById(R.id.tv_press_unit_psi);
        tv_temp_unit_f = (TextView) findViewById(R.id.tv_temp_unit_f);
        tv_temp_unit_c = (TextView) findViewById(R.id.tv_temp_unit_c);

        tv_unit_fornt = (TextView) findViewById(R.id.tv_unit_fornt);
        tv_unit_rear = (TextView) findViewById(R.id.tv_unit_rear);

        tv_stand_front = (TextView) findViewById(R.id.tv_stand_front);
        tv_stand_rear = (TextView) findViewById(R.id.tv_stand_rear);

        title_gone_setting = (AppTitleBar) findViewById(R.id.title_gone_setting);
    }

    @Override
    public void initListener() {
        tv_temp_unit_c.setOnClickListener(this);
        tv_temp_unit_f.setOnClickListener(this);
        tv_press_unit_psi.setOnClickListener(this);
        tv_press_unit_bar.setOnClickListener(this);
        tv_press_unit_kpa.setOnClickListener(this);
        ll_stand_pressure_front.setOnClickListener(this);
        ll_stand_pressure_rear.setOnClickListener(this);
        btn_gone_save.setOnClickListener(this);
        // Both title bar buttons abandon the flow: they stop the Bluetooth service and clear its
        // address before closing, and nothing is saved.
        title_gone_setting.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                stopBluetoothService();
                finish();
            }

            @Override
            public void onRightClick() {
                stopBluetoothService();
                finish();
            }
        });
    }

    // 停止蓝牙服务并清空保存的地址
    private void stopBluetoothService() {
        stopService(new Intent(AddGSettingActivity.this, MyBluetoothMultiService.class));
        app.setMacAddress("");
    }
}
