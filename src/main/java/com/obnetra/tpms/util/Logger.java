/*
 * Writes Android log lines tagged with the calling file's name and prefixed with the calling
 * method and line, all gated by one switch that starts off. Each public method captures a stack
 * trace and stores its caller in shared static fields. It then builds the message from those
 * fields.
 */
package com.obnetra.tpms.util;

import android.util.Log;

public class Logger
{
	/**
	 *日志输出开关
	 */
	private static boolean debugEnabled = false;

	/**
	 * 调用者的文件名、方法名和行号
	 */
	private static String callerFileName;
	private static String callerMethodName;
	private static int callerLineNumber;

	/**
	 * 释放版本时禁用log输出使用
	 * 
	 * @param enabled
	 */
	public static void setDebugEnabled(boolean enabled)
	{
		debugEnabled = enabled;
	}

	private static void updateCaller(StackTraceElement[] sts)
	{
		// Index 1 is the frame that called debug, info, warn or error, because the Throwable is
		// created inside those methods. Calling updateCaller from any deeper helper would shift
		// this index.
		callerFileName = sts[1].getFileName();
		callerMethodName = sts[1].getMethodName();
		callerLineNumber = sts[1].getLineNumber();
	}

	private static String buildMessage(String msg){  
		StringBuffer buffer = new StringBuffer();  
		buffer.append(callerMethodName);
		// Produces e.g. "onCreate(MainActivity.java:42)msg", with no separator before msg.
		buffer.append("(").append(callerFileName).append(":").append(callerLineNumber).append(")");
		buffer.append(msg);  
		return buffer.toString();  
	}  

	public static void debug(String msg)
	{
		if(debugEnabled)
		{
			updateCaller(new Throwable().getStackTrace());
			Log.d(callerFileName, buildMessage(msg));
		}
	}

	public static void info(String msg)
	{
		if (debugEnabled)
		{
			updateCaller(new Throwable().getStackTrace());
			Log.i(callerFileName, buildMessage(msg));
		}
	}

	public static void warn(String msg)
	{
		if (debugEnabled)
		{
			updateCaller(new Throwable().getStackTrace());
			Log.w(callerFileName, buildMessage(msg));
		}
	}

	public static void error(String msg)
	{
		if (debugEnabled)
		{
			updateCaller(new Throwable().getStackTrace());
			Log.e(callerFileName, buildMessage(msg));
		}
	}
}
