/*
 * Shows and edits the tire-pressure and temperature alarm thresholds for the selected motor.
 * initData finds the views, and initView loads the last saved units, standard kPa values,
 * percentage margins and maximum temperature from app, derives bar and psi copies, then renders
 * them through the refresh methods. Pickers, the restore dialog and the advanced-setting result
 * change these fields, persist them through app and set changed. On leaving, saveAndExit writes
 * the values into the motor's database row, posts kPa limits over the event bus for the G1 model,
 * and may offer a voice sync screen first.
 */
package com.obnetra.tpms.activity.setting.tirevaluesetting;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.setting.syncvoice.SettingSyncVoiceActivity;
import com.obnetra.tpms.activity.setting.syncvoice.SettingSyncVoiceCarActivity;
import com.obnetra.tpms.constant.BleUuids;
import com.obnetra.tpms.util.EventBusUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.util.UnitConverter;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.bean.PressureBalanceEvent;
import com.obnetra.tpms.bean.UnitChangeEvent;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.dao.MotorDetialSession;
import com.obnetra.tpms.widget.ActionSheetDialog;
import com.obnetra.tpms.widget.AppTitleBar;
import com.obnetra.tpms.widget.BleHintDialog;
import com.obnetra.tpms.widget.HorizontalAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * kPa is the stored unit: every edit ends in frontKpa and rearKpa, while the bar and psi fields
 * are kept in step so each unit can be shown without converting again.
 */
public class TireMonitorSettingActivity extends BaseActivity {
    private AppTitleBar titleBar;
    private LinearLayout parentLayout;
    private TextView unitPressText, unitTempText, frontStandText, rearStandText, frontRangeText, rearRangeText, tempRangeText, restoreText;
    private RelativeLayout unitPressLayout, unitTempLayout, standFrontLayout, standRearLayout;

    /**
     * Each picker is built anew every time showPressPicker runs, so these fields only hold the
     * latest one.
     */
    private OptionsPickerView pressPickerBar, pressPickerKpa, pressPickerPsi;

    /**
     * The DAO and motorId are used only by saveAndExit, which looks up the motor row by its sn.
     */
    private MotorDetialDao motorDetialDao;
    private MotorDetialSession daoSession;
    private String motorId;

    /**
     * Built lazily on the first blocked tap and then reused by all three BLE-gated actions.
     */
    private BleHintDialog bleTipDialog;
    /**
     * Both unit defaults are overwritten from app in initView; the refresh methods switch on these
     * exact strings.
     */
    private String pressUnit = "PSI";
    private String tempUnit = "\u00b0C";
    /**
     * maxTempF mirrors maxTemp in Fahrenheit. It is set only in initView, by the restore and from
     * the advanced-setting result.
     */
    private int frontPsi, rearPsi, maxTempF;
    /**
     * Boxed Floats that refreshPressRange unboxes in its BAR case, so initView must fill them
     * before any refresh runs.
     */
    private Float frontBar, rearBar;//回显时,第一次本地存按KPA存,显示时.这两个数用来显示单位
    /**
     * Margins are fractions of the standard value: 0.25 means 25 percent above and below.
     */
    private float maxPercentFront = 0.25F, minPercentFront = 0.25F;//前轮气压值的上下百分比
    private float maxPercentRear = 0.25F, minPercentRear = 0.25F;//后轮气压值的上下百分比
    /**
     * These defaults are replaced from settings in initView before anything is shown.
     */
    private int frontKpa = 240, rearKpa = 240, maxTemp = 80;//回显时,第一次本地存按KPA存,显示时.这两个数用来显示单位
    /**
     * Picker option lists, filled once in initView; a picker's selected index maps straight into
     * one of them.
     */
    private List<Integer> kpaList = new ArrayList<>();
    private List<Integer> psiList = new ArrayList<>();
    private List<Float> barList = new ArrayList<>();
    /**
     * Set by the standard-pressure pickers, the restore and the advanced-setting result; unit
     * switches leave it alone. saveAndExit reads it to decide whether to offer a voice sync.
     */
    private boolean changed = false;

