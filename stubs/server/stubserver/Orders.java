/*
 * Part of the backend stand-in (see StubServer): booking a course, coupons, the wallet's balance,
 * paying an order (course or demand order) and the pay password. The platform issues coupons by
 * the admin call "coupon".
 */
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

class Orders {
	/** The WeChat merchant's ids and API key, as the app's wxpay names them. */
	static final String WX_APP = "YOUR_WECHAT_APP_ID", WX_PARTNER = "YOUR_PARTNER_ID", WX_KEY = "YOUR_API_KEY";

	static void register(StubServer s) {
		Store store = s.store;
		// The platform gives a student a coupon: ticket_money off an order of at least ticket_limit.
		s.admin("coupon", in -> {
			Map<String, Object> t = new LinkedHashMap<>();
			t.put("s_id", Accounts.student(store, in.get("s_id")).get("s_id"));
			t.put("ticket_money", yuan(in.get("ticket_money")));
			t.put("ticket_limit", yuan(in.getOrDefault("ticket_limit", "0")));
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			t.put("ticket_time1_str", in.getOrDefault("ticket_time1_str", day.format(new Date())));
			t.put("ticket_time2_str", in.getOrDefault("ticket_time2_str",
					day.format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000))));
			t.put("ticket_use", "0");
			return store.insert("tickets", "ticket_id", t);
		});
		// With o_price: the unused coupons, valid today, that fit an order of that price; without: all the student's.
		// The coupon lists show ticket_use as it comes, so it goes out as text.
		s.api("StudentCouponList", in -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> t : store.where("tickets", "s_id", in.get("s_id"))) {
				if (in.get("o_price") == null || "0".equals(t.get("ticket_use")) && current(t)
						&& num(t.get("ticket_limit")) <= num(in.get("o_price"))) {
					Map<String, Object> row = Store.copy(t, "ticket_id", "ticket_money", "ticket_time1_str", "ticket_time2_str");
					row.put("ticket_use", "0".equals(t.get("ticket_use")) ? "未使用" : "已使用");
					out.add(row);
				}
			}
			return out;
		});
		s.api("FirmOrdertURL", in -> {
			Map<String, Object> student = Accounts.student(store, in.get("s_id"));
			Map<String, Object> course = store.find("courses", "c_id", in.get("c_id"));
			if (course == null || !"1".equals(course.get("c_state"))) {
				throw new StubServer.Refused("课程已下架");
			}
			double price = num(in.get("o_price"));
			Map<String, Object> ticket = ticket(store, in.get("ticket_id"), student, price);
			double off = ticket == null ? 0 : num(ticket.get("ticket_money"));
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("o_code", "");
			o.put("o_type", "1");
			o.put("s_id", student.get("s_id"));
			o.put("t_id", course.get("t_id"));
			o.put("c_id", course.get("c_id"));
			o.put("d_id", "0");
			o.put("o_price", yuan(price));
			o.put("o_cash", yuan(price - off));
			o.put("o_ticket", yuan(off));
			o.put("ticket_id", ticket == null ? "0" : ticket.get("ticket_id"));
			o.put("o_actual", "0.00");
			o.put("o_paytype", "");
			for (String key : new String[] { "o_visittype", "o_node", "o_address", "o_coursetime", "o_note1", "o_sname",
					"o_smobile" }) {
				o.put(key, in.get(key));
			}
			o.put("o_pricesingle", yuan(in.get("o_pricesingle")));
			o.put("o_state", "0");
			o.put("o_paystate", "0");
			o.put("o_createtime", String.valueOf(System.currentTimeMillis()));
			store.insert("orders", "o_id", o);
			o.put("o_code", code(o));
			return new StubServer.Ok("下单成功", Store.copy(o, "o_id", "o_code"));
		});
		s.api("StudentStatus", in -> {
			Map<String, Object> status = new LinkedHashMap<>();
			status.put("type", "-1".equals(Accounts.student(store, in.get("s_id")).get("s_state")) ? -1 : 1);
			status.put("bt", Store.copy(store.find("config", "config_name", "bt"), "config_describe"));
			return status;
		});
		s.api("MyMoney", in -> Store.copy(Accounts.student(store, in.get("s_id")), "money"));
		// Pays an unpaid order of either type: o_actual is the part taken from the wallet, the rest
		// was paid by Alipay or WeChat; the order's coupon is used up. A wallet part needs the pay
		// password (s_pay_password, the MD5 MyPayPasswordUpdate stored).
		s.api("FirmOrderPaytURL", in -> {
			Map<String, Object> o = store.find("orders", "o_id", in.get("o_id"));
			if (o == null || !String.valueOf(o.get("o_code")).equals(in.get("o_code"))) {
				throw new StubServer.Refused("订单不存在");
			}
			if (!"0".equals(o.get("o_state"))) {
				throw new StubServer.Refused("该订单不能支付");
			}
			Map<String, Object> student = Accounts.student(store, o.get("s_id"));
			double wallet = num(in.get("o_actual"));
			if (wallet < 0) {
				throw new StubServer.Refused("金额错误");
			}
			Object payPassword = student.get("s_pay_password");
			if (wallet > 0 && (payPassword == null || "".equals(payPassword) || !payPassword.equals(in.get("s_pay_password")))) {
				throw new StubServer.Refused("支付密码错误");
			}
			if (wallet > num(student.get("money")) + 0.001) {
				throw new StubServer.Refused("余额不足");
			}
			Map<String, Object> ticket = store.find("tickets", "ticket_id", o.get("ticket_id"));
			if (ticket != null && !"0".equals(ticket.get("ticket_use"))) {
				throw new StubServer.Refused("优惠券已使用");
			}
			if (ticket != null) {
				ticket.put("ticket_use", "1");
			}
			student.put("money", yuan(num(student.get("money")) - wallet));
			o.put("o_actual", yuan(wallet));
			o.put("o_paytype", in.get("o_paytype"));
			o.put("o_state", "1");
			o.put("o_paystate", "1");
			return new StubServer.Ok("支付成功", "");
		});
		// WeChat's unified order: a prepay id for `cash` fen, signed as the app's PayReq needs.
		s.api("WxpayuRL", in -> {
			if (!in.getOrDefault("cash", "").matches("[1-9][0-9]*")) {
				throw new StubServer.Refused("金额错误");
			}
			Map<String, Object> pay = new LinkedHashMap<>();
			pay.put("prepayId", "wx" + System.currentTimeMillis());
			pay.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
			pay.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
			pay.put("sign", md5("appid=" + WX_APP + "&noncestr=" + pay.get("nonceStr") + "&package=Sign=WXPay&partnerid="
					+ WX_PARTNER + "&prepayid=" + pay.get("prepayId") + "&timestamp=" + pay.get("timeStamp") + "&key="
					+ WX_KEY).toUpperCase());
			return pay;
		});
		s.api("MyPayPasswordUpdate", in -> {
			Map<String, Object> student = Accounts.student(store, in.get("s_id"));
			if (!String.valueOf(student.get("s_password")).equals(in.get("s_password"))) {
				throw new StubServer.Refused("账号密码错误");
			}
			student.put("s_pay_password", in.get("s_pay_password"));
			return new StubServer.Ok("设置成功", "");
		});
	}


	/** The chosen coupon (null for "0"): the student's own, unused, valid today, and fitting the price. */
	static Map<String, Object> ticket(Store store, String ticket_id, Map<String, Object> student, double price)
			throws StubServer.Refused {
		if (ticket_id == null || "0".equals(ticket_id)) {
			return null;
		}
		Map<String, Object> t = store.find("tickets", "ticket_id", ticket_id);
		if (t == null || !t.get("s_id").equals(student.get("s_id")) || !"0".equals(t.get("ticket_use"))
				|| !current(t) || num(t.get("ticket_limit")) > price) {
			throw new StubServer.Refused("优惠券不可用");
		}
		return t;
	}

	/** Whether today lies within the coupon's days of use. */
	static boolean current(Map<String, Object> t) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return today.compareTo(String.valueOf(t.get("ticket_time1_str"))) >= 0
				&& today.compareTo(String.valueOf(t.get("ticket_time2_str"))) <= 0;
	}

	/** An order's number: its day and id. */
	static String code(Map<String, Object> o) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", Integer.parseInt((String) o.get("o_id")));
	}

	static double num(Object text) {
		return Double.parseDouble(String.valueOf(text));
	}

	static String yuan(Object amount) {
		return String.format(Locale.US, "%.2f", amount instanceof Double ? (Double) amount : num(amount));
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
