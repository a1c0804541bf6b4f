/*
 * Returns the MD5 digest of a string's UTF-8 bytes as lowercase hex, two characters per byte, so
 * always 32 characters.
 */
package com.bm.student.netUitil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Manager {

	/**
	 * 取字符串的MD5（32位小写）
	 */
	public static String getMd5Code(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// The mask turns the signed byte into 0 to 255; byte -1 becomes 255 and "ff".
				String hex = Integer.toHexString(digest[i] & 0xff);
				// A value below 16 gives one hex digit, so 0x0a becomes "0a".
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
