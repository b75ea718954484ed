/*
 * Shows tyre pressure and temperature for a saved two- or four-wheel vehicle and raises visual,
 * spoken and vibration alerts. TireData events arrive on the main thread and are matched by sensor
 * ID to one of six view slots. Each reading is checked against limits built from the selected
 * vehicle's standard pressure, drawn by updateTyreView and turned into sound keys that playAlerts
 * assembles into one playlist. Choosing a vehicle copies its settings into the shared app object
 * via applyMotor and starts the matching Bluetooth service. Two self-rescheduling Handler tasks,
 * started by the first matching reading, keep fast-leak baselines and find silent sensors.
 */
package com.obnetra.tpms.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Process;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetra.tpms.BleConnectionManager;
import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.adddevice.SelectBigDeviceTypeActivity;
import com.obnetra.tpms.activity.setting.CarAppSettingActivity;
import com.obnetra.tpms.activity.setting.MotorAppSettingActivity;
import com.obnetra.tpms.adapter.MotorListAdapter;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.bean.TireData;
import com.obnetra.tpms.callback.IntentCallbacks;
import com.obnetra.tpms.constant.PermissionConstants;
import com.obnetra.tpms.util.BluetoothUtils;
import com.obnetra.tpms.util.CollectionUtils;
import com.obnetra.tpms.util.DateUtils;
import com.obnetra.tpms.util.EventBusUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.PrefsUtils;
import com.obnetra.tpms.util.ServiceUtils;
import com.obnetra.tpms.util.SetUtils;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.util.ToastUtils;
import com.obnetra.tpms.util.UnitConverter;
import com.obnetra.tpms.util.VibrationUtils;
import com.obnetra.tpms.fragment.RealtimeCarFragment;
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
 * Registered in initData as listener of bleManager, so connection broadcasts reach onIntent, and
 * of soundPlayer, so onPlaylistFinished can reopen the gate for the next alert playlist. Tyre
 * readings, alert flags, pending sound keys and the selected vehicle all live in fields. The
 * EventBus subscriber, the click handlers and the two Handler tasks read and write these same
 * fields, so changing one flag's meaning affects every path that shares it.
 */
public class MainActivity3 extends BaseActivity implements IntentCallbacks.OnIntentListener, PlaybackListener {
    //各轮胎最近一次收到数据的时间
    private long frontTime, rearTime, lfTime, rfTime, lrTime, rrTime;
    /**
     * voiceEnabled mirrors the app-wide voice alarm switch and is refreshed in onResume.
     * defaultAlertOn decides between the detailed per-tyre clips and a single generic clip.
     * vibrateOn gates vibration. voiceOn is the local mute: tapping the tyre panel flips it, and
     * resetMotorView restores it from the global switch.
     */
    private boolean voiceEnabled, defaultAlertOn, vibrateOn, voiceOn;
    /**
     * Per-slot error flags. updateTyreView sets or clears them on every reading, while
     * checkConnections only ever sets them. They decide whether the voice hint bar shows and
     * whether a tap on the tyre panel may toggle sound.
     */
    private boolean lfError, rfError, lrError, rrError, frontError, rearError;
    /**
     * Alert results of the latest reading. processTire recomputes each of them for the matched
     * slot before passing them on, so they carry no meaning from one reading to the next.
     */
    private boolean fastLeak, highPressure, lowPressure, pressureAtMost100, highTemp, lowPower;
    /**
     * True while the drawer list is in delete mode, where a row click opens the delete dialog
     * instead of selecting the vehicle. Closing the drawer always resets it to false.
     */
    private boolean editMode = false;
    /**
     * Gate that lets only one playlist play at a time. playAlerts sets it when playback starts and
     * onPlaylistFinished clears it.
     */
    private boolean finalAlertPlayed = false;
    /**
     * Locale string read from preferences in onResume, such as "zh_CN". queueAlertSounds and
     * checkConnections map it to the ZH, JA or EN suffix of every sound key.
     */
    private String language;

    //定时任务
    private Handler baselineHandler, disconnectHandler;
    /**
     * Ten minutes (600000 ms). This is both how long a slot may stay silent before it counts as
     * disconnected and the period of disconnectTask. As a result, a silent sensor is flagged
     * somewhere between 10 and 20 minutes after its last reading, depending on where the next
     * check falls.
     */
    private final long disconnectTimeout = 10 * 60 * 1000L;
    /**
     * Fifteen seconds. This is the delay before the first baseline snapshot and the interval
     * between later ones.
     */
    private final long resetInterval = 15 * 1000L;
    /**
     * Drop from the baseline, in raw reading units, that counts as a fast leak. With a baseline of
     * 250, a reading of 220 gives 30 and fires, while 221 gives 29 and does not.
     */
    private final long diffThreshold = 30;
    /**
     * Latest raw pressure per slot, written by processTire. applyUnits redraws the display from
     * them, and baselineTask copies them into the baselines.
     */
    private int lfPressure, rfPressure, lrPressure, rrPressure, frontPressure, rearPressure;
    /**
     * A baseline of 0 makes baseline minus pressure negative, so no fast leak can fire until
     * baselineTask has taken a real snapshot. Every vehicle switch resets them, and the readings
     * they are copied from, to 0 for that reason.
     */
    private int lfBaseline, rfBaseline, lrBaseline, rrBaseline, frontBaseline, rearBaseline;
    /**
     * Makes sure baselineTask and disconnectTask are posted only once. The first reading that
     * matches a configured sensor sets it, and it is cleared only when no vehicle remains, in the
     * delete handler or onResume.
     */
    private boolean timersStarted = false;

    //当前设备配置
    private String selectedId, frontId, rearId, nickName, pressureUnit,
            tempUnit, deviceType = "";
    /**
     * These and the String fields above are copies of the selected vehicle's settings, filled by
     * applyMotor and loadGlobalSettings. selectedId holds the record's Sn, which also serves as
     * the Bluetooth MAC and marks the current row in the drawer. processTire reads its limits back
     * from app, not from these fields.
     */
    private float frontUpper, frontLower, rearUpper, rearLower;
    /**
     * motorType selects the view: 1 to 3 show the two-wheel panel with different icons and 4 shows
     * the car panel. frontBase and rearBase are the standard pressures that the percentage limits
     * are scaled from.
     */
    private int motorType, frontBase, rearBase;

    //音乐播放器参数
    private List<String> voiceQueue;
    /**
     * Delete confirmation dialog. It is built once and reused, and only its positive action is
     * replaced on each click so the action captures the row that was clicked.
     */
    private HorizontalAlertDialog confirmDialog;
    private SoundPlayer soundPlayer;
    /**
     * Pending sound keys, one set per alert kind. Each key joins a slot prefix, an alert name and
     * a language suffix, so each tyre contributes at most one entry per kind however many readings
     * arrive. playAlerts empties all seven sets when a playlist starts.
     */
    private Set<String> fastLeakKeys = new HashSet<>();
    private Set<String> superLowKeys = new HashSet<>();
    private Set<String> lowKeys = new HashSet<>();
    private Set<String> highKeys = new HashSet<>();
    private Set<String> tempKeys = new HashSet<>();
    private Set<String> powerKeys = new HashSet<>();
    private Set<String> connectKeys = new HashSet<>();

    //左侧边栏
    private ImageView leftIcon, rightIcon;
    private TextView titleText, editButton, addButton, voiceStatus;
    private View motorRealtime, carRealtime;
    private LinearLayout addMotorLayout, drawerContent;
    private DrawerLayout drawerLayout;
    private ListViewForScrollView motorListView;

    private RelativeLayout noMotorLayout, tireDataFrame, realtimeLayout;
    private MotorDetialDao motorDao;
    private MotorListAdapter motorAdapter;
    /**
     * Drawer order: the selected vehicle first, then the other stored records. loadMotors rebuilds
     * it, and the delete handler edits it in place by position.
     */
    private LinkedList<MotorDetial> motorList = new LinkedList<>();
    /**
     * All vehicle records, read from the database on every onResume. The delete handler keeps this
     * list in step by removing the same record object.
     */
    private List<MotorDetial> savedMotors;
    private MotorDetial currentMotor;
    private MotorDetialSession daoSession;
    private FragmentManager fragmentManager;
    private RealtimeCarFragment carFragment;

    //胎压中心 - 两轮车组件
    private RelativeLayout frontTyreLayout, rearTyreLayout;
    private TextView frontPress, rearPress, frontTemp, rearTemp, frontTempUnit, rearTempUnit,
            frontPressUnit, rearPressUnit, frontLocation, rearLocation, frontErrorMsg, rearErrorMsg;
    private ImageView motorIcon, frontTyreIcon, rearTyreIcon, frontElectric, rearElectric,
            frontSensorError, rearSensorError, frontTempError, rearTempError, frontTireError, rearTireError;

    //四轮车胎压中心组件(左前轮\右前轮\左后轮\右后轮)
    private RelativeLayout frontLeftLayout, frontRightLayout, rearLeftLayout, rearRightLayout, carLayout;
    private TextView frontLeftPress, frontRightPress, rearLeftPress, rearRightPress, frontLeftPressUnit, frontRightPressUnit,
            rearLeftPressUnit, rearRightPressUnit, frontLeftTemp, frontRightTemp,
            rearLeftTemp, rearRightTemp, frontLeftTempUnit, frontLeftLocation, frontRightLocation, rearLeftLocation, rearRightLocation,
            frontLeftErrorMsg, frontRightErrorMsg, rearLeftErrorMsg, rearRightErrorMsg,
            rearRightTempUnit, frontRightTempUnit, rearLeftTempUnit;
    private ImageView frontLeftTyreIcon, frontRightTyreIcon, rearLeftTyreIcon, rearRightTyreIcon, frontLeftElectric, frontRightElectric, rearLeftElectric,
            rearRightElectric, frontLeftTempError, frontRightTempError, rearLeftTempError, rearRightTempError,
            frontLeftSensorError, frontRightSensorError, rearLeftSensorError, rearRightSensorError,
            frontLeftTireError, frontRightTireError, rearLeftTireError, rearRightTireError;
    /**
     * Six-entry view lists indexed by slot: 0 front-left, 1 front-right, 2 rear-left, 3
     * rear-right, 4 two-wheel front, 5 two-wheel rear. processTire, updateTyreView, applyUnits and
     * resetMotorView all rely on this order, which initTyreLists fixes.
     */
    private ArrayList<RelativeLayout> tyreLayouts;
    private ArrayList<TextView> pressTexts, pressUnitTexts, tempTexts, tempUnitTexts, locationTexts, errorMsgTexts;
    private ArrayList<ImageView> tyreImages, tempErrorImages, electricImages,
            tempWarnImages, sensorErrorImages, tireErrorImages;
    private ImageView connectIcon;

    //蓝牙连接状态
    private String currentMac, originalMac;
    /**
     * currentMac (above) is the MAC that connect and retry broadcasts target, and originalMac is
     * the app's MAC captured by connectFirstDevice just before connecting. reconnectCount counts
     * disconnect retries since the last successful connection and is only logged.
     */
    private int reconnectCount = 0;
    private BleConnectionManager bleManager;
    private Handler reconnectHandler;

    @Override
    public void initData() {
        // The local mute starts from the global voice alarm switch.
        voiceOn = app.isVoiceAlarmOn();
        soundPlayer = new SoundPlayer(this);
        soundPlayer.setListener(this);
        // Last-seen times start at now, so a sensor that never reports is flagged no sooner than
        // one disconnect timeout after this point.
        frontTime = rearTime = System.currentTimeMillis();
        reconnectHandler = new Handler();
        rearError = frontError = rrError = lrError = rfError = lfError = false;
        rrTime = lrTime = rfTime = lfTime = System.currentTimeMillis();
        // Without BLE support the activity pauses for a second, tears itself down and ends the
        // process.
        if (!BluetoothUtils.isBleSupported(this)) {
            try {
                Thread.sleep(1000);
                onDestroy();
                System.exit(0);
            } catch (InterruptedException ex) {
                Logger.warn("手机不支持低功耗蓝牙");
            }
        }

        //蓝牙状态监听
        bleManager = new BleConnectionManager(this);
        // init is called before setListener. The manager is released in onDestroy and when
        // switchDevice moves to the beacon path, and switchDevice calls init again when moving
        // back to the MyBluetoothMultiService path.
        bleManager.init();
        bleManager.setListener(this);
        // Registration is paired with unregisterEventBus in onDestroy. Without it,
        // onReceiveTireDataDetmial never receives a reading.
        EventBusUtils.registerEventBus(this);//注册订阅方
        //初始化数据库会话
        this.daoSession = DaoSessionManager.getInstance().getDaoSession();
        this.motorDao = daoSession.getMotorDetialDao();
        // Each task gets its own Handler, so removeCallbacks on one can cancel that task without
        // touching the other.
        fragmentManager = getSupportFragmentManager();
        baselineHandler = new Handler();
        disconnectHandler = new Handler();
    }

