/*
 * Collects one sensor ID for each of four wheel positions (LF, RF, RL, RR) by QR scan, manual
 * entry or a Bluetooth learn flow, then packs them into a MotorDetial and opens the settings
 * screen. initData inflates the layout and finds the views, and initView then puts them into
 * index-ordered lists, starts BeaconBluetoothService if it is not running, and registers for
 * EventBus. The user first picks a learn type, which reveals the tyre grid, and then taps a tyre,
 * which sets selectedTyreIndex and starts that type's flow. Scanner results, dialog input and
 * LearnIdEvent results all go through setLearnId into idViews at selectedTyreIndex. The next
 * button proceeds only when no ID view still shows the placeholder text.
 */
package com.obnetra.tpms.activity.addStep.freego1Inside;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.addStep.freego1.AddFSettingActivity;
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

import org.altbeacon.beacon.BeaconManager;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 学习四个轮胎传感器ID（扫码、手动输入或智能学习），完成后进入设置页面
 */
public class AddFOneInsideActivity extends BaseActivity {
    private Intent intent;
    private Button nextButton;
    private AppTitleBar titleBar;
    private RelativeLayout tyreLayout;
    private LinearLayout rrTyreLayout;
    private LinearLayout rlTyreLayout;
    private LinearLayout rfTyreLayout;
    private LinearLayout lfTyreLayout;
    private TextView rrIdView;
    private TextView rlIdView;
    private TextView rfIdView;
    private TextView lfIdView;
    private TextView smartLearnView;
    private TextView handLearnView;
    private TextView qrLearnView;


