/*
 * True only for one or more ASCII digits; null and "" give false.
 */
package com.bm.student.netUitil;

import java.util.regex.Pattern;

public class NumberUtil {

	/**
	 * 是否全为数字
	 */
	public static boolean isNumeric(String str) {
		if (str == null) {
			return false;
		}
		return Pattern.matches("[0-9]+", str);
	}
}
