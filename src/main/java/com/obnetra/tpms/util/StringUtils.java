/*
 * String helpers for emptiness and equality checks, hex and binary text, fixed-decimal formatting
 * and random codes.
 */
package com.obnetra.tpms.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Random;

public class StringUtils {
	
	public static boolean isEmpty(String str) {
		if (str != null) {
			return TextUtils.isEmpty(str);
		} else {
			return true;
		}
	}

	
	public static boolean equalsString(String str1, String str2) {
		// An empty or null str1 always yields false, even when str2 is also empty.
		if (isEmpty(str1)) {
			return false;
		} else {
			return str1.equals(str2);
		}
	}
	
	/**
	 * @Description 每隔index个字符插入一个dst字符串
	 */
	public static String insertEvery(int index, String src, String dst) {
		StringBuffer buffer = new StringBuffer(src);
		// The step of index + 1 skips past the one-character dst just inserted, e.g. (2, "ABCDEF",
		// ":") gives "AB:CD:EF".
		for(int i = index; i < buffer.length(); i += index + 1) {
			buffer.insert(i, dst);
		}
		return buffer.toString();
	}
	
	/**
	 * @Description 按照16进制格式返回二进制
	 */
	public static String toPaddedBinary(String hexNumber) {
		String binaryStr = null;
		if (hexNumber != null && !isEmpty(hexNumber)) {
			// parseInt accepts values up to 0x7FFFFFFF; larger or non-hex input throws
			// NumberFormatException.
			int hexNumber32 = Integer.parseInt(hexNumber, 16);
			binaryStr = Integer.toBinaryString(hexNumber32);
			// Pads to four bits per input digit. For example, "0A" is 10, which gives "1010" and
			// then "00001010".
			int paddedLength = hexNumber.length() * 4;
			int binaryLength = binaryStr.length();
			if (paddedLength > binaryLength) {
				StringBuilder zeros = new StringBuilder();
				for (int i = 0; i < (paddedLength - binaryLength); i++) {
					zeros.append("0");
				}
				binaryStr = zeros.toString() + binaryStr;
			}
		}
		return binaryStr;
	}

	/**
	 * @Description 将byte[]转成十六进制字符串
	 */
	public static String bytesToHex(byte[] bytes) {
		String result = null;
		// Null or empty input gives null, not an empty string.
		if (bytes != null && bytes.length > 0) {
			final String HEX = "0123456789ABCDEF";
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// 取出这个字节的高4位，然后与0x0f与运算，得到一个0~15的数字
				sb.append(HEX.charAt((b >> 4) & 0x0f));
				// 取出这个字节的低4位，然后与0x0f与运算，得到一个0~15的数字
				sb.append(HEX.charAt(b & 0x0f));
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * @Description 保留一位或者两位小数
	 */
	public static String formatFloat(float value, int decimals) {
		String result = null;
		// Any other decimals value returns null. DecimalFormat uses the default locale's separator
		// and half-even rounding, e.g. 2.25f with 1 decimal gives "2.2".
		if (decimals == 1) {
			result = new DecimalFormat("##0.0").format(value);
		} else if (decimals == 2) {
			result = new DecimalFormat("##0.00").format(value);
		}
		return result;
	}

	/**
	 * @Description 随机生成字符串
	 */
	public static String randomString(int length) {
		// Picks each of the length characters uniformly from 36 digits and uppercase letters; a
		// length of 0 or less gives an empty string.
		String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		Random random = new Random();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int num = random.nextInt(chars.length());
			buf.append(chars.charAt(num));
		}
		return buf.toString();
	}
}
