package com.drametro.parent.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a URL into a stable name made of hex digits, used for cache files and cache keys.
 */
public class MyHash {

	public static String mixHashStr(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking gives 0 to 255, so every byte prints as exactly two digits and MD5
				// yields 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these fallbacks are not expected
			// to run; their shorter names would not match the MD5 ones.
			return Integer.toHexString(str.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return Integer.toHexString(str.hashCode());
		}
	}
}
