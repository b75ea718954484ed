/*
 * Configures a Bluetooth LE dongle with four per-wheel tyre limits for a car record passed in
 * through the intent. Tapping search scans for up to 30 s for a device whose name contains
 * TPMS_Dongle, stops at the first match, shows its relabelled name and connects over GATT. Service
 * discovery then turns on notifications from one characteristic. Tapping finish writes four
 * prebuilt commands one at a time to a second characteristic, and each notified reply posts a
 * message to SyncHandler that either resends the current command or moves on. After the last
 * success reply the stored record is marked as synced, the connection is released and the screen
 * closes.
 */
package com.obnetra.tpms.activity.adddevice;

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
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.constant.BleUuids;
import com.obnetra.tpms.util.BluetoothUtils;
import com.obnetra.tpms.util.Crc8;
import com.obnetra.tpms.util.HexUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.RepeatGuard;
import com.obnetra.tpms.util.ToastUtils;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.dao.MotorDetialSession;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.widget.AppTitleBar;
import com.obnetra.tpms.widget.ChangingDialog;
import com.obnetra.tpms.widget.SearchDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddDevicSyncVoiceThreeCarActivity extends BaseActivity {


    /** TITLE */
    private AppTitleBar titleBar;
    /** 搜索PAD **/
    private TextView searchText ;
    /** 扫描语音bao  */
    private LinearLayout searchLayout;
    /** 父的布局 */
    private LinearLayout parentLayout;
    /**,名字textview */
    private TextView nameText;
    /** 显示下一步布局 */
    private  LinearLayout showNextLayout;
    /** 完成按钮 */
    private TextView finishButton;

    /** 读写间隔(毫秒) */
    private static final int GATT_READ_WRITE_INTERVAL = 300;
    /** 扫描从机设备的时间(毫秒) */
    private static final long SCAN_PERIOD = 30*1000;
    /** 搜索Dialog */
    private SearchDialog searchDialog;
    /** 蓝牙适配器 */
    private BluetoothAdapter bluetoothAdapter;
    /** Gatt */
    private BluetoothGatt bluetoothGatt;
    /** 蓝牙搜索到的从机设备集合 */
    private List<BluetoothDevice> scannedDevices = new ArrayList<BluetoothDevice>();
    /** 蓝牙Service */
    private BluetoothGattService gattService;
    /** 蓝牙设备 */
    private BluetoothDevice bluetoothDevice;
    /** 设置延迟 */
    private Handler handler;
    /**
     * Progress dialog built on the first finish tap that needs it and reused afterwards;
     * SyncHandler dismisses it when syncing ends.
     */
    private  ChangingDialog syncDialog;
    /** 判断是否同步 */
    private boolean syncDone = false;

    /** 详情数据 */
    private MotorDetial motorDetial;
    /** 配置指令 */
    private ArrayList<byte[]> commands;

    /** 包头 */
    private String headerHex;
    /** 包尾 */
    private String tailHex;
    /** 左前气压 */
    private String  leftFrontCommand;
    /** 右前气压 */
    private String  rightFrontCommand;
    /** 左后配置 */
    private String  leftRearCommand;
    /** 右后配置 */
    private String  rightRearCommand;

    /** 蓝牙名字 */
    private String deviceName;
    /** 数据库对象 */
    private MotorDetialSession daoSession;
    /**
     * DAO taken from daoSession in initView; finishSync uses it to look up and update the stored
     * record.
     */
    private MotorDetialDao motorDetialDao;

    /** 执行go的第几步 */
    private int retryCount = 0;

    /**
     * Created in a field initializer, so the no-argument Handler constructor binds it to the
     * Looper of the thread building the activity, normally the main thread. That lets
     * handleMessage touch dialogs and toasts.
     */
    private SyncHandler messageHandler = new SyncHandler();


    /**
     * Drives the write sequence by message what. Even values 0 to 6 resend the command for the
     * wheel that just failed, odd values 1, 3 and 5 send the next wheel's command after a success,
     * 7 saves the result and -1 tears down and closes the screen.
     */
    public class SyncHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // This code has no retry cap: each failure reply reposts the same write after
                    // the 300 ms interval.
                    writeValueToCharacteristic(commands.get(0), BleUuids.uuidFd02);

                        break;
                case 1:
                    writeValueToCharacteristic(commands.get(1), BleUuids.uuidFd02);

                    break;
                case 2:

                    writeValueToCharacteristic(commands.get(1), BleUuids.uuidFd02);
                        break;
                case 3:
                    writeValueToCharacteristic(commands.get(2), BleUuids.uuidFd02);

                        break;
                case 4:
                    writeValueToCharacteristic(commands.get(2), BleUuids.uuidFd02);
                        break;
                case 5:
                    writeValueToCharacteristic(commands.get(3), BleUuids.uuidFd02);

                        break;
                case 6:
                    writeValueToCharacteristic(commands.get(3), BleUuids.uuidFd02);
                        break;
                case 7:
                    // finishSync posts -1 before returning, but that message is queued behind this
                    // one, so syncDone is set before the teardown runs.
                    finishSync(motorDetial);  // 保存同步

                    syncDone = true;

                    break;
                case -1: //关闭动画提示

                    // Teardown order: hide the progress dialog, report success, stop any scan and
                    // its timeout, drop the GATT connection, then close the screen.
                    if (syncDialog.isShowing()){
                        //进入退出流程
                        syncDialog.dismiss();
                    }
                    ToastUtils.show(AddDevicSyncVoiceThreeCarActivity.this,getResources()
                           .getString(R.string.toast_sync_voice_finish));
                    scanLeDevices(false);
                    releaseGatt();

                    finish();
                    break;
            }
        }
    }

    /**
     * 扫描从机, 30s超时
     */
    private Runnable scanTimeoutTask = new Runnable() {

        @Override
        public void run() {
            // Runs only if scanLeDevices(false) has not removed it first, which happens as soon as
            // a matching device is found.
            bluetoothAdapter.stopLeScan(leScanCallback);
            searchDialog.dismiss();
            if (scannedDevices == null || scannedDevices.size() <= 0) {
                Logger.error("检测不到语音棒----不存在语音棒");
            }
        }
    };

    /**
     * A callback is triggered for each remote device that is found during a scan.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null) {
                if (device.getName() != null) {
                    // Matches by substring of the advertised name; the first match is stored in
                    // bluetoothDevice and the scan is stopped.
                    if (device.getName().contains("TPMS_Dongle")) {

                        bluetoothDevice = device;
                        // The label shown here and saved later by finishSync swaps the TPMS_Dongle
                        // part for Acme_ plus the tag from app. For example, TPMS_Dongle01 with
                        // tag X becomes Acme_X01.
                        deviceName = device.getName().replace("TPMS_Dongle","Acme_"+app.getDongleTag());
                        scanLeDevices(false);//找到要扫描的设备就停止扫描
                        if (bluetoothAdapter != null && device != null) {
                            showNextLayout.setVisibility(View.VISIBLE);
                            nameText.setText(deviceName);
                            try {
                                // Blocks the thread delivering this scan callback for 1.5 s before
                                // connecting.
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Closes any earlier connection so that bluetoothGatt holds only the
                            // new one.
                            releaseGatt();
                            // autoConnect is false, so this is a direct connection attempt; its
                            // results arrive in gattCallback.
                            bluetoothGatt = device.connectGatt(AddDevicSyncVoiceThreeCarActivity.this, false, gattCallback);

                            Logger.error("mac---" + bluetoothDevice.getAddress() + "-----" +
                                    bluetoothDevice.getName());

                        } else {
                            Logger.warn("BlueAdapter不可用，语音棒不存在");
                        }
                    }
                }
            }
        }
    };



    /**
     * 同步数据
     */
    private void finishSync(MotorDetial detial) {

        // Queries by serial number so the update applies to the row already stored in the
        // database.
        List<MotorDetial> details = motorDetialDao.queryBuilder()
                .where(MotorDetialDao.Properties.Sn.eq(detial.getSn()))
                .list();

        // Takes the first match, so the record must already exist, because get(0) on an empty list
        // throws.
        MotorDetial storedDetial = details.get(0);    // 取出id
        storedDetial.setSynctime(System.currentTimeMillis()); // 设置同步时间
        storedDetial.setHasVoice(true);
        storedDetial.setVoiceName(deviceName);
        motorDetialDao.update(storedDetial); // 更新同步标志


        Logger.error("退出语音棒系统");

        // Hands teardown back to SyncHandler as a separate message instead of closing here.
        messageHandler.sendEmptyMessage(-1);
    }


    /**
     * Bluetooth gatt callback
     */

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            try {
                // Every state change, success or failure, waits 1.5 s on the callback thread
                // before it is handled.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // status tells whether the operation succeeded and newState gives the resulting state.
            // Any successful status re-enables the finish button, but only a change into
            // STATE_CONNECTED starts service discovery.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                searchDialog.dismiss();
                finishButton.setClickable(true);
                Logger.error("-------设备连接成功---------");
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                }
            } else {
                Logger.error("---------连接蓝牙回调失败--------语音棒重新上电");
                // BluetoothGattCallback methods run on a Binder thread, so the toast is posted
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(AddDevicSyncVoiceThreeCarActivity.this,getResources()
                                .getString(R.string.sync_voice_three_match_fail));
                    }
                });
                //设置不可继续点击
                finishButton.setClickable(false);

            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {

                // Keeps the service in gattService. writeValueToCharacteristic returns false until
                // this is set, so a finish tap before discovery completes writes nothing.
                gattService = gatt.getService(BleUuids.uuidEd01);

                //使能从机通知接收
                enableNotification(gattService.getCharacteristic(BleUuids.uuidFd01), true);


            } else {
                Logger.warn("onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {

            // Only logs the write. Progress is driven by notifications in onCharacteristicChanged,
            // not by this acknowledgement.
            Logger.debug("----write---" + characteristic.getUuid().toString() + "---write success"
                    + "---status:" + status + "---value:" + HexUtils.bytesToHexString(characteristic.getValue()).toUpperCase());


        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {


            if (characteristic != null && characteristic.getValue() != null) {
                String valum = HexUtils.bytesToHexString(characteristic.getValue());
                Logger.error("---notify--" + characteristic.getUuid().toString() + "---value:" + valum);
                // Each reply is a one-byte hex string. A failure reply equals the head code given
                // to buildCommand for that wheel (00, 20, 60, 40) and reposts the same step; a
                // success reply posts the next step. Any other value is ignored, which leaves the
                // sequence waiting.
                switch (valum) {
                    case "64":
                        Logger.info("---------左前设置成功---------");
                        messageHandler.sendEmptyMessageDelayed(1, GATT_READ_WRITE_INTERVAL);
                        break;
                    case "00":
                        Logger.info("---------左前设置失败---------");
                        messageHandler.sendEmptyMessageDelayed(0, GATT_READ_WRITE_INTERVAL);
                        break;
                    case "84":
                        Logger.info("---------右前设置成功---------");
                        messageHandler.sendEmptyMessageDelayed(3, GATT_READ_WRITE_INTERVAL);
                        break;
                    case "20":
                        Logger.info("---------右前设置失败---------");
                        messageHandler.sendEmptyMessageDelayed(2, GATT_READ_WRITE_INTERVAL);
                        break;
                    case "C4":
                        Logger.info("---------左后设置成功---------");
                        messageHandler.sendEmptyMessageDelayed(5, GATT_READ_WRITE_INTERVAL);

                        break;
                    case "60":
                        Logger.info("---------左后设置失败---------");
                        messageHandler.sendEmptyMessageDelayed(4, GATT_READ_WRITE_INTERVAL);
                        break;
                    case "A4":
                        Logger.info("---------右后设置成功---------");
                        // After the last wheel succeeds, the save step waits 500 ms instead of the
                        // usual 300.
                        messageHandler.sendEmptyMessageDelayed(7, 500);

                        break;
                    case "40":
                        Logger.info("---------右后设置失败---------");
                        messageHandler.sendEmptyMessageDelayed(6, GATT_READ_WRITE_INTERVAL);
                        break;

                }
            }
        }

    };


    /**
     * Write something to gatt service characteristic with UUID
     */
    private boolean writeValueToCharacteristic(byte[] values, UUID uuid) {
        // Returns false without writing when there is no adapter, no connection, no discovered
        // service or no such characteristic. The SyncHandler callers ignore the result.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.warn("writeValue2Characteristic-----BluetoothAdapter not initialized");
            return false;
        }

        if (gattService == null ) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(uuid);
        if (characteristic == null) {
            return false;
        }
        Logger.debug("--写Freego的数值--" + HexUtils.bytesToHexString(values) + "--uuid--" + uuid.toString());
        characteristic.setValue(values);
        // WRITE_TYPE_DEFAULT requests a write with response, which is reported back in
        // onCharacteristicWrite.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // The boolean from writeCharacteristic is not checked, so the true below only means the
        // request was handed over.
        bluetoothGatt.writeCharacteristic(characteristic);
        Logger.warn("writeValue2Characteristic-----true");
        return true;
    }

    /**
     * bluetoothGadtCharcteristic：
     * true ，使能接收通知
     * false ，禁用接收通知
     */
    @SuppressLint("NewApi")
    public void enableNotification(final BluetoothGattCharacteristic bluetoothGattCharacteristic, final boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.warn("BluetoothAdapter not initialized");
            return;
        }
        // 设置特征字的通知属性，
        boolean isEnableNotification = bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, enabled);

        Logger.warn("---Notification---" + bluetoothGattCharacteristic.getUuid().toString() + "---result---" + isEnableNotification);

        bluetoothGattCharacteristic.getDescriptors();
        // Writes each descriptor of the characteristic, using the notify value when the
        // characteristic supports notify and the indicate value otherwise. The enabled flag only
        // reaches the local setCharacteristicNotification call above.
        for (BluetoothGattDescriptor descriptor : bluetoothGattCharacteristic.getDescriptors()) {
            if (descriptor != null) {
                if ((bluetoothGattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else if ((bluetoothGattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }

                // High connection priority is requested again before every descriptor write.
                bluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                bluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }

    @Override
    public void initView() {
        // Everything below, including the commands and the search dialog, is set up only when BLE
        // is supported.
        if (BluetoothUtils.isBleSupported(this)) {
            // 如果蓝牙没开就打开蓝牙
            if (!BluetoothUtils.isBluetoothEnabled()) {
                BluetoothUtils.enableBluetooth();
            }
            // The cancel button stops the scan and its timeout before closing the screen.
            searchDialog = new SearchDialog(this).build()
                    .setCancelable(false)
                    .setMessage(getResources().getString(R.string.dialog_synic_search))
                    .setNegativeButton(getResources().getString(R.string.btn_cancle), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            scanLeDevices(false);
                            finish();
                        }
                    });

            daoSession = DaoSessionManager.getInstance().getDaoSession();
            motorDetialDao = daoSession.getMotorDetialDao();

            // The record must arrive under the MOTOR_DETIAL key; its wheel ids and limits feed the
            // four commands built below.
            motorDetial = getIntent().getParcelableExtra("MOTOR_DETIAL");

            bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this);
            handler = new Handler();

            headerHex = HexUtils.intToPaddedHex(120,2);
            // tailHex has to be set before the buildCommand calls, which embed it in every command
            // body.
            tailHex = HexUtils.intToPaddedHex(2,2);
            commands  = new ArrayList<byte[]>();
            // Front wheels use the front standard pressure and front percentages, and rear wheels
            // use the rear ones. All four share the same temperature limit.
            leftFrontCommand = buildCommand("00",motorDetial.getFrontLeft(), motorDetial.getFrontStand(), motorDetial.getMaxPercentF(), motorDetial.getMinPercentF(),motorDetial.getMaxTemp());     //左前端
            rightFrontCommand = buildCommand("20",motorDetial.getFrontRight(), motorDetial.getFrontStand(), motorDetial.getMaxPercentF(), motorDetial.getMinPercentF(),motorDetial.getMaxTemp());  //右前端
            leftRearCommand = buildCommand("60",motorDetial.getRearLeft(), motorDetial.getRearStand(), motorDetial.getMaxPercentR(), motorDetial.getMinPercentR(),motorDetial.getMaxTemp());       //左后端
            rightRearCommand = buildCommand("40",motorDetial.getRearRight(), motorDetial.getRearStand(), motorDetial.getMaxPercentR(), motorDetial.getMinPercentR(),motorDetial.getMaxTemp());   //右后端
            // The list order (left front, right front, left rear, right rear) is the index order 0
            // to 3 that SyncHandler relies on.
            commands.add(HexUtils.hexToBytes(leftFrontCommand));
            commands.add(HexUtils.hexToBytes(rightFrontCommand));
            commands.add(HexUtils.hexToBytes(leftRearCommand));
            commands.add(HexUtils.hexToBytes(rightRearCommand));
        }
    }


    /**
     * 扫描从机, 30s后超时停止
     */
    private void scanLeDevices(final boolean enable) {
        if (enable) {
            // 扫描从机持续时间
            handler.postDelayed(scanTimeoutTask, SCAN_PERIOD);
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            // 手动停止停止扫描
            bluetoothAdapter.stopLeScan(leScanCallback);
            // Removing the pending timeout stops it from dismissing the search dialog after a
            // manual stop.
            handler.removeCallbacks(scanTimeoutTask);
        }
    }

    private void releaseGatt() {
        if (bluetoothGatt != null) {
            Logger.warn("---存在BluetoothGatt---释放");
            bluetoothGatt.close();
            bluetoothGatt.disconnect();
            // Nulling the field makes later writes and notification setup hit their null guards
            // instead of the closed object.
            bluetoothGatt = null;
        }
    }

    /**
     * 根据地址和数据,以及四个属性设置, 提前计算值并转换成16进制,以便于查看
     */
    private String buildCommand(String head,String sensorId, int stand, float max, float min,int range) {
        // The body is 55, then the head code, the sensor id padded to 8 characters, the upper and
        // lower pressure limits as 4-digit hex, range+40 as 2-digit hex, and tailHex. A CRC-8 over
        // the body bytes is appended as 2 hex digits.
        String commandStr = "";
        // 第一种传感器 ID 以6开头
        if(sensorId.substring(0,1).equals("6")){

            // Ids starting with "6" divide by 2 in float. For example, stand 250, max 0.2 and min
            // 0.1 give 250*1.2/2 = 150 and 250*0.9/2 = 112.5, truncated to 112. A range of 80
            // gives 120.
            String body = MessageFormat.format("55{0}{1}{2}{3}{4}{5}", head, HexUtils.padLeft(sensorId,8),
                    HexUtils.intToPaddedHex(((int) (stand * (1.0F + max) / 2.0F)),4),  // 胎压, 四位补零的16进制
                    HexUtils.intToPaddedHex(((int) (stand * (1.0F - min) / 2.0F)),4),  // 胎压, 四位补零的16进制
                    HexUtils.intToPaddedHex(range+40,2),
                    tailHex);

            // A new Crc8 for each command keeps each checksum independent of the others.
            Crc8 crc8 = new Crc8();
            crc8.update(HexUtils.hexToBytes(body));
            String crcHex = HexUtils.padLeft(HexUtils.longToHex(crc8.getCrc()),2);

            Logger.error("location---" +head+"--ID--"+sensorId+"--stand--"+stand+"--max--"+max+"--min--"+min+"--head--"+body+"--crc--"+
                    crcHex+"--len--"+body.length());

            commandStr = body + crcHex;
        }else {


            // Other ids divide by 2.5 instead. For example, stand 250 with max 0.5 and min 0.5
            // gives 250*1.5/2.5 = 150 and 250*0.5/2.5 = 50.
            String body = MessageFormat.format("55{0}{1}{2}{3}{4}{5}", head, HexUtils.padLeft(sensorId,8),
                    HexUtils.intToPaddedHex(((int) (stand * (1.0F + max)/2.5)),4),  // 胎压, 四位补零的16进制
                    HexUtils.intToPaddedHex(((int) (stand * (1.0F - min)/2.5)),4),  // 胎压, 四位补零的16进制
                    HexUtils.intToPaddedHex(range+40,2),
                    tailHex);

            Crc8 crc8 = new Crc8();
            crc8.update(HexUtils.hexToBytes(body));
            String crcHex = HexUtils.padLeft(HexUtils.longToHex(crc8.getCrc()),2);

            Logger.error("location---" +head+"--ID--"+sensorId+"--stand--"+stand+"--max--"+max+"--min--"+min+"--head--"+body+"--crc--"+
                    crcHex+"--len--"+body.length());

            commandStr = body + crcHex;

        }
        return commandStr;
    }

    /**
     * 点击事件
     */
    @Override
    protected void handleClick(int viewId) {
        switch (viewId) {
            case R.id.btn_finish:

                // Proceeds only when RepeatGuard.shouldThrottle returns false; a tap it reports as
                // throttled does nothing.
                if (!RepeatGuard.shouldThrottle()) {
                    if (syncDone){//完成同步就直接退出界面
                        finish();
                    }else {
                        if (syncDialog == null){
                            syncDialog = new ChangingDialog(this, getScreenWidth(), getScreenHeight(), parentLayout);
                        }
                        syncDialog.showMessage(getResources().getString(R.string.toast_sync_voice_finishing));
                        // Starts the chain. Every following write is triggered by a notified
                        // reply, so nothing more happens here.
                        sendFirstCommand();

                        Logger.error("同步错误,开始倒计时");

                    }

                }
                break;
            case R.id.ll_search:
            case R.id.tv_search:

                searchDialog.show();
                // Resets syncDone so that a new search leads to a fresh sync instead of an
                // immediate exit on finish.
                syncDone = false;
                scanLeDevices(true);

                break;
        }
    }

    /**
     * Writes only command 0; the rest of the sequence is driven from onCharacteristicChanged.
     */
    private void sendFirstCommand() {


        writeValueToCharacteristic(commands.get(0), BleUuids.uuidFd02);


    }

    @Override
    public void initData() {

        // Inflates the layout and binds the views that initListener and the callbacks later use.
        setContentView(R.layout.activity_sync_voice_three);
        titleBar = (AppTitleBar) findViewById(R.id.titlebar);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchText = (TextView) findViewById(R.id.tv_search);
        parentLayout = (LinearLayout) findViewById(R.id.parentId);
        nameText = (TextView) findViewById(R.id.tv_name);
        showNextLayout = (LinearLayout)findViewById(R.id.ll_show_next);
        finishButton = (TextView)findViewById(R.id.btn_finish);

    }

    @Override
    public void initListener() {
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



        // This activity is the click listener for all three views, and handleClick switches on
        // their ids.
        searchLayout.setOnClickListener(this);
        searchText.setOnClickListener(this);

        finishButton.setOnClickListener(this);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scan with its timeout and releases the connection so neither outlives the
        // screen.
        scanLeDevices(false);
        releaseGatt();
    }


}
