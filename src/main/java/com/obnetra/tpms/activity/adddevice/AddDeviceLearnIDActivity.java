/*
 * Lets the user assign sensor IDs to the front and rear tyres by QR scan, manual entry or
 * Bluetooth smart learning, then passes them on to AddDeviceBaseSettingActivity. First a method is
 * chosen with selectMethod. Tapping a wheel row then records selectedPosition and runs startLearn.
 * Results come back asynchronously through the scanner's activity result, the manual dialog's
 * button, or a LearnIdEvent on the EventBus, and each path ends in setLearnId writing into idViews
 * at selectedPosition. initData starts the Bluetooth service and registers this screen for events,
 * and onDestroy unregisters it.
 */
package com.obnetra.tpms.activity.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.LearnIdEvent;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.constant.PermissionConstants;
import com.obnetra.tpms.util.BluetoothUtils;
import com.obnetra.tpms.util.EventBusUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.ServiceUtils;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.util.ToastUtils;
import com.obnetra.tpms.service.BeaconBluetoothService;
import com.obnetra.tpms.widget.AppTitleBar;
import com.obnetra.tpms.widget.HorizontalAlertDialog;
import com.obnetra.zxing.app.CaptureActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddDeviceLearnIDActivity extends BaseActivity {

    private LinearLayout llRear;
    private LinearLayout llFront;
    private TextView tvMethodQr;
    private TextView tvMethodHand;
    private TextView tvMethodSmart;
    private ArrayList<TextView> methodViews;
    private ArrayList<TextView> idViews;
    private LinearLayout learnLayout;
    private TextView tvIdFront;
    private TextView tvIdRear;
    private TextView btnNext;
    private AppTitleBar titlebar;

    private HorizontalAlertDialog handLearnDialog;
    private HorizontalAlertDialog smartLearnDialog;

    /**
     * Index into methodViews: 0 QR, 1 manual, 2 smart. The value -1 means no method has been
     * chosen, and startLearn then only shows a toast.
     */
    private int selectedMethod = -1;
    /**
     * Which idViews entry gets the next result (0 front, 1 rear). It is read when the result
     * arrives, not when learning starts.
     */
    private int selectedPosition;
    /**
     * Taken from the MOTOR_TYPE extra, with 2 used when the extra is absent.
     */
    private int motorType;
    private String frontId;
    private String rearId;
    private String scannedId;
    private String deviceSn;


    private Intent intent;

    @Override
    public void initData() {
        intent = getIntent();
        motorType = intent.getIntExtra("MOTOR_TYPE", 2);

        // Switches Bluetooth on if it is off. The same check repeats when smart learning is
        // selected and when it starts, since it may have been switched off in between.
        if (!BluetoothUtils.isBluetoothEnabled()) {
            BluetoothUtils.enableBluetooth();
        }
        //***********定位权限请求********************
        AndPermission.with(this)
                .requestCode(200)
                .permission(PermissionConstants.LOCATION)
                .callback(locationPermissionCallback)
                .start();
        //**************启动蓝牙服务**********************
        if (!ServiceUtils.isServiceRunning(this, "com.obnetra.tpms.service.BeaconBluetoothService")) {
            Logger.error("学习中，摩托开始运行新的");
            // BluetoothBeaconService is started only when ServiceUtils does not report that class
            // name as running. The string must match the service's fully qualified name for the
            // check to work.
            ServiceUtils.startService(this, BeaconBluetoothService.class);
        }
        // Pairs with the unregistration in onDestroy; this registration is what lets
        // onReviceLearnEvent receive smart-learning results.
        EventBusUtils.registerEventBus(this);
    }

    //***********定位权限回调********************
    private PermissionListener locationPermissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Request code 200 is the location request made in initData. A denial only shows a
            // toast, and the screen stays usable.
            if (requestCode == 200) {
                ToastUtils.show(AddDeviceLearnIDActivity.this, R.string.toast_permission_locaiton_failure);
            }
        }
    };

    //***********摄像头权限回调********************
    private PermissionListener cameraPermissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // Code 300 is the camera request from startLearn. On grant the scanner opens with
            // request code 100, and its result is read in onActivityResult.
            if (requestCode == 300) {
                startActivityForResult(new Intent(AddDeviceLearnIDActivity.this, CaptureActivity.class), 100);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 300) {
                ToastUtils.show(AddDeviceLearnIDActivity.this, R.string.toast_permission_carma_failure);
            }
        }
    };

    @Override
    protected void handleClick(int id) {
        // Choosing a method highlights it and reveals the wheel rows, which stay invisible until
        // then. Tapping a wheel sets selectedPosition right after startLearn, before any dialog or
        // scanner can return, so the result lands on the wheel that was tapped.
        switch (id) {
            case R.id.tv_method_qr:
                selectMethod(0);
                learnLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_method_hand:
                selectMethod(1);
                learnLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_method_smart:
                if (!BluetoothUtils.isBluetoothEnabled()) {
                    BluetoothUtils.enableBluetooth();
                }
                selectMethod(2);
                learnLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_front:
                startLearn(selectedMethod, 0);
                selectedPosition = 0;
                break;
            case R.id.ll_rear:
                startLearn(selectedMethod, 1);
                selectedPosition = 1;
                break;
            case R.id.btn_next:
                // The IDs are read back from the views, so a side that was never learned still
                // holds its placeholder text and is rejected below.
                frontId = tvIdFront.getText().toString();
                rearId = tvIdRear.getText().toString();

                if (StringUtils.isEmpty(frontId) || StringUtils.isEmpty(rearId) ||
                        frontId.equals(getResources().getString(R.string.id_need_learn)) || rearId.equals(getResources().getString(R.string.id_need_learn))) {
                    ToastUtils.show(this, getResources().getString(R.string.toast_not_learn_complete));
                } else {
                    //传入snID
                    deviceSn = "SN" + StringUtils.randomString(10);

                    // The serial is "SN" plus 10 random characters, generated afresh on each valid
                    // Next, and the nickname starts as "Motor".
                    MotorDetial motorDetial = new MotorDetial(deviceSn, motorType, "Motor", frontId, rearId);

                    Intent i = new Intent(this, AddDeviceBaseSettingActivity.class);
                    i.putExtra("MOTOR_DETIAL", motorDetial);
                    startActivity(i);
                    //设置正在学习的链接方式为无
                    selectedMethod = -1;
                    finish();
                }
                break;
            default:
                break;
        }
    }

    //通过EventBus得到后台智能学习的ID
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReviceLearnEvent(LearnIdEvent event) {
        // Runs on the main thread so it can update views, and handles only events whose des is 0.
        // Status 1 writes the learned ID to the wheel at selectedPosition and closes the smart
        // dialog; any other status closes it and reports failure. The dialog may never have been
        // built, hence the null checks.
        if (event != null) {
            if (event.getDes() == 0) {
                if (event.getStatus() == 1) {
                    String learnId = event.getLearnId();
                    setLearnId(selectedPosition, learnId);
                    if (smartLearnDialog != null) smartLearnDialog.dismiss();
                    ToastUtils.show(this, getResources().getString(R.string.toast_learn_model_success));
                } else {
                    if (smartLearnDialog != null) smartLearnDialog.dismiss();
                    ToastUtils.show(AddDeviceLearnIDActivity.this, getResources().getString(R.string.toast_learn_model_fail));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with no data or no extras are ignored, which includes a cancelled scan.
        if (data != null) {
            Bundle bundle = data.getExtras();

            if (bundle != null) {
                switch (requestCode) {
                    //二维码扫描结果
                    case 100:
                        // result_type 1 carries the decoded text in result_string, and 2 means
                        // decoding failed; any other value does nothing.
                        if (bundle.getInt("result_type") == 1) {
                            //扫描结果
                            scannedId = bundle.getString("result_string");
                            setLearnId(selectedPosition, scannedId);
                        } else if (bundle.getInt("result_type") == 2) {
                            ToastUtils.show(AddDeviceLearnIDActivity.this, "解析二维码失败");
                        }
                        break;
                    //****************检查定位和相机权限**********************
                    case 400:
                        // Request code 400 rechecks both permissions. The scanner reopens only if
                        // camera permission is now held; missing location permission only produces
                        // a warning.
                        if (!AndPermission.hasPermission(this, PermissionConstants.LOCATION)) {
                            ToastUtils.show(AddDeviceLearnIDActivity.this, R.string.toast_permission_locaiton_failure);
                        }
                        if (!AndPermission.hasPermission(this, PermissionConstants.CAMERA)) {
                            ToastUtils.show(AddDeviceLearnIDActivity.this, R.string.toast_permission_carma_failure);
                        } else {
                            startActivityForResult(new Intent(AddDeviceLearnIDActivity.this, CaptureActivity.class), 100);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Accepts any non-empty ID of at most 5 characters and upper-cases it. Empty or longer input,
     * such as a 6-character QR payload, is dropped with no message. The parameter shadows the
     * field, so callers pick the target wheel explicitly.
     */
    private void setLearnId(int selectedPosition, String learnID) {
        Logger.warn("----location----" + selectedPosition + "------learnID----" + learnID);

        if (!StringUtils.isEmpty(learnID) && learnID.length() <= 5) {
            idViews.get(selectedPosition).setText(learnID.toUpperCase());
        }
    }

    private void startLearn(int learnType, int idLocation) {
        // The value -1 means no method has been picked yet.
        if (learnType == -1) {
            ToastUtils.show(this, getResources().getString(R.string.toast_select_learn_type));
        } else {
            switch (learnType) {
                case 0:
                    // For QR this only asks for camera permission; the scanner is opened from the
                    // permission callback, not here.
                    AndPermission.with(this)
                            .requestCode(300)
                            .permission(PermissionConstants.CAMERA)
                            .callback(cameraPermissionCallback)
                            .start();
                    break;
                case 1:
                    // The manual dialog is built once and reused, with a 5-character limit and a
                    // cancel button that does nothing. The positive listener is attached again on
                    // every call.
                    if (handLearnDialog == null) {
                        handLearnDialog = new HorizontalAlertDialog(this)
                                .build()
                                .setTitle(getResources().getString(R.string.dialog_hand_learn_title))
                                .setMessage(getResources().getString(R.string.dialog_hand_learn_msg5))
                                .setLimitEditHint(getResources().getString(R.string.dialog_hand_learn_hint))
                                .setLimitEditMaxLength(5)
                                .setNegativeButton(getResources().getString(R.string.dialog_hand_learn_cancle), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                    }
                    handLearnDialog.setPositiveButton(getResources().getString(R.string.dialog_hand_learn_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String learnID;
                            learnID = handLearnDialog.getLimitEditText();
                            // Manual entry needs exactly 5 characters, stricter than setLearnId's
                            // limit of at most 5. For example, "ab12" brings the error toast,
                            // while "ab12c" is stored as "AB12C".
                            if (!StringUtils.isEmpty(learnID) && learnID.length() == 5) {
                                scannedId = learnID.toUpperCase();
                                setLearnId(selectedPosition, scannedId);
                            } else {
                                ToastUtils.show(AddDeviceLearnIDActivity.this, getResources().getString(R.string.toast_id_number_error));
                            }
                        }
                    }).show();
                    break;
                case 2:
                    // Smart learning posts a start event for the background service and shows a
                    // waiting dialog whose button posts a cancel event; the result arrives in
                    // onReviceLearnEvent. If Bluetooth is off it is only switched on, and the
                    // wheel must be tapped again.
                    if (BluetoothUtils.isBluetoothEnabled()) {
                        EventBusUtils.postEvent(new LearnIdEvent(1, 0, "began learn"));
                        if (smartLearnDialog == null) {
                            smartLearnDialog = new HorizontalAlertDialog(this)
                                    .build()
                                    .setTitle(getResources().getString(R.string.dialog_smart_learn_title))
                                    .setMessage(getResources().getString(R.string.dialog_smart_learn_msg))
                                    .setPositiveButton(getResources().getString(R.string.dialog_smart_learn_ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            EventBusUtils.postEvent(new LearnIdEvent(1, 2, "cancle learn"));
                                        }
                                    });
                        }
                        smartLearnDialog.show();
                    } else {
                        BluetoothUtils.enableBluetooth();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets all three method buttons to the unselected style, then highlights
     * methodViews[method]. The index must be 0..2, matching the order the buttons are added in
     * initView.
     */
    private void selectMethod(int method) {
        for (TextView tv : methodViews) {
            tv.setTextColor(getResources().getColor(R.color.text_color_pure_five));
            tv.setBackground(getResources().getDrawable(R.drawable.shape_learn_id_method));
        }
        methodViews.get(method).setTextColor(getResources().getColor(R.color.text_color_learn_method_select));
        methodViews.get(method).setBackground(getResources().getDrawable(R.drawable.shape_learn_id_method_select));

        selectedMethod = method;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_add_device_learn_id);

        llRear = (LinearLayout) findViewById(R.id.ll_rear);
        llFront = (LinearLayout) findViewById(R.id.ll_front);

        titlebar = (AppTitleBar) findViewById(R.id.titlebar);
        tvMethodQr = (TextView) findViewById(R.id.tv_method_qr);
        tvMethodHand = (TextView) findViewById(R.id.tv_method_hand);
        tvMethodSmart = (TextView) findViewById(R.id.tv_method_smart);
        learnLayout = (LinearLayout) findViewById(R.id.ll_learn);
        learnLayout.setVisibility(View.INVISIBLE);
        tvIdFront = (TextView) findViewById(R.id.tv_id_front);
        tvIdRear = (TextView) findViewById(R.id.tv_id_rear);
        btnNext = (TextView) findViewById(R.id.btn_next);
        // The order of this list fixes the method codes (0 QR, 1 manual, 2 smart), and the order
        // of idViews fixes the positions (0 front, 1 rear).
        methodViews = new ArrayList<>();
        methodViews.add(tvMethodQr);
        methodViews.add(tvMethodHand);
        methodViews.add(tvMethodSmart);

        idViews = new ArrayList<>();
        idViews.add(tvIdFront);
        idViews.add(tvIdRear);
    }

    @Override
    public void initListener() {
        titlebar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        llRear.setOnClickListener(this);
        llFront.setOnClickListener(this);
        tvMethodQr.setOnClickListener(this);
        tvMethodHand.setOnClickListener(this);
        tvMethodSmart.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData, so a finished screen no longer receives learn
        // events.
        EventBusUtils.unregisterEventBus(this);
    }
}
