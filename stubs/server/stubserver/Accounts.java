/*
 * Part of the backend stand-in (see StubServer): students' accounts.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Accounts {
	/** The keys of the student record the app keeps (never the passwords). */
	static final String[] RECORD = { "s_id", "s_mobile", "s_name", "s_icon", "s_sex", "s_email", "s_birthday_str",
			"s_edu", "s_city", "s_address", "s_x", "s_y" };

	static void register(StubServer s) {
		Store store = s.store;
		s.api("RegisterURL", in -> {
			if (store.find("students", "s_mobile", in.get("s_mobile")) != null) {
				throw new StubServer.Refused("该手机号已注册");
			}
			newStudent(store, in.get("s_mobile"), in.get("s_password"), in.get("s_share"));
			return new StubServer.Ok("注册成功", "");
		});
		s.api("LoginURL", in -> {
			Map<String, Object> student = store.find("students", "s_mobile", in.get("s_mobile"));
			if (student == null || !String.valueOf(student.get("s_password")).equals(in.get("s_password"))) {
				throw new StubServer.Refused("手机号或密码错误");
			}
			return new StubServer.Ok("登录成功", record(student));
		});
	}

	/** A new student: no name yet, an empty wallet, no points. */
	public static Map<String, Object> newStudent(Store store, String mobile, String md5Password, String share) {
		Map<String, Object> student = new LinkedHashMap<>();
		for (String key : RECORD) {
			student.put(key, "");
		}
		student.put("s_mobile", mobile);
		student.put("s_password", md5Password);
		student.put("s_share", share == null ? "" : share);
		student.put("s_pay_password", "");
		student.put("money", "0.00");
		student.put("s_points", "0");
		student.put("s_state", "1");
		student.put("createdate_str", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		return store.insert("students", "s_id", student);
	}

	public static Map<String, Object> record(Map<String, Object> student) {
		return Store.copy(student, RECORD);
	}
}
