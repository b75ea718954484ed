/*
 * Runs a screen that pairs a tyre pressure sensor ID with each of four tyres. The user picks a
 * learn mode tab (QR scan, manual entry or smart Bluetooth learning), then taps a tyre, which sets
 * tyreIndex and starts that mode. Each path writes its result through showLearnedId into the text
 * view at tyreIndex: the QR result arrives in onActivityResult, manual entry comes from the
 * dialog's OK button, and smart learning arrives as a LearnIdEvent on the EventBus. initView and
 * initListener use the view references that initData looks up. The next button reads the four
 * views back and, only when none still shows the placeholder, builds a MotorDetial and opens
 * AddFSettingActivity.
 */
package com.obnetra.tpms.activity.addStep.freego1;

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
import com.obnetra.tpms.constant.PermissionConstants;
import com.obnetra.tpms.util.BluetoothUtils;
import com.obnetra.tpms.util.EventBusUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.ServiceUtils;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.util.ToastUtils;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.bean.LearnIdEvent;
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

public class AddFOneActivity extends BaseActivity {

    /**
     * Tyre layouts, kept in the same order as idViews: 0 lf, 1 rf, 2 rl, 3 rr. The lists are built
     * in initView.
     */
    private ArrayList<LinearLayout> tyreLayouts;
    private ArrayList<String> learnedIds;
    private ArrayList<TextView> idViews; // lf, rf, rl, rr
    private ArrayList<TextView> learnTabs; // QR, hand, smart
    private TextView qrTab;
    private TextView handTab;
    private TextView smartTab;

    private TextView lfIdView;
    private TextView rfIdView;
    private TextView rlIdView;
    private TextView rrIdView;

    /**
     * Request code for the scanner activity. onActivityResult matches on this value to recognise
     * the scan result.
     */
    private final int REQUEST_SCAN = 100;

    private String lfId;
    private String rfId;
    private String rlId;
    private String rrId;

    private String motorSn;

    private Intent intent;

    private Intent captureIntent;

    private RelativeLayout tireLayout;
    private LinearLayout lfTyreLayout;
    private LinearLayout rfTyreLayout;
    private LinearLayout rlTyreLayout;
    private LinearLayout rrTyreLayout;

    private Button nextButton;
    private AppTitleBar titleBar;
    private String deviceType;

    private String learnedId;
    private HorizontalAlertDialog handDialog;
    private HorizontalAlertDialog smartDialog;


    /**
     * Set by a tyre tap before startLearn runs. Every later learn result is written to this index,
     * so a result lands on whichever tyre was tapped last.
     */
    private int tyreIndex; // tyre whose id is being learned


    private int pendingIndex = -1;
    private BeaconManager beaconManager;
    private boolean isLearning = false;
    /**
     * Stays at this default until a tab is tapped. While it is the default, a tyre tap only shows
     * a toast asking the user to choose a learn type.
     */
    private String learnMode = "defaute";