    @Override
    public void initView() {
        // Each value comes from a whole count of tenths divided by 10, giving 31 bar choices from
        // 2.0 to 5.0 in 0.1 steps.
        for (float bar = 20; bar < 51; bar++) {
            barList.add(bar / 10);
        }
        // Keeps only multiples of 10, so the kPa list holds 31 choices from 200 to 500.
        for (int i = 200; i < 501; i++) {
            if ((i % 10) == 0) {
                kpaList.add(i);
            }
        }
        // 41 whole psi choices, 30 to 70 inclusive.
        for (int i = 30; i < 71; i++) {
            psiList.add(i);
        }

        // The session and DAO are only queried at exit, in saveAndExit.
        daoSession = DaoSessionManager.getInstance().getDaoSession();
        motorDetialDao = daoSession.getMotorDetialDao();
        motorId = app.getSelectedMotorId();
        // The refresh methods read these fields rather than app, so everything must be loaded
        // before the refresh calls at the end.
        pressUnit = app.getPressureUnit();//上次选择的压力单位
        tempUnit = app.getTempUnit();//上次选择的温度单位
        maxTemp = app.getMaxTemp();//上次选择的最大温度
        // Only Celsius is kept in app, so the Fahrenheit mirror is derived here for
        // refreshTempUnit.
        maxTempF = UnitConverter.celsiusToFahrenheit(maxTemp);
        frontKpa = app.getFrontStandardKpa();//上次设置的前轮标准压力  本地存的是KPA
        rearKpa = app.getRearStandardKpa();//上次设置的后轮标准压力
        // Bar and psi copies are derived once from the stored kPa and later replaced whenever a
        // picker or the restore changes the kPa value.
        frontBar = UnitConverter.kpaToBar(frontKpa);//存到这，显示的时候直接拿
        rearBar = UnitConverter.kpaToBar(rearKpa);
        frontPsi = UnitConverter.kpaToPsi(frontKpa);//存到这，显示的时候直接拿
        rearPsi = UnitConverter.kpaToPsi(rearKpa);
        Logger.error("-----" + frontKpa + "------" + frontBar + "----" + frontPsi);
        Logger.error("-----" + rearKpa + "------" + rearBar + "----" + rearPsi);
        // These four margins feed every range calculation here and in saveAndExit.
        maxPercentFront = app.getMaxPercentFront();//设置的前轮编号最大百分比
        minPercentFront = app.getMinPercentFront();//设置的前轮编号最小百分比
        maxPercentRear = app.getMaxPercentRear();//设置的后轮编号最大百分比
        minPercentRear = app.getMinPercentRear();//设置的后轮编号最小百分比

        // Runs last because each refresh reads the fields set above and writes TextViews found in
        // initData.
        refreshStandValues(pressUnit);//刷新标准压力值
        refreshPressRange(pressUnit);//刷新压力范围
        refreshTempUnit(tempUnit);//刷新温度单位
    }

