/*
 * Shows and toggles three alarm preferences: the voice alarm, the voice type (smart or default),
 * and vibration. Each change is written to app at once, with no result sent back. initView reads
 * the stored flags and draws the screen through updateAlarmViews. The views it uses are found in
 * initData, which must therefore run first. Turning the voice alarm off needs confirmation in a
 * dialog; turning it on is immediate. The voice-type choices only react while voice is on.
 */
package com.obnetra.tpms.activity.setting.voicesetting;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.widget.AppTitleBar;
import com.obnetra.tpms.widget.HorizontalAlertDialog;

public class SetAlarmTypeActivity extends BaseActivity {
    private RelativeLayout rlVoice;
    private LinearLayout llWarnVoiceType;
    private ImageView ivVoiceOpen;
    private TextView tvSmart;
    private TextView tvDefault;
    private boolean voiceOn;
    private boolean smartMode;
    private ImageView ivShakeOpen;
    private boolean shakeOn;
    private RelativeLayout rlShake;
    private AppTitleBar titleBar;

    @Override
    public void initView() {
        voiceOn = app.isVoiceAlarmOn();
        smartMode = app.isSmartVoice();
        shakeOn = app.isShakeOn();
        Logger.error("------" + voiceOn + "-------" + smartMode + "=--" + shakeOn);
        updateAlarmViews(voiceOn, smartMode, shakeOn);
    }

    /**
     * The chosen voice type gets the contract colour and the other gets the grey pure-seven
     * colour. When voice is off, the type row is hidden and both labels turn grey, whatever smart
     * is.
     */
    private void updateAlarmViews(boolean voice, boolean smart, boolean shake) {
        if (voice) {
            ivVoiceOpen.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_alarm_open));
            llWarnVoiceType.setVisibility(View.VISIBLE);
            if (smart) {
                tvSmart.setTextColor(ContextCompat.getColor(this, R.color.text_color_about_us_contract));
                tvDefault.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_seven));
            } else {
                tvSmart.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_seven));
                tvDefault.setTextColor(ContextCompat.getColor(this, R.color.text_color_about_us_contract));
            }
        } else {
            ivVoiceOpen.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_alarm_close));
            llWarnVoiceType.setVisibility(View.GONE);
            tvSmart.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_seven));
            tvDefault.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_seven));
        }

        if (shake) {
            ivShakeOpen.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_alarm_open));
        } else {
            ivShakeOpen.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_alarm_close));
        }
    }

    @Override
    protected void handleClick(int viewId) {
        switch (viewId) {
            case R.id.iv_voice_open:
                // The flag only flips if the dialog's positive button is pressed; cancelling
                // leaves voiceOn and the stored setting as they are.
                if (voiceOn) {
                    // ask for confirmation before turning the voice alarm off
                    new HorizontalAlertDialog(this)
                            .build()
                            .setTitle(getString(R.string.dialog_close_warn_voice_title))
                            .setMessage(getString(R.string.dialog_close_warn_voice_msg))
                            .setPositiveButton(getString(R.string.dialog_close_warn_voice_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Toggling instead of setting false keeps the result tied to
                                    // the current flag when the button is pressed.
                                    voiceOn = !voiceOn;
                                    app.setVoiceAlarmOn(voiceOn);
                                    updateAlarmViews(voiceOn, smartMode, shakeOn);
                                }
                            })
                            .setNegativeButton(getString(R.string.dialog_close_warn_voice_cancle), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                } else {
                    // Here voiceOn was false, so this always turns voice on; the full view refresh
                    // shows the type row again and recolours the labels.
                    voiceOn = !voiceOn;
                    app.setVoiceAlarmOn(voiceOn);
                    updateAlarmViews(voiceOn, smartMode, shakeOn);
                }
                break;
            case R.id.tv_smart:
                // While voice is off, taps on the type labels are ignored, so the stored type
                // cannot change then.
                if (voiceOn) {
                    smartMode = true;
                    app.setSmartVoice(smartMode);
                    tvSmart.setTextColor(ContextCompat.getColor(this, R.color.text_color_about_us_contract));
                    tvDefault.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_seven));
                }
                break;
            case R.id.tv_defalut:
                if (voiceOn) {
                    smartMode = false;
                    app.setSmartVoice(smartMode);
                    tvSmart.setTextColor(ContextCompat.getColor(this, R.color.text_color_pure_seven));
                    tvDefault.setTextColor(ContextCompat.getColor(this, R.color.text_color_about_us_contract));
                }
                break;
            // Vibration toggles on its own, independent of the voice state, and only its icon is
            // redrawn.
            case R.id.iv_shake_open:
                shakeOn = !shakeOn;
                app.setShakeOn(shakeOn);
                if (shakeOn) {
                    ivShakeOpen.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_alarm_open));
                } else {
                    ivShakeOpen.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_alarm_close));
                }
                break;
        }
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_set_alarm_type);
        rlVoice = findViewById(R.id.rl_voice);
        llWarnVoiceType = findViewById(R.id.ll_warn_voice_type);
        ivVoiceOpen = findViewById(R.id.iv_voice_open);
        tvSmart = findViewById(R.id.tv_smart);
        tvDefault = findViewById(R.id.tv_defalut);
        ivShakeOpen = findViewById(R.id.iv_shake_open);
        rlShake = findViewById(R.id.rl_shake);
        titleBar = findViewById(R.id.titlebar);
    }

    @Override
    public void initListener() {
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        // Only the icons and type labels get click listeners; handleClick switches on these four
        // ids.
        ivVoiceOpen.setOnClickListener(this);
        tvSmart.setOnClickListener(this);
        tvDefault.setOnClickListener(this);
        ivShakeOpen.setOnClickListener(this);
    }


}
