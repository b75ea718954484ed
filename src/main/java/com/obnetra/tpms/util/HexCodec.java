package com.obnetra.tpms.util;

import android.os.Environment;

import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * Converts text of hexadecimal digits into bytes.
 */
public class HexCodec {

	public static final String iconImagePath = Environment.getDataDirectory() + "/data/com.example.tpmsapp/iconimg.png";
	private static NumberFormat numberFormat = NumberFormat.getInstance();

	static {
		// Formatting through this shared instance truncates instead of rounding.
		numberFormat.setRoundingMode(RoundingMode.DOWN);
	}

	/**
	 * Packs two hex digit chars ie. "f" = 0x0f, "c" = 0x0c
	 * into one byte, the first as the higher nibble.
	 */
	public static byte packNibbles(byte higher, byte lower) {
		// Each byte must be one ASCII hex digit, or Byte.decode throws NumberFormatException.
		// Example: 'f', 'c' gives 0xF0 ^ 0x0C = (byte) 0xFC.
		return (byte) (((byte) (Byte.decode("0x" + new String(new byte[] { higher })).byteValue() << 4)) ^ (Byte.decode("0x" + new String(new byte[] { lower })).byteValue()));
	}

	public static byte[] decodeHex(String str)
	{
		return decodeHexPairs(str.getBytes());
	}

	/**
	 * Decodes a byte[] as simple pairs of hexadecimal bytes.
	 *
	 * @see #packNibbles(byte, byte)
	 */
	public static byte[] decodeHexPairs(byte[] bs)
	{
		// Even number of bytes or refuse
		if (bs.length % 2 == 0) {
			// An empty input gives an empty array.
			byte[] decoded = new byte[bs.length / 2];
			int index = 0;
			for (int i = 0; i < bs.length;) {
				decoded[index] = packNibbles(bs[i], bs[i + 1]);
				i += 2;
				index++;
			}
			return decoded;
		}
		else {
			// Odd lengths give null, not an exception.
			return null;
		}
	}

}
