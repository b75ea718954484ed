/*
 * Lets the user choose between the car and the motorcycle branch of adding a device. initData
 * inflates the layout and looks up the two images, the two labels and the title bar. initListener
 * uses those views, so it must run after initData. A click on either the image or the label of a
 * branch reaches handleClick, which opens that branch's next screen and finishes this one.
 */
package com.obnetra.tpms.activity.adddevice;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.addcar.SelectCarDeviceActivity;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.widget.AppTitleBar;

public class SelectBigDeviceTypeActivity extends BaseActivity {
    private AppTitleBar titleBar;
    private ImageView carImage, motoImage;
    private TextView carText, motoText;

    @Override
    public void initView() {

    }

    @Override
    protected void handleClick(int id) {
        switch (id) {
            case R.id.img_carId:
            case R.id.tv_carId:
                startActivity(new Intent(SelectBigDeviceTypeActivity.this, SelectCarDeviceActivity.class));
                // Finishing here takes this chooser off the back stack, so Back from the next
                // screen skips it.
                finish();
                break;
            case R.id.img_motoId:
            case R.id.tv_motoId:
                startActivity(new Intent(SelectBigDeviceTypeActivity.this, SelectDeviceTypeActivity.class));
                finish();
                break;
        }
    }


    @Override
    public void initData() {
        setContentView(R.layout.activity_add_device_select_big_type);
        carImage = findViewById(R.id.img_carId);
        motoImage = findViewById(R.id.img_motoId);
        carText = findViewById(R.id.tv_carId);
        motoText = findViewById(R.id.tv_motoId);
        titleBar = findViewById(R.id.titlebar);
    }

    @Override
    public void initListener() {
        // The left title button closes the screen and the right one does nothing.
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        carText.setOnClickListener(this);
        motoText.setOnClickListener(this);
        carImage.setOnClickListener(this);
        motoImage.setOnClickListener(this);
    }
}
