/*
 * Part of the backend stand-in (see StubServer): the student's orders (lists by status, details,
 * cancel, class over), reviews of orders and the student's own reviews.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class MyOrders {
	static void register(StubServer s) {
		Store store = s.store;
		s.api("GetStudentOrderURL", in -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> o : Store.page(orders(store, in, "1"), in.get("page"))) {
				Map<String, Object> row = Store.copy(o, "o_id", "o_code", "o_state", "o_paystate", "o_cash", "ticket_id",
						"o_price", "o_node", "o_visittype", "c_id", "t_id", "s_id");
				row.put("c_name", store.find("courses", "c_id", o.get("c_id")).get("c_name"));
				teacher(store, o, row);
				out.add(row);
			}
			return notEmpty(out, in);
		});
		s.api("GetDemandOrderURL", in -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> o : Store.page(orders(store, in, "2"), in.get("page"))) {
				Map<String, Object> d = store.find("demands", "d_id", o.get("d_id"));
				Map<String, Object> row = Store.copy(o, "o_id", "o_code", "o_state", "o_paystate", "o_cash", "ticket_id",
						"o_price", "o_node", "c_id", "d_id", "t_id", "s_id");
				row.putAll(Store.copy(d, "d_type", "level_id", "spec_id"));
				if (row.get("o_node") == null || "".equals(row.get("o_node"))) {
					row.put("o_node", d.get("d_count"));
				}
				teacher(store, o, row);
				out.add(row);
			}
			return notEmpty(out, in);
		});
		s.api("GetOrderinfoURL", in -> {
			Map<String, Object> o = store.find("orders", "o_id", in.get("o_id"));
			if (o == null) {
				throw new StubServer.Refused("订单不存在");
			}
			Map<String, Object> t = store.find("teachers", "t_id", o.get("t_id"));
			Map<String, Object> row = Store.copy(o, "o_code", "o_state", "o_paystate", "o_price", "o_createtime");
			row.put("t_name", t.get("t_name"));
			row.put("t_mobile", t.get("t_mobile"));
			if ("1".equals(o.get("o_type"))) {
				Map<String, Object> c = store.find("courses", "c_id", o.get("c_id"));
				row.putAll(Store.copy(o, "o_pricesingle", "o_address", "o_node", "o_note1", "o_sname", "o_smobile",
						"o_visittype"));
				row.putAll(Store.copy(c, "c_name", "c_time", "c_x", "c_y"));
			} else {
				Map<String, Object> d = store.find("demands", "d_id", o.get("d_id"));
				// This screen shows one of the app's ten teacher pictures: "teacherN", N from 1.
				row.put("t_icon", "teacher" + ((Integer.parseInt(String.valueOf(t.get("t_id"))) - 1) % 10 + 1));
				row.putAll(Store.copy(t, "t_sex", "t_age", "t_review", "t_agency", "t_certification"));
				row.put("num", String.valueOf(store.where("comments", "t_id", t.get("t_id")).size()));
				row.putAll(Store.copy(d, "d_x", "d_y", "level_id", "spec_id", "d_type", "d_price1", "d_price2",
						"d_address", "d_note"));
				row.put("d_sex", d.get("t_sex"));
			}
			return row;
		});
		s.api("DeleteOrderURL", in -> {
			Map<String, Object> o = order(store, in);
			if (!"0".equals(o.get("o_state"))) {
				throw new StubServer.Refused("只能取消未付款的订单");
			}
			o.put("o_state", "4");
			// A demand whose order is cancelled is open again for its student to choose a teacher.
			if ("2".equals(o.get("o_type"))) {
				store.find("demands", "d_id", o.get("d_id")).put("d_state", "1");
			}
			return new StubServer.Ok("取消成功", "");
		});
		s.api("ClassOverOrderURL", in -> {
			Map<String, Object> o = order(store, in);
			if (!String.valueOf(o.get("s_id")).equals(in.get("s_id")) || !"1".equals(o.get("o_state"))
					|| !"1".equals(o.get("o_paystate"))) {
				throw new StubServer.Refused("只能确认进行中的订单");
			}
			// The teacher is paid from here on: the order waits for the review.
			o.put("o_state", "2");
			if ("2".equals(o.get("o_type"))) {
				store.find("demands", "d_id", o.get("d_id")).put("d_state", "3");
			}
			return "";
		});
		s.api("StudentOrderCommentURL", in -> {
			Map<String, Object> o = order(store, in);
			if (!String.valueOf(o.get("s_id")).equals(in.get("s_id")) || !"2".equals(o.get("o_state"))) {
				throw new StubServer.Refused("只能评价已完课且未评价的订单");
			}
			Map<String, Object> cm = Store.copy(o, "o_id", "s_id", "t_id", "c_id", "d_id");
			cm.put("s_point", in.get("s_point"));
			cm.put("s_comment", in.get("s_comment"));
			cm.put("s_time", String.valueOf(System.currentTimeMillis()));
			store.insert("comments", "cm_id", cm);
			o.put("o_state", "3");
			return "";
		});
		s.api("CommentListURL", in -> {
			List<Map<String, Object>> comments = store.where("comments", "s_id", in.get("s_id"));
			comments.sort(Comparator.comparingInt((Map<String, Object> r) -> Integer.parseInt(String.valueOf(r.get("cm_id"))))
					.reversed());
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> cm : Store.page(comments, in.get("page"))) {
				Map<String, Object> o = store.find("orders", "o_id", cm.get("o_id"));
				Map<String, Object> t = store.find("teachers", "t_id", cm.get("t_id"));
				Map<String, Object> row = Store.copy(cm, "s_point", "s_comment", "s_time");
				row.putAll(Store.copy(t, "t_icon", "t_name"));
				row.putAll(Store.copy(o, "o_code", "o_price"));
				if ("1".equals(o.get("o_type"))) {
					row.put("c_name", store.find("courses", "c_id", o.get("c_id")).get("c_name"));
					row.putAll(Store.copy(o, "o_visittype", "o_node"));
				} else {
					Map<String, Object> d = store.find("demands", "d_id", o.get("d_id"));
					row.putAll(Store.copy(d, "d_type", "d_count"));
					row.put("level_name", store.find("levels", "level_id", d.get("level_id")).get("level_name"));
					row.put("spec_name", store.find("specs", "spec_id", d.get("spec_id")).get("spec_name"));
				}
				out.add(row);
			}
			if (out.isEmpty()) {
				throw new StubServer.Refused("暂无评价");
			}
			return out;
		});
	}

	/**
	 * The student's orders of one type, newest first, filtered by the tab's o_state/o_paystate
	 * pair; -1 is every order, cancelled ones too.
	 */
	static List<Map<String, Object>> orders(Store store, Map<String, String> in, String type) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> o : store.where("orders", "s_id", in.get("s_id"))) {
			if (type.equals(o.get("o_type")) && ("-1".equals(in.get("o_state"))
					|| (o.get("o_state").equals(in.get("o_state")) && o.get("o_paystate").equals(in.get("o_paystate"))))) {
				rows.add(o);
			}
		}
		rows.sort(Comparator.comparingInt((Map<String, Object> r) -> Integer.parseInt(String.valueOf(r.get("o_id"))))
				.reversed());
		return rows;
	}

	/** The order named by o_id and o_code. */
	static Map<String, Object> order(Store store, Map<String, String> in) throws StubServer.Refused {
		Map<String, Object> o = store.find("orders", "o_id", in.get("o_id"));
		if (o == null || !String.valueOf(o.get("o_code")).equals(in.get("o_code"))) {
			throw new StubServer.Refused("订单不存在");
		}
		return o;
	}

	static void teacher(Store store, Map<String, Object> o, Map<String, Object> row) {
		row.putAll(Store.copy(store.find("teachers", "t_id", o.get("t_id")), "t_name", "t_icon"));
	}

	/** An empty page is refused: the list then shows nothing on page 1, "no more" later. */
	static List<Map<String, Object>> notEmpty(List<Map<String, Object>> rows, Map<String, String> in)
			throws StubServer.Refused {
		if (rows.isEmpty()) {
			throw new StubServer.Refused("1".equals(in.get("page")) ? "暂无订单" : "没有更多订单");
		}
		return rows;
	}
}
