/*
 * Shows live pressure and temperature for four tires and raises alerts for them. Tire readings
 * arrive as bus events on the main thread. processTire maps the sensor ID to a tire index and
 * compares the reading with limits from the app settings; updateTyreView then redraws that tire,
 * queueAlertSounds queues its sound keys, and playAlerts turns the queued keys into a play list, a
 * mute prompt and a vibration. Unit-change events rewrite the shown numbers in place, converting
 * from the units held in pressureUnit and tempUnit. A device-change event puts every tire back to
 * placeholders.
 */
package com.obnetra.tpms.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.base.BaseFragment;
import com.obnetra.tpms.bean.DeviceChangeEvent;
import com.obnetra.tpms.bean.TireData;
import com.obnetra.tpms.bean.UnitChangeEvent;
import com.obnetra.tpms.util.CollectionUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.PrefsUtils;
import com.obnetra.tpms.util.SetUtils;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.util.UnitConverter;
import com.obnetra.tpms.util.VibrationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 实时页面
 */
@SuppressLint("ValidFragment")
public class RealtimeCarFragment extends BaseFragment {
    /**
     * Per-tire views, one set for each of the left-front, left-rear, right-front and right-rear
     * positions. initView fills them and initTyreLists copies them into index-ordered lists.
     */
    private TextView lfPressText;
    private TextView lrPressText;
    private TextView rfPressText;
    private TextView rrPressText;
    private TextView lfPressUnitText;
    private TextView lrPressUnitText;
    private TextView rfPressUnitText;
    private TextView rrPressUnitText;
    private TextView lfTempText;
    private TextView lrTempText;
    private TextView rfTempText;
    private TextView rrTempText;
    private TextView lfTempUnitText;
    private TextView rfTempUnitText;
    private TextView lrTempUnitText;
    private TextView rrTempUnitText;
    private TextView lfLocationText;
    private TextView lrLocationText;
    private TextView rfLocationText;
    private TextView rrLocationText;
    private ImageView lfSensorImage;
    private ImageView lrSensorImage;
    private ImageView rfSensorImage;
    private ImageView rrSensorImage;
    private ImageView lfTempErrorImage;
    private ImageView lrTempErrorImage;
    private ImageView rfTempErrorImage;
    private ImageView rrTempErrorImage;
    private RelativeLayout lfTyreLayout;
    private RelativeLayout rfTyreLayout;
    private RelativeLayout lrTyreLayout;
    private RelativeLayout rrTyreLayout;
    private ImageView lfElectricImage;
    private ImageView lrElectricImage;
    private ImageView rfElectricImage;
    private ImageView rrElectricImage;
    private LinearLayout lfPressLayout;
    private LinearLayout lrPressLayout;
    private LinearLayout rfPressLayout;
    private LinearLayout rrPressLayout;
    private ImageView lfTyreImage;
    private ImageView rfTyreImage;
    private ImageView lrTyreImage;
    private ImageView rrTyreImage;
    private ImageView lfErrorImage;
    private ImageView lrErrorImage;
    private ImageView rfErrorImage;
    private ImageView rrErrorImage;
    private TextView lfErrorMsgText;
    private TextView lrErrorMsgText;
    private TextView rfErrorMsgText;
    private TextView rrErrorMsgText;
    private RelativeLayout motorDataLayout;
    /**
     * Parallel lists holding the same views in tire order 0 LF, 1 RF, 2 LR, 3 RR, so that
     * updateTyreView can reach every view of one tire with a single index.
     */
    private ArrayList<RelativeLayout> tyreLayouts;
    private ArrayList<TextView> pressTexts;
    private ArrayList<TextView> pressUnitTexts;
    private ArrayList<TextView> tempTexts;
    private ArrayList<TextView> tempUnitTexts;
    private ArrayList<ImageView> electricImages;
    private ArrayList<ImageView> tyreImages;
    private ArrayList<ImageView> pressWarnImages;
    private ArrayList<ImageView> sensorImages;
    private ArrayList<ImageView> tempWarnImages;
    private ArrayList<TextView> locationTexts;
    private ArrayList<TextView> errorMsgTexts;
    /**
     * Rebuilt on every playAlerts call. It is a synchronized list, but here it is only touched
     * from the bus handlers, which run on the main thread.
     */
    private List<String> playList;
    /**
     * Pending alert sound keys, one set per alert kind. updateSounds sets each tire's key from
     * that tire's latest reading, and playAlerts empties all the sets when it takes a batch.
     */
    private Set<String> fastLowSounds = new HashSet<>();
    private Set<String> supLowSounds = new HashSet<>();
    private Set<String> lowSounds = new HashSet<>();
    /**
     * Compared only with "BAR"; any other pressure unit is handled as a whole-number unit during
     * conversion.
     */
    private String pressureUnit;
    private String tempUnit;
    private Set<String> tempHighSounds = new HashSet<>();
    private Set<String> connectFailSounds = new HashSet<>();
    private Set<String> electricLowSounds = new HashSet<>();
    private Set<String> highSounds = new HashSet<>();
    /**
     * Results of the latest reading's checks. They are overwritten by every processed reading,
     * whichever tire it came from, so they only hold the last tire's state; the per-tire methods
     * get them as arguments.
     */
    private boolean leakFast;
    private boolean warnHigh;
    private boolean pressureAtMost100;
    private boolean warnLow;
    private boolean warnTempHigh;
    private boolean warnElectricLow;
    /**
     * soundEnabled is the mute toggle, flipped in handleClick and turned back on once all tires
     * are clear. voiceEnabled, showSpeedPrompt and vibrateEnabled are read from the settings in
     * onResumeLoad.
     */
    private boolean soundEnabled;
    private boolean voiceEnabled;
    private boolean showSpeedPrompt;
    private boolean vibrateEnabled;
    private TextView closeVoiceText;
    /**
     * True while that tire shows its error look. updateTyreView sets these and onStartLoad clears
     * them; playAlerts and handleClick read them to decide whether the mute text shows and whether
     * a click flips soundEnabled.
     */
    private boolean lfWarning;
    private boolean rfWarning;
    private boolean lrWarning;
    private boolean rrWarning;
    /**
     * Latest raw pressure of each tire, written in processTire.
     */
    private int lfPressure;
    private int rfPressure;
    private int lrPressure;
    private int rrPressure;
    /**
     * Checked before a batch is taken from the sound sets; while it is true the sets keep their
     * keys.
     */
    private boolean alertPlaying;
    /**
     * Previous raw pressure of each tire, the base for the fast-leak check. They start at 0, so a
     * tire's first reading can never count as a fast leak, because 0 minus a positive reading is
     * below 30.
     */
    private int lfLastPressure;
    private int rfLastPressure;
    private int lrLastPressure;
    private int rrLastPressure;
    /**
     * Time of each tire's latest reading, set to the start time in onStartLoad and updated in
     * processTire.
     */
    private long lfTimestamp;
    private long rfTimestamp;
    private long lrTimestamp;
    private long rrTimestamp;
    private String language;
    /**
     * Created in onStartLoad. processTire posts the two tasks once, 15 s and 10 min after the
     * first matched reading.
     */
    private Handler shortDelayHandler;
    private Runnable shortDelayTask;
    private Handler longDelayHandler;
    private Runnable longDelayTask;
    /**
     * Set true by the first matched reading and not reset anywhere in this class, so the two tasks
     * are posted only once per fragment instance.
     */
    private boolean timersStarted;
    /**
     * Text snapshots taken at the start of each convertPressureValues pass, before any view is
     * rewritten.
     */
    private String lfTempValue;
    private String rfTempValue;
    private String lrTempValue;
    private String rrTempValue;
    private String lfPressValue;
    private String rfPressValue;
    private String lrPressValue;
    private String rrPressValue;


