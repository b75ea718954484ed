/*
 * Runs the last sync step: it finds a nearby BLE device whose name contains a fixed tag, connects
 * over GATT, and writes two CRC-checked configuration packets, front then rear, that initView
 * builds from the MotorDetial extra. Tapping search starts a 30-second scan. A match stops the
 * scan and connects, and a successful connection leads to service discovery and to notifications
 * being enabled on one characteristic. Tapping finish writes the front packet. Each reply code the
 * device sends becomes a delayed SyncHandler message that resends a packet, sends the next one, or
 * saves the sync on the stored MotorDetial row and closes the screen.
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
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.constant.BleUuids;
import com.obnetra.tpms.util.BluetoothUtils;
import com.obnetra.tpms.util.Crc8;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.ToastUtils;
import com.obnetra.tpms.util.HexUtils;
import com.obnetra.tpms.util.RepeatGuard;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.MotorDetial;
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

public class AddDevicSyncVoiceThreeActivity extends BaseActivity {
    private AppTitleBar titleBar;
    private LinearLayout searchLayout;
    private TextView searchText;

    /**
     * Created along with the activity, so its messages run on the thread that built the activity.
     * GATT callbacks post here, with a 300 or 500 ms delay, instead of writing directly.
     */
    private SyncHandler syncHandler = new SyncHandler();
    private List<BluetoothDevice> scannedDevices = new ArrayList<BluetoothDevice>();
    /**
     * Set only once the rear packet is acknowledged. While it is true, the finish button closes
     * the screen instead of writing again, and a new search clears it.
     */
    private boolean syncFinished = false;
    private int scanCount = 0;
    private SearchDialog searchDialog;

    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    /**
     * Index 0 holds the front packet and index 1 the rear one; SyncHandler and sendFrontPacket
     * read them by these positions.
     */
    private ArrayList<byte[]> packets;
    private String reservedHex;
    private String suffixHex;
    private String frontPacket;
    private String rearPacket;
    private MotorDetialDao motorDetialDao;
    private MotorDetialSession daoSession;
    private BluetoothAdapter bluetoothAdapter;
    private String deviceName;
    private LinearLayout parentLayout;//整个布局
    private TextView nameText;
    private LinearLayout showNextLayout;
    private TextView finishButton;
    private ChangingDialog countdownDialog;


    private Handler handler;
    private MotorDetial motorDetial;
    private BluetoothGattService gattService;

    @Override
    public void initView() {
        // All setup, including building the packets, happens only when BLE is supported; otherwise
        // packets and handler stay null.
        if (BluetoothUtils.isBleSupported(this)) {
            //蓝牙未开启时打开蓝牙
            if (!BluetoothUtils.isBluetoothEnabled()) {
                BluetoothUtils.enableBluetooth();
            }
            searchDialog = new SearchDialog(this)
                    .build()
                    .setCancelable(false)
                    .setMessage(getResources().getString(R.string.dialog_synic_search))
                    .setNegativeButton(getResources().getString(R.string.btn_cancle), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setScanning(false);
                            finish();
                        }
                    });
            daoSession = DaoSessionManager.getInstance().getDaoSession();
            motorDetialDao = daoSession.getMotorDetialDao();

            motorDetial = getIntent().getParcelableExtra("MOTOR_DETIAL");
            bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this);
            handler = new Handler();
            reservedHex = HexUtils.intToPaddedHex(120, 2);
            // suffixHex is the fixed two-digit field that buildPacket inserts before the CRC, so
            // it must be set before either packet is built.
            suffixHex = HexUtils.intToPaddedHex(2, 2);
            packets = new ArrayList<>();

            // The wheel-position field is "10" for the front packet and "50" for the rear. The
            // same strings come back as the notification values that the log labels as failed
            // front and rear writes.
            frontPacket = buildPacket("10",
                    motorDetial.getFront(),
                    motorDetial.getFrontStand(),
                    motorDetial.getMaxPercentF(),
                    motorDetial.getMinPercentF(),
                    motorDetial.getMaxTemp());
            rearPacket = buildPacket("50",
                    motorDetial.getRear(),
                    motorDetial.getRearStand(),
                    motorDetial.getMaxPercentR(),
                    motorDetial.getMinPercentR(),
                    motorDetial.getMaxTemp());

            // Front is added first so it lands at index 0.
            packets.add(HexUtils.hexToBytes(frontPacket));

            packets.add(HexUtils.hexToBytes(rearPacket));
        }

    }

    /**
     * Returns the hex string "55", then wheelPos, the sensor ID left-padded to 8 digits, the high
     * and low thresholds as 4 digits each, tempNorm + 40 as 2 digits, suffixHex, and a 2-digit
     * CRC8 of all the preceding bytes. Each threshold is pressureNorm times (1 + highPct) or (1 -
     * lowPct), divided by the ID-dependent factor and truncated. Example: pressureNorm 200 with
     * highPct and lowPct both 0.25 gives 125 and 75 for an ID starting with 6, and 100 and 60 for
     * any other ID; tempNorm 80 becomes 120.
     */
    private String buildPacket(String wheelPos, String sensorId,
                               int pressureNorm,
                               float highPct,
                               float lowPct,
                               int tempNorm) {

        //传感器ID以6开头时按2.0换算，否则按2.5
        String packet;
        // Only the first character of sensorId is checked, so it must be non-empty. The two
        // branches differ only in the divisor.
        if (sensorId.substring(0, 1).equals("6")) {
            packet = MessageFormat.format("55{0}{1}{2}{3}{4}{5}", wheelPos, HexUtils.padLeft(sensorId, 8),
                    HexUtils.intToPaddedHex((int) (pressureNorm * (1 + highPct) / 2.0f), 4),
                    HexUtils.intToPaddedHex((int) (pressureNorm * (1 - lowPct) / 2.0f), 4),
                    HexUtils.intToPaddedHex(tempNorm + 40, 2),
                    suffixHex);
            Crc8 crc8 = new Crc8();
            crc8.update(HexUtils.hexToBytes(packet));
            // The CRC is rendered as hex and padded to two digits so that it fills the single
            // trailing CRC byte.
            String crcHex = HexUtils.padLeft(HexUtils.longToHex(crc8.getCrc()), 2);

            Logger.error("location---" + wheelPos + "--ID--" + sensorId + "--stand--" + pressureNorm + "--max--" + highPct + "--min--" + lowPct + "--head--" + packet + "--crc--" + crcHex + "--len--" + packet.length());

            return packet + crcHex;
        } else {
            packet = MessageFormat.format("55{0}{1}{2}{3}{4}{5}", wheelPos, HexUtils.padLeft(sensorId, 8),
                    HexUtils.intToPaddedHex((int) (pressureNorm * (1 + highPct) / 2.5), 4),
                    HexUtils.intToPaddedHex((int) (pressureNorm * (1 - lowPct) / 2.5), 4),
                    HexUtils.intToPaddedHex(tempNorm + 40, 2),
                    suffixHex);
            Crc8 crc8 = new Crc8();
            crc8.update(HexUtils.hexToBytes(packet));
            String crcHex = HexUtils.padLeft(HexUtils.longToHex(crc8.getCrc()), 2);

            Logger.error("location---" + wheelPos + "--ID--" + sensorId + "--stand--" + pressureNorm + "--max--" + highPct + "--min--" + lowPct + "--head--" + packet + "--crc--" + crcHex + "--len--" + packet.length());

            return packet + crcHex;
        }
    }

    /**
     * Starting posts the 30-second timeout before the scan begins. Stopping also removes that
     * pending timeout, so it cannot fire after a device was found or the screen closed.
     */
    private void setScanning(boolean enabled) {
        if (enabled) {
            handler.postDelayed(scanTimeoutTask, 1000 * 30);
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
            handler.removeCallbacks(scanTimeoutTask);
        }

    }

    /**
     * Ends a scan that is still running after 30 seconds: it stops the scan and dismisses the
     * search dialog. The list check only decides whether to log.
     */
    private Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            bluetoothAdapter.stopLeScan(leScanCallback);
            searchDialog.dismiss();
            if (scannedDevices == null || scannedDevices.size() <= 0) {
                Logger.error("检测不到语音棒----不存在语音棒");
            }
        }
    };
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Accepts a device whose advertised name contains the tag. Devices with no name are
            // skipped before contains is called.
            if (device != null && device.getName() != null && device.getName().contains("TPMS_Dongle")) {
                bluetoothDevice = device;

                // The name that is shown, and later saved to the record, replaces the tag with a
                // prefix followed by the application's dongle tag.
                deviceName = device.getName().replace("TPMS_Dongle", "Acme_" + app.getDongleTag());
                // Scanning stops at the first match, which also cancels the pending timeout.
                setScanning(false);
                if (bluetoothAdapter != null && device != null) {
                    showNextLayout.setVisibility(View.VISIBLE);
                    nameText.setText(deviceName);
                    // Blocks the scan callback thread for 1.5 seconds before connecting.
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Any earlier client is released first so that only one GATT connection is
                    // held. autoConnect is false, so this is a direct connection attempt.
                    closeGatt();
                    bluetoothGatt = device.connectGatt(AddDevicSyncVoiceThreeActivity.this, false, gattCallback);
                    Logger.error("mac---" + bluetoothDevice.getAddress() + "-----" + bluetoothDevice.getName());
                } else {
                    Logger.warn("BlueAdapter不可用，语音棒不存在");
                }
            }

        }
    };
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Also waits 1.5 seconds on the callback thread before it acts on the new state.
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A successful status enables the finish button even when the new state is a
            // disconnect, but service discovery starts only when the new state is connected.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                searchDialog.dismiss();
                finishButton.setClickable(true);
                Logger.error("-------设备连接成功---------");
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    gatt.discoverServices();
                }
            } else {
                Logger.error("---------连接蓝牙回调失败--------语音棒重新上电");
                // The toast is posted to the UI thread because GATT callbacks arrive on a binder
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(AddDevicSyncVoiceThreeActivity.this, getResources().getString(R.string.sync_voice_three_match_fail));
                    }
                });
                finishButton.setClickable(false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Stores the service that writeCharacteristicValue needs; until this runs, every
                // write returns false. Notifications on uuidFd01 carry the replies that drive
                // SyncHandler.
                gattService = gatt.getService(BleUuids.uuidEd01);
                enableNotification(gattService.getCharacteristic(BleUuids.uuidFd01), true);
            } else {
                Logger.warn("onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            Logger.debug("----write---" + characteristic.getUuid().toString() + "---write success---status:" + status + "---value:" + HexUtils.bytesToHexString(characteristic.getValue()).toUpperCase());

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            if (characteristic != null && characteristic.getValue() != null) {
                String hexString = HexUtils.bytesToHexString(characteristic.getValue());
                Logger.error("---notify--" + characteristic.getUuid().toString() + "---value:" + hexString);

                // The whole notification value is compared as one hex string. "10" and "50" resend
                // the front or rear packet, "74" sends the rear packet, and "B4" completes the
                // sync; any other value is ignored.
                switch (hexString) {

                    case "10":
                        Logger.info("---------前轮设置失败---------");
                        syncHandler.sendEmptyMessageDelayed(0, 300);
                        break;
                    case "74":
                        Logger.info("---------前轮设置成功---------");
                        syncHandler.sendEmptyMessageDelayed(1, 300);
                        break;
                    case "50":
                        Logger.info("---------后轮设置失败---------");
                        syncHandler.sendEmptyMessageDelayed(2, 300);
                        break;
                    case "B4":
                        Logger.info("---------后轮设置成功---------");
                        syncHandler.sendEmptyMessageDelayed(3, 500);
                        break;
                }
            }
        }
    };

    private void finishSync(MotorDetial motorDetial) {
        // Updates the first stored record whose Sn matches the parcel's Sn, so such a row must
        // already exist. The sync time, the voice flag and the displayed device name are written
        // back.
        MotorDetial motor = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(motorDetial.getSn())).list().get(0);
        motor.setSynctime(System.currentTimeMillis());
        motor.setHasVoice(true);
        motor.setVoiceName(deviceName);
        motorDetialDao.update(motor);
        Logger.error("退出语音棒系统");
        // The -1 message is queued, so it runs after the SyncHandler case that called this method
        // has set syncFinished.
        syncHandler.sendEmptyMessage(-1);
    }

    /**
     * Returns false when there is no adapter, no open GATT client, no discovered service or no
     * characteristic for uuid. Otherwise it queues the write and returns true once
     * writeCharacteristic has been called. The outcome arrives later through onCharacteristicWrite
     * and the notification codes.
     */
    private boolean writeCharacteristicValue(byte[] bytes, UUID uuid) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.warn("writeValue2Characteristic-----BluetoothAdapter not initialized");
            return false;
        }

        if (gattService == null) {
            return false;
        }

        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(uuid);
        if (characteristic != null) {
            Logger.debug("--写Contoso的数值--" + HexUtils.bytesToHexString(bytes) + "--uuid--" + uuid.toString());
            characteristic.setValue(bytes);
            // The default write type asks the device for a write response, unlike
            // WRITE_TYPE_NO_RESPONSE.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            bluetoothGatt.writeCharacteristic(characteristic);
            Logger.warn("writeValue2Characteristic-----true");
            return true;
        }
        return false;
    }

    @SuppressLint("NewApi")
    public void enableNotification(BluetoothGattCharacteristic characteristic,
                                   boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.warn("BluetoothAdapter not initialized");
            return;
        }

        // This only enables local delivery. The device starts sending notifications once the
        // descriptors below are written.
        boolean success = bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        Logger.warn("---Notification---" + characteristic.getUuid().toString() + "---result---" + success);

        characteristic.getDescriptors();
        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
        for (BluetoothGattDescriptor descriptor : descriptors) {
            if (null != descriptor) {
                // Notify is preferred when the characteristic supports both notify and indicate.
                // Each non-null descriptor is then written with that value.
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }
                bluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                bluetoothGatt.writeDescriptor(descriptor);
            }
        }

    }

    @Override
    protected void handleClick(int viewId) {
        switch (viewId) {
            case R.id.ll_search:
            case R.id.tv_search:
                // Each search tap reopens the dialog, clears syncFinished and starts a fresh
                // 30-second scan.
                searchDialog.show();
                syncFinished = false;
                setScanning(true);
                break;

            case R.id.btn_finish:
                // Taps that RepeatGuard throttles are ignored, so a quick double tap does not
                // start two write chains.
                if (RepeatGuard.shouldThrottle()) {
                    break;
                }
                if (syncFinished) {
                    finish();
                    break;
                }
                // The progress dialog is created once and reused; SyncHandler's -1 case dismisses
                // it.
                if (countdownDialog == null) {
                    countdownDialog = new ChangingDialog(this, getScreenWidth(), getScreenHeight(), parentLayout);
                }

                countdownDialog.showMessage(getResources().getString(R.string.toast_sync_voice_finishing));
                // Only the front packet is written here; the rear one follows when the device
                // replies "74".
                sendFrontPacket();

                Logger.error("同步错误,开始倒计时");
                break;

        }
    }

    private void sendFrontPacket() {
        writeCharacteristicValue(packets.get(0), BleUuids.uuidFd02);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_sync_voice_three);
        titleBar = (AppTitleBar) findViewById(R.id.titlebar);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchText = (TextView) findViewById(R.id.tv_search);
        parentLayout = (LinearLayout) findViewById(R.id.parentId);
        nameText = (TextView) findViewById(R.id.tv_name);
        showNextLayout = (LinearLayout) findViewById(R.id.ll_show_next);
        finishButton = (TextView) findViewById(R.id.btn_finish);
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

        searchLayout.setOnClickListener(this);
        searchText.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Stops any scan along with its timeout and releases the GATT client when the screen is
        // destroyed. This also runs after SyncHandler's -1 case has already done the same.
        super.onDestroy();
        setScanning(false);
        closeGatt();
    }

    /**
     * 释放BluetoothGatt
     */
    private void closeGatt() {
        // Nulling the field lets a later connect or write see that no client is open.
        if (bluetoothGatt != null) {
            Logger.warn("---存在BluetoothGatt---释放");
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * Handles the delayed steps of the write chain on the activity's thread. Case 0 rewrites the
     * front packet, cases 1 and 2 write the rear packet, case 3 saves the result, and case -1
     * closes the screen.
     */
    public class SyncHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    writeCharacteristicValue(packets.get(0), BleUuids.uuidFd02);
                    break;
                case 1:
                    writeCharacteristicValue(packets.get(1), BleUuids.uuidFd02);
                    break;
                case 2:
                    writeCharacteristicValue(packets.get(1), BleUuids.uuidFd02);
                    break;
                case 3:

                    // finishSync queues -1 first, and syncFinished is set before that message is
                    // handled.
                    finishSync(motorDetial);
                    syncFinished = true;
                    break;
                case -1:
                    if (countdownDialog.isShowing()) {
                        countdownDialog.dismiss();
                    }
                    ToastUtils.show(AddDevicSyncVoiceThreeActivity.this, getResources().getString(R.string.toast_sync_voice_finish));
                    // Stops scanning and releases the GATT client before finishing, so no
                    // Bluetooth work remains once the screen closes.
                    setScanning(false);
                    closeGatt();
                    finish();

                    break;
            }
        }
    }
}
