package com.ixdalio.android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MdUtil {

	/**
	 * @return the MD5 of the message as 32 lower-case hex digits, or null if MD5 is not available
	 */
	public static String md5(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(message.getBytes());
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				result.append(String.format("%02x", b[i] & 0xff));
			}
			return result.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
}
