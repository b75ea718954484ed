/*
 * Collects the pressure unit, temperature unit and front and rear standard pressures for a device
 * handed over from the ID-learning screen, then saves that device. Each wheel's pressure is held
 * three ways at once (kPa, bar, psi). Every picker selection rewrites all three, so
 * setPressureUnit only changes what is shown, and kPa is the form that gets persisted. On Finish,
 * handleClick builds a MotorDetial from the incoming parcel plus the chosen kPa values and writes
 * it with insertOrReplace. It then copies its fields and both units into the app object, posts a
 * DeviceChangeEvent and offers the voice-sync dialog. The bar and psi copies and the option lists
 * are filled only in initData; until then they hold their defaults.
 */
package com.obnetra.tpms.activity.adddevice;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.obnetra.tpms.R;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.DeviceChangeEvent;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.util.EventBusUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.util.UnitConverter;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.dao.MotorDetialSession;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.widget.AppTitleBar;
import com.obnetra.tpms.widget.VerticalAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceBaseSettingActivity extends BaseActivity {

    private DaoSessionManager daoManager;
    private MotorDetialSession daoSession;
    private MotorDetialDao motorDetialDao;
    /**
     * Device passed in under MOTOR_DETIAL, carrying sn, type, nickname and tyre IDs. It must be
     * non-null by the time Finish is pressed, because its getters are called directly there.
     */
    private MotorDetial inputMotorDetial;
    /**
     * Built only when Finish is pressed; the voice-sync dialog forwards this same object to the
     * next screen.
     */
    private MotorDetial motorDetial;

    private TextView tvPressUnitPsi;
    private TextView tvPressUnitBar;
    private TextView tvPressUnitKpa;
    private TextView tvTempUnitF;
    private TextView tvTempUnitC;
    private TextView tvStandFront;
    private TextView tvStandRear;
    private TextView tvUnitFront;
    private TextView tvUnitRear;
    private LinearLayout llStandPressureFront;
    private LinearLayout llStandPressureRear;
    private TextView btnFinish;
    private AppTitleBar titlebar;

    /**
     * One of "PSI", "BAR" or "KPA". It decides which picker opens and which values are displayed,
     * and it is saved to the app on Finish.
     */
    private String pressureUnit = "PSI";
    private String tempUnit = "°C";
    /**
     * Both wheels start at 240 kPa. The kPa values are what get persisted; the bar and psi fields
     * are display copies kept in step by every picker callback.
     */
    private int kpaFront = 240;
    private int kpaRear = 240;
    private Float barFront;
    private Float barRear;
    private int psiFront;
    private int psiRear;

    private Intent intent;
    private OptionsPickerView pickerBar;
    private OptionsPickerView pickerKpa;
    private OptionsPickerView pickerPsi;
    private List<Integer> kpaOptions;
    private List<Integer> psiOptions;
    private List<Float> barOptions;

    /**
     * The option lists start empty here and are filled in initData; the pickers look up the chosen
     * entry by index in them.
     */
    public AddDeviceBaseSettingActivity() {
        kpaOptions = new ArrayList<>();
        psiOptions = new ArrayList<>();
        barOptions = new ArrayList<>();
    }

    @Override
    public void initData() {
        intent = getIntent();
        inputMotorDetial = intent.getParcelableExtra("MOTOR_DETIAL");
        // Bar options run from 2.0 to 5.0 in steps of 0.1: f counts 20..50 and is divided by 10,
        // giving 31 entries. Counting whole numbers and dividing keeps each entry at its nearest
        // float, where repeatedly adding 0.1 would drift.
        for (float f = 20; f < 51; f = f + 1) {
            barOptions.add(f / 10);
        }

        // kPa options are 200..500 in steps of 10 (31 entries); only multiples of 10 pass the
        // filter.
        for (int k = 200; k < 501; k++) {
            if (k % 10 == 0) {
                kpaOptions.add(k);
            }
        }

        // PSI options are 30..70 inclusive in steps of 1, which gives 41 entries.
        for (int p = 30; p < 71; p++) {
            psiOptions.add(p);
        }

        daoManager = DaoSessionManager.getInstance();
        daoSession = daoManager.getDaoSession();
        motorDetialDao = daoSession.getMotorDetialDao();

        // Seeds the bar and psi copies from the 240 kPa defaults through UnitConverter, so every
        // unit shows the same starting pressure.
        barFront = UnitConverter.kpaToBar(kpaFront);
        barRear = UnitConverter.kpaToBar(kpaRear);
        psiFront = UnitConverter.kpaToPsi(kpaFront);
        psiRear = UnitConverter.kpaToPsi(kpaRear);
    }

    @Override
    protected void handleClick(int id) {
        // Routes every registered click by view id. Unit buttons restyle and update state, the two
        // pressure rows open a picker for position 0 (front) or 1 (rear), and Finish saves.
        switch (id) {
            case R.id.tv_press_unit_psi:
                setPressureUnit("PSI");
                break;
            case R.id.tv_press_unit_bar:
                setPressureUnit("BAR");
                break;
            case R.id.tv_press_unit_kpa:
                setPressureUnit("KPA");
                break;
            // Choosing a temperature unit only restyles the two buttons and stores the symbol;
            // nothing on this screen converts temperatures.
            case R.id.tv_temp_unit_f:
                tvTempUnitF.setTextColor(getResources().getColor(R.color.text_color_learn_method_select));
                tvTempUnitF.setBackgroundResource(R.drawable.shape_learn_id_method_select);
                tvTempUnitC.setTextColor(getResources().getColor(R.color.text_color_pure_five));
                tvTempUnitC.setBackgroundResource(R.drawable.shape_learn_id_method);
                tempUnit = "°F";
                break;
            case R.id.tv_temp_unit_c:
                tvTempUnitC.setTextColor(getResources().getColor(R.color.text_color_learn_method_select));
                tvTempUnitC.setBackgroundResource(R.drawable.shape_learn_id_method_select);
                tvTempUnitF.setTextColor(getResources().getColor(R.color.text_color_pure_five));
                tvTempUnitF.setBackgroundResource(R.drawable.shape_learn_id_method);
                tempUnit = "°C";
                break;
            // Passes the current pressureUnit so the picker lists its values in the unit that is
            // on screen.
            case R.id.ll_stand_pressure_front:
                showPressurePicker(pressureUnit, 0);
                break;
            case R.id.ll_stand_pressure_rear:
                showPressurePicker(pressureUnit, 1);
                break;
            case R.id.btn_finish:
                // The record takes sn, type, nickname and tyre IDs from the incoming parcel, the
                // model string "FreeGo" and the two kPa standards. The fixed 0.25f and 80
                // arguments are stored as given. A pressure chosen in bar or psi reaches the
                // database only through its kPa copy.
                motorDetial = new MotorDetial(inputMotorDetial.getSn(), inputMotorDetial.getType(), inputMotorDetial.getNickName(), "FreeGo", inputMotorDetial.getFront(), inputMotorDetial.getRear(), kpaFront, 0.25f, 0.25f, kpaRear, 0.25f, 0.25f, 80);
                // greenDAO's insertOrReplace overwrites an existing row with the same primary key
                // instead of failing.
                motorDetialDao.insertOrReplace(motorDetial);

                //---------------将设备信息存入app -----------
                app.setTempUnit(tempUnit);
                app.setPressureUnit(pressureUnit);
                // The app's current device and its settings are read back from motorDetial, so the
                // app state matches exactly the row that was stored.
                app.setSelectedMotorId(motorDetial.getSn());
                app.setFrontTyreId(motorDetial.getFront());
                app.setRearTyreId(motorDetial.getRear());
                app.setDeviceModel(motorDetial.getDeviceType());
                app.setMotorType(motorDetial.getType());
                app.setNickName(motorDetial.getNickName());
                app.setFrontStandardKpa(motorDetial.getFrontStand());
                app.setRearStandardKpa(motorDetial.getRearStand());
                app.setMaxPercentFront(motorDetial.getMaxPercentF());
                app.setMinPercentFront(motorDetial.getMinPercentF());
                app.setMaxPercentRear(motorDetial.getMaxPercentR());
                app.setMinPercentRear(motorDetial.getMinPercentR());
                Logger.error("----------" + motorDetial.toString());
                Logger.error("---standFront---" + motorDetial.getFrontStand() + "---standRear---" + motorDetial.getRearStand() + "---maxPerF---" + motorDetial.getMaxPercentF() + "---minPerF---" + motorDetial.getMinPercentF() + "---maxPerR---" + motorDetial.getMaxPercentR() + "---minPerR---" + motorDetial.getMinPercentR());

                //发送设备变更事件
                EventBusUtils.postEvent(new DeviceChangeEvent(0, motorDetial.getSn()));

                // The dialog comes after saving and after the change event, so the device is
                // already stored and announced whichever button the user picks.
                showSyncVoiceDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Both buttons finish this screen. The positive one first opens AddDevicSyncVoiceOneActivity
     * with the saved motorDetial, under the same MOTOR_DETIAL key this screen received.
     */
    private void showSyncVoiceDialog() {
        new VerticalAlertDialog(this)
                .build()
                .setTitle(getResources().getString(R.string.dialog_synic_voice_title))
                .setMessage(getResources().getString(R.string.dialog_synic_voice_msg))
                .setNegativeTextColor(getResources().getColor(R.color.text_color_about_us_contract))
                .setNegativeButton(getResources().getString(R.string.dialog_synic_voice_cancle), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.dialog_synic_voice_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(AddDeviceBaseSettingActivity.this, AddDevicSyncVoiceOneActivity.class);
                        i.putExtra("MOTOR_DETIAL", motorDetial);
                        startActivity(i);
                        finish();
                    }
                })
                .show();
    }

    /**
     * Highlights the chosen unit's button, dims the other two and shows the stored front and rear
     * values in that unit. No conversion happens here, because the picker callbacks already keep
     * all three copies current. An unknown unit skips the restyle but is still stored and shown as
     * the label.
     */
    private void setPressureUnit(String unit) {
        switch (unit) {
            case "PSI":
                tvPressUnitPsi.setTextColor(getResources().getColor(R.color.text_color_learn_method_select));
                tvPressUnitPsi.setBackgroundResource(R.drawable.shape_learn_id_method_select);
                tvPressUnitBar.setTextColor(getResources().getColor(R.color.text_color_pure_five));
                tvPressUnitBar.setBackgroundResource(R.drawable.shape_learn_id_method);
                tvPressUnitKpa.setTextColor(getResources().getColor(R.color.text_color_pure_five));
                tvPressUnitKpa.setBackgroundResource(R.drawable.shape_learn_id_method);
                // For example, after 2.5 bar is picked for the front, psiFront already holds
                // UnitConverter.barToPsi(2.5), so this line only prints it.
                tvStandFront.setText(String.valueOf(psiFront));
                tvStandRear.setText(String.valueOf(psiRear));
                break;
            case "BAR":
                tvPressUnitPsi.setTextColor(getResources().getColor(R.color.text_color_pure_five));
                tvPressUnitPsi.setBackgroundResource(R.drawable.shape_learn_id_method);
                tvPressUnitBar.setTextColor(getResources().getColor(R.color.text_color_learn_method_select));
                tvPressUnitBar.setBackgroundResource(R.drawable.shape_learn_id_method_select);
                tvPressUnitKpa.setTextColor(getResources().getColor(R.color.text_color_pure_five));
                tvPressUnitKpa.setBackgroundResource(R.drawable.shape_learn_id_method);
                tvStandFront.setText(String.valueOf(barFront));
                tvStandRear.setText(String.valueOf(barRear));
                break;
            case "KPA":
                tvPressUnitPsi.setTextColor(getResources().getColor(R.color.text_color_pure_five));
                tvPressUnitPsi.setBackgroundResource(R.drawable.shape_learn_id_method);
                tvPressUnitBar.setTextColor(getResources().getColor(R.color.text_color_pure_five));
                tvPressUnitBar.setBackgroundResource(R.drawable.shape_learn_id_method);
                tvPressUnitKpa.setTextColor(getResources().getColor(R.color.text_color_learn_method_select));
                tvPressUnitKpa.setBackgroundResource(R.drawable.shape_learn_id_method_select);
                tvStandFront.setText(String.valueOf(kpaFront));
                tvStandRear.setText(String.valueOf(kpaRear));
                break;
            default:
                break;
        }
        pressureUnit = unit;
        tvUnitFront.setText(unit);
        tvUnitRear.setText(unit);
    }

    /**
     * Builds a fresh single-column picker on every call; position 0 writes the front fields and
     * any other value writes the rear. An empty unit falls back to bar, and a unit that matches no
     * branch opens nothing.
     */
    private void showPressurePicker(String pressureUnit, final int position) {

        if (StringUtils.isEmpty(pressureUnit) || "BAR".equals(pressureUnit)) {
            // Every builder preselects index 3 through setSelectOptions: 2.3 bar, 230 kPa or 33
            // psi, whatever the current value is.
            pickerBar = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    // options1 is the index into barOptions; the other two wheel indices are
                    // unused. The choice is converted to psi and kPa at once, so switching units
                    // later shows the same pressure.
                    if (position == 0) {
                        barFront = barOptions.get(options1);
                        psiFront = UnitConverter.barToPsi(barOptions.get(options1));
                        kpaFront = UnitConverter.barToKpa(barOptions.get(options1));
                        tvStandFront.setText(String.valueOf(barOptions.get(options1)));
                    } else {
                        barRear = barOptions.get(options1);
                        psiRear = UnitConverter.barToPsi(barOptions.get(options1));
                        kpaRear = UnitConverter.barToKpa(barOptions.get(options1));
                        tvStandRear.setText(String.valueOf(barOptions.get(options1)));
                    }
                }
            }).setSelectOptions(3)
                    .build();

            pickerBar.setPicker(barOptions);
            pickerBar.show();
        } else if ("KPA".equals(pressureUnit)) {
            pickerKpa = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    // Here kPa is taken straight from the list, so the stored value has no
                    // conversion applied; bar and psi are derived from it.
                    if (position == 0) {
                        barFront = UnitConverter.kpaToBar(kpaOptions.get(options1));
                        psiFront = UnitConverter.kpaToPsi(kpaOptions.get(options1));
                        kpaFront = kpaOptions.get(options1);
                        tvStandFront.setText(String.valueOf(kpaOptions.get(options1)));
                    } else {
                        barRear = UnitConverter.kpaToBar(kpaOptions.get(options1));
                        psiRear = UnitConverter.kpaToPsi(kpaOptions.get(options1));
                        kpaRear = kpaOptions.get(options1);
                        tvStandRear.setText(String.valueOf(kpaOptions.get(options1)));
                    }
                }
            }).setSelectOptions(3)
                    .build();

            pickerKpa.setPicker(kpaOptions);
            pickerKpa.show();
        } else if ("PSI".equals(pressureUnit)) {
            pickerPsi = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    if (position == 0) {
                        barFront = UnitConverter.psiToBar(psiOptions.get(options1));
                        psiFront = psiOptions.get(options1);
                        // In psi mode the stored kPa standard is whatever UnitConverter.psiToKpa
                        // returns for the chosen whole psi.
                        kpaFront = UnitConverter.psiToKpa(psiOptions.get(options1));
                        tvStandFront.setText(String.valueOf(psiOptions.get(options1)));
                    } else {
                        barRear = UnitConverter.psiToBar(psiOptions.get(options1));
                        psiRear = psiOptions.get(options1);
                        kpaRear = UnitConverter.psiToKpa(psiOptions.get(options1));
                        tvStandRear.setText(String.valueOf(psiOptions.get(options1)));
                    }
                }
            }).setSelectOptions(3)
                    .build();

            pickerPsi.setPicker(psiOptions);
            pickerPsi.show();
        }
    }

    @Override
    public void initView() {
        // Binds the layout's views into fields; initListener and setPressureUnit use these views
        // without null checks.
        setContentView(R.layout.activity_add_device_base_setting);

        titlebar = (AppTitleBar) findViewById(R.id.titlebar);

        tvPressUnitPsi = (TextView) findViewById(R.id.tv_press_unit_psi);
        tvPressUnitBar = (TextView) findViewById(R.id.tv_press_unit_bar);
        tvPressUnitKpa = (TextView) findViewById(R.id.tv_press_unit_kpa);
        tvTempUnitF = (TextView) findViewById(R.id.tv_temp_unit_f);
        tvTempUnitC = (TextView) findViewById(R.id.tv_temp_unit_c);
        tvStandFront = (TextView) findViewById(R.id.tv_stand_front);
        tvStandRear = (TextView) findViewById(R.id.tv_stand_rear);
        tvUnitFront = (TextView) findViewById(R.id.tv_unit_fornt);
        tvUnitRear = (TextView) findViewById(R.id.tv_unit_rear);
        llStandPressureFront = (LinearLayout) findViewById(R.id.ll_stand_pressure_front);
        llStandPressureRear = (LinearLayout) findViewById(R.id.ll_stand_pressure_rear);

        btnFinish = (TextView) findViewById(R.id.btn_finish);

    }

    @Override
    public void initListener() {
        // The back arrow finishes without saving, and the right title action does nothing. Every
        // other control sends its click to handleClick, with this activity as the listener.
        titlebar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        tvPressUnitPsi.setOnClickListener(this);
        tvPressUnitBar.setOnClickListener(this);
        tvPressUnitKpa.setOnClickListener(this);
        tvTempUnitF.setOnClickListener(this);
        tvTempUnitC.setOnClickListener(this);
        llStandPressureFront.setOnClickListener(this);
        llStandPressureRear.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
    }
}