    private HorizontalAlertDialog smartLearnDialog;
    private boolean isLearning;//正在学习ID标志位
    private ArrayList<LinearLayout> tyreLayouts;
    private String deviceType;
    private ArrayList<String> learnedIds;
    private ArrayList<TextView> idViews;
    private ArrayList<TextView> learnTypeViews;
    private String lfId;
    private String rfId;
    private String rlId;
    private String rrId;
    /**
     * Last ID taken from the scanner or the manual-entry dialog; setLearnId still filters it
     * before it is shown.
     */
    private String learnId;
    private String motorSn;
    private int learnState = -1;
    private HorizontalAlertDialog handLearnDialog;
    /**
     * Tyre position (0 LF, 1 RF, 2 RL, 3 RR) that the pending learn result is written to. Scanner
     * and smart-learn results arrive later, so a result goes to whichever tyre was tapped last.
     */
    private int selectedTyreIndex;
    private final int scanRequestCode = 100;
    private BeaconManager beaconManager;
    private Intent captureIntent;
    /**
     * Stays "defaute" until a learn-type tab is tapped; startLearn switches on this exact string,
     * and the "defaute" case only asks the user to choose a type.
     */
    private String learnType = "defaute";
    /**
     * Both pressures start at 240 and are passed unchanged into MotorDetial by the next button.
     */
    private int frontPressure = 240;
    private int rearPressure = 240;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only scanner results are handled here. A result with no data or no extras bundle is
        // ignored.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            switch (requestCode) {
                case scanRequestCode:
                    // A result_type of 1 carries the decoded text, and 2 means decoding failed.
                    // Any other value is ignored without a message.
                    if (bundle.getInt("result_type") == 1) {
                        this.learnId = bundle.getString("result_string");
                        // setLearnId drops a scanned string longer than 5 characters, so that tyre
                        // keeps its placeholder.
                        setLearnId(selectedTyreIndex, learnId);
                    } else if (bundle.getInt("result_type") == 2) {
                        ToastUtils.show(AddFOneInsideActivity.this, "解析二维码失败");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initView() {
        // Reads the views found in initData, so initData must already have run or the lists below
        // will hold nulls. On devices without BLE none of the lists are built and EventBus is not
        // registered.
        intent = getIntent();
        deviceType = intent.getStringExtra("USER_DEVICE_TYPE");
        if (BluetoothUtils.isBleSupported(AddFOneInsideActivity.this)) {
            if (!BluetoothUtils.isBluetoothEnabled()) {
                BluetoothUtils.enableBluetooth();
            }
            // Order is QR, hand, smart. handleClick highlights entries by index 0, 1 and 2.
            learnTypeViews = new ArrayList<>();
            learnTypeViews.add(qrLearnView);
            learnTypeViews.add(handLearnView);
            learnTypeViews.add(smartLearnView);

            // Order is LF, RF, RL, RR. The selectedTyreIndex values 0 to 3 set in handleClick
            // index into this list, so both must change together.
            idViews = new ArrayList<>();
            idViews.add(lfIdView);
            idViews.add(rfIdView);
            idViews.add(rlIdView);
            idViews.add(rrIdView);

            tyreLayouts = new ArrayList<>();
            tyreLayouts.add(lfTyreLayout);
            tyreLayouts.add(rfTyreLayout);
            tyreLayouts.add(rlTyreLayout);
            tyreLayouts.add(rrTyreLayout);
            // Filled only with an empty list here.
            learnedIds = new ArrayList<>();

            if (!ServiceUtils.isServiceRunning(AddFOneInsideActivity.this, BeaconBluetoothService.class.getName())) {
                Logger.error("学习中，汽车开始运行新的");
                //启动后台服务
                ServiceUtils.startService(AddFOneInsideActivity.this, BeaconBluetoothService.class);
            }

            // Must be registered before smart learning starts, or onReviceLearnEvent never
            // receives its result. onDestroy undoes this.
            EventBusUtils.registerEventBus(this);
        }
    }

    /*学习id事件传达*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReviceLearnEvent(LearnIdEvent event) {
        if (null == event) {
            return;
        }
        if (event.getDes() == 0) {
            // Status 1 writes the event's ID to the selected tyre. Any other status counts as
            // failure. The smart-learn dialog is dismissed in both cases, and the null check
            // covers results that arrive before that dialog was ever built.
            if (event.getStatus() == 1) {
                String learnId = event.getLearnId();
                setLearnId(selectedTyreIndex, learnId);
                if (smartLearnDialog != null) {
                    smartLearnDialog.dismiss();
                }
                ToastUtils.show(this, getResources().getString(R.string.toast_learn_model_success));
            } else {
                if (smartLearnDialog != null) {
                    smartLearnDialog.dismiss();
                }
                ToastUtils.show(this, getResources().getString(R.string.toast_learn_model_fail));
            }
        }
    }

    @Override
    protected void handleClick(int id) {
        // The three learn-type tabs only record the mode and reveal the tyre grid and next button.
        // Learning itself starts when a tyre cell is tapped.
        switch (id) {
            case R.id.tv_learn_QR:
                // Clears all three tabs first so that only the tapped tab stays highlighted.
                resetLearnTypeViews();
                learnTypeViews.get(0).setTextColor(getResources().getColor(R.color.text_app_blue));
                learnTypeViews.get(0).setBackgroundResource(R.drawable.gray_next_radius15);
                tyreLayout.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                learnType = "QR";
                break;
            case R.id.tv_learn_hand:
                resetLearnTypeViews();
                learnTypeViews.get(1).setTextColor(getResources().getColor(R.color.text_app_blue));
                learnTypeViews.get(1).setBackgroundResource(R.drawable.gray_next_radius15);
                tyreLayout.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                learnType = "HAND";
                break;
            case R.id.tv_learn_smart:
                resetLearnTypeViews();
                learnTypeViews.get(2).setTextColor(getResources().getColor(R.color.text_app_blue));
                learnTypeViews.get(2).setBackgroundResource(R.drawable.gray_next_radius15);
                tyreLayout.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                learnType = "SMART";
                break;
            // Each tyre cell records its index before starting the flow, because every result path
            // writes through selectedTyreIndex.
            case R.id.ll_tyre_lf:
                selectedTyreIndex = 0;
                startLearn(learnType);
                break;
            case R.id.ll_tyre_rf:
                selectedTyreIndex = 1;
                startLearn(learnType);
                break;
            case R.id.ll_tyre_rl:
                selectedTyreIndex = 2;
                startLearn(learnType);
                break;
            case R.id.ll_tyre_rr:
                selectedTyreIndex = 3;
                startLearn(learnType);
                break;
            case R.id.btn_freego_learn_next:
                lfId = lfIdView.getText().toString();
                rfId = rfIdView.getText().toString();
                rlId = rlIdView.getText().toString();
                rrId = rrIdView.getText().toString();
                // A view still showing the id_need_learn resource string has not received an ID.
                // Any one such tyre blocks the next step with a toast.
                if (lfId.equals(getResources().getString(R.string.id_need_learn)) ||
                        rfId.equals(getResources().getString(R.string.id_need_learn)) ||
                        rlId.equals(getResources().getString(R.string.id_need_learn)) ||
                        rrId.equals(getResources().getString(R.string.id_need_learn))) {
                    ToastUtils.show(this, getResources().getString(R.string.toast_not_learn_complete));

                } else {
                    // Builds a fresh serial of "SN" plus a 10-character random string on every
                    // successful press.
                    motorSn = "SN" + StringUtils.randomString(10);
                    // The tyre IDs are passed in LF, RF, RL, RR order. Front and rear standard
                    // pressure both come from fields that default to 240.
                    MotorDetial motorDetial = new MotorDetial(motorSn, 4, "Car", "FreeGo", lfId, rfId, rlId, rrId, frontPressure, 0.25f, 0.25f, rearPressure, 0.25f, 0.25f, 80);
                    Log.i("已经添加的设备列表", "motordetial的数据：" + motorDetial.toString());
                    Intent intent = new Intent(this, AddFSettingActivity.class);
                    intent.putExtra("MOTOR_DETIAL", motorDetial);
                    startActivity(intent);
                    // The activity finishes after launching the settings screen, so Back does not
                    // return to this learning step.
                    learnState = -1;
                    finish();
                }
                break;
        }
    }

    private void startLearn(String learnType) {
        switch (learnType) {
            case "QR":
                // Request code 300 must match the check in permissionCallback, which opens the
                // scanner only when the camera permission is granted.
                AndPermission.with(AddFOneInsideActivity.this).requestCode(300).permission(PermissionConstants.CAMERA).callback(permissionCallback).start();
                break;
            case "HAND":
                // The dialog is built once and reused. Its cancel button does nothing beyond
                // whatever the dialog does itself.
                if (null == handLearnDialog) {
                    handLearnDialog = new HorizontalAlertDialog(this).build()
                            .setTitle(getString(R.string.dialog_freego_learn_title))
                            .setMessage(getString(R.string.dialog_freego_learn_msg))
                            .setLimitEditHint(getString(R.string.dialog_freego_learn_hint))
                            .setLimitEditMaxLength(5)
                            .setNegativeButton(getString(R.string.dialog_freego_learn_cancle), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                }
                // The OK handler is bound again on each call. It reads selectedTyreIndex when
                // clicked, so the tyre tapped last gets the ID.
                handLearnDialog.setPositiveButton(getString(R.string.dialog_freego_learn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String learnId = handLearnDialog.getLimitEditText();
                        // Manual entry needs exactly 5 characters. setLimitEditMaxLength(5) already caps
                        // the input, so shorter input is what gets rejected here.
                        if (StringUtils.isEmpty(learnId) || learnId.length() != 5) {
                            ToastUtils.show(AddFOneInsideActivity.this, getResources().getString(R.string.dialog_hand_learn_msg5));
                        } else {
                            // Input is upper-cased, for example "ab12c" becomes "AB12C".
                            // setLearnId upper-cases again, which has no further effect.
                            AddFOneInsideActivity.this.learnId = learnId.toUpperCase();
                            setLearnId(selectedTyreIndex, AddFOneInsideActivity.this.learnId);
                        }

                    }
                }).show();
                break;
            case "SMART":
                // When Bluetooth is off, this only asks to enable it and starts nothing. The user
                // has to tap the tyre again afterwards.
                if (BluetoothUtils.isBluetoothEnabled()) {
                    // Posts the start request over EventBus. A LearnIdEvent handled in
                    // onReviceLearnEvent fills the tyre and closes the dialog.
                    EventBusUtils.postEvent(new LearnIdEvent(1, 0, "began learn"));
                    if (null == smartLearnDialog) {
                        smartLearnDialog = new HorizontalAlertDialog(this)
                                .build()
                                .setTitle(getResources().getString(R.string.dialog_smart_learn_title))
                                .setMessage(getResources().getString(R.string.dialog_smart_learn_msg))
                                .setPositiveButton(getResources().getString(R.string.dialog_smart_learn_ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //取消就停止
                                        EventBusUtils.postEvent(new LearnIdEvent(1, 2, "cancle learn"));
                                    }
                                });
                    }
                    smartLearnDialog.show();
                } else {
                    BluetoothUtils.enableBluetooth();
                }
                break;
            case "defaute":
                Toast.makeText(this, getResources().getString(R.string.toast_select_learn_type), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void setLearnId(int tyrePositon, final String learnId) {
        Logger.warn("----location----" + tyrePositon + "------learnID----" + learnId);
        // Accepts only non-empty IDs of at most 5 characters and upper-cases them. "1a2b3" shows
        // as "1A2B3", and a 6-character "ABC123" is dropped, leaving the previous text. The index
        // must be 0 to 3, matching the order of idViews.
        if (!StringUtils.isEmpty(learnId) && learnId.length() <= 5) {
            idViews.get(tyrePositon).setText(learnId.toUpperCase());
        }

    }

    /**
     * Puts all three tabs back to the unselected text colour and background before one is
     * highlighted.
     */
    private void resetLearnTypeViews() {
        for (TextView view : learnTypeViews) {
            view.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
            view.setBackgroundResource(R.drawable.white_next_radius15);
        }
    }


    @Override
    public void initData() {
        // Inflates the layout and binds every view field. initView and initListener use these
        // references.
        setContentView(R.layout.activity_add_freego_one);
        nextButton = findViewById(R.id.btn_freego_learn_next);
        tyreLayout = findViewById(R.id.rl_tire);
        rrTyreLayout = findViewById(R.id.ll_tyre_rr);
        rlTyreLayout = findViewById(R.id.ll_tyre_rl);
        rfTyreLayout = findViewById(R.id.ll_tyre_rf);
        lfTyreLayout = findViewById(R.id.ll_tyre_lf);
        rrIdView = findViewById(R.id.tv_id_rr);
        rlIdView = findViewById(R.id.tv_id_rl);
        rfIdView = findViewById(R.id.tv_id_rf);
        lfIdView = findViewById(R.id.tv_id_lf);
        smartLearnView = findViewById(R.id.tv_learn_smart);
        handLearnView = findViewById(R.id.tv_learn_hand);
        qrLearnView = findViewById(R.id.tv_learn_QR);
        titleBar = findViewById(R.id.title);
    }

    @Override
    public void initListener() {
        // Sets the activity itself as click listener for the tabs, tyre cells and next button,
        // whose ids are the cases in handleClick.
        nextButton.setOnClickListener(AddFOneInsideActivity.this);
        qrLearnView.setOnClickListener(AddFOneInsideActivity.this);
        handLearnView.setOnClickListener(AddFOneInsideActivity.this);
        smartLearnView.setOnClickListener(AddFOneInsideActivity.this);
        lfTyreLayout.setOnClickListener(AddFOneInsideActivity.this);
        rfTyreLayout.setOnClickListener(AddFOneInsideActivity.this);
        rlTyreLayout.setOnClickListener(AddFOneInsideActivity.this);
        rrTyreLayout.setOnClickListener(AddFOneInsideActivity.this);

        // Both title-bar buttons simply close the screen without keeping any IDs learned so far.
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
    }

    /**
     * One-minute countdown with one-second ticks that do nothing. When it finishes it clears
     * isLearning, dismisses the smart-learn dialog and shows a failure toast.
     */
    private CountDownTimer learnTimer = new CountDownTimer(1 * 60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            isLearning = false;
            smartLearnDialog.dismiss();
            ToastUtils.show(AddFOneInsideActivity.this, getString(R.string.add_freego_one_toast_learn_fail));
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so that events are not delivered to a destroyed
        // activity.
        EventBusUtils.unregisterEventBus(this);
    }

    /**
     * Handles the camera request started in startLearn. When the camera permission is granted it
     * opens CaptureActivity with scanRequestCode, and the result comes back through
     * onActivityResult. When the permission is denied it only shows a toast.
     */
    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == 300) {
                captureIntent = new Intent(AddFOneInsideActivity.this, CaptureActivity.class);
                startActivityForResult(captureIntent, scanRequestCode);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 300) {
                ToastUtils.show(AddFOneInsideActivity.this, R.string.toast_permission_carma_failure);
            }
        }
    };

}
