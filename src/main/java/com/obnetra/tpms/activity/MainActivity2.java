/*
 * Shows live pressure and temperature for the front and rear tire of the selected motor and raises
 * on-screen, voice and vibration alerts. Readings arrive as TireData bus events; processTireData
 * matches the tire id against the ids held in app, classifies the value against limits also read
 * from app, and passes the result to updateTireView for display and to updateVoiceWarnings, which
 * keeps per-category sets of voice keys. playWarningVoice turns those sets into an ".ogg" playlist
 * for SoundPlayer. Two self-reposting runnables start on the first matching reading: one snapshots
 * pressures every 15 seconds for fast-leak detection, and one checks every ten minutes whether
 * each tire is still reporting. A side drawer lists the stored motors from greenDAO, and selecting
 * or deleting one pushes its settings into app and clears the tire views.
 */
package com.obnetra.tpms.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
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
 * Implements PlaybackListener so SoundPlayer can report the end of a playlist through
 * onPlaylistFinished, which unlocks the next voice alert.
 */
public class MainActivity2 extends BaseActivity implements PlaybackListener {

    /**
     * Request code given to AndPermission in initView and matched in permissionCallback.onFailed
     * to decide whether to show the location-permission toast.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 200;
    /**
     * Request code matched in onActivityResult, where the location permission is checked again
     * when such a result carries extras.
     */
    private static final int REQUEST_LOCATION = 400;
    //收不到数据计时，如果一轮收到，则清空计时
    private Handler connectionHandler;

    /**
     * 1 * 10 * 60 * 1000 = 600,000 ms, ten minutes. It is both the repost period of
     * connectionCheckRunnable and the silence limit in checkConnectionTimeout. Because a tire is
     * only judged at those checks, one that stops just after a check is flagged at the second
     * check after that, up to about twenty minutes later.
     */
    private final long connectTimeoutMs = 1 * 10 * 60 * 1000;

    //快速泄气初始值记录计时
    private Handler sampleHandler;

    /**
     * 15,000 ms between baseline snapshots in sampleRunnable; fast-leak detection compares each
     * reading with the snapshot taken at the end of the last 15-second window.
     */
    private final long sampleIntervalMs = 15 * 1000;

    /**
     * A reading this many units below the last snapshot of the same tire counts as a fast leak.
     * Example: snapshot 250, reading 220 gives 30, so fast leak; reading 221 gives 29, so no fast
     * leak. The unit is that of the raw TireData pressure, which updateTireView treats as kPa.
     */
    private final long pressureDiffThreshold = 30;

    /**
     * Created in initView with this activity as listener and released in onDestroy; onDestroy uses
     * its null value to tell that initView never got this far.
     */
    private SoundPlayer voicePlayer;
    //上一次压力值，15秒更新一次
    private int lastFrontPressure;

    /**
     * Baseline for the rear tire. It starts at 0 and is reset to 0 on every motor change, so until
     * the first snapshot the difference lastRearPressure - pressure is negative and no fast leak
     * can be reported.
     */
    private int lastRearPressure;
    //最新一次压力值
    private int latestFrontPressure;

    /**
     * Written on each rear reading and copied into lastRearPressure by sampleRunnable; the front
     * pair works the same way.
     */
    private int latestRearPressure;

    //快速漏气
    private boolean pressureFalling;

    //过高
    private boolean pressureHigh;
    //过低
    private boolean pressureLow;
    //少气
    private boolean pressureCritical;
    //温度高
    private boolean temperatureHigh;
    //亏电
    private boolean electricLow;

    /**
     * Every view list uses index 0 for the front tire and 1 for the rear, the same index
     * processTireData passes as tireIndex. initViewLists fills them from the fields bound in
     * initData.
     */
    private ArrayList<RelativeLayout> tyreLayouts;
    private ArrayList<ImageView> tyreIcons;
    private ArrayList<TextView> pressureViews;
    private ArrayList<TextView> pressureUnitViews;
    private ArrayList<TextView> tempViews;
    private ArrayList<TextView> tempUnitViews;
    private ArrayList<TextView> locationViews;

    /**
     * Shared by pressure and temperature warnings: updateTireView shows it for either and hides it
     * only when neither holds.
     */
    private ArrayList<ImageView> tireErrorIcons;
    private ArrayList<ImageView> sensorErrorIcons;
    private ArrayList<ImageView> electricLowIcons;
    private ArrayList<ImageView> tempErrorIcons;

    /**
     * Text views for the per-tire warning message chosen by showErrorMessage, or the sensor error
     * text set by showTireErrorState.
     */
    private ArrayList<TextView> errorMsgViews;
    /**
     * Replaced by a new synchronized list on each playWarningVoice call; the list handed to
     * voicePlayer is the one built in that call.
     */
    private List<String> voiceQueue;

    /**
     * Read in onResume from the "APP_LANGUAGE" preference, defaulting to the device locale. It
     * selects the key suffix: zh_CN and zh_TW give ZH, ja_JP gives JA, and any other value gives
     * EN.
     */
    private String language;

    /**
     * App-level voice alarm setting refreshed in each onResume. It gates the status tip and
     * playlist playback in playWarningVoice but not vibration.
     */
    private boolean voiceSettingOn;

    private MotorDetialSession daoSession;
    private MotorDetialDao motorDao;
    /**
     * Every stored motor, reloaded from the database in each onResume and edited in place when the
     * drawer deletes an entry.
     */
    private List<MotorDetial> motors;

    private MotorListAdapter motorAdapter;

    /**
     * Sn of the shown motor. When it is empty, initDefaultMotor falls back to the first stored
     * motor; loadSelectedMotor needs it to match a stored Sn.
     */
    private String selectedMotorId;
    private String selectedMotorName;
    private String frontTireId;
    private String rearTireId;
    /**
     * Units the numbers on screen are currently written in. convertUnits reads them as the source
     * units and only then overwrites them, so they must match the displayed text or the conversion
     * starts from the wrong unit.
     */
    private String pressureUnit;
    private String tempUnit;
    /**
     * Chooses the header image in updateMotorHeader; values 1 to 4 have images.
     */
    private int motorType;

    /**
     * Copied from the motor and pushed into app by applyMotorSettings; the limit checks in
     * processTireData read the app values, not these fields.
     */
    private int frontPressureBase;
    private int rearPressureBase;
    private float frontMaxPressureRatio;
    private float frontMinPressureRatio;
    private float rearMaxPressureRatio;
    private float rearMinPressureRatio;
    /**
     * Built lazily on the first delete tap and then reused. Its positive button is set again on
     * every tap so the handler captures that tap's position and motor.
     */
    private HorizontalAlertDialog confirmDialog;

    /**
     * Time of the last front reading. initView sets it to the start time, so a tire that never
     * reports is judged from then; the rear timestamp works the same way.
     */
    private long frontTimestamp;
    private long rearTimestamp;

    /**
     * From app.isSmartVoice. When false, playWarningVoice replaces the built playlist with one
     * fixed clip.
     */
    private boolean soundDefault;

    private boolean vibrationEnabled;

    /**
     * User mute state for alerts. Tapping the tire frame while an error shows toggles it, a motor
     * change sets it false, and playWarningVoice sets it back to true once no alert and no tire
     * error remain.
     */
    private boolean voiceOpen;

    /**
     * Set by updateTireView and by checkConnectionTimeout. These flags decide whether the voice
     * tip is shown and whether a tap on the tire frame toggles voiceOpen.
     */
    private boolean frontError;
    private boolean rearError;

    /**
     * Scratch copies of the displayed texts taken at the start of convertUnits, before any view is
     * rewritten.
     */
    private String oldFrontPressureText;
    private String oldRearPressureText;
    private String oldFrontTempText;
    private String oldRearTempText;

