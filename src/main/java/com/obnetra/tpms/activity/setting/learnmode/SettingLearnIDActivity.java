/*
 * Lets the user assign a five-character tyre sensor ID to the front or rear tyre of the selected
 * motor, using one of three methods: scanning a QR code in CaptureActivity, typing the ID into a
 * dialog, or smart learning over Bluetooth through LearnIdEvent messages on the event bus.
 * initView and initListener use the views that initData finds, so initData has to run first. Every
 * method ends in saveLearnId. It checks the length, shows the ID in upper case and passes it to
 * saveIdToMotor. saveIdToMotor keeps the app-wide tyre IDs and the MotorDetial row whose Sn equals
 * motorId in step. On a FreeGo device, leaving the screen after an ID was accepted can offer to
 * open the voice sync screen.
 */
package com.obnetra.tpms.activity.setting.learnmode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.setting.syncvoice.SettingSyncVoiceActivity;
import com.obnetra.tpms.constant.PermissionConstants;
import com.obnetra.tpms.util.BluetoothUtils;
import com.obnetra.tpms.util.EventBusUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.util.ToastUtils;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.bean.LearnIdEvent;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.dao.MotorDetialSession;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.widget.AppTitleBar;
import com.obnetra.tpms.widget.HorizontalAlertDialog;
import com.obnetra.zxing.app.CaptureActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingLearnIDActivity extends BaseActivity {

    private AppTitleBar titleBar;
    private LinearLayout frontLayout;
    private LinearLayout rearLayout;
    private TextView qrMethodView;
    private TextView handMethodView;
    private TextView smartMethodView;
    private int learnMethod = -1; // -1:无 0:扫描二维码 1:手动输入 2:智能学习
    /**
     * Holds the three method tabs in the order QR, manual, smart, so an index into this list
     * equals the learnMethod value for that tab.
     */
    private ArrayList<TextView> methodViews;
    /**
     * Index 0 is the front ID view and index 1 is the rear one, matching learnLocation, so
     * saveLearnId can pick the view directly by location.
     */
    private ArrayList<TextView> idViews;
    private TextView frontIdView;
    private TextView rearIdView;
    private LinearLayout learnLayout;
    private TextView nextButton;
    private MotorDetialDao motorDetialDao;
    private MotorDetialSession daoSession;

    /**
     * Request code for the QR scanner. onActivityResult reads a result_type of 1 as a decoded
     * string and 2 as a decode failure.
     */
    private final int captureRequestCode = 100;
    private int learnLocation; // 0:前胎 1:后胎
    private HorizontalAlertDialog handLearnDialog;
    private HorizontalAlertDialog smartLearnDialog;
    private String learnId;
    /**
     * frontId and rearId are the values written into the MotorDetial row. savedFrontId and
     * savedRearId are the last persisted IDs, and a newly learned ID is compared with them
     * ignoring case.
     */
    private String frontId;
    private String rearId;
    private String savedFrontId;
    private String savedRearId;
    private String motorId;
    /**
     * Set once any valid five-character ID has been accepted, even one equal to the stored ID. It
     * gates the sync prompt when the user leaves.
     */
    private boolean hasLearned = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result Intent ends handling here, before any request code is examined.
        Bundle bundle;
        if (data != null) {
            bundle = data.getExtras();
        } else {
            return;
        }
        if (bundle != null) {
            switch (requestCode) {
                case captureRequestCode:
                    // The scanned text goes to the tyre tapped last. saveLearnId silently drops it
                    // unless it is exactly five characters long.
                    if (bundle.getInt("result_type") == 1) {
                        learnId = bundle.getString("result_string");
                        saveLearnId(learnLocation, learnId);
                    } else if (bundle.getInt("result_type") == 2) {
                        ToastUtils.show(SettingLearnIDActivity.this, "解析二维码失败");
                    }
                    break;
                // Request code 400 re-checks both permissions. A missing location permission only
                // shows a toast, while the scanner opens only when camera permission is held.
                case 400:
                    if (!AndPermission.hasPermission(this, PermissionConstants.LOCATION)) {
                        ToastUtils.show(SettingLearnIDActivity.this, R.string.toast_permission_locaiton_failure);
                    }
                    if (!AndPermission.hasPermission(this, PermissionConstants.CAMERA)) {
                        ToastUtils.show(SettingLearnIDActivity.this, R.string.toast_permission_carma_failure);
                    } else {
                        Intent intent = new Intent(SettingLearnIDActivity.this, CaptureActivity.class);
                        startActivityForResult(intent, captureRequestCode);
                    }
                    break;
            }
        }
    }

    @Override
    public void initView() {
        // Needs frontIdView and rearIdView from initData, because showSavedIds writes to them at
        // the end of this method.
        daoSession = DaoSessionManager.getInstance().getDaoSession();
        motorDetialDao = daoSession.getMotorDetialDao();
        motorId = app.getSelectedMotorId();
        // The working and saved copies both start from the app-wide IDs, so the first learned ID
        // is compared with what the app already holds.
        frontId = savedFrontId = app.getFrontTyreId();
        rearId = savedRearId = app.getRearTyreId();
        showSavedIds();
        // Registered here and unregistered in onDestroy, so onReviceLearnEvent gets smart-learn
        // results only while this screen exists.
        EventBusUtils.registerEventBus(this);

        // Location permission is requested up front under request code 200. A denial only shows a
        // toast.
        AndPermission.with(this)
                .requestCode(200)
                .permission(PermissionConstants.LOCATION)
                .callback(locationPermissionCallback)
                .start();
    }

    /**
     * Only request code 200 is handled, and granting needs no action.
     */
    private PermissionListener locationPermissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 200) {
                ToastUtils.show(SettingLearnIDActivity.this, R.string.toast_permission_locaiton_failure);
            }
        }
    };

    /**
     * The scanner waits for camera permission under request code 300. Its result returns through
     * onActivityResult with captureRequestCode.
     */
    private PermissionListener cameraPermissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (requestCode == 300) {
                Intent intent = new Intent(SettingLearnIDActivity.this, CaptureActivity.class);
                startActivityForResult(intent, captureRequestCode);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 300) {
                ToastUtils.show(SettingLearnIDActivity.this, R.string.toast_permission_carma_failure);
            }
        }
    };

    private void showSavedIds() {
        frontIdView.setText(savedFrontId);
        rearIdView.setText(savedRearId);
    }

    @Override
    protected void handleClick(int viewId) {
        switch (viewId) {
            // startLearn runs before learnLocation is updated. The scan result and the manual
            // confirm button read learnLocation only after a later activity result or tap, and by
            // then it names this tyre.
            case R.id.ll_rear:
                startLearn(learnMethod, 1);
                learnLocation = 1;
                break;
            case R.id.ll_front:
                startLearn(learnMethod, 0);
                learnLocation = 0;
                break;
            case R.id.tv_method_qr:
                selectLearnMethod(0);
                break;
            case R.id.tv_method_hand:
                selectLearnMethod(1);
                break;
            case R.id.tv_method_smart:
                // Enabling Bluetooth is requested as soon as smart learning is chosen. startLearn
                // checks it again when a tyre is tapped.
                if (!BluetoothUtils.isBluetoothEnabled()){
                    BluetoothUtils.enableBluetooth();
                }
                selectLearnMethod(2);
                learnLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReviceLearnEvent(LearnIdEvent event) {
        if (event != null) {
            if (event.getDes() == 0) {
                if (event.getStatus() == 1) {
                    // 学习成功
                    String id = event.getLearnId();
                    saveLearnId(learnLocation, id);
                    smartLearnDialog.dismiss();
                    ToastUtils.show(SettingLearnIDActivity.this, getResources().getString(R.string.toast_learn_model_success));
                } else {
                    // 学习失败
                    smartLearnDialog.dismiss();
                    ToastUtils.show(SettingLearnIDActivity.this, getResources().getString(R.string.toast_learn_model_fail));
                }
            }
        }
    }

    /**
     * The shared end point of all three methods. An ID that StringUtils.isEmpty rejects, or whose
     * length is not exactly five, is dropped without a message. For example "12ab" is ignored,
     * while "12abc" is shown as "12ABC" in the chosen view and passed on for saving.
     */
    private void saveLearnId(int location, String id) {
        Logger.warn("----location----" + location + "------learnID----" + id);
        if (!StringUtils.isEmpty(id) && id.length() == 5) {
            idViews.get(location).setText(id.toUpperCase());
            saveIdToMotor(motorId, location, id);
            // hasLearned is set even when saveIdToMotor finds the ID unchanged and writes nothing.
            hasLearned = true;
        }
    }

    /**
     * Writes only when the new ID differs from the saved one for that tyre, ignoring case.
     * Example: savedFrontId "AB12C" and learnId "ab12c" count as equal, so nothing is stored. A
     * learnId of "ab12d" becomes "AB12D" in savedFrontId, frontId and the app setting, and then
     * the row is updated.
     */
    private void saveIdToMotor(String motorId, int location, String learnId) {
        boolean needResave = false;

        // Location 0 means the front tyre, and any other value means the rear.
        if (location == 0) {
            // 前胎学习码输出
            if (!StringUtils.isEmpty(learnId) && !savedFrontId.toUpperCase().equals(learnId.toUpperCase())) {
                savedFrontId = frontId = learnId.toUpperCase();
                app.setFrontTyreId(frontId);
                // Re-reads frontId from the view that saveLearnId has just set to the same
                // upper-case ID, so the value stays the same.
                frontId = frontIdView.getText().toString().toUpperCase();
                needResave = true;
            }
        } else {
            // 后胎学习码输出
            if (!StringUtils.isEmpty(learnId) && !savedRearId.toUpperCase().equals(learnId.toUpperCase())) {
                savedRearId = rearId = learnId.toUpperCase();
                app.setRearTyreId(rearId);
                rearId = rearIdView.getText().toString().toUpperCase();
                needResave = true;
            }
        }

        if (needResave) {
            // 取出本条数据
            MotorDetial motorDetial = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(this.motorId)).list().get(0);
            // 设置为新的值
            motorDetial.setFront(frontId);
            motorDetial.setRear(rearId);
            // 将新的值更新至数据库
            motorDetialDao.update(motorDetial);
        }
    }

    // 开始学习，location代表位置，learnMethod代表学习方式
    private void startLearn(int learnMethod, int location) {

        // A learnMethod of -1 means no method has been picked yet, so the user is only told to
        // choose one.
        if (learnMethod == -1) {
            ToastUtils.show(SettingLearnIDActivity.this, getResources().getString(R.string.toast_select_learn_type));
        } else {
            switch (learnMethod) {
                // Scanning first needs camera permission. cameraPermissionCallback opens
                // CaptureActivity once that permission is granted.
                case 0:
                    // 调用相机扫码学习
                    AndPermission.with(this)
                            .requestCode(300)
                            .permission(PermissionConstants.CAMERA)
                            .callback(cameraPermissionCallback)
                            .start();
                    break;
                case 1:
                    // 手动输入ID学习
                    if (handLearnDialog == null) {
                        handLearnDialog = new HorizontalAlertDialog(SettingLearnIDActivity.this)
                                .build()
                                .setTitle(getResources().getString(R.string.dialog_hand_learn_title))
                                .setMessage(getResources().getString(R.string.dialog_hand_learn_msg5))
                                .setLimitEditHint(getResources().getString(R.string.dialog_hand_learn_hint))
                                .setLimitEditMaxLength(5)
                                .setNegativeButton(getResources().getString(R.string.dialog_hand_learn_cancle), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                });
                    }
                    // The confirm listener is bound again on every show. It uppercases a
                    // five-character entry and saves it for the tyre in learnLocation at click
                    // time, and otherwise shows an error toast.
                    handLearnDialog
                            .setPositiveButton(getResources().getString(R.string.dialog_hand_learn_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String id = handLearnDialog.getLimitEditText();
                                    if (!StringUtils.isEmpty(id) && id.length() == 5) {
                                        learnId = id.toUpperCase();
                                        saveLearnId(learnLocation, learnId);
                                    } else {
                                        ToastUtils.show(SettingLearnIDActivity.this, getResources().getString(R.string.toast_id_number_error));
                                    }
                                }
                            })
                            .show();
                    break;
                case 2:
                    // 智能学习
                    if (BluetoothUtils.isBluetoothEnabled()) {
                        // Posting this event starts learning. The outcome is handled in
                        // onReviceLearnEvent, which also closes the dialog shown below.
                        EventBusUtils.postEvent(new LearnIdEvent(1, 0, "began learn"));
                        if (smartLearnDialog == null) {
                            smartLearnDialog = new HorizontalAlertDialog(SettingLearnIDActivity.this)
                                    .build()
                                    .setTitle(getResources().getString(R.string.dialog_smart_learn_title))
                                    .setMessage(getResources().getString(R.string.dialog_smart_learn_msg))
                                    .setPositiveButton(getResources().getString(R.string.dialog_smart_learn_ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            EventBusUtils.postEvent(new LearnIdEvent(1, 2, "cancle learn"));
                                        }
                                    });
                        }
                        smartLearnDialog.show();
                    } else {
                        BluetoothUtils.enableBluetooth();
                    }

                    break;
            }
        }
    }

    /**
     * position indexes methodViews in the order they were added in initData (QR, hand, smart),
     * which is the same 0/1/2 scheme as learnMethod.
     */
    private void selectLearnMethod(int position) {
        // Every tab is reset to the unselected style before the chosen one is highlighted, so
        // exactly one tab looks selected.
        for (TextView view : methodViews) {
            view.setTextColor(getResources().getColor(R.color.text_color_pure_five));
            view.setBackground(getResources().getDrawable(R.drawable.shape_learn_id_method));
        }
        methodViews.get(position).setTextColor(getResources().getColor(R.color.text_color_learn_method_select));
        methodViews.get(position).setBackground(getResources().getDrawable(R.drawable.shape_learn_id_method_select));
        learnMethod = position;
    }

    @Override
    public void initData() {
        // Must run before initView and initListener, which both use the views found here.
        setContentView(R.layout.activity_add_device_learn_id);

        rearLayout = (LinearLayout) findViewById(R.id.ll_rear);
        frontLayout = (LinearLayout) findViewById(R.id.ll_front);
        titleBar = (AppTitleBar) findViewById(R.id.titlebar);
        qrMethodView = (TextView) findViewById(R.id.tv_method_qr);
        handMethodView = (TextView) findViewById(R.id.tv_method_hand);
        smartMethodView = (TextView) findViewById(R.id.tv_method_smart);

        learnLayout = (LinearLayout) findViewById(R.id.ll_learn);
        learnLayout.setVisibility(View.VISIBLE);
        frontIdView = (TextView) findViewById(R.id.tv_id_front);
        rearIdView = (TextView) findViewById(R.id.tv_id_rear);
        frontIdView.setTextColor(ContextCompat.getColor(this, R.color.text_color_learn_method_select));
        rearIdView.setTextColor(ContextCompat.getColor(this, R.color.text_color_learn_method_select));
        nextButton = (TextView) findViewById(R.id.btn_next);
        nextButton.setVisibility(View.GONE);
        methodViews = new ArrayList<>();
        methodViews.add(qrMethodView);
        methodViews.add(handMethodView);
        methodViews.add(smartMethodView);
        idViews = new ArrayList<>();
        idViews.add(frontIdView);
        idViews.add(rearIdView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed by the return below, so this branch alone decides whether and
        // how the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // FreeGo品牌返回时，按需提示同步数据
            if (app.getDeviceModel().equals("FreeGo")) {
                MotorDetial motorDetial = motorDetialDao
                        .queryBuilder()
                        .where(MotorDetialDao.Properties.Sn.eq(app.getSelectedMotorId())).list().get(0);
                Logger.error("----轮胎监测设置----更改数据库信息---完成----" + motorDetial.toString());
                if (motorDetial != null) {
                    // 需要同步且已学习过ID时弹出同步提示，否则直接关闭
                    if (motorDetial.isHasVoice() && hasLearned) {
                        new HorizontalAlertDialog(SettingLearnIDActivity.this)
                                .build()
                                .setTitle(getString(R.string.dialog_setting_sync_title))
                                .setMessage(getString(R.string.dialog_setting_sync_msg))
                                .setNegativeButton(getString(R.string.dialog_setting_sync_cancle), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                })
                                .setPositiveButton(getString(R.string.dialog_setting_sync_ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(SettingLearnIDActivity.this, SettingSyncVoiceActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        finish();
                    }
                }
            } else {
                finish();
            }
        }
        // Returns true for back, so the system default is skipped. Other keys go to the
        // superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so the bus no longer delivers events to this
        // activity.
        EventBusUtils.unregisterEventBus(this);
    }

    @Override
    public void initListener() {
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                // FreeGo品牌且已学习过ID时，按需提示同步数据
                if (app.getDeviceModel().equals("FreeGo") && hasLearned) {
                    MotorDetial motorDetial = motorDetialDao
                            .queryBuilder()
                            .where(MotorDetialDao.Properties.Sn.eq(app.getSelectedMotorId())).list().get(0);
                    if (motorDetial != null) {
                        // 需要同步且已学习过ID时弹出同步提示，否则直接关闭
                        if (motorDetial.isHasVoice() && hasLearned) {
                            new HorizontalAlertDialog(SettingLearnIDActivity.this)
                                    .build()
                                    .setTitle(getString(R.string.dialog_setting_sync_title))
                                    .setMessage(getString(R.string.dialog_setting_sync_msg))
                                    .setNegativeButton(getString(R.string.dialog_setting_sync_cancle), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            finish();
                                        }
                                    })
                                    .setPositiveButton(getString(R.string.dialog_setting_sync_ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(SettingLearnIDActivity.this, SettingSyncVoiceActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .show();
                        } else {
                            finish();
                        }
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onRightClick() {

            }
        });

        // The activity itself is the click listener, and handleClick switches on the ids of these
        // views.
        rearLayout.setOnClickListener(this);
        frontLayout.setOnClickListener(this);
        qrMethodView.setOnClickListener(this);
        handMethodView.setOnClickListener(this);
        smartMethodView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }
}