    @Override
    public void initView() {
        // Keeps the screen lit for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕长亮

        setContentView(R.layout.activity_main3);
        // Both binding passes must run before initTyreLists, which copies the bound references
        // into the slot lists. Run in the other order, the lists would hold null entries.
        bindTyreViews();
        bindCenterViews();
        voiceStatus = findViewById(R.id.tv_close_voice);
        noMotorLayout = findViewById(R.id.ll_no_motor);
        addMotorLayout = findViewById(R.id.ll_add_motor);
        tireDataFrame = findViewById(R.id.frame_tire_data);
        editButton = findViewById(R.id.tv_edit);
        motorListView = findViewById(R.id.ll_motor);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerContent = (LinearLayout) findViewById(R.id.left_drawer);
        addButton = findViewById(R.id.tv_add);
        realtimeLayout = (RelativeLayout) findViewById(R.id.showRealTimeData);
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        titleText = (TextView) findViewById(R.id.tv_title);
        motorRealtime = findViewById(R.id.motorrealtimeId);
        carRealtime = findViewById(R.id.carrealtimeId);
        connectIcon = findViewById(R.id.iv_connect);
        initTyreLists();
    }

    /**
     * Binds the views of the four car slots, whose ids end in lf, rf, lr and rr (and fl, fr, rl,
     * rr for the temperature units).
     */
    private void bindTyreViews() {
        frontLeftLayout = findViewById(R.id.rl_tyre_lf);
        frontRightLayout = findViewById(R.id.rl_tyre_rf);
        rearLeftLayout = findViewById(R.id.rl_tyre_lr);
        rearRightLayout = findViewById(R.id.rl_tyre_rr);
        carLayout = findViewById(R.id.rl_car);
        frontLeftTyreIcon = findViewById(R.id.iv_tyre_lf);
        frontRightTyreIcon = findViewById(R.id.iv_tyre_rf);
        rearLeftTyreIcon = findViewById(R.id.iv_tyre_lr);
        rearRightTyreIcon = findViewById(R.id.iv_tyre_rr);
        frontLeftPress = findViewById(R.id.tv_press_lf);
        frontRightPress = findViewById(R.id.tv_press_rf);
        rearLeftPress = findViewById(R.id.tv_press_lr);
        rearRightPress = findViewById(R.id.tv_press_rr);
        frontLeftPressUnit = findViewById(R.id.tv_press_unit_lf);
        frontRightPressUnit = findViewById(R.id.tv_press_unit_rf);
        rearLeftPressUnit = findViewById(R.id.tv_press_unit_lr);
        rearRightPressUnit = findViewById(R.id.tv_press_unit_rr);
        frontLeftTempError = findViewById(R.id.iv_temp_error_lf);
        frontRightTempError = findViewById(R.id.iv_temp_error_rf);
        rearLeftTempError = findViewById(R.id.iv_temp_error_lr);
        rearRightTempError = findViewById(R.id.iv_temp_error_rr);
        frontLeftTemp = findViewById(R.id.tv_temp_lf);
        frontRightTemp = findViewById(R.id.tv_temp_rf);
        rearLeftTemp = findViewById(R.id.tv_temp_lr);
        rearRightTemp = findViewById(R.id.tv_temp_rr);
        frontLeftLocation = findViewById(R.id.tv_tyre_location_lf);
        frontRightLocation = findViewById(R.id.tv_tyre_location_rf);
        rearLeftLocation = findViewById(R.id.tv_tyre_location_lr);
        rearRightLocation = findViewById(R.id.tv_tyre_location_rr);
        frontLeftErrorMsg = findViewById(R.id.tv_tyre_error_msg_lf);
        frontRightErrorMsg = findViewById(R.id.tv_tyre_error_msg_rf);
        rearLeftErrorMsg = findViewById(R.id.tv_tyre_error_msg_lr);
        rearRightErrorMsg = findViewById(R.id.tv_tyre_error_msg_rr);
        frontLeftElectric = findViewById(R.id.iv_electric_low_lf);
        frontRightElectric = findViewById(R.id.iv_electric_low_rf);
        rearLeftElectric = findViewById(R.id.iv_electric_low_lr);
        rearRightElectric = findViewById(R.id.iv_electric_low_rr);
        frontLeftSensorError = findViewById(R.id.iv_sensor_error_lf);
        frontRightSensorError = findViewById(R.id.iv_sensor_error_rf);
        rearLeftSensorError = findViewById(R.id.iv_sensor_error_lr);
        rearRightSensorError = findViewById(R.id.iv_sensor_error_rr);
        frontLeftTireError = findViewById(R.id.iv_tire_error_lf);
        frontRightTireError = findViewById(R.id.iv_tire_error_rf);
        rearLeftTireError = findViewById(R.id.iv_tire_error_lr);
        rearRightTireError = findViewById(R.id.iv_tire_error_rr);
        frontLeftTempUnit = findViewById(R.id.tv_temp_unit_fl);
        frontRightTempUnit = findViewById(R.id.tv_temp_unit_fr);
        rearLeftTempUnit = findViewById(R.id.tv_temp_unit_rl);
        rearRightTempUnit = findViewById(R.id.tv_temp_unit_rr);
    }

    /**
     * Builds the parallel slot lists. Every list is filled in the same order (four car wheels,
     * then the two-wheel front and rear), which gives the slot index used throughout the class.
     */
    private void initTyreLists() {
        tyreLayouts = new ArrayList<>();
        tyreLayouts.add(frontLeftLayout);
        tyreLayouts.add(frontRightLayout);
        tyreLayouts.add(rearLeftLayout);
        tyreLayouts.add(rearRightLayout);
        tyreLayouts.add(frontTyreLayout);
        tyreLayouts.add(rearTyreLayout);
        pressTexts = new ArrayList<>();
        pressTexts.add(frontLeftPress);
        pressTexts.add(frontRightPress);
        pressTexts.add(rearLeftPress);
        pressTexts.add(rearRightPress);
        pressTexts.add(frontPress);
        pressTexts.add(rearPress);
        pressUnitTexts = new ArrayList<>();
        pressUnitTexts.add(frontLeftPressUnit);
        pressUnitTexts.add(frontRightPressUnit);
        pressUnitTexts.add(rearLeftPressUnit);
        pressUnitTexts.add(rearRightPressUnit);
        pressUnitTexts.add(frontPressUnit);
        pressUnitTexts.add(rearPressUnit);
        tempTexts = new ArrayList<>();
        tempTexts.add(frontLeftTemp);
        tempTexts.add(frontRightTemp);
        tempTexts.add(rearLeftTemp);
        tempTexts.add(rearRightTemp);
        tempTexts.add(frontTemp);
        tempTexts.add(rearTemp);
        tempUnitTexts = new ArrayList<>();
        tempUnitTexts.add(frontLeftTempUnit);
        tempUnitTexts.add(frontRightTempUnit);
        tempUnitTexts.add(rearLeftTempUnit);
        tempUnitTexts.add(rearRightTempUnit);
        tempUnitTexts.add(frontTempUnit);
        tempUnitTexts.add(rearTempUnit);
        tyreImages = new ArrayList<>();
        tyreImages.add(frontLeftTyreIcon);
        tyreImages.add(frontRightTyreIcon);
        tyreImages.add(rearLeftTyreIcon);
        tyreImages.add(rearRightTyreIcon);
        tyreImages.add(frontTyreIcon);
        tyreImages.add(rearTyreIcon);
        tempErrorImages = new ArrayList<>();
        tempErrorImages.add(frontLeftTempError);
        tempErrorImages.add(frontRightTempError);
        tempErrorImages.add(rearLeftTempError);
        tempErrorImages.add(rearRightTempError);
        tempErrorImages.add(frontTempError);
        tempErrorImages.add(rearTempError);
        sensorErrorImages = new ArrayList<>();
        sensorErrorImages.add(frontLeftSensorError);
        sensorErrorImages.add(frontRightSensorError);
        sensorErrorImages.add(rearLeftSensorError);
        sensorErrorImages.add(rearRightSensorError);
        sensorErrorImages.add(frontSensorError);
        sensorErrorImages.add(rearSensorError);
        electricImages = new ArrayList<>();
        electricImages.add(frontLeftElectric);
        electricImages.add(frontRightElectric);
        electricImages.add(rearLeftElectric);
        electricImages.add(rearRightElectric);
        electricImages.add(frontElectric);
        electricImages.add(rearElectric);
        // This list holds the same views as tempErrorImages, so showing or hiding an entry of
        // either list acts on the same icon.
        tempWarnImages = new ArrayList<>();
        tempWarnImages.add(frontLeftTempError);
        tempWarnImages.add(frontRightTempError);
        tempWarnImages.add(rearLeftTempError);
        tempWarnImages.add(rearRightTempError);
        tempWarnImages.add(frontTempError);
        tempWarnImages.add(rearTempError);
        locationTexts = new ArrayList<>();
        locationTexts.add(frontLeftLocation);
        locationTexts.add(frontRightLocation);
        locationTexts.add(rearLeftLocation);
        locationTexts.add(rearRightLocation);
        locationTexts.add(frontLocation);
        locationTexts.add(rearLocation);
        errorMsgTexts = new ArrayList<>();
        errorMsgTexts.add(frontLeftErrorMsg);
        errorMsgTexts.add(frontRightErrorMsg);
        errorMsgTexts.add(rearLeftErrorMsg);
        errorMsgTexts.add(rearRightErrorMsg);
        errorMsgTexts.add(frontErrorMsg);
        errorMsgTexts.add(rearErrorMsg);
        tireErrorImages = new ArrayList<>();
        tireErrorImages.add(frontLeftTireError);
        tireErrorImages.add(frontRightTireError);
        tireErrorImages.add(rearLeftTireError);
        tireErrorImages.add(rearRightTireError);
        tireErrorImages.add(frontTireError);
        tireErrorImages.add(rearTireError);
    }

    /**
     * Binds the two-wheel views that become slots 4 and 5 in initTyreLists.
     */
    private void bindCenterViews() {
        frontTyreIcon = findViewById(R.id.iv_tyre_front);
        rearTyreIcon = findViewById(R.id.iv_tyre_rear);
        motorIcon = findViewById(R.id.iv_motor);
        frontTyreLayout = findViewById(R.id.rl_tyre_front);
        rearTyreLayout = findViewById(R.id.rl_tyre_rear);
        frontPress = findViewById(R.id.tv_press_front);
        rearPress = findViewById(R.id.tv_press_rear);
        frontElectric = findViewById(R.id.iv_electric_low_front);
        rearElectric = findViewById(R.id.iv_electric_low_rear);
        frontSensorError = findViewById(R.id.iv_sensor_error_front);
        rearSensorError = findViewById(R.id.iv_sensor_error_rear);
        frontPressUnit = findViewById(R.id.tv_press_unit_front);
        rearPressUnit = findViewById(R.id.tv_press_unit_rear);
        frontTempError = findViewById(R.id.iv_temp_error_front);
        rearTempError = findViewById(R.id.iv_temp_error_rear);
        frontTemp = findViewById(R.id.tv_temp_front);
        rearTemp = findViewById(R.id.tv_temp_rear);
        frontTempUnit = findViewById(R.id.tv_front_temp_unit);
        rearTempUnit = findViewById(R.id.tv_temp_unit_rear);
        frontLocation = findViewById(R.id.tv_tyre_location_front);
        rearLocation = findViewById(R.id.tv_tyre_location_rear);
        frontErrorMsg = findViewById(R.id.tv_tyre_error_msg_front);
        rearErrorMsg = findViewById(R.id.tv_tyre_error_msg_rear);
        frontTireError = findViewById(R.id.iv_tire_error_front);
        rearTireError = findViewById(R.id.iv_tire_error_rear);
    }

