/*
 * Part of the backend stand-in (see StubServer): finding and searching courses and teachers,
 * their details, a teacher's reviews and the student's favourites.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the read-only catalogue endpoints and the favourites endpoints. Lists are filtered row
 * by row and then passed to page(), which sorts them and cuts out the requested page.
 */
class Browse {
	static void register(StubServer s) {
		Store store = s.store;
		s.api("CourseListURL", in -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			// Only courses whose c_state is "1" are listed. Level, subject, sex and years filters
			// are checked against the course's teacher, found by t_id.
			for (Map<String, Object> c : store.where("courses", "c_state", "1")) {
				Map<String, Object> t = store.find("teachers", "t_id", c.get("t_id"));
				if (inCity(c.get("c_city"), in) && fits(c, t, in) && contains(c.get("c_name"), in.get("c_name"))
						&& any(in.get("t_id"), c.get("t_id"))) {
					rows.add(Catalog.course(store, c, in));
				}
			}
			return page(rows, in.get("page"), "课程");
		});
		s.api("TeacherListURL", in -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> t : store.table("teachers")) {
				// A teacher is its own row for fits(). The search text in t_name matches either
				// the teacher's name or role_name.
				if (inCity(t.get("t_city"), in) && fits(t, t, in)
						&& (contains(t.get("t_name"), in.get("t_name")) || contains(t.get("role_name"), in.get("t_name")))) {
					rows.add(Catalog.teacher(store, t, in));
				}
			}
			return page(rows, in.get("page"), "老师");
		});
		s.api("CoursesInfoURL", in -> {
			Map<String, Object> c = store.find("courses", "c_id", in.get("c_id"));
			if (c == null) {
				throw new StubServer.Refused("课程不存在");
			}
			Map<String, Object> t = store.find("teachers", "t_id", c.get("t_id"));
			// The teacher's fields are copied over the course's, so a key both have takes the
			// teacher's value.
			Map<String, Object> info = Store.copy(c);
			info.putAll(Store.copy(t, "t_name", "t_sex", "t_mobile", "t_certification", "role_name"));
			info.put("num", String.valueOf(store.where("comments", "t_id", c.get("t_id")).size()));
			// if_collect is the string "1" or "0" here, while teacherInfo gives the numbers 1 or
			// 0.
			info.put("if_collect", collected(store, "course_collections", in.get("s_id"), "c_id", c.get("c_id")) ? "1" : "0");
			return info;
		});
		s.api("TeacherInfoURL", in -> teacherInfo(store, in.get("t_id"), in.get("s_id")));
		s.api("TeacherInfoURL2", in -> {
			String tId = null;
			// If several orders for this d_id have o_type "2", the last one in table order
			// supplies the teacher.
			for (Map<String, Object> o : store.where("orders", "d_id", in.get("d_id"))) {
				if ("2".equals(o.get("o_type"))) {
					tId = String.valueOf(o.get("t_id"));
				}
			}
			Map<String, Object> applicant = store.find("applicants", "d_id", in.get("d_id"));
			// Without such an order, the applicant row for d_id gives the teacher. If neither
			// exists, tId stays null and is passed on as it is.
			if (tId == null && applicant != null) {
				tId = String.valueOf(applicant.get("t_id"));
			}
			return teacherInfo(store, tId, in.get("s_id"));
		});
		s.api("TeacherComments", in -> {
			List<Map<String, Object>> comments = new ArrayList<>(store.where("comments", "t_id", in.get("t_id")));
			// Negating s_time, which is in milliseconds, sorts the newest review first: 2000 sorts
			// before 1000.
			comments.sort(Comparator.comparingLong(c -> -Long.parseLong(String.valueOf(c.get("s_time")))));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> c : Store.page(comments, in.get("page"))) {
				Map<String, Object> row = Store.copy(store.find("students", "s_id", c.get("s_id")), "s_name", "s_mobile", "s_icon");
				row.putAll(Store.copy(c, "s_comment", "s_point"));
				row.put("s_time_str", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(String.valueOf(c.get("s_time"))))));
				rows.add(row);
			}
			// An empty first page answers "暂无评价"; an empty later page answers "没有更多评价了".
			if (rows.isEmpty()) {
				throw new StubServer.Refused("1".equals(in.get("page")) ? "暂无评价" : "没有更多评价了");
			}
			return rows;
		});
		// Each call registers three endpoints, for example CollectionCourseURL,
		// DeleteCollectionCourseURL and CollectionCourseListURL.
		favourites(s, "Course", "course_collections", "c_id", "courses", "课程");
		favourites(s, "Teacher", "teacher_collections", "t_id", "teachers", "老师");
	}

	/** Collection<kind>URL, DeleteCollection<kind>URL and Collection<kind>ListURL over one table. */
	private static void favourites(StubServer s, String kind, String table, String key, String catalogue, String word) {
		Store store = s.store;
		s.api("Collection" + kind + "URL", in -> {
			// Both the student and the course or teacher must exist before a favourite is saved.
			if (store.find("students", "s_id", in.get("s_id")) == null || store.find(catalogue, key, in.get(key)) == null) {
				throw new StubServer.Refused("收藏失败");
			}
			// Saving a favourite twice adds no second row but still answers "收藏成功".
			if (!collected(store, table, in.get("s_id"), key, in.get(key))) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("s_id", in.get("s_id"));
				row.put(key, in.get(key));
				store.table(table).add(row);
			}
			return new StubServer.Ok("收藏成功", "");
		});
		s.api("DeleteCollection" + kind + "URL", in -> {
			// Removes every matching row; if none matched, the request is refused.
			if (!store.table(table).removeIf(r -> r.get("s_id").equals(in.get("s_id")) && r.get(key).equals(in.get(key)))) {
				throw new StubServer.Refused("没有收藏这个" + word);
			}
			return new StubServer.Ok("取消成功", "");
		});
		s.api("Collection" + kind + "ListURL", in -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> r : store.where(table, "s_id", in.get("s_id"))) {
				Map<String, Object> row = store.find(catalogue, key, r.get(key));
				// The catalogue name decides whether a row is shown as a course or as a teacher.
				rows.add("courses".equals(catalogue) ? Catalog.course(store, row, in) : Catalog.teacher(store, row, in));
			}
			if (rows.isEmpty()) {
				throw new StubServer.Refused("暂无收藏" + word);
			}
			return rows;
		});
	}

	/** The teacher detail: courses, students taught, review count and star sum, if_collect. */
	private static Map<String, Object> teacherInfo(Store store, String tId, String sId) throws StubServer.Refused {
		Map<String, Object> t = store.find("teachers", "t_id", tId);
		if (t == null) {
			throw new StubServer.Refused("没有找到老师");
		}
		List<Map<String, Object>> courses = new ArrayList<>();
		for (Map<String, Object> c : store.where("courses", "t_id", tId)) {
			// Only courses with c_state "1" are listed. Ids and prices go through number(), so
			// "99.5" becomes 99.
			if ("1".equals(c.get("c_state"))) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("c_id", number(c.get("c_id")));
				row.put("c_name", c.get("c_name"));
				row.put("c_price1", number(c.get("c_price1")));
				row.put("c_price2", number(c.get("c_price2")));
				courses.add(row);
			}
		}
		List<Object> students = new ArrayList<>();
		for (Map<String, Object> o : store.where("orders", "t_id", tId)) {
			// Counts each student once, and only students with a paid order (o_paystate "1") from
			// this teacher.
			if ("1".equals(o.get("o_paystate")) && !students.contains(o.get("s_id"))) {
				students.add(o.get("s_id"));
			}
		}
		List<Map<String, Object>> comments = store.where("comments", "t_id", tId);
		int score = 0;
		for (Map<String, Object> c : comments) {
			// score is the sum of the stars and num is the count: reviews of 5 and 4 give score 9
			// and num 2.
			score += number(c.get("s_point"));
		}
		Map<String, Object> teacher = Store.copy(t, "t_id", "t_name", "t_sex", "role_name", "t_classtime", "t_icon", "t_review",
				"t_address", "t_x", "t_y", "t_city");
		teacher.put("t_age", number(t.get("t_age")));
		teacher.put("t_certification", number(t.get("t_certification")));
		teacher.put("t_spec1", number(t.get("spec_id")));
		teacher.put("num", comments.size());
		teacher.put("score", score);
		teacher.put("if_collect", collected(store, "teacher_collections", sId, "t_id", tId) ? 1 : 0);
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("course", courses);
		// The student count is wrapped as {"number": n}.
		info.put("students", Collections.singletonMap("number", students.size()));
		info.put("teacher", teacher);
		return info;
	}

	private static boolean collected(Store store, String table, String sId, String key, Object id) {
		for (Map<String, Object> r : store.where(table, "s_id", sId)) {
			// The stored value must equal id as a string, so a stored number would never match.
			if (String.valueOf(id).equals(r.get(key))) {
				return true;
			}
		}
		return false;
	}

	/** The picked city (t_city), else the located one (city); none means every city. */
	static boolean inCity(Object rowCity, Map<String, String> in) {
		// A picked t_city wins over the located city. With city "上海市", a row city of "上海" matches
		// by prefix, and a null row city becomes "null", which does not match.
		String city = in.get("t_city") != null && !in.get("t_city").isEmpty() ? in.get("t_city") : in.get("city");
		return city == null || city.isEmpty() || city.startsWith(String.valueOf(rowCity));
	}

	/** The filters: level, subject ("0" any), the teacher's sex ("" any) and years (0 any, 1 <2, 2 2~5, 3 >5). */
	private static boolean fits(Map<String, Object> row, Map<String, Object> t, Map<String, String> in) {
		int age = number(t.get("t_age"));
		// A t_age that is not an integer throws NumberFormatException instead of being ignored.
		int band = in.get("t_age") == null ? 0 : Integer.parseInt(in.get("t_age"));
		return any(in.get("level_id"), row.get("level_id")) && any(in.get("spec_id"), row.get("spec_id"))
				&& (in.get("t_sex") == null || in.get("t_sex").isEmpty() || in.get("t_sex").equals(t.get("t_sex")))
				&& (band == 0 || band == 1 && age < 2 || band == 2 && age >= 2 && age <= 5 || band == 3 && age > 5);
	}

	private static boolean any(String wanted, Object value) {
		// A missing value or "0" matches everything; otherwise the row's value must equal it as
		// text.
		return wanted == null || wanted.equals("0") || wanted.equals(String.valueOf(value));
	}

	private static boolean contains(Object text, String part) {
		// A missing search text matches every row.
		return part == null || String.valueOf(text).contains(part);
	}

	/** Nearest first, then the page asked for (all when none); none found is a refusal. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, String page, String word)
			throws StubServer.Refused {
		// Rows are sorted by their distance value, nearest first; a distance that does not parse
		// as a number throws here.
		rows.sort(Comparator.comparingDouble(r -> Double.parseDouble(String.valueOf(r.get("distance")))));
		List<Map<String, Object>> out = new ArrayList<>(Store.page(rows, page));
		if (out.isEmpty()) {
			// An empty first page, or no page given, answers "没有找到相关" + word; an empty later page
			// answers "没有更多" + word + "了".
			throw new StubServer.Refused(page == null || page.equals("1") ? "没有找到相关" + word : "没有更多" + word + "了");
		}
		return out;
	}

	private static int number(Object text) {
		// Truncates toward zero: "3.9" gives 3. Text that is not a number throws
		// NumberFormatException.
		return (int) Double.parseDouble(String.valueOf(text));
	}
}
