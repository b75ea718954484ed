/*
 * Converts between byte arrays and hexadecimal text, and pads hex or other strings with leading
 * zeros.
 */
package com.obnetra.tpms.util;

public class HexUtils {
    /**
     * @Description byte数组 --> HexString
     */
    public static String bytesToHexString(byte[] src) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF avoids sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff". With padding and uppercase, {0x0A, -1} gives "0AFF".
            String tmp = Integer.toHexString(src[i] & 0xFF);
            if (tmp.length() == 1){
                tmp = "0" + tmp;
            }
            buffer.append(tmp.toUpperCase());
        }
        return buffer.toString();
    }

    /**
     * @Description 16进制字符串 --> byte数组
     */
    public static byte[] hexToBytes(String str) {
        int len = str.length() / 2;
        byte[] buffer = new byte[len];
        for (int i = 0; i < len; i++) {
            // A trailing odd character is dropped, e.g. "1A2" gives {0x1A}. "FF" parses to 255 and
            // byteValue wraps it to -1. A non-hex pair throws NumberFormatException.
            buffer[i] = Integer.valueOf(str.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return buffer;
    }

    /**
     * @Description Long --> 16进制
     */
    public static String longToHex(long longValue) {
        return Long.toHexString(longValue);
    }

    /**
     * @Description int --> 16进制，左侧补0到padLen位
     */
    public static String intToPaddedHex(int value, int padLen) {
        // Output is lowercase and is never cut short, e.g. (10, 4) gives "000a" and (0x12345, 4)
        // gives "12345".
        String hexStr = Integer.toHexString(value);
        int addLen = padLen - hexStr.length();
        if (addLen > 0) {
            for (int i = 0 ; i < addLen; i++) {
                hexStr = "0" + hexStr;
            }
        }
        return hexStr;
    }

    /**
     * @Description 左侧补0并截取前len位
     */
    public static String padLeft(String id, int len) {
        String pad = "";
        for (int i = 0; i < len - id.length(); i++) {
            pad += "0";
        }
        // Pads first, then keeps the first len characters, so ("7", 3) gives "007" but ("12345",
        // 3) gives "123".
        return (pad + id).substring(0, len);
    }
}
