/*
 * Robolectric tests of the student's training demands, end to end against the in-process server:
 * posting one from the demand tab with a map-picked address, and listing, cancelling and opening
 * them. Further tests cover choosing a teacher who answered, editing the demand, ordering with a
 * coupon and paging the answer messages. Teachers' answers, coupons and similar outside events
 * come from `server.admin`, and direct `call` requests check the server's demand rules without any
 * screen. The overridden login keeps the logged-in student in a field, which `post` and the coupon
 * step read. So `home()` or `login` must run before either. `view` unwraps header adapters, so row
 * positions here start at 0 for the first data row.
 */
package com.bm.student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.student.classinfo.Activity_Pay;
import com.bm.student.dataget.DataList;
import com.bm.student.gerenzhongxin.Activity_PXEdit;
import com.bm.student.gerenzhongxin.Activity_PeixunInfo;
import com.bm.student.gerenzhongxin.Activity_QueRenDingDan2;
import com.bm.student.gerenzhongxin.Activity_TSelect;
import com.bm.student.gerenzhongxin.Activity_WoDePeiXun;
import com.bm.student.home.Activity_Notice;
import com.bm.student.lbs.AddressManager;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.URLManager;
import com.bm.student.teacherinfo.Activity_teacherInfo;
import com.google.gson.JsonParser;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DemandsTest extends AppTestBase {
	/**
	 * Set by each login through the override below; null until a test logs in.
	 */
	private Map<String, Object> student;

	@Test
	public void postsADemandWithAnAddressPickedOnTheMapPage() throws Exception {
		ActivityController<MainActivity> main = home();
		MainActivity activity = main.get();
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EditText address = (EditText) activity.findViewById(R.id.ed_address);
		// The address is filled from the location saved before home() returned.
		assertEquals("上海市上海市黄浦区南京东路1号", address.getText().toString());

		// The form's own checks, then stage 初中, which stays chosen while the map page is open.
		activity.findViewById(R.id.btn_bwz).performClick();
		assertEquals("请先选择阶段", ShadowToast.getTextOfLatestToast());
		// Stage item 1 is 初中, which must still be chosen after the map page returns.
		pick(activity, R.id.ll_jd, 1);

		// The map page, centred on the located place, reports a nearby place through the bridge.
		activity.findViewById(R.id.im_lbs).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Built from the recorded intent, since Robolectric only records started activities.
		Activity_WebAddress map = Robolectric.buildActivity(Activity_WebAddress.class, intent).setup().get();
		WebView web = (WebView) map.findViewById(R.id.webView);
		// The map page is centred on the coordinates saved at start-up.
		assertEquals(URLManager.MapURL + "?lng=121.4737&lat=31.2304", shadowOf(web).getLastLoadedUrl());
		// Fetches the same page from the server to read its script.
		String page = get(shadowOf(web).getLastLoadedUrl());
		assertTrue(page.contains("window.stub.getPosition1(") && page.contains("window.stub.getPosition2("));
		Matcher places = Pattern.compile("places=(\\[.*?\\]);").matcher(page);
		assertTrue(places.find());
		// The first place in the page's places array, as JSON text, as the page's script would
		// pass it.
		String place = JsonParser.parseString(places.group(1)).getAsJsonArray().get(0).toString();
		((Activity_WebAddress.JsToJava) shadowOf(web).getJavascriptInterface("stub")).getPosition2(place);
		map.findViewById(R.id.tv_sure).performClick();
		assertTrue(map.isFinishing());
		// The tab reads the picked address on resume; the static is then reset so later tests
		// start without it.
		main.pause().resume();
		String picked = AddressManager.address;
		AddressManager.address = "";
		assertEquals(picked, address.getText().toString());
		assertEquals("初中", ((TextView) activity.findViewById(R.id.tv_jd)).getText().toString());

		// Subject 物理, a male teacher at home.
		pick(activity, R.id.ll_km, 1);
		// Choosing subject item 1 fills the price label, 150 here.
		assertEquals("150", ((TextView) activity.findViewById(R.id.tv_jg1)).getText().toString());
		activity.findViewById(R.id.btn_bwz).performClick();
		// Submitting without a teacher sex is refused with a toast.
		assertEquals("请先选择教师性别", ShadowToast.getTextOfLatestToast());
		// Sex item 0 and way item 0, stored below as a male teacher at home.
		pick(activity, R.id.ll_sex, 0);
		pick(activity, R.id.ll_fs, 0);
		((EditText) activity.findViewById(R.id.ed_xf)).setText("50");
		((EditText) activity.findViewById(R.id.ed_bz)).setText("周末上课");
		activity.findViewById(R.id.btn_bwz).performClick();
		// Submitting asks for confirmation first; once accepted, the request is sent and My
		// demands is opened.
		confirm();
		waitFor(() -> "提交成功,请耐心等待老师回应".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Activity_WoDePeiXun.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Map<String, Object> demand = server.store.find("demands", "s_id", student.get("s_id"));
		assertEquals(picked, demand.get("d_address"));
		// The picked place's latitude is stored as d_x.
		assertEquals(JsonParser.parseString(place).getAsJsonObject().get("lat").getAsString(), demand.get("d_x"));
		// Level 2, subject 4, the two prices, the note and state 1 (open) are stored as entered.
		assertEquals("2 4 男 老师上门 150 50 周末上课 1", demand.get("level_id") + " " + demand.get("spec_id") + " "
				+ demand.get("t_sex") + " " + demand.get("d_type") + " " + demand.get("d_price1") + " "
				+ demand.get("d_price2") + " " + demand.get("d_note") + " " + demand.get("d_state"));
	}

	@Test
	public void myDemandsListsStateAndAnswersCancelsAndOpensTheDetail() throws Exception {
		MainActivity activity = home().get();
		// The older demand gets price2 "20"; the newer one, posted with "0", is cancelled below.
		String open = post(1, 1, "20");
		String cancelled = post(2, 3, "0");
		// Teacher 1 answers only the older demand.
		server.admin("answer", keys("d_id", open, "t_id", "1"));
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.lyWdpx).performClick();
		Activity_WoDePeiXun mine = Robolectric.buildActivity(Activity_WoDePeiXun.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.lv_wodepeixun);
		waitFor(() -> list.getAdapter() != null);
		// Newest first.
		assertEquals("初中 数学 进行中 已有0位老师接单", row(list, 0, R.id.tv_jd, R.id.tv_zy, R.id.tv_state, R.id.tv_tnumber));
		// The older demand shows its prices and the one answer.
		assertEquals("小学 数学 100元 20元 已有1位老师接单", row(list, 1, R.id.tv_jd, R.id.tv_zy, R.id.tv_dj, R.id.tv_tip, R.id.tv_tnumber));

		// Row 0 is the newer demand; cancelling asks first, then updates the row's state text in
		// place.
		view(list, 0).findViewById(R.id.tv_cancle).performClick();
		confirm();
		waitFor(() -> "已取消 您的培训已取消".equals(row(list, 0, R.id.tv_state, R.id.tv_tnumber)));
		assertEquals("已取消培训", ShadowToast.getTextOfLatestToast());
		// The cancel reached the store as state "0".
		assertEquals("0", server.store.find("demands", "d_id", cancelled).get("d_state"));

		// The older, open demand's detail page shows every field it was posted with.
		view(list, 1).findViewById(R.id.ll_pxxq).performClick();
		Activity_PeixunInfo info = Robolectric.buildActivity(Activity_PeixunInfo.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		waitFor(() -> info.findViewById(R.id.sv_1).getVisibility() == View.VISIBLE);
		assertEquals("小学 数学 男 老师上门 100元 20元 人民广场 备注", text(info.findViewById(android.R.id.content), R.id.tv_jd,
				R.id.tv_km, R.id.tv_tsex, R.id.tv_skfs, R.id.tv_money, R.id.tv_tip, R.id.tv_address, R.id.tv_bz));

		view(list, 1).findViewById(R.id.tv_tselect).performClick();
		Intent select = shadowOf(mine).getNextStartedActivity();
		assertEquals(Activity_TSelect.class.getName(), select.getComponent().getClassName());
		// The teacher choice is started for the open demand's id.
		assertEquals(Integer.parseInt(open), select.getIntExtra("d_id", 0));
	}

	@Test
	public void myDemandsLoadedPastThePageComeBackWithoutDuplicates() throws Exception {
		home();
		for (int i = 0; i < 12; i++) {
			// Twelve demands, so the first page holds 10 and a load-more adds 2.
			post(1, 1, "0");
		}
		ActivityController<Activity_WoDePeiXun> mine = Robolectric.buildActivity(Activity_WoDePeiXun.class).setup();
		ListView list = (ListView) mine.get().findViewById(R.id.lv_wodepeixun);
		waitFor(() -> list.getAdapter() != null);
		// Header and footer are counted in getCount() and added to each expected total.
		int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
		waitFor(() -> list.getCount() == 10 + extra);
		mine.get().onLoadMore();
		// Past the screen's two-second delay before the load-more request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> list.getCount() == 12 + extra);
		// Back from a demand's page, the list starts again at its first page.
		mine.pause().resume();
		waitFor(() -> list.getCount() == 10 + extra);
		mine.get().onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Loading more again gives 12 rather than 14, so no row was added twice.
		waitFor(() -> list.getCount() == 12 + extra);
	}

	@Test
	public void choosesATeacherWhoAnsweredEditsTheDemandAndPlacesItsOrder() throws Exception {
		MainActivity activity = home().get();
		String d_id = post(1, 1, "20");
		server.admin("answer", keys("d_id", d_id, "t_id", "1"));
		server.admin("answer", keys("d_id", d_id, "t_id", "2"));
		Activity_TSelect select = Robolectric.buildActivity(Activity_TSelect.class,
				new Intent(activity, Activity_TSelect.class).putExtra("d_id", Integer.parseInt(d_id))).setup().get();
		ListView teachers = (ListView) select.findViewById(R.id.lv_tselect);
		// Both teachers who answered are listed, teacher 1 first.
		waitFor(() -> teachers.getAdapter() != null);
		assertEquals(2, teachers.getAdapter().getCount());
		assertEquals("王丽 8年教龄 数学老师 已认证", row(teachers, 0, R.id.tv_tname1, R.id.tv_jl, R.id.tv_industry, R.id.tv_rz));
		view(teachers, 0).findViewById(R.id.ll_teacher).performClick();
		Intent teacher = shadowOf(select).getNextStartedActivity();
		assertEquals(Activity_teacherInfo.class.getName(), teacher.getComponent().getClassName());
		assertEquals(1, teacher.getIntExtra("t_id", 0));

		// Edit: the subject list is the demand's own stage's (小学) without choosing the stage again.
		select.findViewById(R.id.tv_update).performClick();
		Intent editing = shadowOf(select).getNextStartedActivity();
		// The edit screen is built from the intent recorded on the teacher choice.
		Activity_PXEdit edit = Robolectric.buildActivity(Activity_PXEdit.class, editing).setup().get();
		assertEquals("小学 数学 男 100", text(edit.findViewById(android.R.id.content), R.id.tv_jd, R.id.tv_km, R.id.tv_sex, R.id.tv_jg1));
		edit.findViewById(R.id.ll_km).performClick();
		AlertDialog subjects = ShadowAlertDialog.getLatestAlertDialog();
		// The subject list is the 小学 stage's, the demand's own stage, though no stage was chosen
		// on this screen.
		assertArrayEquals(new CharSequence[] { "数学", "英语" }, shadowOf(subjects).getItems());
		// Item 1 is 英语, stored as spec_id 2.
		shadowOf(subjects).clickOnItem(1);
		// A fee past the whole yuan the field takes is asked for again.
		((EditText) edit.findViewById(R.id.ed_xf)).setText("30000000000");
		edit.findViewById(R.id.btn_bwz).performClick();
		assertEquals("请输入补贴金额", ShadowToast.getTextOfLatestToast());
		// The refused fee leaves the edit screen open.
		assertFalse(edit.isFinishing());
		((EditText) edit.findViewById(R.id.ed_xf)).setText("30");
		edit.findViewById(R.id.btn_bwz).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("修改成功,请耐心等待老师回应", ShadowToast.getTextOfLatestToast());
		Map<String, Object> demand = server.store.find("demands", "d_id", d_id);
		// Level 1 kept, subject changed to 2 and the fee to 30.
		assertEquals("1 2 30", demand.get("level_id") + " " + demand.get("spec_id") + " " + demand.get("d_price2"));

		// Back on the choice, the demand is read again.
		ListAdapter before = teachers.getAdapter();
		// Even a cancelled result makes the choice screen read the demand again, shown by its new
		// adapter.
		shadowOf(select).receiveResult(editing, android.app.Activity.RESULT_CANCELED, null);
		waitFor(() -> teachers.getAdapter() != before);
		view(teachers, 0).findViewById(R.id.tv_select).performClick();
		// Choosing the teacher asks first, then starts order confirmation.
		confirm();
		Activity_QueRenDingDan2 confirm = Robolectric.buildActivity(Activity_QueRenDingDan2.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		// The total 130.0 is d_price1 100 plus the edited d_price2 30.
		assertEquals("小学 英语 电话联系13800000001 130.0", text(confirm.findViewById(android.R.id.content), R.id.tv_jd, R.id.tv_km,
				R.id.tv_time, R.id.tv_zongjia));
		// A ￥20 coupon chosen on the coupon screen goes on to the pay screen.
		server.admin("coupon", keys("s_id", (String) student.get("s_id"), "ticket_money", "20"));
		confirm.findViewById(R.id.ll_yh).performClick();
		// The coupon screen's result, code 1, carries the coupon's id and its value as a float.
		shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivity(), 1, new Intent().putExtra("ticket_id",
				Integer.parseInt((String) server.store.find("tickets", "s_id", student.get("s_id")).get("ticket_id")))
				.putExtra("ticket_money", 20f));
		// Confirmed while offline, the order is placed once online again.
		ConnectivityManager connectivity = (ConnectivityManager) confirm.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A null active network makes the app report no connection after the confirmation.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		confirm.findViewById(R.id.ll_tjdd).performClick();
		confirm();
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		confirm.findViewById(R.id.ll_tjdd).performClick();
		// Online again, the same tap shows the confirmation dialog, and confirming sends the
		// order.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		confirm();
		// Once the order is created the app asks whether to pay now; accepting starts the pay
		// screen.
		waitFor(() -> "是否立即支付".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		confirm();
		Intent pay = shadowOf(confirm).getNextStartedActivity();
		assertEquals(Activity_Pay.class.getName(), pay.getComponent().getClassName());
		assertEquals(130f, pay.getFloatExtra("o_price", 0), 0.001);
		// The cash part is 130 minus the 20 coupon, 110.
		assertEquals(110f, pay.getFloatExtra("o_cash", 0), 0.001);
		assertEquals(20f, pay.getFloatExtra("o_ticket", 0), 0.001);
		Map<String, Object> order = server.store.find("orders", "o_id", pay.getIntExtra("o_id", 0));
		// A type-2 order for this demand and teacher 1, priced with two decimals, unpaid (state
		// 0), with the code the pay screen received.
		assertEquals("2 " + d_id + " 1 130.00 0 " + pay.getStringExtra("o_code"), order.get("o_type") + " " + order.get("d_id")
				+ " " + order.get("t_id") + " " + order.get("o_price") + " " + order.get("o_state") + " " + order.get("o_code"));
		// demand is the row found before ordering; its state reads "2" only because find returned
		// the store's live row.
		assertEquals("2", demand.get("d_state"));
	}

	@Test
	public void messagesArePagedAndATrainingMessageOpensTheTeacherChoiceAndIsRead() throws Exception {
		MainActivity activity = home().get();
		for (int d = 0; d < 3; d++) {
			String d_id = post(1, 1, "0");
			for (int t = 1; t <= 4; t++) {
				// Three demands each answered by teachers 1 to 4 give twelve messages.
				server.admin("answer", keys("d_id", d_id, "t_id", "" + t));
			}
		}
		activity.findViewById(R.id.im_notice).performClick();
		ActivityController<Activity_Notice> notice = Robolectric.buildActivity(Activity_Notice.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		ListView list = (ListView) notice.get().findViewById(R.id.lv_notice);
		int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
		// The first page holds 10 messages.
		waitFor(() -> list.getCount() == 10 + extra);
		// The newest message is about the last answer, shown with the unread icon.
		assertEquals("培训通知 陈静老师接了您的小学数学培训需求", row(list, 0, R.id.tv_noticetype, R.id.tv_noticemessage));
		assertEquals(R.drawable.notice_train_no, icon(list, 0));
		// Loading more shows the last two.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> list.getCount() == 12 + extra);

		// Position 1 is the first message after the header.
		list.performItemClick(view(list, 0), 1, 0);
		Intent intent = shadowOf(notice.get()).getNextStartedActivity();
		Activity_TSelect select = Robolectric.buildActivity(Activity_TSelect.class, intent).setup().get();
		waitFor(() -> ((ListView) select.findViewById(R.id.lv_tselect)).getAdapter() != null);
		Map<String, Object> message = server.store.find("messages", "m_id", intent.getIntExtra("m_id", 0));
		assertEquals(String.valueOf(intent.getIntExtra("d_id", 0)), message.get("d_id"));
		// Opening a training message marks it read (m_state "1") on the server.
		assertEquals("1", message.get("m_state"));
		notice.pause().resume();
		waitFor(() -> list.getCount() == 10 + extra && icon(list, 0) == R.drawable.notice_train);
		// A resume reloads page 1: the opened message now has the read icon, the next one stays
		// unread.
		assertEquals(R.drawable.notice_train_no, icon(list, 1));
	}

	/** Demand state changes, the applicant list and refused edits, cancels and orders. */
	@Test
	public void theServerKeepsTheDemandRules() throws Exception {
		login(RuntimeEnvironment.getApplication());
		String d_id = post(1, 1, "0");
		String s_id = (String) student.get("s_id");
		// Before any answer, the applicant list reply carries a message instead of teachers.
		assertEquals("暂无老师接单", call(URLManager.TSelectListURL, "{d_id:\"" + d_id + "\",m_id:\"0\"}").getMsg());
		server.admin("answer", keys("d_id", d_id, "t_id", "3"));
		// A second answer from the same teacher is refused with flag 0.
		assertEquals(0, new ResultManager(server.admin("answer", keys("d_id", d_id, "t_id", "3"))).getFlag());
		assertTrue(call(URLManager.TSelectListURL, "{d_id:\"" + d_id + "\",m_id:\"0\"}").getData().contains("\"t_name\":\"张伟\""));
		// Order template for this demand; %s is the teacher id.
		String order = "{s_id:\"" + s_id + "\",ticket_id:\"0\",t_id:\"%s\",o_type:\"2\",o_cash:\"100.0\",o_ticket:\"0\",d_id:\"" + d_id + "\"}";
		// Teacher 1 never answered, so an order with teacher 1 is refused.
		assertEquals("该老师没有接这个培训", call(URLManager.CreatOrderURL2, String.format(order, "1")).getMsg());

		// Another student's demand can't be edited or cancelled.
		String update = "{d_id:\"" + d_id + "\",level_id:\"1\",spec_id:\"2\",t_sex:\"女\",d_type:\"学生上门\",d_address:\"a\","
				+ "d_x:\"31\",d_y:\"121\",d_count:\"1\",d_price1:\"100\",d_price2:\"0\",d_note:\"\",d_state:\"1\",s_id:\"%s\"}";
		// s_id 999 does not own the demand, so both the edit and the cancel are refused.
		assertEquals("没有这个培训需求", call(URLManager.UpdateDemand, String.format(update, "999")).getMsg());
		assertEquals("没有这个培训需求", call(URLManager.DeleteDemandURL, "{s_id:\"999\",d_id:\"" + d_id + "\"}").getMsg());

		// Ordered: state 2, no more edits, cancels or orders; the class over (another screen) makes it 3.
		assertEquals(1, call(URLManager.CreatOrderURL2, String.format(order, "3")).getFlag());
		assertEquals("2", server.store.find("demands", "d_id", d_id).get("d_state"));
		// Once ordered, edits, cancels and a second order are all refused with the same message.
		assertEquals("该培训已经下单", call(URLManager.UpdateDemand, String.format(update, s_id)).getMsg());
		assertEquals("该培训已经下单", call(URLManager.DeleteDemandURL, "{s_id:\"" + s_id + "\",d_id:\"" + d_id + "\"}").getMsg());
		assertEquals("该培训已经下单", call(URLManager.CreatOrderURL2, String.format(order, "3")).getMsg());

		// Cancelled: no teacher can answer it any more.
		String other = post(2, 3, "0");
		// Cancelled by its owner, the other demand then refuses a teacher's answer.
		assertEquals(1, call(URLManager.DeleteDemandURL, "{s_id:\"" + s_id + "\",d_id:\"" + other + "\"}").getFlag());
		assertEquals("该培训已取消", new ResultManager(server.admin("answer", keys("d_id", other, "t_id", "1"))).getMsg());
	}

	/** A logged-in new student on the app's start, with the stage and subject lists cached. */
	private ActivityController<MainActivity> home() throws InterruptedException {
		login(RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Ready once the stage list, the subjects of stage 1 and the saved latitude are all
		// present.
		waitFor(() -> !DataList.LelveDataList(main.get()).isEmpty() && !DataList.SpecDataList(main.get(), "1").isEmpty()
				&& main.get().getSharedPreferences("LBS", Context.MODE_PRIVATE).contains("mylat"));
		return main;
	}

	@Override
	protected Map<String, Object> login(Context context) {
		// Keeps the returned student row for post() and the coupon step.
		return student = super.login(context);
	}

	/** A demand of the student, posted as the demand tab sends it; its d_id. */
	private String post(int level, int spec, String price2) throws Exception {
		// The request must succeed (flag 1), or the test fails here.
		assertEquals(1, call(URLManager.IWantTrainURL, "{level_id:\"" + level + "\",spec_id:\"" + spec + "\",t_sex:\"男\",d_type:\"老师上门\","
				+ "d_address:\"人民广场\",d_x:\"31.23\",d_y:\"121.47\",d_count:\"1\",d_price1:\"100\",d_price2:\"" + price2
				+ "\",d_note:\"备注\",s_id:\"" + student.get("s_id") + "\"}").getFlag());
		synchronized (server.store) {
			// The new demand is the table's last row; size and get are read under the store's
			// monitor.
			return (String) server.store.table("demands").get(server.store.table("demands").size() - 1).get("d_id");
		}
	}

	private static Map<String, String> keys(String... pairs) {
		Map<String, String> map = new java.util.HashMap<>();
		// Even indexes are keys and odd ones their values; an odd count throws
		// ArrayIndexOutOfBoundsException at the last key.
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static View view(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Unwrapping the header adapter makes position 0 the first data row.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter.getView(position, null, list);
	}

	private static String row(ListView list, int position, int... ids) {
		return text(view(list, position), ids);
	}

	private static String text(View view, int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids) {
			// Joins the texts with single spaces, such as "小学" and "数学" into "小学 数学".
			out.append(out.length() == 0 ? "" : " ").append(((TextView) view.findViewById(id)).getText());
		}
		return out.toString();
	}

	private static int icon(ListView list, int position) {
		// The drawable resource id the row icon was created from.
		return shadowOf(((ImageView) view(list, position).findViewById(R.id.im_icon)).getDrawable()).getCreatedFromResId();
	}

	private static String get(String url) throws Exception {
		// Reads the whole response body as UTF-8.
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
