/*
 * Shows live pressure, temperature and battery state for the front and rear sensors of the
 * selected motor. It raises visual, spoken and vibration alarms and manages the stored motors in a
 * side drawer. TireData events are matched against the front and rear sensor ids held in `app` and
 * compared with limits derived from the motor's standard pressure and percentages. They are then
 * drawn by updateTireViews and turned into per-language sound keys that playAlarmVoice queues. Two
 * self-reposting Handler tasks start with the first matching reading: one refreshes the fast-leak
 * reference every 15 seconds, and one flags sensors that stayed silent for 10 minutes. The
 * selection lives both in fields and in `app`: applyMotor writes both, loadSettings reads `app`
 * back, and onResume re-reads the greenDAO store each time the screen returns.
 */
package com.obnetra.tpms.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.adddevice.SelectBigDeviceTypeActivity;
import com.obnetra.tpms.activity.setting.MotorAppSettingActivity;
import com.obnetra.tpms.adapter.MotorListAdapter;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.DeviceChangeEvent;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.bean.TireData;
import com.obnetra.tpms.bean.UnitChangeEvent;
import com.obnetra.tpms.constant.PermissionConstants;
import com.obnetra.tpms.util.BluetoothUtils;
import com.obnetra.tpms.util.CollectionUtils;
import com.obnetra.tpms.util.DateUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.PrefsUtils;
import com.obnetra.tpms.util.ServiceUtils;
import com.obnetra.tpms.util.SetUtils;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.util.ToastUtils;
import com.obnetra.tpms.util.UnitConverter;
import com.obnetra.tpms.util.VibrationUtils;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.dao.MotorDetialSession;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.service.BeaconBluetoothService;
import com.obnetra.tpms.service.MyBluetoothMultiService;
import com.obnetra.tpms.sound.PlaybackListener;
import com.obnetra.tpms.sound.SoundPlayer;
import com.obnetra.tpms.widget.HorizontalAlertDialog;
import com.obnetra.tpms.widget.ListViewForScrollView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PlaybackListener so SoundPlayer can report, through onPlaylistFinished, that the
 * queued alarm files have played; that report is what lets playAlarmVoice start the next playlist.
 */
public class MainActivity extends BaseActivity implements PlaybackListener {
    private MotorDetialSession daoSession;
    private MotorDetialDao motorDao;
    /**
     * Every motor read from the store in onResume. Deleting from the drawer removes the entry
     * here, in sortedMotors and in the database, so the three stay in step.
     */
    private List<MotorDetial> motors;
    private MotorListAdapter motorAdapter;
    /**
     * Sn of the motor on screen. An empty value makes selectFirstMotorIfEmpty fall back to the
     * first stored motor, and sortMotorList needs it to match a stored motor.
     */
    private String selectedMotorId;
    private String motorName;
    private String frontTyreId;
    private String rearTyreId;
    /**
     * Unit the pressure text is currently shown in. convertPressureUnits reads it as the old unit
     * before replacing it with the new one.
     */
    private String pressureUnit;
    private String tempUnit;
    private int motorType;
    private Handler pressureResetHandler;
    /**
     * Standard pressure copied from the motor by applyMotor or loadSettings. It is distinct from
     * baseFrontPressure, which is the moving fast-leak reference.
     */
    private int frontPressureBase;
    private int rearPressureBase;
    private float frontUpperPercent;
    private float frontLowerPercent;
    private float rearUpperPercent;
    private float rearLowerPercent;
    private HorizontalAlertDialog confirmDialog;
    private long lastFrontTime;
    private long lastRearTime;
    /**
     * Last raw reading per side. pressureResetRunnable copies these into baseFrontPressure and
     * baseRearPressure every 15 seconds.
     */
    private int latestFrontPressure;
    private int latestRearPressure;
    /**
     * Fast-leak references. They are zeroed whenever the motor changes, so no reading can count as
     * a drop until the next 15-second reset copies in a real value: 0 minus any non-negative
     * reading stays below 30.
     */
    private int baseFrontPressure;
    private int baseRearPressure;
    /**
     * Warning flags shared by both sides. Each accepted reading overwrites all six, so they only
     * describe the side processed last; per-side state that persists lives in frontError/rearError
     * and the key sets.
     */
    private boolean fastLeak;
    private boolean highPressure;
    private boolean lowPressure;
    private boolean superLowPressure;
    private boolean highTemp;
    private boolean lowPower;
    /**
     * Parallel per-side view lists built by initTyreViewLists. updateTireViews indexes every one
     * of them with the same side value, 0 or 1.
     */
    private ArrayList<RelativeLayout> tyreLayouts;
    private ArrayList<TextView> pressureValues;
    private ArrayList<TextView> pressureUnits;
    private ArrayList<TextView> tempValues;
    private ArrayList<TextView> tempUnits;
    private ArrayList<ImageView> electricErrorIcons;
    private ArrayList<ImageView> tyreIcons;
    private ArrayList<ImageView> tireErrorIcons;
    private ArrayList<ImageView> sensorErrorIcons;
    private ArrayList<ImageView> tempErrorIcons;
    private ArrayList<TextView> locationTexts;
    private ArrayList<TextView> errorMsgTexts;
    /**
     * App-level voice alarm setting, refreshed in onResume. playAlarmVoice plays nothing while it
     * is false.
     */
    private boolean voiceEnabled;
    /**
     * Mute toggle for the alarm in progress. It is flipped by tapping the tyre area while a side
     * is in error, and it also gates vibration.
     */
    private boolean voiceOn;
    /**
     * Sound file names built by playAlarmVoice; every call assigns a new synchronized list instead
     * of clearing the previous one.
     */
    private List<String> voiceQueue;
    private SoundPlayer voicePlayer;
    /**
     * Set when a side is drawn in error. It decides whether the voice status text shows and
     * whether a tap on the tyre area toggles voiceOn.
     */
    private boolean frontError;
    private boolean rearError;
    /**
     * Snapshots of the displayed text, used only inside convertPressureUnits.
     */
    private String cachedFrontPressure;
    private String cachedRearPressure;
    private String cachedFrontTemp;
    private String cachedRearTemp;
    private MotorDetial selectedMotor;
    private DrawerLayout drawerLayout;
    private LinearLayout drawerContent;
    private TextView editButton;
    private ListViewForScrollView motorList;
    private LinearLayout addMotorLayout;
    private TextView titleText;
    private TextView voiceStatusText;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private RelativeLayout noMotorLayout;
    private FrameLayout tireDataFrame;
    private LinearLayout motorDataLayout;
    private ImageView addIcon;
    private TextView addText;
    private ImageView motorIcon;
    private ImageView frontTyreIcon;
    private ImageView rearTyreIcon;
    private RelativeLayout frontTyreLayout;
    private RelativeLayout rearTyreLayout;
    private TextView tvPressFront;
    private TextView tvPressUnitFront;
    private TextView tvPressRear;
    private TextView tvPressUnitRear;
    private TextView tvTempFront;
    private TextView tvTempUnitFront;
    private TextView tvTempRear;
    private TextView tvTempUnitRear;
    private TextView tvLocationFront;
    private TextView tvLocationRear;
    private TextView tvErrorMsgFront;
    private TextView tvErrorMsgRear;
    private ImageView tireErrorFrontIcon;
    private ImageView electricLowFrontIcon;
    private ImageView sensorErrorFrontIcon;
    private ImageView ivTempErrorFront;
    private ImageView ivTireErrorRear;
    private ImageView ivSensorErrorRear;
    private ImageView ivElectricLowRear;
    private ImageView ivTempErrorRear;
    /**
     * Runs disconnectRunnable; pressureResetHandler runs pressureResetRunnable. Both are created
     * in initView and stopped in onDestroy or when no motor remains.
     */
    private Handler disconnectHandler;
    /**
     * 600000 ms, i.e. 10 minutes. It is both the period of disconnectRunnable and the silence
     * after which a sensor counts as lost; a gap of exactly this length already counts.
     */
    private final long disconnectTimeout = 600000;
    /**
     * 15000 ms between refreshes of the fast-leak reference.
     */
    private final long pressureResetInterval = 15000;
    /**
     * A drop of at least this much below the current reference marks a fast leak. It is compared
     * with raw readings, in the same units as tirePressure.
     */
    private final long pressureDiffThreshold = 30;
    /**
     * True from the start of playback until onPlaylistFinished. While it is set, playAlarmVoice
     * keeps the key sets filled and starts no other playlist.
     */
    private boolean voicePlaying = false;
    /**
     * Active alarm keys per category. Each key combines a side (F or R), an alarm and a language
     * suffix (JA, ZH or EN), and playAlarmVoice appends .ogg to make it a sound file name. The
     * fields are HashSets, so each key is held at most once.
     */
    private Set<String> fastLeakKeys = new HashSet();
    private Set<String> superLowKeys = new HashSet();
    private Set<String> lowKeys = new HashSet();
    private Set<String> highKeys = new HashSet();
    private Set<String> tempKeys = new HashSet();
    private Set<String> powerKeys = new HashSet();
    private Set<String> connectKeys = new HashSet();
    /**
     * Copied from app.isSmartVoice(). While it is false, playAlarmVoice replaces the detailed
     * playlist with one generic alarm file.
     */
    private boolean defaultAlertDisabled;
    private boolean vibrateEnabled;
    /**
     * Locale string such as ja_JP, read from preferences with Locale.getDefault() as fallback; it
     * chooses the key suffix. onResume sets it, and both updateAlarmSounds and checkConnection
     * switch on it.
     */
    private String language;
    private String deviceModel = "";
    /**
     * Drawer order: the selected motor first, then the rest of motors. Drawer positions index into
     * this list, not into motors.
     */
    private LinkedList<MotorDetial> sortedMotors = new LinkedList<>();
    /**
     * While true, a tap on a drawer item asks to delete the motor instead of selecting it; closing
     * the drawer sets it back to false.
     */
    private boolean editMode = false;
    /**
     * Per-side lost-sensor state from checkConnection; showTyreErrors draws only the sides marked
     * true.
     */
    private boolean frontDisconnected = false;
    private boolean rearDisconnected = false;