    /**
     * Computes each wheel's range as standard times (1 minus the lower margin) up to standard
     * times (1 plus the upper margin), in the given unit. A unit other than the three cases leaves
     * the range text unchanged, and a null unit would throw because a String switch cannot take
     * null.
     */
    private void refreshPressRange(String pressUnit) {//刷新压力范围
        switch (pressUnit) {
            case "BAR":
                // Rounds to one decimal by scaling by 10, rounding to an int and dividing back:
                // 2.4 bar with 0.25 gives round(30.0)=30, so 3.0, and the lower bound
                // round(18.0)=18, so 1.8.
                float frontUpBar = Math.round(frontBar * (1 + maxPercentFront) * 10);
                frontUpBar /= 10;
                float frontDownBar = Math.round(frontBar * (1 - minPercentFront) * 10);
                frontDownBar /= 10;
                float rearUpBar = Math.round(rearBar * (1 + maxPercentRear) * 10);
                rearUpBar /= 10;
                float rearDownBar = Math.round(rearBar * (1 - minPercentRear) * 10);
                rearDownBar /= 10;
                frontRangeText.setText(frontDownBar + "~" + frontUpBar + " " + pressUnit);
                rearRangeText.setText(rearDownBar + "~" + rearUpBar + " " + pressUnit);
                break;
            case "PSI":
                // Psi bounds are whole numbers: 35 psi with 0.25 margins gives round(43.75)=44 and
                // round(26.25)=26, shown as "26~44 PSI".
                int frontUpPsi = Math.round(frontPsi * (1 + maxPercentFront));
                int frontDownPsi = Math.round(frontPsi * (1 - minPercentFront));
                int rearUpPsi = Math.round(rearPsi * (1 + maxPercentRear));
                int rearDownPsi = Math.round(rearPsi * (1 - minPercentRear));
                frontRangeText.setText(frontDownPsi + "~" + frontUpPsi + " " + pressUnit);
                rearRangeText.setText(rearDownPsi + "~" + rearUpPsi + " " + pressUnit);
                break;
            case "KPA":
                // 240 kPa with 0.25 margins gives round(300.0)=300 and round(180.0)=180, shown as
                // "180~300 KPA".
                int frontUpKpa = Math.round(frontKpa * (1 + maxPercentFront));
                int frontDownKpa = Math.round(frontKpa * (1 - minPercentFront));
                int rearUpKpa = Math.round(rearKpa * (1 + maxPercentRear));
                int rearDownKpa = Math.round(rearKpa * (1 - minPercentRear));
                frontRangeText.setText(frontDownKpa + "~" + frontUpKpa + " " + pressUnit);
                rearRangeText.setText(rearDownKpa + "~" + rearUpKpa + " " + pressUnit);
                break;
        }
    }

    /**
     * Only the exact degree-F string selects the Fahrenheit limit; any other unit string shows the
     * Celsius maxTemp.
     */
    private void refreshTempUnit(String tempUnit) {
        unitTempText.setText(tempUnit);//刷新温度单位


        switch (tempUnit) {
            case "\u00b0F":
                tempRangeText.setText(getString(R.string.tire_monitor_temp_below) + maxTempF + tempUnit);
                break;
            default:
                tempRangeText.setText(getString(R.string.tire_monitor_temp_below) + maxTemp + tempUnit);
                break;
        }
    }

    /**
     * The default branch covers KPA and any other unit string, so the kPa values are shown
     * whenever the unit is not PSI or BAR.
     */
    private void refreshStandValues(String pressUnit) {
        unitPressText.setText(pressUnit);
        //刷新标准压力
        switch (pressUnit) {
            case "PSI":
                frontStandText.setText(frontPsi + " " + pressUnit);
                rearStandText.setText(rearPsi + " " + pressUnit);
                break;
            case "BAR":
                // The boxed Float is printed through Float.toString, so 2.4 appears as "2.4 BAR".
                frontStandText.setText(frontBar + " " + pressUnit);

                rearStandText.setText(rearBar + " " + pressUnit);

                break;
            default:
                frontStandText.setText(frontKpa + " " + pressUnit);
                rearStandText.setText(rearKpa + " " + pressUnit);
                break;
        }

    }

