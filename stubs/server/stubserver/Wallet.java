/*
 * Part of the backend stand-in (see StubServer): the wallet's recharges and their records, points,
 * invitations and the lists of notices and guides.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Wallet {
	/** The recharge tiers by the code TopUp sends. */
	static final String[] TIERS = { "200", "500", "1000" };

	static void register(StubServer s) {
		Store store = s.store;
		s.api("TopUp", in -> {
			Map<String, Object> student = Accounts.student(store, in.get("s_id"));
			int tier;
			try {
				tier = Integer.parseInt(in.get("r_amount"));
			} catch (NumberFormatException e) {
				tier = 0;
			}
			if (tier < 1 || tier > TIERS.length) {
				throw new StubServer.Refused("充值金额有误");
			}
			double amount = Double.parseDouble(TIERS[tier - 1]);
			student.put("money", Orders.yuan(Double.parseDouble(String.valueOf(student.get("money"))) + amount));
			Map<String, Object> record = new LinkedHashMap<>();
			record.put("s_id", student.get("s_id"));
			record.put("r_amount", Orders.yuan(amount));
			record.put("r_source", in.get("r_source"));
			record.put("r_time_str", now());
			store.insert("recharges", "r_id", record);
			return new StubServer.Ok("充值成功", "");
		});
		s.api("MyCongZhiList", in -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> r : newestFirst(store.where("recharges", "s_id", in.get("s_id")))) {
				rows.add(Store.copy(r, "r_amount", "r_time_str"));
			}
			rows = Store.page(rows, in.get("page"));
			if (rows.isEmpty()) {
				throw new StubServer.Refused("暂无充值记录");
			}
			return rows;
		});
		s.api("StudentPointsTotalURL", in -> Store.copy(Accounts.student(store, in.get("s_id")), "s_points"));
		s.api("StudentPointsListURL", in -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> p : newestFirst(store.where("points", "s_id", in.get("s_id")))) {
				rows.add(Store.copy(p, "sp_source", "sp_points", "sp_time_str"));
			}
			rows = Store.page(rows, in.get("page"));
			if (rows.isEmpty()) {
				throw new StubServer.Refused("没有数据");
			}
			return rows;
		});
		s.api("MYYaoQing", in -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			String mobile = in.get("s_mobile");
			for (Map<String, Object> st : store.table("students")) {
				if (mobile != null && !mobile.isEmpty() && mobile.equals(st.get("s_share"))) {
					Map<String, Object> row = new LinkedHashMap<>();
					row.put("mobile", st.get("s_mobile"));
					row.put("name", st.get("s_name"));
					row.put("createdate_str", st.get("createdate_str"));
					rows.add(row);
				}
			}
			if (rows.isEmpty()) {
				throw new StubServer.Refused("暂无邀请对象");
			}
			return rows;
		});
		s.api("TextListURL", in -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> t : store.where("texts", "n_type", in.get("n_type"))) {
				rows.add(Store.copy(t, "n_id", "n_title"));
			}
			if (rows.isEmpty()) {
				throw new StubServer.Refused("暂无内容");
			}
			return rows;
		});
		// The platform awards points: s_id, sp_source, sp_points.
		s.admin("givePoints", in -> {
			Map<String, Object> student = Accounts.student(store, in.get("s_id"));
			int points = Integer.parseInt(in.get("sp_points"));
			student.put("s_points", String.valueOf(Integer.parseInt(String.valueOf(student.get("s_points"))) + points));
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("s_id", student.get("s_id"));
			row.put("sp_source", in.get("sp_source"));
			row.put("sp_points", String.valueOf(points));
			row.put("sp_time_str", now());
			return store.insert("points", "sp_id", row);
		});
	}


	/** Rows in the order they were added, the last first. */
	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		Collections.reverse(rows);
		return rows;
	}


	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
	}
}
