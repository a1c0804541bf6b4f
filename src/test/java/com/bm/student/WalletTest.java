/*
 * Drives the student center's money and information screens against the base class's server:
 * wallet balance, recharge by Alipay and WeChat, recharge records, coupons, points, invitations,
 * notices and guides. Each test logs in a new student, keeps the store's record of that student in
 * the student field, and edits server.store directly under its lock to set up data. Screens are
 * followed through started, which takes each started intent, checks its class and builds that
 * activity, while network loads are awaited with waitFor. Payment outcomes come from the static
 * PayTask.resultStatus and PayStub.errCode, which the recharge test sets back afterwards.
 */
package com.bm.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bm.student.gerenzhongxin.Activity_CaoZuoLiuCheng;
import com.bm.student.gerenzhongxin.Activity_CongZhiJiLu;
import com.bm.student.gerenzhongxin.Activity_SetZhiFuMiMa;
import com.bm.student.gerenzhongxin.Activity_Wallet;
import com.bm.student.gerenzhongxin.Activity_Web;
import com.bm.student.gerenzhongxin.Activity_Web_LiuCheng;
import com.bm.student.gerenzhongxin.Activity_Web_TongZhi;
import com.bm.student.gerenzhongxin.Activity_WoDeXueFen;
import com.bm.student.gerenzhongxin.Activity_WoDeYaoQing;
import com.bm.student.gerenzhongxin.Activity_WoDeYouHuiQuan;
import com.bm.student.gerenzhongxin.Activity_XiTongTongZhi;
import com.bm.student.gerenzhongxin.Activity_XueFenmingxi;
import com.bm.student.gerenzhongxin.Activity_YHQshuoming;
import com.bm.student.gerenzhongxin.Activity_YuEChongZhi;
import com.bm.student.netUitil.URLManager;
import com.bm.student.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.PayStub;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;

public class WalletTest extends AppTestBase {
	/**
	 * True once the most recent dialog is no longer showing, which the tests take to mean that the
	 * screen's load has finished.
	 */
	private static final BooleanSupplier LOADED = () -> !ShadowDialog.getLatestDialog().isShowing();
	/**
	 * The server store's own record for the logged-in student: the tests change it in place and
	 * expect the server's answers to follow.
	 */
	private Map<String, Object> student;

