/*
 * Lets the user pick percentage margins around the front and rear standard tire pressures and a
 * maximum temperature, and shows the alarm pressures that follow from them in the chosen unit.
 * initData inflates the layout and finds the views; initView needs those views, so it must run
 * after initData. initView loads the standard pressures, margins, maximum temperature and units
 * from app and derives the bar and PSI bases. Clicks open wheel pickers whose selections update
 * the fields and labels. saveResult only packs the current values into the activity result, and it
 * runs on the title bar's left click and on the back key.
 */
package com.obnetra.tpms.activity.setting.tirevaluesetting;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.obnetra.tpms.R;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.util.UnitConverter;
import com.obnetra.tpms.widget.AppTitleBar;
import com.obnetra.tpms.widget.BleHintDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 高级警报设置
 */
public class MonitorAdvanceSetting extends BaseActivity {
    private RelativeLayout rlMaxPressFront;
    private RelativeLayout rlMaxPressRear;
    private TextView tvMaxPressFront;
    private TextView tvMaxPressRear;
    private TextView tvMaxFront;
    private TextView tvMaxRear;
    private RelativeLayout rlMinPressFront;
    private RelativeLayout rlMinPressRear;
    private TextView tvMinPressFront;
    private TextView tvMinPressRear;
    private TextView tvMinFront;
    private TextView tvMinRear;
    private RelativeLayout rlMaxTemp;
    private TextView tvMaxTemp;
    /**
     * Margins are kept as fractions, not percents: 0.2 means 20%. max* raises the standard
     * pressure and min* lowers it.
     */
    private float maxPercentFront;
    private float minPercentFront;
    private float maxPercentRear;
    private float minPercentRear;
    private OptionsPickerView tempPicker;
    private OptionsPickerView fahrenheitPicker;
    /**
     * The Celsius and Fahrenheit maxima are both kept up to date on every change, so saveResult
     * can return the two values together whichever unit is shown.
     */
    private int maxTempCelsius;
    private int maxTempFahrenheit;
    private String pressureUnit;
    private String tempUnit;
    private OptionsPickerView percentPicker;
    /**
     * Picker choices: 0.05, 0.1, 0.15, 0.2 and 0.25 for the margins; 70 to 80 °C; 158 to 176 °F.
     * The wheel index passed back by a picker is an index into one of these lists.
     */
    private List<Float> percentList = new ArrayList<>();
    private List<Integer> celsiusList = new ArrayList<>();
    private List<Integer> fahrenheitList = new ArrayList<>();
    /**
     * Standard pressures in kPa from app; the PSI and bar bases below are derived from them once
     * in initView and are not recomputed later.
     */
    private int frontPressureBase;
    private int rearPressureBase;
    private int frontPsiBase;
    private int rearPsiBase;
    private float frontBarBase;
    private float rearBarBase;
    private LinearLayout parentLayout;
    private BleHintDialog blePromptDialog;
    private AppTitleBar titleBar;

    @Override
    public void initView() {
        // Of 5 to 25, only the multiples of 5 pass, giving five margins from 0.05 to 0.25.
        for (int i = 5; i < 26; i++) {
            if (i % 5 == 0) {
                percentList.add(i / 100f);
            }
        }

        for (int i = 70; i < 81; i++) {
            celsiusList.add(i);
        }

        // 158 to 176 °F spans the same range as the 70 to 80 °C list, but in 1° steps, so it has
        // 19 entries against 11.
        for (int i = 158; i < 177; i++) {
            fahrenheitList.add(i);
        }

        frontPressureBase = app.getFrontStandardKpa();
        rearPressureBase = app.getRearStandardKpa();
        maxTempCelsius = app.getMaxTemp();
        // The Fahrenheit value is derived from the stored Celsius maximum instead of being read
        // from app.
        maxTempFahrenheit = UnitConverter.celsiusToFahrenheit(maxTempCelsius);
        frontBarBase = UnitConverter.kpaToBar(frontPressureBase);
        rearBarBase = UnitConverter.kpaToBar(rearPressureBase);
        frontPsiBase = UnitConverter.kpaToPsi(frontPressureBase);
        rearPsiBase = UnitConverter.kpaToPsi(rearPressureBase);
        maxPercentFront = app.getMaxPercentFront();
        minPercentFront = app.getMinPercentFront();
        maxPercentRear = app.getMaxPercentRear();
        minPercentRear = app.getMinPercentRear();
        pressureUnit = app.getPressureUnit();
        tempUnit = app.getTempUnit();

        // The labels are filled only after every base and margin above has been loaded, because
        // showPressureUnit reads all of those fields.
        showPressureUnit(pressureUnit);
        showTempUnit(tempUnit);
        // The margin labels show the raw fraction, e.g. "0.2", not a percent.
        tvMaxPressFront.setText(Float.toString(maxPercentFront));
        tvMinPressFront.setText(Float.toString(minPercentFront));
        tvMaxPressRear.setText(Float.toString(maxPercentRear));
        tvMinPressRear.setText(Float.toString(minPercentRear));
    }

