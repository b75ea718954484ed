/*
 * Lets the user replace the sensor ID stored for each of a vehicle's four tire positions by QR
 * scan, typed entry or a smart-learn run, then saves it to app's ID fields and to the MotorDetial
 * row whose Sn matches the selected motor. Tapping a method button records currentMethod; tapping
 * a tire row records tirePosition and calls startLearn. Every result path (scanner result,
 * hand-entry dialog, LearnIdEvent or learn broadcast) later writes to that same position. Position
 * indexes 0 to 3 mean front left, front right, rear left and rear right throughout idViewList,
 * cbIdList and uuidList. The "G1" model learns through broadcasts and a 60-second timer, while
 * "FreeGo" learns through EventBus events and may offer a voice-sync screen on exit.
 */
package com.obnetra.tpms.activity.setting.car_learn_mode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.setting.syncvoice.SettingSyncVoiceCarActivity;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.LearnIdEvent;
import com.obnetra.tpms.bean.LearnIdGoneEvent;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.constant.BleUuids;
import com.obnetra.tpms.constant.PermissionConstants;
import com.obnetra.tpms.util.BluetoothUtils;
import com.obnetra.tpms.util.EventBusUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.util.ToastUtils;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.dao.MotorDetialSession;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.widget.AppTitleBar;
import com.obnetra.tpms.widget.BleHintDialog;
import com.obnetra.tpms.widget.HorizontalAlertDialog;
import com.obnetra.zxing.app.CaptureActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity itself is set as the click listener for the four tire rows and the three method
 * buttons, and their view ids arrive in handleClick.
 */
public class SettingCarLearnIDActivity extends BaseActivity {

    private AppTitleBar title_bar;
    private TextView tv_id_front_left;
    private TextView tv_id_front_right;
    private TextView tv_id_rear_left;
    private TextView tv_id_rear_right;
    private LinearLayout ll_front_left;
    private LinearLayout ll_front_right;
    private LinearLayout ll_rear_left;
    private LinearLayout ll_rear_right;
    private TextView tv_method_qr;
    private TextView tv_method_hand;
    private TextView tv_method_smart;
    private HorizontalAlertDialog handLearnDialog;
    private HorizontalAlertDialog smartLearnDialog;
    private RelativeLayout ll_learn_mode;
    private LinearLayout parentId;
    /**
     * Set on every tire-row tap before any Bluetooth check, so a result that arrives later (scan,
     * typed ID, learn event) always lands on the last tapped position.
     */
    private int tirePosition; //传入具体哪个轮位
    private String frontLeftId, rearLeftId, rearRightId, frontRightId;
    /**
     * Last known ID per position in 0..3 order. updateTireId compares a new ID against it, and the
     * G1 smart learn sends the entry as the tireID extra.
     */
    private ArrayList<String> cbIdList = new ArrayList<>();
    private BleHintDialog tipPopup;
    /**
     * Last uppercased ID that updateTireId wrote for each position; each stays null until that
     * position actually changes.
     */
    private String newFrontLeftId, newRearLeftId, newRearRightId, newFrontRightId;
    //关于轮位ID更改，需要对数据库进行操作的会用到变量
    private String motorId;
    /**
     * Used with motorId, which is read once in initView; the exit paths instead re-read
     * app.getSelectedMotorId() for their query.
     */
    private MotorDetialDao motorDetialDao;
    private MotorDetialSession daoSession;
    /**
     * Both are filled from uuidList and cbIdList at tirePosition just before each G1 learn or
     * recover broadcast.
     */
    private UUID learnUUID;
    private String tireID;

    /**
     * Becomes true once applyLearnedId accepts an ID. The FreeGo exit paths offer the voice-sync
     * screen only when it is set; G1 broadcast results never set it.
     */
    private boolean modify;


