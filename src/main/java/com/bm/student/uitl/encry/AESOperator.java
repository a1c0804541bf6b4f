/*
 * Encrypts and decrypts strings with AES in CBC mode under a key and IV held as constants,
 * exchanging ciphertext as Base64. getInstance lazily creates one shared instance. Each call
 * builds a new Cipher, so no cipher state carries over between calls.
 */
package com.bm.student.uitl.encry;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with the project's own key; the text travels as Base64.
 */
public class AESOperator {
	/**
	 * Both strings are 16 ASCII characters, so their UTF-8 bytes make a 128-bit AES key and the
	 * 16-byte IV that CBC needs.
	 */
	private static final String KEY = "bmStudent2015Key";
	private static final String IV = "bmStudentIv12345";
	private static AESOperator instance;

	public static AESOperator getInstance() {
		if (instance == null) {
			instance = new AESOperator();
		}
		return instance;
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		return cipher;
	}

	public String encrypt(String text) throws Exception {
		// NO_WRAP gives a single line with no trailing newline. A wrong key or corrupt input makes
		// doFinal throw, and the exception reaches the caller.
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}
}
