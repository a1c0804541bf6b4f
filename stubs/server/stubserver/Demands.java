/*
 * Part of the backend stand-in (see StubServer): students' training demands, the teachers who
 * answer them, the demand orders made from them, and the students' messages.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Demands {
	/** The demand's keys the app sends and reads back. */
	static final String[] DEMAND = { "level_id", "spec_id", "t_sex", "d_type", "d_address", "d_x", "d_y", "d_count",
			"d_price1", "d_price2", "d_note" };

	static void register(StubServer s) {
		Store store = s.store;
		s.api("IWantTrainURL", in -> {
			if (store.find("students", "s_id", in.get("s_id")) == null) {
				throw new StubServer.Refused("用户不存在");
			}
			Map<String, Object> demand = fill(store, new LinkedHashMap<String, Object>(), in);
			demand.put("s_id", in.get("s_id"));
			demand.put("d_state", "1");
			demand.put("d_createtime", String.valueOf(System.currentTimeMillis()));
			store.insert("demands", "d_id", demand);
			return new StubServer.Ok("发布成功", "");
		});
		s.api("MyDemandListURL", in -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> d : store.where("demands", "s_id", in.get("s_id"))) {
				Map<String, Object> row = Store.copy(d, "d_id", "spec_id", "d_type", "d_price1", "d_price2", "d_state");
				row.put("num", String.valueOf(store.where("applicants", "d_id", d.get("d_id")).size()));
				rows.add(0, row);
			}
			return Store.page(rows, in.get("page"));
		});
		s.api("DemandInfoURL", in -> {
			Map<String, Object> demand = demand(store, in.get("d_id"), null);
			// Opened from a message: the message is now read.
			for (Map<String, Object> m : store.where("messages", "m_id", in.get("m_id"))) {
				m.put("m_state", "1");
			}
			Map<String, Object> row = Store.copy(demand, DEMAND);
			row.put("d_id", demand.get("d_id"));
			return row;
		});
		s.api("UpdateDemand", in -> {
			Map<String, Object> demand = open(demand(store, in.get("d_id"), in.get("s_id")));
			fill(store, demand, in);
			return new StubServer.Ok("修改成功", "");
		});
		s.api("DeleteDemandURL", in -> {
			open(demand(store, in.get("d_id"), in.get("s_id"))).put("d_state", "0");
			return new StubServer.Ok("已取消培训", "");
		});
		s.api("TSelectListURL", in -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> a : store.where("applicants", "d_id", in.get("d_id"))) {
				Map<String, Object> t = store.find("teachers", "t_id", a.get("t_id"));
				Map<String, Object> row = Catalog.teacher(store, t, in);
				row.remove("distance");
				row.put("t_industry", t.get("t_industry"));
				row.put("t_mobile", t.get("t_mobile"));
				rows.add(row);
			}
			if (rows.isEmpty()) {
				throw new StubServer.Refused("暂无老师接单");
			}
			return rows;
		});
		s.api("CreatOrderURL2", in -> {
			Map<String, Object> demand = open(demand(store, in.get("d_id"), in.get("s_id")));
			if (applicant(store, in.get("d_id"), in.get("t_id")) == null) {
				throw new StubServer.Refused("该老师没有接这个培训");
			}
			float price = Float.parseFloat(String.valueOf(demand.get("d_price1")))
					+ Float.parseFloat(String.valueOf(demand.get("d_price2")));
			Map<String, Object> student = Accounts.student(store, in.get("s_id"));
			Map<String, Object> t = Orders.ticket(store, in.get("ticket_id"), student, price);
			float ticket = t == null ? 0 : Float.parseFloat(String.valueOf(t.get("ticket_money")));
			long now = System.currentTimeMillis();
			Map<String, Object> order = new LinkedHashMap<>();
			order.put("o_type", "2");
			order.put("s_id", in.get("s_id"));
			order.put("t_id", in.get("t_id"));
			order.put("c_id", "0");
			order.put("d_id", demand.get("d_id"));
			order.put("o_price", Orders.yuan(price));
			order.put("o_cash", Orders.yuan(Math.max(0, price - ticket)));
			order.put("o_ticket", Orders.yuan(ticket));
			order.put("ticket_id", in.get("ticket_id"));
			order.put("o_actual", "0.00");
			order.put("o_paytype", "");
			order.put("o_visittype", "");
			order.put("o_node", demand.get("d_count"));
			order.put("o_pricesingle", Orders.yuan(price));
			order.put("o_address", demand.get("d_address"));
			order.put("o_coursetime", "");
			order.put("o_note1", demand.get("d_note"));
			order.put("o_sname", student.get("s_name"));
			order.put("o_smobile", student.get("s_mobile"));
			order.put("o_state", "0");
			order.put("o_paystate", "0");
			order.put("o_createtime", String.valueOf(now));
			store.insert("orders", "o_id", order);
			order.put("o_code", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + order.get("o_id"));
			demand.put("d_state", "2");
			return new StubServer.Ok("订单提交成功", Store.copy(order, "o_id", "o_code", "o_price"));
		});
		s.api("MessageURL", in -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> m : store.where("messages", "s_id", in.get("s_id"))) {
				rows.add(0, Store.copy(m));
			}
			rows = Store.page(rows, in.get("page"));
			if (rows.isEmpty()) {
				throw new StubServer.Refused("1".equals(in.get("page")) ? "暂无消息" : "没有更多消息");
			}
			return rows;
		});
		// Teacher T answers demand D (teacher's app): T joins D's applicants, the student gets a
		// training message.
		s.admin("answer", in -> {
			Map<String, Object> demand = open(demand(store, in.get("d_id"), null));
			Map<String, Object> teacher = store.find("teachers", "t_id", in.get("t_id"));
			if (teacher == null) {
				throw new StubServer.Refused("没有这位老师");
			}
			if (applicant(store, in.get("d_id"), in.get("t_id")) != null) {
				throw new StubServer.Refused("已经接过这个培训");
			}
			Map<String, Object> a = new LinkedHashMap<>();
			a.put("d_id", demand.get("d_id"));
			a.put("t_id", teacher.get("t_id"));
			store.table("applicants").add(a);
			Map<String, Object> spec = store.find("specs", "spec_id", demand.get("spec_id"));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("s_id", demand.get("s_id"));
			m.put("m_type", "1");
			m.put("m_state", "0");
			m.put("m_content", teacher.get("t_name") + "老师接了您的" + spec.get("level_name") + spec.get("spec_name") + "培训需求");
			m.put("m_createtime_str", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			m.put("o_id", "0");
			m.put("t_id", teacher.get("t_id"));
			m.put("d_id", demand.get("d_id"));
			store.insert("messages", "m_id", m);
			return "";
		});
	}

	/** The demand d_id (of student s_id when given). */
	static Map<String, Object> demand(Store store, String d_id, String s_id) throws StubServer.Refused {
		Map<String, Object> demand = store.find("demands", "d_id", d_id);
		if (demand == null || s_id != null && !s_id.equals(demand.get("s_id"))) {
			throw new StubServer.Refused("没有这个培训需求");
		}
		return demand;
	}

	/** The demand, if it is still open (waiting for teachers). */
	static Map<String, Object> open(Map<String, Object> demand) throws StubServer.Refused {
		if ("0".equals(demand.get("d_state"))) {
			throw new StubServer.Refused("该培训已取消");
		}
		if (!"1".equals(demand.get("d_state"))) {
			throw new StubServer.Refused("该培训已经下单");
		}
		return demand;
	}

	static Map<String, Object> applicant(Store store, String d_id, String t_id) {
		for (Map<String, Object> a : store.where("applicants", "d_id", d_id)) {
			if (String.valueOf(a.get("t_id")).equals(t_id)) {
				return a;
			}
		}
		return null;
	}

	/** Writes the sent demand into the row; the base price is the subject's price. */
	static Map<String, Object> fill(Store store, Map<String, Object> demand, Map<String, String> in)
			throws StubServer.Refused {
		Map<String, Object> spec = store.find("specs", "spec_id", in.get("spec_id"));
		if (spec == null || !String.valueOf(spec.get("level_id")).equals(in.get("level_id"))) {
			throw new StubServer.Refused("请选择科目");
		}
		for (String key : DEMAND) {
			demand.put(key, in.get(key));
		}
		demand.put("d_price1", spec.get("spec_price"));
		demand.put("d_price2", String.valueOf(Integer.parseInt(in.get("d_price2"))));
		return demand;
	}

}
