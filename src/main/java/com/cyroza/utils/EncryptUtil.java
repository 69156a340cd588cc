package com.cyroza.utils;

import com.cyroza.network.NetworkUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The BI protocol's encoding: MD5 sign and AES encryption under the BI secret. */
public class EncryptUtil {

	/** The sign of a string: its MD5 (lower-case hex). */
	public static String encryptString(String text) {
		return MD5Util.md5(text);
	}

	/**
	 * AES encryption ("AES", i.e. AES/ECB/PKCS5Padding on both the JDK and Android) of the
	 * string's UTF-8 bytes, keyed with the UTF-8 bytes of {@link NetworkUtil#sBiSecret}
	 * (16 characters).
	 */
	public static byte[] nativeAES(String text) {
		try {
			SecretKeySpec key = new SecretKeySpec(NetworkUtil.sBiSecret.getBytes(StandardCharsets.UTF_8), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("AES encryption failed", e);
		}
	}
}