    @Override
    public void initData() {
        // Builds the views and the two index lists. selectLearnMethod and applyLearnedId index
        // into those lists, so they only work after this has run.
        setContentView(R.layout.activity_add_car_device_learn_id);

        parentId = findViewById(R.id.parentId);

        ll_front_left = findViewById(R.id.ll_front_left);
        ll_front_right = findViewById(R.id.ll_front_right);
        ll_rear_left = findViewById(R.id.ll_rear_left);
        ll_rear_right = findViewById(R.id.ll_rear_right);

        title_bar = findViewById(R.id.titlebar);
        tv_method_qr = findViewById(R.id.tv_method_qr);
        tv_method_hand = findViewById(R.id.tv_method_hand);
        tv_method_smart = findViewById(R.id.tv_method_smart);

        ll_learn_mode = findViewById(R.id.ll_learn);
        ll_learn_mode.setVisibility(View.VISIBLE);
        tv_id_front_right = findViewById(R.id.tv_id_front_right);
        tv_id_rear_right = findViewById(R.id.tv_id_rear_right);
        tv_id_front_left = findViewById(R.id.tv_id_front_left);
        tv_id_rear_left = findViewById(R.id.tv_id_rear_left);

        // All four ID labels start in the highlighted colour, whichever method is chosen.
        tv_id_front_right.setTextColor(ContextCompat.getColor(SettingCarLearnIDActivity.this, R.color.text_color_learn_method_select));
        tv_id_rear_right.setTextColor(ContextCompat.getColor(SettingCarLearnIDActivity.this, R.color.text_color_learn_method_select));
        tv_id_front_left.setTextColor(ContextCompat.getColor(SettingCarLearnIDActivity.this, R.color.text_color_learn_method_select));
        tv_id_rear_left.setTextColor(ContextCompat.getColor(SettingCarLearnIDActivity.this, R.color.text_color_learn_method_select));

        // QR scanning is removed for G1 and shown for FreeGo; any other model keeps the layout's
        // own visibility.
        if (app.getDeviceModel().equals("G1")) {


            tv_method_qr.setVisibility(View.GONE);
        } else if (app.getDeviceModel().equals("FreeGo")) {

            tv_method_qr.setVisibility(View.VISIBLE);
        }
        // Order must stay QR, hand, smart, because selectLearnMethod and startLearn treat 0, 1 and
        // 2 as those methods.
        methodViewList = new ArrayList<>();
        methodViewList.add(tv_method_qr);
        methodViewList.add(tv_method_hand);
        methodViewList.add(tv_method_smart);

        // Order must match tirePosition (0 front left, 1 front right, 2 rear left, 3 rear right);
        // applyLearnedId and updateTireId pick labels by that index.
        idViewList = new ArrayList<>();
        idViewList.add(tv_id_front_left);
        idViewList.add(tv_id_front_right);
        idViewList.add(tv_id_rear_left);
        idViewList.add(tv_id_rear_right);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.changhewulian.ble.taiya.STATE_LEARN_SUCCESS");
        intentFilter.addAction("com.changhewulian.ble.taiya.STATE_DEFAULT_SUCCESS");
        // The receiver is registered only for G1, and onDestroy unregisters under the same test.
        // The two tests must stay in step, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        if (app.getDeviceModel().equals("G1")) {

            // From API 33, the flag form marks the receiver as not exported, so broadcasts from
            // other apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(broadcastReceiver, intentFilter);
            }
        }

    }

    @Override
    public void initView() {

        // The DAO is needed by every path that saves an ID, so this must run before any learn
        // result can arrive.
        daoSession = DaoSessionManager.getInstance().getDaoSession();
        motorDetialDao = daoSession.getMotorDetialDao();

        // Snapshot of the four stored IDs, which refreshIDTxt shows as they are, without an "ID:"
        // prefix.
        motorId = app.getSelectedMotorId();
        frontRightId = app.getFrontRightId();
        rearRightId = app.getRearRightId();
        frontLeftId = app.getFrontLeftId();
        rearLeftId = app.getRearLeftId();

        // Filled in tire-position order; the same order is rebuilt by the broadcast receiver after
        // a G1 learn.
        cbIdList.add(app.getFrontLeftId());
        cbIdList.add(app.getFrontRightId());
        cbIdList.add(app.getRearLeftId());
        cbIdList.add(app.getRearRightId());
        // One UUID per position, Cb05 to Cb08. The G1 learn broadcasts send them, and updateTireId
        // posts the same UUIDs in LearnIdGoneEvent.
        uuidList = new ArrayList<>();
        uuidList.add(BleUuids.uuidCb05);
        uuidList.add(BleUuids.uuidCb06);
        uuidList.add(BleUuids.uuidCb07);
        uuidList.add(BleUuids.uuidCb08);


        refreshIDTxt();

        // Location is requested with code 200. Only a refusal has an effect, a toast from
        // mLocationPermissionListener; nothing waits for the grant.
        AndPermission.with(this).requestCode(200).permission(PermissionConstants.LOCATION)
                .callback(mLocationPermissionListener).start();
        // Needed for onReviceLearnEvent to receive LearnIdEvent; onDestroy unregisters it.
        EventBusUtils.registerEventBus(this);

    }

    /**
     * Shows the field copies loaded in initView; later results set the labels directly instead.
     */
    private void refreshIDTxt() {
        tv_id_front_right.setText(frontRightId);
        tv_id_rear_right.setText(rearRightId);
        tv_id_front_left.setText(frontLeftId);
        tv_id_rear_left.setText(rearLeftId);
    }

    @Override
    public void initListener() {
        title_bar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                // A database lookup happens only for FreeGo after an ID was changed. list().get(0)
                // throws IndexOutOfBoundsException if no row has the selected Sn.
                if (app.getDeviceModel().equals("FreeGo") && modify) {
                    MotorDetial currentMD = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(app.getSelectedMotorId())).list().get(0);
                    if (currentMD != null) {
                        if (currentMD.isHasVoice() && modify) {
                            // Cancel simply closes; OK opens SettingSyncVoiceCarActivity and then
                            // closes this screen, so both choices leave it.
                            new HorizontalAlertDialog(SettingCarLearnIDActivity.this).build()
                                    .setTitle(getString(R.string.dialog_setting_sync_title))
                                    .setMessage(getString(R.string.dialog_setting_sync_msg))
                                    .setNegativeButton(getString(R.string.dialog_setting_sync_cancle), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            SettingCarLearnIDActivity.this.finish();
                                        }
                                    }).setPositiveButton(getString(R.string.dialog_setting_sync_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(SettingCarLearnIDActivity.this, SettingSyncVoiceCarActivity.class);
                                    startActivity(intent);
                                    SettingCarLearnIDActivity.this.finish();
                                }
                            }).show();
                        } else {
                            SettingCarLearnIDActivity.this.finish();
                        }
                    }
                } else {
                    SettingCarLearnIDActivity.this.finish();
                }

            }

            @Override
            public void onRightClick() {

            }
        });
        // All seven views route to handleClick through the activity, so each needs a matching case
        // there.
        ll_front_left.setOnClickListener(this);
        ll_front_right.setOnClickListener(this);
        ll_rear_left.setOnClickListener(this);
        ll_rear_right.setOnClickListener(this);
        tv_method_qr.setOnClickListener(this);
        tv_method_hand.setOnClickListener(this);
        tv_method_smart.setOnClickListener(this);

    }

    private PermissionListener mLocationPermissionListener = new PermissionListener() {

        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
        }

        // Only request code 200 is reported, because the camera request uses its own listener.
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 200)
                ToastUtils.show(SettingCarLearnIDActivity.this, R.string.toast_permission_locaiton_failure);

        }
    };

    private ArrayList<TextView> methodViewList;
    private ArrayList<TextView> idViewList;
    /**
     * Stays -1 until a method button is tapped; startLearn only shows a toast while it is -1.
     */
    private int currentMethod = -1;
    /**
     * Request code for CaptureActivity. onActivityResult switches on it, and it must differ from
     * the 400 handled there.
     */
    private final int scanRequestCode = 100;

    /**
     * Method buttons only select a method; tire rows set tirePosition and then start learning with
     * the selected method.
     */
    @Override
    protected void handleClick(int id) {
        switch (id) {
            case R.id.tv_method_qr:
                // 扫描二维码
                selectLearnMethod(0);
                break;
            case R.id.tv_method_hand:
                // 手动输入

                selectLearnMethod(1);
                break;
            case R.id.tv_method_smart:
                // Asking to enable Bluetooth does not block the selection; the learn paths check
                // Bluetooth again when a tire is tapped.
                if (!BluetoothUtils.isBluetoothEnabled()) {
                    BluetoothUtils.enableBluetooth();
                }
                // 智能学习
                selectLearnMethod(2);
                ll_learn_mode.setVisibility(View.VISIBLE);
                break;
            // The same gate is repeated for each row. On G1, any BLE connect state other than 2
            // shows a hint instead of learning.
            case R.id.ll_front_left:
                tirePosition = 0;
                if (app.getDeviceModel().equals("G1") && app.getBleConnectState() != 2) {
                    // One hint dialog is created lazily and shared by all four rows; its dismiss
                    // listener closes it.
                    if (tipPopup == null) {
                        tipPopup = new BleHintDialog(SettingCarLearnIDActivity.this, getScreenWidth(),
                                getScreenHeight(), parentId, new BleHintDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                tipPopup.dismiss();
                            }
                        });
                    }
                    tipPopup.showMessage(getResources().getString(R.string.pleaseBLEON));
                } else {
                    // currentMethod is passed as is, so startLearn handles the case where no
                    // method was chosen.
                    startLearn(currentMethod, 0);
                }
                break;
            case R.id.ll_front_right:
                // Same gate as the front-left row, for position 1.
                tirePosition = 1;
                if (app.getDeviceModel().equals("G1") && app.getBleConnectState() != 2) {
                    if (tipPopup == null) {
                        tipPopup = new BleHintDialog(SettingCarLearnIDActivity.this, getScreenWidth(),
                                getScreenHeight(), parentId, new BleHintDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                tipPopup.dismiss();
                            }
                        });
                    }
                    tipPopup.showMessage(getResources().getString(R.string.pleaseBLEON));
                } else {
                    startLearn(currentMethod, 1);
                }
                break;
            case R.id.ll_rear_left:
                // Same gate as the front-left row, for position 2.
                tirePosition = 2;
                if (app.getDeviceModel().equals("G1") && app.getBleConnectState() != 2) {
                    if (tipPopup == null) {
                        tipPopup = new BleHintDialog(SettingCarLearnIDActivity.this, getScreenWidth(),
                                getScreenHeight(), parentId, new BleHintDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                tipPopup.dismiss();
                            }
                        });
                    }
                    tipPopup.showMessage(getResources().getString(R.string.pleaseBLEON));
                } else {
                    startLearn(currentMethod, 2);
                }


                break;
            case R.id.ll_rear_right:
                // Same gate as the front-left row, for position 3.
                tirePosition = 3;
                if (app.getDeviceModel().equals("G1") && app.getBleConnectState() != 2) {
                    if (tipPopup == null) {
                        tipPopup = new BleHintDialog(SettingCarLearnIDActivity.this, getScreenWidth(),
                                getScreenHeight(), parentId, new BleHintDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                tipPopup.dismiss();
                            }
                        });
                    }
                    tipPopup.showMessage(getResources().getString(R.string.pleaseBLEON));
                } else {
                    startLearn(currentMethod, 3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on method. The target position is read from tirePosition, both here and in every
     * later callback.
     */
    private void startLearn(int method, int location) {
        if (method == -1) {
            ToastUtils.show(this, getResources().getString(R.string.toast_select_learn_type));
        } else {
            switch (method) {
                // QR path: camera permission is requested with code 300, and
                // mCameraPermissionListener opens the scanner on success. The ID then arrives in
                // onActivityResult.
                case 0:
                    // 扫描二维码
                    AndPermission.with(this).requestCode(300).permission(PermissionConstants.CAMERA)
                            .callback(mCameraPermissionListener).start();
                    break;
                case 1:
                    // 手动输入
                    if (BluetoothUtils.isBluetoothEnabled()) {
                        // Built once, so the title, message and max length are fixed at first use:
                        // 8 characters for G1, 5 otherwise. Cancel has an empty listener and only
                        // closes.
                        if (handLearnDialog == null) {
                            handLearnDialog = new HorizontalAlertDialog(this).build()
                                    .setTitle(getResources().getString(R.string.dialog_hand_learn_title))
                                    .setMessage(app.getDeviceModel().equals("G1") ? getResources().getString(R.string.dialog_hand_learn_msg8)
                                            : getResources().getString(R.string.dialog_hand_learn_msg5))
                                    .setLimitEditHint(getResources().getString(R.string.dialog_hand_learn_hint))
                                    .setLimitEditMaxLength(app.getDeviceModel().equals("G1") ? 8 : 5)
                                    .setNegativeButton(getResources().getString(R.string.dialog_hand_learn_cancle), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    });
                        }
                        // The OK listener is attached again before each show, and it reads
                        // tirePosition when clicked.
                        handLearnDialog.setPositiveButton(getResources().getString(R.string.dialog_hand_learn_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // G1 needs exactly 8 characters and FreeGo exactly 5. Other models
                                // pass unchecked here, but applyLearnedId still caps them at 5.
                                // For example, FreeGo input "12ab3" passes and is stored as
                                // "12AB3".
                                String id = handLearnDialog.getLimitEditText();
                                if (app.getDeviceModel().equals("G1")) {
                                    if (StringUtils.isEmpty(id) || id.length() != 8) {
                                        ToastUtils.show(SettingCarLearnIDActivity.this, getResources().getString(R.string.dialog_hand_learn_msg8));
                                        return;
                                    }
                                } else if (app.getDeviceModel().equals("FreeGo")) {
                                    if (StringUtils.isEmpty(id) || id.length() != 5) {
                                        ToastUtils.show(SettingCarLearnIDActivity.this, R.string.dialog_hand_learn_msg5);
                                        return;
                                    }
                                }

                                // Uppercased once here; applyLearnedId and updateTireId uppercase
                                // again, which leaves the value unchanged.
                                scannedId = id.toUpperCase();
                                //显示并保存
                                applyLearnedId(tirePosition, scannedId);
                            }
                        }).show();
                    } else {
                        BluetoothUtils.enableBluetooth();
                    }
                    break;
                case 2:
                    // 智能学习
                    if (app.getDeviceModel().equals("FreeGo")) {
                        // 智能学习

                        if (BluetoothUtils.isBluetoothEnabled()) {
                            // FreeGo smart learn posts a start event at once. The result comes
                            // back as a LearnIdEvent in onReviceLearnEvent, and the dialog's
                            // button posts a cancel event.
                            EventBusUtils.postEvent(new LearnIdEvent(1, 0, "began learn"));
                            // Built lazily and shared with the G1 branch, so its text comes from
                            // whichever branch builds it first.
                            if (smartLearnDialog == null) {
                                smartLearnDialog = new HorizontalAlertDialog(this).build()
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

                    } else {

                        // G1 smart learn: the 60-second timer starts first. The learn broadcast
                        // carries tireIndex, the current tireID and the position's UUID as a
                        // string. The reply arrives in broadcastReceiver.
                        countDownTimer.start();
                        learning = true;
                        tireID = cbIdList.get(tirePosition);
                        learnUUID = uuidList.get(tirePosition);
                        Intent intent = new Intent("com.changhewulian.ble.taiya.ACTION_LEARNMODE_ID");
                        intent.putExtra("tireIndex", tirePosition);
                        intent.putExtra("tireID", tireID);
                        intent.putExtra("learnUUID", learnUUID.toString());
                        sendBroadcast(intent);


                        // The dialog's button stops the timer and sends ACTION_RECOVER_LEARN_ID
                        // with the same three extras, again read from tirePosition at click time.
                        if (smartLearnDialog == null) {
                            smartLearnDialog = new HorizontalAlertDialog(this).build()
                                    .setTitle(getString(R.string.dialog_freego_learn_smart_title))
                                    .setMessage(getString(R.string.dialog_g1_learn_smart_msg))
                                    .setPositiveButton(getString(R.string.dialog_freego_learn_smart_cancle), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            countDownTimer.cancel();
                                            learning = false;
                                            tireID = cbIdList.get(tirePosition);
                                            learnUUID = uuidList.get(tirePosition);
                                            Intent intent = new Intent("com.changhewulian.ble.taiya.ACTION_RECOVER_LEARN_ID");
                                            intent.putExtra("tireIndex", tirePosition);
                                            intent.putExtra("tireID", tireID);
                                            intent.putExtra("learnUUID", learnUUID.toString());
                                            sendBroadcast(intent);
                                        }
                                    });
                        }
                        smartLearnDialog.show();

                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Built in initView in position order; both G1 broadcasts index it by tirePosition.
     */
    private ArrayList<UUID> uuidList;

    /**
     * Holds the last typed or scanned ID before it is applied.
     */
    private String scannedId;

    /**
     * Accepts a non-empty ID of at most 8 characters for G1 or 5 otherwise, and silently ignores
     * anything else. For example, "ABCDEF" on FreeGo is dropped because 6 > 5.
     */
    private void applyLearnedId(int location, String id) {
        Logger.warn("----location----" + location + "------learnID----" + id);
        if (!StringUtils.isEmpty(id) && id.length() <= (app.getDeviceModel().equals("G1") ? 8 : 5)) {
            // The label first shows "ID:" plus the uppercased ID, but updateTireId then sets it to
            // the ID exactly as passed.
            idViewList.get(location).setText("ID:" + id.toUpperCase());
            updateTireId(motorId, location, id);
            // This update must come after updateTireId, which compares against the old entry. If
            // it came first, the two values would match and nothing would be saved.
            cbIdList.set(location, id.toUpperCase());
            // Set even when updateTireId finds the ID unchanged, so re-entering the same ID still
            // counts for the exit prompt.
            modify = true;
        }
    }

    /**
     * 调用该方法，就更新数据库,有可能通过二维码或手动学习之后，主动更新数据库中相应的值
     *
     * @param location
     * @param id
     */
    private void updateTireId(String motorId, int location, String id) {
        // Repeats applyLearnedId's length guard so any direct caller gets the same limits. Each
        // position branch below follows the same steps: app field, database row, then a G1 event.
        if (!StringUtils.isEmpty(id) && id.length() <= (app.getDeviceModel().equals("G1") ? 8 : 5)) {
            idViewList.get(location).setText(id);
            if (location == 0) {
                // Comparison ignores case, so stored "A1B2C" and new "a1b2c" count as equal and
                // nothing is saved. "A1B2D" would be saved.
                if (!StringUtils.isEmpty(id) && !cbIdList.get(location).toUpperCase().equals(id.toUpperCase())) {
                    newFrontLeftId = id.toUpperCase();
                    // app's field is updated before the database, so both hold the uppercased ID.
                    app.setFrontLeftId(newFrontLeftId);

                    // 更新数据库的值
                    MotorDetial currentMD = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(motorId)).list().get(0);
                    // Only the front-left column changes; insertOrReplace writes the whole row
                    // back by its key.
                    currentMD.setFrontLeft(newFrontLeftId);
                    motorDetialDao.insertOrReplace(currentMD);

                    // Only G1 posts LearnIdGoneEvent, carrying the position's UUID (Cb05 here) and
                    // the new ID.
                    if (app.getDeviceModel().equals("G1")) {
                        LearnIdGoneEvent updateEvent = new LearnIdGoneEvent(BleUuids.uuidCb05,
                                id.toUpperCase());
                        EventBusUtils.postEvent(updateEvent);
                    }

                }
            } else if (location == 1) {
                // Position 1 follows the same steps, with the Cb06 UUID.
                if (!StringUtils.isEmpty(id) && !cbIdList.get(location).toUpperCase().equals(id.toUpperCase())) {
                    newFrontRightId = id.toUpperCase();
                    app.setFrontRightId(newFrontRightId);
                    MotorDetial currentMD = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(motorId)).list().get(0);
                    currentMD.setFrontRight(newFrontRightId);
                    motorDetialDao.insertOrReplace(currentMD);
                    if (app.getDeviceModel().equals("G1")) {

                        LearnIdGoneEvent updateEvent = new LearnIdGoneEvent(BleUuids.uuidCb06,
                                id.toUpperCase());
                        EventBusUtils.postEvent(updateEvent);
                    }

                }
            } else if (location == 2) {
                // Position 2 follows the same steps, with the Cb07 UUID.
                if (!StringUtils.isEmpty(id) && !cbIdList.get(location).toUpperCase().equals(id.toUpperCase())) {
                    newRearLeftId = id.toUpperCase();
                    app.setRearLeftId(newRearLeftId);
                    MotorDetial currentMD = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(motorId)).list().get(0);
                    currentMD.setRearLeft(newRearLeftId);
                    motorDetialDao.insertOrReplace(currentMD);
                    if (app.getDeviceModel().equals("G1")) {

                        LearnIdGoneEvent updateEvent = new LearnIdGoneEvent(BleUuids.uuidCb07,
                                id.toUpperCase());
                        EventBusUtils.postEvent(updateEvent);
                    }

                }

            } else {
                // Any location other than 0 to 2 is treated as rear right (3), using the Cb08
                // UUID.
                if (!StringUtils.isEmpty(id) && !cbIdList.get(location).toUpperCase().equals(id.toUpperCase())) {
                    newRearRightId = id.toUpperCase();
                    app.setRearRightId(newRearRightId);
                    MotorDetial currentMD = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(motorId)).list().get(0);
                    currentMD.setRearRight(newRearRightId);
                    motorDetialDao.insertOrReplace(currentMD);
                    if (app.getDeviceModel().equals("G1")) {

                        LearnIdGoneEvent updateEvent = new LearnIdGoneEvent(BleUuids.uuidCb08,
                                id.toUpperCase());
                        EventBusUtils.postEvent(updateEvent);
                    }

                }

            }


        }
    }

    /**
     * Resets all three buttons to the unselected style, then highlights the one at index type and
     * records it as currentMethod.
     */
    private void selectLearnMethod(int type) {
        for (TextView textView : methodViewList) {
            textView.setTextColor(getResources().getColor(R.color.text_color_pure_five));
            textView.setBackground(getResources().getDrawable(R.drawable.shape_learn_id_method));
        }
        methodViewList.get(type)
                .setTextColor(getResources().getColor(R.color.text_color_learn_method_select));
        methodViewList.get(type).setBackground(getResources()
                .getDrawable(R.drawable.shape_learn_id_method_select));
        currentMethod = type;
    }

    /**
     * Ignored unless both the intent and its extras are present, so a result with no data does
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                switch (requestCode) {
                    case scanRequestCode:
                        // result_type 1 carries the decoded text in result_string, which is
                        // applied to tirePosition; 2 shows a decode-failure toast; other values
                        // are ignored.
                        if (bundle.getInt("result_type") == 1) {
                            scannedId = bundle.getString("result_string");
                            applyLearnedId(tirePosition, scannedId);

                        } else if (bundle.getInt("result_type") == 2) {
                            //二维码解析失败
                            ToastUtils.show(this, "解析二维码失败");
                        }
                        break;

                    // Code 400 re-checks both permissions. Location shows only a toast; if camera
                    // is granted, the scanner opens again with scanRequestCode, so its result
                    // comes back to case 100.
                    case 400:
                        if (!AndPermission.hasPermission(this, PermissionConstants.LOCATION))
                            ToastUtils.show(SettingCarLearnIDActivity.this, R.string.toast_permission_locaiton_failure);

                        if (!AndPermission.hasPermission(this, PermissionConstants.CAMERA))
                            ToastUtils.show(SettingCarLearnIDActivity.this, R.string.toast_permission_carma_failure);
                        else {
                            Intent intent2 = new Intent(this, CaptureActivity.class);
                            startActivityForResult(intent2, scanRequestCode);
                        }
                    default:
                        break;
                }

            }
        }

    }

    /**
     * Listens only for the camera request made in startLearn with code 300.
     */
    private PermissionListener mCameraPermissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {


            // Opens the scanner for result; the ID then returns through onActivityResult under
            // scanRequestCode.
            if (requestCode == 300) {

                Intent intent = new Intent(SettingCarLearnIDActivity.this, CaptureActivity.class);
                startActivityForResult(intent, scanRequestCode);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 300)
                ToastUtils.show(SettingCarLearnIDActivity.this, R.string.toast_permission_carma_failure);
        }
    };

    /**
     * Registered only for G1 in initData; handles the replies to the learn and recover broadcasts.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.changhewulian.ble.taiya.STATE_LEARN_SUCCESS")) {
                // A missing extra reads as false and is treated as failure.
                boolean success = intent.getBooleanExtra("success", false);
                Logger.error("set----application学习成功");
                // Any learn reply closes the dialog and stops the timer, whether it succeeded or
                // failed.
                smartLearnDialog.dismiss();
                countDownTimer.cancel();
                learning = false;
                if (success) {
                    ToastUtils.show(SettingCarLearnIDActivity.this, getString(R.string.add_freego_one_toast_learn_sucess));
                    // The four IDs are reread from app's getters, not from the intent, and copied
                    // into cbIdList, the row and the labels.
                    cbIdList.clear();
                    cbIdList.add(app.getFrontLeftId());
                    cbIdList.add(app.getFrontRightId());
                    cbIdList.add(app.getRearLeftId());
                    cbIdList.add(app.getRearRightId());

                    MotorDetial currentMD = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(motorId)).list().get(0);
                    currentMD.setFrontLeft(app.getFrontLeftId());
                    currentMD.setFrontRight(app.getFrontRightId());
                    currentMD.setRearLeft(app.getRearLeftId());
                    currentMD.setRearRight(app.getRearRightId());
                    // update writes back the row found by Sn; the other paths use insertOrReplace.
                    motorDetialDao.update(currentMD);
                    tv_id_front_right.setText(app.getFrontRightId());
                    tv_id_front_left.setText(app.getFrontLeftId());
                    tv_id_rear_left.setText(app.getRearLeftId());
                    tv_id_rear_right.setText(app.getRearRightId());

                } else {
                    ToastUtils.show(SettingCarLearnIDActivity.this, getString(R.string.add_freego_one_toast_learn_fail));
                }


            } else if (intent.getAction().equals("com.changhewulian.ble.taiya.STATE_DEFAULT_SUCCESS")) {
                // When true, shows the learn-fail toast and resyncs the IDs like a success, but
                // saves with insertOrReplace. It leaves the dialog and timer alone, and does
                // nothing when false.
                boolean defaultSuccess = intent.getBooleanExtra("success", false);

                if (defaultSuccess) {
                    ToastUtils.show(SettingCarLearnIDActivity.this, getString(R.string.add_freego_one_toast_learn_fail));

                    cbIdList.clear();
                    cbIdList.add(app.getFrontLeftId());
                    cbIdList.add(app.getFrontRightId());
                    cbIdList.add(app.getRearLeftId());
                    cbIdList.add(app.getRearRightId());


                    MotorDetial currentMD = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(motorId)).list().get(0);
                    currentMD.setFrontLeft(app.getFrontLeftId());
                    currentMD.setFrontRight(app.getFrontRightId());
                    currentMD.setRearLeft(app.getRearLeftId());
                    currentMD.setRearRight(app.getRearRightId());
                    motorDetialDao.insertOrReplace(currentMD);
                    tv_id_front_right.setText(app.getFrontRightId());
                    tv_id_front_left.setText(app.getFrontLeftId());
                    tv_id_rear_left.setText(app.getRearLeftId());
                    tv_id_rear_right.setText(app.getRearRightId());

                }


            }
        }
    };

    /**
     * True only while a G1 smart learn is running; cancel, any learn reply and timeout all clear
     * it.
     */
    private boolean learning = false;

    /**
     * Runs 60000 ms with 1000 ms ticks that do nothing. It is started by the G1 smart learn and
     * cancelled by the dialog button, the receiver or onDestroy.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // On timeout, the learn is treated as failed: the dialog closes and the fail toast
            // shows.
            learning = false;
            smartLearnDialog.dismiss();
            ToastUtils.show(SettingCarLearnIDActivity.this, getString(R.string.add_freego_one_toast_learn_fail));
        }
    };

    /**
     * Delivered on the main thread. Events this activity posts itself arrive here too, and only
     * those whose getDes() is 0 are acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReviceLearnEvent(LearnIdEvent event) {
        if (event != null && event.getDes() == 0) {
            // Status 1 carries the learned ID, which is applied to tirePosition. Any other status
            // just closes the dialog and shows the fail toast.
            if (event.getStatus() == 1) {
                // 学习成功, 取出ID号
                String learnID = event.getLearnId();
                // 显示并保存
                applyLearnedId(tirePosition, learnID);
                // 关闭提示框
                smartLearnDialog.dismiss();
                ToastUtils.show(SettingCarLearnIDActivity.this, getResources().getString(R.string.toast_learn_model_success));

            } else {
                // 学习失败 关闭提示框
                smartLearnDialog.dismiss();
                ToastUtils.show(SettingCarLearnIDActivity.this, getResources().getString(R.string.toast_learn_model_fail));
            }
        }
    }

    /**
     * For FreeGo, the row is looked up on every back press, even without changes, and get(0)
     * throws if no row has the selected Sn. The sync prompt shows only when the row has voice and
     * an ID was changed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (app.getDeviceModel().equals("FreeGo")) {
                MotorDetial currentMD = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(app.getSelectedMotorId())).list().get(0);
                Logger.error("----轮胎监测设置----更改数据库信息---完成----" + currentMD.toString());
                if (currentMD != null) {
                    if (currentMD.isHasVoice() && modify) {
                        new HorizontalAlertDialog(SettingCarLearnIDActivity.this).build()
                                .setTitle(getString(R.string.dialog_setting_sync_title))
                                .setMessage(getString(R.string.dialog_setting_sync_msg))
                                .setNegativeButton(getString(R.string.dialog_setting_sync_cancle), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        SettingCarLearnIDActivity.this.finish();
                                    }
                                }).setPositiveButton(getString(R.string.dialog_setting_sync_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(SettingCarLearnIDActivity.this, SettingSyncVoiceCarActivity.class);
                                startActivity(intent);
                                SettingCarLearnIDActivity.this.finish();
                            }
                        }).show();
                    } else {
                        finish();
                    }

                }

            } else {
                finish();
            }

        }
        // Back is always consumed, so the system default cannot finish the screen a second time
        // behind the dialog. Other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer's onFinish from touching the dialog after the screen is
        // gone.
        countDownTimer.cancel();
        if (app.getDeviceModel().equals("G1")) {

            unregisterReceiver(broadcastReceiver);
        }
        EventBusUtils.unregisterEventBus(this);
    }


}
