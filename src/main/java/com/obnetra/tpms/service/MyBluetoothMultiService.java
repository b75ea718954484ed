/*
 * Runs in the background as an Android service that connects to one BLE tire-pressure receiver,
 * reads and restores the four wheel sensor IDs, enables notifications, writes pressure limits, and
 * turns real-time notifications into TireData events and sound alarms. Work comes in through local
 * broadcasts handled by stateReceiver, through EventBus events, and through the GATT callback.
 * Each write or read started here is continued in onCharacteristicWrite or onCharacteristicRead,
 * which pick the next step from shared boolean flags, so one chained sequence relies on the
 * previous one having finished. After a connection the order is: service discovery, one-by-one ID
 * reads, notification descriptors, then the four limit writes. Two handler timers run alongside:
 * one copies pressures every 15 s, the other checks every 10 minutes whether each wheel still
 * reports.
 */
package com.obnetra.tpms.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.obnetra.tpms.sound.PlaybackListener;
import com.obnetra.tpms.sound.SoundPlayer;
import com.obnetra.tpms.base.TpmsApplication;
import com.obnetra.tpms.bean.LearnIdGoneEvent;
import com.obnetra.tpms.bean.LocationGoneEvent;
import com.obnetra.tpms.bean.PressureBalanceEvent;
import com.obnetra.tpms.bean.SensorLoseEvent;
import com.obnetra.tpms.bean.TireData;
import com.obnetra.tpms.constant.BleUuids;
import com.obnetra.tpms.common.constant.DeviceTypes;
import com.obnetra.tpms.util.CollectionUtils;
import com.obnetra.tpms.util.DateUtils;
import com.obnetra.tpms.util.EventBusUtils;
import com.obnetra.tpms.util.HexCodec;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.PrefsUtils;
import com.obnetra.tpms.util.SetUtils;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PlaybackListener so the SoundPlayer can report the end of a playlist through
 * onPlaylistFinished, which clears playing and lets buildAlarmPlaylist start the next one.
 */
public class MyBluetoothMultiService extends Service implements PlaybackListener {

    private static final String TAG = MyBluetoothMultiService.class.getSimpleName();//用于输出日志调试
    private SoundPlayer audioPlayer;//音频播放器
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private Context context;
    private Handler handler;//用于延时开启实时数据通知
    /**
     * Mirrored into app.setBleConnectState on every change; checkConnectionTimeouts reads the
     * app's copy, not this field.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;//用来跟踪当前设备的连接状态

    private BluetoothGattService gattService;
    private BluetoothGattCharacteristic realTimeCharacteristic;
    private BluetoothGattCharacteristic statusCharacteristic;
    /**
     * Filled by discoverCharacteristics with the four wheel-ID characteristics and drained from
     * the end by processNextCharacteristic, one read per onCharacteristicRead callback.
     */
    private List<BluetoothGattCharacteristic> pendingCharacteristics;//待读取的轮胎id特征

    /**
     * Holds the same four ID characteristics but is never drained, so a tire swap can re-read them
     * all by copying this list into remainingCharacteristics.
     */
    private List<BluetoothGattCharacteristic> allCharacteristics;

    /**
     * Work list for re-reading the wheel IDs after a tire swap; writeNextTireCharacteristic drains
     * it from the end.
     */
    private List<BluetoothGattCharacteristic> remainingCharacteristics;

    /**
     * The four limit fields hold the values actually written as UINT16: a standard pressure scaled
     * by a factor plus 100. For example, a standard of 240 with factor 1.25 gives 400.
     */
    private int frontUpperLimit;

    private int frontLowerLimit;

    private int rearUpperLimit;

    private int rearLowerLimit;

    private Map<UUID, Integer> settingValues;

    private boolean descriptorEnabled = false;//确定描述符是否已经写入
    private boolean reservedFlag = false;
    private boolean spareFlag = false;
    private boolean leftFrontRestoring = false;//恢复左前的id,原始id为0
    private boolean rightFrontRestoring = false;
    private boolean leftRearRestoring = false;
    private boolean rightRearRestoring = false;
    /**
     * True when only one axle's pair of limits is written; onCharacteristicWrite then stops after
     * the front lower limit instead of going on to the rear pair.
     */
    private boolean singleAxleWrite = false;
    /**
     * These four flags form the limit-write chain in onCharacteristicWrite; each step clears its
     * own flag before setting the next, so at most one is set and it names the write whose result
     * is awaited.
     */
    private boolean frontUpperPending = false;//判断前胎压上限是否写入成功
    private boolean frontLowerPending = false;//判断前胎压下限是否写入成功
    private boolean rearUpperPending = false;//判断后胎压上限是否写入成功
    private boolean rearLowerPending = false;//判断后胎压下限是否写入成功

    /**
     * Maps setting UUID to value. Each write result removes its entry and writePressureSettings
     * sends the next one until the map is empty.
     */
    private Map<UUID, Integer> pendingPressureSettings;
    /**
     * Maps wheel-ID UUID to the hex ID string for a tire swap; one entry is consumed per
     * successful write.
     */
    private Map<UUID, String> pendingTireChanges;
    private boolean descriptorPending = false;//描述符写入完成后开始写入胎压上下限
    private boolean running = true;//用于跟踪蓝牙服务是否在运行
    private boolean tireChangePending = false;//用于跟踪轮胎id分配更改是否挂起
    private boolean learnMode = false;//跟踪设备是否处于学习模式。
    /**
     * Set false at learn start and back to true by onLearnIdReceived, so only the first matching
     * ID triggers a learn write.
     */
    private boolean learnIdle = true;//为false时才在实时数据中捕捉要学习的id
    private boolean learnZeroPending = false;
    private boolean learnWritePending = false;
    private boolean restoreDefaultPending = false;//跟踪在一次学习失败后是否需要将初始id恢复为默认值。
    private boolean writingTires = false;//轮胎交换后是否正在依次读取id

    private boolean settingPending = false;//胎压参数设置是否进行中
    private boolean unusedFlag = false;
    private boolean readPendingTire = false;//用于跟踪轮胎上的read操作是否挂起
    private boolean frontReadPending = false;//表明是否挂起的前轮操作
    private boolean rearReadPending = false;//表明是否挂起的后轮操作

    private int tireIndex;//当前正在学习的轮胎(LF=0，RF=1，LR=2，RR=3，未指定=-1)
    /**
     * Characteristic that receives the zeroing write at learn start and then the captured or
     * restored ID.
     */
    private UUID learnUuid;//位置
    /**
     * ID taken from the learn or recover broadcast; the recover path writes it back to learnUuid
     * and saves it after confirmation.
     */
    private String tireId;
    /**
     * Last ID captured by the high/low pressure check on real-time data; saved under tireIndex
     * once its write is confirmed.
     */
    private String learnedId;
    private String deviceAddress;//用于跟踪连接设备的地址
    private String deviceType = "G1"; //蓝牙设备类型默认是G1

    private TpmsApplication app;

    /**
     * Saved IDs read from preferences when the receiver reports "00000000" for a wheel; they are
     * written back and, once confirmed, stored in the app.
     */
    private String leftFrontSavedId;
    private String leftRearSavedId;
    private String rightFrontSavedId;
    private String rightRearSavedId;
    /**
     * Learn detection: an ID is captured once it has been seen above 180 in one packet and below
     * 160 in another, in either order. Both sets are cleared on every learn start or recover.
     */
    private HashSet<String> seenHighIds = new HashSet<>();

    private HashSet<String> seenLowIds = new HashSet<>();
    private Intent resultIntent;
    private boolean playing = false;
    /**
     * Time in ms of the last real-time packet whose ID matches each wheel's assigned ID. It stays
     * 0 until the first match, so a wheel never seen is flagged on the first timeout check.
     */
    private long lfLastSeen;
    private long rfLastSeen;

    private long lrLastSeen;

    private long rrLastSeen;
    /**
     * Ten minutes in ms; it is both the period of the check task and the silence allowed per
     * wheel.
     */
    private final long connectionTimeout = 600000;
    private final long refreshInterval = 15000;
    private final long readDelay = 30;
    private int lfPressure;
    private int rfPressure;

    private int lrPressure;