    /**
     * A unit other than "°C" or "°F" leaves the temperature label unchanged.
     */
    private void showTempUnit(String tempUnit) {
        switch (tempUnit) {
            case "°C":
                tvMaxTemp.setText(maxTempCelsius + tempUnit);
                break;
            case "°F":
                tvMaxTemp.setText(maxTempFahrenheit + tempUnit);
                break;
            default:
                break;
        }
    }

    /**
     * Maximum alarm pressure is base × (1 + max margin) and minimum is base × (1 − min margin),
     * rounded per unit. The unit string is appended to each label.
     */
    private void showPressureUnit(String pressureUnit) {
        switch (pressureUnit) {
            case "PSI":
                // PSI values round to whole numbers: a base of 32 with a 0.2 margin gives 38.4,
                // shown as "38 PSI".
                int frontMaxPresure = Math.round(frontPsiBase * (maxPercentFront + 1));
                int frontMinPresure = Math.round(frontPsiBase * (1 - minPercentFront));
                int backMaxPresure = Math.round(rearPsiBase * (maxPercentRear + 1));
                int backMinPresure = Math.round(rearPsiBase * (1 - minPercentRear));

                tvMaxFront.setText(frontMaxPresure + " " + pressureUnit);
                tvMaxRear.setText(backMaxPresure + " " + pressureUnit);
                tvMinFront.setText(frontMinPresure + " " + pressureUnit);
                tvMinRear.setText(backMinPresure + " " + pressureUnit);
                break;
            case "BAR":
                // Bar values keep one decimal: scale by 10, round, divide by 10. For example, 2.4
                // × 1.25 = 3.0, so 30 / 10f gives "3.0 BAR".
                float frontMaxBar = Math.round(frontBarBase * (maxPercentFront + 1) * 10) / 10f;
                float frontMinBar = Math.round(frontBarBase * (1 - minPercentFront) * 10) / 10f;
                float backMaxBar = Math.round(rearBarBase * (maxPercentRear + 1) * 10) / 10f;
                float backMinBar = Math.round(rearBarBase * (1 - minPercentRear) * 10) / 10f;

                tvMaxFront.setText(frontMaxBar + " " + pressureUnit);
                tvMaxRear.setText(backMaxBar + " " + pressureUnit);
                tvMinFront.setText(frontMinBar + " " + pressureUnit);
                tvMinRear.setText(backMinBar + " " + pressureUnit);
                break;
            // Any unit string other than "PSI" or "BAR" uses the kPa bases: 240 with a 0.2 minimum
            // margin gives 192, labelled with that same string.
            default:
                int frontMax = Math.round(frontPressureBase * (maxPercentFront + 1));
                int frontMin = Math.round(frontPressureBase * (1 - minPercentFront));
                int backMax = Math.round(rearPressureBase * (maxPercentRear + 1));
                int backMin = Math.round(rearPressureBase * (1 - minPercentRear));

                tvMaxFront.setText(frontMax + " " + pressureUnit);
                tvMaxRear.setText(backMax + " " + pressureUnit);
                tvMinFront.setText(frontMin + " " + pressureUnit);
                tvMinRear.setText(backMin + " " + pressureUnit);
                break;
        }
    }

