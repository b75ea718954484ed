/*
 * Writes tyre sensor settings for the selected vehicle to a Bluetooth LE dongle and records on the
 * vehicle's saved row that it is paired with that dongle. initView loads the row and prebuilds one
 * framed, CRC-checked command per wheel. The search action scans for a device whose name contains
 * TPMS_Dongle, connects to it, discovers its service and turns on notifications. The finish button
 * then writes the first wheel's command, and each one-byte notification from the dongle either
 * re-sends the same wheel or moves to the next through SyncStepHandler. After the last wheel
 * succeeds, the row gets the sync time and dongle name and the screen closes.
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
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.constant.BleUuids;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.greendao.dao.MotorDetialSession;
import com.obnetra.tpms.util.BluetoothUtils;
import com.obnetra.tpms.util.Crc8;
import com.obnetra.tpms.util.DateUtils;
import com.obnetra.tpms.util.HexUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.RepeatGuard;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.util.ToastUtils;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.widget.AppTitleBar;
import com.obnetra.tpms.widget.BleHintDialog;
import com.obnetra.tpms.widget.ChangingDialog;
import com.obnetra.tpms.widget.HorizontalAlertDialog;
import com.obnetra.tpms.widget.SearchDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * State lives in fields shared by UI clicks, the scan callback, the GATT callback and the message
 * handler. gatt is set once a connection is started and service once discovery succeeds, and
 * closeGatt clears gatt again.
 */
public class SettingSyncVoiceCarActivity extends BaseActivity {

