/*
 * Static helpers that give a lowercase hex SHA-1 of a UTF-8 string, apply the RC4 stream cipher to
 * UTF-8 text with a UTF-8 key, and Base64-encode bytes without line breaks. encryptRC4Byte returns
 * raw bytes, so encryptToBase64 is the step that turns its output into text.
 */
package com.obvavio.cdw.tools;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @description 加密工具(SHA-1、RC4、Base64)
 **/
public class EncryptUtils {

	/**
	 * SHA-1,小写十六进制
	 */
	public static String encryptToSHA(String info) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest(info.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending. Each byte prints as
				// two digits, so a 20-byte digest gives 40 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * RC4加密,明文与密钥均按UTF-8取字节
	 */
	public static byte[] encryptRC4Byte(String data, String key) {
		try {
			return rc4(data.getBytes("UTF-8"), key.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Base64编码(不换行)
	 */
	public static String encryptToBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	private static byte[] rc4(byte[] data, byte[] key) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			// Key scheduling repeats the key bytes cyclically over 256 swaps, so the key must be
			// non-empty; a zero-length key makes the modulo throw ArithmeticException.
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] result = new byte[data.length];
		int i = 0;
		j = 0;
		for (int k = 0; k < data.length; k++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			// XOR with the same keystream undoes itself, so running rc4 again with the same key
			// restores the input.
			result[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return result;
	}
}
