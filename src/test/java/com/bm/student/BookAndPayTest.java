/*
 * Exercises the course order and payment screens end to end in Robolectric. Each test logs in a
 * fresh student, seeds coupons or orders straight into the stub server's store, and drives the
 * screens by clicking views and dialog buttons. It then checks both what the screens show and how
 * the store's rows changed. Rows the store returns are live maps that the server updates in place,
 * so every read or write of them here is done under a lock on server.store. Answers arrive on the
 * main looper, so any step waiting on the network goes through waitFor or toast rather than
 * asserting at once.
 */
package com.bm.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.bm.student.classinfo.Activity_Pay;
import com.bm.student.classinfo.Activity_QueRenDingDan;
import com.bm.student.classinfo.Activity_YouHuiQuanXuanZhe;
import com.bm.student.gerenzhongxin.ActivityMyDingDan;
import com.bm.student.gerenzhongxin.Activity_SetZhiFuMiMa;
import com.bm.student.netUitil.MD5Manager;
import com.bm.student.uitl.SerializableMap;
import com.bm.student.uitl.StudentInfoManager;
import com.bm.student.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.PayStub;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Confirm a course order, choose a coupon, pay it, set the pay password. */
public class BookAndPayTest extends AppTestBase {
	/**
	 * Creates a coupon through the server's admin "coupon" action and returns the last row of the
	 * "tickets" table, which admin has just appended. The limit acts as the minimum order price: a
	 * coupon with limit "100" fits a 300 order, one with "500" does not, and "0" fits any price.
	 */
	private Map<String, Object> coupon(Map<String, Object> student, String money, String limit) {
		Map<String, String> in = new HashMap<>();
		in.put("s_id", (String) student.get("s_id"));
		in.put("ticket_money", money);
		in.put("ticket_limit", limit);
		server.admin("coupon", in);
		synchronized (server.store) {
			return server.store.table("tickets").get(server.store.table("tickets").size() - 1);
		}
	}

	/** An unpaid order as FirmOrdertURL/CreatOrderURL2 leave it (course-less, so no course's count moves). */
	private Map<String, Object> order(Map<String, Object> student, String type, Object ticket_id) {
		// o_code takes System.nanoTime so that each order a test makes gets its own code. The cash
		// is the price less a 20 coupon, 300.00 - 20 = 280.00, matching the fixed extras that
		// payScreen sends.
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("o_code", "T" + System.nanoTime());
		o.put("o_type", type);
		o.put("s_id", student.get("s_id"));
		o.put("c_id", "0");
		o.put("o_price", "300.00");
		o.put("o_cash", "280.00");
		o.put("ticket_id", ticket_id);
		o.put("o_state", "0");
		o.put("o_paystate", "0");
		synchronized (server.store) {
			// insert assigns the "o_id" key and returns the stored row, and payScreen parses that
			// id as a String.
			return server.store.insert("orders", "o_id", o);
		}
	}

	/** Activity_Pay as the order screens open it, once it has the subsidy and the balance. */
	private Activity_Pay payScreen(Map<String, Object> o, int type) throws Exception {
		// The amounts are fixed extras, not read from the row, so every pay screen built here
		// starts from price 300, cash 280 and coupon 20, whatever order it is given.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Pay.class).putExtra("type", type)
				.putExtra("o_id", Integer.parseInt((String) o.get("o_id"))).putExtra("o_code", (String) o.get("o_code"))
				.putExtra("o_price", 300f).putExtra("o_cash", 280f).putExtra("o_ticket", 20f)
				.putExtra("trade_name", "小学数学提高班").putExtra("trade_info", "星知课程小学数学提高班");
		Activity_Pay pay = Robolectric.buildActivity(Activity_Pay.class, intent).setup().get();
		// fl_1 becomes visible only after both answers are in, so returning earlier would let a
		// test read the amounts or press pay before they are filled in.
		waitFor(() -> pay.findViewById(R.id.fl_1).getVisibility() == View.VISIBLE);
		return pay;
	}

	/**
	 * The lock matters because the server reads and writes these same maps while answering the
	 * screens' requests.
	 */
	private void set(Map<String, Object> row, String key, String value) {
		synchronized (server.store) {
			row.put(key, value);
		}
	}