    @Override
    protected void onResumeLoad() {
        // Runs each time the fragment resumes, rereading the language and the three alert settings
        // and rebuilding the view lists.
        super.onResumeLoad();
        // The stored language falls back to the device locale string, such as "zh_CN", which
        // queueAlertSounds maps to a sound-file language tag.
        language = PrefsUtils.getString(activity, "APP_LANGUAGE", Locale.getDefault().toString());
        //是否开启语音播报
        voiceEnabled = app.isVoiceAlarmOn();
        //是否开启速度提醒
        showSpeedPrompt = app.isSmartVoice();
        //是否开启震动
        vibrateEnabled = app.isShakeOn();

        // The view fields must already have been found by initView; otherwise the lists would hold
        // nulls and updateTyreView would fail on the first reading.
        initTyreLists();
    }

    @Override
    protected void onStartLoad() {
        super.onStartLoad();
        // On each start, the mute toggle is taken from the voice-alarm setting and all four
        // warning flags are cleared, so the mute text logic starts fresh.
        soundEnabled = app.isVoiceAlarmOn();
        rrWarning = false;
        lrWarning = false;
        rfWarning = false;
        lfWarning = false;
        language = PrefsUtils.getString(activity, "APP_LANGUAGE", Locale.getDefault().toString());
        lrTimestamp = rrTimestamp = rfTimestamp = lfTimestamp = System.currentTimeMillis();
        // The units the readings are shown in, which the next unit change converts from.
        pressureUnit = app.getPressureUnit();
        tempUnit = app.getTempUnit();
        // processTire posts to these handlers, so a matched reading must not be handled before
        // this method has run.
        shortDelayHandler = new Handler();
        longDelayHandler = new Handler();
    }

    /**
     * 切换单位
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUnitChangeEvent(UnitChangeEvent event) {
        // Null events are ignored. The event carries both new units, and pressure and temperature
        // are converted in one pass.
        if (event != null) {
            Logger.error("---实时页面-----接收到展示单位变化------" + event.toString());
            showUnits(event.getPressureUnit(), event.getTempUnit());
        }
    }

    /**
     * Labels go first and the numbers second. Both steps use the new units, while the conversion
     * still reads the old units from the fields.
     */
    private void showUnits(String newPressureUnit, String newTempUnit) {
        setUnitLabels(newPressureUnit, newTempUnit);
        convertPressureValues(newPressureUnit, newTempUnit);
    }
    /**
     * Writes the same unit strings to all four tires and leaves the numbers alone, which lets
     * onReceiveDeviceChange reuse it after clearing them.
     */
    private void setUnitLabels(String newPressureUnit, String newTempUnit) {
        lfPressUnitText.setText(newPressureUnit);
        rfPressUnitText.setText(newPressureUnit);
        lrPressUnitText.setText(newPressureUnit);
        rrPressUnitText.setText(newPressureUnit);
        lfTempUnitText.setText(newTempUnit);
        rfTempUnitText.setText(newTempUnit);
        lrTempUnitText.setText(newTempUnit);
        rrTempUnitText.setText(newTempUnit);
    }

