/*
 * Shows the selected vehicle's nickname and its four tyre sensor ids, all read from app when the
 * screen opens, and lets the user edit the nickname. initData inflates the layout and looks up the
 * views, initView fills them, and initListener wires the title bar and the two rows, whose taps go
 * to handleClick. An edited nick only changes the text on screen. It reaches app and the
 * MotorDetial record through saveNick, which runs when leaving by the title bar's left button or
 * by the back key.
 */
package com.obnetra.tpms.activity.setting.carsetting;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.dao.MotorDetialSession;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.widget.AppTitleBar;
import com.obnetra.tpms.widget.HorizontalAlertDialog;

/**
 * 配置车辆信息
 */
public class ConfigCarActivity extends BaseActivity {
    /**
     * Both are set in initView from the shared session manager. saveNick uses motorDetialDao to
     * find and update the record whose Sn matches sn.
     */
    private MotorDetialSession daoSession;
    private MotorDetialDao motorDetialDao;

    private AppTitleBar titleBar;
    private RelativeLayout nickLayout;
    private TextView nickText;
    private RelativeLayout motorTypeLayout;
    private TextView frontLeftIdText;
    private TextView frontRightIdText;
    private TextView rearLeftIdText;
    private TextView rearRightIdText;
    private HorizontalAlertDialog editNickDialog;

    private String sn;
    private String nick;
    /**
     * This is the nick as read from app when the screen opened. saveNick compares the trimmed text
     * on screen against it, so a nick that is edited and then set back to the same text writes
     * nothing.
     */
    private String originalNick;
    private String frontLeftId;
    private String frontRightId;
    private String rearLeftId;
    private String rearRightId;

    @Override
    public void initView() {
        daoSession = DaoSessionManager.getInstance().getDaoSession();
        motorDetialDao = daoSession.getMotorDetialDao();

        sn = app.getSelectedMotorId();
        nick = app.getNickName();
        originalNick = nick;
        frontLeftId = app.getFrontLeftId();
        frontRightId = app.getFrontRightId();
        rearLeftId = app.getRearLeftId();
        rearRightId = app.getRearRightId();
        Logger.error("车辆详情：" + nick + ":" + frontLeftId + frontRightId + rearLeftId + rearRightId);

        // These views are looked up in initData, so initData has to have run before initView, or
        // these fields are still null here.
        nickText.setText(nick);
        frontLeftIdText.setText(frontLeftId);
        frontRightIdText.setText(frontRightId);
        rearLeftIdText.setText(rearLeftId);
        rearRightIdText.setText(rearRightId);
    }

    @Override
    protected void handleClick(int viewId) {
        switch (viewId) {
            case R.id.rl_nick:
                // The dialog is built once, with its title, message, hint, an 8-character limit
                // and an empty cancel listener, and later taps reuse it.
                if (editNickDialog == null) {
                    editNickDialog = new HorizontalAlertDialog(ConfigCarActivity.this).build()
                            .setTitle(getResources().getString(R.string.dialog_edit_nick_title))
                            .setMessage(getResources().getString(R.string.dialog_edit_nick_msg))
                            .setLimitEditHint(getResources().getString(R.string.dialog_edit_nick_hint))
                            .setLimitEditMaxLength(8).setNegativeButton(getResources().getString(R.string.dialog_edit_nick_cancle), new View
                                    .OnClickListener
                                    () {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                }
                // The positive button is attached again on every tap, just before show. Text that
                // is empty or longer than 8 characters leaves nickText as it was: entering "Car"
                // replaces the shown nick, while an empty entry is ignored. Nothing is stored
                // here; saveNick reads the text from nickText later.
                editNickDialog.setPositiveButton(getResources().getString(R.string.dialog_edit_nick_ok), new
                        View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String editNick = editNickDialog.getLimitEditText();
                                if (StringUtils.isEmpty(editNick) || editNick.length() > 8) {
                                } else {
                                    nickText.setText(editNick);
                                }
                            }
                        }).show();
                break;
            case R.id.rl_motor_type:
                break;
        }
    }

    @Override
    public void initData() {
        // Inflates the layout and binds every view field. initView and initListener both rely on
        // these fields being set.
        setContentView(R.layout.activity_car_config);
        titleBar = (AppTitleBar) findViewById(R.id.titlebar);
        nickLayout = (RelativeLayout) findViewById(R.id.rl_nick);
        nickText = (TextView) findViewById(R.id.tv_nick);
        motorTypeLayout = (RelativeLayout) findViewById(R.id.rl_motor_type);
        frontLeftIdText = (TextView) findViewById(R.id.tv_id_front_left);
        frontRightIdText = (TextView) findViewById(R.id.tv_id_front_right);
        rearLeftIdText = (TextView) findViewById(R.id.tv_id_rear_left);
        rearRightIdText = (TextView) findViewById(R.id.tv_id_rear_right);
    }

    @Override
    public void initListener() {
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                // saveNick runs before finish, so an edited nick is stored before the screen
                // closes.
                saveNick();
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        nickLayout.setOnClickListener(this);
        motorTypeLayout.setOnClickListener(this);
    }

    /**
     * Stores the nick shown on screen into app and into the record for sn. Nothing is
     * written when the trimmed text equals originalNick, when sn is empty, or when the looked-up
     * record is null. Trimming means "Bob " and "Bob" count as the same nick.
     */
    private void saveNick() {
        nick = nickText.getText().toString().trim();
        if (nick.equals(originalNick)) {
            Logger.info("----设备类型和昵称没有改变----");
            //昵称没有改变，则不改变本地存储
        } else {
            if (!StringUtils.isEmpty(sn)) {
                Logger.error("-------mSn----存在----");
                //修改昵称之后更新到配置和数据库中
                MotorDetial motorDetial = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(sn)).unique();
                if (motorDetial != null) {
                    // app is changed only together with the record, so the two stay in step.
                    app.setNickName(nick);
                    motorDetial.setNickName(nick);
                    motorDetialDao.update(motorDetial);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The nick is saved first, and then the key is passed on unchanged to the superclass
            // handling.
            saveNick();
        }
        return super.onKeyDown(keyCode, event);
    }
}