    @Override
    protected void handleClick(int viewId) {
        switch (viewId) {
            case R.id.rl_unit_press:
                // Offers kPa, bar and psi; each item sets pressUnit, saves it to app, re-renders
                // the values and broadcasts the change.
                new ActionSheetDialog(this).builder()
                        .setTitle(getString(R.string.dialog_sheet_press_unit_title))
                        .setBottomText(getResources().getString(R.string.dialog_sheet_press_unit_bottom))
                        .addSheetItem(getString(R.string.dialog_sheet_press_unit_KPA),
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int position) {
                                        // A unit switch only changes how the stored kPa values are
                                        // shown. It does not set changed, so on its own it never
                                        // triggers the sync prompt.
                                        pressUnit = "KPA";
                                        app.setPressureUnit(pressUnit);
                                        refreshStandValues(pressUnit);//刷新标准压力值
                                        refreshPressRange(pressUnit);//刷新压力范围
                                        // The event carries both current units, so listeners
                                        // always receive the full pair even when only one changed.
                                        EventBusUtils.postEvent(new UnitChangeEvent(tempUnit, pressUnit));
                                    }
                                })
                        .addSheetItem(getString(R.string.dialog_sheet_press_unit_BAR),
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int position) {
                                        pressUnit = "BAR";
                                        app.setPressureUnit(pressUnit);
                                        refreshStandValues(pressUnit);//刷新标准压力值
                                        refreshPressRange(pressUnit);//刷新压力范围
                                        EventBusUtils.postEvent(new UnitChangeEvent(tempUnit, pressUnit));
                                    }
                                })
                        .addSheetItem(getString(R.string.dialog_sheet_press_unit_PSI),
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int position) {
                                        pressUnit = "PSI";
                                        app.setPressureUnit(pressUnit);
                                        refreshStandValues(pressUnit);//刷新标准压力值
                                        refreshPressRange(pressUnit);//刷新压力范围
                                        EventBusUtils.postEvent(new UnitChangeEvent(tempUnit, pressUnit));
                                    }
                                })
                        .show();
                break;
            case R.id.rl_unit_temp:
                // Same flow as the pressure sheet but for Celsius and Fahrenheit; only the
                // temperature range line is re-rendered.
                new ActionSheetDialog(this)
                        .builder()
                        .setTitle(getString(R.string.dialog_sheet_temp_unit_title))
                        .setBottomText(getResources().getString(R.string.dialog_sheet_press_unit_bottom))
                        .addSheetItem(getString(R.string.dialog_sheet_temp_unit_c),
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int position) {
                                        // Stored as the exact degree-sign strings that
                                        // refreshTempUnit compares against.
                                        tempUnit = "\u00b0C";
                                        app.setTempUnit(tempUnit);
                                        refreshTempUnit(tempUnit);//刷新温度单位
                                        EventBusUtils.postEvent(new UnitChangeEvent(tempUnit, pressUnit));
                                    }
                                })
                        .addSheetItem(getString(R.string.dialog_sheet_temp_unit_f),
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int position) {
                                        tempUnit = "\u00b0F";
                                        app.setTempUnit(tempUnit);
                                        refreshTempUnit(tempUnit);//刷新温度单位
                                        EventBusUtils.postEvent(new UnitChangeEvent(tempUnit, pressUnit));
                                    }
                                })
                        .show();
                break;
            case R.id.rl_stand_front:
                // On the G1 model any Bluetooth connection state other than 2 blocks editing and
                // shows a hint instead; other models skip this check.
                if (app.getDeviceModel().equals("G1") && app.getBleConnectState() != 2) {
                    if (bleTipDialog == null) {
                        bleTipDialog = new BleHintDialog(this, getScreenWidth(), getScreenHeight(), parentLayout, new BleHintDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                // The hint dialog dismisses itself when its dismiss callback
                                // fires.
                                bleTipDialog.dismiss();
                            }
                        });
                    }
                    bleTipDialog.showMessage(getResources().getString(R.string.pleaseBLEON));

                    return;
                }
                // Position 0 selects the front wheel in showPressPicker.
                showPressPicker(pressUnit, 0);
                break;

            case R.id.rl_stand_rear:
                if (app.getDeviceModel().equals("G1") && app.getBleConnectState() != 2) {
                    if (bleTipDialog == null) {
                        bleTipDialog = new BleHintDialog(this, getScreenWidth(), getScreenHeight(), parentLayout, new BleHintDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                bleTipDialog.dismiss();
                            }
                        });
                    }
                    bleTipDialog.showMessage(getResources().getString(R.string.pleaseBLEON));

                    return;
                }
                // Any position other than 0 edits the rear wheel.
                showPressPicker(pressUnit, 1);
                break;
            case R.id.tv_restore:
                // Restore is gated the same way, since on G1 it pushes new limits over Bluetooth.
                if (app.getDeviceModel().equals("G1") && app.getBleConnectState() != 2) {
                    if (bleTipDialog == null) {
                        bleTipDialog = new BleHintDialog(this, getScreenWidth(), getScreenHeight(), parentLayout, new BleHintDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                bleTipDialog.dismiss();
                            }
                        });
                    }
                    bleTipDialog.showMessage(getResources().getString(R.string.pleaseBLEON));

                    return;
                }
                new HorizontalAlertDialog(this).build().setTitle(getString(R.string.dialog_restore_factory_title))
                        .setMessage(getString(R.string.dialog_restore_factory_msg))
                        .setPositiveButton(getString(R.string.dialog_restore_factory_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Fields are reset before the refresh calls because each refresh
                                // reads these fields.
                                pressUnit = "PSI";
                                tempUnit = "\u00b0C";
                                // Only kPa is reset directly; the bar and psi copies are derived
                                // from it so all three stay in step.
                                frontKpa = rearKpa = 240;
                                frontBar = UnitConverter.kpaToBar(frontKpa);
                                rearBar = UnitConverter.kpaToBar(rearKpa);
                                frontPsi = UnitConverter.kpaToPsi(frontKpa);
                                rearPsi = UnitConverter.kpaToPsi(rearKpa);
                                maxPercentFront = minPercentFront = maxPercentRear = minPercentRear = 0.25F;
                                maxTemp = 80;
                                // Recomputed because refreshTempUnit shows maxTempF in Fahrenheit
                                // mode.
                                maxTempF = UnitConverter.celsiusToFahrenheit(maxTemp);
                                refreshTempUnit(tempUnit);//刷新温度单位
                                refreshStandValues(pressUnit);//刷新标准压力值
                                refreshPressRange(pressUnit);//刷新压力范围

                                // Marks the screen dirty so saveAndExit offers a sync; the
                                // database row itself is only written in saveAndExit.
                                changed = true;
                               // Persists every default to app so the next initView loads them.
                               app.setFrontStandardKpa(frontKpa);
                               app.setRearStandardKpa(rearKpa);
                               app.setMaxPercentFront(maxPercentFront);
                               app.setMinPercentFront(minPercentFront);
                               app.setMaxPercentRear(maxPercentRear);
                               app.setMinPercentRear(minPercentRear);
                               app.setMaxTemp(maxTemp);
                               app.setPressureUnit(pressUnit);
                               app.setTempUnit(tempUnit);
                               EventBusUtils.postEvent(new UnitChangeEvent(tempUnit, pressUnit));
                                if (app.getDeviceModel().equals("G1")) {
                                    Toast.makeText(TireMonitorSettingActivity.this, getResources().getString(R.string.restorning), Toast.LENGTH_SHORT).show();

                                    // Each kPa limit is sent with 100 added: with the defaults,
                                    // 300 and 180 become 400 and 280 for both wheels.
                                    if (app.getDeviceModel().equals("G1")) {//G1: 前后轮压力上下限(+100)及最高温度
                                        Map<UUID, Integer> map = new HashMap<>();
                                        int frontUpKpa = Math.round(frontKpa * (1 + maxPercentFront));
                                        int frontDownKpa = Math.round(frontKpa * (1 - minPercentFront));
                                        int rearUpKpa = Math.round(rearKpa * (1 + maxPercentRear));
                                        int rearDownKpa = Math.round(rearKpa * (1 - minPercentRear));
                                        map.put(BleUuids.uuidCb09, frontUpKpa + 100);
                                        map.put(BleUuids.uuidCb0A, frontDownKpa + 100);
                                        map.put(BleUuids.uuidCb0B, rearUpKpa + 100);
                                        map.put(BleUuids.uuidCb0C, rearDownKpa + 100);
                                        // The maximum temperature goes out in Celsius under two
                                        // keys.
                                        map.put(BleUuids.uuidCb0F, maxTemp);
                                        map.put(BleUuids.uuidCb10, maxTemp);

                                        PressureBalanceEvent event = new PressureBalanceEvent();
                                        event.setValue(map);
                                        EventBusUtils.postEvent(event);
                                    }


                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.dialog_restore_factory_cancle), new View.OnClickListener() {
                            // Cancel leaves all values untouched.
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                break;
        }
    }


    /**
     * Opens the picker that matches the current unit for the wheel chosen by position. Every
     * picker is preselected at index 4, which is 2.4 bar, 240 kPa or 34 psi. An empty unit opens
     * the bar list, but the refresh calls then show kPa standard values and leave the range text
     * as it was.
     */
    private void showPressPicker(final String pressUnit, final int position) {

        if (StringUtils.isEmpty(pressUnit) || "BAR".equals(pressUnit)) {
            pressPickerBar = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // The chosen bar value is converted so kPa stays the stored unit and psi stays
                    // in step.
                    if (position == 0) {
                        frontBar = barList.get(options1);
                        frontPsi = UnitConverter.barToPsi(barList.get(options1));
                        frontKpa = UnitConverter.barToKpa(barList.get(options1));
                        frontStandText.setText(barList.get(options1) + " BAR");
                        int frontUpPercent = Math.round(frontKpa * (1 + maxPercentFront));
                        int frontDownPercent = Math.round(frontKpa * (1 - minPercentFront));
                    } else {
                        rearBar = barList.get(options1);
                        rearPsi = UnitConverter.barToPsi(barList.get(options1));
                        rearKpa = UnitConverter.barToKpa(barList.get(options1));
                        int rearUpPercent = Math.round(rearKpa * (1 + maxPercentRear));
                        int rearDownPercent = Math.round(rearKpa * (1 - minPercentRear));
                    }

                    // Both wheels are saved after every pick; the wheel not edited simply saves
                    // its current value again.
                    app.setFrontStandardKpa(frontKpa);//存入到本地的前轮气压阈值 只存的KPA

                    app.setRearStandardKpa(rearKpa);

                    // Re-renders both wheels from the fields, replacing any text set directly
                    // above.
                    refreshStandValues(pressUnit);//刷新标准压力值
                    refreshPressRange(pressUnit);//刷新压力范围
                    changed = true;
                }
            }).setTitleText(getString(R.string.dialog_select_press_stand_title))
                    .setSelectOptions(4)
                    .build();
            pressPickerBar.setPicker(barList);
            pressPickerBar.show();
        } else if ("KPA".equals(pressUnit)) {
            // The kPa pick is stored as is, and the bar and psi copies are converted from it.
            pressPickerKpa = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    if (position == 0) {
                        frontBar = UnitConverter.kpaToBar(kpaList.get(options1));
                        frontPsi = UnitConverter.kpaToPsi(kpaList.get(options1));
                        frontKpa = kpaList.get(options1);
                        frontStandText.setText(kpaList.get(options1) + " " + pressUnit);

                    } else {
                        rearBar = UnitConverter.kpaToBar(kpaList.get(options1));
                        rearPsi = UnitConverter.kpaToPsi(kpaList.get(options1));
                        rearKpa = kpaList.get(options1);
                        rearStandText.setText(kpaList.get(options1) + " " + pressUnit);
                    }
                    // Both wheels are saved after every pick, matching the bar picker.
                    app.setFrontStandardKpa(frontKpa);
                    app.setRearStandardKpa(rearKpa);
                    refreshStandValues(pressUnit);//刷新标准压力值
                    refreshPressRange(pressUnit);//刷新压力范围
                    changed = true;
                }
            }).setTitleText(getString(R.string.dialog_select_press_stand_title))
                    .setSelectOptions(4)
                    .build();
            pressPickerKpa.setPicker(kpaList);
            pressPickerKpa.show();
        } else if ("PSI".equals(pressUnit)) {
            // The psi pick is stored as psi, with kPa converted from it for storage.
            pressPickerPsi = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    if (position == 0) {
                        frontBar = UnitConverter.psiToBar(psiList.get(options1));
                        frontPsi = psiList.get(options1);
                        frontKpa = UnitConverter.psiToKpa(psiList.get(options1));
                        frontStandText.setText(psiList.get(options1) + " " + pressUnit);
                    } else {
                        rearBar = UnitConverter.psiToBar(psiList.get(options1));
                        rearPsi = psiList.get(options1);
                        rearKpa = UnitConverter.psiToKpa(psiList.get(options1));
                        rearStandText.setText(psiList.get(options1) + " " + pressUnit);
                    }

                    // Both wheels are saved after every pick, matching the other pickers.
                    app.setFrontStandardKpa(frontKpa);
                    app.setRearStandardKpa(rearKpa);
                    refreshStandValues(pressUnit);//刷新标准压力值
                    refreshPressRange(pressUnit);//刷新压力范围
                    changed = true;
                }
            }).setTitleText(getString(R.string.dialog_select_press_stand_title))
                    .setSelectOptions(4)
                    .build();
            pressPickerPsi.setPicker(psiList);
            pressPickerPsi.show();
        }


    }

    @Override
    public void initData() {
        // Sets the layout and finds every view; initView writes to these TextViews, so this must
        // run first.
        setContentView(R.layout.activity_tire_monitor_setting);
        titleBar = (AppTitleBar) findViewById(R.id.titlebar);
        parentLayout = (LinearLayout) findViewById(R.id.parentId);
        unitPressText = (TextView) findViewById(R.id.tv_unit_press);
        unitTempText = (TextView) findViewById(R.id.tv_unit_temp);
        frontStandText = (TextView) findViewById(R.id.tv_stand_front);
        rearStandText = (TextView) findViewById(R.id.tv_stand_rear);
        frontRangeText = (TextView) findViewById(R.id.tv_press_rang_front);
        rearRangeText = (TextView) findViewById(R.id.tv_press_rang_rear);
        tempRangeText = (TextView) findViewById(R.id.tv_temp_rang);
        restoreText = (TextView) findViewById(R.id.tv_restore);
        unitPressLayout = (RelativeLayout) findViewById(R.id.rl_unit_press);
        unitTempLayout = (RelativeLayout) findViewById(R.id.rl_unit_temp);
        standFrontLayout = (RelativeLayout) findViewById(R.id.rl_stand_front);
        standRearLayout = (RelativeLayout) findViewById(R.id.rl_stand_rear);
    }

    @Override
    public void initListener() {
        // The left title button saves and leaves, and the right one opens the advanced margin and
        // temperature screen.
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                saveAndExit();
            }

            @Override
            public void onRightClick() {
                Intent intent = new Intent(TireMonitorSettingActivity.this, MonitorAdvanceSetting.class);


                // Request code 100 is the one onActivityResult checks for.
                startActivityForResult(intent, 100);


            }
        });
        // The activity itself is the click listener; these ids are the ones handleClick switches
        // on.
        unitPressLayout.setOnClickListener(this);
        unitTempLayout.setOnClickListener(this);
        standFrontLayout.setOnClickListener(this);
        standRearLayout.setOnClickListener(this);
        restoreText.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK goes through the same save path as the title-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndExit();
        }
        // saveAndExit has already finished the screen or shown the sync prompt, so BACK stops here.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the title-bar back button and on the back key. It writes all thresholds into the
     * motor row whose sn equals motorId. A motor with no row has nothing to save or sync, so the
     * screen just closes.
     */
    private void saveAndExit() {
        // Looks up the selected motor's row by its sn.
        MotorDetial detial = motorDetialDao.queryBuilder()
                .where(MotorDetialDao.Properties.Sn.eq(motorId))
                .unique();
        if (detial == null) {
            finish();
            return;
        }
        // The row stores kPa standard values and fractional margins, the same units app uses.
        detial.setFrontStand(frontKpa);//如数据库
        detial.setRearStand(rearKpa);//如数据库
        detial.setMaxTemp(maxTemp);//如数据库
        detial.setMaxPercentF(maxPercentFront);//如数据库
        detial.setMinPercentF(minPercentFront);//如数据库
        detial.setMaxPercentR(maxPercentRear);//如数据库
        detial.setMinPercentR(minPercentRear);//如数据库
        // G1 receives the same limits as the restore: kPa bounds with 100 added, and the Celsius
        // maximum under two keys.
        if (app.getDeviceModel().equals("G1")) {//G1: 前后轮压力上下限(+100)及最高温度
            Map<UUID, Integer> map = new HashMap<>();
            int frontUpKpa = Math.round(frontKpa * (1 + maxPercentFront));
            int frontDownKpa = Math.round(frontKpa * (1 - minPercentFront));
            int rearUpKpa = Math.round(rearKpa * (1 + maxPercentRear));
            int rearDownKpa = Math.round(rearKpa * (1 - minPercentRear));
            map.put(BleUuids.uuidCb09, frontUpKpa + 100);
            map.put(BleUuids.uuidCb0A, frontDownKpa + 100);
            map.put(BleUuids.uuidCb0B, rearUpKpa + 100);
            map.put(BleUuids.uuidCb0C, rearDownKpa + 100);
            map.put(BleUuids.uuidCb0F, maxTemp);
            map.put(BleUuids.uuidCb10, maxTemp);

            PressureBalanceEvent event = new PressureBalanceEvent();
            event.setValue(map);
            EventBusUtils.postEvent(event);
        }
        // The database is updated whether or not anything was changed on this screen.
        motorDetialDao.update(detial);

        Logger.error("----轮胎监测设置----更改数据库信息---完成----" + detial.toString());


        // The prompt appears only when a threshold changed and the row's voice flag is set;
        // otherwise the screen closes at once.
        if (changed && detial.isHasVoice()) {//  有改动且交互开关开了. 就去同步
            new HorizontalAlertDialog(TireMonitorSettingActivity.this)
                    .build()
                    .setTitle(getString(R.string.dialog_setting_sync_title))
                    .setMessage(getString(R.string.dialog_setting_sync_msg))
                    .setNegativeButton(getString(R.string.dialog_setting_sync_cancle), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Declining the sync clears the flag and closes the screen without
                            // syncing.
                            changed = false;
                            finish();

                        }
                    })
                    .setPositiveButton(getString(R.string.dialog_setting_sync_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent syncIntent = null;
                            // Motor type 4 goes to the car sync screen and any other type to the
                            // general one.
                            if (app.getMotorType() != 4 && changed) {
                                syncIntent = new Intent(TireMonitorSettingActivity.this, SettingSyncVoiceActivity.class);

                            } else if (app.getMotorType() == 4 && changed) {
                                syncIntent = new Intent(TireMonitorSettingActivity.this, SettingSyncVoiceCarActivity.class);
                            }
                            // The sync screen is started before finish, so it opens as this screen
                            // closes.
                            startActivity(syncIntent);

                            changed = false;
                            finish();
                        }
                    })
                    .show();
        } else
            finish();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results apply only when an Intent came back with request code 100; resultCode is not
        // checked.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (100 == requestCode) {
              // Each missing extra falls back to its factory default: 0.25 margins, 80 °C and 176
              // °F.
              maxPercentFront=data.getFloatExtra("MAX_PERCENT_FRONT", 0.25f);//前轮气压上百分比
              minPercentFront=  data.getFloatExtra("MIN_PERCENT_FRONT", 0.25f);//前轮气压下百分比
              maxPercentRear=  data.getFloatExtra("MAX_PERCENT_REAR", 0.25f);//后轮气压上百分比
              minPercentRear=  data.getFloatExtra("MIN_PERCENT_REAR", 0.25f);//后轮气压下百分比
              maxTemp=  data.getIntExtra("MAX_TEMP_VALUE", 80);//最高温度
              // The Fahrenheit limit is taken from the result rather than converted here.
              maxTempF=  data.getIntExtra("MAX_TEMP_VALUE_F", 176);//最高温度(华氏)
                Logger.error("----修改后的百分比---mMaxPercentF--" + maxPercentFront+ "---mMinPercentF---"
                        +minPercentFront+"---mMaxPercentR---"+maxPercentRear+
                        "---mMinPercentR---"+minPercentRear+"---mMaxTemp---"+maxTemp);
                // Any returned result counts as a change, even if the values match the old ones.
                changed = true;
                // Only the Celsius maximum goes to app; initView derives the Fahrenheit mirror
                // again on the next load.
                app.setMaxPercentFront(maxPercentFront);
                app.setMinPercentFront(minPercentFront);
                app.setMaxPercentRear(maxPercentRear);
                app.setMinPercentRear(minPercentRear);
                app.setMaxTemp(maxTemp);
                // Standard values are unchanged, but both ranges and the temperature line depend
                // on the new margins and limit.
                refreshStandValues(pressUnit);//刷新标准压力值
                refreshPressRange(pressUnit);//刷新压力范围
                refreshTempUnit(tempUnit);//刷新温度单位
                int frontMax=Math.round(frontKpa * (1 + maxPercentFront));
                int frontMin=Math.round(frontKpa * (1 - minPercentFront));
                int  rearMax=Math.round(rearKpa * (1 + maxPercentRear));
                int rearMin=Math.round(rearKpa * (1 - minPercentRear));

                if (app.getDeviceModel().equals("G1")) {
                    Map<UUID, Integer> map = new HashMap<>();
                }
            }
        }
    }
}
