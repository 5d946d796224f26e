/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns hex; the checked lookup and encoding
 * exceptions are rethrown as RuntimeException.
 */
package com.cydanix.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/** 32 lower-case hex digits of the MD5 of the UTF-8 bytes of s. */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The 0xff mask reads each byte as 0..255 and %02x pads to two digits, so 10
				// prints as 0a and -1 as ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
