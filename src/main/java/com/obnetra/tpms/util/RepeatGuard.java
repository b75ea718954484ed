/*
 * Throttles triggers to one per three seconds across the whole app, using one static timestamp.
 */
package com.obnetra.tpms.util;

/**
 * 防止重复触发
 */
public class RepeatGuard {

    private static final long MIN_TIME_INTERVAL = 3000;
    private static long lastTriggerTime = 0;

    /**
     * 是否应忽略本次触发
     * @return true 距上次记录的触发不足3秒
     *          false 记录本次触发时间
     */
    public static boolean shouldThrottle() {
        long nowTime = System.currentTimeMillis();
        long deltaTime = nowTime - lastTriggerTime;
        // Rejected calls don't move the timestamp. A zero or negative delta, e.g. the same
        // millisecond or a clock set back, is accepted.
        if (0 < deltaTime && deltaTime < MIN_TIME_INTERVAL) {
            return true;
        }
        lastTriggerTime = nowTime;
        return false;
    }
}
