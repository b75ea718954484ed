/*
 * Sends the selected motor's saved tire thresholds to a BLE voice dongle and records the sync. On
 * start it loads the saved row for the selected motor, shows its last sync state, and builds a
 * front and a rear command frame. A search scans for up to 30 s, connects to the first device
 * whose name contains "TPMS_Dongle", discovers its service and turns on notifications. The finish
 * button writes the front frame. Each notified reply then makes SyncHandler resend a frame, send
 * the rear frame, or save the dongle name and time and close. bluetoothGatt, gattService, commands
 * and synced are shared by the scan, GATT callbacks, handler and click code.
 */
package com.obnetra.tpms.activity.setting.syncvoice;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.constant.BleUuids;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.dao.MotorDetialSession;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.util.BluetoothUtils;
import com.obnetra.tpms.util.Crc8;
import com.obnetra.tpms.util.DateUtils;
import com.obnetra.tpms.util.HexUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.RepeatGuard;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.util.ToastUtils;
import com.obnetra.tpms.widget.AppTitleBar;
import com.obnetra.tpms.widget.ChangingDialog;
import com.obnetra.tpms.widget.HorizontalAlertDialog;
import com.obnetra.tpms.widget.SearchDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SettingSyncVoiceActivity extends BaseActivity {

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattService gattService;
    private List<BluetoothDevice> deviceList = new ArrayList<>();
    private SearchDialog searchDialog;
    private boolean isScanning = false;
    private Handler handler;
    private int count = 0;
    private String header, footer, frontCommand, rearCommand;
    private String deviceName;
    /**
     * Holds the front frame at index 0 and the rear frame at index 1; SyncHandler and writeValue()
     * pick frames by these indexes.
     */
    private ArrayList<byte[]> commands;
    private AppTitleBar titlBar;
    private TextView searchText;
    private LinearLayout showNextLayout;
    private TextView finishText;
    private MotorDetialSession session;
    private MotorDetialDao motorDetialDao;
    private List<MotorDetial> motorDetials;
    private String motorId;//电摩的ID号
    private MotorDetial motorDetial;//电摩设备的数据
    /**
     * Set only by SyncHandler case 3 and cleared by a new search; while false, the finish button
     * starts a sync instead of closing.
     */
    private boolean synced = false;//允许退出同步页面的条件
    private ChangingDialog finishDialog;
    private LinearLayout parentLayout;
    private LinearLayout searchLayout;//扫描布局
    private TextView tv_name;//设备名称
    private TextView tv_syncTime;//同步时间
    private HorizontalAlertDialog tipsAlertDialog;//提示同步语音的AlertDialog

    @Override
    public void initView() {
        // Without BLE support nothing below runs, so handler, commands and the dialogs stay null
        // and later code must not assume them.
        if (BluetoothUtils.isBleSupported(this)) {
            //检查设备是否打开蓝牙功能
            if (!BluetoothUtils.isBluetoothEnabled())
                BluetoothUtils.enableBluetooth();

            //创建扫描Dialog
            searchDialog = new SearchDialog(this).build().setCancelable(false).setMessage(getResources().getString(R.string.dialog_synic_search)).setNegativeButton(getResources().getString(R.string.btn_cancle), v -> {
                setScanning(false);
                finish();
            });
            //获取当前电摩的编号
            motorId = app.getSelectedMotorId();
            //进行数据库交互操作
            session = DaoSessionManager.getInstance().getDaoSession();
            motorDetialDao = session.getMotorDetialDao();
            // The first saved row whose sn equals the current motor ID is used; with none there
            // is nothing to sync, so the screen says so and closes.
            motorDetials = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(motorId)).list();
            motorDetial = motorDetials.isEmpty() ? null : motorDetials.get(0);
            if (motorDetial == null) {
                ToastUtils.show(this, "no moto data");
                finish();
            } else {
                updateViews(motorDetial);
                // The adapter, handler and frames are set up only when a saved row exists, because
                // the frames are built from that row.
                bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this);
                handler = new Handler();
                header = HexUtils.intToPaddedHex(120, 2);
                footer = HexUtils.intToPaddedHex(2, 2);
                commands = new ArrayList<byte[]>();

                // The "10" and "50" position codes go into byte two of the frame; the rear frame
                // reuses the same maximum temperature as the front.
                frontCommand = buildCommand("10", motorDetial.getFront(), motorDetial.getFrontStand(), motorDetial.getMaxPercentF(), motorDetial.getMinPercentF(), motorDetial.getMaxTemp());
                rearCommand = buildCommand("50", motorDetial.getRear(), motorDetial.getRearStand(), motorDetial.getMaxPercentR(), motorDetial.getMinPercentR(), motorDetial.getMaxTemp());
                commands.add(HexUtils.hexToBytes(frontCommand));
                commands.add(HexUtils.hexToBytes(rearCommand));
            }
        }

    }

    //根据已保存的数据刷新界面
    private void updateViews(MotorDetial motor) {
        // With a voice flag but no saved voice name, the screen falls back to the same layout as
        // never having synced.
        if (motor.isHasVoice()) {
            showNextLayout.setVisibility(View.VISIBLE);//显示下一部分
            finishText.setVisibility(View.GONE);//完成按钮隐藏
            if (StringUtils.isEmpty(motor.getVoiceName())) {//语音棒名称为空
                finishText.setVisibility(View.VISIBLE);
                showNextLayout.setVisibility(View.GONE);
            } else {
                tv_name.setText(motor.getVoiceName());
                // Synctime is the millisecond timestamp that saveAndExit stores, shown here in
                // brackets after the label.
                tv_syncTime.setText(getString(R.string.setting_sync_voice_sync_time) + "(" + DateUtils.formatDate(motor.getSynctime(), "yyyy.MM.dd HH:mm") + ")");
            }
        } else {
            finishText.setVisibility(View.VISIBLE);
            showNextLayout.setVisibility(View.GONE);//隐藏下一部分
        }

    }

    /**
     * Builds a hex frame "55" + pos + id padded to 8 + high and low pressure limits as 4 digits
     * each + temp+40 as 2 digits + footer, then appends a CRC8 of all those bytes as 2 hex digits.
     */
    private String buildCommand(String pos, String id, int stand, float max, float min, int temp) {
        String command;
        // IDs starting with "6" halve the scaled limits, and other IDs divide by 2.5. With stand
        // 250, max 0.2 and min 0.2, the "6" branch gives 150 and 100, and the other branch gives
        // 120 and 80.
        if (id.substring(0, 1).equals("6")) {//按ID首位区分传感器类型
            command = MessageFormat.format("55{0}{1}{2}{3}{4}{5}", pos, HexUtils.padLeft(id, 8), HexUtils.intToPaddedHex((int) (stand * (1 + max) / 2f), 4),
                    HexUtils.intToPaddedHex((int) (stand * (1 - min) / 2f), 4), HexUtils.intToPaddedHex(temp + 40, 2), footer);
            Crc8 crc8 = new Crc8();
            // The CRC covers the frame before the checksum is added, so the checksum must be
            // appended last.
            crc8.update(HexUtils.hexToBytes(command));
            String crc = HexUtils.padLeft(HexUtils.longToHex(crc8.getCrc()), 2);
            Logger.error("location---" + pos + "--ID--" + id + "--stand--" + stand + "--max--" + max + "--min--" + min + "--head--" + command + "--crc--" + crc + "--len--" + command.length());
            command += crc;
        } else {//其他传感器
            command = MessageFormat.format("55{0}{1}{2}{3}{4}{5}", pos, HexUtils.padLeft(id, 8), HexUtils.intToPaddedHex((int) (stand * (1 + max) / 2.5), 4),
                    HexUtils.intToPaddedHex((int) (stand * (1 - min) / 2.5), 4), HexUtils.intToPaddedHex(temp + 40, 2), footer);
            Crc8 crc8 = new Crc8();
            crc8.update(HexUtils.hexToBytes(command));
            String crc = HexUtils.padLeft(HexUtils.longToHex(crc8.getCrc()), 2);
            Logger.error("location---" + pos + "--ID--" + id + "--stand--" + stand + "--max--" + max + "--min--" + min + "--head--" + command + "--crc--" + crc + "--len--" + command.length());
            command += crc;
        }
        return command;
    }

    /**
     * Starting a scan also schedules stopTask after 30000 ms; stopping removes that pending task
     * so it cannot dismiss a later search.
     */
    private void setScanning(boolean scanningOrNot) {
        if (scanningOrNot) {
            isScanning = true;
            handler.postDelayed(stopTask, 30000);
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            isScanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
            handler.removeCallbacks(stopTask);
        }
    }

    /**
     * Runs when 30 s pass without a match, because a match calls setScanning(false), which cancels
     * this task first.
     */
    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            bluetoothAdapter.stopLeScan(leScanCallback);
            isScanning = false;
            searchDialog.dismiss();
            if (deviceList == null || deviceList.size() <= 0) {
                Logger.error("检测不到语音棒----不存在语音棒");
            }
        }
    };

    //扫描到语音棒后停止扫描并连接
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            if (bluetoothDevice != null) {
                if (bluetoothDevice.getName() != null) {
                    if (bluetoothDevice.getName().contains("TPMS_Dongle")) {
                        SettingSyncVoiceActivity.this.bluetoothDevice = bluetoothDevice;
                        deviceName = bluetoothDevice.getName().replace("TPMS_Dongle", "Nimbo_" + app.getDongleTag());
                        // Scanning stops before connecting, so later matches from the same scan
                        // are not handled again.
                        setScanning(false);
                        if (bluetoothAdapter != null && bluetoothDevice != null) {
                            showNextLayout.setVisibility(View.VISIBLE);
                            finishText.setVisibility(View.VISIBLE);
                            tv_name.setText(deviceName);
                            try {
                                // Waits one second between stopping the scan and calling
                                // connectGatt.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // autoConnect false asks for a direct connection. The returned gatt is
                            // kept as the handle for writes and release, so an earlier one is
                            // released first.
                            releaseGatt();
                            bluetoothGatt = bluetoothDevice.connectGatt(SettingSyncVoiceActivity.this, false, gattCallback);
                            Logger.error("mac---" + SettingSyncVoiceActivity.this.bluetoothDevice.getAddress() + "-----" + SettingSyncVoiceActivity.this.bluetoothDevice.getName());
                        } else {
                            Logger.warn("BlueAdapter不可用，语音棒不存在");
                        }
                    }
                }
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            searchDialog.dismiss();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.error("-------设备连接成功---------");
                finishText.setClickable(true);

                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Service discovery starts only on a connected state; a successful disconnect
                    // just leaves the button clickable.
                    gatt.discoverServices();
                }
            } else {
                Logger.error("---------连接蓝牙回调失败--------语音棒重新上电");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Toasts are posted to the UI thread because this callback is not
                        // guaranteed to run on it.
                        ToastUtils.show(SettingSyncVoiceActivity.this, getResources().getString(R.string.sync_voice_three_match_fail));
                    }
                });

                finishText.setClickable(false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //获取Gatt Service
                gattService = gatt.getService(BleUuids.uuidEd01);
                setNotification(gattService.getCharacteristic(BleUuids.uuidFd01), true);
            } else {
                Logger.warn("onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // Only logs the write result; sync progress comes from notified replies, not from this
            // callback.
            Logger.debug("----write---" + characteristic.getUuid().toString() + "---write success---status:" + status + "---value:" + HexUtils.bytesToHexString(characteristic.getValue()).toUpperCase());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // The reply hex string must match one of the four cases exactly; any other reply is
            // ignored and sends nothing.
            if (characteristic != null && characteristic.getValue() != null) {
                String reply = HexUtils.bytesToHexString(characteristic.getValue());
                Logger.error("---notify--" + characteristic.getUuid().toString() + "---value:" + reply);
                switch (reply) {
                    case "10":
                        Logger.info("---------前轮设置失败---------");
                        // The write goes through syncHandler instead of happening here. The next
                        // frame is then sent from the main looper after a short delay, not inside
                        // the GATT callback.
                        syncHandler.sendEmptyMessageDelayed(0, 300);
                        break;
                    case "74":
                        Logger.info("---------前轮设置成功---------");
                        // A front success moves on to the rear frame.
                        syncHandler.sendEmptyMessageDelayed(1, 300);
                        break;
                    case "50":
                        Logger.info("---------后轮设置失败---------");
                        syncHandler.sendEmptyMessageDelayed(2, 300);
                        break;
                    case "B4":
                        Logger.info("---------后轮设置成功---------");
                        // The rear success reply ends the sync after 500 ms, instead of the 300 ms
                        // used for the other replies.
                        syncHandler.sendEmptyMessageDelayed(3, 500);
                        break;
                    default:
                        break;
                }
            }
        }
    };


    /**
     * Built with the no-argument Handler constructor while the activity is being created, so it
     * uses that thread's looper.
     */
    private SyncHandler syncHandler = new SyncHandler();


    /**
     * Only messages 0–3 come from dongle replies; -1 comes from saveAndExit after the row is
     * saved.
     */
    public class SyncHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cases 0 and 2 resend commands 0 and 1. Case 1 sends the rear frame after the front
            // succeeds, 3 saves and -1 tears down. commands index 0 must stay the front frame and index
            // 1 the rear one.
            switch (msg.what) {
                case 0:
                    writeValue(commands.get(0), BleUuids.uuidFd02);
                    break;
                case 1:
                    writeValue(commands.get(1), BleUuids.uuidFd02);
                    break;
                case 2:
                    writeValue(commands.get(1), BleUuids.uuidFd02);
                    break;
                case 3:
                    //同步成功后更新设置
                    saveAndExit(motorDetial);
                    // synced is set after saveAndExit has only queued the -1 teardown, so it still
                    // takes effect before the activity closes.
                    synced = true;
                    break;
                case -1:
                    // finishDialog exists here only because the finish button created it before
                    // the sync began.
                    if (finishDialog.isShowing()) {
                        finishDialog.dismiss();
                    }
                    ToastUtils.show(SettingSyncVoiceActivity.this, getResources().getString(R.string.toast_sync_voice_finish));
                    setScanning(false);
                    releaseGatt();
                    finish();
                    break;
            }
        }
    }


    /**
     * Saves the current time, the voice flag and the found dongle name to the stored row, then
     * queues the teardown message that closes the screen.
     */
    private void saveAndExit(MotorDetial motorDetial) {
        motorDetial.setSynctime(System.currentTimeMillis());
        motorDetial.setHasVoice(true);
        motorDetial.setVoiceName(deviceName);
        motorDetialDao.update(motorDetial);
        Logger.error("退出语音棒系统");
        syncHandler.sendEmptyMessage(-1);
    }

    private boolean writeValue(byte[] value, UUID uuid) {
        // Returns false and sends nothing until a connection exists and services have been
        // discovered, and false too when the stack refuses the write.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.warn("writeValue2Characteristic-----BluetoothAdapter not initialized");
            return false;
        }
        if (gattService != null) {
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(uuid);
            if (characteristic != null) {
                Logger.debug("--写Velora的数值--" + HexUtils.bytesToHexString(value) + "--uuid--" + uuid.toString());
                characteristic.setValue(value);
                // The default write type asks for a write response, which onCharacteristicWrite
                // then logs.
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                boolean written = bluetoothGatt.writeCharacteristic(characteristic);
                Logger.warn("writeValue2Characteristic-----" + written);
                return written;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    public void setNotification(
            final BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.warn("BluetoothAdapter not initialized");
            return;
        }
        boolean result = bluetoothGatt.setCharacteristicNotification(characteristic,
                enabled);
        Logger.warn("---Notification---" + characteristic.getUuid().toString()
                + "---result---" + result);

        characteristic.getDescriptors();

        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
        for (BluetoothGattDescriptor descriptor : descriptors) {
            if (descriptor != null) {
                final int charaProp = characteristic.getProperties();
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    // When neither notify nor indicate is supported, the descriptor is still
                    // written with its current value.
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }
                // Asks for a high-priority connection before each descriptor write, so the write
                // exchange runs quickly.
                bluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                bluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }


    @Override
    protected void handleClick(int viewId) {
        // Both search views share one path: the next-step layout is hidden until a dongle is found
        // and shown again.
        switch (viewId) {
            case R.id.ll_search:
            case R.id.tv_search:
                // A new search clears synced, so the finish button syncs again instead of closing.
                synced = false;
                searchDialog.show();
                showNextLayout.setVisibility(View.GONE);
                setScanning(true);
                break;
            case R.id.btn_finish:
                //防止多次点击
                if (RepeatGuard.shouldThrottle()) {
                    return;
                }
                // synced becomes true only after the rear-wheel success reply. Until then, each
                // click restarts the sync from the front frame.
                if (synced) {//判断完成按钮的允许退出条件
                    finish();
                } else {
                    //第一步通信
                    // Without a link ready for writing nothing is sent, so no progress is shown.
                    if (!writeValue()) {
                        ToastUtils.show(this, getResources().getString(R.string.sync_voice_three_match_fail));
                        break;
                    }
                    Logger.error("同步错误,开始倒计时");
                    if (finishDialog == null) {
                        // The progress dialog is created on first use and reused for later
                        // attempts; SyncHandler case -1 dismisses it.
                        finishDialog = new ChangingDialog(this, getScreenWidth(), getScreenHeight(), parentLayout);
                    }
                    finishDialog.showMessage(getResources().getString(R.string.toast_sync_voice_finishing));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Always sends the front frame, so every attempt restarts at the front wheel.
     */
    private boolean writeValue() {
        return writeValue(commands.get(0), BleUuids.uuidFd02);
    }

    @Override
    public void initData() {
        // Binds the views that updateViews and the scan callback change; they must be set before
        // initView loads the saved row.
        setContentView(R.layout.activity_sync_voice_setting);
        titlBar = (AppTitleBar) findViewById(R.id.titlebar);
        titlBar.setTitle_text(getString(R.string.title_sync_voice));
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchText = (TextView) findViewById(R.id.tv_search);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_syncTime = (TextView) findViewById(R.id.tv_sync_time);
        showNextLayout = (LinearLayout) findViewById(R.id.ll_show_next);
        finishText = (TextView) findViewById(R.id.btn_finish);
        parentLayout = (LinearLayout) findViewById(R.id.parentId);
    }

    @Override
    public void initListener() {
        titlBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // The dialog is rebuilt on each title-bar tap; its confirm button starts a search
                // only when none is running, so it cannot schedule a second stop task.
                tipsAlertDialog = new HorizontalAlertDialog(SettingSyncVoiceActivity.this).build().setTitle(getResources().getString(R.string.dialog_synic_voice_tips_title))
                        .setMessage(getResources().getString(R.string.dialog_synic_voice_tips_msg))
                        .setPositiveButton(getResources().getString(R.string.dialog_synic_voice_tips_ok),
                                v -> {
                                    if (!isScanning) {
                                        searchDialog.show();
                                        setScanning(true);
                                        showNextLayout.setVisibility(View.GONE);
                                    }
                                });
                tipsAlertDialog.show();
            }
        });
        // All three views are routed to the activity's click handling, which dispatches them by
        // view id in handleClick.
        searchText.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        finishText.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes any pending 30 s stop task so it cannot run after the activity is gone. Without
        // BLE or a saved row no scan was ever set up.
        if (handler != null) {
            setScanning(false);
        }

        releaseGatt();
    }

    private void releaseGatt() {
        // Setting the field to null makes later calls do nothing, so teardown and onDestroy can
        // both call this safely.
        if (bluetoothGatt != null) {
            Logger.warn("---存在BluetoothGatt---释放");
            bluetoothGatt.close();
            bluetoothGatt.disconnect();
            bluetoothGatt = null;
        }
    }
}