    /**
     * Front and rear pressures passed into MotorDetial by the next button. Both start at 240.
     */
    private int frontPressure = 240;
    private int rearPressure = 240;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data or no extras are ignored. A scan returns result_type 1 with the
        // decoded text in result_string, or result_type 2 when decoding failed.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                switch (requestCode) {
                    case REQUEST_SCAN:
                        if (bundle.getInt("result_type") == 1) {
                            learnedId = bundle.getString("result_string");
                            showLearnedId(tyreIndex, learnedId);
                        } else if (bundle.getInt("result_type") == 2) {
                            ToastUtils.show(this,"\u89e3\u6790\u4e8c\u7ef4\u7801\u5931\u8d25");
                        }
                        break;
                }
            }
        }
    }


    /**
     * Request code 300 ties this callback to the camera request made in startLearn. When the
     * permission is granted, the scanner is started for REQUEST_SCAN; when it is refused, a toast
     * is shown.
     */
    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> permissions) {
            if (requestCode == 300) {
                captureIntent = new Intent(AddFOneActivity.this, CaptureActivity.class);
                startActivityForResult(captureIntent, REQUEST_SCAN);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> permissions) {
            if (requestCode == 300) {
                ToastUtils.show(AddFOneActivity.this, R.string.toast_permission_carma_failure);
            }
        }
    };

    @Override
    public void initView() {
        intent = getIntent();
        deviceType = intent.getStringExtra("USER_DEVICE_TYPE");
        // The lists, the service start and the EventBus registration below are set up only when
        // the device supports BLE.
        if(BluetoothUtils.isBleSupported(this)){
            if(!BluetoothUtils.isBluetoothEnabled()){
                BluetoothUtils.enableBluetooth();
            }

            // The lists are index-aligned. Tabs are 0 QR, 1 hand and 2 smart. ID views and layouts
            // are 0 lf, 1 rf, 2 rl and 3 rr, which matches the tyreIndex values set in
            // handleClick.
            learnTabs = new ArrayList<>();
            learnTabs.add(qrTab);
            learnTabs.add(handTab);
            learnTabs.add(smartTab);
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
            learnedIds = new ArrayList<>();
            // start the beacon scanning service if it is not running yet
            if(!ServiceUtils.isServiceRunning(this,"com.obnetra.tpms.service.BeaconBluetoothService")){
                Logger.error("\u5b66\u4e60\u4e2d\uff0c\u6c7d\u8f66\u5f00\u59cb\u8fd0\u884c\u65b0\u7684");
                ServiceUtils.startService(this, BeaconBluetoothService.class);
            }

            // Registration lets onReviceLearnEvent receive smart-learn results on the main thread.
            // It is undone in onDestroy.
            EventBusUtils.registerEventBus(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReviceLearnEvent(LearnIdEvent event){
        // Only non-null events with des 0 are handled. Status 1 means an ID was learned: it is
        // shown on the current tyre with a success toast. Any other status shows a failure toast.
        // In both cases the smart dialog is dismissed if it exists.
        if(event!=null&&event.getDes()== 0)
        if(event.getStatus()==1){
            String learnId = event.getLearnId();
            showLearnedId(tyreIndex,learnId);
            if (smartDialog != null) {
                smartDialog.dismiss();
            }
            ToastUtils.show(this,getResources().getString(R.string.toast_learn_model_success));
        }else {
            if (smartDialog != null) {
                smartDialog.dismiss();
            }
            ToastUtils.show(this,getResources().getString(R.string.toast_learn_model_fail));
        }
    }

    @Override
    protected void handleClick(int viewId) {
        switch (viewId) {
            case R.id.btn_freego_learn_next:
                // Each ID view shows the id_need_learn placeholder until a learn succeeds.
                // Comparing every view's text with that placeholder therefore tells whether all
                // four tyres are learned.
                lfId = lfIdView.getText().toString();
                rfId = rfIdView.getText().toString();
                rlId = rlIdView.getText().toString();
                rrId = rrIdView.getText().toString();
                if (!lfId.equals(getResources().getString(R.string.id_need_learn)) &&
                        !rfId.equals(getResources().getString(R.string.id_need_learn)) &&
                        !rlId.equals(getResources().getString(R.string.id_need_learn)) &&
                        !rrId.equals(getResources().getString(R.string.id_need_learn))) {
                    // A new serial is "SN" followed by 10 characters from
                    // StringUtils.randomString.
                    motorSn = "SN" + StringUtils.randomString(10);
                    // Four tyres: the ids in lf, rf, rl, rr order and the two standard pressures.
                    MotorDetial motorDetial = new MotorDetial(motorSn, 4,"Car","FreeGo",
                            lfId, rfId, rlId, rrId,frontPressure,0.25f,0.25f,rearPressure,0.25f,0.25f,80);
                    Log.i("\u5df2\u7ecf\u6dfb\u52a0\u7684\u8bbe\u5907\u5217\u8868","motordetial\u7684\u6570\u636e\uff1a"+motorDetial.toString());
                    Intent intent = new Intent(this, AddFSettingActivity.class);
                    intent.putExtra("MOTOR_DETIAL", motorDetial);
                    startActivity(intent);
                    // The screen finishes after starting the settings screen, so going back from
                    // there does not return to this one.
                    pendingIndex = -1;
                    finish();
                } else {
                    ToastUtils.show(this, getResources().getString(R.string.toast_not_learn_complete));
                }
                break;
            // Each tab handler resets all three tabs, highlights its own tab, reveals the tyre
            // layout and the next button, and stores the mode that later tyre taps will use.
            case R.id.tv_learn_QR:
                resetTabs();
                learnTabs.get(0).setTextColor(getResources().getColor(R.color.text_app_blue));
                learnTabs.get(0).setBackgroundResource(R.drawable.gray_next_radius15);
                tireLayout.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                learnMode = "QR";
                break;
            case R.id.tv_learn_hand:
                resetTabs();
                learnTabs.get(1).setTextColor(getResources().getColor(R.color.text_app_blue));
                learnTabs.get(1).setBackgroundResource(R.drawable.gray_next_radius15);
                tireLayout.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                learnMode = "HAND";
                break;
            case R.id.tv_learn_smart:
                resetTabs();
                learnTabs.get(2).setTextColor(getResources().getColor(R.color.text_app_blue));
                learnTabs.get(2).setBackgroundResource(R.drawable.gray_next_radius15);
                tireLayout.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                learnMode = "SMART";
                break;
            // A tyre tap records the tyre's position first, because startLearn and every result
            // path read tyreIndex.
            case R.id.ll_tyre_lf:
                tyreIndex = 0;
                startLearn(learnMode);
                break;
            case R.id.ll_tyre_rf:
                tyreIndex = 1;
                startLearn(learnMode);
                break;
            case R.id.ll_tyre_rl:
                tyreIndex = 2;
                startLearn(learnMode);
                break;
            case R.id.ll_tyre_rr:
                tyreIndex = 3;
                startLearn(learnMode);
                break;
        }
    }

    /**
     * Branches on learnMode. The default only prompts the user to choose a type. QR asks for
     * camera permission and continues in permissionCallback. HAND opens the manual entry dialog.
     * SMART posts a start event and shows a waiting dialog, or first asks for Bluetooth to be
     * switched on.
     */
    private void startLearn(String learnMode) {
        switch (learnMode){
            case "defaute":
                Toast.makeText(this, getResources().getString(R.string.toast_select_learn_type), Toast.LENGTH_SHORT).show();
                break;
            case "QR":
                AndPermission.with(this).requestCode(300).permission(PermissionConstants.CAMERA).callback(permissionCallback).start();
                break;

            case "HAND":
                // The manual dialog is built once and then reused. Only the OK listener is
                // attached again each time the dialog opens.
                if (handDialog == null) {
                    handDialog = new HorizontalAlertDialog(this)
                            .build()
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
                handDialog.setPositiveButton(getString(R.string.dialog_freego_learn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String id = handDialog.getLimitEditText();
                        if (!StringUtils.isEmpty(id)) {
                            if (id.length() == 5) { // a sensor id has exactly 5 characters
                                // For input "ab12c", the stored ID becomes "AB12C". Empty input,
                                // or input of any other length, shows the dialog_hand_learn_msg5
                                // toast instead.
                                learnedId = id.toUpperCase();
                                showLearnedId(tyreIndex, learnedId);
                            } else {
                                ToastUtils.show(AddFOneActivity.this, getResources().getString(R.string.dialog_hand_learn_msg5));
                            }
                        } else {
                            ToastUtils.show(AddFOneActivity.this, getResources().getString(R.string.dialog_hand_learn_msg5));
                        }
                    }
                }).show();
                break;
            case "SMART":
                // When Bluetooth is off, this tap only switches it on. The user has to tap the
                // tyre again to start smart learning.
                if (!BluetoothUtils.isBluetoothEnabled()) {
                    BluetoothUtils.enableBluetooth();
                } else {
                    // Sends a start request through the EventBus. The dialog's button posts a
                    // cancel event the same way. Results come back to onReviceLearnEvent.
                    EventBusUtils.postEvent(new LearnIdEvent(1,0,"began learn"));
                    if (smartDialog == null) {
                        smartDialog = new HorizontalAlertDialog(this)
                                .build()
                                .setTitle(getResources().getString(R.string.dialog_smart_learn_title))
                                .setMessage(getResources().getString(R.string.dialog_smart_learn_msg))
                                .setPositiveButton(getResources().getString(R.string.dialog_smart_learn_ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EventBusUtils.postEvent(new LearnIdEvent(1,2,"cancle learn"));
                                    }
                                });
                    }
                    smartDialog.show();
                }
                break;
        }

    }

    /**
     * A 60-second countdown that ticks every second and does nothing on each tick. When it
     * finishes, it clears isLearning, dismisses the smart dialog and shows a learn-failure toast.
     */
    private CountDownTimer learnTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            isLearning = false;
            smartDialog.dismiss();
            ToastUtils.show(AddFOneActivity.this,getString(R.string.add_freego_one_toast_learn_fail));
        }
    };


    /**
     * Shows a learned sensor ID on the given tyre.
     *
     * @param idPosition tyre position
     * @param id         ID
     */
    private void showLearnedId(int idPosition, String id) {
        Logger.warn("----location----" + idPosition + "------learnID----" + id);
        // Empty IDs and IDs longer than 5 characters are dropped. In that case the placeholder
        // stays and the next button keeps refusing. A valid ID is shown in upper case, so "1a2b3"
        // appears as "1A2B3".
        if (!StringUtils.isEmpty(id) && id.length() <= 5) {
            idViews.get(idPosition).setText(id.toUpperCase());
        }
    }

    /**
     * Resets all learn mode tabs to the unselected look.
     */
    private void resetTabs() {
        // Gives every tab the white background and the unselected text colour. The caller then
        // highlights the chosen tab.
        for (TextView tab : learnTabs) {
            tab.setTextColor(getResources().getColor(R.color.text_fivty_five_alpha_black));
            tab.setBackgroundResource(R.drawable.white_next_radius15);
        }
    }

    @Override
    public void initData() {
        // Sets the layout and looks up every view. The tab, tyre and ID view references must be
        // set here before initView puts them into the lists.
        setContentView(R.layout.activity_add_freego_one);

        nextButton = (Button) findViewById(R.id.btn_freego_learn_next);
        tireLayout = (RelativeLayout) findViewById(R.id.rl_tire);
        rrTyreLayout = (LinearLayout) findViewById(R.id.ll_tyre_rr);
        rlTyreLayout = (LinearLayout) findViewById(R.id.ll_tyre_rl);
        rfTyreLayout = (LinearLayout) findViewById(R.id.ll_tyre_rf);
        lfTyreLayout = (LinearLayout) findViewById(R.id.ll_tyre_lf);
        rrIdView = (TextView) findViewById(R.id.tv_id_rr);
        rlIdView = (TextView) findViewById(R.id.tv_id_rl);
        rfIdView = (TextView) findViewById(R.id.tv_id_rf);
        lfIdView = (TextView) findViewById(R.id.tv_id_lf);
        smartTab = (TextView) findViewById(R.id.tv_learn_smart);
        handTab = (TextView) findViewById(R.id.tv_learn_hand);
        qrTab = (TextView) findViewById(R.id.tv_learn_QR);
        titleBar = (AppTitleBar) findViewById(R.id.title);
    }

    @Override
    public void initListener() {
        // Registers this activity as the click listener for the next button, the three tabs and
        // the four tyres. handleClick branches on their view IDs.
        nextButton.setOnClickListener(this);
        qrTab.setOnClickListener(this);
        handTab.setOnClickListener(this);
        smartTab.setOnClickListener(this);
        lfTyreLayout.setOnClickListener(this);
        rfTyreLayout.setOnClickListener(this);
        rlTyreLayout.setOnClickListener(this);
        rrTyreLayout.setOnClickListener(this);

        // Both title bar buttons simply close the screen without passing anything on.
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
        // Unregistering stops learn events from reaching this activity after it has been
        // destroyed.
        EventBusUtils.unregisterEventBus(this);
    }
}