    /**
     * Inflates the layout and binds every view field. All other methods, including
     * initTyreViewLists, use these fields without null checks.
     */
    @Override
    public void initData() {
        setContentView(R.layout.activity_main);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.drawerContent = (LinearLayout) findViewById(R.id.left_drawer);
        this.addMotorLayout = (LinearLayout) findViewById(R.id.ll_add_motor);
        this.editButton = (TextView) findViewById(R.id.tv_edit);
        this.motorList = (ListViewForScrollView) findViewById(R.id.ll_motor);
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.leftIcon = (ImageView) findViewById(R.id.iv_left);
        this.rightIcon = (ImageView) findViewById(R.id.iv_right);
        this.noMotorLayout = (RelativeLayout) findViewById(R.id.ll_no_motor);
        this.addIcon = (ImageView) findViewById(R.id.iv_add);
        this.addText = (TextView) findViewById(R.id.tv_add);
        this.tireDataFrame = (FrameLayout) findViewById(R.id.frame_tire_data);
        this.motorDataLayout = (LinearLayout) findViewById(R.id.ll_motor_data);
        this.voiceStatusText = (TextView) findViewById(R.id.tv_close_voice);
        this.motorIcon = (ImageView) findViewById(R.id.iv_motor);
        this.rearTyreIcon = (ImageView) findViewById(R.id.iv_tyre_rear);
        this.frontTyreIcon = (ImageView) findViewById(R.id.iv_tyre_front);
        this.rearTyreLayout = (RelativeLayout) findViewById(R.id.rl_tyre_rear);
        this.ivTireErrorRear = (ImageView) findViewById(R.id.iv_tire_error_rear);
        this.ivTempErrorRear = (ImageView) findViewById(R.id.iv_temp_error_rear);
        this.ivSensorErrorRear = (ImageView) findViewById(R.id.iv_sensor_error_rear);
        this.ivElectricLowRear = (ImageView) findViewById(R.id.iv_electric_low_rear);
        this.tvPressRear = (TextView) findViewById(R.id.tv_press_rear);
        this.tvPressUnitRear = (TextView) findViewById(R.id.tv_press_unit_rear);
        this.tvTempRear = (TextView) findViewById(R.id.tv_temp_rear);
        this.tvTempUnitRear = (TextView) findViewById(R.id.tv_temp_unit_rear);
        this.tvLocationRear = (TextView) findViewById(R.id.tv_tyre_location_rear);
        this.tvErrorMsgRear = (TextView) findViewById(R.id.tv_tyre_error_msg_rear);
        this.frontTyreLayout = (RelativeLayout) findViewById(R.id.rl_tyre_front);
        this.tireErrorFrontIcon = (ImageView) findViewById(R.id.iv_tire_error_front);
        this.sensorErrorFrontIcon = (ImageView) findViewById(R.id.iv_sensor_error_front);
        this.electricLowFrontIcon = (ImageView) findViewById(R.id.iv_electric_low_front);
        this.ivTempErrorFront = (ImageView) findViewById(R.id.iv_temp_error_front);
        this.tvPressFront = (TextView) findViewById(R.id.tv_press_front);
        this.tvPressUnitFront = (TextView) findViewById(R.id.tv_press_unit_front);
        this.tvTempFront = (TextView) findViewById(R.id.tv_temp_front);
        this.tvTempUnitFront = (TextView) findViewById(R.id.tv_front_temp_unit);
        this.tvLocationFront = (TextView) findViewById(R.id.tv_tyre_location_front);
        this.tvErrorMsgFront = (TextView) findViewById(R.id.tv_tyre_error_msg_front);
    }

    // Index 0 is the front tyre, index 1 the rear tyre.
    private void initTyreViewLists() {
        // Rebuilt on every onResume; each time the lists hold the same view objects bound in
        // initData.
        this.tyreLayouts = new ArrayList<>();
        this.tyreLayouts.add(this.frontTyreLayout);
        this.tyreLayouts.add(this.rearTyreLayout);
        this.pressureValues = new ArrayList<>();
        this.pressureValues.add(this.tvPressFront);
        this.pressureValues.add(this.tvPressRear);
        this.pressureUnits = new ArrayList<>();
        this.pressureUnits.add(this.tvPressUnitFront);
        this.pressureUnits.add(this.tvPressUnitRear);
        this.tempValues = new ArrayList<>();
        this.tempValues.add(this.tvTempFront);
        this.tempValues.add(this.tvTempRear);
        this.tempUnits = new ArrayList<>();
        this.tempUnits.add(this.tvTempUnitFront);
        this.tempUnits.add(this.tvTempUnitRear);
        this.tyreIcons = new ArrayList<>();
        this.tyreIcons.add(this.frontTyreIcon);
        this.tyreIcons.add(this.rearTyreIcon);
        this.tireErrorIcons = new ArrayList<>();
        this.tireErrorIcons.add(this.tireErrorFrontIcon);
        this.tireErrorIcons.add(this.ivTireErrorRear);
        this.sensorErrorIcons = new ArrayList<>();
        this.sensorErrorIcons.add(this.sensorErrorFrontIcon);
        this.sensorErrorIcons.add(this.ivSensorErrorRear);
        this.electricErrorIcons = new ArrayList<>();
        this.electricErrorIcons.add(this.electricLowFrontIcon);
        this.electricErrorIcons.add(this.ivElectricLowRear);
        this.tempErrorIcons = new ArrayList<>();
        this.tempErrorIcons.add(this.ivTempErrorFront);
        this.tempErrorIcons.add(this.ivTempErrorRear);
        this.locationTexts = new ArrayList<>();
        this.locationTexts.add(this.tvLocationFront);
        this.locationTexts.add(this.tvLocationRear);
        this.errorMsgTexts = new ArrayList<>();
        this.errorMsgTexts.add(this.tvErrorMsgFront);
        this.errorMsgTexts.add(this.tvErrorMsgRear);
    }

