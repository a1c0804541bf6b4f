/*
 * Tests the student's order list against the test server's in-memory store. Each test logs in,
 * seeds orders straight into server.store with order(), opens ActivityMyDingDan on a status tab
 * and reads the rows back as "code status" strings through rows(). The tests cover paying,
 * cancelling and ending class from row buttons, refusals after the stored state changes under a
 * loaded list, offline tab switching, reviews, detail screens, tab filtering and a paging timeout.
 * Seeding and state edits lock server.store, so they are not interleaved with requests the server
 * answers; holding that lock also delays an answer on purpose.
 */
package com.bm.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bm.student.classinfo.Activity_ClassInfo;
import com.bm.student.classinfo.Activity_Pay;
import com.bm.student.gerenzhongxin.ActivityMyDingDan;
import com.bm.student.gerenzhongxin.Activity_DDPingJia;
import com.bm.student.gerenzhongxin.Activity_KCDDInfo;
import com.bm.student.gerenzhongxin.Activity_PXDDInfo;
import com.bm.student.gerenzhongxin.Activity_WoDePingJia;
import com.bm.student.netUitil.URLManager;
import com.bm.student.uitl.SerializableMap;
import com.bm.student.uitl.StringUtil;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyOrdersTest extends AppTestBase {
	/**
	 * Set by login at the start of every test; order() reads s_id and s_mobile from it, so it must
	 * be assigned before any order is seeded.
	 */
	private Map<String, Object> student;

	@Test
	public void myOrdersPaysCancelsAndEndsTheClassOfCourseOrders() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		student = login(context);
		// order(type, state, paystate): type 1 is a course order and 2 a demand order. State 0
		// with paystate 0 shows as 待付款, and state 1 with paystate 1 shows as 进行中.
		Map<String, Object> unpaid = order("1", "0", "0");
		Map<String, Object> paid = order("1", "1", "1");
		// Set before MainActivity is built so the value is in effect when the activity sets up and
		// lyWddd is clicked.
		StringUtil.fragment = 3;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lyWddd).performClick();
		ActivityMyDingDan activity = Robolectric.buildActivity(ActivityMyDingDan.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_dd);
		waitFor(() -> rows(list).size() == 2);
		// The paid order, inserted later, is listed first, so row 0 is the paid order and row 1
		// the unpaid one in the steps below.
		assertEquals(Arrays.asList(paid.get("o_code") + " 进行中", unpaid.get("o_code") + " 待付款"), rows(list));

		row(list, 1).findViewById(R.id.tv_paynow).performClick();
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity_Pay.class.getName(), pay.getComponent().getClassName());
		// o_id is stored as a string but reaches the pay screen as an int extra; type 1 marks a
		// course order and 300 is the seeded price 300.00.
		assertEquals(Integer.parseInt((String) unpaid.get("o_id")), pay.getIntExtra("o_id", 0));
		assertEquals(1, pay.getIntExtra("type", 0));
		assertEquals(300f, pay.getFloatExtra("o_price", 0), 0);

		row(list, 1).findViewById(R.id.tv_cancle).performClick();
		confirm();
		// Cancelling keeps the row on this tab and only changes its status to 已取消.
		waitFor(() -> rows(list).contains(unpaid.get("o_code") + " 已取消"));
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());

		row(list, 0).findViewById(R.id.tv_classover).performClick();
		assertEquals("确认后老师将收到付款，是否确认", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		// Ending class switches the screen to the 待评价 tab, which then lists only the paid order.
		waitFor(() -> ((RadioButton) activity.findViewById(R.id.rb_readyeva)).isChecked()
				&& rows(list).equals(Arrays.asList(paid.get("o_code") + " 待评价")));
		assertEquals("恭喜完成课程,请评价", ShadowToast.getTextOfLatestToast());
		// The maps returned by order() are the stored rows themselves, so the server's updates
		// appear in them: the cancelled order is now state 4 and the ended one state 2.
		assertEquals("4", unpaid.get("o_state"));
		assertEquals("2", paid.get("o_state"));
	}

	@Test
	public void aRefusedCancelOrClassOverClosesItsDialogAndSaysWhy() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		student = login(context);
		Map<String, Object> unpaid = order("1", "0", "0");
		Map<String, Object> paid = order("1", "1", "1");
		ActivityMyDingDan activity = myOrders(context, 0);
		ListView list = (ListView) activity.findViewById(R.id.lv_dd);
		waitFor(() -> rows(list).size() == 2);
		// Since the list was loaded, the unpaid order was paid and the going one's class ended.
		synchronized (server.store) {
			// The list still shows the old states, so the buttons tapped next are the ones drawn
			// for the previous states; the server must refuse them against the new ones.
			unpaid.put("o_state", "1");
			unpaid.put("o_paystate", "1");
			paid.put("o_state", "2");
		}
		row(list, 1).findViewById(R.id.tv_cancle).performClick();
		confirm();
		// The server's refusal arrives as a toast, and the confirmation dialog must be closed, not
		// left open.
		waitFor(() -> "只能取消未付款的订单".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		row(list, 0).findViewById(R.id.tv_classover).performClick();
		confirm();
		waitFor(() -> "只能确认进行中的订单".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tapsBesideTheOrdersAndTheOtherTypeOfflineLeaveTheListWorking() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		student = login(context);
		Map<String, Object> course = order("1", "1", "1");
		Map<String, Object> demand = order("2", "1", "1");
		ActivityMyDingDan activity = myOrders(context, 0);
		ListView list = (ListView) activity.findViewById(R.id.lv_dd);
		// Only the course order is listed on the default tab; the demand order belongs to the 培训订单
		// tab.
		waitFor(() -> rows(list).size() == 1);
		// The header and the load-more footer are no orders.
		list.performItemClick(null, 0, 0);
		// getCount includes the header and footer, so the last position is the load-more footer.
		list.performItemClick(null, list.getCount() - 1, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Offline, 培训订单 leaves the course orders shown, and a tap on one opens nothing.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved so it can be restored later in the test.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.findViewById(R.id.rb_pxdd).performClick();
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(course.get("o_code") + " 进行中"), rows(list));
		// Position 1 is the first order, because position 0 is the header.
		list.performItemClick(row(list, 0), 1, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Online again, the same tap loads the demand orders.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		activity.findViewById(R.id.rb_pxdd).performClick();
		waitFor(() -> rows(list).equals(Arrays.asList(demand.get("o_code") + " 进行中")));
	}

	@Test
	public void aReviewFromTheListMovesTheOrderToDoneAndShowsInMyReviews() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		student = login(context);
		// Demand rows are named level-spec from these cached lists, so the caches must be filled
		// before the list loads; here level 1 and spec 1 show as 小学-数学.
		cacheLevelsAndSpecs(context);
		// State 2 with paystate 1 is a class that is over and waits for a review.
		Map<String, Object> course = order("1", "2", "1");
		Map<String, Object> demand = order("2", "2", "1");
		// Demand orders, tab 待评价: the status other screens pass.
		ActivityMyDingDan activity = myOrders(context, 8);
		ListView list = (ListView) activity.findViewById(R.id.lv_dd);
		waitFor(() -> rows(list).size() == 1);
		assertEquals("小学-数学", ((TextView) row(list, 0).findViewById(R.id.tv_cname)).getText().toString());
		row(list, 0).findViewById(R.id.tv_evanow).performClick();
		// The review screen is started for a result, so its intent is taken from the for-result
		// queue and is later returned through receiveResult.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		Activity_DDPingJia review = Robolectric.buildActivity(Activity_DDPingJia.class, intent).setup().get();
		review.findViewById(R.id.btn_ok).performClick();
		// An empty review is rejected with a toast and the screen stays open.
		assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
		((RatingBar) review.findViewById(R.id.rB)).setRating(4);
		((EditText) review.findViewById(R.id.ed_eva)).setText("讲得清楚");
		review.findViewById(R.id.btn_ok).performClick();
		waitFor(review::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
		// The server moved the demand order to state 3, the state the 已完成 tab lists.
		assertEquals("3", demand.get("o_state"));
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		// The tab is checked at once; its list comes with the answer.
		waitFor(() -> ((RadioButton) activity.findViewById(R.id.rb_ok)).isChecked()
				&& rows(list).equals(Arrays.asList(demand.get("o_code") + " 已完成")));

		// A second review of the same order, and one before class over, are refused.
		Map<String, Object> going = order("1", "1", "1");
		// demand is already reviewed (state 3) and going is still state 1, so both get the same
		// refusal; the toast is reset so each iteration waits for its own message.
		for (Map<String, Object> o : Arrays.asList(demand, going)) {
			SerializableMap order = new SerializableMap();
			// The review screen takes the order as a SerializableMap of strings, so every stored
			// value is converted to a String first.
			order.setMap(strings(o));
			Intent again = new Intent(context, Activity_DDPingJia.class).putExtra("order", order);
			Activity_DDPingJia refused = Robolectric.buildActivity(Activity_DDPingJia.class, again).setup().get();
			((EditText) refused.findViewById(R.id.ed_eva)).setText("再评");
			refused.findViewById(R.id.btn_ok).performClick();
			waitFor(() -> "只能评价已完课且未评价的订单".equals(ShadowToast.getTextOfLatestToast()));
			ShadowToast.reset();
		}

		// My reviews: the course order reviewed too, newest first, course and demand rows told apart.
		call(URLManager.StudentOrderCommentURL, "{o_id:\"" + course.get("o_id") + "\",o_code:\"" + course.get("o_code")
				+ "\",s_id:\"" + student.get("s_id") + "\",s_comment:\"很好\",s_point:\"5\"}");
		// The demand's review was written at 15:30, shown on the 24-hour clock.
		server.store.find("comments", "o_id", demand.get("o_id")).put("s_time",
				String.valueOf(new GregorianCalendar(2024, 0, 2, 15, 30).getTimeInMillis()));
		// The course order's review went through call() after the demand's; the newest-first list
		// puts it in row 0.
		Activity_WoDePingJia mine = Robolectric.buildActivity(Activity_WoDePingJia.class).setup().get();
		ListView reviews = (ListView) mine.findViewById(R.id.lv_wodepingjia);
		waitFor(() -> adapter(reviews).getCount() == 2);
		View first = adapter(reviews).getView(0, null, reviews);
		View second = adapter(reviews).getView(1, null, reviews);
		// Course rows show the course name, 一对一 and the seeded o_node 2 as 2课时; demand rows show
		// level-spec, the demand's d_type and its d_count 1 as 1课时.
		assertEquals("小学数学提高班 一对一 2课时 很好", text(first, R.id.tv_cname, R.id.tv_skfs, R.id.tv_classnum, R.id.tv_plnr));
		assertEquals("小学-数学 老师上门 1课时 讲得清楚 2024-01-02 15:30", text(second, R.id.tv_cname, R.id.tv_skfs, R.id.tv_classnum,
				R.id.tv_plnr, R.id.tv_time));
		// Runs the main looper one second ahead so posted work runs; the second page is empty, so
		// the end-of-list toast appears and the count stays at 2.
		mine.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> "没有更多的评价".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, adapter(reviews).getCount());
	}

	@Test
	public void detailsShowTheCourseOrderAndTheDemandOrderWithCallAndMap() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		student = login(context);
		order("1", "1", "1");
		Map<String, Object> demand = order("2", "1", "1");
		// Index 0 is the course order on status 0 and index 1 the demand order on status 5; each
		// array gives, per index, the detail screen, its map and call views and the expected
		// coordinates.
		Class<?>[] screens = { Activity_KCDDInfo.class, Activity_PXDDInfo.class };
		int[] map = { R.id.im_map, R.id.im_lbs };
		int[] call = { R.id.ll_call, R.id.tv_call };
		// The demand's coordinates are the seeded d_x and d_y, 31.20 and 121.40.
		String[] place = { "31.2310,121.4740", "31.20,121.40" };
		for (int i = 0; i < 2; i++) {
			ActivityMyDingDan activity = myOrders(context, i * 5);
			ListView list = (ListView) activity.findViewById(R.id.lv_dd);
			waitFor(() -> rows(list).size() == 1);
			list.performItemClick(row(list, 0), 1, 0);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Activity info = Robolectric.buildActivity((Class<? extends Activity>) screens[i], intent).setup().get();
			// sv_1 becoming visible marks the detail load as finished.
			waitFor(() -> info.findViewById(R.id.sv_1).getVisibility() == View.VISIBLE);
			info.findViewById(map[i]).performClick();
			Intent web = shadowOf(info).getNextStartedActivity();
			assertEquals(place[i], web.getStringExtra("lat") + "," + web.getStringExtra("long"));
			info.findViewById(call[i]).performClick();
			confirm();
			Intent dial = shadowOf(info).getNextStartedActivity();
			// Each screen dials only after the confirmation; i + 1 gives a different expected
			// number for each index.
			assertEquals(Intent.ACTION_CALL + " tel:1380000000" + (i + 1), dial.getAction() + " " + dial.getDataString());
			if (i == 0) {
				assertEquals("小学数学提高班 王丽 进行中 一对一 ￥300.00 测试学生", text(info, R.id.tv_cname, R.id.tv_tname, R.id.tv_ddzt,
						R.id.tv_classway, R.id.tv_money, R.id.tv_name));
			} else {
				// ￥100 and ￥20 are the demand's seeded d_price1 and d_price2, and the address is
				// its d_address.
				assertEquals("李强 " + demand.get("o_code") + " 进行中 老师上门 ￥100 ￥20 朝阳路1号", text(info, R.id.tv_tname,
						R.id.tv_code, R.id.tv_state, R.id.tv_fs, R.id.tv_money, R.id.tv_tips, R.id.tv_address));
			}
		}
	}

	@Test
	public void theTabsFilterByStateAndOnlyTheRightStatesAllowCancelAndClassOver() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		student = login(context);
		List<String> codes = new ArrayList<>();
		// Seeds five course orders with states 0 to 4. Each code is inserted at the front, so
		// codes runs from the state-4 order down to the state-0 order, newest first, as the list
		// shows them.
		for (String[] state : new String[][] { { "0", "0" }, { "1", "1" }, { "2", "1" }, { "3", "1" }, { "4", "0" } }) {
			codes.add(0, (String) order("1", state[0], state[1]).get("o_code"));
		}
		Map<String, Object> demandOrder = order("2", "1", "1");
		// Status 0 lists all five course orders; status n > 0 lists only the order in state n - 1.
		// For example, status 2 expects codes.get(3), the state-1 order; the state-4 order appears
		// only under status 0.
		String[] expected = { codes.toString(), "[" + codes.get(4) + "]", "[" + codes.get(3) + "]", "[" + codes.get(2) + "]",
				"[" + codes.get(1) + "]" };
		ActivityMyDingDan activity = null;
		// Counting down leaves activity holding the status-0 list for the checks that follow.
		for (int status = 4; status >= 0; status--) {
			activity = myOrders(context, status);
			ListView list = (ListView) activity.findViewById(R.id.lv_dd);
			waitFor(() -> adapter(list) != null && adapter(list).getCount() > 0);
			List<String> shown = new ArrayList<>();
			for (String row : rows(list)) {
				// Only the code part of each "code status" row is compared.
				shown.add(row.split(" ")[0]);
			}
			assertEquals(expected[status], shown.toString());
		}
		// The last list (全部) has one page; its going row buys the course again.
		ListView list = (ListView) activity.findViewById(R.id.lv_dd);
		activity.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> "没有更多订单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, adapter(list).getCount());
		// Row 3 of the full list is the state-1 order, the only one in progress; its buy-more
		// button opens course 1 again.
		View buyMore = row(list, 3).findViewById(R.id.tv_buymore);
		assertEquals(View.VISIBLE, buyMore.getVisibility());
		buyMore.performClick();
		Intent again = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity_ClassInfo.class.getName(), again.getComponent().getClassName());
		assertEquals(1, again.getIntExtra("c_id", 0));

		// Server rules: cancel only unpaid, class over only paid and going; each state refused otherwise.
		for (Map<String, Object> o : server.store.where("orders", "s_id", student.get("s_id"))) {
			String keys = "{o_id:\"" + o.get("o_id") + "\",o_code:\"" + o.get("o_code") + "\",s_id:\"" + student.get("s_id") + "\"}";
			String state = (String) o.get("o_state");
			assertEquals(state, "0".equals(state) ? 1 : 0, call(URLManager.DeleteOrderURL, keys).getFlag());
			assertEquals(state, "1".equals(state) ? 1 : 0, call(URLManager.ClassOverOrderURL, keys).getFlag());
		}
		// Ending class on the demand order also moved its demand from the seeded d_state 2 to 3.
		assertEquals("3", server.store.find("demands", "d_id", demandOrder.get("d_id")).get("d_state"));
	}

	@Test
	public void moreOrdersThatTimeOutCloseTheDialogAndLoadTheSamePageNextTime() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		student = login(context);
		// Eleven orders make a first page of ten and a second page of one.
		for (int i = 0; i < 11; i++) {
			order("1", "1", "1");
		}
		ActivityMyDingDan activity = myOrders(context, 0);
		ListView list = (ListView) activity.findViewById(R.id.lv_dd);
		waitFor(() -> adapter(list) != null && adapter(list).getCount() == 10);
		// The server is busy past the phone's time limit while the second page loads.
		synchronized (server.store) {
			// The store lock is held while the second page loads, so the server cannot answer
			// before the client's time limit.
			activity.onLoadMore();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		}
		// After the timeout the dialog is closed, and the retry below fetches the same second
		// page, bringing the count to 11.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		activity.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> adapter(list).getCount() == 11);
	}

	/** An order (course or demand) as placing it leaves it, with its demand for a demand order. */
	private Map<String, Object> order(String type, String state, String paystate) {
		// The whole seed runs under the store lock, so the inserts and the o_code update happen
		// together as far as server requests are concerned.
		synchronized (server.store) {
			Map<String, Object> o = new LinkedHashMap<>();
			String dId = "0";
			// A demand order first inserts its demand in d_state 2 and links it by d_id; course
			// orders keep d_id 0.
			if (type.equals("2")) {
				Map<String, Object> d = new LinkedHashMap<>();
				String[] kv = { "s_id", String.valueOf(student.get("s_id")), "level_id", "1", "spec_id", "1", "t_sex", "男",
						"d_type", "老师上门", "d_address", "朝阳路1号", "d_x", "31.20", "d_y", "121.40", "d_count", "1", "d_price1",
						"100", "d_price2", "20", "d_note", "", "d_state", "2", "d_createtime", "1700000000000" };
				for (int i = 0; i < kv.length; i += 2) {
					d.put(kv[i], kv[i + 1]);
				}
				dId = (String) server.store.insert("demands", "d_id", d).get("d_id");
			}
			// The type picks the teacher (1 or 2), c_id 1 or 0, the price 300.00 or 120.00 and
			// o_node; o_createtime is the current time, so later seeds sort as newer.
			String[] kv = { "o_type", type, "s_id", String.valueOf(student.get("s_id")), "t_id", type.equals("1") ? "1" : "2",
					"c_id", type.equals("1") ? "1" : "0", "d_id", dId, "o_price", type.equals("1") ? "300.00" : "120.00",
					"o_cash", type.equals("1") ? "300.00" : "120.00", "o_ticket", "0", "ticket_id", "0", "o_actual", "0.00",
					"o_paytype", "", "o_visittype", "1", "o_node", type.equals("1") ? "2" : "", "o_pricesingle", "150.00",
					"o_address", "上海市黄浦区南京东路100号", "o_coursetime", "null", "o_note1", "", "o_sname", "测试学生",
					"o_smobile", String.valueOf(student.get("s_mobile")), "o_state", state, "o_paystate", paystate,
					"o_createtime", String.valueOf(System.currentTimeMillis()) };
			for (int i = 0; i < kv.length; i += 2) {
				o.put(kv[i], kv[i + 1]);
			}
			// insert puts o_id into the map, and o_code is built from it: o_id 7 gives DD7.
			server.store.insert("orders", "o_id", o);
			o.put("o_code", "DD" + o.get("o_id"));
			return o;
		}
	}

	/** My orders, opened on a status as the student centre and the pay screens open it. */
	private static ActivityMyDingDan myOrders(Context context, int status) {
		// The tests open status 0 to 4 on the course tabs and 5 or 8 for demand orders.
		return Robolectric.buildActivity(ActivityMyDingDan.class,
				new Intent(context, ActivityMyDingDan.class).putExtra("status", status)).setup().get();
	}

	/** The level and spec caches as the home tab leaves them. */
	private void cacheLevelsAndSpecs(Context context) {
		Gson gson = new Gson();
		// Stores the server's levels and specs tables as Gson JSON under the keys levels and spec;
		// commit writes synchronously, so the screen can read them at once.
		context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("levels", gson.toJson(server.store.table("levels")))
				.putString("spec", gson.toJson(server.store.table("specs"))).commit();
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Unwraps the adapter that ListView uses when header or footer views are added, so
		// positions and counts refer to orders only.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static View row(ListView list, int position) {
		// Builds a new row view on each call instead of taking one from the laid-out list.
		return adapter(list).getView(position, null, list);
	}

	/** Each row as "order code + status". */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		// The adapter is read again on each step, and a null adapter gives an empty list, so
		// rows() can be polled before the list loads.
		for (int i = 0; adapter(list) != null && i < adapter(list).getCount(); i++) {
			rows.add(text(row(list, i), R.id.tv_ddh, R.id.tv_status));
		}
		return rows;
	}

	private static String text(Object holder, int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids) {
			// holder may be an Activity or a View; the texts of the given ids are joined with
			// single spaces, so the code and status ids give, for example, "DD7 进行中".
			View view = holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((View) holder).findViewById(id);
			out.append(out.length() > 0 ? " " : "").append(((TextView) view).getText());
		}
		return out.toString();
	}

	private static Map<String, String> strings(Map<String, Object> row) {
		Map<String, String> out = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : row.entrySet()) {
			// String.valueOf turns a null value into "null".
			out.put(e.getKey(), String.valueOf(e.getValue()));
		}
		return out;
	}
}