    /**
     * Converts each shown number in place: it reads the view text, converts it from the old unit
     * to the new one and writes it back. Pressure text is parsed as a float only when the old unit
     * is BAR and as an int otherwise, so a decimal text such as "2.3" must only ever appear under
     * BAR. The placeholders "---" and "--" are left as they are.
     */
    private void convertPressureValues(String newPressureUnit, String newTempUnit) {
        Logger.error("----单位变化---胎压---" + newPressureUnit + "----胎温----" + newTempUnit);

        // All four pressure snapshots are taken before any pressure view is rewritten.
        lfPressValue = lfPressText.getText().toString();

        rfPressValue = rfPressText.getText().toString();
        lrPressValue = lrPressText.getText().toString();
        rrPressValue = rrPressText.getText().toString();

        // Values are converted from the unit still held in pressureUnit to the new one. That field
        // is updated only at the end, so this order must stay.
        if (newPressureUnit.equals("BAR")) {
            Logger.info("-----------新胎压单位BAR-------------");
            // Same unit on both sides: the snapshots are written back unchanged, so the BAR text
            // is not parsed at all in this case.
            if ("BAR".equals(pressureUnit)) {
                Logger.info("-----------原始胎压BAR-------------");
                lfPressText.setText(lfPressValue);
                rfPressText.setText(rfPressValue);
                lrPressText.setText(lrPressValue);
                rrPressText.setText(rrPressValue);
            } else {
                // The old unit is a whole-number unit, so the text is parsed as an int and
                // pressureToFloat is given the old unit to produce the BAR value.
                Logger.info("-----------原始胎压KPA/PSI------------");
                if (!StringUtils.equalsString(lfPressValue, "---")) {
                    lfPressText.setText(String.valueOf(UnitConverter.pressureToFloat(pressureUnit,
                            Integer.parseInt(lfPressValue))));
                }
                if (!StringUtils.equalsString(rfPressValue, "---")) {
                    rfPressText.setText(String.valueOf(UnitConverter.pressureToFloat(pressureUnit,
                            Integer.parseInt(rfPressValue))));
                }
                if (!StringUtils.equalsString(lrPressValue, "---")) {
                    lrPressText.setText(String.valueOf(UnitConverter.pressureToFloat(pressureUnit,
                            Integer.parseInt(lrPressValue))));
                }
                if (!StringUtils.equalsString(rrPressValue, "---")) {
                    rrPressText.setText(String.valueOf(UnitConverter.pressureToFloat(pressureUnit,
                            Integer.parseInt(rrPressValue))));
                }
            }
        } else {
            // The new unit is a whole-number unit. pressureUnit decides whether the old text holds
            // a decimal BAR value or a whole number.
            Logger.info("-----------新胎压单位KPA/PSI-------------");

            if ("BAR".equals(pressureUnit)) {
                Logger.info("-----------原始胎压BAR-------------");
                // Coming from BAR, the text is parsed as a float and pressureToInt is given the
                // new unit, not the old one.
                if (!StringUtils.equalsString(lfPressValue, "---")) {
                    lfPressText.setText(String.valueOf(UnitConverter.pressureToInt(newPressureUnit,
                            Float.parseFloat(lfPressValue))));
                }
                if (!StringUtils.equalsString(rfPressValue, "---")) {
                    rfPressText.setText(String.valueOf(UnitConverter.pressureToInt(newPressureUnit,
                            Float.parseFloat(rfPressValue))));
                }
                if (!StringUtils.equalsString(lrPressValue, "---")) {
                    lrPressText.setText(String.valueOf(UnitConverter.pressureToInt(newPressureUnit,
                            Float.parseFloat(lrPressValue))));
                }
                if (!StringUtils.equalsString(rrPressValue, "---")) {
                    rrPressText.setText(String.valueOf(UnitConverter.pressureToInt(newPressureUnit,
                            Float.parseFloat(rrPressValue))));
                }
            } else {
                // Between two whole-number units, convertPressure gets both units. The same call
                // is made when old and new are equal, so the pair is passed even for a no-op
                // change.
                Logger.info("-----------原始胎压KPA/PSI-------------");
                if (!StringUtils.equalsString(lfPressValue, "---")) {
                    lfPressText.setText(String.valueOf(UnitConverter.convertPressure(pressureUnit, newPressureUnit,
                            Integer.parseInt(lfPressValue))));
                }
                if (!StringUtils.equalsString(rfPressValue, "---")) {
                    rfPressText.setText(String.valueOf(UnitConverter.convertPressure(pressureUnit, newPressureUnit,
                            Integer.parseInt(rfPressValue))));
                }
                if (!StringUtils.equalsString(lrPressValue, "---")) {
                    lrPressText.setText(String.valueOf(UnitConverter.convertPressure(pressureUnit, newPressureUnit,
                            Integer.parseInt(lrPressValue))));
                }
                if (!StringUtils.equalsString(rrPressValue, "---")) {
                    rrPressText.setText(String.valueOf(UnitConverter.convertPressure(pressureUnit, newPressureUnit,
                            Integer.parseInt(rrPressValue))));
                }
            }
        }

        // Temperature has a single path: every non-placeholder text is parsed as an int and
        // converted from tempUnit to newTempUnit, whatever the pair.
        lfTempValue = lfTempText.getText().toString();
        rfTempValue = rfTempText.getText().toString();
        lrTempValue = lrTempText.getText().toString();
        rrTempValue = rrTempText.getText().toString();

        if (!StringUtils.equalsString(lfTempValue, "--")) {
            lfTempText.setText(String.valueOf(UnitConverter.convertTemperature(tempUnit, newTempUnit,
                    Integer.parseInt(lfTempValue))));
        }
        if (!StringUtils.equalsString(rfTempValue, "--")) {
            rfTempText.setText(String.valueOf(UnitConverter.convertTemperature(tempUnit, newTempUnit,
                    Integer.parseInt(rfTempValue))));
        }
        if (!StringUtils.equalsString(lrTempValue, "--")) {
            lrTempText.setText(String.valueOf(UnitConverter.convertTemperature(tempUnit, newTempUnit,
                    Integer.parseInt(lrTempValue))));
        }
        if (!StringUtils.equalsString(rrTempValue, "--")) {
            rrTempText.setText(String.valueOf(UnitConverter.convertTemperature(tempUnit, newTempUnit,
                    Integer.parseInt(rrTempValue))));
        }
        // If any parse above throws, these lines are not reached and the fields keep the old units
        // while some views may already show new values.
        pressureUnit = newPressureUnit;
        tempUnit = newTempUnit;
    }

    /**
     * 接收到轮胎数据
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveTireDataDetmial(TireData event) {
        if (event != null) {
            // Non-null readings go straight to handleTireData on the main thread, so all view and
            // sound state below is only touched from that thread.
            Logger.error("!!!!!!!!RealTimeCarFragment:" + event.toString());
            handleTireData(event);
        }
    }

    /**
     * 接收到重新设置 --》清空数据
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDeviceChange(DeviceChangeEvent event) {
        if (event != null) {
            // Only destination 0 is handled here; any other destination leaves this page
            // untouched.
            if (event.getDestination() != 0) {
                return;
            }
            // The views go back to the placeholders that convertPressureValues skips, and the unit
            // labels are reloaded from the app settings.
            resetTyreViews();
            // The warning flags, queued sound keys and last pressures are kept, so a tire's next
            // reading is still compared with its pressure from before the reset.
            setUnitLabels(app.getPressureUnit(), app.getTempUnit());
        }
    }

    /**
     * 处理广播数据的显示
     */
    private void handleTireData(TireData event) {
        // Unpacks the reading. updateTyreView treats the pressure as kPa and the temperature as
        // °C.
        String tireId = event.getTireId();
        int lowPower = event.getLowPower();
        int tireTemperature = event.getTemperature();
        int tirePressure = event.getPressure();
        Logger.error("---MainActivity---tireID---" + tireId + "--lowepower--" + lowPower + "--tireTemperature--" + tireTemperature + "--tirePressure--" + tirePressure);
        processTire(tireId, lowPower, tireTemperature, tirePressure);
        Logger.debug("------MainActivity---数据处理----结束");
    }

