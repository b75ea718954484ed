/*
 * Lets the user swap the sensor ids of two tyre positions by tapping two of four tiles and then
 * confirming in a dialog. Positions 0 to 3 are front left, front right, rear left and rear right,
 * and the same numbers index tyreLayouts, tyreTexts, uuidMap and positionNames. When
 * getDeviceModel() is not "G1", the swap is applied at once to the texts, to the MotorDetial
 * record for motorSn and to app. On "G1", the new mapping is posted as a LocationGoneEvent, and
 * the same update waits until a LocationGoneEvent with receive status 1 arrives. Leaving after a
 * local swap can offer the voice sync screen.
 */
package com.obnetra.tpms.activity.setting.exchange_tire;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.setting.syncvoice.SettingSyncVoiceCarActivity;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.LocationGoneEvent;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.constant.BleUuids;
import com.obnetra.tpms.util.EventBusUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.dao.MotorDetialSession;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.widget.AppTitleBar;
import com.obnetra.tpms.widget.BleHintDialog;
import com.obnetra.tpms.widget.ChangingDialog;
import com.obnetra.tpms.widget.HorizontalAlertDialog;
import com.obnetra.tpms.widget.LearnDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExchangeTireActivity extends BaseActivity {

    private LinearLayout parentLayout;

    private AppTitleBar titleBar;
    private LinearLayout tyreLfLayout;
    private LinearLayout tyreRfLayout;
    private LinearLayout tyreRlLayout;
    private LinearLayout tyreRrLayout;
    private TextView frontLeftIdText;
    private TextView frontRightIdText;
    private TextView rearLeftIdText;
    private TextView rearRightIdText;
    /**
     * initData fills both lists in the order front left, front right, rear left, rear right, so a
     * list index equals a position number. The code indexes them as holding exactly four entries.
     */
    private ArrayList<LinearLayout> tyreLayouts = new ArrayList<>();
    private ArrayList<TextView> tyreTexts = new ArrayList<>();

    private MotorDetialSession daoSession;
    private MotorDetialDao motorDetialDao;
    private String motorSn;
    /**
     * These are the ids read from the two picked tiles at confirm time: oldId comes from
     * firstPosition and newId from secondPosition. They stay set after resetState, so the G1
     * completion event can still apply them.
     */
    private String oldId;
    private String newId;

    /**
     * These are copies of firstPosition and secondPosition, taken before resetState clears those
     * fields. The event handler reads them, because on G1 the swap completes only after the
     * selection has already been reset.
     */
    private int oldPosition;//原来的点击位置
    private int newPosition;//更换之后得位置

    private HashMap<Integer, String> positionNames = new HashMap<>();
    /**
     * Maps each position to a BLE UUID, used as the keys of the map posted on G1. positionNames
     * supplies the text of each position for the confirmation message.
     */
    private HashMap<Integer, UUID> uuidMap = new HashMap<>();
    /**
     * 被点击的次数
     */
    private int clickCount = 0;
    private int pendingPosition = -1;
    /**
     * 选中的第一个位置
     */
    private int firstPosition = -1;
    /**
     * 选中的第二个位置
     */
    private int secondPosition = -1;
    private int pendingCount = 0;

    /**
     * swapped is true only after a local (non-G1) swap since the last tap. It decides whether
     * leaving offers the voice sync.
     */
    private boolean swapped = false;
    /**
     * Each dialog is created the first time it is needed and reused afterwards.
     */
    private BleHintDialog bleHintDialog;
    private ChangingDialog changingDialog;
    private LearnDialog learnDialog;

    @Override
    public void initView() {
        // The shown ids come from app, not from the record. Registering here, matched by the
        // unregister in onDestroy, is what lets recevieEventChangLocationGone receive events.
        daoSession = DaoSessionManager.getInstance().getDaoSession();
        motorDetialDao = daoSession.getMotorDetialDao();

        motorSn = app.getSelectedMotorId();
        frontLeftIdText.setText(app.getFrontLeftId());
        frontRightIdText.setText(app.getFrontRightId());
        rearLeftIdText.setText(app.getRearLeftId());
        rearRightIdText.setText(app.getRearRightId());
        EventBusUtils.registerEventBus(this);
    }

    @Override
    protected void handleClick(int viewId) {
        // The four cases differ only in the position passed to onTireSelected: 0 for ll_tyre_lf, 1
        // for ll_tyre_rf, 2 for ll_tyre_rl, 3 for ll_tyre_rr. Devices other than "G1" never check
        // the Bluetooth state.
        switch (viewId) {
            case R.id.ll_tyre_lf:
                // On G1, a tap while getBleConnectState() is not 2 only shows the Bluetooth hint and
                // leaves the selection untouched. All four tyres build the hint dialog once and
                // reuse it.
                if (app.getDeviceModel().equals("G1") && app.getBleConnectState() != 2) {
                    if (bleHintDialog == null) {
                        bleHintDialog = new BleHintDialog(this, getScreenWidth(), getScreenHeight(),
                                parentLayout, new BleHintDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                //关闭确认对话框
                                bleHintDialog.dismiss();
                            }
                        });
                    }
                    //提示开启蓝牙
                    bleHintDialog.showMessage(getResources().getString(R.string.pleaseBLEON));
                } else onTireSelected(0);
                break;
            case R.id.ll_tyre_rf:
                if (app.getDeviceModel().equals("G1") && app.getBleConnectState() != 2) {
                    if (bleHintDialog == null) {
                        bleHintDialog = new BleHintDialog(this, getScreenWidth(), getScreenHeight(),
                                parentLayout, new BleHintDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                //关闭确认对话框
                                bleHintDialog.dismiss();
                            }
                        });
                    }
                    //提示开启蓝牙
                    bleHintDialog.showMessage(getResources().getString(R.string.pleaseBLEON));
                } else onTireSelected(1);
                break;
            case R.id.ll_tyre_rl:
                if (app.getDeviceModel().equals("G1") && app.getBleConnectState() != 2) {
                    if (bleHintDialog == null) {
                        bleHintDialog = new BleHintDialog(this, getScreenWidth(), getScreenHeight(),
                                parentLayout, new BleHintDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                //关闭确认对话框
                                bleHintDialog.dismiss();
                            }
                        });
                    }
                    //提示开启蓝牙
                    bleHintDialog.showMessage(getResources().getString(R.string.pleaseBLEON));
                } else onTireSelected(2);
                break;
            case R.id.ll_tyre_rr:
                if (app.getDeviceModel().equals("G1") && app.getBleConnectState() != 2) {
                    if (bleHintDialog == null) {
                        bleHintDialog = new BleHintDialog(this, getScreenWidth(), getScreenHeight(),
                                parentLayout, new BleHintDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                //关闭确认对话框
                                bleHintDialog.dismiss();
                            }
                        });
                    }
                    //提示开启蓝牙
                    bleHintDialog.showMessage(getResources().getString(R.string.pleaseBLEON));
                } else onTireSelected(3);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recevieEventChangLocationGone(LocationGoneEvent locationGoneEvent) {
        // Only a receive status of 1 is acted on. Any other status is ignored, which leaves the
        // changing dialog open and the texts unchanged.
        if (1 == locationGoneEvent.getReceiveStatus()) {//收到
            Logger.error("---------蓝牙服务收到--------交换轮胎事件--------" + locationGoneEvent.toString());
            Toast.makeText(ExchangeTireActivity.this, getResources().getText(R.string.changin_completed), Toast.LENGTH_SHORT).show();
            Logger.error("调换成功:新ID：" + newId + "//老ID：" + oldId + "//老position：" + oldPosition + "//新position：" + newPosition);
            // changingDialog is created when the G1 swap is confirmed, and this handler relies on
            // that having happened.
            changingDialog.dismiss();
            // This uses the ids and positions stored at confirm time. For example, a first tap on
            // 0 showing A and a second tap on 3 showing B give oldId A and newId B, so front left
            // now shows B and rear right shows A.
            tyreTexts.get(oldPosition).setText(newId);
            tyreTexts.get(newPosition).setText(oldId);
            //修改本地内存, 0, 1, 2, 3部分分别指左前, 右前, 左后, 右后
            MotorDetial bean = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(motorSn)).list().get(0);
            // Each position is written to both the record and app, so both match the texts.
            if (oldPosition == 0) {
                bean.setFrontLeft(newId);
                //更新配置
                app.setFrontLeftId(newId);
            } else if (oldPosition == 1) {
                bean.setFrontRight(newId);
                app.setFrontRightId(newId);
            } else if (oldPosition == 2) {
                bean.setRearLeft(newId);
                app.setRearLeftId(newId);
            } else if (oldPosition == 3) {
                bean.setRearRight(newId);
                app.setRearRightId(newId);
            }
            // oldPosition received newId above, and newPosition now receives oldId, which
            // completes the exchange.
            if (newPosition == 0) {
                bean.setFrontLeft(oldId);
                app.setFrontLeftId(oldId);
            } else if (newPosition == 1) {
                bean.setFrontRight(oldId);
                app.setFrontRightId(oldId);
            } else if (newPosition == 2) {
                bean.setRearLeft(oldId);
                app.setRearLeftId(oldId);
            } else if (newPosition == 3) {
                bean.setRearRight(oldId);
                app.setRearRightId(oldId);
            }
            // A single update writes both changed fields of the record.
            motorDetialDao.update(bean);
        }
    }

    /**
     * Two-tap selection. The first tap stores firstPosition and highlights it. The second stores
     * secondPosition, and tapping the same tile twice resets. Any tap after that (clickCount above
     * 2) resets too. swapped is cleared on every tap.
     */
    void onTireSelected(int position) {
        swapped = false;

        clickCount++;
        if (1 == clickCount) {
            firstPosition = position;
            highlightPosition(position);
        } else if (2 == clickCount) {
            secondPosition = position;
            highlightPosition(position);
            if (firstPosition == secondPosition) {
                //选择重复的位置重置
                resetState();
            } else {
                // These checks stop any position outside 0 to 3. Returning here skips resetState,
                // so clickCount stays at 2 and the next tap resets. handleClick only ever passes 0
                // to 3.
                if (firstPosition != 0 && firstPosition != 1 && firstPosition != 2 && firstPosition != 3) {
                    return;
                }
                if (secondPosition != 0 && secondPosition != 1 && secondPosition != 2 && secondPosition != 3) {
                    return;
                }
                // The dialog and its listeners are built once. The listeners read the fields
                // firstPosition and secondPosition when clicked, not values captured now, so each
                // later pair is used as long as nothing resets the selection before confirm.
                if (learnDialog == null) {
                    //初始化确认对话框并显示
                    learnDialog = new LearnDialog(this, getScreenWidth(), getScreenHeight(),
                            parentLayout, new LearnDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            learnDialog.dismiss();
                            //确认后交换两个轮胎的id和位置
                            oldId = (tyreTexts.get(firstPosition)).getText().toString();
                            newId = (tyreTexts.get(secondPosition)).getText().toString();
                            Logger.error("更换前：" + "oldID" + oldId + "//newID" + newId
                                    + "//oldChoosePosition" + firstPosition + "//newChoosePosition" + secondPosition);
                            // The branch is chosen from the device model each time confirm is
                            // pressed, not when the dialog was built.
                            if (app.getDeviceModel().equals("G1")) {
                                Toast.makeText(ExchangeTireActivity.this, "G1", Toast.LENGTH_SHORT).show();
                                // Each position's UUID is mapped to the other tile's id. In the
                                // A/B example, the front-left UUID maps to B and the rear-right
                                // UUID maps to A. The texts, the record and app change only when
                                // the status 1 event comes back.
                                Map<UUID, String> map = new HashMap<UUID, String>();
                                map.put(getUuid(firstPosition),
                                        tyreTexts.get(secondPosition).getText().toString());
                                map.put(getUuid(secondPosition),
                                        tyreTexts.get(firstPosition).getText().toString());
                                EventBusUtils.postEvent(new LocationGoneEvent(map, 0, 1));
                                // Saved before resetState clears firstPosition and secondPosition,
                                // because the completion event needs them later.
                                oldPosition = firstPosition;
                                newPosition = secondPosition;
                                resetState();
                                if (changingDialog == null) {
                                    changingDialog = new ChangingDialog(ExchangeTireActivity.this, getScreenWidth(), getScreenHeight(),
                                            parentLayout);
                                }
                                // The changing dialog stays up until the completion event
                                // dismisses it. showMessage is skipped if the dialog is already
                                // visible.
                                if (!changingDialog.isShowing()) {
                                    //提示正在更换
                                    changingDialog.showMessage(getResources().getString(R.string.changing));
                                }
                            } else {
                                // Non-G1 path: texts, record and app change at once, with no
                                // confirmation step.
                                tyreTexts.get(firstPosition).setText(newId);
                                tyreTexts.get(secondPosition).setText(oldId);
                                oldPosition = firstPosition;
                                newPosition = secondPosition;
                                //修改本地内存, 0, 1, 2, 3部分分别指左前, 右前, 左后, 右后
                                MotorDetial bean = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(motorSn)).list().get(0);
                                Logger.info("更换前：" + oldPosition + newPosition);
                                if (oldPosition == 0) {
                                    bean.setFrontLeft(newId);
                                    //更新配置
                                    app.setFrontLeftId(newId);
                                } else if (oldPosition == 1) {
                                    bean.setFrontRight(newId);
                                    app.setFrontRightId(newId);
                                } else if (oldPosition == 2) {
                                    bean.setRearLeft(newId);
                                    app.setRearLeftId(newId);
                                } else if (oldPosition == 3) {
                                    bean.setRearRight(newId);
                                    app.setRearRightId(newId);
                                }
                                if (newPosition == 0) {
                                    bean.setFrontLeft(oldId);
                                    app.setFrontLeftId(oldId);
                                } else if (newPosition == 1) {
                                    bean.setFrontRight(oldId);
                                    app.setFrontRightId(oldId);
                                } else if (newPosition == 2) {
                                    bean.setRearLeft(oldId);
                                    app.setRearLeftId(oldId);
                                } else if (newPosition == 3) {
                                    bean.setRearRight(oldId);
                                    app.setRearRightId(oldId);
                                }
                                Logger.info("更换前：" + app.getFrontLeftId() + "/" + app.getFrontRightId() + "/" + app.getRearLeftId() + "/" + app.getRearRightId());
                                // swapped is set only on this path, so the sync prompt on exit
                                // follows local swaps only.
                                swapped = true;
                                motorDetialDao.update(bean);
                                // resetState clears the highlights and the selection, so the next
                                // tap starts a new pair. swapped stays true until that tap.
                                resetState();
                            }
                        }
                    }, new LearnDialog.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            // Cancelling drops the selection and the highlights, so nothing is
                            // swapped.
                            resetState();
                            learnDialog.dismiss();
                        }
                    });
                }
                // The message is built from string resources around the two position names. It is
                // shown each time a distinct pair is picked, whether the dialog was just created
                // or is being reused.
                learnDialog.showMessage(getResources().getString(R.string.ifremote) + getPositionName(firstPosition)
                        + getResources().getString(R.string.and) + getPositionName(secondPosition)
                        + getResources().getString(R.string.deweizhi));
            }
        } else {
            resetState();
        }
    }

    @Override
    public void initData() {
        // Inflates the layout and binds the views. initView, initListener and handleClick all
        // depend on the fields and the four-entry lists set up here.
        setContentView(R.layout.activity_exchange_tire);
        parentLayout = (LinearLayout) findViewById(R.id.parentId);
        titleBar = (AppTitleBar) findViewById(R.id.titlebar);
        tyreLfLayout = (LinearLayout) findViewById(R.id.ll_tyre_lf);
        tyreRfLayout = (LinearLayout) findViewById(R.id.ll_tyre_rf);
        tyreRlLayout = (LinearLayout) findViewById(R.id.ll_tyre_rl);
        tyreRrLayout = (LinearLayout) findViewById(R.id.ll_tyre_rr);
        frontLeftIdText = (TextView) findViewById(R.id.tv_fl_id);
        frontRightIdText = (TextView) findViewById(R.id.tv_fr_id);
        rearLeftIdText = (TextView) findViewById(R.id.tv_rl_id);
        rearRightIdText = (TextView) findViewById(R.id.tv_rr_id);

        tyreLayouts.add(tyreLfLayout);
        tyreLayouts.add(tyreRfLayout);
        tyreLayouts.add(tyreRlLayout);
        tyreLayouts.add(tyreRrLayout);

        tyreTexts.add(frontLeftIdText);
        tyreTexts.add(frontRightIdText);
        tyreTexts.add(rearLeftIdText);
        tyreTexts.add(rearRightIdText);

        // Keys 0 to 3 follow the same position order as the lists above.
        uuidMap.put(0, BleUuids.uuidCb05);
        uuidMap.put(1, BleUuids.uuidCb06);
        uuidMap.put(2, BleUuids.uuidCb07);
        uuidMap.put(3, BleUuids.uuidCb08);

        positionNames.put(0, getResources().getString(R.string.car_learn_id_frontleft));
        positionNames.put(1, getResources().getString(R.string.car_learn_id_frontright));
        positionNames.put(2, getResources().getString(R.string.car_learn_id_rearleft));
        positionNames.put(3, getResources().getString(R.string.setting_rear_right));
    }

    @Override
    public void initListener() {
        tyreLfLayout.setOnClickListener(this);
        tyreRfLayout.setOnClickListener(this);
        tyreRlLayout.setOnClickListener(this);
        tyreRrLayout.setOnClickListener(this);
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                // Only the "FreeGo" model checks for the sync prompt, and only when the record has
                // voice and swapped is true. Either dialog button finishes the screen; the
                // positive one first starts SettingSyncVoiceCarActivity. Like the swap code, this
                // lookup needs a record for motorSn.
                if (app.getDeviceModel().equals("FreeGo")) {
                    //交换后询问是否同步声音
                    MotorDetial bean = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(motorSn)).list().get(0);
                    Logger.error("----轮胎监测设置----更改数据库信息---完成----" + bean.toString());
                    if (bean.isHasVoice() && swapped) {
                        new HorizontalAlertDialog(ExchangeTireActivity.this).build()
                                .setTitle(getString(R.string.dialog_setting_sync_title))
                                .setMessage(getString(R.string.dialog_setting_sync_msg))
                                .setNegativeButton(getString(R.string.dialog_setting_sync_cancle), new
                                        View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        }).setPositiveButton(getString(R.string.dialog_setting_sync_ok), new View
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(ExchangeTireActivity.this, SettingSyncVoiceCarActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).show();
                    } else {
                        //退出当前activity
                        finish();
                    }
                } else {
                    //退出当前activity
                    finish();
                }
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This is the same exit logic as the title bar's left button.
            if (app.getDeviceModel().equals("FreeGo")) {
                //交换后询问是否同步声音
                MotorDetial bean = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(motorSn)).list().get(0);
                Logger.error("----轮胎监测设置----更改数据库信息---完成----" + bean.toString());
                if (bean.isHasVoice() && swapped) {
                    new HorizontalAlertDialog(ExchangeTireActivity.this).build()
                            .setTitle(getString(R.string.dialog_setting_sync_title))
                            .setMessage(getString(R.string.dialog_setting_sync_msg))
                            .setNegativeButton(getString(R.string.dialog_setting_sync_cancle), new
                                    View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }).setPositiveButton(getString(R.string.dialog_setting_sync_ok), new View
                                    .OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(ExchangeTireActivity.this, SettingSyncVoiceCarActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                } else {
                    //退出当前activity
                    finish();
                }
            } else {
                //退出当前activity
                finish();
            }
        }
        // Back is always reported as handled, and because || short-circuits, super.onKeyDown only
        // sees other keys. Closing is left to finish() above or to the sync dialog buttons.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView, so events posted after destruction are not
        // delivered to this activity.
        EventBusUtils.unregisterEventBus(this);
    }

    void resetState() {
        // Restores the default background on all four tiles and clears the selection. oldPosition,
        // newPosition, oldId, newId and swapped are left as they are.
        for (int i = 0; i < 4; i++) {
            tyreLayouts.get(i).setBackground(getResources().getDrawable(R.mipmap.back_device_learn_id));
            clickCount = 0;
            pendingPosition = -1;
            firstPosition = -1;
            secondPosition = -1;
        }

    }

    void highlightPosition(int position) {
        // Only the tile whose index equals position is highlighted, and the others keep their
        // background. A position outside 0 to 3 changes nothing, and earlier highlights are not
        // cleared here.
        for (int i = 0; i < 4; i++) {
            if (position == i) {
                tyreLayouts.get(position).setBackground(getResources().getDrawable(R.mipmap.back_device_learn_id_ed));
            }
        }
    }

    String getPositionName(int position) {
        // Returns null for a position that has no entry.
        return positionNames.get(position);
    }

    UUID getUuid(int position) {
        // Looks up uuidMap the same way, so the result is null for a position outside 0 to 3.
        return uuidMap.get(position);
    }
}
