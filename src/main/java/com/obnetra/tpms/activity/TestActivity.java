/*
 * Runs a pairing screen that scans for a BLE receiver advertising a fixed name and passes its
 * address to a Bluetooth service by broadcast. initData starts MyBluetoothMultiService if it is
 * not already running and registers this activity with BleConnectionManager to receive intents.
 * Tapping the match text switches a 10-second LE scan on or off through setScanning. The first
 * advertisement whose name matches receiverName stops the scan and broadcasts its address;
 * otherwise scanTimeoutTask reports the result when time runs out. When a device-type intent
 * arrives, onIntent either opens AddGSettingActivity once or shows a type-mismatch dialog and
 * stops the service.
 */
package com.obnetra.tpms.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetra.tpms.BleConnectionManager;
import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.addStep.g1.AddGSettingActivity;
import com.obnetra.tpms.bean.BleScanBean;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.callback.IntentCallbacks;
import com.obnetra.tpms.constant.PermissionConstants;
import com.obnetra.tpms.util.BluetoothUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.ServiceUtils;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.util.ToastUtils;
import com.obnetra.tpms.service.BeaconBluetoothService;
import com.obnetra.tpms.service.MyBluetoothMultiService;
import com.obnetra.tpms.widget.AppTitleBar;
import com.obnetra.tpms.widget.HorizontalAlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity implements IntentCallbacks.OnIntentListener{

    private TextView matchDeviceText, matchTipsView, waitMatchView;
    private ImageView matchingImage;
    private AppTitleBar titleBar;
    private Intent intent;//拿启动本界面携带的信息
    private String deviceType;//设备类型

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice device;
    private Handler handler;
    /**
     * True from setScanning(true) until setScanning(false) or the timeout; handleClick reads it to
     * decide whether a tap starts or cancels the scan.
     */
    private boolean scanning = false;//是否在搜索设备配对界面

    /**
     * Set just before AddGSettingActivity is started, so repeated device-type intents open it only
     * once; scanTimeoutTask resets it on the no-device and multiple-device results.
     */
    private boolean navigated;//只跳一个界面
    private int selectedIndex = -1;//设备下标
    /**
     * Passed into MotorDetial as the front and rear standard pressures when navigating to the
     * settings screen.
     */
    private int frontStandardPressure = 240;
    private int rearStandardPressure = 240;
    /**
     * The exact advertised name onLeScan requires before it records or acts on a device.
     */
    private String receiverName = "BUGOO_A1S";
    private BleConnectionManager bleManager;
    /**
     * scanTimeoutTask branches on its size: zero shows the no-device tip, more than one shows the
     * multiple-device tip, exactly one broadcasts the address of entry 0.
     */
    private List<BluetoothDevice> scannedDevices = new ArrayList<>();
    /**
     * Gets one BleScanBean per callback from a device named receiverName, repeats included, and is
     * not cleared in this class.
     */
    private ArrayList<BleScanBean> scanRecords = new ArrayList<>();
    /**
     * Set when a scan starts and cleared by its first matching advertisement, so only that one
     * stops the scan and sends the connect broadcast.
     */
    private boolean firstScanPending = true;
    /**
     * Device address with colons removed, e.g. "12:34:56:78:9A:BC" becomes "123456789ABC".
     */
    private String macAddress;//胎压蓝牙地址

    @Override
    protected void onResume() {
        super.onResume();
        // Asked again on every resume with request code 200; on Android 6 and later, LE scan
        // results need location permission. Only onFailed acts, and only for that code.
        AndPermission.with(this)
                .requestCode(200)
                .permission(PermissionConstants.LOCATION)
                .callback(permissionCallback)
                .start();
    }

    //获取权限结果
    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            // 权限申请成功回调。
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (requestCode == 200) {
                ToastUtils.show(TestActivity.this, R.string.toast_permission_locaiton_failure);
            }
        }
    };

    @Override
    public void initData() {
        //检查蓝牙
        if (!BluetoothUtils.isBluetoothEnabled()) {
            BluetoothUtils.enableBluetooth();
        }

        //获取上个界面的数据
        intent = getIntent();
        // Falls back to "G1" when the caller passes no USER_DEVICE_TYPE; onIntent compares the
        // type the service reports against this value.
        deviceType = intent.hasExtra("USER_DEVICE_TYPE") ? intent.getStringExtra("USER_DEVICE_TYPE") : "G1";
        bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this);
        // Bound to the looper of the thread calling initData, so scanTimeoutTask runs there and
        // updates views from it.
        handler = new Handler();

        //蓝牙可用时启动蓝牙服务
        if (bluetoothAdapter != null) {
            // If the service is already running, only a warning is logged and no second
            // startService call is made.
            boolean bluetoothRunning = ServiceUtils.isServiceRunning(this, "com.obnetra.tpms.service.MyBluetoothMultiService");
            if (bluetoothRunning) {
                Logger.warn("----蓝牙服务已经运行----");
            } else {
                startService(new Intent(this, MyBluetoothMultiService.class));
            }
        }

        bleManager = new BleConnectionManager(this);
        bleManager.init();
        // Lets onIntent receive the intents the manager delivers; release in onDestroy ends this
        // link.
        bleManager.setListener(this);
    }

    /**
     * 扫描Runnable
     *
     */
    private Runnable scanTimeoutTask = new Runnable() {
        private String address;

        // Posted 10 s after a scan starts and removed by setScanning(false), so it only fires when
        // no matching advertisement stopped the scan first. It resets the flag, stops the scan and
        // restores the idle views before choosing a message.
        @Override
        public void run() {
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);

            waitMatchView.setVisibility(View.VISIBLE);
            matchingImage.setVisibility(View.GONE);//关闭动画
            matchDeviceText.setText(getString(R.string.add_g1_three_start_match));

            Logger.info("Examplo device 个数----------" + scannedDevices.size());

            if (scannedDevices == null || scannedDevices.size() <= 0) {
                Logger.info("检测不到设备----不存在胎压监测设备");
                navigated = false;

                matchTipsView.setVisibility(View.VISIBLE);
                matchTipsView.setText(getString(R.string.add_g1_three_match_error_no));
            } else if (scannedDevices.size() > 1) {
                Logger.info("检测到多台设备----检测到多台设备");
                navigated = false;

                matchTipsView.setVisibility(View.VISIBLE);
                matchTipsView.setText(getString(R.string.add_g1_three_match_error_more));
            } else {
                // With exactly one device, its address goes out in the same broadcast action and
                // extra key the scan callback uses.
                address =scannedDevices.get(0).getAddress();
                Logger.info("mac-----1111-----------"+address);
                // 发送广播
                Intent intent = new Intent("com.changhewulian.ble.taiya.ACTION_GATT_CONNECTED");
                intent.putExtra("com.changhewulian.ble.taiya.ACTION_GATT_CONNECTED", address);
                sendBroadcast(intent);

            }
        }
    };

    /**
     * 设置搜索界面
     *
     * @param enable
     */
    private void setScanning(boolean enable) {
        // Re-arming firstScanPending before startLeScan lets the first advertisement of this scan
        // act; disabling also removes the pending timeout, so a cancelled scan never reports a
        // result later.
        if (enable) {
            this.scanning = true;
            firstScanPending = true;
            // 10000 ms is the scan window of 10 seconds.
            handler.postDelayed(scanTimeoutTask, 10000L);
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            this.scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
            handler.removeCallbacks(scanTimeoutTask);
        }
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bDevice, int rssi, byte[] scanRecord) {
            // Appends each byte as a signed decimal, e.g. bytes 0x0A and 0xFF add "10" then "-1".
            StringBuilder mScanRecord = new StringBuilder();
            for (byte b : scanRecord) {
                mScanRecord = mScanRecord.append(b);
            }
            if (bDevice.getName() !=null){
                    // Devices without a name are filtered out above; only an exact name match
                    // continues.
                    if (bDevice.getName().equals(receiverName)){
                        BleScanBean mBeacon = new BleScanBean();
                        mBeacon.setBluetoothDevice(bDevice.toString());
                        mBeacon.setRssi(rssi+"");
                        mBeacon.setScanRecord(bytesToHex(scanRecord));
                        mBeacon.setName(bDevice.getName());

                        // Added before the firstScanPending check, so every matching advertisement
                        // is recorded even after pairing has begun.
                        scanRecords.add(mBeacon);


                        //解析MAC地址beacon信息
                        if (!bytesToHex(scanRecord).isEmpty() && bytesToHex(scanRecord).contains("00CB")) {
                            logBeaconInfo(scanRecord);
                        }

                        Log.i("AddGthreeLog", "蓝牙名字：" + bDevice.getName());
                        if (mBeacon!=null && mBeacon.getName()!= null && mBeacon.getName().contains(receiverName)){

                            // Only the first hit of each scan stops it and broadcasts; later
                            // callbacks from the same scan return here.
                            if (!firstScanPending) {
                                return;
                            }
                            firstScanPending = false;
                            //ble设备扫描接入
                            for (byte b : scanRecord) {
                                mScanRecord = mScanRecord.append(b);
                            }
                            Logger.error("ble回调：scanRecord:" + bytesToHex(scanRecord));
                            Logger.error("ble回调：蓝牙名字:" + bDevice.getName());
                            Logger.error("ble回调：BluetoothDevice:" + bDevice.toString());
                            Logger.error("ble回调：rssi:" + rssi);
                            // Kept for onIntent, which reads this device's address once the
                            // service reports the device type.
                            device = bDevice;
                            // Also cancels scanTimeoutTask, so the timeout cannot replace this
                            // result with a no-device message.
                            setScanning(false);
                            Logger.error("发送广播");
                            Intent intent = new Intent("com.changhewulian.ble.taiya.ACTION_GATT_CONNECTED");
                            // The extra key equals the action string; the receiver reads the
                            // address under that key.
                            intent.putExtra("com.changhewulian.ble.taiya.ACTION_GATT_CONNECTED", device.getAddress());
                            sendBroadcast(intent);
                        }

                    }
            }
        }
    };

    /**
     * Emits two upper-case hex characters per byte, high nibble first; masking with 0xFF maps
     * negative bytes into 0..255, so (byte) -1 becomes "FF". An empty array gives "".
     */
    public String bytesToHex(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2]       = hexArray[v >>> 4];
            hexChars[j * 2 + 1]   = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    //返回键关闭扫描
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cancels the scan before the default handling, which closes the activity on back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setScanning(false);//关闭扫描
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void handleClick(int id) {
        switch (id) {

            case R.id.tv_match_device:
                matchTipsView.setVisibility(View.INVISIBLE);
                if (scanning) {
                    setScanning(false);//关闭扫描
                    //关闭加载动画
                    waitMatchView.setVisibility(View.VISIBLE);
                    matchingImage.setVisibility(View.GONE);//关闭动画
                    matchDeviceText.setText(getString(R.string.add_g1_three_start_match));
                } else {
                    setScanning(true);//开启扫描
                    //关闭等待tips,开启动画
                    waitMatchView.setVisibility(View.GONE);
                    matchingImage.setVisibility(View.VISIBLE);
                    matchDeviceText.setText(getString(R.string.add_g1_three_cancle_match));
                }

                break;
        }
    }


    @Override
    public void onIntent(Intent intent) {
        // Only the device-type action is handled; other actions fall through with no effect.
        if (intent.getAction().equals("com.changhewulian.ble.taiya.ACTION_DEVICE_TYPE1")) {
            Logger.info("蓝牙回调信息,发来消息");
            String userDeviceType = intent.getStringExtra("USER_DEVICE_TYPE");
            if (!StringUtils.equalsString(userDeviceType, deviceType)) {
                // Closing this dialog finishes the activity; the service is stopped and the stored
                // MAC cleared right away.
                showDeviceTypeError(getString(R.string.dialog_device_type_error_msg));
                //停止服务
                resetService();
            } else {
                // Relies on device having been set by the scan callback that sent the connect
                // broadcast.
                macAddress = device.getAddress().replaceAll(":", "");
                if (!navigated) {
                    navigated = true;
                    app.setMacAddress(device.getAddress().replaceAll(":", ""));
                    //跳转设置界面
                    Intent mIntent = new Intent(this, AddGSettingActivity.class);
                    // The serial comes from the incoming intent, the four wheel ids from app and
                    // the two pressures from the fields above; the other arguments are fixed.
                    MotorDetial details = new MotorDetial(intent.getStringExtra("sn"),
                            4,
                            "Car",
                            "G1",
                            app.getFrontLeftId(),
                            app.getFrontRightId(),
                            app.getRearLeftId(),
                            app.getRearRightId(),
                            frontStandardPressure,
                            0.25f,
                            0.25f,
                            rearStandardPressure,
                            0.25f,
                            0.25f,
                            80);
                    Logger.error("设备信息" + details.toString());
                    Log.i("蓝牙回调信息","跳转界面");
                    mIntent.putExtra("MOTOR_DETIAL", details);
                    startActivity(mIntent);
                    // Finishing means going back from the settings screen does not return to this
                    // pairing screen.
                    finish();
                }
            }
        }
    }

    /**
     * 重置蓝牙服务
     */
    private void resetService() {
        stopService(new Intent(this, MyBluetoothMultiService.class));
        // Clearing the stored MAC to "" undoes the setMacAddress done on a successful match.
        app.setMacAddress("");
    }

    /**
     * 设备类型不匹配时,弹出的弹窗
     */
    private void showDeviceTypeError(String message) {
        // The single positive button is the only action, and it closes the activity.
        new HorizontalAlertDialog(this).build()
                .setTitle(getString(R.string.dialog_device_type_error_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.dialog_device_type_error_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //关闭界面
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning never continues while the screen is not in the foreground, and the screen shows
        // it stopped.
        setScanning(false);//关闭扫描
        waitMatchView.setVisibility(View.VISIBLE);
        matchingImage.setVisibility(View.GONE);//关闭动画
        matchDeviceText.setText(getString(R.string.add_g1_three_start_match));
    }

    /**
     * 销毁方法
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        setScanning(false);//关闭扫描
        //销毁的时候关闭服务
        ServiceUtils.stopService(this, "com.obnetra.tpms.service.MyBluetoothMultiService");
        bleManager.release();//销毁对象
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_add_gone_three);

        matchDeviceText = (TextView) findViewById(R.id.tv_match_device);//开始配对
        matchTipsView = (TextView) findViewById(R.id.tv_match_tips);//配对信息
        // INVISIBLE keeps the tip's space in the layout, so the views do not shift when a result
        // is shown.
        matchTipsView.setVisibility(View.INVISIBLE);
        matchingImage = (ImageView) findViewById(R.id.iv_matching);//匹配动画
        // Glide loads the matching animation into the image; DiskCacheStrategy.SOURCE caches the
        // source data on disk.
        Glide.with(this).load(R.drawable.image_gone_matching).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(matchingImage);
        waitMatchView = (TextView) findViewById(R.id.tv_wait_match);//配对tips
        titleBar = (AppTitleBar) findViewById(R.id.title);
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

        // The activity itself is the listener; handleClick handles the tv_match_device id.
        matchDeviceText.setOnClickListener(this);
    }

    /**
     * Splits the first 29 bytes at fixed offsets: 0–2 (3 bytes), 3–6 (4), 7–18 (12) and 19–28
     * (10). arraycopy throws ArrayIndexOutOfBoundsException on a shorter record.
     */
    public void logBeaconInfo(byte[] scanRecord) {
        byte[] gisCode = new byte[3];
        byte[] rid = new byte[4];
        byte[] tpmsList = new byte[12];
        byte[] mac = new byte[10];

        System.arraycopy(scanRecord, 0, gisCode, 0, 3);
        System.arraycopy(scanRecord, 3, rid, 0, 4);
        System.arraycopy(scanRecord, 7, tpmsList, 0, 12);
        System.arraycopy(scanRecord, 19, mac, 0, 10);

        // Each length is taken from the signed decimal text of a byte, e.g. 0x1A gives "26"; the
        // tyre line passes the literal 17 instead.
        Logger.error("beacon信息：GIS：" + bytesToHex(gisCode) +"需要的长度："+BeaconBluetoothService.hexStringToInt(String.valueOf(gisCode[0])));
        Logger.error("beacon信息：UUID：" + bytesToHex(rid) +"需要的长度："+BeaconBluetoothService.hexStringToInt(String.valueOf(rid[0])));
        Logger.error("beacon信息：轮胎信息：" + bytesToHex(tpmsList) +"需要的长度："+BeaconBluetoothService.hexStringToInt(String.valueOf(17)));
        Logger.error("beacon信息：MAC：" + bytesToHex(mac) +"需要的长度："+BeaconBluetoothService.hexStringToInt(String.valueOf(mac[0])));
        Logger.error("beacon信息:>>>" + bytesToHex(scanRecord) + "-------------------------------------------");
    }
}