    @Override
    public void initListener() {
        // Clicks on these views are dispatched by id in handleClick.
        addMotorLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        editButton.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        tireDataFrame.setOnClickListener(this);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Rebuilding on open picks up vehicles added or removed while the drawer was
                // closed, and shows the current edit state.
                refreshMotorList(editMode);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Leaving the drawer always ends delete mode, so the next opening shows the normal
                // list.
                editMode = false;
            }
        });
        motorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // position indexes motorList, whose first entry is the selected vehicle, not
                // database order.
                final MotorDetial detial = motorList.get(position);
                Logger.error("侧边栏选择：" + detial.toString());
                final String mac = detial.getSn();
                if (editMode) {
                    // Built lazily on the first delete attempt. The cancel button has an empty
                    // handler.
                    if (confirmDialog == null) {
                        confirmDialog = new HorizontalAlertDialog(MainActivity3.this).build()
                                .setTitle(getString(R.string.dialog_delete_device_title))
                                .setMessage(getString(R.string.dialog_delete_device_msg))
                                .setNegativeButton(getString(R.string.dialog_delete_device_cancle), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                });
                    }
                    // Set anew on every click so that the handler closes over this row's position
                    // and record.
                    confirmDialog.setPositiveButton(getString(R.string.dialog_delete_device_delete), new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // The record is removed in three places: the drawer list by position,
                            // savedMotors by object, and the database.
                            motorList.remove(position);
                            savedMotors.remove(detial);
                            motorDao.delete(detial);
                            // Last vehicle gone: both timers stop, errors and sound are cleared,
                            // the empty screen appears, and a blank record overwrites the app-wide
                            // vehicle settings. The else-if chain below then stops only the first
                            // running Bluetooth service it finds.
                            if (CollectionUtils.isListEmpty(motorList)) {
                                motorListView.setVisibility(View.GONE);
                                editButton.setVisibility(View.GONE);
                                baselineHandler.removeCallbacks(baselineTask);
                                disconnectHandler.removeCallbacks(disconnectTask);
                                frontError = rearError = rfError = lfError = lrError = rrError = false;
                                voiceOn = false;
                                updateVoiceHint(frontError, rearError, rfError,
                                        lfError, lrError, rrError, voiceOn);
                                // Cleared so the first matching reading for a newly added vehicle
                                // posts both timers again.
                                timersStarted = false;
                                showNoMotorView();
                                applyMotor(new MotorDetial());
                                if (ServiceUtils.isServiceRunning(MainActivity3.this,
                                        "com.obnetra.tpms.service.BeaconBluetoothService")) {
                                    ServiceUtils.stopService(MainActivity3.this,
                                            "com.obnetra.tpms.service.BeaconBluetoothService");
                                } else if (ServiceUtils.isServiceRunning(MainActivity3.this,
                                        "com.obnetra.tpms.service.Beacon1BluetoothService")) {
                                    ServiceUtils.stopService(MainActivity3.this,
                                            "com.obnetra.tpms.service.Beacon1BluetoothService");
                                } else if (ServiceUtils.isServiceRunning(MainActivity3.this,
                                        "com.obnetra.tpms.service.MyBluetoothMultiService")) {
                                    ServiceUtils.stopService(MainActivity3.this,
                                            "com.obnetra.tpms.service.MyBluetoothMultiService");
                                }
                            } else {
                                motorListView.setVisibility(View.VISIBLE);
                                editButton.setVisibility(View.VISIBLE);
                                // If the deleted record was the selected one, or nothing was
                                // selected, the new head of the list is selected and all
                                // per-vehicle state is reset. Otherwise the current selection
                                // stays as it was.
                                if (StringUtils.isEmpty(selectedId) || selectedId.equals(mac)) {
                                    MotorDetial selected = motorList.get(0);
                                    selectedId = selected.getSn();
                                    applyMotor(selected);
                                    loadGlobalSettings();
                                    frontError = rearError = rfError = lfError = lrError = rrError = false;
                                    voiceOn = false;
                                    // Unit labels are reapplied for the newly selected vehicle.
                                    // The pressures are zeroed only on the following lines, so the
                                    // values redrawn here still belong to the previous vehicle.
                                    applyUnits(pressureUnit, tempUnit);
                                    updateVoiceHint(frontError, rearError, rfError,
                                            lfError, lrError, rrError, voiceOn);
                                    frontBaseline = rearBaseline = lfBaseline = rfBaseline = rrBaseline = lrBaseline = 0;
                                    frontPressure = rearPressure = lfPressure = rfPressure = rrPressure = lrPressure = 0;
                                    resetMotorView(selected);
                                    setTitle(selected.getNickName());
                                }
                                // Redraws the list with the normal adapter after the deletion.
                                refreshMotorList(false);
                            }
                        }
                    }).show();
                } else {
                    // Normal selection. applyMotor runs first so that selectedId points at the
                    // clicked record, which loadMotors needs to move it to the head. selectMotor
                    // then applies the record again and starts or switches Bluetooth, and
                    // resetMotorView blanks the slots.
                    drawerLayout.closeDrawer(drawerContent);
                    applyMotor(detial);
                    frontError = rearError = rfError = lfError = lrError = rrError = false;
                    updateVoiceHint(frontError, rearError, rfError, lfError, lrError, rrError, voiceOn);
                    frontBaseline = rearBaseline = lfBaseline = rfBaseline = rrBaseline = lrBaseline = 0;
                    frontPressure = rearPressure = lfPressure = rfPressure = rrPressure = lrPressure = 0;
                    loadMotors();
                    selectMotor(detial);
                    resetMotorView(detial);
                }
            }
        });
    }

    /**
     * Shows the hint bar only while at least one slot is in error. Its text offers the opposite of
     * the current sound state: mute when voiceOn is true, unmute otherwise. The parameters shadow
     * the fields of the same names.
     */
    private void updateVoiceHint(boolean frontError, boolean rearError,
                                 boolean rfError, boolean lfError,
                                 boolean lrError, boolean rrError, boolean voiceOn) {
        if (frontError || rearError || rfError || lfError || lrError || rrError) {
            voiceStatus.setVisibility(View.VISIBLE);
            if (voiceOn) {
                voiceStatus.setText(getString(R.string.show_status_tip_close_voice));
            } else {
                voiceStatus.setText(getString(R.string.show_status_tip_open_voice));
            }
        } else {
            voiceStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Makes detial the active vehicle and brings up Bluetooth for it. With none of the three
     * services running it performs a first connection, otherwise it switches devices. It then
     * shows the two-wheel panel with the icon for types 1 to 3, or the car panel for type 4. Any
     * other type leaves the panels as they were.
     */
    private void selectMotor(MotorDetial detial) {
        // 保存当前选中的设备
        applyMotor(detial);
        // 启动当前选中设备的传感器监听
        if (!ServiceUtils.isServiceRunning(this,
                "com.obnetra.tpms.service.BeaconBluetoothService")
                && !ServiceUtils.isServiceRunning(this,
                "com.obnetra.tpms.service.Beacon1BluetoothService")
                && !ServiceUtils.isServiceRunning(this,
                "com.obnetra.tpms.service.MyBluetoothMultiService")) {
            connectFirstDevice(detial);
        } else if (ServiceUtils.isServiceRunning(this,
                "com.obnetra.tpms.service.BeaconBluetoothService")
                || ServiceUtils.isServiceRunning(this,
                "com.obnetra.tpms.service.Beacon1BluetoothService")
                || ServiceUtils.isServiceRunning(this,
                "com.obnetra.tpms.service.MyBluetoothMultiService")) {
            switchDevice(detial);
        }
        // The hint is hidden here without touching the error flags, so the next playAlerts or
        // updateVoiceHint call can show it again.
        voiceStatus.setVisibility(View.GONE);
        setTitle(detial.getNickName());

        if (detial.getType() != 4) {
            motorRealtime.setVisibility(View.VISIBLE);
            carRealtime.setVisibility(View.GONE);
            if (detial.getType() == 1) {
                motorIcon.setImageDrawable(getResources().getDrawable(R.mipmap.imag_motor_scooter));
            } else if (detial.getType() == 2) {
                motorIcon.setImageDrawable(getResources().getDrawable(R.mipmap.imag_motor_racing));
            } else if (detial.getType() == 3) {
                motorIcon.setImageDrawable(getResources().getDrawable(R.mipmap.imag_motor_cycle));
            }
        } else if (detial.getType() == 4) {
            motorRealtime.setVisibility(View.GONE);
            carRealtime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Private overload taking a String. String arguments resolve here and set the header TextView
     * rather than the window title.
     */
    private void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    protected void handleClick(int id) {
        switch(id){
            // A tap on the tyre panel toggles sound only while the hint shows and some slot is in
            // error, and it passes the new state to soundPlayer. Any other time the tap does
            // nothing.
            case R.id.frame_tire_data:
                if (voiceStatus.getVisibility() == View.VISIBLE &&
                        (frontError || rearError || lfError || rfError || lrError || rrError)) {
                    voiceOn = !voiceOn;
                    soundPlayer.setSoundEnabled(voiceOn);
                    if (voiceOn)
                        voiceStatus.setText(getString(R.string.show_status_tip_close_voice));
                    else
                        voiceStatus.setText(getString(R.string.show_status_tip_open_voice));
                }
                break;
            case R.id.iv_left:
                drawerLayout.openDrawer(drawerContent);
                break;
            case R.id.iv_right:
                // The settings screen follows the app-wide vehicle type: 1 to 3 open motorcycle
                // settings, 4 opens car settings, and any other value opens nothing.
                if (app.getMotorType() == 1||app.getMotorType() == 2||app.getMotorType() == 3) {
                    startActivity(new Intent(this, MotorAppSettingActivity.class));
                }else if(app.getMotorType() == 4){
                    startActivity(new Intent(this, CarAppSettingActivity.class));
                }
                break;
            case R.id.ll_add_motor:
                startActivity(new Intent(this, SelectBigDeviceTypeActivity.class));
                drawerLayout.closeDrawer(drawerContent);
                break;
            case R.id.tv_add:
                startActivity(new Intent(this, SelectBigDeviceTypeActivity.class));
                break;
            case R.id.tv_edit:
                // Toggles delete mode and redraws the list at once so that row controls match the
                // mode.
                editMode = !editMode;
                refreshMotorList(editMode);
                break;
            default:
                break;
        }
    }

    /**
     * Creates a fresh adapter on every call so the current selectedId and edit flag take effect.
     * The list view is hidden when there is nothing to show.
     */
    private void refreshMotorList(boolean edit) {
        if (CollectionUtils.isListEmpty(motorList)) {
            motorListView.setVisibility(View.GONE);
        } else {
            motorListView.setVisibility(View.VISIBLE);
        }
        motorAdapter = new MotorListAdapter(this, motorList, selectedId, edit);
        motorListView.setAdapter(motorAdapter);
        motorAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        // Settings and vehicles are read again every time the screen returns, because the add and
        // settings screens may have changed them.
        super.onResume();
        Logger.error("onResume的mac:" + app.getCurrentMac());
        // Location permission uses request code 200; a denial is reported by permissionCallback.
        AndPermission.with(this).requestCode(200)
                .permission(PermissionConstants.LOCATION)
                .callback(permissionCallback).start();
        // Falls back to the device locale string when no language has been stored.
        language = PrefsUtils.getString(this, "APP_LANGUAGE", Locale.getDefault().toString());
        //开启蓝牙
        if (!BluetoothUtils.isBluetoothEnabled()) {
            BluetoothUtils.enableBluetooth();
        }
        // Global voice, default-alert and vibration switches are read here, so changes made in
        // settings apply when the screen returns.
        voiceEnabled = app.isVoiceAlarmOn();
        Logger.error("mOpenVoice全局，onResume:" + voiceEnabled);
        defaultAlertOn = app.isSmartVoice();
        vibrateOn = app.isShakeOn();
        // 加载所有设备
        savedMotors = motorDao.queryBuilder().build().list();
        Logger.error("onResume:" + savedMotors.toString());
        // No vehicles: the timers are cancelled and timersStarted is cleared, so they restart with
        // the first matching reading after a vehicle is added.
        if (savedMotors.size() == 0) {
            showNoMotorView();
            editButton.setVisibility(View.GONE);
            baselineHandler.removeCallbacks(baselineTask);
            disconnectHandler.removeCallbacks(disconnectTask);
            timersStarted = false;
        } else if (savedMotors.size() > 0) {
            editButton.setVisibility(View.VISIBLE);
            showMotorView();
            // Order matters. loadGlobalSettings takes selectedId from app first, ensureSelection
            // falls back to the first record only when that is empty, and loadMotors then needs a
            // selectedId that exists in the database.
            loadGlobalSettings();
            ensureSelection();
            loadMotors();
            // After loadMotors the head of motorList is the selected vehicle.
            MotorDetial selected = motorList.get(0);
            setTitle(selected.getNickName());
            applyUnits(pressureUnit, tempUnit);
            // When the app's current MAC already equals this vehicle's Sn, the reset is skipped so
            // readings already on screen survive a return from another screen.
            if (!StringUtils.equalsString(app.getCurrentMac(), selected.getSn())) {
                resetMotorView(selected);
            }
            // Also applies the record to app again and starts or switches the Bluetooth service on
            // every resume.
            selectMotor(motorList.get(0));// 保存当前选中的设备并启动接收器
            updateVoiceHint(frontError, rearError,
                    lfError, rfError, lrError, rrError, voiceOn);
            Logger.error("初始化：" + selected.toString());
        }
    }

    private void loadMotors() {
        // Looks up the selected record by Sn. get(0) throws IndexOutOfBoundsException if
        // selectedId matches no stored record, so callers must set a valid selectedId first.
        currentMotor = motorDao.queryBuilder()
                .where(MotorDetialDao.Properties.Sn.eq(selectedId)).list().get(0);
        motorList.clear(); // 确保只有一份,防止重复添加
        // 找到当前选中设备并置顶
        motorList.addAll(savedMotors);
        // Drops the selected record from the copied list before putting it back at the head.
        motorList.remove(currentMotor);
        motorList.addFirst(currentMotor);
    }

    /**
     * 确保有选中项
     */
    private void ensureSelection() {
        // Acts only when nothing is selected: it adopts the first stored record and reloads
        // settings from app, which applyMotor has just filled. savedMotors must not be empty, and
        // onResume checks that before calling.
        if (StringUtils.isEmpty(selectedId)) {
            applyMotor(savedMotors.get(0));
            loadGlobalSettings();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when a result Intent with extras came back. For request code 400 it re-checks
        // the location permission and shows a toast if it is still missing.
        if (null != data && null != data.getExtras()) {
            switch (requestCode) {
                case 400:
                    if (!AndPermission.hasPermission(MainActivity3.this, PermissionConstants.LOCATION)) {
                        ToastUtils.show(MainActivity3.this, R.string.toast_permission_locaiton_failure);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设备切换时 重新根据设备取值，更新界面数据显示
     */
    private void applyUnits(String pressureUnit, String tempUnit) {
        // Logs the limits as processTire computes them, standard × (1 + max fraction) and standard
        // × (1 − min fraction), rounded.
        Logger.error("获取全局变量，重新获取前轮胎压上下限---maxFront---"
                + Math.round(app.getFrontStandardKpa() * (1 + app.getMaxPercentFront()))
                + "---minFront---" + Math.round(app.getFrontStandardKpa() * (1 - app.getMinPercentFront()))
                + "---maxRear---" + Math.round(app.getRearStandardKpa() * (1 + app.getMaxPercentRear()))
                + "---minRear---" + Math.round(app.getRearStandardKpa() * (1 - app.getMinPercentRear()))
                + "---maxTemp---" + app.getMaxTemp()
        );

        // Redraws the stored raw pressures in the app-wide unit: slots 0 to 3 for type 4 and slots
        // 4 and 5 otherwise. BAR is formatted with one decimal, PSI shows the converter result,
        // and any other unit shows the raw value.
        if (app.getMotorType() == 4) {
            for (int i = 0; i < 4; i++) {
                String finalText = "" + lfPressure;
                if (i == 0) {
                    if ("BAR".equals(app.getPressureUnit())) {
                        finalText = StringUtils.formatFloat(
                                UnitConverter.kpaToBar(lfPressure), 1);
                    } else if ("PSI".equals(app.getPressureUnit())) {
                        finalText = String.valueOf(UnitConverter.kpaToPsi(lfPressure));
                    } else {
                        finalText = String.valueOf(lfPressure);
                    }
                } else if (i == 1) {
                    if ("BAR".equals(app.getPressureUnit())) {
                        finalText = StringUtils.formatFloat(
                                UnitConverter.kpaToBar(rfPressure), 1);
                    } else if ("PSI".equals(app.getPressureUnit())) {
                        finalText = String.valueOf(UnitConverter.kpaToPsi(rfPressure));
                    } else {
                        finalText = String.valueOf(rfPressure);
                    }
                } else if (i == 2) {
                    if ("BAR".equals(app.getPressureUnit())) {
                        finalText = StringUtils.formatFloat(
                                UnitConverter.kpaToBar(lrPressure), 1);
                    } else if ("PSI".equals(app.getPressureUnit())) {
                        finalText = String.valueOf(UnitConverter.kpaToPsi(lrPressure));
                    } else {
                        finalText = String.valueOf(lrPressure);
                    }
                } else if (i == 3) {
                    if ("BAR".equals(app.getPressureUnit())) {
                        finalText = StringUtils.formatFloat(
                                UnitConverter.kpaToBar(rrPressure), 1);
                    } else if ("PSI".equals(app.getPressureUnit())) {
                        finalText = String.valueOf(UnitConverter.kpaToPsi(rrPressure));
                    } else {
                        finalText = String.valueOf(rrPressure);
                    }
                }
                pressTexts.get(i).setText(finalText);
            }
        } else {
            for (int i = 4; i < 6; i++) {
                String finalText = "" + lfPressure;
                if (i == 4) {
                    if ("BAR".equals(app.getPressureUnit())) {
                        finalText = StringUtils.formatFloat(
                                UnitConverter.kpaToBar(frontPressure), 1);
                    } else if ("PSI".equals(app.getPressureUnit())) {
                        finalText = String.valueOf(UnitConverter.kpaToPsi(frontPressure));
                    } else {
                        finalText = String.valueOf(frontPressure);
                    }
                } else if (i == 5) {
                    if ("BAR".equals(app.getPressureUnit())) {
                        finalText = StringUtils.formatFloat(
                                UnitConverter.kpaToBar(rearPressure), 1);
                    } else if ("PSI".equals(app.getPressureUnit())) {
                        finalText = String.valueOf(UnitConverter.kpaToPsi(rearPressure));
                    } else {
                        finalText = String.valueOf(rearPressure);
                    }
                }
                pressTexts.get(i).setText(finalText);
            }
        }

        // Unit labels come from the parameters rather than app and are set on all six slots
        // whatever the vehicle type. Temperature values are not redrawn here.
        for (int i = 0; i < pressUnitTexts.size(); i++) {
            pressUnitTexts.get(i).setText(pressureUnit);
            tempUnitTexts.get(i).setText(tempUnit);
        }
    }

    //显示无设备界面\显示操作界面
    private void showNoMotorView() {
        // The header settings icon, title and connect icon are hidden along with the data panel.
        noMotorLayout.setVisibility(View.VISIBLE);
        realtimeLayout.setVisibility(View.GONE);
        rightIcon.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        connectIcon.setVisibility(View.GONE);
    }

    private void showMotorView() {
        // connectIcon is deliberately left alone here; onIntent and the device-switch code decide
        // its visibility.
        noMotorLayout.setVisibility(View.GONE);
        realtimeLayout.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
    }

    // 接收轮胎数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveTireDataDetmial(TireData tireData) {
        // Null events are ignored. Because the subscriber uses ThreadMode.MAIN, view updates
        // further down run on the UI thread.
        if (tireData != null) {
            Logger.error("MainActivity接收TireDataDetial:" + tireData);
            handleTireData(tireData);
            if (carFragment != null) {
                handleTireData(tireData);
            }
        }
    }

    private void handleTireData(TireData tireData) {
        // Unpacks the reading so routeTireData can pass plain values to processTire.
        String tireID = tireData.getTireId();
        int lowepower = tireData.getLowPower();
        int tireTemperature = tireData.getTemperature();
        int tirePressure = tireData.getPressure();
        Logger.error("---MainActivity---tireID---" + tireID + "--lowepower--" + lowepower + "--tireTemperature--" +
                tireTemperature + "--tirePressure--" + tirePressure);
        routeTireData(tireData, tireID, lowepower, tireTemperature, tirePressure);
        Logger.debug("------MainActivity---数据处理----结束");
    }

    private void routeTireData(TireData tireData, String tireID, int lowepower, int tireTemperature, int tirePressure) {
        // Chooses the slot family from the app-wide device model. The model switchDevice serves
        // with MyBluetoothMultiService always uses the four car slots. The beacon model uses slots
        // 4 and 5 for types 1 to 3 and the car slots for type 4. Any other model or type drops the
        // reading.
        if (app.getDeviceModel().equals("G1")) {
            Logger.error("G1与汽车打交道:" + tireData.toString());
            processTire(4, tireID, lowepower, tireTemperature, tirePressure);
        } else if (app.getDeviceModel().equals("FreeGo")) {
            if (app.getMotorType() == 1||app.getMotorType() == 2||app.getMotorType() == 3) {
                Logger.error("FreeGo与摩托车打交道:" + tireData.toString());
                processTire(1, tireID, lowepower, tireTemperature, tirePressure);
            } else if (app.getMotorType() == 4) {
                Logger.error("FreeGo与汽车打交道:" + tireData.toString());
                processTire(4, tireID, lowepower, tireTemperature, tirePressure);
            }
        }
    }

    /**
     * Maps the sensor ID to a slot, drops IDs that match no configured sensor, and computes the
     * alert flags. It then sends them to the view and the sound sets and tries to play.
     */
    private void processTire(int motorType, String tireID, int lowepower, int tireTemperature, int tirePressure) {
        Logger.info("对汽车实时数据做处理:" + app.getFrontLeftId() + "///" + app.getFrontRightId() + "///" + app.getRearLeftId() + "///" + app.getRearRightId() + "////" + tireID);

        int index = 0;
        if (motorType == 4) {
            // Car IDs are compared in the order LF, RF, LR, RR, and the first non-empty equal ID
            // wins. A sensor assigned to two wheels therefore only feeds the first of them.
            if (!StringUtils.isEmpty(app.getFrontLeftId())
                    && tireID.equals(app.getFrontLeftId())) {
                Logger.info("------左前轮-----数据处理---");
                index = 0;
                // The first matching reading posts both timers and later readings leave them
                // running. Neither timer runs until some configured sensor has been heard.
                if (!timersStarted) {
                    timersStarted = true;
                    baselineHandler.postDelayed(baselineTask, resetInterval);
                    disconnectHandler.postDelayed(disconnectTask, disconnectTimeout);
                }
            } else if (!StringUtils.isEmpty(app.getFrontRightId())
                    && tireID.equals(app.getFrontRightId())) {
                Logger.info("------右前轮-----数据处理---");
                index = 1;
                if (!timersStarted) {
                    timersStarted = true;
                    baselineHandler.postDelayed(baselineTask, resetInterval);
                    disconnectHandler.postDelayed(disconnectTask, disconnectTimeout);
                }
            } else if (!StringUtils.isEmpty(app.getRearLeftId())
                    && tireID.equals(app.getRearLeftId())) {
                Logger.info("------左后轮-----数据处理---");
                index = 2;
                if (!timersStarted) {
                    timersStarted = true;
                    baselineHandler.postDelayed(baselineTask, resetInterval);
                    disconnectHandler.postDelayed(disconnectTask, disconnectTimeout);
                }
            } else if (!StringUtils.isEmpty(app.getRearRightId())
                    && tireID.equals(app.getRearRightId())) {
                Logger.info("------右后轮-----数据处理---");
                index = 3;
                if (!timersStarted) {
                    timersStarted = true;
                    baselineHandler.postDelayed(baselineTask, resetInterval);
                    disconnectHandler.postDelayed(disconnectTask, disconnectTimeout);
                }
            } else {
                // Unknown sensor: no slot update, no timer start and no alert.
                return;
            }
        } else if (motorType == 1) {
            // Two-wheel family: the front ID maps to slot 4 and the rear ID to slot 5. An empty
            // configured ID never matches.
            if (!StringUtils.isEmpty(app.getFrontTyreId()) && tireID.equals(app.getFrontTyreId())) {
                Logger.info("------前轮-----数据处理---");
                index = 4;
                if (!timersStarted) {
                    timersStarted = true;
                    baselineHandler.postDelayed(baselineTask, resetInterval);
                    disconnectHandler.postDelayed(disconnectTask, disconnectTimeout);
                }
            } else if (!StringUtils.isEmpty(app.getRearTyreId()) && tireID.equals(app.getRearTyreId())) {
                Logger.info("------后轮-----数据处理---");
                index = 5;
                if (!timersStarted) {
                    timersStarted = true;
                    baselineHandler.postDelayed(baselineTask, resetInterval);
                    disconnectHandler.postDelayed(disconnectTask, disconnectTimeout);
                }
            } else {
                return;
            }
        }
        long timestamp = System.currentTimeMillis();
        // Limits are rebuilt on every reading from the values applyMotor stored in app. For
        // example, a standard of 250 with max 0.25 gives round(312.5) = 313, and with min 0.2 it
        // gives 200.
        int maxFront = Math.round(app.getFrontStandardKpa() * (1 + app.getMaxPercentFront()));
        int minFront = Math.round(app.getFrontStandardKpa() * (1 - app.getMinPercentFront()));
        int maxRear = Math.round(app.getRearStandardKpa() * (1 + app.getMaxPercentRear()));
        int minRear = Math.round(app.getRearStandardKpa() * (1 - app.getMinPercentRear()));
        int maxTemp = app.getMaxTemp();
        Logger.error("获取全局变量，重新获取前轮胎压上下限---maxFront---" + maxFront
                + "---minFront---" + minFront + "---maxRear---" + maxRear
                + "---minRear---" + minRear + "---maxTemp---" + maxTemp
        );

        // Each case records the time and pressure for its slot and then derives the flags. Front
        // slots (0, 1, 4) use the front limits and rear slots (2, 3, 5) the rear ones.
        switch (index) {
            case 0:
                lfTime = timestamp;
                lfPressure = tirePressure;
                // Compares against the last 15-second snapshot: a baseline of 260 and a reading of
                // 225 drop by 35, which is at least 30, so it fires.
                fastLeak = lfBaseline - lfPressure >= diffThreshold;
                highPressure = lfPressure >= maxFront;
                lowPressure = lfPressure <= minFront;
                // A reading of 100 or less counts as severely low and replaces the ordinary low
                // flag. With a minimum of 200, a reading of 90 raises only the severe alarm, not
                // both.
                pressureAtMost100 = lfPressure <= 100;
                if (pressureAtMost100) lowPressure = false;
                break;
            case 1:
                rfTime = timestamp;
                rfPressure = tirePressure;
                fastLeak = rfBaseline - rfPressure >= diffThreshold;
                highPressure = rfPressure >= maxFront;
                lowPressure = rfPressure <= minFront;
                pressureAtMost100 = rfPressure <= 100;
                if (pressureAtMost100) lowPressure = false;
                break;
            case 2:
                lrTime = timestamp;
                lrPressure = tirePressure;
                fastLeak = lrBaseline - lrPressure >= diffThreshold;
                highPressure = lrPressure >= maxRear;
                lowPressure = lrPressure <= minRear;
                pressureAtMost100 = lrPressure <= 100;
                if (pressureAtMost100) lowPressure = false;
                break;
            case 3:
                rrTime = timestamp;
                rrPressure = tirePressure;
                fastLeak = rrBaseline - rrPressure >= diffThreshold;
                highPressure = rrPressure >= maxRear;
                lowPressure = rrPressure <= minRear;
                pressureAtMost100 = rrPressure <= 100;
                if (pressureAtMost100) lowPressure = false;
                break;
            case 4:
                frontTime = timestamp;
                frontPressure = tirePressure;
                fastLeak = frontBaseline - frontPressure >= diffThreshold;
                highPressure = frontPressure >= maxFront;
                lowPressure = frontPressure <= minFront;
                pressureAtMost100 = frontPressure <= 100;
                if (pressureAtMost100) lowPressure = false;
                break;
            case 5:
                rearTime = timestamp;
                rearPressure = tirePressure;
                fastLeak = rearBaseline - rearPressure >= diffThreshold;
                highPressure = rearPressure >= maxRear;
                lowPressure = rearPressure <= minRear;
                pressureAtMost100 = rearPressure <= 100;
                if (pressureAtMost100) lowPressure = false;
                break;
            default:
                break;
        }
        // The temperature and battery flags use the same rule for every slot; a low-power value of
        // exactly 1 counts as low.
        highTemp = tireTemperature >= maxTemp;
        lowPower = (1 == lowepower);
        // 更新对应轮胎界面显示
        updateTyreView(index, tirePressure, tireTemperature,
                fastLeak, highPressure, lowPressure, pressureAtMost100, highTemp, lowPower);
        // 音频播报
        queueAlertSounds(index, pressureAtMost100, fastLeak, highTemp, highPressure, lowPressure, lowPower);
        // Runs after every accepted reading. playAlerts itself decides from the pending keys and
        // the switches whether anything plays.
        playAlerts();
    }

    /**
     * Builds a playlist from every pending key. If sound is allowed and no playlist is already
     * playing, it starts playback and empties the key sets. It is called after each reading and by
     * checkConnections.
     */
    private void playAlerts() {
        // 播报逻辑：全局开关打开 && 声音开关打开 && 存在警报
        voiceQueue = Collections.synchronizedList(new ArrayList<String>());
        // 根据优先级顺序添加
        if (!SetUtils.isEmpty(superLowKeys)) {
            // Kinds are queued in priority order: severe low, fast leak, high temperature, high
            // pressure, low pressure, lost connection, low battery. Within one kind the HashSet
            // decides the order, so tyres with the same alert may play in any order.
            for (String s : superLowKeys) voiceQueue.add(s + ".ogg");
        }
        if (!SetUtils.isEmpty(fastLeakKeys)) {
            for (String s : fastLeakKeys) voiceQueue.add(s + ".ogg");
        }
        if (!SetUtils.isEmpty(tempKeys)) {
            for (String s : tempKeys) voiceQueue.add(s + ".ogg");
        }
        if (!SetUtils.isEmpty(highKeys)) {
            for (String s : highKeys) voiceQueue.add(s + ".ogg");
        }
        if (!SetUtils.isEmpty(lowKeys)) {
            for (String s : lowKeys) voiceQueue.add(s + ".ogg");
        }
        if (!SetUtils.isEmpty(connectKeys)) {
            for (String s : connectKeys) voiceQueue.add(s + ".ogg");
        }
        if (!SetUtils.isEmpty(powerKeys)) {
            for (String s : powerKeys) voiceQueue.add(s + ".ogg");
        }
        // Nothing pending. Once every slot is also clear of errors, the hint disappears and local
        // sound switches back on, so a mute lasts only while errors exist.
        if (CollectionUtils.isListEmpty(voiceQueue)) {
            Logger.error("-------无异常---不播报-----");
            if(!lfError && !rfError && !lrError && !rrError && !frontError && !rearError){
                voiceStatus.setVisibility(View.GONE);
                if (!voiceOn) {
                    voiceOn = !voiceOn;
                }
            }
            Logger.error("-------无异常---不播报-----" + voiceOn);
        } else {
            // voiceEnabled is the global switch and voiceOn the local mute, and both must be on
            // for anything to play.
            if (voiceEnabled) { // 设备播报是开启的
                Logger.info("局部声音：" + voiceOn);
                // The hint only appears while a slot carries an error flag. Pending keys alone are
                // not enough to show it.
                if (lfError || rfError || lrError || rrError || frontError || rearError) {
                    voiceStatus.setVisibility(View.VISIBLE);
                    if (voiceOn) {
                        voiceStatus.setText(getString(R.string.show_status_tip_close_voice));
                    } else {
                        voiceStatus.setText(getString(R.string.show_status_tip_open_voice));
                    }
                }
                if (voiceOn) { // 播报打开了
                    // With default alerts off, the detailed per-tyre clips are swapped for one
                    // generic clip.
                    if (!defaultAlertOn) {// 默认播报关闭
                        CollectionUtils.clearList(voiceQueue);
                        voiceQueue.add("Bugoo speed.ogg");
                        Logger.info("-------默认播报------" + voiceQueue.toString());
                    }
                    // Only one playlist plays at a time. finalAlertPlayed stays set until
                    // onPlaylistFinished, so readings that arrive during playback are not queued.
                    if (!finalAlertPlayed) {
                        Logger.error("-------最终播报--------" + voiceQueue.toString());
                        // The key sets are emptied as playback starts. Readings that arrive later
                        // add keys back for tyres still in alarm, so an alarm repeats after the
                        // current playlist only if a new reading confirms it. A lost-connection
                        // key comes back only at the next ten-minute check.
                        finalAlertPlayed = true;
                        CollectionUtils.clearSet(fastLeakKeys);
                        CollectionUtils.clearSet(superLowKeys);
                        CollectionUtils.clearSet(lowKeys);
                        CollectionUtils.clearSet(highKeys);
                        CollectionUtils.clearSet(tempKeys);
                        CollectionUtils.clearSet(connectKeys);
                        CollectionUtils.clearSet(powerKeys);
                        // Skipping an empty list leaves finalAlertPlayed set.
                        if (!CollectionUtils.isListEmpty(voiceQueue)) {
                            Logger.error(voiceQueue.toString());
                            Logger.error("mArraylist的情况：切换了设备：" + voiceQueue.size());
                            soundPlayer.setPlaylist(voiceQueue);
                            soundPlayer.play();
                        }
                    } else {
                        Logger.info("-------正在播放报警音--------");
                    }
                }
            }
            // Vibration depends only on voiceOn and vibrateOn, not on voiceEnabled or on whether a
            // playlist started, so it triggers on every call that finds pending keys.
            if (voiceOn) {
                if (vibrateOn) {
                    Logger.debug("-------震动打开------");
                    VibrationUtils.vibratePattern(this, new long[]{500, 500, 1000, 500}, false);
                } else {
                    Logger.debug("-------震动关闭------");
                }
            }
        }
    }


    private void queueAlertSounds(int index, boolean superLow, boolean fastLow, boolean highTemp,
                                  boolean highPressure, boolean lowPressure, boolean lowPower) {
        // The language maps to a suffix: zh_CN and zh_TW give ZH, ja_JP gives JA, and everything
        // else gives EN. The slot index maps to a prefix (LF, RF, LR, RR, F, R); indices outside 0
        // to 5 queue nothing.
        String lanKey;
        switch (language) {
            case "zh_CN":
            case "zh_TW":
                lanKey = "ZH";
                break;
            case "ja_JP":
                lanKey = "JA";
                break;
            default:
                lanKey = "EN";
                break;
        }

        switch (index) {
            case 0:
                updateSoundFlags(superLow, fastLow, highTemp, highPressure, lowPressure, lowPower, "LF", lanKey);
                break;
            case 1:
                updateSoundFlags(superLow, fastLow, highTemp, highPressure, lowPressure, lowPower, "RF", lanKey);
                break;
            case 2:
                updateSoundFlags(superLow, fastLow, highTemp, highPressure, lowPressure, lowPower, "LR", lanKey);
                break;
            case 3:
                updateSoundFlags(superLow, fastLow, highTemp, highPressure, lowPressure, lowPower, "RR", lanKey);
                break;
            case 4:
                updateSoundFlags(superLow, fastLow, highTemp, highPressure, lowPressure, lowPower, "F", lanKey);
                break;
            case 5:
                updateSoundFlags(superLow, fastLow, highTemp, highPressure, lowPressure, lowPower, "R", lanKey);
                break;
            default:
                break;
        }
    }

    private void updateSoundFlags(boolean superLow, boolean fastLow, boolean highTemp,
                                  boolean highPressure, boolean lowPressure, boolean lowPower,
                                  String prefix, String lanKey) {
        // Each flag is passed with this tyre's key to SetUtils.setMembership for the matching set.
        // For example, prefix "F", suffix "EN" and a low reading give the key "FPerLowEN" for
        // lowKeys.
        SetUtils.setMembership(superLowKeys, prefix + "PerSupLow" + lanKey, superLow);
        SetUtils.setMembership(fastLeakKeys, prefix + "PerFastLow" + lanKey, fastLow);
        SetUtils.setMembership(tempKeys, prefix + "TemperHigh" + lanKey, highTemp);
        SetUtils.setMembership(highKeys, prefix + "PerHigh" + lanKey, highPressure);
        SetUtils.setMembership(lowKeys, prefix + "PerLow" + lanKey, lowPressure);
        SetUtils.setMembership(powerKeys, prefix + "ElectricLow" + lanKey, lowPower);
        // A reading from this tyre removes its lost-connection key, since the sensor has just
        // reported.
        SetUtils.remove(connectKeys, prefix + "ConnectFail" + lanKey);
    }

    /**
     * Draws one slot from a reading. Values appear in the app-wide units, text turns red and the
     * backgrounds switch to error when any pressure or temperature alarm is set, and the battery
     * icon shows for low power. It also updates the slot's error flag, and low battery alone
     * counts as an error there.
     */
    private void updateTyreView(int index, int tirePressure, int tireTemperature,
                                boolean warnFast, boolean warnHight, boolean warnLow,
                                boolean warnSupLow, boolean warnTemp, boolean warnElec) {
        Logger.debug("---轮---" + index + "---pressure---" + tirePressure + "---temp---" + tireTemperature + "---warnFast---" + warnFast
                + "--warnHight--" + warnHight + "--warnLow--" + warnLow + "--warnSupLow--" + warnSupLow
                + "--warnTemp--" + warnTemp + "--warnElec--" + warnElec);
        // Units are read from app on every call, so a change in settings shows with the next
        // reading.
        String pressureUnit = app.getPressureUnit();
        String temperatureUnit = app.getTempUnit();
        TextView pressText = pressTexts.get(index);
        TextView pressUnitText = pressUnitTexts.get(index);
        TextView tempTextView = tempTexts.get(index);
        TextView tempUnitTextView = tempUnitTexts.get(index);
        RelativeLayout tyreLayout = tyreLayouts.get(index);
        ImageView tyreImageView = tyreImages.get(index);
        ImageView tempErrorImage = tempErrorImages.get(index);
        ImageView electricImage = electricImages.get(index);
        ImageView tempWarnImage = tempWarnImages.get(index);
        ImageView sensorErrorImage = sensorErrorImages.get(index);
        TextView locationText = locationTexts.get(index);
        TextView errorMsgText = errorMsgTexts.get(index);
        ImageView tireErrorImage = tireErrorImages.get(index);
        String pressureTxt;
        String temperatureTxt;
        Logger.error(">>>>>>>>>>>>>>>"+pressureUnit+">>>>>>>>>>>>>>"+tirePressure);
        // BAR is shown with one decimal, PSI as the converter returns it, and any other unit as
        // the raw value.
        if ("BAR".equals(pressureUnit)) {
            pressureTxt = StringUtils.formatFloat(
                    UnitConverter.kpaToBar(tirePressure), 1);
        } else if ("PSI".equals(pressureUnit)) {
            pressureTxt = String.valueOf(UnitConverter.kpaToPsi(tirePressure));
        } else {
            pressureTxt = String.valueOf(tirePressure);
        }
        Logger.error(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+pressureTxt);
        // Only the exact string "°C" shows Celsius; any other temperature unit is converted to
        // Fahrenheit.
        if ("°C".equals(temperatureUnit)) {
            temperatureTxt = String.valueOf(tireTemperature);
        } else {
            temperatureTxt = String.valueOf(
                    UnitConverter.celsiusToFahrenheit(tireTemperature));
        }
        pressText.setText(pressureTxt);
        tempTextView.setText(temperatureTxt);
        // A fresh reading shows the sensor is reporting, so the sensor-error icon set by
        // showTyreErrors is hidden.
        sensorErrorImage.setVisibility(View.INVISIBLE);
        if (warnHight || warnFast || warnLow || warnSupLow || warnTemp) {
            pressText.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            pressUnitText.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            tempErrorImage.setVisibility(View.VISIBLE);
            tireErrorImage.setVisibility(View.VISIBLE);
        } else {
            pressText.setTextColor(getResources().getColor(R.color.text_color_pure_white));
            pressUnitText.setTextColor(getResources().getColor(R.color.text_color_pure_white));
            tireErrorImage.setVisibility(View.INVISIBLE);
        }
        // Temperature gets its own red styling, on top of the general alarm styling above.
        if (warnTemp) {
            tempTextView.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            tempUnitTextView.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            tempWarnImage.setVisibility(View.VISIBLE);
            tempErrorImage.setVisibility(View.VISIBLE);
        } else {
            tempTextView.setTextColor(getResources().getColor(R.color.text_color_pure_white));
            tempUnitTextView.setTextColor(getResources().getColor(R.color.text_color_pure_white));
            tempWarnImage.setVisibility(View.INVISIBLE);
        }
        // Low battery replaces the temperature with "--" and whitens it, overriding the red just
        // set for a high temperature.
        if (warnElec) {
            electricImage.setVisibility(View.VISIBLE);
            tempTextView.setText("--");
            tempTextView.setTextColor(getResources().getColor(R.color.text_color_pure_white));
            tempUnitTextView.setTextColor(getResources().getColor(R.color.text_color_pure_white));
        } else electricImage.setVisibility(View.INVISIBLE);
        // Car slots show an error by making the tyre overlay visible. Two-wheel slots also swap
        // that image's background to the error drawing.
        if (warnHight || warnFast || warnLow || warnSupLow || warnTemp) {
            tyreImageView.setVisibility(View.VISIBLE);
            switch (index) {
                case 0:
                    lfError = true;
                    break;
                case 1:
                    rfError = true;
                    break;
                case 2:
                    lrError = true;
                    break;
                case 3:
                    rrError = true;
                    break;
                case 4:
                    frontError = true;
                    tyreImageView.setBackground(getResources().getDrawable(R.mipmap.icon_tyre_front_error));
                    break;
                case 5:
                    rearError = true;
                    tyreImageView.setBackground(getResources().getDrawable(R.mipmap.icon_tyre_rear_error));
                    break;
                default:
                    break;
            }
            tyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
            locationText.setTextColor(ContextCompat.getColor(this, R.color.text_color_tire_error));
            errorMsgText.setVisibility(View.VISIBLE);

        } else {
            tempErrorImage.setVisibility(View.GONE);
            // Low battery without any other alarm still paints the slot as an error and sets its
            // flag.
            if (warnElec) {
                tyreImageView.setVisibility(View.VISIBLE);
                switch (index) {
                    case 0:
                        lfError = true;
                        break;
                    case 1:
                        rfError = true;
                        break;
                    case 2:
                        lrError = true;
                        break;
                    case 3:
                        rrError = true;
                        break;
                    case 4:
                        frontError = true;
                        tyreImageView.setBackground(getResources().getDrawable(R.mipmap.icon_tyre_front_error));
                        break;
                    case 5:
                        rearError = true;
                        tyreImageView.setBackground(getResources().getDrawable(R.mipmap.icon_tyre_rear_error));
                        break;
                    default:
                        break;
                }
                tyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
                locationText.setTextColor(ContextCompat.getColor(this, R.color.text_color_tire_error));
                errorMsgText.setVisibility(View.VISIBLE);
            } else {
                // No alarm at all: car slots hide the overlay, two-wheel slots keep the image
                // visible with the normal drawing, and the slot flag is cleared.
                tyreImageView.setVisibility(View.INVISIBLE);
                switch (index) {
                    case 0:
                        lfError = false;
                        break;
                    case 1:
                        rfError = false;
                        break;
                    case 2:
                        lrError = false;
                        break;
                    case 3:
                        rrError = false;
                        break;
                    case 4:
                        tyreImageView.setVisibility(View.VISIBLE);
                        tyreImageView.setBackground(getResources().getDrawable(R.mipmap.icon_tyre_front_normal));
                        frontError = false;
                        break;
                    case 5:
                        tyreImageView.setVisibility(View.VISIBLE);
                        tyreImageView.setBackground(getResources().getDrawable(R.mipmap.icon_tyre_rear_normal));
                        rearError = false;
                        break;
                    default:
                        break;
                }
                tyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_normal));
                locationText.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_white));
                errorMsgText.setVisibility(View.INVISIBLE);
            }
        }
        // Sets the text of the message view; whether it is visible was decided above.
        setErrorMessage(errorMsgText, warnHight, warnFast, warnSupLow, warnLow, warnTemp, warnElec);
    }

    private void setErrorMessage(TextView tv_error_msg, boolean warnHight, boolean warnFast,
                                 boolean warnSupLow, boolean warnLow, boolean warnTemp, boolean warnElec) {
        // Each true flag overwrites the previous text, so the last match wins. Priority is
        // therefore severe low, fast leak, high temperature, high pressure, low pressure, then low
        // battery. With low and fast leak both set, the fast-leak text shows; with no flag set the
        // text is left unchanged.
        if (warnElec) tv_error_msg.setText(getString(R.string.tyre_error_type_power_low));
        if (warnLow)
            tv_error_msg.setText(getString(R.string.tyre_error_type_press_low));
        if (warnHight)
            tv_error_msg.setText(getString(R.string.tyre_error_type_press_high));
        if (warnTemp) tv_error_msg.setText(getString(R.string.tyre_error_type_temp_high));
        if (warnFast) tv_error_msg.setText(getString(R.string.tyre_error_type_press_fast));
        if (warnSupLow) tv_error_msg.setText(getString(R.string.tyre_error_type_press_suplow));
    }

    private void applyMotor(MotorDetial detial) {
        // The selection and every sensor ID in app are blanked before the record's values are
        // written.
        app.setSelectedMotorId("");
        app.setFrontTyreId("");
        app.setRearTyreId("");
        app.setFrontLeftId("");
        app.setFrontRightId("");
        app.setRearLeftId("");
        app.setRearRightId("");
        // The same values go to the fields and to app. processTire, routeTireData and the settings
        // button read the app copies.
        selectedId = detial.getSn();
        frontId = detial.getFront();
        rearId = detial.getRear();
        frontBase = detial.getFrontStand();
        rearBase = detial.getRearStand();
        frontUpper = detial.getMaxPercentF();
        frontLower = detial.getMinPercentF();
        rearUpper = detial.getMaxPercentR();
        rearLower = detial.getMinPercentR();
        nickName = detial.getNickName();
        motorType = detial.getType();
        deviceType = detial.getDeviceType();
        app.setSelectedMotorId(selectedId);
        app.setFrontTyreId(frontId);
        app.setRearTyreId(rearId);
        app.setFrontLeftId(detial.getFrontLeft());
        app.setFrontRightId(detial.getFrontRight());
        app.setRearLeftId(detial.getRearLeft());
        app.setRearRightId(detial.getRearRight());
        app.setFrontStandardKpa(frontBase);
        app.setRearStandardKpa(rearBase);
        app.setMaxPercentFront(frontUpper);
        app.setMinPercentFront(frontLower);
        app.setMaxPercentRear(rearUpper);
        app.setMinPercentRear(rearLower);
        app.setMaxTemp(detial.getMaxTemp());
        app.setNickName(nickName);
        // The record's device type is stored as the model that routeTireData switches on. Units
        // are not part of the record and are left as they were.
        app.setDeviceModel(deviceType);
        app.setMotorType(motorType);
    }

    /**
     * 全局变量取值
     */
    private void loadGlobalSettings() {
        // Reads back what applyMotor stored, plus the app-wide units. Units reach the fields only
        // through this method.
        selectedId = app.getSelectedMotorId();
        nickName = app.getNickName();
        pressureUnit = app.getPressureUnit();
        tempUnit = app.getTempUnit();
        frontId = app.getFrontTyreId();
        rearId = app.getRearTyreId();
        frontBase = app.getFrontStandardKpa();
        rearBase = app.getRearStandardKpa();
        frontUpper = app.getMaxPercentFront();
        frontLower = app.getMinPercentFront();
        rearUpper = app.getMaxPercentRear();
        rearLower = app.getMinPercentRear();
        motorType = app.getMotorType();
        Logger.error("获取全局变量," + frontUpper + "//" + frontLower + "//" + rearUpper + "//" + rearLower);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the current MAC means connectFirstDevice, on the next start, sees a MAC that
        // differs from the record and asks for a connection again.
        app.setCurrentMac("");
        if (ServiceUtils.isServiceRunning(this,
                "com.obnetra.tpms.service.BeaconBluetoothService")) {
            ServiceUtils
                    .stopService(this, "com.obnetra.tpms.service.BeaconBluetoothService");
        }
        if (ServiceUtils.isServiceRunning(this,
                "com.obnetra.tpms.service.Beacon1BluetoothService")) {
            ServiceUtils
                    .stopService(this, "com.obnetra.tpms.service.Beacon1BluetoothService");
        }
        if (ServiceUtils.isServiceRunning(this,
                "com.obnetra.tpms.service.MyBluetoothMultiService")) {
            ServiceUtils
                    .stopService(this, "com.obnetra.tpms.service.MyBluetoothMultiService");
        }
        if (bleManager != null) {
            bleManager.release();
        }
        EventBusUtils.unregisterEventBus(this);//注销订阅者
        // Cancels both timers so neither task runs after the activity is gone.
        baselineHandler.removeCallbacks(baselineTask);
        disconnectHandler.removeCallbacks(disconnectTask);
    }

    // 各轮胎是否失联
    private boolean frontDisconnected = false, rearDisconnected = false;
    /**
     * Result of the latest connection check per slot. Every check sets or clears the flags for the
     * current vehicle type, and showTyreErrors paints only the slots that are set.
     */
    private boolean lfDisconnected = false;
    private boolean rfDisconnected = false;
    private boolean lrDisconnected = false;
    private boolean rrDisconnected = false;

    // 检测是否断线，设置提示音、模型颜色
    private void checkConnections(long timestamp) {
        // For each slot of the current vehicle type, compares now with the time of its last
        // reading. A gap of at least disconnectTimeout adds the slot's lost-connection key and
        // sets its disconnected and error flags. A shorter gap removes the key and clears
        // disconnected but leaves the error flag unchanged.
        Logger.info("---接收器是否失联---" + DateUtils.formatDate(timestamp, "HH:mm:ss")
                + "--Front--" + DateUtils.formatDate(frontTime, "HH:mm:ss")
                + "--Rear--" + DateUtils.formatDate(rearTime, "HH:mm:ss"));
        // The three language branches apply the same rule and differ only in the ZH, JA or EN key
        // suffix.
        switch (language) {
            case "zh_CN":
            case "zh_TW":
                if (app.getMotorType() != 4) {
                    // A last reading exactly 600000 ms before the check counts as lost, while
                    // 599999 ms does not.
                    if (timestamp - frontTime >= disconnectTimeout) {
                        Logger.debug("---111111---zh");
                        SetUtils.add(connectKeys, "FConnectFailZH");
                        frontDisconnected = true;
                        frontError = true;
                    } else {
                        SetUtils.remove(connectKeys, "FConnectFailZH");
                        frontDisconnected = false;
                    }
                    if (timestamp - rearTime >= disconnectTimeout) {
                        Logger.debug("---222222---zh");
                        SetUtils.add(connectKeys, "RConnectFailZH");
                        rearDisconnected = true;
                        rearError = true;
                    } else {
                        SetUtils.remove(connectKeys, "RConnectFailZH");
                        rearDisconnected = false;
                    }
                } else {
                    if (timestamp - lfTime >= disconnectTimeout) {
                        Logger.debug("---222222---zh");
                        SetUtils.add(connectKeys, "LFConnectFailZH");
                        lfDisconnected = true;
                        lfError = true;
                    } else {
                        SetUtils.remove(connectKeys, "LFConnectFailZH");
                        lfDisconnected = false;
                    }
                    if (timestamp - rfTime >= disconnectTimeout) {
                        Logger.debug("---222222---zh");
                        SetUtils.add(connectKeys, "RFConnectFailZH");
                        rfDisconnected = true;
                        rfError = true;
                    } else {
                        SetUtils.remove(connectKeys, "RFConnectFailZH");
                        rfDisconnected = false;
                    }

                    if (timestamp - rrTime >= disconnectTimeout) {
                        Logger.debug("---222222---zh");
                        SetUtils.add(connectKeys, "RRConnectFailZH");
                        rrDisconnected = true;
                        rrError = true;
                    } else {
                        SetUtils.remove(connectKeys, "RRConnectFailZH");
                        rrDisconnected = false;
                    }
                    if (timestamp - lrTime >= disconnectTimeout) {
                        Logger.debug("---222222---zh");
                        SetUtils.add(connectKeys, "LRConnectFailZH");
                        lrDisconnected = true;
                        lrError = true;
                    } else {
                        SetUtils.remove(connectKeys, "LRConnectFailZH");
                        lrDisconnected = false;
                    }
                }
                break;
            case "ja_JP":
                if (app.getMotorType() != 4) {
                    if (timestamp - frontTime >= disconnectTimeout) {
                        Logger.debug("---111111---ja");
                        SetUtils.add(connectKeys, "FConnectFailJA");
                        frontDisconnected = true;
                        frontError = true;
                    } else {
                        SetUtils.remove(connectKeys, "FConnectFailJA");
                        frontDisconnected = false;
                    }
                    if (timestamp - rearTime >= disconnectTimeout) {
                        Logger.debug("---222222---ja");
                        SetUtils.add(connectKeys, "RConnectFailJA");
                        rearDisconnected = true;
                        rearError = true;
                    } else {
                        SetUtils.remove(connectKeys, "RConnectFailJA");
                        rearDisconnected = false;
                    }
                } else {
                    if (timestamp - lfTime >= disconnectTimeout) {
                        Logger.debug("---222222---JA");
                        SetUtils.add(connectKeys, "LFConnectFailJA");
                        lfDisconnected = true;
                        lfError = true;
                    } else {
                        SetUtils.remove(connectKeys, "LFConnectFailJA");
                        lfDisconnected = false;
                    }
                    if (timestamp - rfTime >= disconnectTimeout) {
                        Logger.debug("---222222---JA");
                        SetUtils.add(connectKeys, "RFConnectFailJA");
                        rfDisconnected = true;
                        rfError = true;
                    } else {
                        SetUtils.remove(connectKeys, "RFConnectFailJA");
                        rfDisconnected = false;
                    }

                    if (timestamp - rrTime >= disconnectTimeout) {
                        Logger.debug("---222222---JA");
                        SetUtils.add(connectKeys, "RRConnectFailJA");
                        rrDisconnected = true;
                        rrError = true;
                    } else {
                        SetUtils.remove(connectKeys, "RRConnectFailJA");
                        rrDisconnected = false;
                    }
                    if (timestamp - lrTime >= disconnectTimeout) {
                        Logger.debug("---222222---JA");
                        SetUtils.add(connectKeys, "LRConnectFailJA");
                        lrDisconnected = true;
                        lrError = true;
                    } else {
                        SetUtils.remove(connectKeys, "LRConnectFailJA");
                        lrDisconnected = false;
                    }
                }
                break;
            default:
                if (app.getMotorType() != 4) {
                    if (timestamp - frontTime >= disconnectTimeout) {
                        Logger.debug("---111111---en");
                        SetUtils.add(connectKeys, "FConnectFailEN");
                        frontDisconnected = true;
                        frontError = true;
                    } else {
                        SetUtils.remove(connectKeys, "FConnectFailEN");
                        frontDisconnected = false;
                    }
                    if (timestamp - rearTime >= disconnectTimeout) {
                        Logger.debug("---222222---en");
                        SetUtils.add(connectKeys, "RConnectFailEN");
                        rearDisconnected = true;
                        rearError = true;
                    } else {
                        SetUtils.remove(connectKeys, "RConnectFailEN");
                        rearDisconnected = false;
                    }
                } else {
                    if (timestamp - lfTime >= disconnectTimeout) {
                        Logger.debug("---222222---EN");
                        SetUtils.add(connectKeys, "LFConnectFailEN");
                        lfDisconnected = true;
                        lfError = true;
                    } else {
                        SetUtils.remove(connectKeys, "LFConnectFailEN");
                        lfDisconnected = false;
                    }
                    if (timestamp - rfTime >= disconnectTimeout) {
                        Logger.debug("---222222---EN");
                        SetUtils.add(connectKeys, "RFConnectFailEN");
                        rfDisconnected = true;
                        rfError = true;
                    } else {
                        SetUtils.remove(connectKeys, "RFConnectFailEN");
                        rfDisconnected = false;
                    }

                    if (timestamp - rrTime >= disconnectTimeout) {
                        Logger.debug("---222222---EN");
                        SetUtils.add(connectKeys, "RRConnectFailEN");
                        rrDisconnected = true;
                        rrError = true;
                    } else {
                        SetUtils.remove(connectKeys, "RRConnectFailEN");
                        rrDisconnected = false;
                    }
                    if (timestamp - lrTime >= disconnectTimeout) {
                        Logger.debug("---222222---EN");
                        SetUtils.add(connectKeys, "LRConnectFailEN");
                        lrDisconnected = true;
                        lrError = true;
                    } else {
                        SetUtils.remove(connectKeys, "LRConnectFailEN");
                        lrDisconnected = false;
                    }
                }
                break;
        }

        // When every sensor was heard in time, nothing is played or repainted. Keys that a
        // playlist already emptied do not count here; only the keys this check added do.
        if (!CollectionUtils.isSetEmpty(connectKeys)) {
            playAlerts();
            showTyreErrors(frontDisconnected, rearDisconnected, lfDisconnected, rfDisconnected, lrDisconnected, rrDisconnected);
        }
    }

    /**
     * Paints each disconnected slot as a sensor fault: red background and text, "---" for
     * pressure, "--" for temperature, the sensor icon and the sensor-error message. Slots not
     * flagged are left alone, and the next reading from a repainted sensor redraws it through
     * updateTyreView.
     */
    private void showTyreErrors(boolean frontDisconnected, boolean rearDisconnected,
                                boolean lfDisconnected, boolean rfDisconnected, boolean lrDisconnected,
                                boolean rrDisconnected) {
        if (frontDisconnected) {
            frontTyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
            frontTyreIcon.setBackground(
                    getResources().getDrawable(R.mipmap.icon_tyre_front_error));
            frontLocation.setTextColor(ContextCompat.getColor(this, R.color.text_color_tire_error));
            frontTireError.setVisibility(View.VISIBLE);
            // 更新胎压
            frontPress.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            frontPress.setText("---");
            frontPressUnit.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            // 更新传感器异常图标
            frontSensorError.setVisibility(View.VISIBLE);
            // 更新温度
            frontTemp.setText("--");
            frontTemp.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            frontTempUnit.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            // 更新警告提示
            frontErrorMsg.setVisibility(View.VISIBLE);
            frontErrorMsg.setText(getString(R.string.tyre_error_type_sensor_error));
        }
        if (rearDisconnected) {
            rearTyreLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
            rearTyreIcon.setBackground(
                    getResources().getDrawable(R.mipmap.icon_tyre_rear_error));
            rearLocation.setTextColor(ContextCompat.getColor(this, R.color.text_color_tire_error));
            rearTireError.setVisibility(View.VISIBLE);
            // 更新胎压
            rearPress.setText("---");
            rearPress.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            rearPressUnit.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            // 更新传感器异常图标
            rearSensorError.setVisibility(View.VISIBLE);
            // 更新温度
            rearTemp.setText("--");
            rearTemp.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            rearTempUnit.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            // 更新警告提示
            rearErrorMsg.setVisibility(View.VISIBLE);
            rearErrorMsg.setText(getString(R.string.tyre_error_type_sensor_error));
        }
        // Car slots reveal the tyre overlay instead of swapping its background as the two-wheel
        // slots do.
        if (lfDisconnected) {
            frontLeftLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
            frontLeftTyreIcon.setVisibility(View.VISIBLE);
            frontLeftLocation.setTextColor(ContextCompat.getColor(this, R.color.text_color_tire_error));
            frontLeftTireError.setVisibility(View.VISIBLE);
            frontLeftPress.setText("---");
            frontLeftPress.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            frontLeftPressUnit.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            frontLeftSensorError.setVisibility(View.VISIBLE);
            frontLeftTemp.setText("--");
            frontLeftTemp.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            frontLeftTempUnit.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            frontLeftErrorMsg.setVisibility(View.VISIBLE);
            frontLeftErrorMsg.setText(getString(R.string.tyre_error_type_sensor_error));
        }
        if (rfDisconnected) {
            frontRightLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
            frontRightTyreIcon.setVisibility(View.VISIBLE);
            frontRightLocation.setTextColor(ContextCompat.getColor(this, R.color.text_color_tire_error));
            frontRightTireError.setVisibility(View.VISIBLE);
            frontRightPress.setText("---");
            frontRightPress.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            frontRightPressUnit.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            frontRightSensorError.setVisibility(View.VISIBLE);
            frontRightTemp.setText("--");
            frontRightTemp.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            frontRightTempUnit.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            frontRightErrorMsg.setVisibility(View.VISIBLE);
            frontRightErrorMsg.setText(getString(R.string.tyre_error_type_sensor_error));
        }
        if (lrDisconnected) {
            rearLeftLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
            rearLeftTyreIcon.setVisibility(View.VISIBLE);
            rearLeftLocation.setTextColor(ContextCompat.getColor(this, R.color.text_color_tire_error));
            rearLeftTireError.setVisibility(View.VISIBLE);
            rearLeftPress.setText("---");
            rearLeftPress.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            rearLeftPressUnit.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            rearLeftSensorError.setVisibility(View.VISIBLE);
            rearLeftTemp.setText("--");
            rearLeftTemp.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            rearLeftTempUnit.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            rearLeftErrorMsg.setVisibility(View.VISIBLE);
            rearLeftErrorMsg.setText(getString(R.string.tyre_error_type_sensor_error));
        }
        if (rrDisconnected) {
            rearRightLayout.setBackground(getResources().getDrawable(R.mipmap.back_tyre_error));
            rearRightTyreIcon.setVisibility(View.VISIBLE);
            rearRightLocation.setTextColor(ContextCompat.getColor(this, R.color.text_color_tire_error));
            rearRightTireError.setVisibility(View.VISIBLE);
            rearRightPress.setText("---");
            rearRightPress.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            rearRightPressUnit.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            rearRightSensorError.setVisibility(View.VISIBLE);
            rearRightTemp.setText("--");
            rearRightTemp.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            rearRightTempUnit.setTextColor(getResources().getColor(R.color.text_color_tire_error));
            rearRightErrorMsg.setVisibility(View.VISIBLE);
            rearRightErrorMsg.setText(getString(R.string.tyre_error_type_sensor_error));
        }
    }

    /**
     * Called when some Bluetooth service is already running. With the same device type as before,
     * the MyBluetoothMultiService type reconnects only when its MAC differs from the app's, and
     * the beacon type does nothing. With a different type, services are swapped and the connection
     * is set up for the new one. The new type is recorded in app at the end.
     */
    void switchDevice(MotorDetial motorDetial) {
        if (motorDetial.getDeviceType().equals(app.getDeviceType())) {
            if (motorDetial.getDeviceType().equals("G1")) {
                currentMac = motorDetial.getSn();
                // A change of MAC within the same type goes through handleMacChange, which only
                // sends a connect broadcast if no connection is up.
                if (!StringUtils.equalsString(app.getCurrentMac(), currentMac)) {
                    // Mac发生了变化，需要重新设置
                    handleMacChange(app.getCurrentMac(), currentMac);
                }
            } else if (motorDetial.getDeviceType().equals("FreeGo")) {

            }
        } else if (!motorDetial.getDeviceType().equals(app.getDeviceType())) {
            if (motorDetial.getDeviceType().equals("G1")) {
                // Initialised again because a previous switch to the beacon path released the
                // manager.
                bleManager.init();
                if (ServiceUtils.isServiceRunning(this,
                        "com.obnetra.tpms.service.BeaconBluetoothService")) {
                    ServiceUtils
                            .stopService(this, "com.obnetra.tpms.service.BeaconBluetoothService");
                }
                if (ServiceUtils.isServiceRunning(this,
                        "com.obnetra.tpms.service.Beacon1BluetoothService")) {
                    ServiceUtils
                            .stopService(this, "com.obnetra.tpms.service.Beacon1BluetoothService");
                }
                // Beacon services stop before MyBluetoothMultiService starts, so only one kind of
                // receiver runs.
                ServiceUtils.startService(this, MyBluetoothMultiService.class);
                currentMac = motorDetial.getSn();
                // This compares against the MAC the app holds now, not the first connection's.
                handleMacChange(app.getCurrentMac(), currentMac);
            } else if (motorDetial.getDeviceType().equals("FreeGo")) {
                // The beacon path stores the MAC directly and hides the connect icon, since this
                // path sends no connect broadcast.
                app.setCurrentMac(motorDetial.getSn());
                connectIcon.setVisibility(View.GONE);
                if (ServiceUtils.isServiceRunning(this,
                        "com.obnetra.tpms.service.MyBluetoothMultiService")) {
                    ServiceUtils
                            .stopService(this, "com.obnetra.tpms.service.MyBluetoothMultiService");
                    // The BLE manager is released only when MyBluetoothMultiService was running.
                    bleManager.release();
                }
                if (motorDetial.getDeviceType().equals("G1")) {
                    if (ServiceUtils.isServiceRunning(this,
                            "com.obnetra.tpms.service.BeaconBluetoothService")) {
                        ServiceUtils
                                .stopService(this, "com.obnetra.tpms.service.BeaconBluetoothService");
                    }
                    if (ServiceUtils.isServiceRunning(this,
                            "com.obnetra.tpms.service.Beacon1BluetoothService")) {
                        ServiceUtils
                                .stopService(this, "com.obnetra.tpms.service.Beacon1BluetoothService");
                    }
                    ServiceUtils.startService(this, MyBluetoothMultiService.class);
                    handleMacChange(originalMac, currentMac);
                } else if (motorDetial.getDeviceType().equals("FreeGo")) {
                    if (ServiceUtils.isServiceRunning(this,
                            "com.obnetra.tpms.service.MyBluetoothMultiService")) {
                        ServiceUtils
                                .stopService(this, "com.obnetra.tpms.service.MyBluetoothMultiService");
                    }
                    // The beacon service is started only if it is not already running.
                    app.setCurrentMac(motorDetial.getSn());
                    Logger.error("打开beacon服务");
                    if (!ServiceUtils.isServiceRunning(this,
                            "com.obnetra.tpms.service.BeaconBluetoothService")) {
                        ServiceUtils.startService(this, BeaconBluetoothService.class);
                    }
                }
            }
        }
        // Recorded last so the next call compares against this vehicle's type.
        app.setDeviceType(motorDetial.getDeviceType());
    }

    void connectFirstDevice(MotorDetial motorDetial) {
        // Keeps the app's MAC from before this connection so handleMacChange can tell whether it
        // changed.
        originalMac = app.getCurrentMac();
        currentMac = motorDetial.getSn();
        Logger.error("mOriginalMac：" + originalMac);
        Logger.error("mMacAddress：" + currentMac);
        Logger.error("首次连接蓝牙设备:" + motorDetial.toString());
        // The type is recorded before any service starts, so a later switchDevice compares against
        // it.
        app.setDeviceType(motorDetial.getDeviceType());
        // The MyBluetoothMultiService type stops both beacon services, starts the multi service
        // and requests a connection. The beacon type stops the multi service and starts
        // BeaconBluetoothService with the MAC set directly. Any other type starts nothing.
        if (motorDetial.getDeviceType().equals("G1")) {
            if (ServiceUtils.isServiceRunning(this,
                    "com.obnetra.tpms.service.BeaconBluetoothService")) {
                ServiceUtils
                        .stopService(this, "com.obnetra.tpms.service.BeaconBluetoothService");
            }
            if (ServiceUtils.isServiceRunning(this,
                    "com.obnetra.tpms.service.Beacon1BluetoothService")) {
                ServiceUtils
                        .stopService(this, "com.obnetra.tpms.service.Beacon1BluetoothService");
            }
            ServiceUtils.startService(this, MyBluetoothMultiService.class);
            handleMacChange(originalMac, currentMac);
        } else if (motorDetial.getDeviceType().equals("FreeGo")) {
            if (ServiceUtils.isServiceRunning(this,
                    "com.obnetra.tpms.service.MyBluetoothMultiService")) {
                ServiceUtils
                        .stopService(this, "com.obnetra.tpms.service.MyBluetoothMultiService");
            }
            app.setCurrentMac(motorDetial.getSn());
            Logger.error("打开beacon服务");
            if (!ServiceUtils.isServiceRunning(this,
                    "com.obnetra.tpms.service.BeaconBluetoothService")) {
                ServiceUtils.startService(this, BeaconBluetoothService.class);
            }
        }
    }

    /**
     * Acts only when the MAC has changed. It stores the new MAC as both the current MAC and the
     * selected motor id. Unless the stored connection state is 2, it schedules a connect broadcast
     * three seconds later, but only for a 12-character MAC. For example, "" followed by a
     * 12-character MAC broadcasts, while the same MAC twice does nothing.
     */
    private void handleMacChange(String originalMac, final String currentMac) {
        Logger.error("mOriginalMac：" + originalMac + "////mMacAddress：" + currentMac + "////" +
                "mApplication.getConnectState()：" + app.getBleConnectState());
        // Mac发生了变化，需要重新设置
        if (!StringUtils.equalsString(originalMac, currentMac)) {
            Logger.error("》》》》》》》1");
            // 设置当前选中Mac
            app.setCurrentMac(currentMac);
            app.setSelectedMotorId(currentMac);
            // 判断当前连接状态是否为已连接
            if (app.getBleConnectState() != 2) {
                Logger.error("》》》》》》》2");
                // 设备未连接
                if (StringUtils.isEmpty(currentMac) || currentMac.length() != 12) {
                    // 待连接的mac地址非法
                } else {
                    Logger.error("》》》》》》》3");
                    // 待连接的mac地址合法, 延时3秒发送广播进行连接
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The Runnable reads the final parameter, not the field, so it sends
                            // the MAC passed to this call even if the field changes within the
                            // three seconds.
                            Logger.warn("---发送开始连接广播---" + currentMac);
                            sendConnectBroadcast(currentMac);
                        }
                    }, 3000);
                }
            } else {
                // 设备已连接
                Logger.warn("----Application--中蓝牙连接状态为已连接------");
            }
        }
    }

    /**
     * 发送开始连接广播
     *
     * @param currentMac 当前连接设备的mac地址
     */
    private void sendConnectBroadcast(String currentMac) {
        // Empty MACs are skipped. The MAC goes through StringUtils.insertEvery(2, mac, ":") before
        // sending.
        if (!StringUtils.isEmpty(currentMac)) {
            currentMac = StringUtils.insertEvery(2, currentMac, ":");
            Logger.error("------连接的mac-----" + currentMac);
            //通过指定Action发送广播操作
            Intent intent = new Intent("com.changhewulian.ble.taiya.ACTION_GATT_CONNECTED");
            // The action string doubles as the extra key under which the MAC travels.
            intent.putExtra("com.changhewulian.ble.taiya.ACTION_GATT_CONNECTED", currentMac);
            //发送广播
            sendBroadcast(intent);
        }
    }

    /**
     * 系统按键事件监听
     *
     * @param keyCode 按键代码
     * @param event   事件
     * @return 是否已处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandleExit = false;
        // Back on its first press (no auto-repeat) ends the whole process after stopping the
        // beacon and multi services and cancelling both timers, and reports the event as handled.
        // Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // 退出前，停止服务
            if (ServiceUtils.isServiceRunning(this,
                    "com.obnetra.tpms.service.BeaconBluetoothService")) {
                ServiceUtils
                        .stopService(this, "com.obnetra.tpms.service.BeaconBluetoothService");
            }
            if (ServiceUtils.isServiceRunning(this,
                    "com.obnetra.tpms.service.MyBluetoothMultiService")) {
                ServiceUtils
                        .stopService(this, "com.obnetra.tpms.service.MyBluetoothMultiService");
            }
            baselineHandler.removeCallbacks(baselineTask);
            disconnectHandler.removeCallbacks(disconnectTask);
            Process.killProcess(Process.myPid());
            isHandleExit = true;
        } else {
            isHandleExit = super.onKeyDown(keyCode, event);
        }
        return isHandleExit;
    }

    @Override
    public void onIntent(Intent intent) {
        final String action = intent.getAction();
        // Connection error: the icon is hidden and a connect request is sent again at once for the
        // current MAC.
        if (action.equals("com.changhewulian.ble.taiya.STATE_GATT_CONNECTED_ERROR")) {
            Logger.warn("Ble 设备连接失败。。。");
            setConnectIconVisible(false);
            sendConnectBroadcast(currentMac);
        } else if (action.equals("com.changhewulian.ble.taiya.STATE_GATT_DISCONNECTED")) {
            Logger.warn("Ble 设备连接断开重连....:" + currentMac);
            // Clearing the app MAC makes the MAC comparison in switchDevice differ, so selecting
            // the vehicle again goes back through handleMacChange.
            app.setCurrentMac("");
            setConnectIconVisible(false);
            if (reconnectHandler == null) {
                reconnectHandler = new Handler();
            }
            // 延时15秒重连
            reconnectHandler.postDelayed(new Runnable() {
                // The retry reads the field currentMac when it runs, so a vehicle switch within
                // those 15 seconds retries the new MAC. A MAC that is not 12 characters long is
                // not sent, but the attempt is still counted.
                @Override
                public void run() {
                    // 发送重连广播
                    if (!StringUtils.isEmpty(currentMac) && currentMac.length() == 12) {
                        // 待连接的mac地址合法, 发送广播进行连接
                        sendConnectBroadcast(currentMac);
                    }
                    reconnectCount++;
                    Logger.error("TyhomeActivity重连次数-----------------" + reconnectCount);
                }
            }, 15000);
        } else if (action.equals("com.changhewulian.ble.taiya.STATE_GATT_CONNECTED")) {
            Logger.warn("Ble 设备已连接...");
            // A successful connection resets the retry count and shows the icon.
            reconnectCount = 0;
            setConnectIconVisible(true);
        } else if (action.equals("com.changhewulian.ble.taiya.STATE_GATT_CONNECTEDING")) {
            Logger.warn("Ble 设备连接中...");
            setConnectIconVisible(false);
        }
    }

    private void setConnectIconVisible(boolean visible) {
        if (visible) {
            connectIcon.setVisibility(View.VISIBLE);
        } else {
            connectIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the views of the vehicle's slot family to an empty state ("---" pressure, "--"
     * temperature, white text, icons hidden). It also hides the hint and connect icon and restores
     * voiceOn from the global switch.
     */
    private void resetMotorView(MotorDetial motorDetial) {
        Logger.error("切换设备时候，需要初始化相应设备界面的数据");
        voiceOn = app.isVoiceAlarmOn();
        // Pending keys and the playlist are dropped only when the last built playlist is
        // non-empty. With nothing queued, the sets are left as they are.
        if (voiceQueue != null && !voiceQueue.isEmpty()) {
            CollectionUtils.clearSet(fastLeakKeys);
            CollectionUtils.clearSet(superLowKeys);
            CollectionUtils.clearSet(lowKeys);
            CollectionUtils.clearSet(highKeys);
            CollectionUtils.clearSet(tempKeys);
            CollectionUtils.clearSet(connectKeys);
            CollectionUtils.clearSet(powerKeys);
            voiceQueue.clear();
            Logger.error("mArraylist的情况：清空mArraylist:" + voiceQueue.size());
            soundPlayer.clearPlaylist(voiceQueue);
        }
        voiceStatus.setVisibility(View.GONE);
        connectIcon.setVisibility(View.GONE);

        // Type 4 resets slots 0 to 3 and types 1 to 3 reset slots 4 and 5; other types reset no
        // slot.
        if (motorDetial.getType() == 4) {
            carRealtime.setVisibility(View.VISIBLE);
            motorRealtime.setVisibility(View.GONE);
            for (int i = 0; i < 4; i++) {
                tyreLayouts.get(i).setBackground(getResources().getDrawable(R.mipmap.back_tyre_normal));
                pressTexts.get(i).setText("---");
                pressTexts.get(i).setTextColor(getResources().getColor(R.color.text_color_pure_white));
                tireErrorImages.get(i).setVisibility(View.INVISIBLE);
                pressUnitTexts.get(i).setTextColor(getResources().getColor(R.color.text_color_pure_white));
                tempTexts.get(i).setTextColor(getResources().getColor(R.color.text_color_pure_white));
                tempTexts.get(i).setText("--");
                tempUnitTexts.get(i).setTextColor(getResources().getColor(R.color.text_color_pure_white));
                electricImages.get(i).setVisibility(View.GONE);
                tyreImages.get(i).setVisibility(View.GONE);
                tempErrorImages.get(i).setVisibility(View.GONE);
                sensorErrorImages.get(i).setVisibility(View.GONE);
                tempWarnImages.get(i).setVisibility(View.GONE);
                locationTexts.get(i).setTextColor(getResources().getColor(R.color.text_color_pure_white));
                errorMsgTexts.get(i).setVisibility(View.INVISIBLE);
            }
        }
        if (motorDetial.getType() == 3 || motorDetial.getType() == 2 || motorDetial.getType() == 1) {
            carRealtime.setVisibility(View.GONE);
            motorRealtime.setVisibility(View.VISIBLE);
            for (int i = 4; i < 6; i++) {
                tyreLayouts.get(i).setBackground(getResources().getDrawable(R.mipmap.back_tyre_normal));
                pressTexts.get(i).setText("---");
                pressTexts.get(i).setTextColor(getResources().getColor(R.color.text_color_pure_white));
                tireErrorImages.get(i).setVisibility(View.INVISIBLE);
                pressUnitTexts.get(i).setTextColor(getResources().getColor(R.color.text_color_pure_white));
                tempTexts.get(i).setTextColor(getResources().getColor(R.color.text_color_pure_white));
                tempTexts.get(i).setText("--");
                tempUnitTexts.get(i).setTextColor(getResources().getColor(R.color.text_color_pure_white));
                electricImages.get(i).setVisibility(View.GONE);
                tyreImages.get(i).setBackground(getResources()
                        .getDrawable(R.mipmap.icon_tyre_front_normal));
                tempErrorImages.get(i).setVisibility(View.GONE);
                sensorErrorImages.get(i).setVisibility(View.GONE);
                tempWarnImages.get(i).setVisibility(View.GONE);
                locationTexts.get(i).setTextColor(getResources().getColor(R.color.text_color_pure_white));
                errorMsgTexts.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    // 设置快速泄气初始值
    private Runnable baselineTask = new Runnable() {
        // Reposts itself before doing its work, so it runs every 15 seconds until removeCallbacks
        // cancels it. Each run copies the latest pressures into the baselines. Since a baseline is
        // at most about 15 seconds old, only a drop of 30 within roughly one interval counts: a
        // tyre losing one unit per second never triggers the fast-leak alarm.
        @Override
        public void run() {
            // 每隔15秒更新一次“基准压力”
            baselineHandler.postDelayed(this, resetInterval);
            frontBaseline = frontPressure;
            rearBaseline = rearPressure;
            lfBaseline = lfPressure;
            rfBaseline = rfPressure;
            lrBaseline = lrPressure;
            rrBaseline = rrPressure;
            Logger.debug("---设置快速泄气初始值---" + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
                    + "---Front---" + frontBaseline + "---Rear---" + rearBaseline);
        }
    };

    // 判断是否断线
    private Runnable disconnectTask = new Runnable() {
        // Also reposts itself first, every ten minutes, and then runs checkConnections with the
        // current time.
        @Override
        public void run() {
            // 每隔10分钟检测一次
            disconnectHandler.postDelayed(this, disconnectTimeout);
            Logger.error("-----监测接收器是否断线-----时间-----" + System.currentTimeMillis());
            checkConnections(System.currentTimeMillis());
        }
    };

    /**
     * soundPlayer calls this when the playlist ends. It hides the hint, empties the queue and
     * reopens the gate so the next reading with pending keys can start a new playlist.
     */
    @Override
    public void onPlaylistFinished() {
        // 播报完成后，更新UI状态
        voiceStatus.setVisibility(View.GONE);
        if (!voiceQueue.isEmpty()) {
            voiceQueue.clear();
        }
        finalAlertPlayed = false;
    }

    //权限申请
    private PermissionListener permissionCallback = new PermissionListener() {
        // A grant needs no action; only a denial for request code 200, the code onResume uses,
        // shows a toast.
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 200) {
                ToastUtils.show(MainActivity3.this, R.string.toast_permission_locaiton_failure);
            }
        }
    };
}
