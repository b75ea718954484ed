/*
 * Shows a swipeable guide built from the image ids in guideImageIds and lets the user continue to
 * MainActivity. initData must set guideImageIds before initView runs, because initPages builds one
 * full-size ImageView page per id for a ViewPager. addGuidePoints then adds one indicator per
 * page, so it must follow initPages. onPageSelected shows the start button only on the last page.
 * Pressing it stores FIRST_OPEN as true, starts MainActivity and finishes. With the empty array
 * set in initData, no pages or points are created.
 */
package com.obnetra.tpms.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnetra.tpms.R;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.util.CollectionUtils;
import com.obnetra.tpms.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 *
 */
public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private int[] guideImageIds;
    private ArrayList<View> pageViews;
    /**
     * Indexed in step with pageViews and guideImageIds; onPageSelected reads it by page position.
     */
    private ImageView[] pointImages;

    private Button startButton;
    private ViewPager viewPager;
    private ImageView pointImage;
    private LinearLayout guidePointLayout;

    @Override
    public void initData() {
        guideImageIds = new int[0];
    }

    @Override
    protected void handleClick(int id) {
        switch (id){

            case R.id.btn_main:

                enterMain();
                break;
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_welcome);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        guidePointLayout = (LinearLayout) findViewById(R.id.ll_guide_point);
        startButton = (Button) findViewById(R.id.btn_main);

        initPages();//初始化图片控件
        addGuidePoints();//加入索引
    }

    @Override
    public void initListener() {
        //setOnClickListener
        startButton.setOnClickListener(this);
        //滑动监听
        viewPager.addOnPageChangeListener(this);
    }

    private void addGuidePoints() {
        // Sized from pageViews, so it holds exactly one point per page.
        pointImages = new ImageView[pageViews.size()];

        for (int i = 0; i < pageViews.size(); i++) {
            pointImage = new ImageView(this);
            // The ViewGroup.LayoutParams constructor takes pixels: 20 by 20 px, plus 30 px padding
            // on each side.
            ViewGroup.LayoutParams pointParams = new ViewGroup.LayoutParams(20, 20);
            pointImage.setLayoutParams(pointParams);
            pointImage.setPadding(30, 0, 30, 0);//指示小圆点边距

            pointImages[i] = pointImage;

            if (i == 0) {
                pointImages[i].setBackgroundResource(R.mipmap.ic_launcher);
            } else {
                pointImages[i].setBackgroundResource(R.mipmap.ic_launcher);
            }
            guidePointLayout.addView(pointImages[i]);
        }
    }

    private void initPages() {
        pageViews = new ArrayList<>();

        LinearLayout.LayoutParams guideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int imageId : guideImageIds) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(guideParams);
            imageView.setImageDrawable(ContextCompat.getDrawable(this, imageId));
            pageViews.add(imageView);
        }
        // The adapter keeps this list and attaches its views on demand.
        viewPager.setAdapter(new GuidePagerAdapter(pageViews));
    }

    private void enterMain() {
        PrefsUtils.putBoolean(this, "FIRST_OPEN", true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Loops over guideImageIds.length; this matches pointImages.length because every id
        // produced one page and one point.
        int size = guideImageIds.length;
        for (int i = 0; i < size; i++) {
            pointImages[position].setBackgroundResource(R.mipmap.ic_launcher);
            if (position != i) {
                pointImages[i].setBackgroundResource(R.mipmap.ic_launcher);
            }
        }
        // The last index is length − 1, e.g. with 3 images the button appears on position 2 and
        // hides on 0 and 1.
        if (position == guideImageIds.length - 1) {
            //开启按钮
            startButton.setVisibility(View.VISIBLE);
        } else {
            //关闭按钮
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class GuidePagerAdapter extends PagerAdapter {

        private List<View> pages;

        public GuidePagerAdapter(List<View> pages) {
            super();
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // A null or empty list yields 0 pages.
            return CollectionUtils.isListEmpty(pages) ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself, so identity is the correct match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Adds the stored view each time; because destroyItem removes it first, it has no
            // parent when it is added again.
            view.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView(pages.get(position));
        }

    }
}
