/*
 * Thin wrappers over the default greenrobot EventBus. The context object itself is the subscriber,
 * and the isRegistered checks make repeated register or unregister calls harmless.
 */
package com.obnetra.tpms.util;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {
	/**
	 * 注册
	 */
	public static void registerEventBus(Context context) {
		if(!EventBus.getDefault().isRegistered(context)) {
			EventBus.getDefault().register(context);
		}
	}

	/**
	 * 反注册
	 */
	public static void unregisterEventBus(Context context) {
		if (EventBus.getDefault().isRegistered(context)) {
			EventBus.getDefault().unregister( context);
		}
	}

	/**
	 * 发布事件
	 */
	public static <T> void postEvent(T event) {
		EventBus.getDefault().post(event);
	}
}
