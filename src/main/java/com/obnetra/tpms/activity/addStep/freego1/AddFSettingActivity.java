/*
 * Lets the user pick a temperature unit, a pressure unit and a standard pressure for the front and
 * rear tyres of a device, then saves them. initView reads the incoming MotorDetial and builds the
 * picker value lists, initData finds the views, and initListener routes their clicks to
 * handleClick. Each axle's standard pressure is held in bar, PSI and kPa at once, so switching the
 * display unit needs no conversion. Saving writes a new record with greenDAO, copies its values
 * into the app-wide settings, posts a DeviceChangeEvent and shows a dialog that either closes the
 * screen or opens the voice-sync step.
 */
package com.obnetra.tpms.activity.addStep.freego1;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.adddevice.AddDevicSyncVoiceOneActivity;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.DeviceChangeEvent;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.util.BluetoothUtils;
import com.obnetra.tpms.util.EventBusUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.util.UnitConverter;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.widget.AppTitleBar;
import com.obnetra.tpms.widget.VerticalAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class AddFSettingActivity extends BaseActivity {
    private LinearLayout rearPressureLayout, frontPressureLayout;
    private TextView kpaUnitView, barUnitView, psiUnitView, fahrenheitView, celsiusView, frontUnitView,
            rearUnitView, frontStandView, rearStandView;
    private AppTitleBar titleBar;
    private Button saveButton;
    /**
     * Picker choices filled in initView; a picker's selected index maps straight back into the
     * list for its unit.
     */
    private List<Integer> kpaList = new ArrayList<>();
    private List<Integer> psiList = new ArrayList<>();
    private List<Float> barList = new ArrayList<>();
    private OptionsPickerView kpaPicker, barPicker, psiPicker;
    /**
     * Only pressureUnit decides which picker opens, and tempUnit is stored only on save; both
     * change when the user taps a unit button.
     */
    private String pressureUnit = "PSI", tempUnit = "°C";
    /**
     * Each pair of front/rear fields (bar, PSI, kPa) describes the same pressure; every picker
     * selection rewrites all three for that axle, so they stay in step. The kPa pair starts at
     * 240, and initView derives the bar and PSI pairs from it.
     */
    private float frontStandBar, rearStandBar;
    private int frontStandPsi, rearStandPsi, frontStandKpa = 240, rearStandKpa = 240;
    private Intent intent;
    /**
     * motorDetial is the record passed in by the caller; newMotorDetial is the one built on save,
     * later handed to the voice-sync screen.
     */
    private MotorDetial motorDetial, newMotorDetial;
    private DaoSessionManager daoManager;
    private MotorDetialDao motorDetialDao;
    private String vehicleType = "小轿车";

    @Override
    public void initView() {
        // Turns Bluetooth on only when it is currently off.
        if (!BluetoothUtils.isBluetoothEnabled()) {
            BluetoothUtils.enableBluetooth();
        }
        intent = getIntent();
        // Must be present, because the save branch of handleClick reads its identity and tyre
        // fields.
        motorDetial = intent.getParcelableExtra("MOTOR_DETIAL");
        daoManager = DaoSessionManager.getInstance();
        motorDetialDao = daoManager.getDaoSession().getMotorDetialDao();

        // 压力单位bar
        for (float i = 20f; i < 51f; i++) {
            barList.add(i / 10);
        }
        // Keeps every tenth value: 31 kPa options from 200 to 500, so index 3 is 230.
        for (int i = 200; i < 501; i++) {
            if (i % 10 == 0) {
                kpaList.add(i);
            }
        }
        // 41 whole PSI values from 30 to 70; index 3 is 33.
        for (int i = 30; i < 71; i++) {
            psiList.add(i);
        }

        // The kPa defaults are the source; bar and PSI are derived so that whichever unit is shown
        // first already has matching values.
        frontStandBar = UnitConverter.kpaToBar(frontStandKpa);
        rearStandBar = UnitConverter.kpaToBar(rearStandKpa);
        frontStandPsi = UnitConverter.kpaToPsi(frontStandKpa);
        rearStandPsi = UnitConverter.kpaToPsi(rearStandKpa);
    }

    @Override
    protected void handleClick(int viewId) {
        switch (viewId) {
            case R.id.btn_gone_save:
                // Identity, type, nickname, device type and the four tyre IDs come unchanged from
                // the incoming record; only the standard pressures are user-chosen, and they are
                // stored in kPa whatever unit was on screen. The 0.25 values and the trailing 80
                // are fixed.
                newMotorDetial = new MotorDetial(motorDetial.getSn(), motorDetial.getType(), motorDetial.getNickName(),
                        motorDetial.getDeviceType(), motorDetial.getFrontLeft(), motorDetial.getFrontRight(), motorDetial.getRearLeft(), motorDetial.getRearRight(),
                        frontStandKpa, 0.25f, 0.25f,
                        rearStandKpa, 0.25f, 0.25f, 80);
                // insertOrReplace overwrites any existing row with the same key, so saving the
                // same device twice does not add a duplicate.
                motorDetialDao.insertOrReplace(newMotorDetial);
                // The app-wide settings are read back from newMotorDetial, not from this screen's
                // fields, so they match what was just persisted.
                app.setTempUnit(tempUnit);
                app.setPressureUnit(pressureUnit);
                app.setSelectedMotorId(newMotorDetial.getSn());
                app.setFrontTyreId(newMotorDetial.getFront());
                app.setRearTyreId(newMotorDetial.getRear());
                app.setFrontLeftId(newMotorDetial.getFrontLeft());
                app.setFrontRightId(newMotorDetial.getFrontRight());
                app.setRearLeftId(newMotorDetial.getRearLeft());
                app.setRearRightId(newMotorDetial.getRearRight());
                app.setDeviceModel(newMotorDetial.getDeviceType());
                app.setMotorType(newMotorDetial.getType());
                app.setNickName(newMotorDetial.getNickName());
                app.setFrontStandardKpa(newMotorDetial.getFrontStand());//前胎标准气压
                app.setRearStandardKpa(newMotorDetial.getRearStand());//后胎标准气压

                app.setMaxPercentFront(newMotorDetial.getMaxPercentF());//前胎最大气压
                app.setMinPercentFront(newMotorDetial.getMinPercentF());//前胎最小气压

                app.setMaxPercentRear(newMotorDetial.getMaxPercentR());//后胎最大气压
                app.setMinPercentRear(newMotorDetial.getMinPercentR());//后胎最小气压

                Logger.error("----------" + newMotorDetial.toString());
                Logger.error("---standFront---" + newMotorDetial.getFrontStand() + "---standRear---" + newMotorDetial.getRearStand() + "---maxPerF---" + newMotorDetial.getMaxPercentF() + "---minPerF---" + newMotorDetial.getMinPercentF() + "---maxPerR---" + newMotorDetial.getMaxPercentR() + "---minPerR---" + newMotorDetial.getMinPercentR());
                // Sent after the database write and settings update, so listeners reading the app
                // state see the new device.
                EventBusUtils.postEvent(new DeviceChangeEvent(0, newMotorDetial.getSn()));
                showSaveDialog();
                break;
            case R.id.tv_temp_unit_c:
                // The tapped temperature button turns blue on the grey background and the other
                // resets to the neutral style; nothing is stored until save.
                celsiusView.setTextColor(getResources().getColor(R.color.text_app_blue));
                celsiusView.setBackgroundResource(R.drawable.gray_next_radius15);
                fahrenheitView.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
                fahrenheitView.setBackgroundResource(R.drawable.white_next_radius15);
                tempUnit = "°C";
                break;
            case R.id.tv_temp_unit_f:
                fahrenheitView.setTextColor(getResources().getColor(R.color.text_app_blue));
                fahrenheitView.setBackgroundResource(R.drawable.gray_next_radius15);
                celsiusView.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
                celsiusView.setBackgroundResource(R.drawable.white_next_radius15);
                tempUnit = "°F";
                break;
            // Switching unit only changes what is shown; the stored values in all three units stay
            // as they were.
            case R.id.tv_press_unit_psi:
                showPressureUnit("PSI");
                break;
            case R.id.tv_press_unit_bar:
                showPressureUnit("BAR");
                break;
            case R.id.tv_press_unit_kpa:
                showPressureUnit("KPA");
                break;
            // The second argument selects the axle: 0 for front, 1 for rear.
            case R.id.ll_stand_pressure_front:
                showPressurePicker(pressureUnit, 0);
                break;
            case R.id.ll_stand_pressure_rear:
                showPressurePicker(pressureUnit, 1);
                break;
        }
    }

    /**
     * Both buttons end this screen. Cancel just finishes, while confirm first opens the voice-sync
     * screen with the saved record.
     */
    private void showSaveDialog() {
        new VerticalAlertDialog(this).build().setTitle(getResources().
                        getString(R.string.dialog_synic_voice_title)).
                setMessage(getResources().getString(R.string.dialog_synic_voice_msg)).
                setNegativeTextColor(getResources().getColor(R.color.text_app_blue))
                .setNegativeButton(getResources().getString(R.string.dialog_synic_voice_cancle), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).setPositiveButton(getResources().getString(R.string.dialog_synic_voice_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddFSettingActivity.this, AddDevicSyncVoiceOneActivity.class);
                intent.putExtra("MOTOR_DETIAL", newMotorDetial);
                startActivity(intent);
                finish();
            }
        }).show();
    }

    /**
     * Highlights the chosen unit's button, resets the other two, and shows the already-held values
     * for that unit, e.g. 240 kPa shows 240 on switching to KPA. An unknown unit matches no case
     * and leaves styling and values unchanged, but is still recorded below.
     */
    private void showPressureUnit(String unit) {
        switch (unit) {
            case "PSI":
                psiUnitView.setTextColor(getResources().getColor(R.color.text_app_blue));
                psiUnitView.setBackgroundResource(R.drawable.gray_next_radius15);
                barUnitView.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
                barUnitView.setBackgroundResource(R.drawable.white_next_radius15);
                kpaUnitView.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
                kpaUnitView.setBackgroundResource(R.drawable.white_next_radius15);
                frontStandView.setText(String.valueOf(frontStandPsi));
                rearStandView.setText(String.valueOf(rearStandPsi));
                break;
            case "BAR":
                psiUnitView.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
                psiUnitView.setBackgroundResource(R.drawable.white_next_radius15);
                barUnitView.setTextColor(getResources().getColor(R.color.text_app_blue));
                barUnitView.setBackgroundResource(R.drawable.gray_next_radius15);
                kpaUnitView.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
                kpaUnitView.setBackgroundResource(R.drawable.white_next_radius15);
                frontStandView.setText(String.valueOf(frontStandBar));
                rearStandView.setText(String.valueOf(rearStandBar));
                break;
            case "KPA":
                psiUnitView.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
                psiUnitView.setBackgroundResource(R.drawable.white_next_radius15);
                barUnitView.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
                barUnitView.setBackgroundResource(R.drawable.white_next_radius15);
                kpaUnitView.setTextColor(getResources().getColor(R.color.text_app_blue));
                kpaUnitView.setBackgroundResource(R.drawable.gray_next_radius15);
                frontStandView.setText(String.valueOf(frontStandKpa));
                rearStandView.setText(String.valueOf(rearStandKpa));
                break;
        }
        // Recording the unit here makes the next tap on a pressure row open the picker for this
        // unit.
        pressureUnit = unit;
        frontUnitView.setText(unit);
        rearUnitView.setText(unit);
    }

    /**
     * Builds a fresh picker on every call. An empty unit falls back to the bar picker, and any
     * pressureIndex other than 0 updates the rear axle.
     */
    private void showPressurePicker(String unit, int pressureIndex) {
        if (StringUtils.isEmpty(unit) || "BAR".equals(unit)) {
            barPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // The selected bar value is stored as is and converted to PSI and kPa, so
                    // later unit switches and the save, which uses kPa, see the same choice.
                    if (pressureIndex == 0) {
                        frontStandBar = barList.get(options1);
                        frontStandPsi = UnitConverter.barToPsi(barList.get(options1));
                        frontStandKpa = UnitConverter.barToKpa(barList.get(options1));
                        frontStandView.setText(String.valueOf(barList.get(options1)));
                    } else {
                        rearStandBar = barList.get(options1);
                        rearStandPsi = UnitConverter.barToPsi(barList.get(options1));
                        rearStandKpa = UnitConverter.barToKpa(barList.get(options1));
                        rearStandView.setText(String.valueOf(barList.get(options1)));
                    }
                }
            }).setSelectOptions(3).build();
            barPicker.setPicker(barList);
            barPicker.show();
        } else if ("KPA".equals(unit)) {
            kpaPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // Here kPa is the exact list value and bar and PSI are derived; picking index
                    // 4 sets kPa to 240 and shows "240".
                    if (pressureIndex == 0) {
                        frontStandBar = UnitConverter.kpaToBar(kpaList.get(options1));
                        frontStandPsi = UnitConverter.kpaToPsi(kpaList.get(options1));
                        frontStandKpa = kpaList.get(options1);
                        frontStandView.setText(String.valueOf(kpaList.get(options1)));
                    } else {
                        rearStandBar = UnitConverter.kpaToBar(kpaList.get(options1));
                        rearStandPsi = UnitConverter.kpaToPsi(kpaList.get(options1));
                        rearStandKpa = kpaList.get(options1);
                        rearStandView.setText(String.valueOf(kpaList.get(options1)));
                    }
                }
            }).setSelectOptions(3).build();
            kpaPicker.setPicker(kpaList);
            kpaPicker.show();
        } else if ("PSI".equals(unit)) {
            psiPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // PSI is taken from the list and bar and kPa are converted from it, the
                    // reverse of the bar branch.
                    if (pressureIndex == 0) {
                        frontStandBar = UnitConverter.psiToBar(psiList.get(options1));
                        frontStandPsi = psiList.get(options1);
                        frontStandKpa = UnitConverter.psiToKpa(psiList.get(options1));
                        frontStandView.setText(String.valueOf(psiList.get(options1)));
                    } else {
                        rearStandBar = UnitConverter.psiToBar(psiList.get(options1));
                        rearStandPsi = psiList.get(options1);
                        rearStandKpa = UnitConverter.psiToKpa(psiList.get(options1));
                        rearStandView.setText(String.valueOf(psiList.get(options1)));
                    }
                }
            }).setSelectOptions(3).build();
            psiPicker.setPicker(psiList);
            psiPicker.show();
        }
    }

    @Override
    public void initData() {
        // The layout must be set before any findViewById below, and these views must exist before
        // initListener attaches handlers.
        setContentView(R.layout.activity_add_gone_setting);
        saveButton = findViewById(R.id.btn_gone_save);
        rearPressureLayout = findViewById(R.id.ll_stand_pressure_rear);
        frontPressureLayout = findViewById(R.id.ll_stand_pressure_front);
        kpaUnitView = findViewById(R.id.tv_press_unit_kpa);
        barUnitView = findViewById(R.id.tv_press_unit_bar);
        psiUnitView = findViewById(R.id.tv_press_unit_psi);
        fahrenheitView = findViewById(R.id.tv_temp_unit_f);
        celsiusView = findViewById(R.id.tv_temp_unit_c);
        frontUnitView = findViewById(R.id.tv_unit_fornt);
        rearUnitView = findViewById(R.id.tv_unit_rear);
        frontStandView = findViewById(R.id.tv_stand_front);
        rearStandView = findViewById(R.id.tv_stand_rear);
        titleBar = findViewById(R.id.title_gone_setting);
    }

    @Override
    public void initListener() {
        // The activity itself is the click listener; handleClick switches on these same view IDs.
        celsiusView.setOnClickListener(this);
        fahrenheitView.setOnClickListener(this);
        psiUnitView.setOnClickListener(this);
        barUnitView.setOnClickListener(this);
        kpaUnitView.setOnClickListener(this);
        frontPressureLayout.setOnClickListener(this);
        rearPressureLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Both title-bar buttons close the screen without saving.
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                finish();
            }
        });
    }
}
