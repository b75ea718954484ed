/*
 * Reads the record passed under MOTOR_DETIAL and, on the next tap, opens one of two follow-up
 * screens chosen by the record's type, passing the same record on and closing itself. The right
 * title button closes the screen; the left one does nothing.
 */
package com.obnetra.tpms.activity.adddevice;

import android.content.Intent;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.widget.AppTitleBar;

/**
 * 功　能：同步语音棒二
 */
public class AddDevicSyncVoiceTwoActivity extends BaseActivity {

    /** TitleBar */
    private AppTitleBar titleBar;



    /** motorDetial详情 */
    private MotorDetial motorDetial;

    /** 下一步按钮 */
    private TextView nextButton;

    /** 车型 */
    private int  motorType;

    private Intent intent;

    @Override
    public void initView() {

        //获取状态详情
        motorDetial =  getIntent().getParcelableExtra("MOTOR_DETIAL");
        //取出详情中的车型
        motorType = motorDetial.getType();

    }

    @Override
    protected void handleClick(int viewId) {
        switch (viewId) {

            case R.id.btn_next:
                // Type 4 goes to AddDevicSyncVoiceThreeCarActivity; every other type goes to
                // AddDevicSyncVoiceThreeActivity.
                if (4 == motorType){

                    intent = new Intent(this, AddDevicSyncVoiceThreeCarActivity.class);
                }else {

                    intent = new Intent(this, AddDevicSyncVoiceThreeActivity.class);
                }

                // Passed under the same key, which AddDevicSyncVoiceThreeCarActivity reads back in
                // initView.
                intent.putExtra("MOTOR_DETIAL",motorDetial);
                startActivity(intent);
                // Finishing removes this step from the back stack.
                finish();

                break;

        }
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_sync_voice_two);
        nextButton = (TextView)findViewById(R.id.btn_next);
        titleBar = (AppTitleBar) findViewById(R.id.titlebar);
    }

    @Override
    public void initListener() {
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {

                finish();
            }
        });

        nextButton.setOnClickListener(this);
    }



}