    @Override
    protected void handleClick(int viewId) {
        switch (viewId) {
            case R.id.rl_max_press_front:
                if (app.getDeviceModel().equals("G1") && app.getBleConnectState() != 2) {
                    // The hint dialog is created on first need and kept in the field, so every row
                    // reuses one instance; its dismiss listener closes that same field.
                    if (blePromptDialog == null) {
                        blePromptDialog = new BleHintDialog(this, getScreenWidth(), getScreenHeight(), parentLayout, new BleHintDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                blePromptDialog.dismiss();
                            }
                        });
                    }
                    blePromptDialog.showMessage(getResources().getString(R.string.pleaseBLEON));
                } else {
                    showPercentPicker(0);
                }
                break;
            case R.id.rl_max_press_rear:
                if (app.getDeviceModel().equals("G1") && app.getBleConnectState() != 2) {
                    if (blePromptDialog == null) {
                        blePromptDialog = new BleHintDialog(this, getScreenWidth(), getScreenHeight(), parentLayout, new BleHintDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                blePromptDialog.dismiss();
                            }
                        });
                    }
                    blePromptDialog.showMessage(getResources().getString(R.string.pleaseBLEON));
                } else {
                    showPercentPicker(2);
                }
                break;
            case R.id.rl_max_temp:
                if (app.getDeviceModel().equals("G1") && app.getBleConnectState() != 2) {
                    if (blePromptDialog == null) {
                        blePromptDialog = new BleHintDialog(this, getScreenWidth(), getScreenHeight(), parentLayout, new BleHintDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                blePromptDialog.dismiss();
                            }
                        });
                    }
                    blePromptDialog.showMessage(getResources().getString(R.string.pleaseBLEON));
                } else {
                    showTempPicker(tempUnit);
                }
                break;
            case R.id.rl_min_press_front:
                if (app.getDeviceModel().equals("G1") && app.getBleConnectState() != 2) {
                    if (blePromptDialog == null) {
                        blePromptDialog = new BleHintDialog(this, getScreenWidth(), getScreenHeight(), parentLayout, new BleHintDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                blePromptDialog.dismiss();
                            }
                        });
                    }
                    blePromptDialog.showMessage(getResources().getString(R.string.pleaseBLEON));
                } else {
                    showPercentPicker(1);
                }
                break;
            case R.id.rl_min_press_rear:
                if (app.getDeviceModel().equals("G1") && app.getBleConnectState() != 2) {
                    if (blePromptDialog == null) {
                        blePromptDialog = new BleHintDialog(this, getScreenWidth(), getScreenHeight(), parentLayout, new BleHintDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                blePromptDialog.dismiss();
                            }
                        });
                    }
                    blePromptDialog.showMessage(getResources().getString(R.string.pleaseBLEON));
                } else {
                    showPercentPicker(3);
                }
                break;
        }
    }

    /**
     * A new picker is built on each call. It starts at wheel index 5, which is 75 °C or 163 °F,
     * not at the current value. The selection converts to the other unit, so both fields stay in
     * step.
     */
    private void showTempPicker(final String tempUnit) {
        switch (tempUnit) {
            // Only "°F" uses the Fahrenheit list; any other unit, "°C" included, falls to the
            // Celsius picker.
            case "°F":
                fahrenheitPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        maxTempFahrenheit = fahrenheitList.get(options1);
                        maxTempCelsius = UnitConverter.fahrenheitToCelsius(maxTempFahrenheit);
                        tvMaxTemp.setText(maxTempFahrenheit + tempUnit);
                    }
                })
                        .setSelectOptions(5)
                        .setCyclic(true, true, true)
                        .setTitleText(getString(R.string.dialog_select_max_temp_title))
                        .build();
                fahrenheitPicker.setPicker(fahrenheitList);
                fahrenheitPicker.show();
                break;
            default:
                tempPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        maxTempCelsius = celsiusList.get(options1);
                        maxTempFahrenheit = UnitConverter.celsiusToFahrenheit(maxTempCelsius);
                        tvMaxTemp.setText(maxTempCelsius + tempUnit);
                    }
                })
                        .setSelectOptions(5)
                        .setCyclic(true, true, true)
                        .setTitleText(getString(R.string.dialog_select_max_temp_title))
                        .build();
                tempPicker.setPicker(celsiusList);
                tempPicker.show();
                break;
        }
    }

    // index: 0 max front, 1 min front, 2 max rear, 3 min rear
    private void showPercentPicker(final int index) {
        // The listener captures index, so each picker writes to one margin only. After any choice,
        // all four alarm pressure labels are recomputed, because showPressureUnit redraws them
        // together.
        percentPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                switch (index) {
                    case 0:
                        maxPercentFront = percentList.get(options1);
                        tvMaxPressFront.setText(String.valueOf(maxPercentFront));
                        break;
                    case 1:
                        minPercentFront = percentList.get(options1);
                        tvMinPressFront.setText(String.valueOf(minPercentFront));
                        break;
                    case 2:
                        maxPercentRear = percentList.get(options1);
                        tvMaxPressRear.setText(String.valueOf(maxPercentRear));
                        break;
                    case 3:
                        minPercentRear = percentList.get(options1);
                        tvMinPressRear.setText(String.valueOf(minPercentRear));
                        break;
                }
                showPressureUnit(pressureUnit);
            }
        })
                .setTitleText(getString(R.string.dialog_select_percent_title))
                .setSelectOptions(3)
                .build();
        percentPicker.setPicker(percentList);
        percentPicker.show();

    }


    @Override
    public void initData() {
        // Every view field is assigned here; initView and initListener dereference them, so this
        // has to run first.
        setContentView(R.layout.activity_tire_monitor_advance_setting);
        titleBar = findViewById(R.id.titlebar);
        rlMaxPressFront = findViewById(R.id.rl_max_press_front);
        tvMaxPressFront = findViewById(R.id.tv_max_press_front);
        tvMaxFront = findViewById(R.id.tv_max_front);
        rlMaxPressRear = findViewById(R.id.rl_max_press_rear);
        tvMaxPressRear = findViewById(R.id.tv_max_press_rear);
        tvMaxRear = findViewById(R.id.tv_max_rear);
        rlMinPressFront = findViewById(R.id.rl_min_press_front);
        tvMinPressFront = findViewById(R.id.tv_min_press_front);
        tvMinFront = findViewById(R.id.tv_min_front);
        rlMinPressRear = findViewById(R.id.rl_min_press_rear);
        tvMinPressRear = findViewById(R.id.tv_min_press_rear);
        tvMinRear = findViewById(R.id.tv_min_rear);
        rlMaxTemp = findViewById(R.id.rl_max_temp);
        tvMaxTemp = findViewById(R.id.tv_max_temp);
        parentLayout = findViewById(R.id.parentId);
    }

    @Override
    public void initListener() {

        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                // The result is set before finish so the caller receives the edited values.
                saveResult();
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        rlMaxPressFront.setOnClickListener(this);
        rlMinPressFront.setOnClickListener(this);
        rlMaxPressRear.setOnClickListener(this);
        rlMinPressRear.setOnClickListener(this);
        rlMaxTemp.setOnClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key sets the result. super still handles the key, so back still closes the
        // activity after the result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Nothing is persisted here. The caller gets four margins as floats and the maximum
     * temperature as ints in both units under these extra keys, always with RESULT_OK, even if
     * nothing changed.
     */
    private void saveResult() {
        Intent intent = new Intent();
        intent.putExtra("MAX_PERCENT_FRONT", maxPercentFront);
        intent.putExtra("MIN_PERCENT_FRONT", minPercentFront);
        intent.putExtra("MAX_PERCENT_REAR", maxPercentRear);
        intent.putExtra("MIN_PERCENT_REAR", minPercentRear);
        intent.putExtra("MAX_TEMP_VALUE", maxTempCelsius);
        intent.putExtra("MAX_TEMP_VALUE_F", maxTempFahrenheit);
        setResult(Activity.RESULT_OK, intent);
    }

}
