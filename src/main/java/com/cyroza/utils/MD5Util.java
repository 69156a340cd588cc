package com.cyroza.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** Lower-case hex MD5 of the string's UTF-8 bytes. */
	public static String md5(String text) {
		if (text == null) {
			return null;
		}
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is not available", e);
		}
		byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
		char[] out = new char[hash.length * 2];
		for (int i = 0; i < hash.length; i++) {
			out[i * 2] = HEX[(hash[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[hash[i] & 0x0f];
		}
		return new String(out);
	}
}