    /**
     * EventBus delivers TireData on the main thread, so every view update further down runs on the
     * UI thread. A null event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveTireDataDetmial(TireData tireData) {
        if (tireData != null) {
            handleTireData(tireData);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDeviceChange(DeviceChangeEvent event) {
        // Only events whose destination is 0 act here. They blank both tyre displays and reload
        // the unit labels from `app`.
        if (event != null && event.getDestination() == 0) {
            resetTyreViews();
            setUnitLabels(app.getPressureUnit(), app.getTempUnit());
        }
    }

    /**
     * Returns both tyres to the neutral look: normal icons and backgrounds, warning icons and
     * messages hidden, white text, and the placeholders --- for pressure and -- for temperature.
     * convertPressureUnits skips conversion exactly when it finds these placeholders.
     */
    private void resetTyreViews() {
        this.frontTyreIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_tyre_front_normal));
        this.rearTyreIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_tyre_rear_normal));
        this.frontTyreLayout.setBackground(ContextCompat.getDrawable(this, R.mipmap.back_tyre_normal));
        this.rearTyreLayout.setBackground(ContextCompat.getDrawable(this, R.mipmap.back_tyre_normal));
        this.tireErrorFrontIcon.setVisibility(View.INVISIBLE);
        this.ivTireErrorRear.setVisibility(View.INVISIBLE);
        this.sensorErrorFrontIcon.setVisibility(View.INVISIBLE);
        this.ivSensorErrorRear.setVisibility(View.INVISIBLE);
        this.electricLowFrontIcon.setVisibility(View.INVISIBLE);
        this.ivElectricLowRear.setVisibility(View.INVISIBLE);
        this.ivTempErrorFront.setVisibility(View.INVISIBLE);
        this.ivTempErrorRear.setVisibility(View.INVISIBLE);
        this.tvErrorMsgFront.setVisibility(View.INVISIBLE);
        this.tvErrorMsgRear.setVisibility(View.INVISIBLE);
        this.tvPressFront.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        this.tvPressRear.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        this.tvTempFront.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        this.tvTempRear.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        this.tvPressFront.setText("---");
        this.tvPressRear.setText("---");
        this.tvTempFront.setText("--");
        this.tvTempRear.setText("--");
        this.tvPressUnitFront.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        this.tvTempUnitFront.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        this.tvPressUnitRear.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        this.tvTempUnitRear.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        this.tvLocationFront.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        this.tvLocationRear.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
    }

    /**
     * Unpacks the event into primitives and hands them to processTireData; apart from logging,
     * nothing is filtered here.
     */
    private void handleTireData(TireData data) {
        String tireID = data.getTireId();
        int lowPower = data.getLowPower();
        int tireTemperature = data.getTemperature();
        int tirePressure = data.getPressure();
        Logger.error("---MainActivity---tireID---" + tireID + "--lowepower--" + lowPower + "--tireTemperature--" + tireTemperature + "--tirePressure--" + tirePressure);
        processTireData(tireID, lowPower, tireTemperature, tirePressure);
        Logger.debug("------MainActivity---数据处理----结束");
    }

    /**
     * Answers the location request that initView sends with code 200. Only a denial with that code
     * shows a toast; a grant needs no action.
     */
    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 200) {
                ToastUtils.show(MainActivity.this, R.string.toast_permission_locaiton_failure);
            }
        }

        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without extras are ignored. For request code 400 the location permission is
        // checked again, and a toast tells the user when it is still missing.
        if (data != null && data.getExtras() != null) {
            switch (requestCode) {
                case 400:
                    if (!AndPermission.hasPermission(this, PermissionConstants.LOCATION)) {
                        ToastUtils.show(this, R.string.toast_permission_locaiton_failure);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void initView() {
        // Without Bluetooth LE the activity waits one second, runs onDestroy and ends the process,
        // so none of the setup below runs. onDestroy returns early in this case because
        // voicePlayer is still null.
        if (!BluetoothUtils.isBleSupported(this)) {
            try {
                Thread.sleep(1000L);
                onDestroy();
                System.exit(0);
            } catch (InterruptedException e) {
                Logger.warn("手机不支持低功耗蓝牙");
            }
        }
        // Each Bluetooth service is started only when a service with that fully qualified class
        // name is not already running. onResume repeats the check for the beacon service.
        if (!ServiceUtils.isServiceRunning(this, "com.obnetra.tpms.service.MyBluetoothMultiService")) {
            Logger.warn("----MyBluetoothMultiService--启动服务");
            ServiceUtils.startService(this, MyBluetoothMultiService.class);
        }
        if (!ServiceUtils.isServiceRunning(this, "com.obnetra.tpms.service.BeaconBluetoothService")) {
            Logger.warn("----BeaconService--启动服务------");
            startService(new Intent(this, BeaconBluetoothService.class));
        } else {
            Logger.warn("----BeaconService--已经运行------");
        }
        this.voicePlayer = new SoundPlayer(this);
        this.voicePlayer.setListener(this);
        // voiceOn starts from the app's voice setting. playAlarmVoice may later force it back on
        // once every alarm has cleared.
        this.voiceOn = app.isVoiceAlarmOn();
        this.rearError = false;
        this.frontError = false;
        // Both last-seen times start now, so when the disconnect check runs, a side that has not
        // reported yet is timed from this moment rather than from zero.
        long curTime = System.currentTimeMillis();
        this.lastFrontTime = curTime;
        this.lastRearTime = curTime;
        this.daoSession = DaoSessionManager.getInstance().getDaoSession();
        this.motorDao = this.daoSession.getMotorDetialDao();
        // Both Handlers are bound to the main thread's looper. Their runnables are first posted by
        // the first matching reading in processTireData, not here.
        this.pressureResetHandler = new Handler();
        this.disconnectHandler = new Handler();
        // Request code 200 ties this request to the check in permissionCallback.onFailed.
        AndPermission.with(this).requestCode(200).permission(PermissionConstants.LOCATION).callback(this.permissionCallback).start();
    }

    @Override
    public void initListener() {
        this.rightIcon.setOnClickListener(this);
        this.leftIcon.setOnClickListener(this);
        this.editButton.setOnClickListener(this);
        this.addMotorLayout.setOnClickListener(this);
        this.addText.setOnClickListener(this);
        this.addIcon.setOnClickListener(this);
        this.tireDataFrame.setOnClickListener(this);
        // Opening the drawer rebuilds the adapter in the current mode. Closing it drops edit mode,
        // so the next time the drawer opens it shows plain items.
        this.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                MainActivity.this.refreshMotorAdapter(MainActivity.this.editMode);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                MainActivity.this.editMode = false;
            }
        });
        this.motorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The adapter was built from sortedMotors, so position and selected refer to the
                // same motor.
                final MotorDetial selected = MainActivity.this.sortedMotors.get(position);
                Log.i("侧边栏选择的log", "type：" + selected.getType() + ",详情：" + selected.toString());
                final String selectId = selected.getSn();
                if (MainActivity.this.editMode) {
                    // The dialog is built once, with title, message and an empty cancel listener.
                    // Its delete button is set again on every click below, so that it captures the
                    // current position and motor.
                    if (MainActivity.this.confirmDialog == null) {
                        MainActivity.this.confirmDialog = new HorizontalAlertDialog(MainActivity.this).build().setTitle(MainActivity.this.getString(R.string.dialog_delete_device_title)).setMessage(MainActivity.this.getString(R.string.dialog_delete_device_msg)).setNegativeButton(MainActivity.this.getString(R.string.dialog_delete_device_cancle), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                    MainActivity.this.confirmDialog.setPositiveButton(MainActivity.this.getString(R.string.dialog_delete_device_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The motor is removed in three places: from sortedMotors by position,
                            // from motors by object, and from the database.
                            MainActivity.this.sortedMotors.remove(position);
                            MainActivity.this.motors.remove(selected);
                            MainActivity.this.motorDao.delete(selected);
                            // Deleting the last motor stops both timers, clears the error and
                            // voice state and zeroes the fast-leak references. Because
                            // timersStarted goes back to false, the next reading starts the timers
                            // again. applyMotor with a new MotorDetial then overwrites the
                            // selection held in `app`.
                            if (CollectionUtils.isListEmpty(MainActivity.this.sortedMotors)) {
                                MainActivity.this.motorList.setVisibility(View.GONE);
                                MainActivity.this.editButton.setVisibility(View.GONE);
                                MainActivity.this.pressureResetHandler.removeCallbacks(MainActivity.this.pressureResetRunnable);
                                MainActivity.this.disconnectHandler.removeCallbacks(MainActivity.this.disconnectRunnable);
                                MainActivity.this.frontError = MainActivity.this.rearError = false;
                                MainActivity.this.voiceOn = false;
                                MainActivity.this.updateVoiceButton(MainActivity.this.frontError, MainActivity.this.rearError, MainActivity.this.voiceOn);
                                MainActivity.this.timersStarted = false;
                                MainActivity.this.baseFrontPressure = MainActivity.this.baseRearPressure = 0;
                                MainActivity.this.showNoMotorView();
                                MainActivity.this.applyMotor(new MotorDetial());
                                return;
                            }
                            MainActivity.this.motorList.setVisibility(View.VISIBLE);
                            MainActivity.this.editButton.setVisibility(View.VISIBLE);
                            // If the deleted motor was the one on screen, or none was selected,
                            // the new head of sortedMotors becomes the selection; its values are
                            // applied, read back, and the display is reset as for a normal switch.
                            // Deleting another motor leaves the screen as it is.
                            if (StringUtils.isEmpty(MainActivity.this.selectedMotorId) || MainActivity.this.selectedMotorId.equals(selectId)) {
                                MotorDetial motorDetial = MainActivity.this.sortedMotors.get(0);
                                MainActivity.this.selectedMotorId = motorDetial.getSn();
                                MainActivity.this.applyMotor(motorDetial);
                                MainActivity.this.loadSettings();
                                MainActivity.this.frontError = MainActivity.this.rearError = false;
                                MainActivity.this.voiceOn = false;
                                MainActivity.this.updateVoiceButton(MainActivity.this.frontError, MainActivity.this.rearError, MainActivity.this.voiceOn);
                                MainActivity.this.baseFrontPressure = MainActivity.this.baseRearPressure = 0;
                                MainActivity.this.setMotorIcon(MainActivity.this.motorType, MainActivity.this.motorName);
                                MainActivity.this.resetTyreViews();
                            }
                            // Rebuilds the adapter with edit mode false, whatever the editMode
                            // field holds.
                            MainActivity.this.refreshMotorAdapter(false);
                        }
                    }).show();
                    return;
                }
                // A plain tap switches the shown motor. It stores the motor, clears the error and
                // voice state, and zeroes the fast-leak references so no leak is reported before
                // the next 15-second reset. It then refreshes the title and icon, moves the motor
                // to the head of the drawer list and blanks both tyres until new readings arrive.
                MainActivity.this.drawerLayout.closeDrawer(MainActivity.this.drawerContent);
                MainActivity.this.applyMotor(selected);
                MainActivity.this.frontError = MainActivity.this.rearError = false;
                MainActivity.this.voiceOn = false;
                MainActivity.this.updateVoiceButton(MainActivity.this.frontError, MainActivity.this.rearError, MainActivity.this.voiceOn);
                MainActivity.this.baseFrontPressure = MainActivity.this.baseRearPressure = 0;
                MainActivity.this.setMotorIcon(MainActivity.this.motorType, MainActivity.this.motorName);
                MainActivity.this.sortMotorList();
                MainActivity.this.resetTyreViews();
            }
        });
    }

    @Override
    protected void handleClick(int viewID) {
        switch (viewID) {
            case R.id.frame_tire_data:
                // The tap toggles the voice only while a side is in error, and the text then
                // offers the opposite action: close while on, open while off. With no error the
                // tap does nothing.
                if (this.frontError || this.rearError) {
                    this.voiceOn = this.voiceOn ? false : true;
                    if (this.voiceOn) {
                        this.voiceStatusText.setText(getString(R.string.show_status_tip_close_voice));
                        return;
                    } else {
                        this.voiceStatusText.setText(getString(R.string.show_status_tip_open_voice));
                        return;
                    }
                }
                return;
            // All three add controls open the device type picker and close the drawer.
            case R.id.iv_add:
            case R.id.ll_add_motor:
            case R.id.tv_add:
                startActivity(new Intent(this, SelectBigDeviceTypeActivity.class));
                this.drawerLayout.closeDrawer(this.drawerContent);
                return;
            case R.id.iv_left:
                this.drawerLayout.openDrawer(this.drawerContent);
                return;
            case R.id.iv_right:
                startActivity(new Intent(this, MotorAppSettingActivity.class));
                return;
            // Toggles edit mode and redraws the list at once, so the delete behaviour in the item
            // click listener matches what the adapter shows.
            case R.id.tv_edit:
                this.editMode = !this.editMode;
                refreshMotorAdapter(this.editMode);
                return;
            default:
                return;
        }
    }

    /**
     * Guards against posting the two runnables twice. It is reset to false when the motor list
     * becomes empty, so the next reading starts them again.
     */
    private boolean timersStarted = false;
    // Takes the latest pressures as the reference for fast-leak detection every 15 seconds.
    private Runnable pressureResetRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before doing its work, so the chain runs every 15 seconds until
            // removeCallbacks stops it. Example: this copies 250 as the front reference and the
            // next front reading is 215; 250 − 215 = 35 is at least 30, so that reading flags a
            // fast leak.
            MainActivity.this.pressureResetHandler.postDelayed(this, MainActivity.this.pressureResetInterval);
            MainActivity.this.baseFrontPressure = MainActivity.this.latestFrontPressure;
            MainActivity.this.baseRearPressure = MainActivity.this.latestRearPressure;
            Logger.debug("---设置快速泄气初始值---" + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "---Front---" + MainActivity.this.baseFrontPressure + "---Rear---" + MainActivity.this.baseRearPressure);
        }
    };
    // Checks every 10 minutes whether the sensors have stopped reporting.
    private Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself first, like pressureResetRunnable, so a check runs every 10 minutes
            // until the callbacks are removed.
            MainActivity.this.disconnectHandler.postDelayed(this, MainActivity.this.disconnectTimeout);
            Logger.error("-----监测接收器是否断线-----时间-----" + System.currentTimeMillis());
            MainActivity.this.checkConnection(System.currentTimeMillis());
        }
    };

    /**
     * For each side, a gap of at least disconnectTimeout since the last reading adds that side's
     * connect-fail key and marks the side disconnected and in error. A shorter gap removes the key
     * but clears only the disconnected flag; frontError/rearError are left to updateTireViews.
     * Example: last front reading at 1,000 ms and a check at 601,000 ms give 600,000, equal to the
     * timeout, so the front is flagged.
     */
    private void checkConnection(long curTime) {
        Logger.info("---接收器是否失联---" + DateUtils.formatDate(curTime, "HH:mm:ss") + "--Front--" + DateUtils.formatDate(this.lastFrontTime, "HH:mm:ss") + "--Rear--" + DateUtils.formatDate(this.lastRearTime, "HH:mm:ss"));
        // ja_JP uses the JA suffix and zh_CN and zh_TW share ZH; any other locale string, such as
        // en_US or fr_FR, falls back to EN.
        switch (this.language) {
            case "ja_JP":
                if (curTime - this.lastFrontTime >= this.disconnectTimeout) {
                    Logger.debug("---111111---ja");
                    SetUtils.add(this.connectKeys, "FConnectFailJA");
                    this.frontDisconnected = true;
                    this.frontError = true;
                } else {
                    SetUtils.remove(this.connectKeys, "FConnectFailJA");
                    this.frontDisconnected = false;
                }
                if (curTime - this.lastRearTime >= this.disconnectTimeout) {
                    Logger.debug("---222222---ja");
                    SetUtils.add(this.connectKeys, "RConnectFailJA");
                    this.rearDisconnected = true;
                    this.rearError = true;
                    break;
                } else {
                    SetUtils.remove(this.connectKeys, "RConnectFailJA");
                    this.rearDisconnected = false;
                    break;
                }
            case "zh_CN":
            case "zh_TW":
                if (curTime - this.lastFrontTime >= this.disconnectTimeout) {
                    Logger.debug("---111111---zh");
                    SetUtils.add(this.connectKeys, "FConnectFailZH");
                    this.frontDisconnected = true;
                    this.frontError = true;
                } else {
                    SetUtils.remove(this.connectKeys, "FConnectFailZH");
                    this.frontDisconnected = false;
                }
                if (curTime - this.lastRearTime >= this.disconnectTimeout) {
                    Logger.debug("---222222---zh");
                    SetUtils.add(this.connectKeys, "RConnectFailZH");
                    this.rearDisconnected = true;
                    this.rearError = true;
                    break;
                } else {
                    SetUtils.remove(this.connectKeys, "RConnectFailZH");
                    this.rearDisconnected = false;
                    break;
                }
            default:
                if (curTime - this.lastFrontTime >= this.disconnectTimeout) {
                    Logger.debug("---111111---en");
                    SetUtils.add(this.connectKeys, "FConnectFailEN");
                    this.frontDisconnected = true;
                    this.frontError = true;
                } else {
                    SetUtils.remove(this.connectKeys, "FConnectFailEN");
                    this.frontDisconnected = false;
                }
                if (curTime - this.lastRearTime >= this.disconnectTimeout) {
                    Logger.debug("---222222---en");
                    SetUtils.add(this.connectKeys, "RConnectFailEN");
                    this.rearDisconnected = true;
                    this.rearError = true;
                    break;
                } else {
                    SetUtils.remove(this.connectKeys, "RConnectFailEN");
                    this.rearDisconnected = false;
                    break;
                }
        }
        // Sound and drawing happen only when at least one connect-fail key is present after the
        // update above.
        if (!CollectionUtils.isSetEmpty(this.connectKeys)) {
            playAlarmVoice();
            showTyreErrors(this.frontDisconnected, this.rearDisconnected);
        }
    }

    /**
     * Draws a lost sensor with the error background and icon, red location, pressure and
     * temperature, placeholders in place of values, the tyre and sensor error icons and the
     * sensor-error message. Sides passed as false are left untouched, so a side that reported
     * again keeps whatever its last reading drew.
     */
    private void showTyreErrors(boolean frontDisconnected, boolean rearDisconnected) {
        if (frontDisconnected) {
            this.frontTyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
            this.frontTyreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tyre_front_error));
            this.tvLocationFront.setTextColor(ContextCompat.getColor(this, R.color.text_color_tire_error));
            this.tireErrorFrontIcon.setVisibility(View.VISIBLE);
            this.tvPressFront.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            this.tvPressFront.setText("---");
            this.tvPressUnitFront.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            this.sensorErrorFrontIcon.setVisibility(View.VISIBLE);
            this.tvTempFront.setText("--");
            this.tvTempFront.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            this.tvTempUnitFront.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            this.tvErrorMsgFront.setVisibility(View.VISIBLE);
            this.tvErrorMsgFront.setText(getString(R.string.tyre_error_type_sensor_error));
        }
        if (rearDisconnected) {
            this.rearTyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
            this.rearTyreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tyre_rear_error));
            this.tvLocationRear.setTextColor(ContextCompat.getColor(this, R.color.text_color_tire_error));
            this.ivTireErrorRear.setVisibility(View.VISIBLE);
            this.tvPressRear.setText("---");
            this.tvPressRear.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            this.tvPressUnitRear.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            this.ivSensorErrorRear.setVisibility(View.VISIBLE);
            this.tvTempRear.setText("--");
            this.tvTempRear.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            this.tvTempUnitRear.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            this.tvErrorMsgRear.setVisibility(View.VISIBLE);
            this.tvErrorMsgRear.setText(getString(R.string.tyre_error_type_sensor_error));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bluetooth is switched on again each time the screen returns, if it is off.
        if (!BluetoothUtils.isBluetoothEnabled()) {
            BluetoothUtils.enableBluetooth();
        }
        if (!ServiceUtils.isServiceRunning(this, "com.obnetra.tpms.service.BeaconBluetoothService")) {
            Logger.warn("----BeaconService--启动服务------");
            startService(new Intent(this, BeaconBluetoothService.class));
        } else {
            Logger.warn("----BeaconService--已经运行------");
        }
        // Language and alarm settings are read again here, so changes made in the settings screen
        // apply as soon as the user comes back.
        this.language = PrefsUtils.getString(this, "APP_LANGUAGE", Locale.getDefault().toString());
        this.voiceEnabled = app.isVoiceAlarmOn();
        this.defaultAlertDisabled = app.isSmartVoice();
        this.vibrateEnabled = app.isShakeOn();
        initTyreViewLists();
        // Motors are queried afresh on each resume, so motors added on other screens appear;
        // sortMotorList rebuilds the drawer order from this list at the end.
        this.motors = this.motorDao.queryBuilder().build().list();
        Log.i("已经添加的设备列表", this.motors.toString());
        // With no motors, both timers stop and timersStarted resets, so the first reading after a
        // motor is added starts them again.
        if (CollectionUtils.isListEmpty(this.motors)) {
            showNoMotorView();
            this.editButton.setVisibility(View.GONE);
            this.rightIcon.setVisibility(View.GONE);
            this.timersStarted = false;
            this.pressureResetHandler.removeCallbacks(this.pressureResetRunnable);
            this.disconnectHandler.removeCallbacks(this.disconnectRunnable);
            return;
        }
        this.editButton.setVisibility(View.VISIBLE);
        this.rightIcon.setVisibility(View.VISIBLE);
        showMotorView();
        // loadSettings runs before selectFirstMotorIfEmpty so that a selection already stored in
        // `app` is kept; only an empty one falls back to the first motor.
        loadSettings();
        selectFirstMotorIfEmpty();
        setMotorIcon(this.motorType, this.motorName);
        setUnitLabels(this.pressureUnit, this.tempUnit);
        updateVoiceButton(this.frontError, this.rearError, this.voiceOn);
        sortMotorList();
    }

    // Puts the selected motor at the top of the drawer list.
    private void sortMotorList() {
        // get(0) needs a stored motor with the selected sn. The object returned by the query, not
        // the instance in motors, becomes selectedMotor and is placed at the head.
        this.selectedMotor = this.motorDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(this.selectedMotorId)).list().get(0);
        this.sortedMotors.clear();
        this.sortedMotors.addAll(this.motors);
        this.sortedMotors.remove(this.selectedMotor);
        this.sortedMotors.addFirst(this.selectedMotor);
        Log.i("排列玩的数据", this.sortedMotors.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUnitChangeEvent(UnitChangeEvent unitChangeEvent) {
        // A unit change converts the values already on screen instead of waiting for the next
        // reading.
        if (unitChangeEvent != null) {
            Logger.error("---实时页面-----接收到展示单位变化------" + unitChangeEvent.toString());
            String pressureUnit = unitChangeEvent.getPressureUnit();
            onUnitChanged(pressureUnit, unitChangeEvent.getTempUnit());
        }
    }

    /**
     * The labels change first; the values are then converted from the old units still held in the
     * fields.
     */
    private void onUnitChanged(String pressureUnit, String tempUnit) {
        setUnitLabels(pressureUnit, tempUnit);
        convertPressureUnits(pressureUnit, tempUnit);
    }

    /**
     * Each displayed number is parsed, converted from the old unit in this.pressureUnit or
     * this.tempUnit to the new one, and written back; the placeholders --- and -- are left alone.
     * The old unit fields are replaced only at the end, because every conversion above reads them.
     */
    private void convertPressureUnits(String pressureUnit, String temUnit) {
        Logger.error("----单位变化---胎压---" + pressureUnit + "----胎温----" + temUnit);
        this.cachedFrontPressure = this.tvPressFront.getText().toString();
        this.cachedRearPressure = this.tvPressRear.getText().toString();
        // By old and new unit: BAR to BAR keeps the text. A non-BAR old unit with BAR as new
        // parses an integer and calls pressureToFloat with the old unit. BAR to a non-BAR unit
        // parses a float and calls pressureToInt with the new unit. Between two non-BAR units,
        // convertPressure gets both units.
        if (pressureUnit.equals("BAR")) {
            Logger.info("-----------新胎压单位BAR-------------");
            if ("BAR".equals(this.pressureUnit)) {
                Logger.info("-----------原始胎压BAR-------------");
                this.tvPressFront.setText(this.cachedFrontPressure);
                this.tvPressRear.setText(this.cachedRearPressure);
            } else {
                Logger.info("-----------原始胎压KPA/PSI------------");
                if (!StringUtils.equalsString(this.cachedFrontPressure, "---")) {
                    this.tvPressFront.setText(String.valueOf(UnitConverter.pressureToFloat(this.pressureUnit, Integer.parseInt(this.cachedFrontPressure))));
                }
                if (!StringUtils.equalsString(this.cachedRearPressure, "---")) {
                    this.tvPressRear.setText(String.valueOf(UnitConverter.pressureToFloat(this.pressureUnit, Integer.parseInt(this.cachedRearPressure))));
                }
            }
        } else {
            Logger.info("-----------新胎压单位KPA/PSI-------------");
            if ("BAR".equals(this.pressureUnit)) {
                Logger.info("-----------原始胎压BAR-------------");
                if (!StringUtils.equalsString(this.cachedFrontPressure, "---")) {
                    this.tvPressFront.setText(String.valueOf(UnitConverter.pressureToInt(pressureUnit, Float.parseFloat(this.cachedFrontPressure))));
                }
                if (!StringUtils.equalsString(this.cachedRearPressure, "---")) {
                    this.tvPressRear.setText(String.valueOf(UnitConverter.pressureToInt(pressureUnit, Float.parseFloat(this.cachedRearPressure))));
                }
            } else {
                Logger.info("-----------原始胎压KPA/PSI-------------");
                if (!StringUtils.equalsString(this.cachedFrontPressure, "---")) {
                    this.tvPressFront.setText(String.valueOf(UnitConverter.convertPressure(this.pressureUnit, pressureUnit, Integer.parseInt(this.cachedFrontPressure))));
                }
                if (!StringUtils.equalsString(this.cachedRearPressure, "---")) {
                    this.tvPressRear.setText(String.valueOf(UnitConverter.convertPressure(this.pressureUnit, pressureUnit, Integer.parseInt(this.cachedRearPressure))));
                }
            }
        }
        this.cachedFrontTemp = this.tvTempFront.getText().toString();
        this.cachedRearTemp = this.tvTempRear.getText().toString();
        // Temperatures are parsed as integers and passed with the old and new unit to
        // convertTemperature.
        if (!StringUtils.equalsString(this.cachedFrontTemp, "--")) {
            this.tvTempFront.setText(String.valueOf(UnitConverter.convertTemperature(this.tempUnit, temUnit, Integer.parseInt(this.cachedFrontTemp))));
        }
        if (!StringUtils.equalsString(this.cachedRearTemp, "--")) {
            this.tvTempRear.setText(String.valueOf(UnitConverter.convertTemperature(this.tempUnit, temUnit, Integer.parseInt(this.cachedRearTemp))));
        }
        // Assigned only after all conversions, so the next unit change reads these as its old
        // units.
        this.pressureUnit = pressureUnit;
        this.tempUnit = temUnit;
    }

    private void processTireData(String tireID, int lowPower, int tireTemperature, int tirePressure) {
        int side;
        // The front id is tested first, so a reading whose id matches both counts as front. An
        // empty front id falls through to the rear test, and a reading matching neither id returns
        // before any state changes.
        if (!StringUtils.isEmpty(app.getFrontTyreId()) && tireID.equals(app.getFrontTyreId())) {
            Logger.info("------前轮-----数据处理---");
            side = 0;
            // The first reading for either side starts both timers. The first fast-leak reference
            // is then taken 15 seconds later and the first disconnect check runs 10 minutes later.
            if (!this.timersStarted) {
                this.timersStarted = true;
                this.pressureResetHandler.postDelayed(this.pressureResetRunnable, this.pressureResetInterval);
                this.disconnectHandler.postDelayed(this.disconnectRunnable, this.disconnectTimeout);
            }
        } else if (StringUtils.isEmpty(app.getRearTyreId()) || !tireID.equals(app.getRearTyreId())) {
            return;
        } else {
            Logger.info("------后轮-----数据处理---");
            side = 1;
            if (!this.timersStarted) {
                this.timersStarted = true;
                this.pressureResetHandler.postDelayed(this.pressureResetRunnable, this.pressureResetInterval);
                this.disconnectHandler.postDelayed(this.disconnectRunnable, this.disconnectTimeout);
            }
        }
        long curTime = System.currentTimeMillis();
        // Limits come from `app`: upper = (int)(standard × (1 + max percent)) and lower =
        // (int)(standard × (1 − min percent)), where the cast truncates. Example: standard 250
        // with 0.2 and 0.25 gives 300 and 187, since 187.5 truncates to 187.
        int maxFront = (int) (app.getFrontStandardKpa() * (1.0f + app.getMaxPercentFront()));
        int minFront = (int) (app.getFrontStandardKpa() * (1.0f - app.getMinPercentFront()));
        int maxRear = (int) (app.getRearStandardKpa() * (1.0f + app.getMaxPercentRear()));
        int minRear = (int) (app.getRearStandardKpa() * (1.0f - app.getMinPercentRear()));
        int hightTemp = app.getMaxTemp();
        Logger.error("---maxFront---" + maxFront + "---minFront---" + minFront + "---maxRear---" + maxRear + "---minRear---" + minRear + "---maxTemp---" + hightTemp);
        switch (side) {
            case 0:
                this.lastFrontTime = curTime;
                this.latestFrontPressure = tirePressure;
                // Compares the drop from the 15-second reference with the threshold. A reading
                // above the reference gives a negative difference and never flags a leak.
                if (this.baseFrontPressure - tirePressure >= this.pressureDiffThreshold) {
                    this.fastLeak = true;
                } else {
                    this.fastLeak = false;
                }
                // A reading at or above the upper limit is high; at or below the lower limit it is
                // low, or super-low when 100 or less. With limits 300 and 187: 300 is high, 187 is
                // low, 95 is super-low and 240 is none. At most one of the three pressure flags is
                // set.
                if (tirePressure >= maxFront) {
                    this.highPressure = true;
                    this.lowPressure = false;
                    this.superLowPressure = false;
                } else if (tirePressure <= minFront) {
                    this.highPressure = false;
                    if (tirePressure > 100) {
                        this.superLowPressure = false;
                        this.lowPressure = true;
                    } else {
                        this.lowPressure = false;
                        this.superLowPressure = true;
                    }
                } else {
                    this.highPressure = false;
                    this.lowPressure = false;
                    this.superLowPressure = false;
                }
                // A temperature equal to the maximum already counts as high.
                if (tireTemperature >= hightTemp) {
                    this.highTemp = true;
                } else {
                    this.highTemp = false;
                }
                // A lowPower value of 1 marks a weak battery; any other value clears it.
                if (lowPower == 1) {
                    this.lowPower = true;
                    break;
                } else {
                    this.lowPower = false;
                    break;
                }
            case 1:
                // The rear path mirrors the front with the rear limits, the rear last-seen time
                // and the rear fast-leak reference.
                this.lastRearTime = curTime;
                this.latestRearPressure = tirePressure;
                if (this.baseRearPressure - tirePressure >= this.pressureDiffThreshold) {
                    this.fastLeak = true;
                } else {
                    this.fastLeak = false;
                }
                if (tirePressure >= maxRear) {
                    this.highPressure = true;
                    this.lowPressure = false;
                    this.superLowPressure = false;
                } else if (tirePressure <= minRear) {
                    this.highPressure = false;
                    if (tirePressure > 100) {
                        this.superLowPressure = false;
                        this.lowPressure = true;
                    } else {
                        this.lowPressure = false;
                        this.superLowPressure = true;
                    }
                } else {
                    this.highPressure = false;
                    this.lowPressure = false;
                    this.superLowPressure = false;
                }
                if (tireTemperature >= hightTemp) {
                    this.highTemp = true;
                } else {
                    this.highTemp = false;
                }
                if (lowPower == 1) {
                    this.lowPower = true;
                    break;
                } else {
                    this.lowPower = false;
                    break;
                }
        }
        // For each accepted reading, drawing, key updates and playback happen in this order.
        // updateTireViews sets frontError/rearError, which playAlarmVoice then reads.
        updateTireViews(side, tirePressure, tireTemperature, this.fastLeak, this.highPressure, this.lowPressure, this.superLowPressure, this.highTemp, this.lowPower);
        updateAlarmSounds(side, this.superLowPressure, this.fastLeak, this.highTemp, this.highPressure, this.lowPressure, this.lowPower);
        playAlarmVoice();
    }

    /**
     * Draws one side from its reading. Display units come from `app` rather than the pressureUnit
     * field.
     */
    private void updateTireViews(int side, int pressure, int tempreture, boolean warnFast, boolean warnHight, boolean warnLow, boolean warnSupLow, boolean warnTemp, boolean warnElec) {
        Logger.debug("---轮---" + side + "---pressure---" + pressure + "---temp---" + tempreture + "---warnFast---" + warnFast + "--warnHight--" + warnHight + "--warnLow--" + warnLow + "--warnSupLow--" + warnSupLow + "--warnTemp--" + warnTemp + "--warnElec--" + warnElec);
        String pressureUnit = app.getPressureUnit();
        String tempUnit = app.getTempUnit();
        TextView pressureView = this.pressureValues.get(side);
        TextView pressureUnitView = this.pressureUnits.get(side);
        TextView tempView = this.tempValues.get(side);
        TextView tempUnitView = this.tempUnits.get(side);
        RelativeLayout tyreLayout = this.tyreLayouts.get(side);
        ImageView tyreIcon = this.tyreIcons.get(side);
        ImageView tireErrorIcon = this.tireErrorIcons.get(side);
        ImageView electricErrorIcon = this.electricErrorIcons.get(side);
        ImageView tempErrorIcon = this.tempErrorIcons.get(side);
        ImageView sensorErrorIcon = this.sensorErrorIcons.get(side);
        TextView locationView = this.locationTexts.get(side);
        TextView errorMsgView = this.errorMsgTexts.get(side);
        // BAR shows kpaToBar formatted to one decimal and PSI shows kpaToPsi; any other unit shows
        // the raw reading. Temperature is shown raw when the unit is °C and otherwise converted
        // with celsiusToFahrenheit.
        String pressureText = "BAR".equals(pressureUnit) ? StringUtils.formatFloat(UnitConverter.kpaToBar(pressure), 1) : "PSI".equals(pressureUnit) ? String.valueOf(UnitConverter.kpaToPsi(pressure)) : String.valueOf(pressure);
        String tempText = "°C".equals(tempUnit) ? String.valueOf(tempreture) : String.valueOf(UnitConverter.celsiusToFahrenheit(tempreture));
        pressureView.setText(pressureText);
        tempView.setText(tempText);
        // Any fresh reading hides the sensor-error icon that showTyreErrors may have shown.
        sensorErrorIcon.setVisibility(View.INVISIBLE);
        // Any pressure warning turns the pressure red and shows the tyre error icon; a temperature
        // warning below shows that icon too.
        if (warnHight || warnFast || warnSupLow || warnLow) {
            pressureView.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            pressureUnitView.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            tireErrorIcon.setVisibility(View.VISIBLE);
        } else {
            pressureView.setTextColor(getResources().getColor(R.color.text_color_pure_white));
            pressureUnitView.setTextColor(getResources().getColor(R.color.text_color_pure_white));
        }
        if (warnTemp) {
            tempView.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            tempUnitView.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            tempErrorIcon.setVisibility(View.VISIBLE);
            tireErrorIcon.setVisibility(View.VISIBLE);
        } else {
            tempView.setTextColor(getResources().getColor(R.color.text_color_pure_white));
            tempUnitView.setTextColor(getResources().getColor(R.color.text_color_pure_white));
            tempErrorIcon.setVisibility(View.INVISIBLE);
        }
        if (warnElec) {
            electricErrorIcon.setVisibility(View.VISIBLE);
        } else {
            electricErrorIcon.setVisibility(View.INVISIBLE);
        }
        // Pressure or temperature warnings mark the side in error. A battery warning alone also
        // marks it, but hides the tyre error icon. Only a reading with no warning at all clears
        // frontError or rearError.
        if (warnHight || warnFast || warnSupLow || warnLow || warnTemp) {
            if (side == 0) {
                tyreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tyre_front_error));
                this.frontError = true;
            } else {
                tyreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tyre_rear_error));
                this.rearError = true;
            }
            tyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
            locationView.setTextColor(ContextCompat.getColor(this, R.color.text_color_tire_error));
            errorMsgView.setVisibility(View.VISIBLE);
        } else {
            tireErrorIcon.setVisibility(View.INVISIBLE);
            if (warnElec) {
                if (side == 0) {
                    this.frontError = true;
                    tyreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tyre_front_error));
                } else {
                    tyreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tyre_rear_error));
                    this.rearError = true;
                }
                tyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
                locationView.setTextColor(ContextCompat.getColor(this, R.color.text_color_tire_error));
                errorMsgView.setVisibility(View.VISIBLE);
            } else {
                if (side == 0) {
                    tyreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tyre_front_normal));
                    this.frontError = false;
                } else {
                    tyreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tyre_rear_normal));
                    this.rearError = false;
                }
                tyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_normal));
                locationView.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
                errorMsgView.setVisibility(View.INVISIBLE);
            }
        }
        // The message text is set even when its view is hidden; with no warnings the old text
        // stays but is not visible.
        setErrorMessage(errorMsgView, warnHight, warnFast, warnSupLow, warnLow, warnTemp, warnElec);
    }

    // Later checks override earlier ones, so the last matching warning is shown.
    private void setErrorMessage(TextView errorMsgView, boolean warnHight, boolean warnFast, boolean warnSupLow, boolean warnLow, boolean warnTemp, boolean warnElec) {
        // Example: with warnLow and warnElec both set, the power text is written first and then
        // replaced, so the low-pressure message shows. Super-low, checked last, beats every other
        // warning.
        if (warnElec) {
            errorMsgView.setText(getString(R.string.tyre_error_type_power_low));
        }
        if (warnLow) {
            errorMsgView.setText(getString(R.string.tyre_error_type_press_low));
        }
        if (warnHight) {
            errorMsgView.setText(getString(R.string.tyre_error_type_press_high));
        }
        if (warnTemp) {
            errorMsgView.setText(getString(R.string.tyre_error_type_temp_high));
        }
        if (warnFast) {
            errorMsgView.setText(getString(R.string.tyre_error_type_press_fast));
        }
        if (warnSupLow) {
            errorMsgView.setText(getString(R.string.tyre_error_type_press_suplow));
        }
    }

    /**
     * Keeps the key sets in step with one side's latest flags: each flag adds its side- and
     * language-specific key when set and removes it when clear. A reading also shows the sensor is
     * reporting, so that side's connect-fail key is removed. Only keys of the current language are
     * touched.
     */
    private void updateAlarmSounds(int side, boolean warnSupLow, boolean warnFast, boolean warnTemp, boolean warnHight, boolean warnLow, boolean warnElec) {
        switch (this.language) {
            case "ja_JP":
                switch (side) {
                    case 0:
                        if (warnSupLow) {
                            SetUtils.add(this.superLowKeys, "FPerSupLowJA");
                        } else {
                            SetUtils.remove(this.superLowKeys, "FPerSupLowJA");
                        }
                        if (warnFast) {
                            SetUtils.add(this.fastLeakKeys, "FPerFastLowJA");
                        } else {
                            SetUtils.remove(this.fastLeakKeys, "FPerFastLowJA");
                        }
                        if (warnTemp) {
                            SetUtils.add(this.tempKeys, "FTemperHighJA");
                        } else {
                            SetUtils.remove(this.tempKeys, "FTemperHighJA");
                        }
                        if (warnHight) {
                            SetUtils.add(this.highKeys, "FPerHighJA");
                        } else {
                            SetUtils.remove(this.highKeys, "FPerHighJA");
                        }
                        if (warnLow) {
                            SetUtils.add(this.lowKeys, "FPerLowJA");
                        } else {
                            SetUtils.remove(this.lowKeys, "FPerLowJA");
                        }
                        if (warnElec) {
                            SetUtils.add(this.powerKeys, "FElectricLowJA");
                        } else {
                            SetUtils.remove(this.powerKeys, "FElectricLowJA");
                        }
                        // A front reading clears only the front connect-fail key; the rear key
                        // stays until a rear reading or the next check removes it.
                        SetUtils.remove(this.connectKeys, "FConnectFailJA");
                        return;
                    case 1:
                        if (warnSupLow) {
                            SetUtils.add(this.superLowKeys, "RPerSupLowJA");
                        } else {
                            SetUtils.remove(this.superLowKeys, "RPerSupLowJA");
                        }
                        if (warnFast) {
                            SetUtils.add(this.fastLeakKeys, "RPerFastLowJA");
                        } else {
                            SetUtils.remove(this.fastLeakKeys, "RPerFastLowJA");
                        }
                        if (warnTemp) {
                            SetUtils.add(this.tempKeys, "RTemperHighJA");
                        } else {
                            SetUtils.remove(this.tempKeys, "RTemperHighJA");
                        }
                        if (warnHight) {
                            SetUtils.add(this.highKeys, "RPerHighJA");
                        } else {
                            SetUtils.remove(this.highKeys, "RPerHighJA");
                        }
                        if (warnLow) {
                            SetUtils.add(this.lowKeys, "RPerLowJA");
                        } else {
                            SetUtils.remove(this.lowKeys, "RPerLowJA");
                        }
                        if (warnElec) {
                            SetUtils.add(this.powerKeys, "RElectricLowJA");
                        } else {
                            SetUtils.remove(this.powerKeys, "RElectricLowJA");
                        }
                        // Same for the rear: only the rear connect-fail key is removed here.
                        SetUtils.remove(this.connectKeys, "RConnectFailJA");
                        return;
                    default:
                        return;
                }
            case "zh_CN":
            case "zh_TW":
                switch (side) {
                    case 0:
                        if (warnSupLow) {
                            SetUtils.add(this.superLowKeys, "FPerSupLowZH");
                        } else {
                            SetUtils.remove(this.superLowKeys, "FPerSupLowZH");
                        }
                        if (warnFast) {
                            SetUtils.add(this.fastLeakKeys, "FPerFastLowZH");
                        } else {
                            SetUtils.remove(this.fastLeakKeys, "FPerFastLowZH");
                        }
                        if (warnTemp) {
                            SetUtils.add(this.tempKeys, "FTemperHighZH");
                        } else {
                            SetUtils.remove(this.tempKeys, "FTemperHighZH");
                        }
                        if (warnHight) {
                            SetUtils.add(this.highKeys, "FPerHighZH");
                        } else {
                            SetUtils.remove(this.highKeys, "FPerHighZH");
                        }
                        if (warnLow) {
                            SetUtils.add(this.lowKeys, "FPerLowZH");
                        } else {
                            SetUtils.remove(this.lowKeys, "FPerLowZH");
                        }
                        if (warnElec) {
                            SetUtils.add(this.powerKeys, "FElectricLowZH");
                        } else {
                            SetUtils.remove(this.powerKeys, "FElectricLowZH");
                        }
                        SetUtils.remove(this.connectKeys, "FConnectFailZH");
                        return;
                    case 1:
                        if (warnSupLow) {
                            SetUtils.add(this.superLowKeys, "RPerSupLowZH");
                        } else {
                            SetUtils.remove(this.superLowKeys, "RPerSupLowZH");
                        }
                        if (warnFast) {
                            SetUtils.add(this.fastLeakKeys, "RPerFastLowZH");
                        } else {
                            SetUtils.remove(this.fastLeakKeys, "RPerFastLowZH");
                        }
                        if (warnTemp) {
                            SetUtils.add(this.tempKeys, "RTemperHighZH");
                        } else {
                            SetUtils.remove(this.tempKeys, "RTemperHighZH");
                        }
                        if (warnHight) {
                            SetUtils.add(this.highKeys, "RPerHighZH");
                        } else {
                            SetUtils.remove(this.highKeys, "RPerHighZH");
                        }
                        if (warnLow) {
                            SetUtils.add(this.lowKeys, "RPerLowZH");
                        } else {
                            SetUtils.remove(this.lowKeys, "RPerLowZH");
                        }
                        if (warnElec) {
                            SetUtils.add(this.powerKeys, "RElectricLowZH");
                        } else {
                            SetUtils.remove(this.powerKeys, "RElectricLowZH");
                        }
                        SetUtils.remove(this.connectKeys, "RConnectFailZH");
                        return;
                    default:
                        return;
                }
            default:
                switch (side) {
                    case 0:
                        if (warnSupLow) {
                            SetUtils.add(this.superLowKeys, "FPerSupLowEN");
                        } else {
                            SetUtils.remove(this.superLowKeys, "FPerSupLowEN");
                        }
                        if (warnFast) {
                            SetUtils.add(this.fastLeakKeys, "FPerFastLowEN");
                        } else {
                            SetUtils.remove(this.fastLeakKeys, "FPerFastLowEN");
                        }
                        if (warnTemp) {
                            SetUtils.add(this.tempKeys, "FTemperHighEN");
                        } else {
                            SetUtils.remove(this.tempKeys, "FTemperHighEN");
                        }
                        if (warnHight) {
                            SetUtils.add(this.highKeys, "FPerHighEN");
                        } else {
                            SetUtils.remove(this.highKeys, "FPerHighEN");
                        }
                        if (warnLow) {
                            SetUtils.add(this.lowKeys, "FPerLowEN");
                        } else {
                            SetUtils.remove(this.lowKeys, "FPerLowEN");
                        }
                        if (warnElec) {
                            SetUtils.add(this.powerKeys, "FElectricLowEN");
                        } else {
                            SetUtils.remove(this.powerKeys, "FElectricLowEN");
                        }
                        SetUtils.remove(this.connectKeys, "FConnectFailEN");
                        return;
                    case 1:
                        if (warnSupLow) {
                            SetUtils.add(this.superLowKeys, "RPerSupLowEN");
                        } else {
                            SetUtils.remove(this.superLowKeys, "RPerSupLowEN");
                        }
                        if (warnFast) {
                            SetUtils.add(this.fastLeakKeys, "RPerFastLowEN");
                        } else {
                            SetUtils.remove(this.fastLeakKeys, "RPerFastLowEN");
                        }
                        if (warnTemp) {
                            SetUtils.add(this.tempKeys, "RTemperHighEN");
                        } else {
                            SetUtils.remove(this.tempKeys, "RTemperHighEN");
                        }
                        if (warnHight) {
                            SetUtils.add(this.highKeys, "RPerHighEN");
                        } else {
                            SetUtils.remove(this.highKeys, "RPerHighEN");
                        }
                        if (warnLow) {
                            SetUtils.add(this.lowKeys, "RPerLowEN");
                        } else {
                            SetUtils.remove(this.lowKeys, "RPerLowEN");
                        }
                        if (warnElec) {
                            SetUtils.add(this.powerKeys, "RElectricLowEN");
                        } else {
                            SetUtils.remove(this.powerKeys, "RElectricLowEN");
                        }
                        SetUtils.remove(this.connectKeys, "RConnectFailEN");
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * Builds a playlist from every active key in a fixed category order: super-low, fast leak,
     * temperature, high, low, lost sensor, battery. Within one category the order follows HashSet
     * iteration and is not fixed.
     */
    private void playAlarmVoice() {
        this.voiceQueue = Collections.synchronizedList(new ArrayList());
        if (!SetUtils.isEmpty(this.superLowKeys)) {
            for (String item : this.superLowKeys) {
                this.voiceQueue.add(item + ".ogg");
            }
        }
        if (!SetUtils.isEmpty(this.fastLeakKeys)) {
            for (String item : this.fastLeakKeys) {
                this.voiceQueue.add(item + ".ogg");
            }
        }
        if (!SetUtils.isEmpty(this.tempKeys)) {
            for (String item : this.tempKeys) {
                this.voiceQueue.add(item + ".ogg");
            }
        }
        if (!SetUtils.isEmpty(this.highKeys)) {
            for (String item : this.highKeys) {
                this.voiceQueue.add(item + ".ogg");
            }
        }
        if (!SetUtils.isEmpty(this.lowKeys)) {
            for (String item : this.lowKeys) {
                this.voiceQueue.add(item + ".ogg");
            }
        }
        if (!SetUtils.isEmpty(this.connectKeys)) {
            for (String item : this.connectKeys) {
                this.voiceQueue.add(item + ".ogg");
            }
        }
        if (!SetUtils.isEmpty(this.powerKeys)) {
            for (String item : this.powerKeys) {
                this.voiceQueue.add(item + ".ogg");
            }
        }
        // With no alarm keys and neither side in error, the status text is hidden and voiceOn is
        // set back to true, so a later alarm sounds even if the user muted the previous one. If a
        // side is still in error but its keys were used up by playback, both stay as they are.
        if (CollectionUtils.isListEmpty(this.voiceQueue)) {
            Logger.error("-------无异常---不播报-----");
            if (!this.frontError && !this.rearError) {
                this.voiceStatusText.setVisibility(View.GONE);
                if (!this.voiceOn) {
                    this.voiceOn = !this.voiceOn;
                }
            }
        } else {
            // Nothing plays while the app-level voice setting is off, and in that case the key
            // sets are not cleared either.
            if (this.voiceEnabled) {
                if (this.frontError || this.rearError) {
                    this.voiceStatusText.setVisibility(View.VISIBLE);
                    if (this.voiceOn) {
                        this.voiceStatusText.setText(getString(R.string.show_status_tip_close_voice));
                    } else {
                        this.voiceStatusText.setText(getString(R.string.show_status_tip_open_voice));
                    }
                }
                if (this.voiceOn) {
                    // Unless smart voice is on, the detailed playlist is replaced by one generic
                    // alarm file.
                    if (!this.defaultAlertDisabled) {
                        CollectionUtils.clearList(this.voiceQueue);
                        this.voiceQueue.add("Bugoo speed.ogg");
                        Logger.info("-------默认播报------" + this.voiceQueue.toString());
                    }
                    // While a playlist is playing, no new one starts and the key sets are kept, so
                    // alarms gathered meanwhile are played by a later call after
                    // onPlaylistFinished.
                    if (this.voicePlaying) {
                        Logger.info("-------正在播放报警音--------");
                    } else {
                        Logger.error("-------最终播报--------" + this.voiceQueue.toString());
                        this.voicePlaying = true;
                        // The key sets are emptied as playback starts, so each alarm is played
                        // once; it plays again only when a new reading or check adds its key back.
                        CollectionUtils.clearSet(this.fastLeakKeys);
                        CollectionUtils.clearSet(this.superLowKeys);
                        CollectionUtils.clearSet(this.lowKeys);
                        CollectionUtils.clearSet(this.highKeys);
                        CollectionUtils.clearSet(this.tempKeys);
                        CollectionUtils.clearSet(this.connectKeys);
                        CollectionUtils.clearSet(this.powerKeys);
                        if (!CollectionUtils.isListEmpty(this.voiceQueue)) {
                            this.voicePlayer.setPlaylist(this.voiceQueue);
                            this.voicePlayer.play();
                        }
                    }
                }
            }
            // Vibration depends on voiceOn and the shake setting but not on voiceEnabled, so it
            // can run while the voice alarm is switched off. It passes the pattern 500, 500, 1000
            // and 500 ms with false.
            if (this.voiceOn) {
                if (this.vibrateEnabled) {
                    Logger.debug("-------震动打开------");
                    VibrationUtils.vibratePattern(this, new long[]{500, 500, 1000, 500}, false);
                } else {
                    Logger.debug("-------震动关闭------");
                }
            }
        }
    }

    private void refreshMotorAdapter(boolean editMode) {
        // A new adapter is created on every call from sortedMotors, the selected sn and the mode,
        // rather than updating the existing one.
        this.motorAdapter = new MotorListAdapter(this, this.sortedMotors, this.selectedMotorId, editMode);
        this.motorList.setAdapter(this.motorAdapter);
        this.motorAdapter.notifyDataSetChanged();
    }

    /**
     * Falls back to the first stored motor when no motor has been chosen yet.
     */
    private void selectFirstMotorIfEmpty() {
        if (StringUtils.isEmpty(this.selectedMotorId)) {
            // motors must be non-empty here; the only caller, onResume, reaches this point only
            // after its empty check.
            MotorDetial motor = this.motors.get(0);
            applyMotor(motor);
            loadSettings();
        }
    }

    private void updateVoiceButton(boolean frontError, boolean rearError, boolean voice) {
        // The status text shows only while a side is in error, offering to close the voice when it
        // is on and to open it when it is off.
        if (frontError || rearError) {
            this.voiceStatusText.setVisibility(View.VISIBLE);
            if (voice) {
                this.voiceStatusText.setText(getString(R.string.show_status_tip_close_voice));
                return;
            } else {
                this.voiceStatusText.setText(getString(R.string.show_status_tip_open_voice));
                return;
            }
        }
        this.voiceStatusText.setVisibility(View.GONE);
    }

    private void setUnitLabels(String pressureUnit, String tempUnit) {
        // Only the labels change here; values on screen are converted by convertPressureUnits.
        this.tvPressUnitFront.setText(pressureUnit);
        this.tvPressUnitRear.setText(pressureUnit);
        this.tvTempUnitFront.setText(tempUnit);
        this.tvTempUnitRear.setText(tempUnit);
    }

    private void setMotorIcon(int motorType, String motorName) {
        // The title is always set. Types 1 to 4 pick an image; any other value leaves the previous
        // image.
        this.titleText.setText(motorName);
        switch (motorType) {
            case 1:
                this.motorIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.imag_motor_scooter));
                return;
            case 2:
                this.motorIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.imag_motor_racing));
                return;
            case 3:
                this.motorIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.imag_motor_cycle));
                return;
            case 4:
                this.motorIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.image_freego_learn_car));
                return;
            default:
                return;
        }
    }

    private void showNoMotorView() {
        // Both this and showMotorView hide the voice status text; playAlarmVoice or
        // updateVoiceButton shows it again when needed.
        this.noMotorLayout.setVisibility(View.VISIBLE);
        this.tireDataFrame.setVisibility(View.GONE);
        this.voiceStatusText.setVisibility(View.GONE);
    }

    private void showMotorView() {
        this.noMotorLayout.setVisibility(View.GONE);
        this.tireDataFrame.setVisibility(View.VISIBLE);
        this.voiceStatusText.setVisibility(View.GONE);
    }

    // Copies the motor's settings into the fields and the stored configuration.
    private void applyMotor(MotorDetial motor) {
        // Each value is kept twice. The fields drive this screen, while `app` is what
        // processTireData and updateTireViews read for ids and limits, so both must be written for
        // a switch to take effect. The maximum temperature goes only to `app`.
        this.selectedMotorId = motor.getSn();
        this.frontTyreId = motor.getFront();
        this.rearTyreId = motor.getRear();
        this.frontPressureBase = motor.getFrontStand();
        this.rearPressureBase = motor.getRearStand();
        this.frontUpperPercent = motor.getMaxPercentF();
        this.frontLowerPercent = motor.getMinPercentF();
        this.rearUpperPercent = motor.getMaxPercentR();
        this.rearLowerPercent = motor.getMinPercentR();
        this.motorName = motor.getNickName();
        this.deviceModel = motor.getDeviceType();
        this.motorType = motor.getType();
        app.setSelectedMotorId(this.selectedMotorId);
        app.setFrontTyreId(this.frontTyreId);
        app.setRearTyreId(this.rearTyreId);
        app.setFrontStandardKpa(this.frontPressureBase);
        app.setRearStandardKpa(this.rearPressureBase);
        app.setMaxPercentFront(this.frontUpperPercent);
        app.setMinPercentFront(this.frontLowerPercent);
        app.setMaxPercentRear(this.rearUpperPercent);
        app.setMinPercentRear(this.rearLowerPercent);
        app.setNickName(this.motorName);
        app.setDeviceModel(this.deviceModel);
        app.setMotorType(this.motorType);
        app.setMaxTemp(motor.getMaxTemp());
    }

    private void loadSettings() {
        // Reverse of applyMotor, plus the display units, which applyMotor does not set. The
        // maximum temperature is not read here because processTireData takes it from `app`
        // directly.
        this.selectedMotorId = app.getSelectedMotorId();
        this.motorName = app.getNickName();
        this.pressureUnit = app.getPressureUnit();
        this.tempUnit = app.getTempUnit();
        this.frontTyreId = app.getFrontTyreId();
        this.rearTyreId = app.getRearTyreId();
        this.frontPressureBase = app.getFrontStandardKpa();
        this.rearPressureBase = app.getRearStandardKpa();
        this.frontUpperPercent = app.getMaxPercentFront();
        this.frontLowerPercent = app.getMinPercentFront();
        this.rearUpperPercent = app.getMaxPercentRear();
        this.rearLowerPercent = app.getMinPercentRear();
        this.motorType = app.getMotorType();
        this.deviceModel = app.getDeviceModel();
    }

    @Override
    public void onPlaylistFinished() {
        // Clears the playback guard so the next call to playAlarmVoice can start a playlist from
        // whatever keys have gathered meanwhile.
        this.voicePlaying = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without Bluetooth LE support initView calls this before the player and handlers exist.
        if (this.voicePlayer == null) {
            return;
        }
        // Releases the player and stops both self-reposting runnables, so no check or reset runs
        // after the activity is gone.
        this.voicePlayer.release();
        this.pressureResetHandler.removeCallbacks(this.pressureResetRunnable);
        this.disconnectHandler.removeCallbacks(this.disconnectRunnable);
    }
}
