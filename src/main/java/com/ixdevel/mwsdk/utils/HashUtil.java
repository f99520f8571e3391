/*
 * String hashing and encoding helpers: Base64 without line breaks, and MD5 as uppercase hex built
 * by a shared nibble lookup table.
 */
package com.ixdevel.mwsdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;

public class HashUtil {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
			'F' };
	
	public static String encodeBase64(String text) {
		// Null or empty text gives null rather than an empty string. The bytes come from the
		// platform default charset.
		return TextUtils.isEmpty(text) ? null : new String(Base64.encode(text.getBytes(), Base64.NO_WRAP));
	}

	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(text.getBytes());
			// The 16-byte digest becomes a 32-character uppercase hex string. Any failure,
			// including null text, returns "".
			return toHex(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String toHex(byte[] bytes) {
		StringBuilder ret = new StringBuilder(bytes.length << 1);
		for (int i = 0; i < bytes.length; i++) {
			// Masking before the shift keeps the sign bit out of the index, so the byte 0x3C gives
			// '3' and then 'C'.
			ret.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
			ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
		}
		return ret.toString();
	}
}
