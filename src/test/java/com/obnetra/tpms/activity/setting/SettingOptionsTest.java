/*
 * Covers the settings screens that change no tyre id: alarm options, motorbike and car
 * configuration, language choice, the pressure status guide and the help centre. Each test saves a
 * vehicle first and opens its screen through openFromHub. Where a second visit or a child screen
 * is needed, the test opens it directly with open. Changes are checked where they are kept: the
 * app's getters, the saved row and, for the language, PrefsUtils. A language change must also post
 * a LanguageChangeEvent, which this class catches itself through onLanguageChange.
 */
package com.obnetra.tpms.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.setting.carsetting.ConfigCarActivity;
import com.obnetra.tpms.activity.setting.helpecenter.AboutUsAcitivity;
import com.obnetra.tpms.activity.setting.helpecenter.FeedBackAcitivity;
import com.obnetra.tpms.activity.setting.helpecenter.HelpCenterActivity;
import com.obnetra.tpms.activity.setting.languagesetting.SelectLanguageActivity;
import com.obnetra.tpms.activity.setting.motorsetting.ConfigMotorActivity;
import com.obnetra.tpms.activity.setting.motorsetting.MotorSettingSelectTypeActivity;
import com.obnetra.tpms.activity.setting.showstatus.ShowPressureStatusActivity;
import com.obnetra.tpms.activity.setting.voicesetting.SetAlarmTypeActivity;
import com.obnetra.tpms.bean.LanguageChangeEvent;
import com.obnetra.tpms.util.PrefsUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingOptionsTest extends SettingBaseTest {
    /**
     * Filled by onLanguageChange; only the language test subscribes this instance, so in the other
     * tests it stays empty.
     */
    private final List<LanguageChangeEvent> languageChanges = new ArrayList<>();

    /**
     * EventBus calls this through the Subscribe annotation once subscribe(this) has registered the
     * test.
     */
    @Subscribe
    public void onLanguageChange(LanguageChangeEvent event) {
        languageChanges.add(event);
    }

    @Test
    public void alarmOptionsAreSavedAndTurningTheVoiceOffAsksFirst() {
        saveVehicle(3, "FreeGo", false, "61111", "62222");
        app.setVoiceAlarmOn(true);
        app.setSmartVoice(true);
        app.setShakeOn(true);
        SetAlarmTypeActivity screen = openFromHub(R.id.rl_voice_setting);

        // The default voice and the shake switch each save at once, with no dialog.
        screen.findViewById(R.id.tv_defalut).performClick();
        assertFalse(app.isSmartVoice());
        screen.findViewById(R.id.iv_shake_open).performClick();
        assertFalse(app.isShakeOn());

        // Turning the voice alarm off asks first: cancel keeps it on, while ok turns it off and
        // hides the voice-type choice.
        screen.findViewById(R.id.iv_voice_open).performClick();
        tapInDialog(string(R.string.dialog_close_warn_voice_cancle));
        assertTrue(app.isVoiceAlarmOn());
        screen.findViewById(R.id.iv_voice_open).performClick();
        tapInDialog(string(R.string.dialog_close_warn_voice_ok));
        assertFalse(app.isVoiceAlarmOn());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_warn_voice_type).getVisibility());
        // With the voice off, picking smart does not switch smart voice back on.
        screen.findViewById(R.id.tv_smart).performClick();
        assertFalse(app.isSmartVoice());

        // Turning the voice back on needs no confirmation and shows the voice-type choice again.
        screen.findViewById(R.id.iv_voice_open).performClick();
        assertTrue(app.isVoiceAlarmOn());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_warn_voice_type).getVisibility());
    }

    @Test
    public void motorbikeNicknameAndTypeAreSavedOnLeaving() {
        saveVehicle(3, "FreeGo", false, "61111", "62222");
        ConfigMotorActivity screen = openFromHub(R.id.rl_motor_setting);
        assertEquals("61111", text(screen, R.id.tv_id_front));

        screen.findViewById(R.id.rl_nick).performClick();
        typeInDialog("Racer", string(R.string.dialog_edit_nick_ok));
        screen.findViewById(R.id.rl_motor_type).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        MotorSettingSelectTypeActivity types = open(MotorSettingSelectTypeActivity.class, request.intent);
        types.findViewById(R.id.tv_racing).performClick();
        // The type screen's result is handed back to the config screen as the system would on
        // return, which updates the type label.
        shadowOf(screen).receiveResult(request.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals(string(R.string.motor_type_racing), text(screen, R.id.tv_type));

        titleLeft(screen);
        assertEquals("Racer", app.getNickName());
        // The nick and type reach the app and the row only after leaving through the title's left
        // side; racing is saved as type 2.
        assertEquals(2, app.getMotorType());
        assertEquals("FreeGo", app.getDeviceModel());
        assertEquals("Racer", savedRow().getNickName());
        assertEquals(2, savedRow().getType());
        assertEquals("FreeGo", savedRow().getDeviceType());
    }

    @Test
    public void carNicknameMustHaveOneToEightCharacters() {
        saveVehicle(4, "G1", false, "11111111", "22222222", "33333333", "44444444");
        ConfigCarActivity screen = openFromHub(R.id.rl_car_setting);

        screen.findViewById(R.id.rl_nick).performClick();
        // An empty nick is refused and the label keeps Mine.
        typeInDialog("", string(R.string.dialog_edit_nick_ok));
        assertEquals("Mine", text(screen, R.id.tv_nick));
        screen.findViewById(R.id.rl_nick).performClick();
        // The ten-character Family car is cut to its first eight characters, Family c.
        typeInDialog("Family car", string(R.string.dialog_edit_nick_ok));
        assertEquals("Family c", text(screen, R.id.tv_nick));

        pressBack(screen);
        assertTrue(screen.isFinishing());
        assertEquals("Family c", app.getNickName());
        assertEquals("Family c", savedRow().getNickName());

        // With no saved row for the car, leaving keeps the nick unsaved.
        dao.deleteAll();
        // Opened with no intent and no saved row, the screen still takes a nick, but leaving must
        // leave the app's nick at Family c.
        ConfigCarActivity unsaved = open(ConfigCarActivity.class, null);
        unsaved.findViewById(R.id.rl_nick).performClick();
        typeInDialog("Van", string(R.string.dialog_edit_nick_ok));
        pressBack(unsaved);
        assertTrue(unsaved.isFinishing());
        assertEquals("Family c", app.getNickName());
    }

    @Test
    public void chosenLanguageIsSavedForTheVoiceClipsAndTheSystemLanguageIsTickedUntilThen() {
        saveVehicle(3, "FreeGo", false, "61111", "62222");
        subscribe(this);
        Locale system = Locale.getDefault();
        // Japanese becomes the default locale so that, with nothing chosen yet, the screen ticks
        // the system language; the finally restores the locale for later tests.
        Locale.setDefault(Locale.JAPAN);
        try {
            SelectLanguageActivity screen = openFromHub(R.id.rl_select_langue);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_japan).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.iv_en).getVisibility());

            // Choosing Traditional Chinese and confirming with the title's right side saves zh_TW
            // under APP_LANGUAGE, posts exactly one LanguageChangeEvent and closes the screen.
            screen.findViewById(R.id.rl_langue_zhtw).performClick();
            titleRight(screen);
            assertEquals("zh_TW", PrefsUtils.getString(app, "APP_LANGUAGE"));
            assertEquals(1, languageChanges.size());
            assertTrue(screen.isFinishing());
            // Reopened, the screen ticks the saved choice rather than the Japanese system locale.
            SelectLanguageActivity again = open(SelectLanguageActivity.class, null);
            assertEquals(View.VISIBLE, again.findViewById(R.id.iv_zhtw).getVisibility());
            assertEquals(View.GONE, again.findViewById(R.id.iv_japan).getVisibility());
        } finally {
            Locale.setDefault(system);
        }
    }

    @Test
    public void statusGuideListsTheNineWarningStates() {
        saveVehicle(3, "FreeGo", false, "61111", "62222");
        ShowPressureStatusActivity screen = openFromHub(R.id.rl_press_example);
        ListView list = screen.findViewById(R.id.lv_status);
        assertEquals(9, list.getAdapter().getCount());
        // Row 8, the last of the nine, is the low-power state; row 0 is the normal state and hides
        // its content line.
        View last = list.getAdapter().getView(8, null, list);
        assertEquals(string(R.string.show_status_tip_power_low), ((TextView) last.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals(string(R.string.show_status_content_power_low), ((TextView) last.findViewById(R.id.tv_content)).getText().toString());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(string(R.string.show_status_tip_normal), ((TextView) first.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.tv_content).getVisibility());
    }

    @Test
    public void helpCentreLeadsToAboutWithTheVersionAndToFeedback() {
        saveVehicle(4, "FreeGo", false, "61111", "62222", "63333", "64444");
        HelpCenterActivity help = openFromHub(R.id.rl_help_center);
        help.findViewById(R.id.rl_about).performClick();
        // The help centre starts the About screen with this intent; opening it from that intent
        // shows the version label.
        Intent about = shadowOf(help).getNextStartedActivity();
        assertEquals("V 1.0", text(open(AboutUsAcitivity.class, about), R.id.tv_app_version));
        help.findViewById(R.id.rl_feedback).performClick();
        assertEquals(FeedBackAcitivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }
}
