/*
 * Hashes a byte array with the platform MD5 digest and writes the 16-byte result as 32 lowercase
 * hex characters, two per byte, high nibble first.
 */
package com.bm.student.pay.wxapi;

import java.security.MessageDigest;

/**
 * 微信支付签名用的MD5，返回小写十六进制
 */
public class MD5 {

	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String getMessageDigest(byte[] buffer) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(buffer);
			char[] str = new char[digest.length * 2];
			int k = 0;
			for (int i = 0; i < digest.length; i++) {
				byte b = digest[i];
				// >>> on a negative byte shifts in sign bits, so & 0xf keeps just the high nibble.
				// The byte 0xAB yields 'a' here and 'b' on the next line.
				str[k++] = HEX[b >>> 4 & 0xf];
				str[k++] = HEX[b & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			// Any failure returns null instead of throwing.
			return null;
		}
	}
}