    private int rrPressure;//胎压
    /**
     * Snapshot of each wheel's pressure, taken by pressureTask every refreshInterval.
     */
    private int lfPressurePrev;
    private int rfPressurePrev;
    private int lrPressurePrev;
    private int rrPressurePrev;
    protected Handler delayHandler;
    /**
     * Alarm names collected per category; buildAlarmPlaylist turns each into "<name>.ogg" and
     * clears all sets when it starts playback.
     */
    private Set<String> highPressureSounds = new HashSet<>();//用于保存高压异常内容
    private Set<String> lowPressureSounds = new HashSet<>();//用于保存低压异常内容
    private Set<String> highTempSounds = new HashSet<>();//用于保存高温异常内容
    private Set<String> lowTempSounds = new HashSet<>();//用于保存低温异常内容
    private Set<String> leakSounds = new HashSet<>();//用于保存快速泄露异常内容
    private Set<String> otherSounds = new HashSet<>();//其余异常

    private Set<String> connectFailSounds = new HashSet<>();//传感器信号异常内容
    /**
     * Replaced with a new synchronized list on every buildAlarmPlaylist call and handed to the
     * SoundPlayer.
     */
    private List<String> playlist = new ArrayList<>();//播音队列内容

    /**
     * Per-wheel results of the last timeout check; all four are sent together in SensorLoseEvent.
     */
    private boolean lfConnectFailed = false;//左前 传感器是否信号异常
    private boolean rfConnectFailed = false;//右前 传感器是否信号异常
    private boolean lrConnectFailed = false;//左后 传感器是否信号异常
    private boolean rrConnectFailed = false;//右后 传感器是否信号异常

    /**
     * Only read in this class; when false, learn writes requested through LearnIdGoneEvent are
     * skipped.
     */
    private boolean learnEnabled = true;//启用学习

    /**
     * 胎压刷新定时器
     */
    private Handler pressureHandler;
    /**
     * Reschedules itself before doing anything else, so it keeps running every refreshInterval
     * until onDestroy removes it.
     */
    private Runnable pressureTask = new Runnable() {

        @Override
        public void run() {
            pressureHandler.postDelayed(this, refreshInterval);//15秒执行一次
            // Keeps the previous reading of each wheel for comparison with the next period.
            lfPressurePrev = lfPressure;
            rfPressurePrev = rfPressure;
            lrPressurePrev = lrPressure;
            rrPressurePrev = rrPressure;
        }
    };

    /**
     * 刷新蓝牙连接
     */
    private Handler connectionHandler;
    /**
     * Reschedules itself before checking, so an exception in a later step cannot keep the next
     * check from being queued; onDestroy removes it.
     */
    private Runnable connectionCheckTask = new Runnable() {

        @Override
        public void run() {
            connectionHandler.postDelayed(this, connectionTimeout);
            long currentTime = System.currentTimeMillis();
            Logger.error("-----监测接收器是否断线-----时间-----" + currentTime);
            checkConnectionTimeouts(currentTime);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before context and the handlers exist; it only needs getSystemService.
        initBluetooth();
        context = this;
        // Handler() binds to the thread running onCreate, so the delayed real-time notification
        // enable in processNextCharacteristic runs on that thread.
        handler = new Handler();
        settingValues = new HashMap<>();
        pendingPressureSettings = new HashMap<>();
        pendingTireChanges = new HashMap<>();
        pendingCharacteristics = new ArrayList<>();//队列

        allCharacteristics = new ArrayList<>();

        remainingCharacteristics = new ArrayList<>();
        audioPlayer = new SoundPlayer(context);
        audioPlayer.setListener(this);
        app = TpmsApplication.getInstance();
        Logger.error("1----ble注册了eventbus-----" + app.getMacAddress());
        dataDao = DaoSessionManager.getInstance();

        // Only the connect, single-axle, standard, learn and recover actions have a branch in
        // stateReceiver; the other registered actions reach it and fall through with no effect.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.changhewulian.ble.taiya.ACTION_GATT_CONNECTED");
        filter.addAction("com.changhewulian.ble.taiya.ACTION_SET_FTYVALUE");//轮胎压 前轮 广播
        filter.addAction("com.changhewulian.ble.taiya.ACTION_SET_BTYVALUE");//轮胎压 后轮 广播

        filter.addAction("com.changhewulian.ble.taiya.ACTION_SET_FTYVALUE_SINGLE");//轮胎压 前轮 广播
        filter.addAction("com.changhewulian.ble.taiya.ACTION_SET_BTYVALUE_SINGLE");//轮胎压 后轮 广播
        filter.addAction("com.changhewulian.ble.taiya.ACTION_SET_STAND_TYVALUE");//轮胎压 前后轮 广播
        filter.addAction("com.changhewulian.ble.taiya.ACTION_SET_WENDUVALUE");//轮胎温 广播
        filter.addAction("com.changhewulian.ble.taiya.ACTION_CHANGELUNTAI_ID");//交换 轮胎 广播
        filter.addAction("com.changhewulian.ble.taiya.ACTION_LEARNMODE_ID");//开启 学习 广播
        filter.addAction("com.changhewulian.ble.taiya.ACTION_RECOVER_LEARN_ID");//学习不成功 恢复默认
        filter.addAction("com.changhewulian.ble.taiya.ACTION_PLAY_MEDIA_START");
        filter.addAction("com.changhewulian.ble.taiya.ACTION_PLAY_MEDIA_STOP");
        // From Android 13 the receiver is registered as not exported through the flag; older
        // versions restrict senders with a permission named after the package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);//注册广播
        } else {
            registerReceiver(stateReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);//注册广播
        }
        Logger.error("----ble连接服务----打开了-----");
        //注册EventBus
        EventBusUtils.registerEventBus(this);
        Logger.error("3----ble注册了eventbus-----" + app.getMacAddress());

        //刷新胎压
        pressureHandler = new Handler();
        // The first run comes after 15 s; each run schedules the next.
        pressureHandler.postDelayed(pressureTask, refreshInterval);

        //刷新连接
        connectionHandler = new Handler();
        // The first timeout check comes 10 minutes after the service is created.
        connectionHandler.postDelayed(connectionCheckTask, connectionTimeout);
    }

    /**
     * 监测接收器是否断线，10分钟没有接收到数据则提醒
     *
     * @param currentTime 系统时间
     */
    private void checkConnectionTimeouts(long currentTime) {
        // Runs only while the app reports STATE_CONNECTED. A wheel whose last packet is at least
        // connectionTimeout old gets its "<wheel>ConnectFail" name added and its flag set, while a
        // fresh wheel has both cleared. For example, a check at 1,000,000 ms with lfLastSeen at
        // 300,000 gives 700,000 ≥ 600,000, so LF fails.
        if (app.getBleConnectState() == BluetoothProfile.STATE_CONNECTED) {//是否连接
            Logger.info("---接收器是否失联---" + DateUtils.formatDate(currentTime, "HH:mm:ss") + "--LF--" + DateUtils.formatDate(lfLastSeen, "HH:mm:ss") + "--RF--" + DateUtils.formatDate(rfLastSeen, "HH:mm:ss") + "--LR--" + DateUtils.formatDate(lrLastSeen, "HH:mm:ss") + "--RR--" + DateUtils.formatDate(rrLastSeen, "HH:mm:ss"));
            // Only whether this is nonzero is used; it ends up holding the number (1 to 4) of the
            // last failing wheel.
            int lostTire = 0;

            if ((currentTime - lfLastSeen) < connectionTimeout) {

                SetUtils.remove(connectFailSounds, "LFConnectFail");
                lfConnectFailed = false;
            } else {
                Logger.debug("---111111---");
                SetUtils.add(connectFailSounds, "LFConnectFail");
                lfConnectFailed = true;
                lostTire = 1;
            }
            if ((currentTime - rfLastSeen) < connectionTimeout) {
                SetUtils.remove(connectFailSounds, "RFConnectFail");
                rfConnectFailed = false;
            } else {
                Logger.debug("---111222---");
                SetUtils.add(connectFailSounds, "RFConnectFail");
                rfConnectFailed = true;
                lostTire = 2;
            }
            if ((currentTime - lrLastSeen) < connectionTimeout) {
                SetUtils.remove(connectFailSounds, "LRConnectFail");
                lrConnectFailed = false;
            } else {
                Logger.debug("---111333---");
                SetUtils.add(connectFailSounds, "LRConnectFail");
                lrConnectFailed = true;
                lostTire = 3;
            }
            if ((currentTime - rrLastSeen) < connectionTimeout) {
                SetUtils.remove(connectFailSounds, "RRConnectFail");
                rrConnectFailed = false;
            } else {
                Logger.debug("---111444---");
                SetUtils.add(connectFailSounds, "RRConnectFail");
                rrConnectFailed = true;
                lostTire = 4;
            }
            // Any remaining connection-fail name starts an alarm, even when every other category
            // is empty.
            if (!CollectionUtils.isSetEmpty(connectFailSounds)) {
                buildAlarmPlaylist();
            }

            // One event carries all four flags and is sent only when at least one wheel failed in
            // this check.
            if (lostTire != 0) {
                EventBus.getDefault().post(new SensorLoseEvent(1, lfConnectFailed, rfConnectFailed, lrConnectFailed, rrConnectFailed, "信号异常"));
            }
        }

    }

