/*
 * Part of the backend stand-in (see StubServer): students' accounts.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Registers the students' account endpoints on a StubServer, keeping each student as a map in the
 * store's "students" table. A handler refuses a request by throwing StubServer.Refused with the
 * message to show, and answers with a message through StubServer.Ok.
 */
public class Accounts {
	/** The keys of the student record the app keeps (never the passwords). */
	static final String[] RECORD = { "s_id", "s_mobile", "s_name", "s_icon", "s_sex", "s_email", "s_birthday_str",
			"s_edu", "s_city", "s_address", "s_x", "s_y" };

	static void register(StubServer s) {
		Store store = s.store;
		s.api("RegisterURL", in -> {
			// This lookup is the only check that a mobile number is not taken; newStudent itself
			// inserts duplicates without complaint.
			if (store.find("students", "s_mobile", in.get("s_mobile")) != null) {
				throw new StubServer.Refused("该手机号已注册");
			}
			newStudent(store, in.get("s_mobile"), in.get("s_password"), in.get("s_share"));
			return new StubServer.Ok("注册成功", "");
		});
		s.api("LoginURL", in -> {
			Map<String, Object> student = store.find("students", "s_mobile", in.get("s_mobile"));
			// Passwords are compared exactly as the client sends them, so the stored value must be
			// in the same form (the tests store the MD5 of the password). String.valueOf turns a
			// missing stored password into "null" rather than failing.
			if (student == null || !String.valueOf(student.get("s_password")).equals(in.get("s_password"))) {
				throw new StubServer.Refused("手机号或密码错误");
			}
			// The login answer carries only the RECORD keys, so passwords and the wallet never go
			// back to the phone.
			return new StubServer.Ok("登录成功", record(student));
		});
		s.api("ForgetMyPassWord", in -> {
			Map<String, Object> student = store.find("students", "s_mobile", in.get("s_mobile"));
			if (student == null) {
				throw new StubServer.Refused("该手机号未注册");
			}
			// The reset needs only a registered mobile number; no old password is checked.
			student.put("s_password", in.get("s_password"));
			return new StubServer.Ok("密码已重置", "");
		});
		s.api("UpdateMyPassWord", in -> {
			Map<String, Object> student = student(store, in.get("s_id"));
			if (!String.valueOf(student.get("s_password")).equals(in.get("old_password"))) {
				throw new StubServer.Refused("原密码错误");
			}
			student.put("s_password", in.get("new_password"));
			return new StubServer.Ok("修改成功", "");
		});
		s.api("StudentUpdateURL", in -> {
			Map<String, Object> student = student(store, in.get("s_id"));
			// Every listed key is overwritten, so a field the request leaves out becomes null on
			// the student rather than keeping its old value.
			for (String key : new String[] { "s_name", "s_sex", "s_address", "s_x", "s_y", "s_city", "s_email", "s_edu",
					"s_icon" }) {
				student.put(key, in.get(key));
			}
			// The screen sends the birthday as yyyyMMdd and shows it back in its picker's format.
			String birthday = in.get("s_birthday");
			try {
				// For example, "20010305" is stored as "2001年03月05日"; text that does not parse as
				// yyyyMMdd is stored unchanged.
				birthday = new SimpleDateFormat("yyyy年MM月dd日").format(new SimpleDateFormat("yyyyMMdd").parse(birthday));
			} catch (ParseException e) {
				// kept as sent
			}
			student.put("s_birthday_str", birthday);
			return new StubServer.Ok("保存成功", record(student));
		});
		// Answers with the bare record and no message; an unknown s_id is refused by student().
		s.api("StudentInfoURL", in -> record(student(store, in.get("s_id"))));
		s.api("CityListURL", in -> {
			List<Map<String, Object>> cities = new ArrayList<>();
			// Only the initial and the name of each city are sent, in table order; sorting is left
			// to the client.
			for (Map<String, Object> city : store.table("cities")) {
				cities.add(Store.copy(city, "city_initial", "city_name"));
			}
			return cities;
		});
	}

	/**
	 * The shared lookup for handlers that take an s_id; an unknown id is refused with "学生不存在".
	 */
	static Map<String, Object> student(Store store, Object s_id) throws StubServer.Refused {
		Map<String, Object> student = store.find("students", "s_id", s_id);
		if (student == null) {
			throw new StubServer.Refused("学生不存在");
		}
		return student;
	}

	/**
	 * UploadIcon: a multipart form (fields s_id, s_icon and the file part s_icon). Keeps the file
	 * under PicURL as icon/<s_id>_<name> and sets the student's s_icon to it.
	 */
	static String uploadIcon(StubServer s, String contentType, byte[] body) {
		// ISO-8859-1 maps each byte to one char and back, so the file bytes survive the string
		// splitting unchanged.
		Map<String, String> fields = new HashMap<>();
		// A one-element array, so the lambda below can read the file that the loop fills in.
		byte[][] file = new byte[1][];
		String text = new String(body, StandardCharsets.ISO_8859_1);
		// For "multipart/form-data; boundary=xyz" the delimiter is "--xyz".
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		for (String part : text.split(Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			// This skips the empty preamble and the closing "--\r\n" piece, since neither has a
			// blank line between header and body.
			if (end < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String head = part.substring(0, end);
			String name = head.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
			// Drops the CRLF that comes before the next delimiter. A part with a filename becomes
			// the file; the other parts become UTF-8 text fields.
			byte[] value = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				file[0] = value;
			} else {
				fields.put(name, new String(value, StandardCharsets.UTF_8));
			}
		}
		return s.answer(in -> {
			Map<String, Object> student = student(s.store, in.get("s_id"));
			// With s_id 7 and s_icon "a.png" the file is kept at "icon/7_a.png", and that path
			// becomes the student's s_icon.
			String path = "icon/" + in.get("s_id") + "_" + in.get("s_icon");
			s.pics.put(path, file[0]);
			student.put("s_icon", path);
			return "";
		}, fields);
	}

	/** A new student: no name yet, an empty wallet, no points. */
	public static Map<String, Object> newStudent(Store store, String mobile, String md5Password, String share) {
		// Every RECORD key starts as "" in a LinkedHashMap, so record() always finds each key and
		// keeps a fixed order.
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
		// The student goes to store.insert with s_id as its key column, and this method returns
		// whatever insert returns.
		return store.insert("students", "s_id", student);
	}

	/**
	 * Copies only the RECORD keys.
	 */
	public static Map<String, Object> record(Map<String, Object> student) {
		return Store.copy(student, RECORD);
	}
}
