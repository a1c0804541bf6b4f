/*
 * Static wrappers around the AESOperator singleton. encry strips all spaces from the ciphertext,
 * and decry returns null when decryption throws.
 */
package com.bm.student.uitl.encry;

public class EncryPtionManager {

	public static String encry(String data) {

		String enString = null;
		try {
			enString = AESOperator.getInstance().encrypt(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return enString.replace(" ", "");
	}

	public static String decry(String data) {
		String deString = null;
		try {
			deString = AESOperator.getInstance().decrypt(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deString;
	}
}