    /**
     * 每条数据处理
     */
    private void processTire(String tireId, int lowPower, int tireTemperature, int tirePressure) {
        int tire = 0;

        // Tire index is 0 LF, 1 RF, 2 LR, 3 RR, and every per-tire list and switch below relies on
        // this order. An unset stored ID never matches, and an ID bound to none of the four tires
        // is dropped without touching any state. tireId must not be null once any stored ID is set.
        if (!StringUtils.isEmpty(app.getFrontLeftId()) && tireId.equals(app.getFrontLeftId())) {
            tire = 0;

            Logger.info("------左前轮-----数据处理---");

        } else if (!StringUtils.isEmpty(app.getFrontRightId()) && tireId.equals(app.getFrontRightId())) {
            tire = 1;

            Logger.info("------右前轮-----数据处理---");

        } else if (!StringUtils.isEmpty(app.getRearLeftId()) && tireId.equals(app.getRearLeftId())) {
            tire = 2;

            Logger.info("------左后轮-----数据处理---");

        } else if (!StringUtils.isEmpty(app.getRearRightId()) && tireId.equals(app.getRearRightId())) {
            tire = 3;

            Logger.info("------右后轮-----数据处理---");

        } else {
            return;
        }
        //开启timer
        if (!timersStarted) {
            // The flag is set before posting, so only the first matched reading posts the two
            // tasks.
            timersStarted = true;
            shortDelayHandler.postDelayed(shortDelayTask, 15000);
            longDelayHandler.postDelayed(longDelayTask, 600000);
        }
        // Taken once here so that the branch below stores one time value for the reading.
        long now = System.currentTimeMillis();

        // Each limit scales the standard kPa by one plus or one minus its percent and truncates to
        // int. Example: standard 250 with both percents 0.25 gives maxFront = (int) 312.5 = 312
        // and minFront = (int) 187.5 = 187.
        int maxFront = (int) (app.getFrontStandardKpa() * (1.0F + app.getMaxPercentFront()));
        int minFront = (int) (app.getFrontStandardKpa() * (1.0F - app.getMinPercentFront()));
        int maxRear = (int) (app.getRearStandardKpa() * (1.0F + app.getMaxPercentRear()));
        int minRear = (int) (app.getRearStandardKpa() * (1.0F - app.getMinPercentRear()));
        // maxTemp is compared with the raw temperature unchanged.
        int maxTemp = app.getMaxTemp();

        Logger.error("---maxFront---" + maxFront + "---minFront---" + minFront + "---maxRear---" + maxRear + "---minRear---" + minRear + "---maxTemp---" + maxTemp);

        // Stores the reading for its tire and derives the fast-leak flag from a drop of 30 or more
        // since that tire's previous reading. Example: 250 then 220 is a drop of 30 and sets it,
        // while 250 then 221 does not. The previous value is replaced right after the check, so
        // one drop flags only the reading that shows it.
        switch (tire) {
            case 0:
                lfTimestamp = now;
                lfPressure = tirePressure;
                leakFast = ((lfLastPressure - tirePressure) >= 30);
                lfLastPressure = tirePressure;
                break;
            case 1:
                rfTimestamp = now;
                rfPressure = tirePressure;
                leakFast = ((rfLastPressure - tirePressure) >= 30);
                rfLastPressure = tirePressure;
                break;
            case 2:
                lrTimestamp = now;
                lrPressure = tirePressure;
                leakFast = ((lrLastPressure - tirePressure) >= 30);
                lrLastPressure = tirePressure;
                break;
            case 3:
                rrTimestamp = now;
                rrPressure = tirePressure;
                leakFast = ((rrLastPressure - tirePressure) >= 30);
                rrLastPressure = tirePressure;
                break;
            default:
                break;
        }

        // The limits are inclusive: a front reading equal to maxFront is high, and one equal to
        // minFront is low; rear tires (2 and 3) use the rear limits. The at-or-below-100 flag
        // depends only on the raw reading, not on the configured base.
        warnHigh = (tirePressure >= (tire < 2 ? maxFront : maxRear));
        // Example with minFront 187: a front reading of 100 sets both warnLow and
        // pressureAtMost100, while a reading of 187 sets warnLow only.
        pressureAtMost100 = tirePressure <= 100;
        warnLow = tirePressure <= (tire < 2 ? minFront : minRear);
        // Also inclusive: a temperature equal to maxTemp is flagged.
        warnTempHigh = tireTemperature >= maxTemp;
        // A lowPower of 1 means low battery; any other value clears the flag.
        warnElectricLow = (lowPower == 1);

        // The view is updated before playAlerts runs because playAlerts reads the warning flags
        // that updateTyreView sets.
        updateTyreView(tire, tirePressure, tireTemperature,
                leakFast, warnHigh, warnLow, pressureAtMost100, warnTempHigh, warnElectricLow);
        queueAlertSounds(tire, pressureAtMost100, leakFast, warnTempHigh, warnHigh, warnLow, warnElectricLow);

        // Every matched reading ends in a play pass, even one with no flag set; that is the path
        // that hides the mute text once every tire is clear.
        playAlerts();
    }

    /**
     * 胎压低于转折值 胎压快漏 胎温过高 胎压过高 胎压过低 电量不足
     */
    private void queueAlertSounds(int tire, boolean pressureAtMost100, boolean leakFast, boolean warnTempHigh, boolean warnHigh, boolean warnLow, boolean warnElectricLow) {
        String lang;
        // Maps the stored locale to the tag at the end of each sound key. Both Chinese locales
        // share "ZH", "ja_JP" gives "JA", and any other string, including a bare "zh", falls back
        // to "EN".
        switch (language) {
            case "zh_CN":
            case "zh_TW":
                lang = "ZH";
                break;
            case "ja_JP":
                lang = "JA";
                break;
            default:
                lang = "EN";
                break;
        }

        // Picks the position tag for the keys. For example, tire 2 with tag "JA" builds keys such
        // as "LRPerLowJA".
        switch (tire) {
            case 0:
                updateSounds(pressureAtMost100, leakFast, warnTempHigh, warnHigh, warnLow,
                        warnElectricLow, "LF", lang);
                break;
            case 1:
                updateSounds(pressureAtMost100, leakFast, warnTempHigh, warnHigh, warnLow,
                        warnElectricLow, "RF", lang);
                break;
            case 2:
                updateSounds(pressureAtMost100, leakFast, warnTempHigh, warnHigh, warnLow,
                        warnElectricLow, "LR", lang);
                break;
            case 3:
                updateSounds(pressureAtMost100, leakFast, warnTempHigh, warnHigh, warnLow,
                        warnElectricLow, "RR", lang);
                break;
            default:
                break;
        }
    }