    /**
     * The selected motor's database row, found by Sn and moved to the head of motorQueue by
     * loadSelectedMotor.
     */
    private MotorDetial selectedMotor;
    private DrawerLayout drawerLayout;
    private LinearLayout leftDrawer;
    private TextView editButton;
    private ListViewForScrollView motorListView;
    private LinearLayout addMotorLayout;
    private TextView titleText;
    private TextView voiceStatusText;
    private ImageView leftButton;
    private ImageView rightButton;
    private RelativeLayout noMotorLayout;
    private FrameLayout tireDataFrame;
    private LinearLayout motorDataLayout;
    private ImageView addButton;
    private TextView addText;
    private ImageView motorIcon;
    private ImageView frontTyreIcon;
    private ImageView rearTyreIcon;
    private RelativeLayout frontTyreLayout;
    private RelativeLayout rearTyreLayout;
    private ImageView frontTireErrorIcon;
    private ImageView rearTireErrorIcon;
    private ImageView frontSensorErrorIcon;
    private ImageView rearSensorErrorIcon;
    private ImageView frontElectricLowIcon;
    private ImageView rearElectricLowIcon;
    private ImageView frontTempErrorIcon;
    private ImageView rearTempErrorIcon;
    private TextView frontPressure;
    private TextView rearPressure;
    private TextView frontPressureUnit;
    private TextView rearPressureUnit;
    private TextView frontTemp;
    private TextView rearTemp;
    private TextView frontTempUnit;
    private TextView rearTempUnit;
    private TextView frontLocation;
    private TextView rearLocation;
    private TextView frontErrorMsg;
    private TextView rearErrorMsg;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without extras are ignored, so the permission recheck below runs only for
        // results that carry extras.
        if (data == null || data.getExtras() == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_LOCATION:
                // Only reports a missing permission with a toast; it does not request it again.
                if (!AndPermission.hasPermission(this, PermissionConstants.LOCATION)) {
                    ToastUtils.show(this, R.string.toast_permission_locaiton_failure);
                }
                break;

        }
    }

    @Override
    public void initView() {

        // When BLE is unsupported this waits one second, calls onDestroy directly and ends the
        // process. Only an interrupted sleep lets the method go on, after logging.
        if (!BluetoothUtils.isBleSupported(this)) {
            //手机不支持低功耗蓝牙
            try {
                Thread.sleep(1000);
                onDestroy();
                System.exit(0);
            } catch (InterruptedException e) {
                Logger.warn("手机不支持低功耗蓝牙");
            }
        }
        // Running services are found by fully qualified class-name string. Renaming or moving a
        // service class without updating the string makes the check miss it and start the service
        // again.
        if (!ServiceUtils.isServiceRunning(this, "com.obnetra.tpms.service.MyBluetoothMultiService")) {
            Logger.warn("----MyBluetoothMultiService--启动服务");
            ServiceUtils.startService(this,MyBluetoothMultiService.class);
        }
        // The same check is repeated in onResume, so the beacon service is started again if it has
        // stopped while this activity was in the background.
        if (ServiceUtils.isServiceRunning(this, "com.obnetra.tpms.service.BeaconBluetoothService")) {
            Logger.warn("----BeaconService--已经运行------");
        } else {
            Logger.warn("----BeaconService--启动服务------");
            startService(new Intent(this, BeaconBluetoothService.class));
        }
        voicePlayer = new SoundPlayer(this);
        // Registers this activity so onPlaylistFinished can clear voiceAlreadyPlaying after each
        // playlist.
        voicePlayer.setListener(this);
        // Mute state starts from the app's voice alarm setting; later changes come from taps,
        // motor changes and playWarningVoice.
        this.voiceOpen = app.isVoiceAlarmOn();
        this.rearError = false;
        this.frontError = false;
        // Both tires count as just heard from at start, so the first connect-fail report needs a
        // full ten minutes of silence.
        this.frontTimestamp = this.rearTimestamp = System.currentTimeMillis();
        daoSession = DaoSessionManager.getInstance().getDaoSession();
        motorDao = daoSession.getMotorDetialDao();
        // Both handlers are created on the thread that runs initView and are the only ones used to
        // post and remove the two runnables.
        sampleHandler = new Handler();
        connectionHandler = new Handler();
        //申请定位权限
        AndPermission.with(this)
                .requestCode(REQUEST_LOCATION_PERMISSION)
                .permission(PermissionConstants.LOCATION)
                .callback(permissionCallback)
                .start();

    }

    /**
     * onSucceed does nothing; onFailed shows the location toast only for
     * REQUEST_LOCATION_PERMISSION and ignores other request codes.
     */
    PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            switch (requestCode) {
                case REQUEST_LOCATION_PERMISSION:
                    ToastUtils.show(MainActivity2.this, R.string.toast_permission_locaiton_failure);
                    break;
            }
        }
    };

    /**
     * 检查两轮传感器是否收到数据，
     * 超过10分钟没有收到，就更新界面并播报。
     */
    private void checkConnectionTimeout(long currentTime) {
        Logger.info("---接收器是否失联---" + DateUtils.formatDate(currentTime, "HH:mm:ss")
                + "--Front--" + DateUtils.formatDate(frontTimestamp, "HH:mm:ss")
                + "--Rear--" + DateUtils.formatDate(rearTimestamp, "HH:mm:ss"));
        // For each tire, adds the connect-fail key in the current language's suffix when the tire
        // is stale and removes it when fresh. A stale tire sets frontError or rearError, but a
        // fresh tire does not clear them here; updateTireView does that on the next reading.
        switch (language) {
            case "zh_CN":
            case "zh_TW":
                // Example: last front reading at 12:00:00 and a check at 12:10:00 gives exactly
                // 600,000 ms, and the >= test flags it.
                if ((currentTime - frontTimestamp) >= connectTimeoutMs) {
                    Logger.debug("---111111---" + "zh");
                    SetUtils.add(connectFailWarnings, "FConnectFailZH");
                    frontConnectFail = true;
                    frontError = true;

                } else {
                    SetUtils.remove(connectFailWarnings, "FConnectFailZH");
                    frontConnectFail = false;

                }
                if ((currentTime - rearTimestamp) >= connectTimeoutMs) {
                    Logger.debug("---222222---" + "zh");
                    SetUtils.add(connectFailWarnings, "RConnectFailZH");
                    rearConnectFail = true;
                    rearError = true;
                } else {
                    SetUtils.remove(connectFailWarnings, "RConnectFailZH");
                    rearConnectFail = false;
                }
                break;
            case "ja_JP":
                if ((currentTime - frontTimestamp) >= connectTimeoutMs) {
                    Logger.debug("---111111---" + "ja");
                    SetUtils.add(connectFailWarnings, "FConnectFailJA");

                    frontConnectFail = true;
                    frontError = true;
                } else {
                    SetUtils.remove(connectFailWarnings, "FConnectFailJA");

                    frontConnectFail = false;

                }
                if ((currentTime - rearTimestamp) >= connectTimeoutMs) {
                    Logger.debug("---222222---" + "ja");
                    SetUtils.add(connectFailWarnings, "RConnectFailJA");
                    rearConnectFail = true;
                    rearError = true;
                } else {
                    SetUtils.remove(connectFailWarnings, "RConnectFailJA");
                    rearConnectFail = false;
                }
                break;
            default:
                if ((currentTime - frontTimestamp) >= connectTimeoutMs) {
                    Logger.debug("---111111---" + "en");
                    SetUtils.add(connectFailWarnings, "FConnectFailEN");

                    frontConnectFail = true;
                    frontError = true;
                } else {
                    SetUtils.remove(connectFailWarnings, "FConnectFailEN");

                    frontConnectFail = false;

                }
                if ((currentTime - rearTimestamp) >= connectTimeoutMs) {
                    Logger.debug("---222222---" + "en");
                    SetUtils.add(connectFailWarnings, "RConnectFailEN");
                    rearConnectFail = true;
                    rearError = true;
                } else {
                    SetUtils.remove(connectFailWarnings, "RConnectFailEN");

                    rearConnectFail = false;
                }
                break;
        }
        // Runs only when at least one tire is stale. playWarningVoice then builds its playlist
        // from every warning set, not just connect-fail, and showTireErrorState repaints only the
        // tires whose connect-fail flag is true.
        if (!CollectionUtils.isSetEmpty(connectFailWarnings)) {
            playWarningVoice();
            showTireErrorState(frontConnectFail,rearConnectFail);
        }

    }

    /**
     * Paints a tire in the sensor-error state and writes "---" for pressure and "--" for
     * temperature. convertUnits skips those exact placeholders instead of parsing them, and the
     * next reading from the tire overwrites them.
     */
    private void showTireErrorState(boolean isFront, boolean isRear) {
        if (isFront) {
            frontTyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
            frontTyreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tyre_front_error));
            frontLocation.setTextColor(ContextCompat.getColor(this, R.color.text_color_tire_error));
            frontTireErrorIcon.setVisibility(View.VISIBLE);
            frontPressure.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            frontPressure.setText("---");
            frontPressureUnit.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            frontSensorErrorIcon.setVisibility(View.VISIBLE);
            frontTemp.setText("--");
            frontTemp.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            frontTempUnit.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            frontErrorMsg.setVisibility(View.VISIBLE);
            frontErrorMsg.setText(getString(R.string.tyre_error_type_sensor_error));

        }
        if (isRear) {
            rearTyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
            rearTyreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tyre_rear_error));
            rearLocation.setTextColor(ContextCompat.getColor(this, R.color.text_color_tire_error));
            rearTireErrorIcon.setVisibility(View.VISIBLE);
            rearPressure.setText("---");
            rearPressure.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            rearPressureUnit.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            rearSensorErrorIcon.setVisibility(View.VISIBLE);
            rearTemp.setText("--");
            rearTemp.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            rearTempUnit.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            rearErrorMsg.setVisibility(View.VISIBLE);
            rearErrorMsg.setText(getString(R.string.tyre_error_type_sensor_error));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns Bluetooth on without asking when it is off, on every resume.
        if (!BluetoothUtils.isBluetoothEnabled()) {
            //如果蓝牙没开，打开蓝牙
            BluetoothUtils.enableBluetooth();
        }
        if (ServiceUtils.isServiceRunning(this, "com.obnetra.tpms.service.BeaconBluetoothService")) {
            Logger.warn("----BeaconService--已经运行------");
        } else {
            Logger.warn("----BeaconService--启动服务------");
            startService(new Intent(this, BeaconBluetoothService.class));
        }
        // Language and the voice, smart-voice and vibration switches are reread on each resume so
        // changes made on the settings screen take effect on return.
        language = PrefsUtils.getString(this, "APP_LANGUAGE", Locale.getDefault().toString());
        voiceSettingOn = app.isVoiceAlarmOn();
        soundDefault = app.isSmartVoice();
        //震动开关
        vibrationEnabled = app.isShakeOn();
        // The view lists are rebuilt on every resume from the fields bound in initData;
        // handleTireData needs them before any reading arrives.
        initViewLists();
        //已经添加的设备信息
        motors = motorDao.queryBuilder().build().list();
        Log.i("已经添加的设备列表", motors.toString());
        // With no motors, both runnable loops are removed and sampling is cleared so the next
        // matching reading posts them again.
        if (CollectionUtils.isListEmpty(motors)) {
            showNoMotorLayout();
            editButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            sampleHandler.removeCallbacks(sampleRunnable);
            connectionHandler.removeCallbacks(connectionCheckRunnable);
            this.sampling = false;
        } else {
            editButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            showMotorLayout();
            loadSettings();
            initDefaultMotor();
            updateMotorHeader(motorType, selectedMotorName);
            setUnitLabels(pressureUnit, tempUnit);
            updateVoiceButton(frontError, rearError, voiceOpen);
            loadSelectedMotor();
        }
    }

    private void loadSelectedMotor() {
        // The query must return at least one row; if selectedMotorId matches no stored Sn, get(0)
        // throws.
        selectedMotor = motorDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(selectedMotorId)).list().get(0);
        // Rebuilds the drawer order from all motors with the selected one first. remove(Object)
        // uses equals to drop it before addFirst, and drawer positions index this queue.
        motorQueue.clear();
        motorQueue.addAll(motors);
        motorQueue.remove(selectedMotor);
        motorQueue.addFirst(selectedMotor);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUnitChangeEvent(UnitChangeEvent event) {
        if (event == null) {
            return;
        }
        Logger.error("---实时页面-----" + "接收到展示单位变化------" + event.toString());
        updateUnits(event.getPressureUnit(), event.getTempUnit());
    }

    /**
     * Labels change first; convertUnits then rewrites the numbers, using this.pressureUnit and
     * this.tempUnit as the old units before replacing them.
     */
    private void updateUnits(String pressUnit, String tempUnit) {
        setUnitLabels(pressUnit, tempUnit);

        convertUnits(pressUnit, tempUnit);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveTireDataDetmial(TireData tireData) {
        if (tireData == null) {
            return;
        }
        handleTireData(tireData);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDeviceChange(DeviceChangeEvent event) {
        if (event == null) {
            return;
        }
        // Only destination 0 is handled: the tire views go back to placeholders and the unit
        // labels take the app's units. Other values are ignored.
        if (event.getDestination() == 0) {
            resetTireViews();
            setUnitLabels(app.getPressureUnit(), app.getTempUnit());

        }
    }


    private void convertUnits(String newPressUnit, String newTempUnit) {
        Logger.error("----单位变化---胎压---" + newPressUnit + "----胎温----" + newTempUnit);
        oldFrontPressureText = frontPressure.getText().toString();
        oldRearPressureText = rearPressure.getText().toString();
        // newPressUnit must not be null because equals is called on it. BAR text is a decimal such
        // as "2.5" and is parsed as float; KPA and PSI text is whole and parsed as int. Each of
        // the four old/new pairs uses a different UnitConverter method.
        if (newPressUnit.equals("BAR")) {
            Logger.info("-----------新胎压单位BAR-------------");
            // BAR to BAR: the old text is written back unchanged.
            if ("BAR".equals(this.pressureUnit)) {
                Logger.info("-----------原始胎压BAR-------------");
                frontPressure.setText(oldFrontPressureText);
                rearPressure.setText(oldRearPressureText);
            } else {
                Logger.info("-----------原始胎压KPA/PSI------------");
                // The "---" placeholder is kept as is rather than parsed; every branch below does
                // the same.
                if (!StringUtils.equalsString(oldFrontPressureText, "---"))
                    frontPressure.setText("" + UnitConverter.pressureToFloat(this.pressureUnit, Integer.parseInt(oldFrontPressureText)));
                if (!StringUtils.equalsString(oldRearPressureText, "---"))
                    rearPressure.setText("" + UnitConverter.pressureToFloat(this.pressureUnit, Integer.parseInt(oldRearPressureText)));
            }
        } else {
            Logger.info("-----------新胎压单位KPA/PSI-------------");
            if ("BAR".equals(this.pressureUnit)) {
                Logger.info("-----------原始胎压BAR-------------");
                if (!StringUtils.equalsString(oldFrontPressureText, "---"))
                    frontPressure.setText("" + UnitConverter.pressureToInt(newPressUnit, Float.parseFloat(oldFrontPressureText)));
                if (!StringUtils.equalsString(oldRearPressureText, "---"))
                    rearPressure.setText("" + UnitConverter.pressureToInt(newPressUnit, Float.parseFloat(oldRearPressureText)));
            } else {
                Logger.info("-----------原始胎压KPA/PSI-------------");
                if (!StringUtils.equalsString(oldFrontPressureText, "---"))
                    frontPressure.setText("" + UnitConverter.convertPressure(this.pressureUnit, newPressUnit, Integer.parseInt(oldFrontPressureText)));
                if (!StringUtils.equalsString(oldRearPressureText, "---"))
                    rearPressure.setText("" + UnitConverter.convertPressure(this.pressureUnit, newPressUnit, Integer.parseInt(oldRearPressureText)));
            }
        }
        oldFrontTempText = frontTemp.getText().toString();
        oldRearTempText = rearTemp.getText().toString();
        // Temperature text is parsed as int and converted between the old and new unit; the "--"
        // placeholder is left unchanged.
        if (!StringUtils.equalsString(oldFrontTempText, "--")) {
            frontTemp.setText("" + UnitConverter.convertTemperature(this.tempUnit, newTempUnit, Integer.parseInt(oldFrontTempText)));
        }
        if (!StringUtils.equalsString(oldRearTempText, "--")) {
            rearTemp.setText("" + UnitConverter.convertTemperature(this.tempUnit, newTempUnit, Integer.parseInt(oldRearTempText)));
        }
        // Stored only after both conversions, so the next unit change converts from what is now on
        // screen.
        this.pressureUnit = newPressUnit;
        this.tempUnit = newTempUnit;
    }

    private Runnable sampleRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before doing its work, so the 15-second loop continues until
            // removeCallbacks is called. Both baselines are snapshotted at the same moment.
            sampleHandler.postDelayed(this, sampleIntervalMs);
            // Example: latest front 250 at a snapshot, next reading 215: 250 - 215 = 35 >= 30, so
            // a fast leak. If the drop spreads over two windows, such as 250, then 235 at the next
            // snapshot, then 220, neither step reaches 30.
            lastFrontPressure = latestFrontPressure;
            lastRearPressure = latestRearPressure;
            Logger.debug("---设置快速泄气初始值---" + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "---Front---" + lastFrontPressure + "---Rear---" + lastRearPressure);
        }
    };

    private Runnable connectionCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts every ten minutes and then checks staleness with the current time.
            connectionHandler.postDelayed(this, connectTimeoutMs);
            Logger.error("-----监测接收器是否断线-----" + "时间-----" + System.currentTimeMillis());
            checkConnectionTimeout(System.currentTimeMillis());
        }
    };

    private void handleTireData(TireData data) {

        // Pulls the four values out of the event and passes them on unchanged.
        String tireID = data.getTireId();
        int lowPower = data.getLowPower();
        int tireTemperature = data.getTemperature();
        int tirePressure = data.getPressure();

        Logger.error("---MainActivity---" + "tireID---" + tireID + "--lowepower--" + lowPower + "--tireTemperature--" + tireTemperature + "--tirePressure--" + tirePressure);

        processTireData(tireID, lowPower, tireTemperature, tirePressure);
        Logger.debug("------MainActivity---数据处理----" + "结束");
    }

    private void processTireData(String id, int power, int temperature, int pressure) {
        int tireIndex;
        // The front id is tried first and the rear id second; a reading matching neither, or
        // arriving while an id is empty, is dropped. If both ids are the same string, the reading
        // always counts as front.
        if (StringUtils.isEmpty(app.getFrontTyreId()) || !id.equals(app.getFrontTyreId())) {

            if (StringUtils.isEmpty(app.getRearTyreId()) || !id.equals(app.getRearTyreId())) {
                return;
            }
            Logger.info("------后轮-----数据处理---");
            tireIndex = 1;
            // The sampling flag makes sure the two loops are posted once, by whichever tire
            // reports first after start or after a reset.
            if (!sampling) {
                this.sampling = true;
                sampleHandler.postDelayed(sampleRunnable, sampleIntervalMs);
                connectionHandler.postDelayed(connectionCheckRunnable, connectTimeoutMs);
            }
        } else {
            Logger.info("------前轮-----数据处理---");
            tireIndex = 0;
            if (!sampling) {
                this.sampling = true;
                sampleHandler.postDelayed(sampleRunnable, sampleIntervalMs);
                connectionHandler.postDelayed(connectionCheckRunnable, connectTimeoutMs);
            }


        }

        long currentTime = System.currentTimeMillis();
        // Limits are truncated to int. For example, a base of 250 with an upper percent of 0.2
        // gives 300. The same base with a lower percent of 0.2 gives 200. These values are read
        // from AppConfig, not from the fields of this class.
        int maxFrontPressure = (int) (app.getFrontStandardKpa() * (1 + app.getMaxPercentFront()));
        int minFrontPressure = (int) (app.getFrontStandardKpa() * (1 - app.getMinPercentFront()));
        int maxRearPressure = (int) (app.getRearStandardKpa() * (1 + app.getMaxPercentRear()));
        int minRearPressure = (int) (app.getRearStandardKpa() * (1 - app.getMinPercentRear()));
        int maxTemperature = app.getMaxTemp();
        Logger.error("---maxFront---" + maxFrontPressure + "---minFront---" + minFrontPressure + "---maxRear---" + maxRearPressure + "---minRear---" + minRearPressure + "---maxTemp---" + maxTemperature);
        // The warning flags are shared fields for both tires, so after this switch they describe
        // only the tire just read.
        switch (tireIndex) {
            case 0:
                // Refreshing the timestamp keeps this tire out of the next connect-fail check.
                this.frontTimestamp = currentTime;
                this.latestFrontPressure = pressure;
                // Compares against the last snapshot of this tire. A reading above the snapshot
                // gives a negative difference and clears the flag.
                if (this.lastFrontPressure - pressure >= this.pressureDiffThreshold) {
                    pressureFalling = true;
                } else {
                    pressureFalling = false;
                }
                // Example with max 300 and min 200: 300 is high; 150 is low; 90 and 100 are
                // critical; 201 is normal. The 100 cutoff applies only inside the low branch, so
                // if min is below 100, for example 80, a reading of 90 is normal.
                if (pressure >= maxFrontPressure) {
                    pressureHigh = true;
                    pressureLow = false;
                    pressureCritical = false;
                } else if (pressure <= minFrontPressure) {
                    pressureHigh = false;
                    if (pressure <= 100) {
                        pressureCritical = true;
                        pressureLow = false;
                    } else {
                        pressureCritical = false;
                        pressureLow = true;
                    }
                } else {
                    pressureHigh = false;
                    pressureLow = false;
                    pressureCritical = false;
                }
                // Temperature is high at or above the app's maximum, with no separate
                // low-temperature case.
                if (temperature >= maxTemperature) {
                    temperatureHigh = true;
                } else {
                    temperatureHigh = false;
                }
                // Only 1 marks low battery; any other value clears it.
                if (power == 1) {
                    electricLow = true;
                } else {
                    electricLow = false;
                }
                break;
            case 1:
                this.rearTimestamp = currentTime;
                this.latestRearPressure = pressure;
                if (this.lastRearPressure - pressure >= this.pressureDiffThreshold) {
                    pressureFalling = true;
                } else {
                    pressureFalling = false;

                }
                if (pressure >= maxRearPressure) {
                    pressureHigh = true;
                    pressureLow = false;
                    pressureCritical = false;
                } else if (pressure <= minRearPressure) {
                    pressureHigh = false;

                    if (pressure <= 100) {
                        pressureCritical = true;
                        pressureLow = false;
                    } else {
                        pressureCritical = false;
                        pressureLow = true;
                    }
                } else {
                    pressureCritical = false;
                    pressureHigh = false;
                    pressureLow = false;
                }
                if (temperature >= maxTemperature) {
                    temperatureHigh = true;
                } else {
                    temperatureHigh = false;
                }
                if (power == 1) {
                    electricLow = true;
                } else {
                    electricLow = false;
                }
                break;
        }
        // The two calls take the flags in different orders: updateTireView wants fast, high, low,
        // critical, and updateVoiceWarnings wants critical, fast, temperature, high, low.
        // updateTireView also sets frontError or rearError, which playWarningVoice reads next.
        updateTireView(tireIndex, pressure, temperature, pressureFalling, pressureHigh, pressureLow, pressureCritical, temperatureHigh, electricLow);
        updateVoiceWarnings(tireIndex, pressureCritical, pressureFalling, temperatureHigh, pressureHigh, pressureLow, electricLow);

        playWarningVoice();
    }

    //用来存放当前错误,防止重复添加
    private Set<String> fastLeakWarnings = new HashSet<>();
    /**
     * Each set holds voice keys built from a tire prefix, F or R, a warning name and a language
     * suffix. playWarningVoice reads all seven and empties them when it starts playback, so a
     * warning that still holds is added again by the next reading.
     */
    private Set<String> superLowWarnings = new HashSet<>();
    private Set<String> pressureLowWarnings = new HashSet<>();
    private Set<String> pressureHighWarnings = new HashSet<>();
    private Set<String> tempHighWarnings = new HashSet<>();
    private Set<String> electricLowWarnings = new HashSet<>();
    //连接失败
    private Set<String> connectFailWarnings = new HashSet<>();

    //按语言和前后轮更新报警语音集合
    private void updateVoiceWarnings(int tireIndex, boolean warnSupLow, boolean warnFast, boolean warnTemp, boolean warnHigh, boolean warnLow, boolean electricLow) {
        // Each flag adds or removes its key for the tire just read. Example: front, high pressure,
        // zh_CN adds "FPerHighZH". A reading also removes that tire's connect-fail key, since data
        // has just arrived.
        switch (language) {
            case "zh_CN":
            case "zh_TW":
                switch (tireIndex) {
                    case 0:
                        if (warnSupLow) {
                            SetUtils.add(superLowWarnings, "FPerSupLowZH");
                        } else {
                            SetUtils.remove(superLowWarnings, "FPerSupLowZH");
                        }
                        if (warnFast) {
                            SetUtils.add(fastLeakWarnings, "FPerFastLowZH");
                        } else {
                            SetUtils.remove(fastLeakWarnings, "FPerFastLowZH");
                        }
                        if (warnTemp) {
                            SetUtils.add(tempHighWarnings, "FTemperHighZH");
                        } else {
                            SetUtils.remove(tempHighWarnings, "FTemperHighZH");
                        }
                        if (warnHigh) {
                            SetUtils.add(pressureHighWarnings, "FPerHighZH");
                        } else {
                            SetUtils.remove(pressureHighWarnings, "FPerHighZH");
                        }
                        if (warnLow) {
                            SetUtils.add(pressureLowWarnings, "FPerLowZH");
                        } else {
                            SetUtils.remove(pressureLowWarnings, "FPerLowZH");
                        }
                        if (electricLow) {
                            SetUtils.add(electricLowWarnings, "FElectricLowZH");
                        } else {
                            SetUtils.remove(electricLowWarnings, "FElectricLowZH");
                        }
                        // Clearing connect-fail here drops the key only; frontConnectFail itself
                        // changes at the next connection check.
                        SetUtils.remove(connectFailWarnings, "FConnectFailZH");
                        break;
                    case 1:
                        if (warnSupLow) {
                            SetUtils.add(superLowWarnings, "RPerSupLowZH");
                        } else {
                            SetUtils.remove(superLowWarnings, "RPerSupLowZH");
                        }
                        if (warnFast) {
                            SetUtils.add(fastLeakWarnings, "RPerFastLowZH");
                        } else {
                            SetUtils.remove(fastLeakWarnings, "RPerFastLowZH");
                        }
                        if (warnTemp) {
                            SetUtils.add(tempHighWarnings, "RTemperHighZH");
                        } else {
                            SetUtils.remove(tempHighWarnings, "RTemperHighZH");
                        }
                        if (warnHigh) {
                            SetUtils.add(pressureHighWarnings, "RPerHighZH");
                        } else {
                            SetUtils.remove(pressureHighWarnings, "RPerHighZH");
                        }
                        if (warnLow) {
                            SetUtils.add(pressureLowWarnings, "RPerLowZH");
                        } else {
                            SetUtils.remove(pressureLowWarnings, "RPerLowZH");
                        }
                        if (electricLow) {
                            SetUtils.add(electricLowWarnings, "RElectricLowZH");
                        } else {
                            SetUtils.remove(electricLowWarnings, "RElectricLowZH");
                        }
                        SetUtils.remove(connectFailWarnings, "RConnectFailZH");
                        break;
                }
                break;
            case "ja_JP":
                switch (tireIndex) {
                    case 0:
                        if (warnSupLow) {
                            SetUtils.add(superLowWarnings, "FPerSupLowJA");
                        } else {
                            SetUtils.remove(superLowWarnings, "FPerSupLowJA");
                        }
                        if (warnFast) {
                            SetUtils.add(fastLeakWarnings, "FPerFastLowJA");
                        } else {
                            SetUtils.remove(fastLeakWarnings, "FPerFastLowJA");
                        }
                        if (warnTemp) {
                            SetUtils.add(tempHighWarnings, "FTemperHighJA");
                        } else {
                            SetUtils.remove(tempHighWarnings, "FTemperHighJA");
                        }
                        if (warnHigh) {
                            SetUtils.add(pressureHighWarnings, "FPerHighJA");
                        } else {
                            SetUtils.remove(pressureHighWarnings, "FPerHighJA");
                        }
                        if (warnLow) {
                            SetUtils.add(pressureLowWarnings, "FPerLowJA");
                        } else {
                            SetUtils.remove(pressureLowWarnings, "FPerLowJA");
                        }
                        if (electricLow) {
                            SetUtils.add(electricLowWarnings, "FElectricLowJA");
                        } else {
                            SetUtils.remove(electricLowWarnings, "FElectricLowJA");
                        }
                        SetUtils.remove(connectFailWarnings, "FConnectFailJA");
                        break;
                    case 1:
                        if (warnSupLow) {
                            SetUtils.add(superLowWarnings, "RPerSupLowJA");
                        } else {
                            SetUtils.remove(superLowWarnings, "RPerSupLowJA");
                        }
                        if (warnFast) {
                            SetUtils.add(fastLeakWarnings, "RPerFastLowJA");
                        } else {
                            SetUtils.remove(fastLeakWarnings, "RPerFastLowJA");
                        }
                        if (warnTemp) {
                            SetUtils.add(tempHighWarnings, "RTemperHighJA");
                        } else {
                            SetUtils.remove(tempHighWarnings, "RTemperHighJA");
                        }
                        if (warnHigh) {
                            SetUtils.add(pressureHighWarnings, "RPerHighJA");
                        } else {
                            SetUtils.remove(pressureHighWarnings, "RPerHighJA");
                        }
                        if (warnLow) {
                            SetUtils.add(pressureLowWarnings, "RPerLowJA");
                        } else {
                            SetUtils.remove(pressureLowWarnings, "RPerLowJA");
                        }
                        if (electricLow) {
                            SetUtils.add(electricLowWarnings, "RElectricLowJA");
                        } else {
                            SetUtils.remove(electricLowWarnings, "RElectricLowJA");
                        }
                        SetUtils.remove(connectFailWarnings, "RConnectFailJA");
                        break;
                }
                break;
            default:
                switch (tireIndex) {
                    case 0:
                        if (warnSupLow) {
                            SetUtils.add(superLowWarnings, "FPerSupLowEN");
                        } else {
                            SetUtils.remove(superLowWarnings, "FPerSupLowEN");
                        }
                        if (warnFast) {
                            SetUtils.add(fastLeakWarnings, "FPerFastLowEN");
                        } else {
                            SetUtils.remove(fastLeakWarnings, "FPerFastLowEN");
                        }
                        if (warnTemp) {
                            SetUtils.add(tempHighWarnings, "FTemperHighEN");
                        } else {
                            SetUtils.remove(tempHighWarnings, "FTemperHighEN");
                        }
                        if (warnHigh) {
                            SetUtils.add(pressureHighWarnings, "FPerHighEN");
                        } else {
                            SetUtils.remove(pressureHighWarnings, "FPerHighEN");
                        }
                        if (warnLow) {
                            SetUtils.add(pressureLowWarnings, "FPerLowEN");
                        } else {
                            SetUtils.remove(pressureLowWarnings, "FPerLowEN");
                        }
                        if (electricLow) {
                            SetUtils.add(electricLowWarnings, "FElectricLowEN");
                        } else {
                            SetUtils.remove(electricLowWarnings, "FElectricLowEN");
                        }
                        SetUtils.remove(connectFailWarnings, "FConnectFailEN");
                        break;
                    case 1:
                        if (warnSupLow) {
                            SetUtils.add(superLowWarnings, "RPerSupLowEN");
                        } else {
                            SetUtils.remove(superLowWarnings, "RPerSupLowEN");
                        }
                        if (warnFast) {
                            SetUtils.add(fastLeakWarnings, "RPerFastLowEN");
                        } else {
                            SetUtils.remove(fastLeakWarnings, "RPerFastLowEN");
                        }
                        if (warnTemp) {
                            SetUtils.add(tempHighWarnings, "RTemperHighEN");
                        } else {
                            SetUtils.remove(tempHighWarnings, "RTemperHighEN");
                        }
                        if (warnHigh) {
                            SetUtils.add(pressureHighWarnings, "RPerHighEN");
                        } else {
                            SetUtils.remove(pressureHighWarnings, "RPerHighEN");
                        }
                        if (warnLow) {
                            SetUtils.add(pressureLowWarnings, "RPerLowEN");
                        } else {
                            SetUtils.remove(pressureLowWarnings, "RPerLowEN");
                        }
                        if (electricLow) {
                            SetUtils.add(electricLowWarnings, "RElectricLowEN");
                        } else {
                            SetUtils.remove(electricLowWarnings, "RElectricLowEN");
                        }
                        SetUtils.remove(connectFailWarnings, "RConnectFailEN");
                        break;
                }
                break;

        }

    }


    //更新界面文本数字
    private void updateTireView(int tireIndex, int pressure, int temperature, boolean warnFast, boolean warnHigh, boolean warnLow, boolean warnSupLow, boolean warnTemp, boolean warnElec) {
        Logger.debug("---轮---" + tireIndex + "---pressure---" + pressure + "---temp---" + temperature
                + "---warnFast---" + warnFast + "--warnHight--" + warnHigh + "--warnLow--" + warnLow + "--warnSupLow--" + warnSupLow
                + "--warnTemp--" + warnTemp + "--warnElec--" + warnElec);


        // Display units come from app at each reading, not from this.pressureUnit. The raw value
        // is taken as kPa: BAR is shown with one decimal, PSI is converted, and any other unit
        // shows the raw number.
        String pressUnit = app.getPressureUnit();
        String temperUnit = app.getTempUnit();
        TextView pressureText = pressureViews.get(tireIndex);
        TextView pressureUnitText = pressureUnitViews.get(tireIndex);
        TextView tempText = tempViews.get(tireIndex);
        TextView tempUnitText = tempUnitViews.get(tireIndex);
        RelativeLayout tyreLayout = tyreLayouts.get(tireIndex);
        ImageView tyreIcon = tyreIcons.get(tireIndex);
        ImageView tirErrorIcon = tireErrorIcons.get(tireIndex);
        ImageView electricLowIcon = electricLowIcons.get(tireIndex);
        ImageView tempErrorIcon = tempErrorIcons.get(tireIndex);
        ImageView sensorErrorIcon = sensorErrorIcons.get(tireIndex);

        TextView locationText = locationViews.get(tireIndex);
        TextView tyreErrorMsgText = errorMsgViews.get(tireIndex);
        String textpressure;
        String texttemper;
        if ("BAR".equals(pressUnit)) {
            textpressure = StringUtils.formatFloat(UnitConverter.kpaToBar(pressure), 1);
        } else if ("PSI".equals(pressUnit)) {
            textpressure = String.valueOf(UnitConverter.kpaToPsi(pressure));
        } else {
            textpressure = String.valueOf(pressure);
        }
        // Only the exact string "°C" shows the raw value; any other unit is converted to
        // Fahrenheit.
        if ("°C".equals(temperUnit)) {
            texttemper = String.valueOf(temperature);
        } else {
            texttemper = String.valueOf(UnitConverter.celsiusToFahrenheit(temperature));
        }
        pressureText.setText(textpressure);
        tempText.setText(texttemper);
        // Any fresh reading hides the sensor error icon that showTireErrorState may have shown.
        sensorErrorIcon.setVisibility(View.INVISIBLE);
        // Red pressure text and the tire error icon for any of the four pressure warnings.
        if (warnHigh || warnFast || warnSupLow || warnLow) {
            pressureText.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            pressureUnitText.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            tirErrorIcon.setVisibility(View.VISIBLE);
        } else {
            pressureText.setTextColor(getResources().getColor(R.color.text_color_pure_white));
            pressureUnitText.setTextColor(getResources().getColor(R.color.text_color_pure_white));
        }
        // The temperature warning also shows the shared tire error icon, so the icon stays visible
        // while only the temperature is out of range.
        if (warnTemp) {
            tempText.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            tempUnitText.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            tempErrorIcon.setVisibility(View.VISIBLE);
            tirErrorIcon.setVisibility(View.VISIBLE);
        } else {
            tempText.setTextColor(getResources().getColor(R.color.text_color_pure_white));
            tempUnitText.setTextColor(getResources().getColor(R.color.text_color_pure_white));
            tempErrorIcon.setVisibility(View.INVISIBLE);
        }
        if (warnElec) {
            electricLowIcon.setVisibility(View.VISIBLE);
        } else {
            electricLowIcon.setVisibility(View.INVISIBLE);
        }
        // Any pressure or temperature warning paints the tire red and sets its error flag, which
        // makes the voice tip appear.
        if (warnHigh || warnFast || warnSupLow || warnLow || warnTemp) {
            if (tireIndex == 0) {
                tyreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tyre_front_error));
                frontError = true;
            } else {
                tyreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tyre_rear_error));
                rearError = true;
            }
            tyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
            locationText.setTextColor(ContextCompat.getColor(MainActivity2.this, R.color.text_color_tire_error));
            tyreErrorMsgText.setVisibility(View.VISIBLE);
        } else {
            tirErrorIcon.setVisibility(View.INVISIBLE);
            // Low battery alone also paints the tire red and sets the error flag, but the tire
            // error icon stays hidden.
            if (warnElec) {
                if (tireIndex == 0) {
                    frontError = true;
                    tyreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tyre_front_error));
                } else {
                    tyreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tyre_rear_error));
                    rearError = true;
                }
                tyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
                locationText.setTextColor(ContextCompat.getColor(MainActivity2.this, R.color.text_color_tire_error));
                tyreErrorMsgText.setVisibility(View.VISIBLE);
            } else {
                // Only a reading with no warning at all clears this tire's error flag and restores
                // the normal look.
                if (tireIndex == 0) {
                    tyreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tyre_front_normal));
                    frontError = false;
                } else {
                    tyreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tyre_rear_normal));
                    rearError = false;
                }
                tyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_normal));
                locationText.setTextColor(ContextCompat.getColor(MainActivity2.this, R.color.text_color_pure_white));
                tyreErrorMsgText.setVisibility(View.INVISIBLE);

            }

        }
        //更新显示错误内容
        showErrorMessage(tyreErrorMsgText,warnHigh,warnFast,warnSupLow,warnLow,warnTemp,warnElec);


    }
    /**
     * Every check that matches overwrites the text set by the ones before it, so the last match
     * wins. When several warnings hold at once, the shown message follows this priority, highest
     * first: super-low, fast, temperature, high, low, electric. Reordering these blocks changes
     * which message is shown.
     */
    private void showErrorMessage(TextView tyreErrorMsgText,boolean warnHigh,boolean warnFast,boolean warnSupLow,boolean warnLow,boolean warnTemp, boolean warnElec) {
        // The low-battery text is set first, so every other warning that holds replaces it.
        if (warnElec){
            tyreErrorMsgText.setText(getString(R.string.tyre_error_type_power_low));
        }
        if (warnLow){
            tyreErrorMsgText.setText(getString(R.string.tyre_error_type_press_low));
        }
        if (warnHigh){
            tyreErrorMsgText.setText(getString(R.string.tyre_error_type_press_high));
        }

        if (warnTemp){
            tyreErrorMsgText.setText(getString(R.string.tyre_error_type_temp_high));
        }

        if (warnFast){
            tyreErrorMsgText.setText(getString(R.string.tyre_error_type_press_fast));
        }

        if (warnSupLow){
            tyreErrorMsgText.setText(getString(R.string.tyre_error_type_press_suplow));
        }

    }


    /**
     * Rebuilds the playlist from scratch on each call. Categories are added in a fixed order:
     * super-low, fast-leak, temperature, high, low, connect-fail, electric. Order within one
     * category follows HashSet iteration and is not fixed. Each key becomes a file name by
     * appending ".ogg".
     */
    private void playWarningVoice() {
        String clipExtension = ".ogg";
        // A new list on each call; the old one is left with whatever player last received it.
        voiceQueue = Collections.synchronizedList(new ArrayList<String>());
        if (!SetUtils.isEmpty(superLowWarnings)) {
            for (String s : superLowWarnings) {
                voiceQueue.add(s + clipExtension);
            }
        }
        if (!SetUtils.isEmpty(fastLeakWarnings)) {
            for (String s : fastLeakWarnings) {
                voiceQueue.add(s + clipExtension);
            }
        }
        if (!SetUtils.isEmpty(tempHighWarnings)) {
            for (String s : tempHighWarnings) {
                voiceQueue.add(s + clipExtension);
            }
        }
        if (!SetUtils.isEmpty(pressureHighWarnings)) {
            for (String s : pressureHighWarnings) {
                voiceQueue.add(s + clipExtension);
            }
        }
        if (!SetUtils.isEmpty(pressureLowWarnings)) {
            for (String s : pressureLowWarnings) {
                voiceQueue.add(s + clipExtension);
            }
        }
        if (!SetUtils.isEmpty(connectFailWarnings)) {
            for (String s : connectFailWarnings) {
                voiceQueue.add(s + clipExtension);
            }
        }
        if (!SetUtils.isEmpty(electricLowWarnings)) {
            for (String s : electricLowWarnings) {
                voiceQueue.add(s + clipExtension);
            }
        }

        // CollectionUtils.isListEmpty decides between the all-clear path and the alert path. A
        // playlist built from at least one key always takes the alert path.
        if (CollectionUtils.isListEmpty(voiceQueue)) {

            Logger.error("-------无异常---不播报-----");
            // Runs when no key is queued. If neither tire shows an error, the tip is hidden and a
            // mute is undone, so the next alert is heard again.
            if (!(frontError || rearError)) {
                voiceStatusText.setVisibility(View.GONE);
                if (!voiceOpen) {
                    voiceOpen = !voiceOpen;
                }
            }
        } else {
            // The app voice setting decides the tip text and playback; vibration below depends
            // only on voiceOpen and the vibration switch.
            if (voiceSettingOn) {
                // The tip appears only while a tire error shows, and its text names what a tap on
                // the tire frame will do next.
                if ((frontError || rearError)) {
                    voiceStatusText.setVisibility(View.VISIBLE);

                    if (voiceOpen) {
                        voiceStatusText.setText(getString(R.string.show_status_tip_close_voice));
                    } else {
                        voiceStatusText.setText(getString(R.string.show_status_tip_open_voice));
                    }
                }
                if (voiceOpen) {
                    // With smart voice off, the built keys are dropped and one fixed clip is
                    // queued instead.
                    if(!soundDefault) {
                        CollectionUtils.clearList(voiceQueue);
                        voiceQueue.add("Bugoo speed.ogg");
                        Logger.info("-------默认播报------" + voiceQueue.toString());
                    }
                    // Playback starts only when no playlist is running. All seven sets are emptied
                    // at that point, so they refill from later readings; while a playlist plays,
                    // the sets keep growing and the new list is dropped.
                    if (!voiceAlreadyPlaying) {
                        Logger.error("-------最终播报--------" + voiceQueue.toString());
                        voiceAlreadyPlaying = true;
                        CollectionUtils.clearSet(fastLeakWarnings);
                        CollectionUtils.clearSet(superLowWarnings);
                        CollectionUtils.clearSet(pressureLowWarnings);
                        CollectionUtils.clearSet(pressureHighWarnings);
                        CollectionUtils.clearSet(tempHighWarnings);
                        CollectionUtils.clearSet(connectFailWarnings);
                        CollectionUtils.clearSet(electricLowWarnings);
                        if (!CollectionUtils.isListEmpty(voiceQueue)) {
                            voicePlayer.setPlaylist(voiceQueue);
                            voicePlayer.play();
                        }
                    } else {
                        Logger.info("-------正在播放报警音--------");
                    }

                }
            }
            // Vibration runs on every alert pass while not muted, even if a playlist is already
            // playing or the app voice setting is off.
            if (voiceOpen) {
                if (vibrationEnabled) {
                    Logger.debug("-------震动打开------");
                    VibrationUtils.vibratePattern(this, new long[]{500, 500, 1000, 500}, false);
                } else {

                    Logger.debug("-------震动关闭------");
                }
            }


        }
    }
    /**
     * Set true when a playlist starts and false in onPlaylistFinished; this is what stops
     * playlists from overlapping.
     */
    private boolean voiceAlreadyPlaying = false;
    /**
     * Result of the last connection check for each tire, passed to showTireErrorState.
     */
    private boolean frontConnectFail;
    private boolean rearConnectFail;

    @Override
    protected void handleClick(int id) {
        switch (id) {
            case R.id.iv_left:
                drawerLayout.openDrawer(leftDrawer);
                break;
            case R.id.iv_right:
                startActivity(new Intent(this, MotorAppSettingActivity.class));
                break;
            case R.id.tv_edit:
                // Toggles edit mode and rebuilds the adapter so the rows show or hide their edit
                // state.
                editMode = !editMode;
                refreshMotorList(editMode);
                break;
            case R.id.ll_add_motor:
            case R.id.tv_add:
            case R.id.iv_add:
                startActivity(new Intent(this, SelectBigDeviceTypeActivity.class));
                drawerLayout.closeDrawer(leftDrawer);
                break;
            case R.id.frame_tire_data:
                // A tap on the tire area toggles mute only while an error shows, and the tip text
                // changes to match.
                if (frontError || rearError) {
                    voiceOpen = !voiceOpen;
                    if (voiceOpen) {
                        voiceStatusText.setText(getString(R.string.show_status_tip_close_voice));
                    } else {
                        voiceStatusText.setText(getString(R.string.show_status_tip_open_voice));
                    }
                }
                break;
        }
    }


    @Override
    public void initListener() {

        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        addMotorLayout.setOnClickListener(this);
        addText.setOnClickListener(this);
        addButton.setOnClickListener(this);
        tireDataFrame.setOnClickListener(this);
        // Opening the drawer rebuilds the list in the current mode. Closing it ends edit mode, but
        // the list is not rebuilt until it opens again.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                refreshMotorList(editMode);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                editMode = false;
            }
        });
        motorListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes motorQueue, the same list given to the adapter, so the list and the
                // queue must not change order between display and tap.
                final MotorDetial selected = motorQueue.get(pos);
                Log.i("侧边栏选择的log", "type：" + selected.getType() + ",详情：" + selected.toString());
                String selectedId = selected.getSn();
                if (editMode) {
                    if (confirmDialog == null) {
                        confirmDialog = new HorizontalAlertDialog(MainActivity2.this).build()
                                .setTitle(getString(R.string.dialog_delete_device_title))
                                .setMessage(getString(R.string.dialog_delete_device_msg))
                                .setNegativeButton(getString(R.string.dialog_delete_device_cancle), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                    }
                    // Set again on each tap so the delete handler captures this tap's pos and
                    // selected.
                    confirmDialog.setPositiveButton(getString(R.string.dialog_delete_device_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //确认删除
                            //侧边栏删除设备
                            motorQueue.remove(pos);
                            motors.remove(selected);
                            motorDao.delete(selected);
                            // When the last motor is gone, both loops stop, the error flags, mute
                            // and baselines are reset, the empty layout is shown, and a new
                            // MotorDetial overwrites the values held in app.
                            if (CollectionUtils.isListEmpty(motorQueue)) {
                                motorListView.setVisibility(View.GONE);
                                editButton.setVisibility(View.GONE);
                                sampleHandler.removeCallbacks(sampleRunnable);
                                connectionHandler.removeCallbacks(connectionCheckRunnable);
                                frontError = rearError = false;
                                voiceOpen = false;
                                updateVoiceButton(frontError, rearError, voiceOpen);
                                sampling = false;
                                lastFrontPressure = lastRearPressure = 0;
                                showNoMotorLayout();
                                applyMotorSettings(new MotorDetial());
                            } else {
                                motorListView.setVisibility(View.VISIBLE);
                                editButton.setVisibility(View.VISIBLE);
                                // The selection changes to the new head of the queue only when the
                                // deleted motor was the selected one or none was selected;
                                // otherwise the current motor and its readings stay.
                                if (StringUtils.isEmpty(selectedMotorId) || selectedMotorId.equals(selectedId)) {
                                    MotorDetial motorDetial = motorQueue.get(0);
                                    selectedMotorId = motorDetial.getSn();
                                    applyMotorSettings(motorDetial);
                                    loadSettings();
                                    frontError = rearError = false;
                                    voiceOpen = false;
                                    updateVoiceButton(frontError, rearError, voiceOpen);
                                    lastFrontPressure = lastRearPressure = 0;
                                    updateMotorHeader(motorType, selectedMotorName);
                                    resetTireViews();

                                }
                                // Redraws the list with the adapter's edit state off; the editMode
                                // field keeps its value here.
                                refreshMotorList(false);
                            }
                        }
                    }).show();
                } else {
                    // Picking a motor pushes its settings into app, which the next reading's limit
                    // checks use. It clears the error flags, mute and baselines, reorders the
                    // queue and blanks the tire views; the sampling loops keep running.
                    drawerLayout.closeDrawer(leftDrawer);
                    applyMotorSettings(selected);
                    frontError = rearError = false;
                    voiceOpen = false;
                    updateVoiceButton(frontError, rearError, voiceOpen);
                    lastFrontPressure = lastRearPressure = 0;
                    updateMotorHeader(motorType, selectedMotorName);
                    loadSelectedMotor();
                    resetTireViews();
                }
            }
        });

    }

    /**
     * Returns both tires to the no-data state: normal images, every warning icon and message
     * hidden, white text, and the "---" and "--" placeholders that convertUnits skips.
     */
    private void resetTireViews() {
        frontTyreIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_tyre_front_normal));
        rearTyreIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_tyre_rear_normal));
        frontTyreLayout.setBackground(ContextCompat.getDrawable(this, R.mipmap.back_tyre_normal));
        rearTyreLayout.setBackground(ContextCompat.getDrawable(this, R.mipmap.back_tyre_normal));
        frontTireErrorIcon.setVisibility(View.INVISIBLE);
        rearTireErrorIcon.setVisibility(View.INVISIBLE);
        frontSensorErrorIcon.setVisibility(View.INVISIBLE);
        rearSensorErrorIcon.setVisibility(View.INVISIBLE);
        frontElectricLowIcon.setVisibility(View.INVISIBLE);
        rearElectricLowIcon.setVisibility(View.INVISIBLE);
        frontTempErrorIcon.setVisibility(View.INVISIBLE);
        rearTempErrorIcon.setVisibility(View.INVISIBLE);
        frontErrorMsg.setVisibility(View.INVISIBLE);
        rearErrorMsg.setVisibility(View.INVISIBLE);
        frontPressure.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        frontTemp.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        rearPressure.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        rearTemp.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        frontPressure.setText("---");
        rearPressure.setText("---");
        frontTemp.setText("--");
        rearTemp.setText("--");
        frontPressureUnit.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        frontTempUnit.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        rearPressureUnit.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        rearTempUnit.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        frontLocation.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
        rearLocation.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
    }

    private void refreshMotorList(boolean state) {
        // A new adapter is built on each call from motorQueue, the selected id and the edit state,
        // so the list always reflects the current queue order.
        motorAdapter = new MotorListAdapter(this, motorQueue, selectedMotorId, state);
        motorListView.setAdapter(motorAdapter);
        motorAdapter.notifyDataSetChanged();
    }

    private boolean editMode = false;

    /**
     * Falls back to the first stored motor only when no motor id is selected. It then reads the
     * saved settings back.
     */
    private void initDefaultMotor() {
        if (StringUtils.isEmpty(selectedMotorId)) {
            applyMotorSettings(motors.get(0));
            loadSettings();
        }
    }

    private void updateMotorHeader(int type, String name) {
        titleText.setText(name);
        // Types outside 1 to 4 leave the previous header image in place.
        switch (type) {
            case 1:
                motorIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.imag_motor_scooter));
                break;
            case 2:
                motorIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.imag_motor_racing));
                break;
            case 3:
                motorIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.imag_motor_cycle));
                break;
            case 4:
                motorIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.image_freego_learn_car));
                break;
        }
    }

    /**
     * Copies the motor's settings into the fields and into app. processTireData and loadSettings
     * read the app copies. Display units are not touched here.
     */
    private void applyMotorSettings(MotorDetial detail) {
        selectedMotorId = detail.getSn();
        frontTireId = detail.getFront();
        rearTireId = detail.getRear();
        frontPressureBase = detail.getFrontStand();
        rearPressureBase = detail.getRearStand();
        frontMaxPressureRatio = detail.getMaxPercentF();
        frontMinPressureRatio = detail.getMinPercentF();
        rearMaxPressureRatio = detail.getMaxPercentR();
        rearMinPressureRatio = detail.getMinPercentR();
        selectedMotorName = detail.getNickName();
        motorType = detail.getType();
        deviceModel = detail.getDeviceType();
        app.setSelectedMotorId(selectedMotorId);
        app.setFrontTyreId(frontTireId);
        app.setRearTyreId(rearTireId);
        app.setFrontStandardKpa(frontPressureBase);
        app.setRearStandardKpa(rearPressureBase);
        app.setMaxPercentFront(frontMaxPressureRatio);
        app.setMinPercentFront(frontMinPressureRatio);
        app.setMaxPercentRear(rearMaxPressureRatio);
        app.setMinPercentRear(rearMinPressureRatio);
        app.setNickName(selectedMotorName);
        app.setDeviceModel(deviceModel);
        app.setMotorType(motorType);
        app.setMaxTemp(detail.getMaxTemp());
    }

    private String deviceModel = "";

    /**
     * Reads back from app the values applyMotorSettings wrote, plus the display units, which come
     * only from here.
     */
    private void loadSettings() {
        selectedMotorId = app.getSelectedMotorId();
        selectedMotorName = app.getNickName();
        pressureUnit = app.getPressureUnit();
        tempUnit = app.getTempUnit();
        frontTireId = app.getFrontTyreId();
        rearTireId = app.getRearTyreId();
        frontPressureBase = app.getFrontStandardKpa();
        rearPressureBase = app.getRearStandardKpa();
        frontMaxPressureRatio = app.getMaxPercentFront();
        frontMinPressureRatio = app.getMinPercentFront();
        rearMaxPressureRatio = app.getMaxPercentRear();
        rearMinPressureRatio = app.getMinPercentRear();
        motorType = app.getMotorType();
        deviceModel = app.getDeviceModel();
    }

    /**
     * Index 0 is front and 1 is rear in every list. The lists hold the fields bound in initData,
     * so they must be built after it or they hold nulls.
     */
    private void initViewLists() {
        tyreLayouts = new ArrayList<>();
        tyreLayouts.add(frontTyreLayout);
        tyreLayouts.add(rearTyreLayout);
        pressureViews = new ArrayList<>();
        pressureViews.add(frontPressure);
        pressureViews.add(rearPressure);
        pressureUnitViews = new ArrayList<>();
        pressureUnitViews.add(frontPressureUnit);
        pressureUnitViews.add(rearPressureUnit);
        tempViews = new ArrayList<>();
        tempViews.add(frontTemp);
        tempViews.add(rearTemp);
        tempUnitViews = new ArrayList<>();
        tempUnitViews.add(frontTempUnit);
        tempUnitViews.add(rearTempUnit);
        tyreIcons = new ArrayList<>();
        tyreIcons.add(frontTyreIcon);
        tyreIcons.add(rearTyreIcon);
        tireErrorIcons = new ArrayList<>();
        tireErrorIcons.add(frontTireErrorIcon);
        tireErrorIcons.add(rearTireErrorIcon);
        sensorErrorIcons = new ArrayList<>();
        sensorErrorIcons.add(frontSensorErrorIcon);
        sensorErrorIcons.add(rearSensorErrorIcon);
        electricLowIcons = new ArrayList<>();
        electricLowIcons.add(frontElectricLowIcon);
        electricLowIcons.add(rearElectricLowIcon);
        tempErrorIcons = new ArrayList<>();
        tempErrorIcons.add(frontTempErrorIcon);
        tempErrorIcons.add(rearTempErrorIcon);
        locationViews = new ArrayList<>();
        locationViews.add(frontLocation);
        locationViews.add(rearLocation);
        errorMsgViews = new ArrayList<>();
        errorMsgViews.add(frontErrorMsg);
        errorMsgViews.add(rearErrorMsg);
    }

    /**
     * Drawer order of the motors, with the selected motor kept first by loadSelectedMotor.
     */
    private LinkedList<MotorDetial> motorQueue = new LinkedList<>();

    @Override
    public void initData() {
        // Inflates the layout and binds every view field; every other method in this class uses
        // these fields.
        setContentView(R.layout.activity_main2);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        addMotorLayout = (LinearLayout) findViewById(R.id.ll_add_motor);
        editButton = (TextView) findViewById(R.id.tv_edit);
        motorListView = (ListViewForScrollView) findViewById(R.id.ll_motor);
        titleText = (TextView) findViewById(R.id.tv_title);
        leftButton = (ImageView) findViewById(R.id.iv_left);
        rightButton = (ImageView) findViewById(R.id.iv_right);
        noMotorLayout = (RelativeLayout) findViewById(R.id.ll_no_motor);
        addButton = (ImageView) findViewById(R.id.iv_add);
        addText = (TextView) findViewById(R.id.tv_add);
        tireDataFrame = (FrameLayout) findViewById(R.id.frame_tire_data);
        motorDataLayout = (LinearLayout) findViewById(R.id.ll_motor_data);
        voiceStatusText = (TextView) findViewById(R.id.tv_close_voice);
        motorIcon = (ImageView) findViewById(R.id.iv_motor);
        rearTyreIcon = (ImageView) findViewById(R.id.iv_tyre_rear);
        frontTyreIcon = (ImageView) findViewById(R.id.iv_tyre_front);
        rearTyreLayout = (RelativeLayout) findViewById(R.id.rl_tyre_rear);
        rearTireErrorIcon = (ImageView) findViewById(R.id.iv_tire_error_rear);
        rearTempErrorIcon = (ImageView) findViewById(R.id.iv_temp_error_rear);
        rearSensorErrorIcon = (ImageView) findViewById(R.id.iv_sensor_error_rear);
        rearElectricLowIcon = (ImageView) findViewById(R.id.iv_electric_low_rear);
        rearPressure = (TextView) findViewById(R.id.tv_press_rear);
        rearPressureUnit = (TextView) findViewById(R.id.tv_press_unit_rear);
        rearTemp = (TextView) findViewById(R.id.tv_temp_rear);
        rearTempUnit = (TextView) findViewById(R.id.tv_temp_unit_rear);
        rearLocation = (TextView) findViewById(R.id.tv_tyre_location_rear);
        rearErrorMsg = (TextView) findViewById(R.id.tv_tyre_error_msg_rear);
        frontTyreLayout = (RelativeLayout) findViewById(R.id.rl_tyre_front);
        frontTireErrorIcon = (ImageView) findViewById(R.id.iv_tire_error_front);
        frontSensorErrorIcon = (ImageView) findViewById(R.id.iv_sensor_error_front);
        frontElectricLowIcon = (ImageView) findViewById(R.id.iv_electric_low_front);
        frontTempErrorIcon = (ImageView) findViewById(R.id.iv_temp_error_front);
        frontPressure = (TextView) findViewById(R.id.tv_press_front);
        frontPressureUnit = (TextView) findViewById(R.id.tv_press_unit_front);
        frontTemp = (TextView) findViewById(R.id.tv_temp_front);
        frontTempUnit = (TextView) findViewById(R.id.tv_front_temp_unit);
        frontLocation = (TextView) findViewById(R.id.tv_tyre_location_front);
        frontErrorMsg = (TextView) findViewById(R.id.tv_tyre_error_msg_front);
    }

    private void updateVoiceButton(boolean hasFrontError, boolean hasRearError, boolean isVoiceActive) {
        // The tip is visible only while a tire error shows; its text reflects whether a tap will
        // close or open the voice.
        if (hasFrontError || hasRearError) {
            voiceStatusText.setVisibility(View.VISIBLE);
            if (isVoiceActive) {
                voiceStatusText.setText(getString(R.string.show_status_tip_close_voice));
            } else {
                voiceStatusText.setText(getString(R.string.show_status_tip_open_voice));
            }
        } else {
            voiceStatusText.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only the unit labels; the numbers are converted by convertUnits.
     */
    private void setUnitLabels(String pressureUnit, String tempUnit) {
        this.frontPressureUnit.setText(pressureUnit);
        this.rearPressureUnit.setText(pressureUnit);
        this.frontTempUnit.setText(tempUnit);
        this.rearTempUnit.setText(tempUnit);
    }

    /**
     * Both layout switches hide the voice tip; it appears again only through updateVoiceButton or
     * playWarningVoice.
     */
    private void showNoMotorLayout() {
        this.noMotorLayout.setVisibility(View.VISIBLE);
        this.tireDataFrame.setVisibility(View.GONE);
        this.voiceStatusText.setVisibility(View.GONE);
    }

    private void showMotorLayout() {
        this.noMotorLayout.setVisibility(View.GONE);
        this.tireDataFrame.setVisibility(View.VISIBLE);
        this.voiceStatusText.setVisibility(View.GONE);
    }


    @Override
    public void onPlaylistFinished() {
        // Unlocks playback, so the next playWarningVoice pass with queued keys can start a new
        // playlist.
        voiceAlreadyPlaying = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without BLE support initView calls this before the player and handlers exist.
        if (voicePlayer == null) {
            return;
        }
        // Releases the player and removes both runnables, ending the 15-second and ten-minute
        // loops.
        voicePlayer.release();
        sampleHandler.removeCallbacks(sampleRunnable);
        connectionHandler.removeCallbacks(connectionCheckRunnable);
    }

    /**
     * True once the two loops are posted. It is cleared only where both loops are removed, so the
     * next matching reading posts them again.
     */
    private boolean sampling = false;

}
