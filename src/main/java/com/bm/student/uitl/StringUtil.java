/*
 * Holds a static tab request for MainActivity and two regex checks, one for mobile numbers and one
 * for e-mail addresses, each returning false on null.
 */
package com.bm.student.uitl;

import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * 请求MainActivity切换到的标签：1 首页，2 我要培训，3 学生中心，0 不切换
	 */
	public static int fragment = 0;

	/**
	 * 是否为手机号码（11位，1开头）
	 */
	public static boolean isMobile(String mobile) {
		if (mobile == null) {
			return false;
		}
		// Exactly 11 digits, where the second digit is 3 to 9; a second digit of 0, 1 or 2, or any
		// other length, fails.
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/**
	 * 是否为邮箱地址
	 */
	public static boolean ifEmail(String email) {
		if (email == null) {
			return false;
		}
		return Pattern.matches(
				"^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$",
				email);
	}
}