	/** A dialog button's click runs through the main looper. */
	private static void press(AlertDialog dialog, int which) {
		// performClick alone leaves the work the click posts on the main looper pending; idling
		// runs it before the next assertion.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void toast(String text) throws Exception {
		// The toast appears only when the answer is handled on the main looper, so it is polled
		// rather than read once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Both state fields must agree. A null paytype skips that check for unpaid orders, since
	 * order() never sets o_paytype.
	 */
	private void assertPaid(Map<String, Object> o, String state, String paytype) {
		synchronized (server.store) {
			assertEquals(state, o.get("o_state"));
			assertEquals(state, o.get("o_paystate"));
			if (paytype != null) {
				assertEquals(paytype, o.get("o_paytype"));
			}
		}
	}

	@Test
	public void confirmACourseOrderWithACouponStoresItUnpaidAndOpensPayment() throws Exception {
		Map<String, Object> student = login(RuntimeEnvironment.getApplication());
		// This is the only usable coupon. The 500 minimum of the next one is above the 300 total,
		// and of the two with no minimum, one is marked used and the other expired on 2000-01-01.
		Map<String, Object> fits = coupon(student, "20", "100");
		coupon(student, "50", "500");
		set(coupon(student, "10", "0"), "ticket_use", "1");
		set(coupon(student, "30", "0"), "ticket_time2_str", "2000-01-01");
		// The extras Activity_ClassInfo passes: its CoursesInfoURL record, 1-on-1, 2 lessons of 150.
		Map<String, String> course = new HashMap<>();
		// SerializableMap takes a map of strings, so each column of course 1 is converted with
		// String.valueOf.
		synchronized (server.store) {
			for (Map.Entry<String, Object> e : server.store.find("courses", "c_id", "1").entrySet()) {
				course.put(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		SerializableMap map = new SerializableMap();
		map.setMap(course);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_QueRenDingDan.class).putExtra("map", map)
				.putExtra("classType", 1).putExtra("classCount", 2).putExtra("priece", 150f);
		Activity_QueRenDingDan confirm = Robolectric.buildActivity(Activity_QueRenDingDan.class, intent).setup().get();
		waitFor(() -> text(confirm, R.id.tv_yhnum).length() > 0);
		// Of four coupons, one is unused, valid today and fits 300.
		assertEquals("1张优惠券可使用", text(confirm, R.id.tv_yhnum));
		assertEquals("一对一", text(confirm, R.id.tv_classway));
		// The total is classCount times priece: 2 × 150 = 300.0.
		assertEquals("￥300.0", text(confirm, R.id.tv_zongjia));

		confirm.findViewById(R.id.ll_yh).performClick();
		// Robolectric only records the started intent. The test builds the coupon screen from it
		// and hands that screen's result back to the confirm screen with receiveResult.
		Intent choose = shadowOf(confirm).getNextStartedActivity();
		Activity_YouHuiQuanXuanZhe coupons = Robolectric.buildActivity(Activity_YouHuiQuanXuanZhe.class, choose)
				.setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.lv_yhq);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("￥20.00", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
		row.findViewById(R.id.rb_choose).performClick();
		coupons.findViewById(R.id.tv_ok).performClick();
		shadowOf(confirm).receiveResult(choose, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		// The label switches from the count of usable coupons to the chosen coupon's amount once
		// the result is received.
		assertEquals("您已选着20.0元优惠券", text(confirm, R.id.tv_yhnum));

		// Offline nothing is sent, and the order can be confirmed again once online.
		ConnectivityManager network = (ConnectivityManager) confirm.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be restored after the offline step.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		confirm.findViewById(R.id.ll_tjdd).performClick();
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		// With no active network, confirming shows the "无网络连接" toast instead of sending the order.
		press(offline, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		shadowOf(network).setActiveNetworkInfo(online);
		confirm.findViewById(R.id.ll_tjdd).performClick();
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog object proves that the second tap built a fresh confirm dialog.
		assertNotSame(offline, sure);
		press(sure, DialogInterface.BUTTON_NEGATIVE);
		// The confirm dialog is replaced only when the server's answer brings the success dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != sure);
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> o;
		synchronized (server.store) {
			// The fresh student has just this one order. Its cash is 300 - 20 = 280, o_coursetime
			// is classCount 2, and the coupon stays unused because only payment marks it used.
			o = server.store.find("orders", "s_id", student.get("s_id"));
			assertEquals("300.00", o.get("o_price"));
			assertEquals("280.00", o.get("o_cash"));
			assertEquals(fits.get("ticket_id"), o.get("ticket_id"));
			assertEquals("2", o.get("o_coursetime"));
			assertEquals("0", o.get("o_state"));
			assertEquals("0", fits.get("ticket_use"));
		}
		// Confirming the success dialog opens Activity_Pay for the order just stored.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		Intent pay = shadowOf(confirm).getNextStartedActivity();
		assertEquals(Activity_Pay.class.getName(), pay.getComponent().getClassName());
		assertEquals(o.get("o_code"), pay.getStringExtra("o_code"));
		assertEquals(280f, pay.getFloatExtra("o_cash", 0), 0.001);
	}

	@Test
	public void theChosenCouponStillShowsChosenAfterScrollingAwayAndBack() throws Exception {
		Map<String, Object> student = login(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 12; i++) {
			// Creates twelve coupons worth 1 to 12 yuan with no minimum, so all of them fit and
			// the list is longer than the screen.
			coupon(student, String.valueOf(i), "0");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_YouHuiQuanXuanZhe.class).putExtra("o_price", 300);
		Activity_YouHuiQuanXuanZhe coupons = Robolectric.buildActivity(Activity_YouHuiQuanXuanZhe.class, intent).setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.lv_yhq);
		waitFor(() -> list.getChildCount() > 0);
		// Four rows show: choosing the first, scrolling to the last and back rebinds it into a recycled row.
		list.getChildAt(0).findViewById(R.id.rb_choose).performClick();
		// Scrolling to the last item moves the first row out of view, so its view is reused for
		// another coupon before coming back.
		list.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.rb_choose)).isChecked());
		coupons.findViewById(R.id.tv_ok).performClick();
		// The result carries the chosen coupon's money: 1, the first row's coupon.
		assertEquals(1f, shadowOf(coupons).getResultIntent().getFloatExtra("ticket_money", 0), 0.001);
	}

	@Test
	public void theWalletPaysWithThePayPasswordAndUsesTheCoupon() throws Exception {
		Map<String, Object> student = login(RuntimeEnvironment.getApplication());
		set(student, "money", "500.00");
		Map<String, Object> ticket = coupon(student, "20", "100");
		Map<String, Object> o = order(student, "1", ticket.get("ticket_id"));
		Activity_Pay pay = payScreen(o, 1);
		assertEquals(o.get("o_code"), text(pay, R.id.tv_ddh));
		assertEquals("￥300.0", text(pay, R.id.tv_zongjia));
		assertEquals("￥20.0", text(pay, R.id.tv_yh));
		assertEquals("￥5", text(pay, R.id.tv_bt));
		// The amount to pay is the cash less the server's subsidy: 280 - 5 = 275.0.
		assertEquals("￥275.0", text(pay, R.id.tv_yfje));
		assertEquals("500.00", text(pay, R.id.tv_myMoney));

		// No pay password on the phone yet: the screen offers to set one.
		((CheckBox) pay.findViewById(R.id.cb_pt)).setChecked(true);
		pay.findViewById(R.id.ll_ljzf).performClick();
		// In this dialog the positive button accepts the offer, unlike confirm() in the base
		// class, which uses the negative one.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity_SetZhiFuMiMa.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

		// Set as Activity_SetZhiFuMiMa leaves it: on the phone and on the server, which checks it.
		StudentInfoManager.setS_pay_password(pay, MD5Manager.getMd5Code("123456"));
		set(student, "s_pay_password", MD5Manager.getMd5Code("123456"));
		pay.findViewById(R.id.ll_ljzf).performClick();
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.ed_password)).setText("123456");
		password.findViewById(R.id.btn_ok).performClick();
		// The next screen starts only once the server has answered the wallet payment.
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent orders = shadowOf(pay).getNextStartedActivity();
		assertEquals(ActivityMyDingDan.class.getName(), orders.getComponent().getClassName());
		// Status 2 is the tab that My orders opens on after a course order is paid.
		assertEquals(2, orders.getIntExtra("status", 0));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertPaid(o, "1", "全额");
		synchronized (server.store) {
			// The wallet is charged the payable amount: 500.00 - 275 = 225.00.
			assertEquals("225.00", student.get("money"));
			assertEquals("1", ticket.get("ticket_use"));
		}
	}

	@Test
	public void theWalletRefusesAWrongPayPasswordAndAShortBalance() throws Exception {
		Map<String, Object> student = login(RuntimeEnvironment.getApplication());
		set(student, "money", "300.00");
		Map<String, Object> o = order(student, "1", "0");
		Activity_Pay pay = payScreen(o, 1);
		StudentInfoManager.setS_pay_password(pay, MD5Manager.getMd5Code("123456"));
		set(student, "s_pay_password", MD5Manager.getMd5Code("123456"));
		((CheckBox) pay.findViewById(R.id.cb_pt)).setChecked(true);
		pay.findViewById(R.id.ll_ljzf).performClick();
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.ed_password)).setText("654321");
		password.findViewById(R.id.btn_ok).performClick();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

		// The balance drops after the screen read it: the server refuses.
		set(student, "money", "100.00");
		pay.findViewById(R.id.ll_ljzf).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		((EditText) again.findViewById(R.id.ed_password)).setText("123456");
		again.findViewById(R.id.btn_ok).performClick();
		toast("余额不足");
		// No screen is started, the order stays unpaid and the balance is left untouched.
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertPaid(o, "0", null);
		synchronized (server.store) {
			assertEquals("100.00", student.get("money"));
		}

		// A balance the screen knows to be short is not offered.
		Activity_Pay poorer = payScreen(o, 1);
		poorer.findViewById(R.id.rb_yl).performClick();
		((CheckBox) poorer.findViewById(R.id.cb_pt)).setChecked(true);
		poorer.findViewById(R.id.ll_ljzf).performClick();
		assertEquals("余额不足，请选择一种其他支付方式", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBlockedAccountIsToldSoAndTheScreenIsNotLeftBehindItsLoadingDialog() throws Exception {
		Map<String, Object> student = login(RuntimeEnvironment.getApplication());
		set(student, "s_state", "-1");
		Map<String, Object> o = order(student, "1", "0");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Pay.class).putExtra("type", 1)
				.putExtra("o_id", Integer.parseInt((String) o.get("o_id"))).putExtra("o_code", (String) o.get("o_code"));
		Activity_Pay pay = Robolectric.buildActivity(Activity_Pay.class, intent).setup().get();
		// The blocked state is reported as soon as the screen loads its data, so no click is
		// needed first.
		toast("账号异常");
		// The loading dialog must be dismissed, or it would cover the screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		pay.findViewById(R.id.ll_ljzf).performClick();
		// Once the screen knows the account is blocked, pay is refused on the spot.
		assertEquals("你的账户异常，请联系客服", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alipayAndWechatStandInsAnswerUnpaid() throws Exception {
		Map<String, Object> o = order(login(RuntimeEnvironment.getApplication()), "1", "0");
		Activity_Pay pay = payScreen(o, 1);
		pay.findViewById(R.id.rb_zfb).performClick();
		pay.findViewById(R.id.ll_ljzf).performClick();
		toast("支付失败");

		pay.findViewById(R.id.rb_wx).performClick();
		pay.findViewById(R.id.ll_ljzf).performClick();
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent wechat = shadowOf(pay).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), wechat.getComponent().getClassName());
		WXPayEntryActivity back = Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup().get();
		// The WeChat callback screen reports a cancelled payment and closes itself at once,
		// leaving the order unpaid.
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		assertTrue(back.isFinishing());
		assertPaid(o, "0", null);
	}

	@Test
	public void paidStandInAnswersMarkTheOrderPaid() throws Exception {
		Map<String, Object> student = login(RuntimeEnvironment.getApplication());
		Map<String, Object> course = order(student, "1", "0");
		Map<String, Object> demand = order(student, "2", "0");
		try {
			PayTask.resultStatus = "9000";
			Activity_Pay alipay = payScreen(course, 1);
			alipay.findViewById(R.id.rb_zfb).performClick();
			alipay.findViewById(R.id.ll_ljzf).performClick();
			waitFor(() -> shadowOf(alipay).peekNextStartedActivity() != null);
			assertEquals(2, shadowOf(alipay).getNextStartedActivity().getIntExtra("status", 0));
			assertPaid(course, "1", "支付宝");

			PayStub.errCode = 0;
			// Type 2 marks the payment as one for a demand order.
			Activity_Pay wxpay = payScreen(demand, 2);
			wxpay.findViewById(R.id.rb_wx).performClick();
			wxpay.findViewById(R.id.ll_ljzf).performClick();
			waitFor(() -> shadowOf(wxpay).peekNextStartedActivity() != null);
			// A slow network: the callback screen stays open under its loading dialog until the order's update is answered.
			RequestQueue queue = App.getRequestQueue(wxpay);
			// Stopping the queue holds back the order update that the callback screen sends.
			queue.stop();
			WXPayEntryActivity back = Robolectric
					.buildActivity(WXPayEntryActivity.class, shadowOf(wxpay).getNextStartedActivity()).setup().get();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			assertFalse(back.isFinishing());
			// Restarting the queue lets the held update go through, after which the callback
			// screen dismisses its dialog and moves on.
			queue.start();
			waitFor(() -> shadowOf(back).peekNextStartedActivity() != null);
			// A demand order opens My orders on its tab (status 7).
			assertEquals(7, shadowOf(back).getNextStartedActivity().getIntExtra("status", 0));
			assertFalse(loading.isShowing());
			assertTrue(back.isFinishing());
			// The pay screen closes along with the callback screen, so it is not left behind My
			// orders.
			assertTrue(wxpay.isFinishing());
			assertPaid(demand, "1", "微信");
		} finally {
			// These are the unpaid answers the other tests rely on.
			PayTask.resultStatus = "6001";
			PayStub.errCode = -2;
		}
	}

	@Test
	public void setThePayPassword() throws Exception {
		Map<String, Object> student = login(RuntimeEnvironment.getApplication());
		// Built after login, which put the student in place with account password 123456.
		Activity_SetZhiFuMiMa set = Robolectric.buildActivity(Activity_SetZhiFuMiMa.class).setup().get();
		((EditText) set.findViewById(R.id.ed_pwd)).setText("123456");
		((EditText) set.findViewById(R.id.ed_paypwd)).setText("246810");
		((EditText) set.findViewById(R.id.ed_sure)).setText("246810");
		set.findViewById(R.id.btn_ok).performClick();
		waitFor(set::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// The pay password is stored as its MD5 hash, both on the phone and on the server row.
		assertEquals(MD5Manager.getMd5Code("246810"), StudentInfoManager.getS_pay_password(set));
		synchronized (server.store) {
			assertEquals(MD5Manager.getMd5Code("246810"), student.get("s_pay_password"));
		}
	}

	@Test
	public void thePayPasswordScreenRefusesBadEntriesAndAWrongAccountPassword() throws Exception {
		login(RuntimeEnvironment.getApplication());
		Activity_SetZhiFuMiMa set = Robolectric.buildActivity(Activity_SetZhiFuMiMa.class).setup().get();
		// The cases are an empty account password, a five-digit pay password and a confirmation
		// that does not match. Each one is refused with an immediate toast.
		String[][] cases = { { "", "246810", "246810", "请输入账号密码" }, { "123456", "24681", "24681", "支付密码为6位数字" },
				{ "123456", "246810", "246811", "两次输入的支付密码不相同" } };
		for (String[] c : cases) {
			((EditText) set.findViewById(R.id.ed_pwd)).setText(c[0]);
			((EditText) set.findViewById(R.id.ed_paypwd)).setText(c[1]);
			((EditText) set.findViewById(R.id.ed_sure)).setText(c[2]);
			set.findViewById(R.id.btn_ok).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		((EditText) set.findViewById(R.id.ed_pwd)).setText("wrong1");
		((EditText) set.findViewById(R.id.ed_sure)).setText("246810");
		// After the last case, ed_paypwd still holds 246810 and ed_sure is reset to match, so only
		// the account password is wrong, and the server refuses it.
		set.findViewById(R.id.btn_ok).performClick();
		toast("账号密码错误");
		// After the refusal the phone still has no pay password and the screen stays open.
		assertEquals("", StudentInfoManager.getS_pay_password(set));
		assertTrue(!set.isFinishing());
	}
}
