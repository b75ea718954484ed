/*
 * Shows and edits one motor's nickname and type, starting from values held on the app object, and
 * writes changes back to both the app object and the stored MotorDetial record when the user
 * leaves the screen. initData inflates the layout and finds the views, initView then fills them,
 * and initListener wires the title bar and the two rows. Tapping the type row opens
 * MotorSettingSelectTypeActivity for a result with request code 100, and its reply updates
 * deviceType. Tapping the nickname row opens a dialog that only changes the on-screen text.
 * saveChanges compares the final text and type against the originals captured in initView and
 * writes only when one of them differs.
 */
package com.obnetra.tpms.activity.setting.motorsetting;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.dao.MotorDetialSession;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.widget.AppTitleBar;
import com.obnetra.tpms.widget.HorizontalAlertDialog;

public class ConfigMotorActivity extends BaseActivity {

    private AppTitleBar titleBar;

    private RelativeLayout rlNick, rlMotorType;

    private ImageView ivMotor;

    private TextView tvNick, tvType, tvIdFront, tvIdRear;

    /**
     * sn identifies the motor record to update; nick is read back from tvNick in saveChanges, so
     * until then the label holds the edited name, not this field.
     */
    private String nick, sn, originalNick;

    private HorizontalAlertDialog nickDialog;

   /**
    * newType holds the picker's reply, deviceType the type currently shown, and originalType the
    * snapshot from initView that saveChanges compares against.
    */
   private int deviceType, newType,originalType;
   private String frontId,rearId;