	@Test
	public void walletShowsTheBalanceOnEveryResumeAndOpensItsRows() throws Exception {
		MainActivity main = center();
		main.findViewById(R.id.lyWdqb).performClick();
		ActivityController<Activity_Wallet> wallet = started(main, Activity_Wallet.class);
		TextView money = (TextView) wallet.get().findViewById(R.id.tv_myMoney);
		waitFor(LOADED);
		assertEquals("0.00元", money.getText().toString());
		// Store edits are made while holding the store's lock.
		synchronized (server.store) {
			student.put("money", "120.50");
		}
		// A pause and resume alone must fetch the balance again, and 120.50 then shows with the 元
		// suffix.
		wallet.pause().resume();
		waitFor(() -> "120.50元".equals(money.getText().toString()));

		// rows and opened are parallel arrays: each click must start the class at the same index,
		// and getNextStartedActivity consumes that intent before the next click.
		int[] rows = { R.id.ll_yuechongzhi, R.id.ll_youhuiquan, R.id.ll_setzhifumima, R.id.ll_congzhijilu };
		Class<?>[] opened = { Activity_YuEChongZhi.class, Activity_WoDeYouHuiQuan.class, Activity_SetZhiFuMiMa.class,
				Activity_CongZhiJiLu.class };
		for (int i = 0; i < rows.length; i++) {
			wallet.get().findViewById(rows[i]).performClick();
			assertEquals(opened[i].getName(), shadowOf(wallet.get()).getNextStartedActivity().getComponent().getClassName());
		}
		wallet.get().findViewById(R.id.tv_cant).performClick();
		Activity web = started(wallet.get(), Activity_Web.class).get();
		assertEquals("不能提现", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		// The cannot-withdraw text is web page 1.
		assertShows(web, 1, "不能提现");
	}

	@Test
	public void aPaidRechargeCreditsItsTierAndWritesARecord() throws Exception {
		student = login(RuntimeEnvironment.getApplication());
		ActivityController<Activity_Wallet> wallet = Robolectric.buildActivity(Activity_Wallet.class).setup();
		try {
			// 9000 makes the Alipay PayTask report success; the finally block sets 6001 and the
			// WeChat cancel code back, so other tests see unpaid results.
			PayTask.resultStatus = "9000";
			Activity alipay = recharge(wallet.get(), R.id.rb_500, R.id.rb_zfb);
			// The recharge screen finishes itself after a paid Alipay order.
			waitFor(alipay::isFinishing);
			assertEquals("充值成功", ShadowToast.getTextOfLatestToast());

			// WeChat: the server's prepay answer, then WeChat calls WXPayEntryActivity back, which tops up.
			PayStub.errCode = BaseResp.ErrCode.ERR_OK;
			Activity wechat = recharge(wallet.get(), R.id.rb_1000, R.id.rb_wx);
			// The recharge screen starts WXPayEntryActivity once the server's prepay answer has
			// reached it, and started then runs that callback screen.
			waitFor(() -> shadowOf(wechat).peekNextStartedActivity() != null);
			started(wechat, WXPayEntryActivity.class);
			waitFor(wechat::isFinishing);
			assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		} finally {
			PayTask.resultStatus = "6001";
			PayStub.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		}
		wallet.pause().resume();
		TextView money = (TextView) wallet.get().findViewById(R.id.tv_myMoney);
		// 500 plus 1000 from the two paid tiers gives 1500.00 on a balance that started at 0.00.
		waitFor(() -> "1500.00元".equals(money.getText().toString()));
		// There is one record per payment, with Alipay's first, each holding a two-decimal amount
		// and the name of the payment method.
		List<Map<String, Object>> records = server.store.where("recharges", "s_id", student.get("s_id"));
		assertEquals("500.00 支付宝支付", records.get(0).get("r_amount") + " " + records.get(0).get("r_source"));
		assertEquals("1000.00 微信支付", records.get(1).get("r_amount") + " " + records.get(1).get("r_source"));
	}

	@Test
	public void anUnpaidRechargeLeavesTheBalanceAndABlockedAccountCannotRecharge() throws Exception {
		student = login(RuntimeEnvironment.getApplication());
		Activity wallet = Robolectric.buildActivity(Activity_Wallet.class).setup().get();
		// Without the success code set, the Alipay attempt fails and only the 支付失败 toast follows.
		Activity screen = recharge(wallet, R.id.rb_200, R.id.rb_zfb);
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		screen.findViewById(R.id.rb_wx).performClick();
		screen.findViewById(R.id.ll_ljcz).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		started(screen, WXPayEntryActivity.class);
		// The WeChat callback with the cancel error code shows the 取消支付 toast.
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		// After a further second on the looper the screen is still open, the record still holds
		// 0.00 and no recharge row exists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(screen.isFinishing());
		assertEquals("0.00", student.get("money"));
		assertTrue(server.store.where("recharges", "s_id", student.get("s_id")).isEmpty());

		synchronized (server.store) {
			// An s_state of -1 marks the account as blocked: the recharge is refused with a toast
			// and the screen stays open.
			student.put("s_state", "-1");
		}
		Activity blocked = recharge(wallet, R.id.rb_200, R.id.rb_zfb);
		assertEquals("你的账户存在异常", ShadowToast.getTextOfLatestToast());
		assertFalse(blocked.isFinishing());
	}

	@Test
	public void rechargeRecordsArePagedNewestFirst() throws Exception {
		student = login(RuntimeEnvironment.getApplication());
		synchronized (server.store) {
			// Eleven records are inserted: ten of 200.00 and a last one of 1000.00 with the latest
			// time, so newest-first order puts the 1000.00 row at the top.
			for (int i = 0; i < 11; i++) {
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("s_id", student.get("s_id"));
				r.put("r_amount", i < 10 ? "200.00" : "1000.00");
				r.put("r_time_str", "2025-03-" + (10 + i) + " 10:00");
				server.store.insert("recharges", "r_id", r);
			}
		}
		Activity wallet = Robolectric.buildActivity(Activity_Wallet.class).setup().get();
		wallet.findViewById(R.id.ll_congzhijilu).performClick();
		ListView list = (ListView) started(wallet, Activity_CongZhiJiLu.class).get().findViewById(R.id.lv_congzhijilu);
		waitFor(() -> list.getAdapter() != null);
		// The first page holds 10 rows; one load more brings the eleventh, and a second load more
		// finds nothing and shows a toast instead of adding rows.
		assertEquals(10, rows(list).getCount());
		View first = rows(list).getView(0, null, list);
		assertEquals("+1000.00", ((TextView) first.findViewById(R.id.tv_money)).getText().toString());
		assertEquals("2025-03-20 10:00", ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
		loadMore(list);
		waitFor(() -> rows(list).getCount() == 11);
		loadMore(list);
		waitFor(() -> "暂无充值记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows(list).getCount());
	}

	@Test
	public void couponsShowValueDatesAndUseAndTheExplanationOpens() throws Exception {
		student = login(RuntimeEnvironment.getApplication());
		synchronized (server.store) {
			// Two coupons are inserted, one unused (0) and one used (1); their row order is not
			// fixed, so both orders of the use labels are accepted below.
			for (String use : new String[] { "0", "1" }) {
				Map<String, Object> t = new LinkedHashMap<>();
				t.put("s_id", student.get("s_id"));
				t.put("ticket_money", "20.00");
				t.put("ticket_limit", "100");
				t.put("ticket_time1_str", "2025-01-01");
				t.put("ticket_time2_str", "2025-12-31");
				t.put("ticket_use", use);
				server.store.insert("tickets", "ticket_id", t);
			}
		}
		Activity wallet = Robolectric.buildActivity(Activity_Wallet.class).setup().get();
		wallet.findViewById(R.id.ll_youhuiquan).performClick();
		Activity coupons = started(wallet, Activity_WoDeYouHuiQuan.class).get();
		ListView list = (ListView) coupons.findViewById(R.id.lv_yh);
		waitFor(() -> list.getAdapter() != null);
		// tv_num shows how many coupons the student has.
		assertEquals("2", ((TextView) coupons.findViewById(R.id.tv_num)).getText().toString());
		String uses = "";
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals("￥20.00", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
			// The date range is the two dates joined by a hyphen.
			assertEquals("2025-01-01-2025-12-31", ((TextView) row.findViewById(R.id.tv_timetotime)).getText().toString());
			uses += ((TextView) row.findViewById(R.id.tv_use)).getText();
		}
		assertTrue(uses.equals("未使用已使用") || uses.equals("已使用未使用"));
		coupons.findViewById(R.id.ll_sm).performClick();
		started(coupons, Activity_YHQshuoming.class);
	}

	@Test
	public void pointsShowTheTotalItsPagesAndThePagedDetails() throws Exception {
		MainActivity main = center();
		// Eleven grants of 10 points through the server's admin call make a 110-point total; only
		// the last grant has a different source, and it is listed first.
		for (int i = 0; i < 11; i++) {
			Map<String, String> give = new HashMap<>();
			give.put("s_id", (String) student.get("s_id"));
			give.put("sp_source", i < 10 ? "完成课程" : "评价课程");
			give.put("sp_points", "10");
			server.admin("givePoints", give);
		}
		main.findViewById(R.id.lyWdxf).performClick();
		Activity points = started(main, Activity_WoDeXueFen.class).get();
		// sv_1 becomes visible once the points answer has been shown.
		waitFor(() -> points.findViewById(R.id.sv_1).getVisibility() == View.VISIBLE);
		assertEquals("110分", ((TextView) points.findViewById(R.id.tv_credits)).getText().toString());
		points.findViewById(R.id.ll_whats).performClick();
		// The two explanation rows open web pages 2 and 3.
		assertShows(started(points, Activity_Web.class).get(), 2, "学分是什么");
		points.findViewById(R.id.ll_how).performClick();
		assertShows(started(points, Activity_Web.class).get(), 3, "如何获取学分");

		points.findViewById(R.id.tv_mx).performClick();
		ListView list = (ListView) started(points, Activity_XueFenmingxi.class).get().findViewById(R.id.lv_xuefen);
		// Details are paged 10 at a time, like the recharge records.
		waitFor(() -> rows(list).getCount() == 10);
		View first = rows(list).getView(0, null, list);
		assertEquals("评价课程", ((TextView) first.findViewById(R.id.tv_source)).getText().toString());
		assertEquals("+10分", ((TextView) first.findViewById(R.id.tv_points)).getText().toString());
		loadMore(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> rows(list).getCount() == 11);
	}

	@Test
	public void invitationsListTheStudentsWhoRegisteredWithThisMobile() throws Exception {
		MainActivity main = center();
		synchronized (server.store) {
			// Two new students name this student's mobile and one names another number, so the
			// list must hold two rows, with the first-created student first.
			Accounts.newStudent(server.store, "13912340001", "x", (String) student.get("s_mobile")).put("s_name", "小明");
			Accounts.newStudent(server.store, "13912340002", "x", (String) student.get("s_mobile"));
			Accounts.newStudent(server.store, "13912340003", "x", "13800000000");
		}
		main.findViewById(R.id.lyWdyq).performClick();
		ListView list = (ListView) started(main, Activity_WoDeYaoQing.class).get().findViewById(R.id.lv_yaoqing);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("13912340001", ((TextView) row.findViewById(R.id.tv_mobile)).getText().toString());
		assertEquals("小明", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void noticesAndGuidesListTheirTextsAndOpenTheirPages() throws Exception {
		MainActivity main = center();
		main.findViewById(R.id.lyXttz).performClick();
		Activity noticeList = started(main, Activity_XiTongTongZhi.class).get();
		ListView notices = (ListView) noticeList.findViewById(R.id.lv_tz);
		waitFor(() -> notices.getAdapter() != null);
		// Two notices are listed; clicking position 1 opens Activity_Web_TongZhi on page 5, whose
		// text holds that row's title.
		assertEquals(2, notices.getAdapter().getCount());
		View row = notices.getAdapter().getView(1, null, notices);
		assertEquals("春节放假通知", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		notices.performItemClick(row, 1, 0);
		assertShows(started(noticeList, Activity_Web_TongZhi.class).get(), 5, "春节放假通知");

		main.findViewById(R.id.lyCzlc).performClick();
		Activity guideList = started(main, Activity_CaoZuoLiuCheng.class).get();
		ListView guides = (ListView) guideList.findViewById(R.id.lv_lc);
		waitFor(() -> guides.getAdapter() != null);
		// The second guide opens Activity_Web_LiuCheng on page 8.
		assertEquals(2, guides.getAdapter().getCount());
		guides.performItemClick(guides.getAdapter().getView(1, null, guides), 1, 0);
		assertShows(started(guideList, Activity_Web_LiuCheng.class).get(), 8, "如何发布培训需求");
	}

	/** The 学生中心 tab of a new logged-in student. */
	private MainActivity center() {
		// Logs in, opens MainActivity and clicks tab index 2; idling the looper lets the tab
		// change finish before the caller looks for its rows.
		student = login(RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Opens the recharge screen from the wallet, waits for the account's status, picks tier and way and pays. */
	private static Activity recharge(Activity wallet, int tier, int way) throws Exception {
		// Waiting for LOADED before choosing makes the clicks land after the account status has
		// arrived.
		wallet.findViewById(R.id.ll_yuechongzhi).performClick();
		Activity screen = started(wallet, Activity_YuEChongZhi.class).get();
		waitFor(LOADED);
		screen.findViewById(tier).performClick();
		screen.findViewById(way).performClick();
		screen.findViewById(R.id.ll_ljcz).performClick();
		return screen;
	}

	/** The activity the screen started last, built, after checking its class. */
	private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		// Takes and removes the next started intent, so two calls read two different starts; the
		// built activity gets that intent and its extras.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static ListAdapter rows(ListView list) {
		// The list wraps the screen's adapter with its header and footer, so counts and rows are
		// read from the wrapped adapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static void loadMore(ListView list) {
		// A footer click is the load-more trigger, the same one RulesTest uses on XListView.
		list.findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** The web screen loads TextURL2 + n_id, and the server's page there is the text of that title. */
	private static void assertShows(Activity web, int n_id, String title) throws Exception {
		// For n_id 5 the expected URL is TextURL2 followed by 5; the page is then fetched over a
		// real connection and must contain the title.
		String url = URLManager.TextURL2 + n_id;
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains(title));
	}
}
