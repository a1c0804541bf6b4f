/*
 * Part of the backend stand-in (see StubServer): the catalogue's endpoints (levels, specs, the
 * home page's recommendations of the sent city, hot words).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Catalog {
	static void register(StubServer s) {
		Store store = s.store;
		s.api("LevelListURL", in -> store.table("levels"));
		s.api("SpecListrURL", in -> store.table("specs"));
		s.api("HotWordURL", in -> store.table("hotwords"));
		s.api("HomeURL", in -> {
			Map<String, Object> home = new LinkedHashMap<>();
			List<Map<String, Object>> courses = new ArrayList<>();
			for (Map<String, Object> c : store.where("courses", "c_state", "1")) {
				if (Browse.inCity(c.get("c_city"), in)) {
					courses.add(course(store, c, in));
				}
			}
			List<Map<String, Object>> teachers = new ArrayList<>();
			for (Map<String, Object> t : store.table("teachers")) {
				if (Browse.inCity(t.get("t_city"), in)) {
					teachers.add(teacher(store, t, in));
				}
			}
			home.put("course", nearest(courses, 4));
			home.put("teacher", nearest(teachers, 4));
			home.put("kf400", Store.copy(store.find("config", "config_name", "kf400"), "config_describe"));
			home.put("qq", Store.copy(store.find("config", "config_name", "qq"), "config_describe"));
			return home;
		});
	}

	/** A course as the lists show it, with its teacher's name, enrolment and distance. */
	static Map<String, Object> course(Store store, Map<String, Object> c, Map<String, String> in) {
		Map<String, Object> row = Store.copy(c, "c_id", "c_name", "c_photo", "c_price1", "c_price2");
		row.put("t_name", store.find("teachers", "t_id", c.get("t_id")).get("t_name"));
		row.put("num", String.valueOf(store.where("orders", "c_id", c.get("c_id")).stream()
				.filter(o -> "1".equals(o.get("o_paystate"))).count()));
		row.put("distance", String.valueOf(Store.distance(in.get("s_x"), in.get("s_y"), c.get("c_x"), c.get("c_y"))));
		return row;
	}

	/** A teacher as the lists show it, with the review count and distance. */
	static Map<String, Object> teacher(Store store, Map<String, Object> t, Map<String, String> in) {
		Map<String, Object> row = Store.copy(t, "t_id", "t_name", "t_age", "role_name", "t_certification", "t_review",
				"t_icon", "t_sex");
		row.put("num", String.valueOf(store.where("comments", "t_id", t.get("t_id")).size()));
		row.put("distance", String.valueOf(Store.distance(in.get("s_x"), in.get("s_y"), t.get("t_x"), t.get("t_y"))));
		return row;
	}

	static List<Map<String, Object>> nearest(List<Map<String, Object>> rows, int count) {
		rows.sort(Comparator.comparingDouble(r -> Double.parseDouble(String.valueOf(r.get("distance")))));
		return new ArrayList<>(rows.subList(0, Math.min(count, rows.size())));
	}
}