    private MotorDetialDao motorDetialDao;
    private MotorDetialSession daoSession;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies to the type picker (request code 100) are handled, and resultCode is not
        // checked. A picker closed through its title bar sets no result, so data is null and the
        // type stays as it was.
        if (null != data && 100 == requestCode) {
            // Defaulting to the current deviceType makes a reply without the extra count as no
            // change. Example: current type 2, picker returns 3, so the label and image switch to
            // the cycle entries and deviceType becomes 3, which saveChanges then sees as differing
            // from originalType.
            newType = data.getIntExtra("USER_DEVICE_TYPE", deviceType);
            Logger.error("------fanhui-----" + newType);
            if (newType != deviceType) {
                updateMotorType(newType);
                deviceType = newType;
            }
        }
    }

    @Override
    public void initView() {
        // The DAO has to be set here because saveChanges queries through it by serial number.
        daoSession = DaoSessionManager.getInstance().getDaoSession();
        motorDetialDao = daoSession.getMotorDetialDao();

        sn = app.getSelectedMotorId();
        nick = app.getNickName();
        // These snapshots let saveChanges skip the database write when the user changes nothing.
        originalNick = nick;
        deviceType = app.getMotorType();
        originalType = deviceType;
        Logger.error("---原始的昵称---" + originalNick + "---类型----" + originalType);
        frontId = app.getFrontTyreId();
        rearId = app.getRearTyreId();

        // Uses tvType and ivMotor, so the views found in initData must already exist when initView
        // runs.
        updateMotorType(deviceType);
        tvNick.setText(nick);
        tvIdFront.setText(frontId);
        tvIdRear.setText(rearId);
    }

    private void updateMotorType(int type) {
        // Types 1 to 4 each map to a label and an image. Any other value leaves both views as they
        // were, so an unknown stored type shows whatever the layout starts with.
        switch (type) {
            //滑板车
            case 1:
                tvType.setText(getString(R.string.motor_type_scooter));
                ivMotor.setImageDrawable(getResources().getDrawable(R.mipmap.image_motor_type_scooter));
                break;
            //竞速
            case 2:
                tvType.setText(getString(R.string.motor_type_racing));

                ivMotor.setImageDrawable(getResources().getDrawable(R.mipmap.image_motor_type_racing));
                break;
            case 3:
                tvType.setText(getString(R.string.motor_type_cycle));
                ivMotor.setImageDrawable(getResources().getDrawable(R.mipmap.image_motor_type_cycle));
                break;
            //普通车型
            case 4:
                tvType.setText(getString(R.string.car_type_normal));
                ivMotor.setImageDrawable(getResources().getDrawable(R.mipmap.icon_drawer_car));
                break;
            default:
                break;
        }

    }

    @Override
    protected void handleClick(int id) {
        switch (id) {

            case R.id.rl_motor_type:
                Intent intent = new Intent(this, MotorSettingSelectTypeActivity.class);
                intent.putExtra("USER_DEVICE_TYPE", deviceType);
                startActivityForResult(intent, 100);
                break;

            case R.id.rl_nick:
                // The dialog is built once and reused on later taps, while the positive button and
                // its listener are set again on every open.
                if (null == nickDialog) {
                    nickDialog = new HorizontalAlertDialog(ConfigMotorActivity.this)
                            .build()
                            .setTitle(getResources().getString(R.string.dialog_edit_nick_title))
                            .setMessage(getResources().getString(R.string.dialog_edit_nick_msg))
                            .setLimitEditHint(getResources().getString(R.string.dialog_edit_nick_hint))
                            .setLimitEditMaxLength(8)
                            .setNegativeButton(getResources().getString(R.string.dialog_edit_nick_cancle), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                }
                nickDialog.setPositiveButton(getResources().getString(R.string.dialog_edit_nick_ok), new
                        View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String nickText = nickDialog.getLimitEditText();
                                // Empty input or text longer than eight characters leaves the
                                // label unchanged; the edit field is also limited to eight. Only
                                // the label changes here, and saveChanges reads it back later,
                                // trimmed.
                                if (!StringUtils.isEmpty(nickText) && nickText.length() <= 8) {
                                    tvNick.setText(nickText);
                                }
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        // Inflates the layout and caches the view references that initView, initListener and
        // updateMotorType rely on.
        setContentView(R.layout.activity_motor_config);
        titleBar = (AppTitleBar) findViewById(R.id.titlebar);
        ivMotor = (ImageView) findViewById(R.id.iv_motor);
        rlNick = (RelativeLayout) findViewById(R.id.rl_nick);
        tvNick = (TextView) findViewById(R.id.tv_nick);
        rlMotorType = (RelativeLayout) findViewById(R.id.rl_motor_type);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvIdFront = (TextView) findViewById(R.id.tv_id_front);
        tvIdRear = (TextView) findViewById(R.id.tv_id_rear);
    }

    @Override
    public void initListener() {
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                // Saves before finish() so edits are stored when the user leaves through the title
                // bar.
                saveChanges();
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });

        rlNick.setOnClickListener(this);
        rlMotorType.setOnClickListener(this);
    }

    private void saveChanges() {
        // Trimming means a name that differs from the original only by surrounding spaces counts
        // as unchanged.
        nick = tvNick.getText().toString().trim();
        Logger.error("---最后的昵称---" + nick + "---类型----" + deviceType);
        // The write is skipped only when both the nickname and the type match their snapshots; a
        // change to either one stores both values.
        if (nick.equals(originalNick) && (originalType == deviceType)) {
            Logger.info("----设备类型和昵称没有改变----");
        } else {
            // Without a selected serial number nothing is written, and the app-level values are
            // not updated either.
            if (!StringUtils.isEmpty(sn)) {
                Logger.error("-------mSn----存在----");
                // Looks up the motor record by serial number and takes the first match.
                MotorDetial motorDetial = motorDetialDao.queryBuilder().where(MotorDetialDao.Properties.Sn.eq(sn)).list().get(0);
                if (null != motorDetial) {
                    // The app values and the stored record are changed together.
                    app.setMotorType(deviceType);
                    app.setNickName(nick);
                    
                    motorDetial.setType(deviceType);
                    motorDetial.setNickName(nick);
                    motorDetialDao.update(motorDetial);
                }
            }

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves first, then super.onKeyDown handles the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveChanges();
        }
        return super.onKeyDown(keyCode, event);
    }

}
