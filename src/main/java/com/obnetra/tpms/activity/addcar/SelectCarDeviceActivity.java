/*
 * Lets the user pick one of three device kinds. Each choice opens the first add step for that
 * kind, passes a USER_DEVICE_TYPE string and closes this page.
 */
package com.obnetra.tpms.activity.addcar;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.addStep.freego1.AddFOneActivity;
import com.obnetra.tpms.activity.addStep.freego1Inside.AddFOneInsideActivity;
import com.obnetra.tpms.activity.addStep.g1.AddGOneActivity;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.widget.AppTitleBar;

public class SelectCarDeviceActivity extends BaseActivity {
    private TextView g1Text;
    private ImageView g1Image;
    private TextView freeGo1Text;
    private ImageView freeGo1Image;
    private TextView insideText;
    private ImageView insideImage;
    private AppTitleBar titleBar;


    @Override
    public void initData() {

    }

    @Override
    protected void handleClick(int viewId) {
        // Each image and its label share a case, so tapping either one does the same thing. The
        // type string travels through the later steps, and for the G1 path AddGThreeActivity
        // compares it against the type the paired device reports.
        switch (viewId) {
            case R.id.img_BugooG1Id:
            case R.id.tv_BugooG1Id:
                Intent g1Intent = new Intent(this, AddGOneActivity.class);
                g1Intent.putExtra("USER_DEVICE_TYPE", "G1");
                startActivity(g1Intent);
                // Finishing removes this page, so back from the add step does not return here.
                finish();
                break;
            case R.id.img_BugooFreeGo1Id:
            case R.id.tv_BugooFreeGo1Id:
                Intent freeGoIntent = new Intent(this, AddFOneActivity.class);
                freeGoIntent.putExtra("USER_DEVICE_TYPE", "FreeGo");

                startActivity(freeGoIntent);
                finish();
                break;
            case R.id.img_BugooG1_InsideId:
            case R.id.tv_BugooG1_InsideId:
                Intent insideIntent = new Intent(this, AddFOneInsideActivity.class);
                insideIntent.putExtra("USER_DEVICE_TYPE", "FreeGoInside");
                startActivity(insideIntent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_select_car_device);
        g1Image = (ImageView) findViewById(R.id.img_BugooG1Id);
        freeGo1Image = (ImageView) findViewById(R.id.img_BugooFreeGo1Id);
        insideImage = (ImageView) findViewById(R.id.img_BugooG1_InsideId);

        g1Text = (TextView) findViewById(R.id.tv_BugooG1Id);
        freeGo1Text = (TextView) findViewById(R.id.tv_BugooFreeGo1Id);
        insideText = (TextView) findViewById(R.id.tv_BugooG1_InsideId);

        titleBar = (AppTitleBar) findViewById(R.id.titlebar);
    }

    @Override
    public void initListener() {
        g1Image.setOnClickListener(this);
        freeGo1Image.setOnClickListener(this);
        insideImage.setOnClickListener(this);

        g1Text.setOnClickListener(this);
        freeGo1Text.setOnClickListener(this);
        insideText.setOnClickListener(this);

        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                SelectCarDeviceActivity.this.finish();
            }

            @Override
            public void onRightClick() {

            }
        });

    }
}