    /**
     * 改变设置的轮胎位置
     *
     * @param changeEvent
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void recevieEventChangLocationGone(LocationGoneEvent changeEvent) {
        // Only events with receive status 0 start a swap. The event's map replaces
        // pendingTireChanges and the first write is sent here; the rest follow from
        // onCharacteristicWrite.
        if (changeEvent.getReceiveStatus() == 0) {
            Logger.error("---------蓝牙服务收到--------交换轮胎事件--------");
            pendingTireChanges = changeEvent.getChange();
            tireChangePending = true;
            writeTireChangeValues();
        }
    }

    /**
     * 学习ID
     *
     * @param idEvent
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void recevieEventLearnIDGone(LearnIdGoneEvent idEvent) {
        Logger.info("+++++++++++蓝牙服务收到--------学习ID事件--------" + idEvent.toString());
        if (idEvent == null) {
            return;
        }
        Logger.info("---------蓝牙服务收到--------学习ID事件--------" + idEvent.toString());

        // The ID is written straight to the given characteristic without setting any pending flag,
        // so its write result is handled by whichever branch of onCharacteristicWrite matches the
        // flags set at that moment.
        UUID resultUuid = idEvent.getUuid();
        String resultId = idEvent.getLearnId();
        if (learnEnabled) {
            writeValue(resultId, resultUuid);
        }

    }

    /**
     * 更改轮胎压标准
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void recevieEventChange_PRESSURE_BALANCE(PressureBalanceEvent event) {
        Logger.error("蓝牙收到——————————————————更改轮胎压标准");
        // This local map shadows the settingValues field, which stays untouched. New entries are
        // merged into pendingPressureSettings, so a key that is already pending takes the newer
        // value and is written once.
        Map<UUID, Integer> settingValues = event.getValue();
        if (settingValues != null) {
            pendingPressureSettings.putAll(settingValues);
            Logger.error("蓝牙收到——————————————————移除设置成功的对象，更改前轮胎压标准:" + pendingPressureSettings.toString());
            settingPending = true;
            writePressureSettings(pendingPressureSettings);
        }
    }

    /**
     * 向特征写入数据接口（延时）
     *
     * @param value Hex值，8个字符
     */
    private void writeValueDelayed(final String value, final UUID uuid, long timedelay) {
        // Created on first use on the calling thread; later delayed writes reuse it.
        if (delayHandler == null) {
            delayHandler = new Handler();
        }
        // Used to retry a failed write after a pause; the retry's result comes back through
        // onCharacteristicWrite just like the first attempt.
        delayHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                writeValue(value, uuid);
            }

        }, timedelay);
    }

    /**
     * 向特征写入数据接口
     *
     * @param value Hex值，8个字符
     */
    private boolean writeValue(final String value, UUID uuid) {
        // Returns true only when the write was queued. Learn-mode callers store this result in
        // their pending flag, so a false result leaves that flag cleared and no confirmation is
        // awaited.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.warn("writeValue2Characteristic-----BluetoothAdapter not initialized");
            return false;
        }
        if (gattService == null) {
            return false;
        }

        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(uuid);
        if (characteristic == null) {
            return false;
        }
        Logger.debug("---将要写入的数值---" + value + "---UUID---" + uuid);
        // The hex string is decoded to bytes in written order, so an 8-character ID becomes four
        // bytes.
        characteristic.setValue(HexCodec.decodeHex(value));
        boolean written = bluetoothGatt.writeCharacteristic(characteristic);
        Logger.warn("writeValue2Characteristic-----" + written);
        return written;
    }

    /**
     * 向特征写入胎压数据接口（延时）
     *
     * @param value 胎压设置值
     */
    private void writeSettingDelayed(final int value, final UUID uuid, long timedelay) {
        if (delayHandler == null) {
            delayHandler = new Handler();
        }
        delayHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                writeSettingValue(value, uuid);
            }

        }, timedelay);
    }

    /**
     * 向特征写入胎压数据接口
     *
     * @param value 胎压设置值
     */
    private void writeSettingValue(final int value, UUID uuid) {
        // The queue result of writeCharacteristic is ignored here; success or failure is only seen
        // in onCharacteristicWrite, which retries limit steps.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.warn("writeSettingValue2Characteristic-----BluetoothAdapter not initialized");
            return;
        }
        if (gattService == null) {
            return;
        }

        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(uuid);
        if (characteristic == null) {
            return;
        }
        Logger.debug("-----将要写入setting的数值----" + value);
        // UINT16 at offset 0 is stored low byte first, so 400 (0x0190) goes out as the bytes 0x90,
        // 0x01; hexToPressure reverses this order when the value is read back.
        characteristic.setValue(value, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
        bluetoothGatt.writeCharacteristic(characteristic);
        Logger.warn("writeSettingValue2Characteristic-----true");
    }

    /**
     * (整车)写入前后轮胎压上下限
     */
    private void calculateAllLimits() {
        // With a standard of 240, the upper limit is (int)300.0 + 100 = 400 and the lower is
        // (int)180.0 + 100 = 280. The cast truncates, so 241 gives (int)301.25 + 100 = 401.
        singleAxleWrite = false;
        Logger.error("计算出前后轮最终的胎压上下限，准备写入");
        int standFront = app.getFrontStandardKpa();
        int standRear = app.getRearStandardKpa();
        Logger.error("原始轮胎压--front--" + standFront + "----原始轮胎压--behind--" + standRear);
        frontUpperLimit = (int) (standFront * 1.25) + 100;
        frontLowerLimit = (int) (standFront * 0.75) + 100;
        rearUpperLimit = (int) (standRear * 1.25) + 100;
        rearLowerLimit = (int) (standRear * 0.75) + 100;

        // A new chain starts only when no limit write is awaited. If one is in flight, the new
        // values are still stored in the fields, and the steps not yet sent use them.
        if (!frontUpperPending && !frontLowerPending && !rearUpperPending && !rearLowerPending) {
            frontUpperPending = true;
            // Only the front upper limit is sent here; onCharacteristicWrite chains front lower,
            // rear upper and rear lower.
            writeSettingValue(frontUpperLimit, BleUuids.uuidCb09);
        }
    }

    /**
     * 写入单个后轮胎压上下限
     */
    private void calculateRearLimits() {
        // Rear only: the chain starts at the rear upper write and ends after rear lower, because
        // the rear branches never look at singleAxleWrite.
        singleAxleWrite = true;
        Logger.error("计算出后轮最终的胎压上下限，准备写入");
        int standRear = app.getRearStandardKpa();
        Logger.error("原始轮胎压--behind--" + standRear);
        rearUpperLimit = (int) (standRear * 1.25) + 100;
        rearLowerLimit = (int) (standRear * 0.75) + 100;
        if (!frontUpperPending && !frontLowerPending && !rearUpperPending && !rearLowerPending) {
            rearUpperPending = true;
            writeSettingValue(rearUpperLimit, BleUuids.uuidCb0B);
        }
    }

    /**
     * 写入单个前轮胎压上下限
     */
    private void calculateFrontLimits() {
        // Front only: singleAxleWrite makes the chain stop after the front lower write, and that
        // branch then resets the flag.
        singleAxleWrite = true;
        Logger.error("计算出前轮最终的胎压上下限，准备写入");
        int standFront = app.getFrontStandardKpa();
        Logger.error("原始轮胎压--front--" + standFront);
        frontUpperLimit = (int) (standFront * 1.25) + 100;
        frontLowerLimit = (int) (standFront * 0.75) + 100;

        if (!frontUpperPending && !frontLowerPending && !rearUpperPending && !rearLowerPending) {
            frontUpperPending = true;
            writeSettingValue(frontUpperLimit, BleUuids.uuidCb09);
        }
    }

    /**
     * 初始化BLE设备
     *
     * @return 初始化成功返回true，否则false
     */
    public boolean initBluetooth() {
        // Returns false and leaves bluetoothAdapter null when either lookup fails; the write, read
        // and connect methods then bail out on the null adapter.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Logger.warn("BluetoothManager 初始化失败");
            return false;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Logger.warn("获取buleAdapter 失败");
            return false;
        }
        return true;
    }

    /**
     * 所选车辆的胎压上下限
     */
    private void loadDefaultLimits() {
        // Unlike the broadcast handlers, this uses per-axle percentages from the app and rounds
        // instead of truncating; -1 (no standard set) falls back to 240. With both percentages at
        // 0.25, 240 gives round(300) + 100 = 400 upper and round(180) + 100 = 280 lower.
        int standFront = app.getFrontStandardKpa();
        int standRear = app.getRearStandardKpa();
        PrefsUtils.getInt(app, "PRESSURE_DIFFENT_VALUE_DEFAULT");
        if (standFront == -1) {
            standFront = 240;
        }
        if (standRear == -1) {
            standRear = 240;
        }
        frontUpperLimit = Math.round(standFront * (1 + app.getMaxPercentFront())) + 100;
        frontLowerLimit = Math.round(standFront * (1 - app.getMinPercentFront())) + 100;
        rearUpperLimit = Math.round(standRear * (1 + app.getMaxPercentRear())) + 100;
        rearLowerLimit = Math.round(standRear * (1 - app.getMinPercentRear())) + 100;
    }

    /**
     * 清除BluetoothGatt缓存
     *
     * @param gatt
     * @return
     */
    public boolean refreshGatt(BluetoothGatt gatt) {
        // Calls BluetoothGatt's hidden refresh method through reflection to drop cached services.
        // It returns false for a null gatt or any exception, including the method being absent.
        if (gatt != null) {
            try {
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return ((Boolean) refresh.invoke(gatt)).booleanValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Address from the last ACTION_GATT_CONNECTED broadcast; it is reused to reconnect when a
     * connection callback reports a non-success status.
     */
    private String connectedAddress;
    /**
     * Every GATT result arrives here. The write and read handlers continue whichever sequence the
     * service's flags describe.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any non-success status, whatever newState says, goes to the reconnect branch.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String connectDate = DateUtils.formatDate(System.currentTimeMillis(), "yyyy年MM月dd日 HH:mm:ss");
                Logger.error(connectDate + "-----mGattCallback-----" + newState);
                if (newState == BluetoothProfile.STATE_CONNECTED) {//连接成功,接着查找设备中的可提供服务
                    connectionState = BluetoothProfile.STATE_CONNECTED;
                    app.setBleConnectState(connectionState);
                    String address = gatt.getDevice().getAddress();
                    if (bluetoothGatt != null) {
                        // Colons are stripped, so the app stores the address as one run of hex
                        // pairs; onCharacteristicRead later uses this form as the prefix of the
                        // preference keys.
                        app.setMacAddress(address.replaceAll(":", ""));
                        try {
                            Logger.error("--------已经延时咯--------");
                            // Blocks this callback for half a second before discovery starts; the
                            // results arrive in onServicesDiscovered.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        bluetoothGatt.discoverServices();//调用该方法，系统会触发onServicesDiscovered()方法
                    }
                    sendAction("com.changhewulian.ble.taiya.STATE_GATT_CONNECTED");
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Logger.error("-------设备连接失败---------");
                    //释放掉GATT对应的连接资源
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
                    app.setBleConnectState(connectionState);
                    // Once closed, the object cannot be reused; a new connection needs connect(),
                    // which creates a fresh BluetoothGatt.
                    bluetoothGatt.close();
                    sendAction("com.changhewulian.ble.taiya.STATE_GATT_DISCONNECTED");
                } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                    Logger.error("onCharacteristicChanged----！！！！！！！！！---设备连接中---------");
                }
            } else {

                Logger.error("133---------连接蓝牙回调失败--------重连");
                // The cache is cleared and the old object closed before connect builds a fresh one
                // for connectedAddress; connect returns false if that address is still null.
                refreshGatt(bluetoothGatt);
                bluetoothGatt.close();
                connect(connectedAddress);


            }
        }

        /**
         * 发现服务回调，status=GATT_SUCCESS时解析特征
         */

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Logger.warn("-------发现ble--services--回调成功--");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Records the characteristics and starts the chain of wheel-ID reads.
                discoverCharacteristics(gatt);
            } else {
                Logger.warn("onServicesDiscovered received: " + status);
            }
        }

        /**
         * 当监听信息发生变化时调用，getvalue()获取发生变化的数据，uuid对应数据的uuid
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic != null && characteristic.getValue() != null) {
                Logger.error("onCharacteristicChanged:" + StringUtils.bytesToHex(characteristic.getValue()).toUpperCase());
                if (!StringUtils.isEmpty(characteristic.getUuid().toString())) {
                    if (BleUuids.uuidCb01.equals(characteristic.getUuid())) {
                        Logger.info("---------实时数据------------");
                        byte[] spBytes = characteristic.getValue();
                        String dateHex = StringUtils.bytesToHex(spBytes).toUpperCase();
                        // A real-time packet must be 7 bytes (14 hex chars); packets of other
                        // lengths are only logged and produce no event.
                        if (dateHex.length() != 14) {
                            Logger.debug("----real-time----wrong characteristic-----" + StringUtils.bytesToHex(spBytes));
                        } else {
                            // Layout: chars 0–7 are the sensor ID, 8–9 the raw temperature, 10–11
                            // a flag byte, and 12–13 the low pressure byte.
                            String tireId = dateHex.substring(0, 8);
                            String realData = dateHex.substring(8, dateHex.length());
                            int rawTemperature = Integer.parseInt(realData.substring(0, 2), 16);
                            String statusBits = StringUtils.toPaddedBinary(realData.substring(2, realData.length()));
                            Logger.debug("----hahahreal-time----wrong characteristic-----" + statusBits);
                            // Example realData "5A0164": the temperature is 0x5A = 90, minus 50,
                            // giving 40.
                            int temperature = rawTemperature - 50;
                            int temperatureAlarm = Integer.parseInt(statusBits.substring(4, 5));
                            Integer.parseInt(statusBits.substring(5, 6));
                            // Battery comes from the status bits at index 6 and after, read as
                            // binary, minus 100 and clamped at 0.
                            int battery = Integer.valueOf(statusBits.substring(6, statusBits.length()), 2) - 100 >= 0 ?
                                    Integer.valueOf(statusBits.substring(6, statusBits.length()), 2) - 100 : 0;
                            String flagsHex = realData.substring(2, realData.length() - 2);
                            String pressureLowHex = realData.substring(4, realData.length());
                            // The low two bits of the flag byte are the high bits of a 10-bit
                            // pressure. For "5A0164": (0x01 & 3)·256 + 0x64 = 356, minus 100 gives
                            // 256. Results below 0 become 0.
                            int pressure = (Integer.parseInt(flagsHex, 16) & 3) * 256 + Integer.parseInt(pressureLowHex, 16) - 100 >= 0 ?
                                    (Integer.parseInt(flagsHex, 16) & 3) * 256 + Integer.parseInt(pressureLowHex, 16) - 100 : 0;


                            // Capture runs only while learning and before an ID has been taken
                            // (learnIdle false).
                            if (learnMode && !StringUtils.isEmpty(tireId) && !learnIdle) {
                                //实时压力
                                if (pressure > 180) {
                                    seenHighIds.add(tireId);
                                    Logger.warn("set----application--->>>180---" + tireId);
                                    if (!seenLowIds.isEmpty() && seenLowIds.contains(tireId)) {
                                        Logger.error("set----application-----learnid----180---" + tireId);
                                        learnedId = tireId;
                                        onLearnIdReceived(learnedId);
                                    }
                                } else if (pressure < 160) {
                                    seenLowIds.add(tireId);
                                    Logger.warn("set----application-----<<<160---" + tireId);
                                    if (!seenHighIds.isEmpty() && seenHighIds.contains(tireId)) {
                                        Logger.error("set----application-----learnid----160---" + tireId);
                                        learnedId = tireId;
                                        onLearnIdReceived(learnedId);
                                    }
                                }
                            }

                            // TireData is posted for every valid packet, in learn mode or not;
                            // last-seen times update only for IDs equal to the app's assigned
                            // wheel IDs.
                            TireData tireData = new TireData(tireId, pressure, temperature, temperatureAlarm, System.currentTimeMillis());
                            if (tireId.equals(app.getFrontLeftId())) lfLastSeen = System.currentTimeMillis();
                            if (tireId.equals(app.getFrontRightId())) rfLastSeen = System.currentTimeMillis();
                            if (tireId.equals(app.getRearLeftId())) lrLastSeen = System.currentTimeMillis();
                            if (tireId.equals(app.getRearRightId())) rrLastSeen = System.currentTimeMillis();
                            Log.i("实时蓝牙数据", "ble:" + tireData.toString());
                            EventBusUtils.postEvent(tireData);

                        }

                    }
                }
            }
        }

        //写数据返回结果
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.debug(characteristic.getUuid().toString() + "---write success---status:" + status + "---value:" + StringUtils.bytesToHex(characteristic.getValue()).toUpperCase());
            // The branch is chosen by the first set flag in this order, not by the
            // characteristic's UUID, so a result is credited to the highest pending step. Limit
            // steps retry the same value after 500 ms on failure and otherwise send the next
            // limit.
            if (frontUpperPending) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Logger.debug("--------前-轮--上-限--设置失败---");
                    writeSettingDelayed(frontUpperLimit, BleUuids.uuidCb09, 500);
                } else {
                    frontUpperPending = false;
                    Logger.debug("--------前-轮--上-限--设置成功----开始设置--前-轮--下限--");
                    frontLowerPending = true;
                    writeSettingValue(frontLowerLimit, BleUuids.uuidCb0A);
                }
            } else if (frontLowerPending) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Logger.debug("--------前-轮--下-限--设置失败---");
                    writeSettingDelayed(frontLowerLimit, BleUuids.uuidCb0A, 500);
                } else {
                    frontLowerPending = false;
                    Logger.debug("--------前-轮--下-限--设置成功---开始设置--后轮--上限--");
                    // When only the front axle was requested, the chain ends here and
                    // singleAxleWrite is cleared for the next request.
                    if (!singleAxleWrite) {
                        rearUpperPending = true;
                        writeSettingValue(rearUpperLimit, BleUuids.uuidCb0B);
                    } else {
                        singleAxleWrite = false;
                    }
                }
            } else if (rearUpperPending) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Logger.debug("--------后-轮--上-限--设置失败---");
                    writeSettingDelayed(rearUpperLimit, BleUuids.uuidCb0B, 500);
                } else {
                    rearUpperPending = false;
                    Logger.debug("--------后-轮--上-限--设置成功---开始设置--后-轮--下限--");
                    rearLowerPending = true;
                    writeSettingValue(rearLowerLimit, BleUuids.uuidCb0C);
                }
            } else if (rearLowerPending) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    writeSettingDelayed(rearLowerLimit, BleUuids.uuidCb0C, 500);
                    Logger.debug("--------后--轮--下-限--设置失败---");
                } else {
                    rearLowerPending = false;
                    Logger.debug("--------后--轮--下-限--设置成功---");

                }
            } else if (leftFrontRestoring) {
                // Restoring a zeroed wheel ID: success stores the saved ID in the app and resumes
                // the ID read chain, while failure retries the write after 500 ms. The early
                // returns keep the later branches from also handling this result.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    leftFrontRestoring = false;
                    Logger.debug("--------左前---轮初始ID为0----恢复原始ID成功---");
                    app.setFrontLeftId(leftFrontSavedId);
                    processNextCharacteristic();
                    return;
                } else {
                    writeValueDelayed(leftFrontSavedId, BleUuids.uuidCb05, 500);
                    return;

                }
            } else if (leftRearRestoring) {

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    leftRearRestoring = false;
                    Logger.debug("--------左后---轮初始ID为0----恢复原始ID成功---");
                    app.setRearLeftId(leftRearSavedId);
                    processNextCharacteristic();
                    return;
                } else {
                    writeValueDelayed(leftRearSavedId, BleUuids.uuidCb07, 500);
                    return;

                }
            } else if (rightFrontRestoring) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    rightFrontRestoring = false;
                    Logger.debug("--------右前---轮初始ID为0----恢复原始ID成功---");
                    app.setFrontRightId(rightFrontSavedId);
                    processNextCharacteristic();
                    return;
                } else {
                    writeValueDelayed(rightFrontSavedId, BleUuids.uuidCb06, 500);
                    return;

                }
            } else if (rightRearRestoring) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    rightRearRestoring = false;
                    Logger.debug("--------右后---轮初始ID为0----恢复原始ID成功---");
                    app.setRearRightId(rightRearSavedId);
                    processNextCharacteristic();
                    return;
                } else {
                    writeValueDelayed(rightRearSavedId, BleUuids.uuidCb08, 500);
                    return;

                }
            } else if (tireChangePending && (status == BluetoothGatt.GATT_SUCCESS)) {
                pendingTireChanges.remove(characteristic.getUuid());
                writeTireChangeValues();
            } else if (settingPending) {
                // The entry is removed whatever the status, so a failed setting write is not
                // retried.
                pendingPressureSettings.remove(characteristic.getUuid());
                Logger.error("---------onCharacteristicWrite---------移除设置成功的对象--" + status);
                writePressureSettings(pendingPressureSettings);
            } else if (learnZeroPending && status == BluetoothGatt.GATT_SUCCESS) {
                Logger.debug("---学习模式----设置成0000000成功");
                learnZeroPending = false;
            } else if (learnWritePending && (status == BluetoothGatt.GATT_SUCCESS)) {
                // learnedId was set by onLearnIdReceived; it is stored under tireIndex in the app
                // and in preferences before the success broadcast.
                Logger.error("---学习模式----学习成功");
                learnMode = false;
                learnWritePending = false;

                if (resultIntent == null) {
                    resultIntent = new Intent();
                }
                resultIntent.setAction("com.changhewulian.ble.taiya.STATE_LEARN_SUCCESS");
                resultIntent.putExtra("success", true);
                resultIntent.putExtra("INTENT_MSG", "恭喜您，学习成功");
                Logger.error("--------学习成功---------");

                saveTireId(tireIndex, learnedId);
                sendBroadcast(resultIntent);

            } else if (restoreDefaultPending && (status == BluetoothGatt.GATT_SUCCESS)) {
                // Learning was abandoned and the original tireId written back; that ID is saved
                // the same way as a learned one.
                Logger.error("---学习模式----恢复默认id成功");
                learnMode = false;
                learnWritePending = false;
                restoreDefaultPending = false;
                if (resultIntent == null) {
                    resultIntent = new Intent();
                }
                resultIntent.setAction("com.changhewulian.ble.taiya.STATE_DEFAULT_SUCCESS");
                saveTireId(tireIndex, tireId);
                resultIntent.putExtra("success", true);
                sendBroadcast(resultIntent);

            } else if (readPendingTire) {
                // Starts the front-then-rear limit read chain, which continues in
                // onCharacteristicRead.
                readPendingTire = false;
                Logger.error("---读取前轮胎压----");
                readFrontTirePressure();
            }


        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger.debug("onDescriptorWriteonDescriptorWrite = " + status + ", descriptor =" + descriptor.getUuid().toString());
            // Only the first descriptor confirmation after the ID reads starts the limit writes.
            // Later ones, such as the one for the real-time characteristic, find descriptorPending
            // false. The status is not checked.
            if (descriptorPending) {
                descriptorPending = false;
                descriptorEnabled = true;
                beginPressureWrite();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read triggers no follow-up, so whichever read chain was running stops
            // there.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                byte[] valuebyte = characteristic.getValue();
                String strUUID = characteristic.getUuid().toString();
                String strValue = StringUtils.bytesToHex(valuebyte).toUpperCase();
                deviceAddress = app.getMacAddress();
                Logger.error("蓝牙回调信息:" + "onCharacteristicRead:" + "UUID:" + strUUID + "---ID---" + strValue + "---MAC---" + deviceAddress);
                Logger.warn("onCharacteristicRead:" + "UUID:" + strUUID + "---ID---" + strValue + "---MAC---" + deviceAddress);
                // For each wheel: "00000000" together with a saved ID starts a restore write and
                // returns, and the chain resumes when that write succeeds. Any other value becomes
                // the wheel's ID and is saved under "<mac>_LFID" and the like.
                if (strUUID.equals(BleUuids.uuidCb05.toString())) {
                    if (!StringUtils.isEmpty(strValue) && "00000000".equals(strValue)) {
                        Logger.error("------左前轮-----需要恢复ID---");
                        leftFrontSavedId = PrefsUtils.getString(app, deviceAddress + "_LFID");
                        if (!StringUtils.isEmpty(leftFrontSavedId)) {
                            leftFrontRestoring = true;
                            writeValue(leftFrontSavedId, BleUuids.uuidCb05);
                            return;
                        }
                    } else {

                        app.setFrontLeftId(strValue);
                        // The LF ID decides the device type: an ID listed in DeviceTypes.c530Names
                        // means "C530", anything else "G1". buildAlarmPlaylist keeps the per-alarm
                        // sounds only for "C530".
                        if (DeviceTypes.c530Names.contains(strValue)) {
                            Logger.info("设备名----C530----" + strValue);
                            deviceType = "C530";
                            Intent intent = new Intent("com.changhewulian.ble.taiya.ACTION_DEVICE_TYPE1");
                            intent.putExtra("USER_DEVICE_TYPE", "C530");
                            context.sendBroadcast(intent);
                        } else {
                            Logger.info("蓝牙回调信息----G1----左前");
                            Logger.error("----G1----");
                            deviceType = "G1";
                            Intent intent = new Intent("com.changhewulian.ble.taiya.ACTION_DEVICE_TYPE1");
                            intent.putExtra("sn", deviceAddress);
                            intent.putExtra("type", 4);
                            intent.putExtra("USER_DEVICE_TYPE", "G1");
                            context.sendBroadcast(intent);
                        }
                        //Sauvegarder l'identifiant de l'émetteur du pneu avant gauche
                        PrefsUtils.putString(app, deviceAddress + "_LFID", strValue);
                    }

                }
                if (strUUID.equals(BleUuids.uuidCb07.toString())) {
                    if (!StringUtils.isEmpty(strValue) && "00000000".equals(strValue)) {
                        leftRearSavedId = PrefsUtils.getString(app, deviceAddress + "_LRID");
                        Logger.error("------左后轮-----需要ID---");
                        if (!StringUtils.isEmpty(leftRearSavedId)) {
                            leftRearRestoring = true;
                            writeValue(leftRearSavedId, BleUuids.uuidCb07);
                            return;
                        }
                    } else {

                        Logger.info("蓝牙回调信息----G1----左后");
                        app.setRearLeftId(strValue);
                        //Sauvegarder l'id de l'émetteur du pneu arrière gauche
                        PrefsUtils.putString(app, deviceAddress + "_LRID", strValue);
                    }
                }
                if (strUUID.equals(BleUuids.uuidCb06.toString())) {
                    if (!StringUtils.isEmpty(strValue) && "00000000".equals(strValue)) {
                        Logger.error("------右前轮-----需要ID---");
                        rightFrontSavedId = PrefsUtils.getString(app, deviceAddress + "_RFID");
                        if (!StringUtils.isEmpty(rightFrontSavedId)) {
                            rightFrontRestoring = true;
                            writeValue(rightFrontSavedId, BleUuids.uuidCb06);
                            return;
                        }
                    } else {
                        Logger.info("蓝牙回调信息----G1----右前");
                        app.setFrontRightId(strValue);
                        //Sauvegarder l'id de l'émetteur du pneu avant droit
                        PrefsUtils.putString(app, deviceAddress + "_RFID", strValue);
                    }

                }
                if (strUUID.equals(BleUuids.uuidCb08.toString())) {
                    if (!StringUtils.isEmpty(strValue) && "00000000".equals(strValue)) {
                        Logger.error("------右后轮-----需要ID---");
                        rightRearSavedId = PrefsUtils.getString(app, deviceAddress + "_RRID");
                        if (!StringUtils.isEmpty(rightRearSavedId)) {
                            rightRearRestoring = true;
                            writeValue(rightRearSavedId, BleUuids.uuidCb08);
                            return;
                        }
                    } else {
                        Logger.info("蓝牙回调信息----G1----右后");
                        app.setRearRightId(strValue);
                        //Sauvegarder l'identifiant de l'émetteur du pneu arrière droit
                        PrefsUtils.putString(app, deviceAddress + "_RRID", strValue);
                    }

                }

                // After the wheel checks, exactly one follow-up runs. A front limit read starts
                // the rear read and broadcasts the front value; a rear read broadcasts its value;
                // a tire-swap re-read requests the next ID; otherwise the next initial ID read
                // runs.
                if (frontReadPending) {
                    frontReadPending = false;
                    readRearTirePressure();
                    // Converted back with hexToPressure, so a stored "9001" comes out as 240.
                    int frontTirePressure = hexToPressure(strValue);
                    Intent intent = new Intent("com.changhewulian.ble.taiya.ACTION_FRONTTY_SET");
                    intent.putExtra("tyvalue", frontTirePressure);
                    sendBroadcast(intent);


                } else if (rearReadPending) {
                    rearReadPending = false;
                    int rearTirePressure = hexToPressure(strValue);
                    Intent intent = new Intent("com.changhewulian.ble.taiya.ACTION_REARTY_SET");
                    intent.putExtra("tyvalue", rearTirePressure);
                    sendBroadcast(intent);

                } else if (writingTires) {
                    writeNextTireCharacteristic();
                } else {
                    Logger.error("---------------");
                    processNextCharacteristic();
                }
            }
        }
    };

    /**
     * 十六进制值（低字节在前）转压力
     *
     * @param strValue
     * @return
     */
    public int hexToPressure(String strValue) {
        // Reverses the byte order. For "9001", i=4 appends "01" and i=2 appends "90", giving
        // "0190" = 400, and (400−100)/1.25 = 240.0. The result is rounded to one decimal, then to
        // an int. An odd trailing character is dropped, and an empty string makes parseInt throw
        // NumberFormatException.
        String bigEndianHex = "";
        int bytesLeft = strValue.length() / 2;
        for (int i = strValue.length(); i > 0; i--) {
            if (i % 2 == 0) {
                bigEndianHex += strValue.substring((bytesLeft - 1) * 2, bytesLeft * 2);
                bytesLeft--;
            }
        }

        int hexvalue = Integer.parseInt(bigEndianHex, 16);

        float pressure = (float) ((hexvalue - 100) / 1.25);

        float roundedPressure = Math.round(pressure * 10) / 10f;

        return Math.round(roundedPressure);
    }


    /**
     * 连接蓝牙
     *
     * @param address mac地址
     * @return 结果
     */
    public boolean connect(final String address) {
        // A malformed address makes getRemoteDevice throw; the catch broadcasts the error and
        // marks the state disconnected, then the null device returns false.
        if (bluetoothAdapter == null || address == null) {
            Logger.warn("BlueAdapter不可用，adress为空");
            return false;
        }
        BluetoothDevice device = null;
        try {
            device = bluetoothAdapter.getRemoteDevice(address);
            Logger.warn("----初始化BLE设备成功----");

        } catch (Exception e) {
            Logger.warn("---ble设备初始化失败，请重启ble设备---");
            sendAction("com.changhewulian.ble.taiya.STATE_GATT_CONNECTED_ERROR");
            app.setBleConnectState(BluetoothProfile.STATE_DISCONNECTED);
        }
        if (device == null) {
            Logger.warn("----没有找到蓝牙设备----");
            return false;
        }
        // An existing connection is cache-cleared and closed first, so only one BluetoothGatt is
        // live. With autoConnect false, connectGatt makes a direct attempt whose outcome arrives
        // in onConnectionStateChange.
        if (bluetoothGatt != null) {
            Logger.warn("---存在BluetoothGatt---释放");
            refreshGatt(bluetoothGatt);
            bluetoothGatt.close();
        }
        Logger.warn("---创建一个新mBluetoothGatt---");
        bluetoothGatt = device.connectGatt(this, false, gattCallback);//创建一个新mBluetoothGatt
        connectionState = BluetoothProfile.STATE_CONNECTING; //正在连接
        app.setBleConnectState(connectionState);
        sendAction("com.changhewulian.ble.taiya.STATE_GATT_CONNECTEDING");//发送正在连接广播
        Logger.warn("---创建一个新ble设备连接---");
        return true;
    }

    //播报
    private void buildAlarmPlaylist() {
        // Rebuilt from scratch on every call, in this order: high pressure, low pressure, high
        // temperature, low temperature, leak, connection fail, other.
        playlist = Collections.synchronizedList(new ArrayList<String>());


        if (!SetUtils.isEmpty(highPressureSounds)) {
            for (String soundId : highPressureSounds) {
                playlist.add(soundId + ".ogg");
            }
        }
        if (!SetUtils.isEmpty(lowPressureSounds)) {
            for (String soundId : lowPressureSounds) {
                playlist.add(soundId + ".ogg");
            }
        }
        if (!SetUtils.isEmpty(highTempSounds)) {
            for (String soundId : highTempSounds) {
                playlist.add(soundId + ".ogg");
            }
        }
        if (!SetUtils.isEmpty(lowTempSounds)) {
            for (String soundId : lowTempSounds) {
                playlist.add(soundId + ".ogg");
            }
        }
        if (!SetUtils.isEmpty(leakSounds)) {
            for (String soundId : leakSounds) {
                playlist.add(soundId + ".ogg");
            }
        }
        if (!SetUtils.isEmpty(connectFailSounds)) {
            for (String soundId : connectFailSounds) {
                playlist.add(soundId + ".ogg");
            }
        }

        if (!SetUtils.isEmpty(otherSounds)) {
            for (String soundId : otherSounds) {
                playlist.add(soundId + ".ogg");
            }
        }


        //无异常
        if (CollectionUtils.isListEmpty(playlist)) {
            Logger.error("-------无异常---不播报-----");
            return;
        }

        // With voice alarms off, nothing plays and the sets are kept for a later call.
        if (!app.isVoiceAlarmOn()) {
            Logger.info("-------没打开报警提示音--------");
            return;
        }
        //重新添加播报内容
        if (deviceType.equals("C530")) {
            if (!app.isSmartVoice()) {
                playlist.clear();
                playlist.add("Bugoo speed.ogg");
                Logger.info("---C530---普通报警音-----" + playlist.toString());
            }
            Logger.info("---C530---智能报警音-----" + playlist.toString());
        } else {
            playlist.clear();
            playlist.add("Bugoo speed.ogg");
            Logger.info("---G1---普通报警音-----" + playlist.toString());
        }

        Logger.info("------最终播报内容是-------" + playlist.toString());

        // While a playlist is playing, new alarms stay in their sets and are included in a later
        // call. Starting playback clears every set, so the same alarm is announced once per
        // detection.
        if (!playing) {
            Logger.error("-------开始播报--------" + playlist.toString());
            CollectionUtils.clearSet(highPressureSounds);//避免重复播报
            CollectionUtils.clearSet(lowPressureSounds);
            CollectionUtils.clearSet(highTempSounds);
            CollectionUtils.clearSet(lowTempSounds);
            CollectionUtils.clearSet(leakSounds);
            CollectionUtils.clearSet(otherSounds);
            CollectionUtils.clearSet(connectFailSounds);
            playing = true;

            audioPlayer.setPlaylist(playlist);
            audioPlayer.play();
        }
    }

    /**
     * Stops further capture by setting learnIdle, then writes the ID to learnUuid unless a learn
     * write is already awaited. learnWritePending takes the write's queue result, so the success
     * branch in onCharacteristicWrite runs only if the write was queued.
     */
    private void onLearnIdReceived(String resultId) {
        app.setLearnedId(resultId);
        learnIdle = true;
        if (learnMode && !StringUtils.isEmpty(resultId)) {
            if (!learnWritePending) {
                Logger.error("---学习模式----捉到要学习的id---开始学习");
                learnWritePending = writeValue(resultId, learnUuid);
            }
        }

    }

    private DaoSessionManager dataDao;


    /**
     * 保存学习到的轮胎id
     *
     * @param tireIndex 轮胎位置
     * @param id        轮胎id
     */
    private void saveTireId(int tireIndex, String id) {
        // Index mapping: 0 is LF, 1 RF, 2 LR, 3 RR. Any other index, including the -1 default when
        // the learn broadcast lacks it, saves nothing. The keys use deviceAddress as set by the
        // last ID read.
        switch (tireIndex) {
            case 0:
                app.setFrontLeftId(id);
                PrefsUtils.putString(app, deviceAddress + "_LFID", id);
                break;
            case 2:
                app.setRearLeftId(id);
                PrefsUtils.putString(app, deviceAddress + "_LRID", id);
                break;
            case 1:
                app.setFrontRightId(id);
                PrefsUtils.putString(app, deviceAddress + "_RFID", id);
                break;
            case 3:
                app.setRearRightId(id);
                PrefsUtils.putString(app, deviceAddress + "_RRID", id);
                break;
        }
    }


    /**
     * 发送ble连接状态
     *
     * @param action
     */
    private void sendAction(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }


    /**
     * Collects the real-time, status and four wheel-ID characteristics from all services.
     * gattService ends up as the last service that has any characteristic, and every later
     * getCharacteristic lookup uses it. Clearing both lists first keeps a rediscovery from
     * duplicating entries.
     */
    private void discoverCharacteristics(BluetoothGatt bt) {
        if (bt == null || bt.getServices() == null) {
            Logger.error("----Ble Gatt------不存在---或者services为null------");
            return;
        }

        pendingCharacteristics.clear();
        allCharacteristics.clear();
        for (BluetoothGattService gattService : bt.getServices()) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic chara : gattCharacteristics) {
                MyBluetoothMultiService.this.gattService = gattService;
                String uuid = chara.getUuid().toString();
                Logger.warn(uuid + " handData----charaProp=" + chara.getProperties());
                if (uuid.equals(BleUuids.uuidCb01.toString())) {//实时数据
                    realTimeCharacteristic = chara;
                }
                if (uuid.equals(BleUuids.uuidCb02.toString())) {
                    statusCharacteristic = chara;
                }
                if (uuid.equals(BleUuids.uuidCb05.toString()) || uuid.equals(BleUuids.uuidCb07.toString())
                        || uuid.equals(BleUuids.uuidCb06.toString()) || uuid.equals(BleUuids.uuidCb08.toString())) {
                    pendingCharacteristics.add(chara);
                    allCharacteristics.add(chara);
                }
            }
        }
        processNextCharacteristic();//读取id
    }

    /**
     * 依次读取轮胎id特征，
     * 全部读完后开启描述符通知。
     */
    public void processNextCharacteristic() {
        if (pendingCharacteristics == null) return;
        // Reads the last pending entry and removes it. The read's callback calls back here, so the
        // IDs are read one at a time, last-added first. When the list is empty, notifications are
        // enabled: the status characteristic at once and real-time after 800 ms, and
        // descriptorPending makes the first descriptor confirmation start the limit writes.
        int currentPosition = pendingCharacteristics.size();
        if (currentPosition <= 0) {
            descriptorPending = true;
            if ((statusCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                setCharacteristicNotify(statusCharacteristic, true);
            }
            if ((realTimeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCharacteristicNotify(realTimeCharacteristic, true);
                    }
                }, 800);

            }


            return;
        }
        int currentIndex = currentPosition - 1;
        if (currentIndex >= 0) {
            readCharacteristicValue(pendingCharacteristics.get(currentIndex));
            // The read is asynchronous; removing the entry now keeps the callback's next call from
            // reading it again.
            pendingCharacteristics.remove(pendingCharacteristics.get(currentIndex));
        }
    }


    /**
     * 设置胎压前后轮高低
     */
    private void beginPressureWrite() {
        // The limits come from loadDefaultLimits' percentages, not from the fixed 1.25/0.75
        // factors used by the broadcast handlers.
        loadDefaultLimits();
        frontUpperPending = true;
        writeSettingValue(frontUpperLimit, BleUuids.uuidCb09);
    }

    /**
     * 读取胎压
     */
    public void readFrontTirePressure() {
        // The flag makes onCharacteristicRead treat the result as the front upper limit, broadcast
        // it and then call readRearTirePressure.
        frontReadPending = true;
        if (gattService != null)
            readCharacteristicValue(gattService.getCharacteristic(BleUuids.uuidCb09));
    }

    public void readRearTirePressure() {
        rearReadPending = true;
        if (gattService != null)
            readCharacteristicValue(gattService.getCharacteristic(BleUuids.uuidCb0B));
    }

    /**
     * 设置读写通知
     *
     * @param characteristic set的properties属性
     * @param enabled        true:通知  false:取消
     */
    @SuppressLint("NewApi")
    public void setCharacteristicNotify(BluetoothGattCharacteristic characteristic,
                                        boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.warn("BluetoothAdapter not initialized");
            return;
        }

        // Enables local delivery, then writes each descriptor with the indication value when
        // NOTIFY is absent and the notification value otherwise. Every write is confirmed through
        // onDescriptorWrite.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
            if ((null != descriptor)) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                    Logger.error("根据特征属性设置，支持指示");
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else {
                    Logger.error("根据特征属性设置，支持通知");
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                bluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                bluetoothGatt.writeDescriptor(descriptor);//Obtenir une confirmation de la requête via onDescriptorWrite
                try {
                    // Blocks the calling thread for 200 ms after each descriptor write, so the
                    // next GATT request is not issued right behind it.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * 读属性值
     *
     * @param characteristic get的property属性
     */
    public void readCharacteristicValue(
            BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.warn("BluetoothAdapter not initialized");
            return;
        }

        //Obtenir une confirmation du résultat via onCharacteristicRead
        bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * 向特征写入胎压设置上下限，每次写入一项，其余在写入回调中继续
     *
     * @param settingValue
     */
    public void writePressureSettings(Map<UUID, Integer> settingValue) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Sends only the first key, in HashMap order rather than insertion order;
        // onCharacteristicWrite removes it and calls again, so three entries take three round
        // trips. Cb0F and Cb10 take one signed byte, every other key a low-byte-first UINT16. When
        // the map is empty nothing is written and settingPending is cleared.
        Iterator<UUID> iterator = settingValue.keySet().iterator();
        if (iterator.hasNext()) {
            UUID key = iterator.next();
            if (gattService == null) {
                return;
            }
            BluetoothGattCharacteristic settingValueCharacteristic = gattService.getCharacteristic(key);
            if (settingValueCharacteristic == null) {
                return;
            }


            if (key.equals(BleUuids.uuidCb0F) || key.equals(BleUuids.uuidCb10)) {
                settingValueCharacteristic.setValue(settingValue.get(key).intValue(), BluetoothGattCharacteristic.FORMAT_SINT8, 0);


            } else {
                Logger.error("开始设置胎压上下限-----key---" + key + "------value--------"
                        + String.valueOf(settingValue.get(key)));
                settingValueCharacteristic.setValue(settingValue.get(key).intValue(), BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            }


            bluetoothGatt.writeCharacteristic(settingValueCharacteristic);


        }
        if (settingValue.size() <= 0) {
            settingPending = false;
            Logger.error("轮胎参数设置完成");
        }
        return;
    }

    /**
     * Écrire des valeurs d’échange de pneu dans le caractéristique
     */
    public boolean writeTireChangeValues() {
        // Follows the same one-write-per-round-trip pattern as writePressureSettings. Once the map
        // is empty, the swap-done event is posted, the four ID characteristics are queued again,
        // and writingTires makes each read callback request the next, so the app's IDs are
        // refreshed from the receiver.
        Iterator<UUID> iterator = pendingTireChanges.keySet().iterator();
        if (iterator.hasNext()) {
            UUID key = iterator.next();
            if (bluetoothAdapter == null || bluetoothGatt == null) {
                Logger.warn("BluetoothAdapter not initialized");
                return false;
            }
            if (gattService == null) {
                return false;
            }
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(key);
            if (characteristic == null) {
                return false;
            }
            Logger.debug("------交换轮胎------" + pendingTireChanges.get(key));
            characteristic.setValue(HexCodec.decodeHex(pendingTireChanges.get(key)));
            bluetoothGatt.writeCharacteristic(characteristic);

        }

        if (pendingTireChanges.size() <= 0) {
            tireChangePending = false;
            EventBus.getDefault().post(new LocationGoneEvent(pendingTireChanges, 1, 1));
            Logger.error("------------蓝牙连接服务------发送轮胎交换成功事件----------");
            // Refilled only when empty, so an unfinished earlier re-read is not queued twice.
            if (remainingCharacteristics.size() <= 0)
                remainingCharacteristics.addAll(allCharacteristics);
            writingTires = true;
            return writeNextTireCharacteristic();
        }
        return true;

    }

    /**
     * Reads and removes the last queued characteristic and returns false after starting that read;
     * it returns true and clears writingTires once nothing is left.
     */
    public boolean writeNextTireCharacteristic() {
        if (remainingCharacteristics != null) {
            int currentPosition = remainingCharacteristics.size();
            int currentIndex = currentPosition - 1;
            if (currentIndex >= 0) {
                readCharacteristicValue(remainingCharacteristics.get(currentIndex));
                remainingCharacteristics.remove(remainingCharacteristics.get(currentIndex));
            }
            if (currentIndex < 0) {
                writingTires = false;
                return true;
            }
        }
        return false;

    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.warn("------------Services--接收到广播--------------");
            if (action.equals("com.changhewulian.ble.taiya.ACTION_GATT_CONNECTED")) {//接收到连接广播
                // The address comes in an extra named like the action, and is kept in
                // connectedAddress for reconnects after failed connection callbacks.
                String connectedAddress = intent.getStringExtra("com.changhewulian.ble.taiya.ACTION_GATT_CONNECTED");
                MyBluetoothMultiService.this.connectedAddress = connectedAddress;
                Logger.error("-----Services--接收到广播---开始连接----" + connectedAddress);
                connect(connectedAddress);
            } else if (action.equals("com.changhewulian.ble.taiya.ACTION_SET_FTYVALUE_SINGLE")) {
                calculateFrontLimits();
            } else if (action.equals("com.changhewulian.ble.taiya.ACTION_SET_BTYVALUE_SINGLE")) {
                calculateRearLimits();
            } else if (action.equals("com.changhewulian.ble.taiya.ACTION_SET_STAND_TYVALUE")) {
                calculateAllLimits();
            } else if (action.equals("com.changhewulian.ble.taiya.ACTION_LEARNMODE_ID")) {
                // Resets the learn state, then reads the tireIndex, tireID and learnUUID extras;
                // learnIdle false and the cleared ID sets arm capture in onCharacteristicChanged.
                // Zeroing the learn characteristic is the first step. If that write cannot be
                // queued, learning is cancelled and a failure broadcast is sent under the success
                // action, told apart by the success extra.
                tireIndex = -1;
                tireId = null;
                learnUuid = null;
                learnMode = true;
                learnIdle = false;
                learnZeroPending = true;
                seenHighIds.clear();
                seenLowIds.clear();
                app.setLearnedId("");
                tireIndex = intent.getIntExtra("tireIndex", -1);
                tireId = intent.getStringExtra("tireID");
                learnUuid = UUID.fromString(intent.getStringExtra("learnUUID"));
                if (!writeValue("00000000", learnUuid)) {
                    learnMode = false;
                    learnIdle = true;
                    learnZeroPending = false;
                    if (resultIntent == null) {
                        resultIntent = new Intent();
                    }
                    resultIntent.setAction("com.changhewulian.ble.taiya.STATE_LEARN_SUCCESS");
                    resultIntent.putExtra("success", false);
                    resultIntent.putExtra("INTENT_MSG", "请检查蓝牙是否打开，设备是否连接");
                    sendBroadcast(resultIntent);
                    return;
                }

            } else if (action.equals("com.changhewulian.ble.taiya.ACTION_RECOVER_LEARN_ID")) {
                //学习不成功，恢复默认值
                Logger.error("学习失败——————————————————————————恢复默认——————————————————————————————");
                // Stops capture and writes the original ID back; restoreDefaultPending takes the
                // queue result so the write callback knows to save it.
                learnMode = false;//学习模式关闭
                learnIdle = true;
                learnZeroPending = false;
                learnWritePending = false;
                seenHighIds.clear();
                seenLowIds.clear();
                app.setLearnedId("");
                tireId = intent.getStringExtra("tireID");
                learnUuid = UUID.fromString(intent.getStringExtra("learnUUID"));
                restoreDefaultPending = writeValue(tireId, learnUuid);
            }
        }

    };

    /**
     * Used by onDestroy; closes the connection held in bluetoothGatt, if any.
     */
    public void closeGatt() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Event and broadcast delivery stop before the GATT is released, so no new write is
        // started against a closed connection; the player and both timers are released last.
        settingPending = false;
        EventBus.getDefault().unregister(this);
        unregisterReceiver(stateReceiver);
        closeGatt();
        if (bluetoothGatt != null) {
            refreshGatt(bluetoothGatt);
            bluetoothGatt.close();
        }

        audioPlayer.release();
        running = false;

        pressureHandler.removeCallbacks(pressureTask);
        connectionHandler.removeCallbacks(connectionCheckTask);
        Logger.error("----ble连接服务----销毁了-----");
    }

    @Override
    public void onPlaylistFinished() {
        Logger.error("---connectService-------播放结束---------");
        // Clearing the flag lets the next buildAlarmPlaylist call start playback and clear the
        // collected alarms.
        playing = false;
    }
}
