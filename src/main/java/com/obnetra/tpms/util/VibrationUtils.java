/*
 * Plays a vibration pattern through the system Vibrator service, either once or in a loop.
 */
package com.obnetra.tpms.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * @Description 需要声明权限
 * <uses-permission android:name="android.permission.VIBRATE"/>
 */
public class VibrationUtils {
    /**
     * @Description 控制手机震动
     * patterns：以毫秒为单位的关/开交替时长，第一个值为开始前“关”的时长。
     * isRepeat：true时从索引1处循环震动，false时只震动一次。
     */
    public static void vibratePattern(Context context, long[] patterns, boolean isRepeat) {
        // With isRepeat true, the pattern loops until the Vibrator is cancelled. It then needs at
        // least two entries, because repeat index 1 must fall inside the array.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // 第二个参数repeat：-1表示不重复，其他值表示从该索引处重复震动
        vibrator.vibrate(patterns, isRepeat ? 1 : -1);
    }
}