    /**
     * Writes to nextLayout, nameText and finishButton, so the views found in initData must already
     * be set. When BLE is unsupported nothing below runs, which leaves handler, commands and
     * searchDialog unset.
     */
    @Override
    public void initView(){
        if (BluetoothUtils.isBleSupported(this)) {
            if (!BluetoothUtils.isBluetoothEnabled()){
                BluetoothUtils.enableBluetooth();
            }
			// Touch can't cancel the search dialog, so its cancel button is the way out. That
			// button stops the scan before closing the screen.
			searchDialog = new SearchDialog(this).build().setCancelable(false)
					.setMessage(getResources().getString(R.string.dialog_synic_search)).setNegativeButton(getResources().getString(R.string.btn_cancle), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setScanning(false);
							finish();
						}
					});
            //获取当前选中的车辆
            motorId = app.getSelectedMotorId();
            motorDetialSession = DaoSessionManager.getInstance().getDaoSession();
            motorDetialDao = motorDetialSession.getMotorDetialDao();
            // Rows are matched by the Sn column against the selected motor id, and only the first
            // match is used.
            motorDetials = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(motorId)).list();
            motorDetial = motorDetials.isEmpty() ? null : motorDetials.get(0);

			// With no saved row there is nothing to sync, so the screen says so and closes.
			if (motorDetial == null){
				ToastUtils.show(this,"no moto data");
				finish();
				return;
			}

            //设置设备的状态
            showSyncState(motorDetial);

            bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this);

            handler = new Handler();

            typeCode = HexUtils.intToPaddedHex(120, 2);
            // endCode is the padded hex form of 2, and buildCommand places it at the end of every
            // frame, just before the CRC.
            endCode = HexUtils.intToPaddedHex(2, 2);
            //四个轮位的同步指令
            commands = new ArrayList<byte[]>();
            // The four commands are added in a fixed order: left front, right front, left rear,
            // right rear. SyncStepHandler picks them by index, so reordering the adds below
            // changes which wheel each reply step writes. Front wheels use the front standard and
            // percentages, rear wheels use the rear ones, and all four share maxTemp.
            leftFrontCommand = buildCommand("00", motorDetial.getFrontLeft(),
                    motorDetial.getFrontStand(), motorDetial.getMaxPercentF(), motorDetial.getMinPercentF(),
                    motorDetial.getMaxTemp());
            rightFrontCommand = buildCommand("20",
                    motorDetial.getFrontRight(), motorDetial.getFrontStand(), motorDetial.getMaxPercentF(),
                    motorDetial.getMinPercentF(), motorDetial.getMaxTemp());
            leftRearCommand = buildCommand("60",
                    motorDetial.getRearLeft(), motorDetial.getRearStand(), motorDetial.getMaxPercentR(),
                    motorDetial.getMinPercentR(), motorDetial.getMaxTemp());
            rightRearCommand = buildCommand("40",
                    motorDetial.getRearRight(), motorDetial.getRearStand(), motorDetial.getMaxPercentR(),
                    motorDetial.getMinPercentR(), motorDetial.getMaxTemp());
            commands.add(HexUtils.hexToBytes(leftFrontCommand));
            commands.add(HexUtils.hexToBytes(rightFrontCommand));
            commands.add(HexUtils.hexToBytes(leftRearCommand));
            commands.add(HexUtils.hexToBytes(rightRearCommand));

            // The button stays unclickable until a GATT connection reports a successful status.
            finishButton.setClickable(false);
        }
    }

    /**
     * There are three outcomes. With the voice flag and a stored name, the name and last sync time
     * are shown and the finish button is hidden. With the flag but an empty name, or without the
     * flag, only the finish button is shown. syncTimeText is updated only in the first case.
     */
    private void showSyncState(MotorDetial motor){
        if (motor.isHasVoice() ){
            nextLayout.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
            if (StringUtils.isEmpty(motor.getVoiceName())){
                finishButton.setVisibility(View.VISIBLE);
                nextLayout.setVisibility(View.GONE);
            } else {
                nameText.setText(motor.getVoiceName());
                syncTimeText.setText(getString(R.string.setting_sync_voice_sync_time)+ "("+DateUtils.formatDate(
                        motor.getSynctime(), "yyyy.MM.dd HH:mm")+ ")");
            }
        } else {
            finishButton.setVisibility(View.VISIBLE);
            nextLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one wheel's frame as a hex string. In order it holds 55, the location code, the id
     * left-padded to 8 digits, an upper and a lower limit of 4 hex digits each, temperature plus
     * 40 as 2 digits and endCode, followed by a CRC-8 over all of those bytes. That makes 24 hex
     * digits plus 2 for the CRC, or 13 bytes once decoded. id must be non-empty because its first
     * character is read.
     */
    private String buildCommand(String location, String id, int recStand, float max, float min, int temperature){
        String command = "";
        String crc = "";
        // The branches differ only in the divisor for the limits: 2 when the id starts with 6, and
        // 2.5 otherwise. Example: recStand 250, max 0.25 and min 0.2 give an upper limit of
        // 250*1.25/2 = 156 and a lower limit of 250*0.8/2 = 100 here. The other branch gives
        // 312.5/2.5 = 125 and 200/2.5 = 80. The int cast drops fractions.
        if (id.substring(0, 1).equals("6")) {
            // Every argument is a String, so MessageFormat inserts each one unchanged, with no
            // number grouping. A maxTemp of 80 goes out as 120, and values from -40 to 215 fit the
            // two digits.
            command = MessageFormat.format(
                    "55{0}{1}{2}{3}{4}{5}",
                    /* 轮位 */
                    location,
                    /* 轮胎ID */
                    HexUtils.padLeft(id, 8),
                    /* 含气量 */
                    HexUtils.intToPaddedHex(
                            (int) (recStand * (1 + max) / 2), 4),
                    HexUtils.intToPaddedHex((int) (recStand * (1 - min) / 2), 4),
                    HexUtils.intToPaddedHex(
                            temperature + 40, 2),
                    endCode);
            // The CRC is taken over the decoded frame bytes starting at 55. It is left-padded so
            // that a small CRC still takes two hex digits.
            Crc8 crc8 = new Crc8();
            crc8.update(HexUtils.hexToBytes(command));
            String crcHexStr = HexUtils
                    .longToHex(crc8.getCrc());
            crc = HexUtils.padLeft(crcHexStr, 2);
            Logger.error("location---"+location+"--ID--"+id+"--stand--"+recStand+"--max--"+max+"--min--"+min+"--head--"+command+"--crc--"+crc+"--len--"+command.length());
            return command + crc;
        } else {
            command = MessageFormat.format(
                    "55{0}{1}{2}{3}{4}{5}",
                    /* 轮位 */
                    location,
                    /* 轮胎ID */
                    HexUtils.padLeft(id, 8),
                    /* 含气量 */
                    HexUtils.intToPaddedHex(
                            (int) (recStand * (1 + max) / 2.5), 4),
                    HexUtils.intToPaddedHex((int) (recStand * (1 - min) / 2.5), 4),
                    HexUtils.intToPaddedHex(
                            temperature + 40, 2),
                    endCode);
            Crc8 crc8 = new Crc8();
            crc8.update(HexUtils.hexToBytes(command));
            String crcHexStr = HexUtils
                    .longToHex(crc8.getCrc());
            crc = HexUtils.padLeft(crcHexStr, 2);
            Logger.error("location---"+location+"--ID--"+id+"--stand--"+recStand+"--max--"+max+"--min--"+min+"--head--"+command+"--crc--"+crc+"--len--"+command.length());
            return command + crc;
        }
    }


	/**
	 * Starting posts a 30 second timeout and then begins the scan. Stopping ends the scan and
	 * removes the pending timeout so it can't fire later. Each start posts its own timeout.
	 */
	private void setScanning(boolean enable) {
		if (enable) {
			scanning = true;
			handler.postDelayed(scanTimeoutTask, 30 * 1000);
			bluetoothAdapter.startLeScan(scanCallback);
		}else {
			scanning = false;
			bluetoothAdapter.stopLeScan(scanCallback);
			handler.removeCallbacks(scanTimeoutTask);
		}
    }

    //保存同步结果,返回上一个页面
    private void saveSyncResult(MotorDetial motorDetial){
        // The row is queried again by motorId, and that fresh copy is the one updated. It must
        // still exist, because get(0) fails on an empty list.
        List<MotorDetial> motorDetials = motorDetialDao
                .queryBuilder().where(MotorDetialDao.Properties.Sn.eq(motorId)).list();
        MotorDetial savedMotor = motorDetials.get(0);
        savedMotor.setSynctime(System.currentTimeMillis());
        savedMotor.setHasVoice(true);
        savedMotor.setVoiceName(deviceName);
        // insertOrReplace writes the whole entity back under its key, so the other saved fields
        // keep their stored values.
        motorDetialDao.insertOrReplace(savedMotor);
        Logger.error("退出语音棒系统");
        // Message -1 tears down the progress dialog, the scan and the connection, then closes the
        // screen.
        syncHandler.sendEmptyMessage(-1);
    }

    /********************************蓝牙相关设置***********************************/
    private List<BluetoothDevice> scannedDevices = new ArrayList<BluetoothDevice>();

    /**
     * synced becomes true only after the last wheel's success reply is handled, and the search
     * action resets it. While it is true, the finish button only closes the screen.
     */
    private boolean synced = false;
    private boolean scanning = false;

    /**
     * Runs 30 seconds after a scan starts unless something stopped it first. A matched dongle
     * stops the scan through setScanning, which removes this task before it can run.
     */
    private Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            bluetoothAdapter.stopLeScan(scanCallback);
            scanning = false;
            searchDialog.dismiss();
            if (scannedDevices == null || scannedDevices.size() <= 0) {
                Logger.error("检测不到语音棒----不存在语音棒");
            }
        }
    };


    /**
     * Acts on the first device whose advertised name contains TPMS_Dongle. Stopping the scan at
     * once keeps later results from starting another connection. The displayed name replaces that
     * text with a prefix built from the app's dongle tag.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Logger.info("搜索蓝牙:"+device.getAddress());
            if (device != null && device.getName() != null && device.getName().contains("TPMS_Dongle")) {
                setScanning(false);
                SettingSyncVoiceCarActivity.this.device = device;
                deviceName = device.getName().replace("TPMS_Dongle","Bugoo_"+app.getDongleTag());
                if(bluetoothAdapter == null || device == null) {
                    Logger.warn("BlueAdapter不可用，语音棒不存在");
                } else {
                    nextLayout.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.VISIBLE);
                    nameText.setText(deviceName);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //连接设备，同步设备信息
                    // An earlier connection is released before the new one replaces it.
                    closeGatt();
                    // autoConnect false asks for a direct connection attempt, and the outcome
                    // arrives in gattCallback.
                    gatt = device.connectGatt(SettingSyncVoiceCarActivity.this, false, gattCallback);
                    Logger.error("mac---"+SettingSyncVoiceCarActivity.this.device.getAddress()+"-----"+SettingSyncVoiceCarActivity.this.device.getName());
                }
            }
        }
    };

    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattService service;


    /**
     * Callbacks from the Bluetooth stack. They reach the UI through runOnUiThread, or through
     * syncHandler, whose messages run on the thread that created the activity.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback(){
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Waits 1.5 seconds, then dismisses the search dialog whatever the outcome.
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            searchDialog.dismiss();
            // This callback runs on a Bluetooth binder thread, so the button and the toast below are
            // posted to the UI thread.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.error("-------设备连接成功---------");
                // Discovery starts only on a connected state. Until onServicesDiscovered succeeds,
                // service stays unset and writeCommand returns false.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                }
                SettingSyncVoiceCarActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishButton.setClickable(true);
                    }
                });
            } else {
                Logger.error("---------连接蓝牙回调失败--------语音棒重新上电");
                SettingSyncVoiceCarActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(SettingSyncVoiceCarActivity.this, getResources().getString(R.string.sync_voice_three_match_fail));
                        finishButton.setClickable(false);
                    }
                });
            }
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Replies arrive as notifications on Fd01, while commands go to Fd02.
                // Notifications must therefore be enabled before the first write for any reply to
                // reach onCharacteristicChanged.
                SettingSyncVoiceCarActivity.this.service = gatt.getService(BleUuids.uuidEd01);
                enableNotification(service.getCharacteristic(BleUuids.uuidFd01), true);
            } else {
                Logger.warn("onServicesDiscovered received: " + status);
            }
        }

        // Only logs the outcome. The sync sequence is driven by the notified replies, not by this
        // write confirmation.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,int status){
            Logger.debug("----write---" + characteristic.getUuid().toString() + "---write success---status:"+status+"---value:"+HexUtils.bytesToHexString(characteristic.getValue()).toUpperCase());
        }

        // Each reply is one byte. For each wheel, the failure reply equals that wheel's location
        // code and re-sends the same command, while the success reply moves on to the next wheel.
        // Steps are posted 300 ms later, and the final success waits 1000 ms before saving. Any
        // other value posts nothing.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            if (characteristic != null && characteristic.getValue() != null) {
                String reply = HexUtils.bytesToHexString(characteristic
                        .getValue());
                Logger.error("---notify--" + characteristic.getUuid().toString() + "---value:" + reply);
                switch (reply){
                    // Example: the left front frame with location 00 was sent. Reply 00 posts 0,
                    // which writes commands[0] again. Reply 64 posts 1, which writes commands[1],
                    // the right front frame.
                    case "00":
                        Logger.info("写入---------左前设置失败---------" + (gatt == null));
                        syncHandler.sendEmptyMessageDelayed(0, 300);
                        break;
                    case "64":
                        Logger.info("写入---------左前设置成功---------" + (gatt == null));
                        syncHandler.sendEmptyMessageDelayed(1, 300);
                        break;
                    case "20":
                        Logger.info("写入---------右前设置失败---------" + (gatt == null));
                        syncHandler.sendEmptyMessageDelayed(2, 300);
                        break;
                    case "84":
                        Logger.info("写入---------右前设置成功---------" + (gatt == null));
                        syncHandler.sendEmptyMessageDelayed(3, 300);
                        break;
                    case "60":
                        Logger.info("写入---------左后设置失败---------" + (gatt == null));
                        syncHandler.sendEmptyMessageDelayed(4, 300);
                        break;
                    case "C4":
                        Logger.info("写入---------左后设置成功---------" + (gatt == null));
                        syncHandler.sendEmptyMessageDelayed(5, 300);
                        break;
                    case "40":
                        Logger.info("写入---------右后设置失败---------" + (gatt == null));
                        syncHandler.sendEmptyMessageDelayed(6, 300);
                        break;
                    case "A4":
                        Logger.info("写入---------右后设置成功---------" + (gatt == null));
                        syncHandler.sendEmptyMessageDelayed(7, 1000);
                        break;
                }
            }
        }
    };

    /**
     * First turns on local delivery of changes for the characteristic. Then it writes each
     * descriptor with the notify value if the characteristic supports notify, or else the indicate
     * value if it supports indicate. A high connection priority is requested before each
     * descriptor write. Returns early when there is no adapter or connection.
     */
    @SuppressLint("NewApi")
    public void enableNotification(BluetoothGattCharacteristic characteristic,
                                   boolean enabled) {
        if (bluetoothAdapter == null || gatt == null) {
            Logger.warn("BluetoothAdapter not initialized");
            return;
        }

        boolean result = gatt.setCharacteristicNotification(
                characteristic,
                enabled
        );

        Logger.warn("---Notification---" + characteristic.getUuid().toString() + "---result---" + result);

        List<BluetoothGattDescriptor> descriptors = characteristic
                .getDescriptors();
        for (BluetoothGattDescriptor localBluetoothGattDescriptor : characteristic
                .getDescriptors()) {
            if (localBluetoothGattDescriptor != null) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    localBluetoothGattDescriptor
                            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    localBluetoothGattDescriptor
                            .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }
                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                gatt.writeDescriptor(localBluetoothGattDescriptor);
            }
        }
    }


    /**
     * Returns false when there is no connection, services are not yet discovered, the
     * characteristic is missing, or the stack refuses the write. True means the write was handed to
     * the stack, not that the device accepted it. The device's answer arrives in onCharacteristicChanged.
     */
    private boolean writeCommand(byte[] cmd,UUID characteristicUuid){
        if(bluetoothAdapter == null || gatt == null) {
            Logger.warn("writeValue2Characteristic-----BluetoothAdapter not initialized");
            return false;
        }
        if(service != null){
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
            if(characteristic != null){
                Logger.debug("--写Freego的数值--"+HexUtils.bytesToHexString(cmd)+"--uuid--"+characteristicUuid.toString());
                characteristic.setValue(cmd);
                // The default write type asks the device for a response, and onCharacteristicWrite
                // logs its status.
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                boolean written = gatt.writeCharacteristic(characteristic);
                Logger.warn("writeValue2Characteristic-----" + written);
                return written;
            }
        }
        return false;
    }

    private MotorDetial motorDetial;
    private String motorId,deviceName;

    private ArrayList<byte[]> commands;
    private String typeCode;
    private String endCode;
    private String leftFrontCommand;
    private String rightFrontCommand;
    private String leftRearCommand;
    private String rightRearCommand;


    /**
     * Created as a field with the no-argument Handler constructor, so it uses the Looper of the
     * thread that builds the activity, and its steps may touch views and dialogs. Even what values
     * 0 to 6 re-send a wheel after a failure. Odd values 1, 3 and 5 advance after a success. 7
     * saves, and -1 ends the screen.
     */
    public class SyncStepHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //左前轮设置
                    writeCommand(commands.get(0), BleUuids.uuidFd02);
                    break;
                case 1:
                    //右前轮设置
                    writeCommand(commands.get(1), BleUuids.uuidFd02);
                    break;
                case 2:
                    //右前轮设置重试
                    writeCommand(commands.get(1), BleUuids.uuidFd02);
                    break;
                case 3:
                    //左后轮设置
                    writeCommand(commands.get(2), BleUuids.uuidFd02);
                    break;
                case 4:
                    //左后轮设置重试
                    writeCommand(commands.get(2), BleUuids.uuidFd02);
                    break;
                case 5:
                    //右后轮设置
                    writeCommand(commands.get(3), BleUuids.uuidFd02);
                    break;
                case 6:
                    //右后轮设置重试
                    writeCommand(commands.get(3), BleUuids.uuidFd02);
                    break;
                case 7:
                    saveSyncResult(motorDetial);
                    // saveSyncResult has already queued -1 by this point, and that message only
                    // runs after this one returns, so synced is true before the teardown.
                    synced = true;
                    break;
                case -1:
                    if (syncProgressDialog.isShowing()){
                        syncProgressDialog.dismiss();
                    }
                    ToastUtils.show(SettingSyncVoiceCarActivity.this, getResources().getString(R.string.toast_sync_voice_finish));
                    setScanning(false);
                    // After this the screen finishes. onDestroy calls closeGatt again, which finds
                    // gatt null and does nothing.
                    closeGatt();
                    //成功之后退出界面
                    finish();
                    break;
            }
        }
    }

    private SyncStepHandler syncHandler = new SyncStepHandler();
    /**
     * Counts forced restarts made by retryTimer and caps them at five.
     */
    private int retryCount = 0;

    @Override
    public void initData() {

        // initView and initListener both use these views, so they must be found before either of
        // those runs.
        setContentView(R.layout.activity_sync_voice_setting);//设置主面板
        parentLayout = (LinearLayout) findViewById(R.id.parentId);
        titleBar     = (AppTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle_text(getString(R.string.title_sync_voice));
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchText   = (TextView) findViewById(R.id.tv_search);
        nameText     = (TextView) findViewById(R.id.tv_name);
        syncTimeText = (TextView) findViewById(R.id.tv_sync_time);
        nextLayout   = (LinearLayout) findViewById(R.id.ll_show_next);
        finishButton = (TextView) findViewById(R.id.btn_finish);

    }

    @Override
    public void initListener() {
        //注册点击事件
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
            @Override
            public void onRightClick() {
                tipsDialog = new HorizontalAlertDialog(SettingSyncVoiceCarActivity.this)
                        .build().setTitle(getResources().getString(R.string.dialog_synic_voice_tips_title))
                        .setMessage(getResources().getString(R.string.dialog_synic_voice_tips_msg))
                        .setPositiveButton(getResources().getString(R.string.dialog_synic_voice_tips_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming starts a search only when none is already running,
                                // which avoids a second scan and a second timeout.
                                if (scanning)
                                    return;
                                searchDialog.show();
                                setScanning(true);
                                nextLayout.setVisibility(View.GONE);
                            }
                        });
                tipsDialog.show();
            }
        });
        searchText.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        // setOnClickListener makes the button clickable again; keep the state initView gave it.
        boolean finishClickable = finishButton.isClickable();
        finishButton.setOnClickListener(this);
        finishButton.setClickable(finishClickable);
    }

    //处理按钮的监听事件
    @Override
    protected void handleClick(int viewId) {
        switch (viewId) {
            case R.id.btn_finish:
                //G1设备且蓝牙状态不为2时，弹窗提示开启蓝牙
                if (app.getDeviceModel().equals("G1") && app.getBleConnectState() != 2){
                    if (null == bleHintDialog) {
                        bleHintDialog = new BleHintDialog(this,getScreenWidth(),getScreenHeight(),parentLayout, new BleHintDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                SettingSyncVoiceCarActivity.this.bleHintDialog.dismiss();
                            }
                        });
                    }
                    bleHintDialog.showMessage(getResources().getString(R.string.pleaseBLEON));
                } else {
                    // Taps inside the throttle window are dropped, so a burst of taps starts one
                    // sync.
                    if (RepeatGuard.shouldThrottle()) {
                        return;
                    }
                    if (!synced){
                        // Without a link ready for writing nothing is sent, so no progress is shown.
                        if (!sendFirstCommand()) {
                            ToastUtils.show(this, getResources().getString(R.string.sync_voice_three_match_fail));
                            break;
                        }
                        Logger.error("同步错误，开始同步，开始倒计时");
                        if (null == syncProgressDialog) {
                            syncProgressDialog = new ChangingDialog(this, getScreenWidth(), getScreenHeight(), parentLayout);
                        }
                        syncProgressDialog.showMessage(getResources().getString(R.string.toast_sync_voice_finishing));
                    } else {
                        finish();
                    }
                }

                break;
            case R.id.ll_search:
            case R.id.tv_search:
                // Searching again clears synced, so the finish button syncs the newly found dongle
                // instead of just closing.
                synced = false;
                searchDialog.show();
                nextLayout.setVisibility(View.GONE);
                setScanning(true);
                break;
        }
    }

    private ChangingDialog syncProgressDialog;

    /**
     * Each onTick cancels the countdown first. While not synced and fewer than five rounds have
     * run, it disconnects, waits 3 seconds, writes the first command again, shows the progress
     * dialog if it is hidden and restarts the timer.
     */
    private CountDownTimer retryTimer = new CountDownTimer(4000,3000) {
        @Override
        public void onTick(long l) {

            Logger.error("同步错误，是否再次同步:" + synced);
            retryTimer.cancel();

            if (!synced && retryCount < 5) {
                retryCount ++;
                if (synced) {
                    finish();
                } else {
	    				try {
                            gatt.disconnect();
	    					Thread.sleep(3000);
	    					Logger.error("同步错误，强制重新同步第："+retryCount+"次");
                            sendFirstCommand();
                            if (null == syncProgressDialog) {
                                syncProgressDialog = new ChangingDialog(SettingSyncVoiceCarActivity.this, getScreenWidth(), getScreenHeight(), parentLayout);
                            }
                            if (!syncProgressDialog.isShowing()) {
                                syncProgressDialog.showMessage(getResources().getString(R.string.toast_sync_voice_finishing));
                            }
                            retryTimer.start();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                }
            }
        }

        @Override
        public void onFinish() {

        }
    };

    //写入左前轮指令，开始同步
    private boolean sendFirstCommand(){
        // Writes only the left front frame. The dongle's replies drive the other three through
        // onCharacteristicChanged and SyncStepHandler. It passes on writeCommand's result, so
        // false means nothing was sent.
        return writeCommand(commands.get(0),BleUuids.uuidFd02);
    }

    //弹窗
    private HorizontalAlertDialog tipsDialog;
    private BleHintDialog         bleHintDialog;
    private SearchDialog 		  searchDialog;
    private MotorDetialSession motorDetialSession;
    private MotorDetialDao     motorDetialDao;

    private BluetoothAdapter   bluetoothAdapter;
    private LinearLayout parentLayout,nextLayout,searchLayout;
    private AppTitleBar titleBar;
    private TextView    searchText,nameText,syncTimeText,finishButton;

    private  Handler   handler;//处理异步事件

    private  List<MotorDetial> motorDetials;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running scan so the scan callback does not fire after the screen is gone.
        // Without BLE or a saved row no scan was ever set up.
        if (handler != null) {
            setScanning(false);
        }
        // closeGatt checks for null itself, so this also covers screens that never connected.
        closeGatt();
    }

    /**
     * Releases the connection and clears gatt. Once gatt is null, writeCommand and
     * enableNotification return early, and later calls here do nothing.
     */
    private void closeGatt(){
        if(gatt != null){
            //关闭连接并销毁BluetoothGatt对象
            Logger.warn("---存在BluetoothGatt---释放");
            gatt.close();
            gatt.disconnect();
            gatt = null;
        }
    }
}
