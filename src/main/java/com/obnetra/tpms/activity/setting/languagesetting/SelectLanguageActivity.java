/*
 * Lets the user pick one of four app languages, then saves the choice under APP_LANGUAGE and posts
 * a LanguageChangeEvent when the right title-bar button is pressed. initData builds the icons list
 * in a fixed order: Simplified Chinese, Traditional Chinese, Japanese, English. showSelectedIcon
 * indexes into that list, so every index used elsewhere relies on this order. initView marks the
 * saved or system-derived language, and handleClick moves the mark and records the chosen tag and
 * language code.
 */
package com.obnetra.tpms.activity.setting.languagesetting;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obnetra.tpms.R;
import com.obnetra.tpms.util.EventBusUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.PrefsUtils;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.LanguageChangeEvent;
import com.obnetra.tpms.widget.AppTitleBar;

import java.util.ArrayList;
import java.util.Locale;

public class SelectLanguageActivity extends BaseActivity {
    private RelativeLayout zhLayout;
    private RelativeLayout zhTwLayout;
    private RelativeLayout japanLayout;
    private RelativeLayout enLayout;

    private AppTitleBar titleBar;

    //保存跳转Icon对象到List中
    private ArrayList<RelativeLayout> layouts;

    //保存Icon对象到List中
    private ArrayList<ImageView> icons;
    private ImageView zhIcon;
    private ImageView zhTwIcon;
    private ImageView japanIcon;
    private ImageView enIcon;
    /**
     * selectedLanguage is the tag saved on confirm; languageCode is set only by a row click, so it
     * stays null when the user confirms without tapping a row.
     */
    private String selectedLanguage;
    private String language;
    private String languageCode;
    private Locale locale;
    private String localeTag;

    @Override
    public void initView() {
        // 获取已保存语言配置,判断被是否为空,为空获取locale,
        language = PrefsUtils.getString(this, "APP_LANGUAGE");
        // A stored tag wins, and the system locale is read only when none is saved; that fallback
        // always yields one of the four tags.
        if (StringUtils.isEmpty(language)) {
            locale = Locale.getDefault(); //获取系统语言
            Logger.error("---国际化信息---语言---" + locale.getLanguage() + "---国家---" + locale.getCountry());
            // For example, a device set to Chinese (Taiwan) gives zh_TW, while a locale with only
            // a language, such as zh, gives zh_ with an empty country and falls through to
            // English.
            localeTag = locale.getLanguage() + "_" + locale.getCountry();
            if (localeTag.equals("zh_CN")) {
                Logger.error("---简体中文---");
                language = "zh_CN";
            } else if (localeTag.equals("zh_TW")) {
                Logger.error("-----繁体中文-----");
                language = "zh_TW";
            } else {
                // Locale.equals also compares variant and script, so only a plain Japanese-Japan
                // locale picks ja_JP, and ja with no country goes to en_US.
                if (locale.equals(Locale.JAPAN)) {
                    Logger.error("----日文----");
                    language = "ja_JP";
                } else {
                    Logger.error("------默认英文-------");
                    language = "en_US";
                }
            }
        }
        applyLanguage(language);
    }

    /**
     * 应用语言
     */
    private void applyLanguage(String localLanguage) {
        // An empty tag marks English without setting selectedLanguage; initView never passes one,
        // because it always fills language first.
        if (StringUtils.isEmpty(localLanguage)) {
            showSelectedIcon(3);
        } else {
            //语言名字
            selectedLanguage = localLanguage;
            // A non-empty tag outside the four cases is still kept in selectedLanguage but changes
            // no icon.
            switch (localLanguage) {
                case "zh_CN":

                    showSelectedIcon(0);
                    break;
                case "zh_TW":

                    showSelectedIcon(1);
                    break;

                case "ja_JP":

                    showSelectedIcon(2);
                    break;

                case "en_US":

                    showSelectedIcon(3);
                    break;
            }
        }

    }

    @Override
    protected void handleClick(int viewId) {
        // A row click only updates the on-screen mark and the pending tag and code; nothing is
        // saved until the right title-bar button is pressed.
        switch (viewId) {
            case R.id.rl_langue_zh:
                // 被点击的icon显示，其余隐藏
                showSelectedIcon(0);
                selectedLanguage = "zh_CN";
                languageCode = "zh";//语言代码
                break;
            case R.id.rl_langue_zhtw:
                // 被点击的icon显示，其余隐藏
                showSelectedIcon(1);
                selectedLanguage = "zh_TW";
                languageCode = "zh";//语言代码
                break;
            case R.id.rl_langue_japan:
                // 被点击的icon显示，其余隐藏
                showSelectedIcon(2);
                selectedLanguage = "ja_JP";
                languageCode = "ja";//语言代码
                break;
            case R.id.rl_langue_en:
                // 被点击的icon显示，其余隐藏
                showSelectedIcon(3);
                selectedLanguage = "en_US";
                languageCode = "en";//语言代码
                break;
            default:
                locale = Locale.US;
                break;
        }


    }

    /**
     * Hides all four icons, then shows the one at index i, so exactly one is visible afterwards. i
     * must be 0 to 3 and icons must already be built by initData; otherwise get throws
     * IndexOutOfBoundsException or the loop hits a null list.
     */
    private void showSelectedIcon(int i) {
        for (ImageView icon : icons) {
            icon.setVisibility(View.GONE);
        }
        icons.get(i).setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_select_language);
        titleBar = (AppTitleBar) findViewById(R.id.titlebar);
        //初始化语言条目
        zhLayout = (RelativeLayout) findViewById(R.id.rl_langue_zh);
        zhTwLayout = (RelativeLayout) findViewById(R.id.rl_langue_zhtw);
        japanLayout = (RelativeLayout) findViewById(R.id.rl_langue_japan);
        enLayout = (RelativeLayout) findViewById(R.id.rl_langue_en);
        //把项目跳转Icon保存到List
        layouts = new ArrayList<>();
        layouts.add(zhLayout);
        layouts.add(zhTwLayout);
        layouts.add(japanLayout);
        layouts.add(enLayout);

        zhIcon = (ImageView) findViewById(R.id.iv_zh);
        zhTwIcon = (ImageView) findViewById(R.id.iv_zhtw);
        japanIcon = (ImageView) findViewById(R.id.iv_japan);
        enIcon = (ImageView) findViewById(R.id.iv_en);

        //把语言Icon保存到List
        icons = new ArrayList<>();
        // The order here fixes the indices 0 to 3 used by applyLanguage and handleClick.
        icons.add(zhIcon);
        icons.add(zhTwIcon);
        icons.add(japanIcon);
        icons.add(enIcon);


    }

    @Override
    public void initListener() {
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                // Closing with the left button discards any row clicked, since neither the
                // preference nor an event is written.
                SelectLanguageActivity.this.finish();
            }

            @Override
            public void onRightClick() {
                //null 判断
                if (!StringUtils.isEmpty(selectedLanguage)) {
                    PrefsUtils.putString(SelectLanguageActivity.this, "APP_LANGUAGE", selectedLanguage);
                }
                // The event is posted even when no row was clicked; it then carries the tag from
                // initView and a null languageCode.
                EventBusUtils.postEvent(new LanguageChangeEvent(selectedLanguage, languageCode));
                SelectLanguageActivity.this.finish();
            }
        });
        zhLayout.setOnClickListener(this);
        zhTwLayout.setOnClickListener(this);
        japanLayout.setOnClickListener(this);
        enLayout.setOnClickListener(this);
    }

}