    private void updateSounds(boolean pressureAtMost100, boolean leakFast, boolean warnTempHigh, boolean warnHigh, boolean warnLow, boolean warnElectricLow, String position, String lang) {
        // Builds one key per alert kind from position, kind and language, and hands each key with
        // its flag to SetUtils.setMembership.
        SetUtils.setMembership(supLowSounds, position + "PerSupLow" + lang, pressureAtMost100);
        SetUtils.setMembership(fastLowSounds, position + "PerFastLow" + lang, leakFast);
        SetUtils.setMembership(tempHighSounds, position + "TemperHigh" + lang, warnTempHigh);
        SetUtils.setMembership(highSounds, position + "PerHigh" + lang, warnHigh);
        SetUtils.setMembership(lowSounds, position + "PerLow" + lang, warnLow);
        SetUtils.setMembership(electricLowSounds, position + "ElectricLow" + lang, warnElectricLow);
        // A tire that has just reported is connected, so its connection-failure key is removed
        // whatever the flags say.
        SetUtils.remove(connectFailSounds, position + "ConnectFail" + lang);
    }

    /**
     * 更新轮胎显示
     */
    private void updateTyreView(int tire, int pressure, int temperature,
                                boolean leakFast, boolean warnHigh, boolean warnLow, boolean pressureAtMost100, boolean warnTempHigh,
                                boolean warnElectricLow) {
        Logger.debug("---轮---" + tire + "---pressure---" + pressure + "---temp---" + temperature + "---warnFast---" + leakFast + "--warnHight--" + warnHigh + "--warnLow--" + warnLow + "--warnSupLow--" + pressureAtMost100 + "--warnTemp--" + warnTempHigh + "--warnElec--" + warnElectricLow);
        // These locals shadow the unit fields, so this method uses the saved settings rather than
        // the conversion state.
        String pressureUnit = app.getPressureUnit();
        String tempUnit = app.getTempUnit();

        // Every view is taken from the parallel lists by tire index, so tire must be 0 to 3 and
        // the lists must already be built.
        TextView pressText = pressTexts.get(tire); // 胎压
        TextView pressUnitText = pressUnitTexts.get(tire); // 胎压 PSI/kPa/BAR单位
        TextView tempText = tempTexts.get(tire); // 胎温
        TextView tempUnitText = tempUnitTexts.get(tire);// 胎温 单位
        RelativeLayout tyreLayout = tyreLayouts.get(tire); // 轮胎
        ImageView tyreImage = tyreImages.get(tire); // 轮胎背景
        ImageView pressWarnImage = pressWarnImages.get(tire); // 胎压预警
        ImageView electricImage = electricImages.get(tire);
        ImageView tempWarnImage = tempWarnImages.get(tire); // 温度预警
        ImageView sensorImage = sensorImages.get(tire); // 信号预警
        TextView locationText = locationTexts.get(tire);
        TextView errorMsgText = errorMsgTexts.get(tire);

        String pressureString;
        // The display unit comes from the app settings, not from the fields kept by
        // convertPressureValues; the locals above shadow those fields.
        if ("BAR".equals(pressureUnit)) {
            // BAR is shown with one decimal place, while PSI and kPa are shown as whole values; a
            // reading of 250 with the kPa setting shows as "250".
            pressureString = StringUtils.formatFloat(UnitConverter.kpaToBar(pressure), 1);
        } else if ("PSI".equals(pressureUnit)) {
            pressureString = String.valueOf(UnitConverter.kpaToPsi(pressure));
        } else {
            pressureString = String.valueOf(pressure);
        }
        String tempString;

        // Any temperature unit other than "°C" is handled as Fahrenheit.
        if ("\u00b0C".equals(tempUnit)) {
            tempString = String.valueOf(temperature);
        } else {
            tempString = String.valueOf(UnitConverter.celsiusToFahrenheit(temperature));
        }

        pressText.setText(pressureString);
        tempText.setText(tempString);
        // The sensor mark is hidden on every reading.
        sensorImage.setVisibility(View.INVISIBLE);

        // Any of the four pressure flags turns the pressure text and its unit red and shows the
        // pressure mark. When none is set, the mark is left as it is here and hidden further down
        // only if the temperature is also fine.
        if (warnHigh || leakFast || pressureAtMost100 || warnLow) {
            pressText.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            pressUnitText.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            pressWarnImage.setVisibility(View.VISIBLE);
        } else {
            pressText.setTextColor(getResources().getColor(R.color.text_color_pure_white));
            pressUnitText.setTextColor(getResources().getColor(R.color.text_color_pure_white));
        }
        //胎温
        if (warnTempHigh) {
            tempText.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            tempUnitText.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            tempWarnImage.setVisibility(View.VISIBLE);
            // A high temperature shows the pressure mark as well, so that mark stands for any
            // pressure or temperature alert.
            pressWarnImage.setVisibility(View.VISIBLE);
        } else {
            tempText.setTextColor(getResources().getColor(R.color.text_color_pure_white));
            tempUnitText.setTextColor(getResources().getColor(R.color.text_color_pure_white));
            tempWarnImage.setVisibility(View.INVISIBLE);
        }
        if (warnElectricLow) {
            electricImage.setVisibility(View.VISIBLE);
        } else{
            electricImage.setVisibility(View.INVISIBLE);
        }


        // With no pressure or temperature alert, low battery alone still gives the tire the error
        // look and sets its warning flag. Only a fully clear reading restores the normal look and
        // clears the flag.
        if (!warnHigh && !leakFast && !pressureAtMost100 && !warnLow && !warnTempHigh) {

            pressWarnImage.setVisibility(View.INVISIBLE);

            if (warnElectricLow) {
                tyreImage.setVisibility(View.VISIBLE);
                switch (tire) {
                    case 0:
                        lfWarning = true;
                        break;
                    case 1:
                        rfWarning = true;
                        break;
                    case 2:
                        lrWarning = true;
                        break;
                    case 3:
                        rrWarning = true;
                        break;
                    default:
                        break;
                }
                // Error look: the error background, a red position label and a visible message.
                tyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
                locationText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_tire_error));
                errorMsgText.setVisibility(View.VISIBLE);
            } else {
                tyreImage.setVisibility(View.INVISIBLE);
                switch (tire) {
                    case 0:
                        lfWarning = false;
                        break;
                    case 1:
                        rfWarning = false;
                        break;
                    case 2:
                        lrWarning = false;
                        break;
                    case 3:
                        rrWarning = false;
                        break;
                    default:
                        break;
                }
                tyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_normal));
                locationText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
                errorMsgText.setVisibility(View.INVISIBLE);
            }

        } else {
            // Any pressure or temperature alert takes this branch, whatever the battery flag.
            tyreImage.setVisibility(View.VISIBLE);
            switch (tire) {
                case 0:
                    lfWarning = true;
                    break;
                case 1:
                    rfWarning = true;
                    break;
                case 2:
                    lrWarning = true;
                    break;
                case 3:
                    rrWarning = true;
                    break;
                default:
                    break;
            }
            tyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
            locationText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_tire_error));
            errorMsgText.setVisibility(View.VISIBLE);
        }
        // The message is written in every case, even when its view has just been hidden.
        setErrorText(errorMsgText, warnHigh, leakFast, pressureAtMost100, warnLow, warnTempHigh, warnElectricLow);

    }

    /**
     * Later checks overwrite earlier ones, so the shown message follows the priority
     * at-or-below-100, fast leak, high temperature, high pressure, low pressure, low battery.
     * Example: a reading with both warnLow and pressureAtMost100 shows the at-or-below-100
     * message. With no flag set, the text is left as it was.
     */
    private void setErrorText(TextView errorMsgText, boolean warnHigh, boolean leakFast, boolean pressureAtMost100, boolean warnLow, boolean warnTempHigh, boolean warnElectricLow) {
        if (warnElectricLow) {
            errorMsgText.setText(getString(R.string.tyre_error_type_power_low));
        }
        if (warnLow) {
            errorMsgText.setText(getString(R.string.tyre_error_type_press_low));
        }
        if (warnHigh) {
            errorMsgText.setText(getString(R.string.tyre_error_type_press_high));
        }
        if (warnTempHigh) {
            errorMsgText.setText(getString(R.string.tyre_error_type_temp_high));
        }
        if (leakFast) {
            errorMsgText.setText(getString(R.string.tyre_error_type_press_fast));
        }
        if (pressureAtMost100) {
            errorMsgText.setText(getString(R.string.tyre_error_type_press_suplow));
        }
    }

    /**
     * 播放报警音
     */
    private void playAlerts() {
        // Collects the pending keys as file names, grouped by alert kind in the order below.
        // Within one kind the order follows HashSet iteration and is not fixed.
        playList = Collections.synchronizedList(new ArrayList<String>());
        if (!SetUtils.isEmpty(supLowSounds)) {
            for (String supLowSound : supLowSounds) {
                playList.add(supLowSound + ".ogg");
            }
        }
        if (!SetUtils.isEmpty(fastLowSounds)) {
            for (String fastLowSound : fastLowSounds) {
                playList.add(fastLowSound + ".ogg");
            }
        }

        if (!SetUtils.isEmpty(tempHighSounds)) {
            for (String tempHighSound : tempHighSounds) {
                playList.add(tempHighSound + ".ogg");
            }
        }
        if (!SetUtils.isEmpty(highSounds)) {
            for (String highSound : highSounds) {
                playList.add(highSound + ".ogg");
            }
        }
        if (!SetUtils.isEmpty(lowSounds)) {
            for (String lowSound : lowSounds) {
                playList.add(lowSound + ".ogg");
            }
        }

        if (!SetUtils.isEmpty(connectFailSounds)) {
            for (String connectFailSound : connectFailSounds) {
                playList.add(connectFailSound + ".ogg");
            }
        }
        if (!SetUtils.isEmpty(electricLowSounds)) {
            for (String electricLowSound : electricLowSounds) {
                playList.add(electricLowSound + ".ogg");
            }
        }

        if (CollectionUtils.isListEmpty(playList)) {
            Logger.error("-------无异常---不播报-----");
            // The sets are emptied after each batch, so the list can be empty while another tire
            // still warns. In that case the mute state is kept; only once all four flags are clear
            // does the text go away and sound turn back on.
            if (!lfWarning && !rfWarning && !lrWarning && !rrWarning) {
                closeVoiceText.setVisibility(View.GONE);
                if (!soundEnabled) {
                    soundEnabled = !soundEnabled;
                }
            }
        } else {
            // voiceEnabled controls the mute text and the sound batch; the vibration below does
            // not depend on it.
            if (voiceEnabled) {
                //当有轮胎异常的时候，显示关闭语音提醒文字
                if (lfWarning || rfWarning || lrWarning || rrWarning) {
                    closeVoiceText.setVisibility(View.VISIBLE);

                    // The text names the action a click would take: close while sound is on, open
                    // while muted.
                    if (soundEnabled) {
                        closeVoiceText.setText(getString(R.string.show_status_tip_close_voice));
                    } else {
                        closeVoiceText.setText(getString(R.string.show_status_tip_open_voice));
                    }

                }
                if (soundEnabled) {
                    // With the speed-prompt setting off, the whole batch is replaced by a single
                    // fixed prompt file, whatever alerts were queued.
                    if (!showSpeedPrompt) {
                        CollectionUtils.clearList(playList);
                        playList.add("Bugoo speed.ogg");
                        Logger.info("-------默认播报------" + playList.toString());
                    }
                    if (!alertPlaying) {
                        Logger.error("-------最终播报--------"+playList.toString());
                        alertPlaying = true;
                        // Taking a batch empties every sound set, so a key is only queued again
                        // when a later reading adds it back.
                        CollectionUtils.clearSet(fastLowSounds);
                        CollectionUtils.clearSet(supLowSounds);
                        CollectionUtils.clearSet(lowSounds);
                        CollectionUtils.clearSet(highSounds);
                        CollectionUtils.clearSet(tempHighSounds);
                        CollectionUtils.clearSet(connectFailSounds);
                        CollectionUtils.clearSet(electricLowSounds);
                        if (!CollectionUtils.isListEmpty(playList)) {
                        }
                        // Nothing here plays the batch, so it is done once taken.
                        alertPlaying = false;
                    } else {
                        Logger.info("-------正在播放报警音--------");
                    }
                }
            }

            // 震动处理
            if (soundEnabled) {
                // Vibration runs on every reading that leaves a non-empty list while sound is on,
                // even when voiceEnabled is off.
                if (vibrateEnabled) {
                    Logger.debug("-------震动打开------");
                    long[] pattern = {500, 500, 1000, 500};
                    VibrationUtils.vibratePattern(activity, pattern, false);
                } else {
                    Logger.debug("-------震动关闭------");

                }
            }
        }
    }


    @Override
    protected void handleClick(int id) {
        // A click on the motor-data area flips the mute toggle only while some tire is warning,
        // and the text then offers the opposite action. Other ids are ignored.
        switch (id) {
            case R.id.rl_motor_data:
                if (lfWarning || rfWarning || lrWarning || rrWarning) {
                    soundEnabled = !soundEnabled;
                    if (soundEnabled) {
                        closeVoiceText.setText(getString(R.string.show_status_tip_close_voice));
                    } else {
                        closeVoiceText.setText(getString(R.string.show_status_tip_open_voice));
                    }
                }
                break;
        }

    }

    @Override
    protected void initListener() {
        // The motor-data area is the only view registered here, so handleClick only has to handle
        // its id.
        motorDataLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_real_time_car;
    }

    /**
     * 重置轮胎状态
     */
    private void resetTyreViews() {
        // Gives all four tires the look of a clear reading: normal background, every mark and
        // message hidden, every text white. Warning flags and sound state are not touched.
        lfTyreLayout.setBackground(ContextCompat.getDrawable(
                activity, R.mipmap.back_tyre_normal));
        rfTyreLayout.setBackground(ContextCompat.getDrawable(
                activity, R.mipmap.back_tyre_normal));
        lrTyreLayout.setBackground(ContextCompat.getDrawable(
                activity, R.mipmap.back_tyre_normal));
        rrTyreLayout.setBackground(ContextCompat.getDrawable(
                activity, R.mipmap.back_tyre_normal));

        lfTyreImage.setVisibility(View.INVISIBLE);
        rfTyreImage.setVisibility(View.INVISIBLE);
        lrTyreImage.setVisibility(View.INVISIBLE);
        rrTyreImage.setVisibility(View.INVISIBLE);

        lfErrorImage.setVisibility(View.INVISIBLE);
        rfErrorImage.setVisibility(View.INVISIBLE);
        lrErrorImage.setVisibility(View.INVISIBLE);
        rrErrorImage.setVisibility(View.INVISIBLE);

        lfSensorImage.setVisibility(View.INVISIBLE);
        rfSensorImage.setVisibility(View.INVISIBLE);
        lrSensorImage.setVisibility(View.INVISIBLE);
        rrSensorImage.setVisibility(View.INVISIBLE);

        lfElectricImage.setVisibility(View.INVISIBLE);
        rfElectricImage.setVisibility(View.INVISIBLE);
        lrElectricImage.setVisibility(View.INVISIBLE);
        rrElectricImage.setVisibility(View.INVISIBLE);

        lfTempErrorImage.setVisibility(View.INVISIBLE);
        rfTempErrorImage.setVisibility(View.INVISIBLE);
        lrTempErrorImage.setVisibility(View.INVISIBLE);
        rrTempErrorImage.setVisibility(View.INVISIBLE);

        lfErrorMsgText.setVisibility(View.INVISIBLE);
        rfErrorMsgText.setVisibility(View.INVISIBLE);
        lrErrorMsgText.setVisibility(View.INVISIBLE);
        rrErrorMsgText.setVisibility(View.INVISIBLE);

        lfPressText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
        lrPressText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
        rfPressText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
        rrPressText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
        lfTempText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
        rfTempText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
        lrTempText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
        rrTempText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));

        // Pressure uses three dashes and temperature two. convertPressureValues compares against
        // exactly these strings, so both places must change together.
        lfPressText.setText("---");
        lrPressText.setText("---");
        rfPressText.setText("---");
        rrPressText.setText("---");

        lfTempText.setText("--");
        rfTempText.setText("--");
        lrTempText.setText("--");
        rrTempText.setText("--");

        lfPressUnitText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
        rfPressUnitText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
        lrPressUnitText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
        rrPressUnitText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
        lfTempUnitText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
        rfTempUnitText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
        lrTempUnitText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
        rrTempUnitText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));

        lfLocationText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
        lrLocationText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
        rfLocationText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
        rrLocationText.setTextColor(ContextCompat.getColor(activity, R.color.text_color_pure_white));
    }

    /**
     * 获取轮胎 布局集合
     */
    private void initTyreLists() {
        // Every list is built in the order LF, RF, LR, RR. Adding a view out of order would make
        // one tire's reading draw on another tire's views.
        tyreLayouts = new ArrayList<>();
        tyreLayouts.add(lfTyreLayout);
        tyreLayouts.add(rfTyreLayout);
        tyreLayouts.add(lrTyreLayout);
        tyreLayouts.add(rrTyreLayout);

        pressTexts = new ArrayList<>();
        pressTexts.add(lfPressText);
        pressTexts.add(rfPressText);
        pressTexts.add(lrPressText);
        pressTexts.add(rrPressText);

        pressUnitTexts = new ArrayList<>();
        pressUnitTexts.add(lfPressUnitText);
        pressUnitTexts.add(rfPressUnitText);
        pressUnitTexts.add(lrPressUnitText);
        pressUnitTexts.add(rrPressUnitText);

        tempTexts = new ArrayList<>();
        tempTexts.add(lfTempText);
        tempTexts.add(rfTempText);
        tempTexts.add(lrTempText);
        tempTexts.add(rrTempText);

        tempUnitTexts = new ArrayList<>();
        tempUnitTexts.add(lfTempUnitText);
        tempUnitTexts.add(rfTempUnitText);
        // The left-rear label has the layout id tv_front_temp_unit.
        tempUnitTexts.add(lrTempUnitText);
        tempUnitTexts.add(rrTempUnitText);

        tyreImages = new ArrayList<>();
        tyreImages.add(lfTyreImage);
        tyreImages.add(rfTyreImage);
        tyreImages.add(lrTyreImage);
        tyreImages.add(rrTyreImage);

        pressWarnImages = new ArrayList<>();
        pressWarnImages.add(lfErrorImage);
        pressWarnImages.add(rfErrorImage);
        pressWarnImages.add(lrErrorImage);
        pressWarnImages.add(rrErrorImage);

        sensorImages = new ArrayList<>();
        sensorImages.add(lfSensorImage);
        sensorImages.add(rfSensorImage);
        sensorImages.add(lrSensorImage);
        sensorImages.add(rrSensorImage);

        electricImages = new ArrayList<>();
        electricImages.add(lfElectricImage);
        electricImages.add(rfElectricImage);
        electricImages.add(lrElectricImage);
        electricImages.add(rrElectricImage);

        tempWarnImages = new ArrayList<>();
        tempWarnImages.add(lfTempErrorImage);
        tempWarnImages.add(rfTempErrorImage);
        tempWarnImages.add(lrTempErrorImage);
        tempWarnImages.add(rrTempErrorImage);

        locationTexts = new ArrayList<>();
        locationTexts.add(lfLocationText);
        locationTexts.add(rfLocationText);
        locationTexts.add(lrLocationText);
        locationTexts.add(rrLocationText);

        errorMsgTexts = new ArrayList<>();
        errorMsgTexts.add(lfErrorMsgText);
        errorMsgTexts.add(rfErrorMsgText);
        errorMsgTexts.add(lrErrorMsgText);
        errorMsgTexts.add(rrErrorMsgText);


    }

    @Override
    protected void initView() {
        // Looks up every view in the layout. The close-voice text and the motor-data area are
        // shared, and the remaining views come in one group per tire.
        closeVoiceText = rootView.findViewById(R.id.tv_close_voice);
        motorDataLayout = rootView.findViewById(R.id.rl_motor_data);

        lfTyreImage = rootView.findViewById(R.id.iv_tyre_lf);
        rfTyreImage = rootView.findViewById(R.id.iv_tyre_rf);
        lrTyreImage = rootView.findViewById(R.id.iv_tyre_lr);
        rrTyreImage = rootView.findViewById(R.id.iv_tyre_rr);

        lfTyreLayout = rootView.findViewById(R.id.rl_tyre_lf);
        lfErrorImage = rootView.findViewById(R.id.iv_tire_error_lf);
        lfPressLayout = rootView.findViewById(R.id.ll_tire_press_lf);
        lfPressText = rootView.findViewById(R.id.tv_press_lf);
        lfPressUnitText = rootView.findViewById(R.id.tv_press_unit_lf);
        lfElectricImage = rootView.findViewById(R.id.iv_electric_low_lf);
        lfSensorImage = rootView.findViewById(R.id.iv_sensor_error_lf);
        lfTempText = rootView.findViewById(R.id.tv_temp_lf);
        lfTempUnitText = rootView.findViewById(R.id.tv_lf_temp_unit);
        lfTempErrorImage = rootView.findViewById(R.id.iv_temp_error_lf);
        lfLocationText = rootView.findViewById(R.id.tv_tyre_location_lf);
        lfErrorMsgText = rootView.findViewById(R.id.tv_tyre_error_msg_lf);

        lrTyreLayout = rootView.findViewById(R.id.rl_tyre_lr);
        lrErrorImage = rootView.findViewById(R.id.iv_tire_error_lr);
        lrPressLayout = rootView.findViewById(R.id.ll_tire_press_lr);
        lrPressText = rootView.findViewById(R.id.tv_press_lr);
        lrPressUnitText = rootView.findViewById(R.id.tv_press_unit_lr);
        lrElectricImage = rootView.findViewById(R.id.iv_electric_low_lr);
        lrSensorImage = rootView.findViewById(R.id.iv_sensor_error_lr);
        lrTempText = rootView.findViewById(R.id.tv_temp_lr);
        // The right-front temperature unit label is looked up in this group and the left-rear one
        // in the right-front group; each still ends up in its own field.
        rfTempUnitText = rootView.findViewById(R.id.tv_temp_unit_rf);
        lrTempErrorImage = rootView.findViewById(R.id.iv_temp_error_lr);
        lrLocationText = rootView.findViewById(R.id.tv_tyre_location_lr);
        lrErrorMsgText = rootView.findViewById(R.id.tv_tyre_error_msg_lr);

        rfTyreLayout = rootView.findViewById(R.id.rl_tyre_rf);
        rfErrorImage = rootView.findViewById(R.id.iv_tire_error_rf);
        rfPressLayout = rootView.findViewById(R.id.ll_tire_press_rf);
        rfPressText = rootView.findViewById(R.id.tv_press_rf);
        rfPressUnitText = rootView.findViewById(R.id.tv_press_unit_rf);
        rfElectricImage = rootView.findViewById(R.id.iv_electric_low_rf);
        rfSensorImage = rootView.findViewById(R.id.iv_sensor_error_rf);
        rfTempText = rootView.findViewById(R.id.tv_temp_rf);
        lrTempUnitText = rootView.findViewById(R.id.tv_front_temp_unit);
        rfTempErrorImage = rootView.findViewById(R.id.iv_temp_error_rf);
        rfLocationText = rootView.findViewById(R.id.tv_tyre_location_rf);
        rfErrorMsgText = rootView.findViewById(R.id.tv_tyre_error_msg_rf);

        rrTyreLayout = rootView.findViewById(R.id.rl_tyre_rr);
        rrErrorImage = rootView.findViewById(R.id.iv_tire_error_rr);
        rrPressLayout = rootView.findViewById(R.id.ll_tire_press_rr);
        rrPressText = rootView.findViewById(R.id.tv_press_rr);
        rrPressUnitText = rootView.findViewById(R.id.tv_press_unit_rr);
        rrElectricImage = rootView.findViewById(R.id.iv_electric_low_rr);
        rrSensorImage = rootView.findViewById(R.id.iv_sensor_error_rr);
        rrTempText = rootView.findViewById(R.id.tv_temp_rr);
        rrTempUnitText = rootView.findViewById(R.id.tv_temp_unit_rr);
        rrTempErrorImage = rootView.findViewById(R.id.iv_temp_error_rr);
        rrLocationText = rootView.findViewById(R.id.tv_tyre_location_rr);
        rrErrorMsgText = rootView.findViewById(R.id.tv_tyre_error_msg_rr);
    }
}
