/*
 * Pairs one Bluetooth LE device whose advertised name contains a fixed marker, then moves on to
 * the settings step. A press on the match button starts a scan, and a task ten seconds later
 * judges what the scan found. If exactly one device turned up, its address goes to the Bluetooth
 * service by broadcast. The service's reply reaches onIntent through BleConnectionManager. There
 * the reported device type is checked against the type chosen on earlier pages: a match builds a
 * MotorDetial and opens AddGSettingActivity, while a mismatch shows an error dialog and stops the
 * service.
 */
package com.obnetra.tpms.activity.addStep.g1;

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
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.callback.IntentCallbacks;
import com.obnetra.tpms.util.BluetoothUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.ServiceUtils;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.service.MyBluetoothMultiService;
import com.obnetra.tpms.widget.AppTitleBar;
import com.obnetra.tpms.widget.HorizontalAlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class AddGThreeActivity extends BaseActivity implements IntentCallbacks.OnIntentListener {
    private TextView matchButton;
    private ImageView matchingImage;
    private TextView matchTipsView;
    private TextView waitMatchView;
    /**
     * True from startLeScan until a cancel, a pause or the timeout task; handleClick reads it to
     * decide whether a press starts or cancels a scan.
     */
    private boolean scanning = false;
    private boolean matched;//\u5339\u914d\u8bf7\u6c42\u662f\u5426\u53d1\u9001\u6210\u529f
    private AppTitleBar titleBar;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice selectedDevice;//\u641c\u7d22\u5230\u9002\u914d\u7684\u8bbe\u5907
    /**
     * Matching devices seen during the current scan, each held once; its size when the timeout
     * fires decides the outcome.
     */
    private List<BluetoothDevice> foundDevices = new ArrayList<>();
    private Handler handler;
    private Intent intent;
    /**
     * Type chosen on the earlier pages; onIntent compares it with the type the service reports.
     */
    private String deviceType;
    private BleConnectionManager helper;
    private String simpleMac;
    private int unusedValue = -1;
    /**
     * Default standard pressures for the MotorDetial built in onIntent.
     */
    private int rearPressure = 240;
    private int frontPressure = 240;

    @Override
    public void initData() {
        if (!BluetoothUtils.isBluetoothEnabled()) {
            BluetoothUtils.enableBluetooth();
        }
        intent = getIntent();
        deviceType = intent.getStringExtra("USER_DEVICE_TYPE");
        bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this);
        handler = new Handler();
        if (bluetoothAdapter != null) {
            // The service is started only when the device has an adapter and no instance is
            // already running.
            if (ServiceUtils.isServiceRunning(this,
                    MyBluetoothMultiService.class.getCanonicalName())) {
                Logger.warn("----\u84dd\u7259\u670d\u52a1\u5df2\u7ecf\u8fd0\u884c----");
            } else {
                // \u542f\u52a8\u84dd\u7259\u670d\u52a1
                startService(new Intent(this, MyBluetoothMultiService.class));
            }
        }
        // helper delivers broadcasts to onIntent through setListener(this). It is stopped in
        // onDestroy.
        helper = new BleConnectionManager(this);
        helper.init();
        helper.setListener(this);
    }

    /**
     * Posted by setScanning(true) and removed by setScanning(false), so it runs only when a scan
     * lasts the full ten seconds. It stops the scan, restores the idle view and branches on the
     * count. Zero or more than one device leaves matched false and shows a tip, so two units
     * advertising at once give size 2 and the "more" tip with no connection. Exactly one is sent
     * to the service.
     */
    private Runnable scanTimeoutTask = new Runnable() {
        private String address;

        @Override
        public void run() {
            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
            waitMatchView.setVisibility(View.VISIBLE);
            matchingImage.setVisibility(View.GONE);
            matchButton.setText(getString(R.string.add_g1_three_start_match));
            Logger.info("acme device \u4e2a\u6570----------" + foundDevices.size());
            //\u5904\u7406\u641c\u7d22\u5230\u7684\u8bbe\u5907
            if (foundDevices == null || foundDevices.size() <= 0) {
                Logger.info("\u68c0\u6d4b\u4e0d\u5230\u8bbe\u5907----" + "\u4e0d\u5b58\u5728\u80ce\u538b\u76d1\u6d4b\u8bbe\u5907");
                matched = false;
                matchTipsView.setVisibility(View.VISIBLE);
                matchTipsView.setText(getString(R.string.add_g1_three_match_error_no));
            } else if (foundDevices.size() > 1) {
                Logger.info("\u68c0\u6d4b\u5230\u591a\u53f0\u8bbe\u5907----" + "\u68c0\u6d4b\u5230\u591a\u53f0\u8bbe\u5907");
                matched = false;
                matchTipsView.setVisibility(View.VISIBLE);
                matchTipsView.setText(getString(R.string.add_g1_three_match_error_more));
            } else {
                address = foundDevices.get(0).getAddress();
                Logger.info("mac-----1111-----------" + address);
                // The action name doubles as the extra's key; any answer comes back later through
                // onIntent, not here.
                Intent intent = new Intent("com.changhewulian.ble.taiya.ACTION_GATT_CONNECTED");
                intent.putExtra("com.changhewulian.ble.taiya.ACTION_GATT_CONNECTED", address);
                sendBroadcast(intent);
            }
        }
    };

    /**
     * Clearing the list before each scan keeps earlier results out of the count. Removing the
     * pending timeout on disable means a cancelled scan never reports a result.
     */
    private void setScanning(boolean enable) {
        if (enable) {
            scanning = true;
            // Each scan counts only the devices it finds itself.
            foundDevices.clear();
            handler.postDelayed(scanTimeoutTask, 10000L);
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
            handler.removeCallbacks(scanTimeoutTask);
        }
    }

    /**
     * Gives two uppercase hex characters per byte, high nibble first. The & 0xFF maps negative
     * bytes into 0..255, so (byte) 0xA0, which is -96, becomes 160, giving 160 >>> 4 = 10 → 'A'
     * and 160 & 0x0F = 0 → '0'. {0x1F, (byte) 0xA0} gives "1FA0", and an empty array gives "".
     */
    public String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Keeps only named devices whose name contains the marker. selectedDevice is overwritten on
     * every matching report, so when the list holds exactly one device it is that device. The
     * contains check uses BluetoothDevice equality, which compares addresses, so repeated
     * advertisements from one unit count once.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Logger.error("ble\u56de\u8c03\uff1a" + "BluetoothDevice:" + device.toString());
            Logger.error("ble\u56de\u8c03\uff1a" + "rssi:" + rssi);
            StringBuilder filedName = new StringBuilder();
            for (byte b : scanRecord) {
                filedName = filedName.append(b);
            }
            Logger.error("ble\u56de\u8c03\uff1a" + "scanRecord:" + bytesToHex(scanRecord));
            Logger.error("ble\u56de\u8c03\uff1a" + "\u84dd\u7259\u540d\u5b57:" + device.getName());
            Log.i("AddGthreeLog", "\u84dd\u7259\u540d\u5b57\uff1a" + device.getName());
            if (device != null) {
                // Devices that advertise no name are never counted.
                if (device.getName()!=null){
                    if (device.getName().contains("BUGOO TPMS")) {
                        selectedDevice = device;
                        if (foundDevices.contains(selectedDevice)) {
                            return;
                        }
                        foundDevices.add(selectedDevice);
                    }
                }
            }
            Logger.info("\u80ce\u538b\u76d1\u6d4b\u5668\u7684\u4e2a\u6570-------------" + foundDevices.size() + "--" + foundDevices.toString());
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the scan and drops the queued timeout before the default handling closes the
        // page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setScanning(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void handleClick(int viewId) {
        switch (viewId) {
            case R.id.tv_match_device:
                // Any tip from an earlier attempt is hidden on every press.
                matchTipsView.setVisibility(View.INVISIBLE);
                if (scanning) {
                    setScanning(false);
                    waitMatchView.setVisibility(View.VISIBLE);
                    matchingImage.setVisibility(View.GONE);
                    matchButton.setText(getString(R.string.add_g1_three_start_match));
                } else {
                    // A new press always starts a fresh scan with a fresh ten-second window.
                    setScanning(true);
                    waitMatchView.setVisibility(View.GONE);
                    matchingImage.setVisibility(View.VISIBLE);
                    matchButton.setText(getString(R.string.add_g1_three_cancle_match));
                }
                break;
        }
    }

    @Override
    public void onIntent(Intent intent) {
        // Only the device-type report is handled; other actions delivered by the helper are
        // ignored.
        if (intent.getAction().equals("com.changhewulian.ble.taiya.ACTION_DEVICE_TYPE1")) {
            Logger.info("\u84dd\u7259\u56de\u8c03\u4fe1\u606f,\u53d1\u6765\u6d88\u606f");
            String reportedType = intent.getStringExtra("USER_DEVICE_TYPE");//\u88ab\u9009\u4e2d\u82af\u7247\u7c7b\u578b
            // A mismatch occurs, for example, when this page was opened for "G1" but the connected
            // device reports another type.
            if (!StringUtils.equalsString(reportedType, deviceType)) {//\u4e0a\u4e00\u9875\u9762\u9009\u4e2d\u7684\u8bbe\u5907\u7c7b\u578b
                showErrorDialog(getString(R.string.dialog_device_type_error_msg));
                resetService();
            } else {
                simpleMac = selectedDevice.getAddress().replaceAll(":", "");
                // The flag makes sure only the first matching report opens the settings page, even
                // if more reports arrive before finish takes effect.
                if (!matched) {
                    matched = true;
                    // The address is stored with its colons removed, so the 17-character form
                    // becomes 12 hex characters.
                    app.setMacAddress(selectedDevice.getAddress().replaceAll(":", ""));
                    Intent i = new Intent(AddGThreeActivity.this, AddGSettingActivity.class);//\u8D70\u5230\u914D\u7F6E\u9875\u9762
                    // The serial comes from the broadcast's "sn" extra, the four ids from app, and
                    // the front and rear values from the fields above.
                    MotorDetial mLocalMotorDetial = new MotorDetial(
                            intent.getStringExtra("sn"),
                            4, "Car", "G1",
                            app.getFrontLeftId(), app.getFrontRightId(), app.getRearLeftId(), app.getRearRightId(),
                            frontPressure, 0.25F, 0.25F,
                            rearPressure, 0.25F, 0.25F,
                            80);
                    Logger.error("\u8bbe\u5907\u4fe1\u606f" + mLocalMotorDetial.toString());
                    Log.i("\u84dd\u7259\u56de\u8c03\u4fe1\u606f","\u8df3\u8f6c\u754c\u9762");
                    i.putExtra("MOTOR_DETIAL", mLocalMotorDetial);
                    startActivity(i);
                    // Finishing here keeps this page off the back stack once pairing has moved on.
                    finish();
                }
            }
        }
    }

    /**
     * Stops the service and clears the stored address, so the next visit to this page starts the
     * service again with nothing left from this attempt.
     */
    private void resetService() {
        stopService(new Intent(AddGThreeActivity.this, MyBluetoothMultiService.class));
        app.setMacAddress("");
    }

    /**
     * The dialog's only button closes the page, so the user retries from the earlier steps.
     */
    private void showErrorDialog(String msg) {
        new HorizontalAlertDialog(this).build()
                .setTitle(getString(R.string.dialog_device_type_error_title))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.dialog_device_type_error_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddGThreeActivity.this.finish();
                    }
                }).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning stops whenever the page leaves the foreground, and the page shows it stopped.
        // The user has to press match again to restart it.
        setScanning(false);
        waitMatchView.setVisibility(View.VISIBLE);
        matchingImage.setVisibility(View.GONE);
        matchButton.setText(getString(R.string.add_g1_three_start_match));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the scan here also removes any timeout still queued on the handler, so it
        // cannot run after the page is gone.
        setScanning(false);
        helper.release();

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_add_gone_three);
        matchButton = (TextView) findViewById(R.id.tv_match_device);
        matchTipsView = (TextView) findViewById(R.id.tv_match_tips);
        // The tip stays hidden until a scan ends without exactly one device.
        matchTipsView.setVisibility(View.INVISIBLE);

        matchingImage = (ImageView) findViewById(R.id.iv_matching);
        // The matching image is loaded once here; later code only shows or hides it.
        Glide.with(this)
                .load(R.drawable.image_gone_matching)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(matchingImage);
        waitMatchView = (TextView) findViewById(R.id.tv_wait_match);
        titleBar = (AppTitleBar) findViewById(R.id.title);
    }

    @Override
    public void initListener() {
        // Both title buttons just close the page; the scan is stopped by onPause and onDestroy on
        // the way out.
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                AddGThreeActivity.this.finish();
            }

            @Override
            public void onRightClick() {
                AddGThreeActivity.this.finish();
            }
        });
        matchButton.setOnClickListener(this);
    }
}
