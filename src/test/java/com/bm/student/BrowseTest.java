/*
 * Robolectric tests of the student app's browsing screens: nearby courses and teachers, course and
 * teacher search, course and teacher detail pages, teacher reviews and the favourites list. Each
 * test builds an activity against the in-process server from AppTestBase, whose tables
 * `server.store` holds. It waits for the asynchronous loads with waitFor, then drives the screen
 * by clicks, key events and delivered activity results. Results are checked through views, started
 * intents, toasts and store rows. The @Before hook first writes a location, a current city and the
 * cached level and subject lists, so screens that read them start filled. Tests that change shared
 * store rows in place put them back in finally blocks, mostly under the store's monitor.
 */
package com.bm.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bm.student.classinfo.Activity_ClassInfo;
import com.bm.student.classinfo.Activity_QueRenDingDan;
import com.bm.student.dataget.Datas;
import com.bm.student.gerenzhongxin.Activity_JiaoShiPinJia;
import com.bm.student.gerenzhongxin.Activity_WoDeShouCang;
import com.bm.student.home.ActivityFindClass;
import com.bm.student.home.ActivityFindTeacher;
import com.bm.student.home.Activity_Search_course;
import com.bm.student.home.Activity_Search_thecher;
import com.bm.student.lbs.Activity_CityList;
import com.bm.student.login.Activity_Login;
import com.bm.student.newviews.FlowLayout;
import com.bm.student.teacherinfo.Activity_Screen;
import com.bm.student.teacherinfo.Activity_teacherInfo;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTestBase {
	/**
	 * Application context, used for preferences and for logging in through the base class.
	 */
	private Context app;

	/** As the home tab leaves the phone: located in Shanghai, the level and subject caches filled. */
	@Before
	public void located() {
		app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the position is stored before any activity in a test
		// is built and reads it.
		app.getSharedPreferences("LBS", Context.MODE_PRIVATE).edit().putString("mylat", "31.2304").putString("mylong", "121.4737").commit();
		app.getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("city", "上海").commit();
		// The caches are the JSON of the server's own level and spec tables, so the stage and
		// subject choices match what the server serves.
		Datas.saveLevels(app, new Gson().toJson(server.store.table("levels")));
		Datas.saveSpec(app, new Gson().toJson(server.store.table("specs")));
	}

	@Test
	public void findCoursesNearestFirstPagedAndOpensOne() throws Exception {
		// setup() drives create, start and resume; the list fills later, from the network reply.
		ActivityFindClass activity = Robolectric.buildActivity(ActivityFindClass.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_class);
		// rows() leaves out the XListView header and footer, so 10 here is one full first page.
		waitFor(() -> rows(list) == 10);
		// Position 1 is the first data row, because the header takes position 0 in the list's
		// adapter.
		assertEquals("小学数学提高班", text(list, 1, R.id.tv_cname1));
		assertEquals("0.1km", text(list, 1, R.id.tv_jl));
		// Each distance is no larger than the next, which checks that the nearest course comes
		// first across the page.
		for (int i = 2; i <= 10; i++) {
			assertTrue(km(list, i - 1) <= km(list, i));
		}
		// Load more appends the next page (the last two Shanghai courses), refresh puts page 1 back.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// Moves the main looper past the screen's two-second delay, so the load-more request is
		// actually sent before waiting.
		later();
		waitFor(() -> rows(list) == 12);
		// The appended page continues the ordering from the last row of page 1.
		assertTrue(km(list, 10) <= km(list, 11));
		// Called directly, as the pull-to-refresh gesture would call it.
		activity.onRefresh();
		later();
		waitFor(() -> rows(list) == 10);
		// Position 1 is the first data row; its course id 1 must arrive as the c_id extra.
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity_ClassInfo.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("c_id", 0));
	}

	@Test
	public void searchCoursesByHotWordAndByCityLevelAndSubject() throws Exception {
		// The static hot-word list is filled before the activity is built, from the store's
		// hotwords of type "1".
		HotWordManager.HotClassList = hotWords("1");
		Activity_Search_course activity = Robolectric.buildActivity(Activity_Search_course.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_class);
		FlowLayout hot = (FlowLayout) activity.findViewById(R.id.fv_hot);
		assertEquals("数学", ((TextView) hot.getChildAt(0)).getText());
		// Tapping a hot word runs a search with it; the results list is only made visible once the
		// reply has been shown.
		hot.getChildAt(0).performClick();
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// This adapter has no header, so its count of 6 is the number of matches and position 0 is
		// the first course.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("小学数学提高班", text(list, 0, R.id.tv_cname1));
		// The tapped word is recorded as the first search-history entry.
		assertEquals("数学", ((TextView) ((FlowLayout) activity.findViewById(R.id.fv_record)).getChildAt(0)).getText());

		// The back key, as the on-screen back, returns from the results to the search form.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The key press must not finish the activity; it only swaps the results back for the form.
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_1).getVisibility());
		// Choosing a subject before a stage is refused with a toast, because the subject list
		// depends on the stage.
		activity.findViewById(R.id.ll_km).performClick();
		assertEquals("请先选择阶段", ShadowToast.getTextOfLatestToast());
		pickCity(activity, "北京");
		// Stage item 2 shows as the 高中 label checked below; subject item 0 is then taken from that
		// stage's list.
		pick(activity, R.id.ll_jd, 2);
		pick(activity, R.id.ll_km, 0);
		assertEquals("高中", ((TextView) activity.findViewById(R.id.tv_jd)).getText());
		activity.findViewById(R.id.btn_findclass).performClick();
		// The Beijing, 高中, first-subject search matches one course, c_id 4.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("高中数学冲刺", text(list, 0, R.id.tv_cname1));
		list.performItemClick(null, 0, 0);
		assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("c_id", 0));
		activity.findViewById(R.id.im_back).performClick();
		// The on-screen back hides the results list again.
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void findTeachersPagedFilterScreenOpensAndCloses() throws Exception {
		ActivityFindTeacher activity = Robolectric.buildActivity(ActivityFindTeacher.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_teacher);
		// The first page of teachers is 10 rows; the header sits at position 0 as in the course
		// list.
		waitFor(() -> rows(list) == 10);
		assertEquals("王丽", text(list, 1, R.id.tv_tname1));
		// A teacher this close gets a "<0.1km" label; km() strips the "<" before parsing.
		assertEquals("<0.1km", text(list, 1, R.id.tv_jl1));
		assertEquals("王丽，八年小学数学教学经验，讲解耐心细致。", text(list, 1, R.id.tv_jianjie));
		list.findViewById(R.id.xlistview_footer_content).performClick();
		later();
		// The second page holds one teacher, so there are 11 rows.
		waitFor(() -> rows(list) == 11);
		list.performItemClick(null, 1, 0);
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("t_id", 0));

		activity.findViewById(R.id.ll_shaixuan).performClick();
		// Robolectric only records the started intent; the filter screen is built from it
		// separately below.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity_Screen.class.getName(), intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(Activity_Screen.class, intent).setup().get();
		screen.findViewById(R.id.im_back).performClick();
		// The filter screen's own back button finishes it.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void searchTeachersChoosingACityKeepsTheFiltersAndRunsNoSearch() throws Exception {
		// Overrides the city stored by located() for this test, before the search screen reads it.
		app.getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("city", "北京").commit();
		// Teacher hot words are those of type "2".
		HotWordManager.HotTeacherList = hotWords("2");
		Activity_Search_thecher activity = Robolectric.buildActivity(Activity_Search_thecher.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_teacher);
		// Sex item 2 and stage item 0 are chosen before the city result arrives.
		pick(activity, R.id.ll_sex, 2);
		pick(activity, R.id.ll_jd, 0);
		pickCity(activity, "上海");
		// The sex label survives the city result: choosing a city keeps the earlier filters.
		assertEquals("女", ((TextView) activity.findViewById(R.id.tv_sex)).getText());
		activity.findViewById(R.id.btn_findteacher).performClick();
		// The results only appear after the button, so the city result itself ran no search.
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// The women teaching primary school in the chosen city, not every teacher there.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("王丽", text(list, 0, R.id.tv_tname1));

		// Back returns to the form, where the hot words are shown.
		activity.findViewById(R.id.im_back).performClick();
		FlowLayout hot = (FlowLayout) activity.findViewById(R.id.fv_hot);
		assertEquals("李强", ((TextView) hot.getChildAt(1)).getText());
		hot.getChildAt(1).performClick();
		// The second hot word names one teacher, so one row is expected.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("李强", text(list, 0, R.id.tv_tname1));
		// The tapped word heads the search history.
		assertEquals("李强", ((TextView) ((FlowLayout) activity.findViewById(R.id.fv_record)).getChildAt(0)).getText());
	}

	@Test
	public void courseDetailFavouriteShareCallMapReviewsAndBuy() throws Exception {
		// A guest sees no favourite or share and is sent to log in to buy.
		Activity_ClassInfo guest = course(10);
		assertEquals(View.GONE, guest.findViewById(R.id.im_collection).getVisibility());
		guest.findViewById(R.id.ll_ljgm).performClick();
		// A guest's buy tap starts the login screen rather than the order.
		assertEquals(Activity_Login.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		Map<String, Object> student = login(app);
		// One review for teacher 9, added before the page is opened, so the review count reads 1.
		comment(student, "9", "4", "讲得清楚");
		Activity_ClassInfo activity = course(10);
		assertEquals("小学数学同步课", ((TextView) activity.findViewById(R.id.tv_cname)).getText());
		// The teacher has no title: the title view is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.tv_jg).getVisibility());
		assertEquals("1评价", ((TextView) activity.findViewById(R.id.tv_pj)).getText());

		activity.findViewById(R.id.im_collection).performClick();
		// The first tap adds the favourite and shows a success toast once the reply arrives.
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store.where("course_collections", "s_id", student.get("s_id")).size());
		// A second tap asks for confirmation, which confirm() from the base class accepts, and
		// then removes the row.
		activity.findViewById(R.id.im_collection).performClick();
		confirm();
		waitFor(() -> "您已经取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, server.store.where("course_collections", "s_id", student.get("s_id")).size());

		activity.findViewById(R.id.im_share).performClick();
		// The share link carries the course id, 10.
		assertEquals("http://course-share.example/share/course.shtml?id=10", OnekeyShare.last.get("url"));
		activity.findViewById(R.id.ll_call).performClick();
		// The call button also asks first; after confirming, a dial intent with the teacher's
		// number is started.
		confirm();
		assertEquals("tel:13800000009", shadowOf(activity).getNextStartedActivity().getData().toString());
		activity.findViewById(R.id.im_map).performClick();
		// The map screen is given the course's latitude as a string extra.
		assertEquals("31.2640", shadowOf(activity).getNextStartedActivity().getStringExtra("lat"));
		activity.findViewById(R.id.tv_pj).performClick();
		// The review count opens the reviews of the course's teacher, id 9.
		assertEquals(9, shadowOf(activity).getNextStartedActivity().getIntExtra("t_id", 0));
		activity.findViewById(R.id.ll_ljgm).performClick();
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity_QueRenDingDan.class.getName(), order.getComponent().getClassName());
		// Logged in, the buy tap opens order confirmation with the 1-on-1 class type, 1.
		assertEquals(1, order.getIntExtra("classType", 0));
		// Course 5 offers no 1-on-1: no way is chosen until the user picks the group class.
		Activity_ClassInfo group = course(5);
		group.findViewById(R.id.ll_ljgm).performClick();
		// With no way chosen the buy tap is refused with a toast and starts nothing.
		assertEquals("请选择上课方式", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(group).getNextStartedActivity());
	}

	@Test
	public void aDeletedCourseStaysUnbuyableWhicheverWayIsChosen() throws Exception {
		login(app);
		// A copy of course 1 with state "0" is stored; it keeps c_id 1, so the page below asks for
		// the same id.
		Map<String, Object> deleted = new HashMap<>(server.store.find("courses", "c_id", "1"));
		deleted.put("c_state", "0");
		synchronized (server.store) {
			server.store.insert("courses", "c_id", deleted);
		}
		Activity_ClassInfo activity = course(Integer.parseInt((String) deleted.get("c_id")));
		// The toast about the deleted course is shown as soon as the page has loaded.
		assertEquals("该课程已删除，无法购买", ShadowToast.getTextOfLatestToast());
		View buy = activity.findViewById(R.id.ll_ljgm);
		assertFalse(buy.isClickable());
		// Switching to the group class and back to 1-on-1 must not re-enable buying.
		activity.findViewById(R.id.rb_more).performClick();
		activity.findViewById(R.id.rb_1).performClick();
		assertFalse(buy.isClickable());
	}

	@Test
	public void courseDetailWithoutPricesOpensAndSwitchesWays() throws Exception {
		// The teacher left the 1-on-1 price blank and gave the group class no amount or price.
		Map<String, Object> c = server.store.find("courses", "c_id", "3");
		Map<String, Object> saved = new HashMap<>(c);
		synchronized (server.store) {
			c.put("c_price1", "");
			c.remove("c_amount2");
			c.remove("c_price2");
		}
		try {
			Activity_ClassInfo activity = course(3);
			// A blank price and missing group amount and price show as a total of 0.0 rather than
			// failing.
			assertEquals("￥0.0", ((TextView) activity.findViewById(R.id.tv_zongjia)).getText());
			activity.findViewById(R.id.rb_more).performClick();
			assertEquals("￥0.0", ((TextView) activity.findViewById(R.id.tv_zongjia)).getText());
			activity.findViewById(R.id.rb_1).performClick();
			// Back on 1-on-1, the number of lessons reads 1.
			assertEquals("1", ((TextView) activity.findViewById(R.id.tv_number)).getText());
		} finally {
			synchronized (server.store) {
				c.putAll(saved);
			}
		}
	}

	@Test
	public void teacherDetailByIdAndByDemand() throws Exception {
		Map<String, Object> student = login(app);
		// Points 5 and 3 average 4 out of 5, matching the 80% rating checked below.
		comment(student, "11", "5", "很好");
		comment(student, "11", "3", "一般");
		Activity_teacherInfo activity = teacher(new Intent().putExtra("t_id", 11));
		assertEquals("何琳", ((TextView) activity.findViewById(R.id.tv_tname1)).getText());
		assertEquals("80%", ((TextView) activity.findViewById(R.id.tv_hp)).getText());
		assertEquals("1350小时", ((TextView) activity.findViewById(R.id.tv_hour)).getText());
		ListView courses = (ListView) activity.findViewById(R.id.lv_class);
		// The teacher's course list has no header, so position 0 is the one course, c_id 12.
		assertEquals(1, courses.getAdapter().getCount());
		View row = courses.getAdapter().getView(0, null, courses);
		assertEquals("90元/课时", ((TextView) row.findViewById(R.id.tv_dj)).getText());
		// The tap is on the row's inner layout, which starts the course page.
		row.findViewById(R.id.ll_class).performClick();
		assertEquals(12, shadowOf(activity).getNextStartedActivity().getIntExtra("c_id", 0));
		activity.findViewById(R.id.im_map).performClick();
		// The map screen gets the teacher's longitude as a string extra.
		assertEquals("121.4880", shadowOf(activity).getNextStartedActivity().getStringExtra("long"));
		activity.findViewById(R.id.tv_pj).performClick();
		assertEquals(Activity_JiaoShiPinJia.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Like, then like again with confirmation, toggles the favourite as on the course page.
		activity.findViewById(R.id.im_like).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.im_like).performClick();
		confirm();
		waitFor(() -> "您已经取消收藏".equals(ShadowToast.getTextOfLatestToast()));

		// Opened from a demand: the teacher who answered it, and that teacher is the one liked and shared.
		Map<String, Object> applicant = new HashMap<>();
		// A row linking demand 900 to teacher 3, added straight to the applicants table.
		applicant.put("d_id", "900");
		applicant.put("t_id", "3");
		server.store.table("applicants").add(applicant);
		// Opened with only a d_id, the page shows the teacher who answered that demand.
		activity = teacher(new Intent().putExtra("d_id", 900));
		assertEquals("张伟", ((TextView) activity.findViewById(R.id.tv_tname1)).getText());
		activity.findViewById(R.id.im_like).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The favourite is stored for teacher 3, found through the demand, since no t_id extra was
		// given.
		assertEquals("3", server.store.find("teacher_collections", "s_id", student.get("s_id")).get("t_id"));
		activity.findViewById(R.id.im_share).performClick();
		assertEquals("http://share.example/share/teacher.shtml?id=3", OnekeyShare.last.get("url"));
	}

	@Test
	public void teacherDetailClosesItsLoadingDialogAndSaysWhyWhenRefused() throws Exception {
		Map<String, Object> student = login(app);
		// A demand no teacher has answered yet: there is no teacher to show.
		Robolectric.buildActivity(Activity_teacherInfo.class, new Intent().putExtra("d_id", 901)).setup();
		waitFor(() -> "没有找到老师".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog is dismissed on the refusal, not left over the page.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The favourite was removed meanwhile (in My favourites): removing it again is refused.
		favourite(student, "teacher_collections", "t_id", "4");
		Activity_teacherInfo activity = teacher(new Intent().putExtra("t_id", 4));
		synchronized (server.store) {
			server.store.table("teacher_collections").removeIf(r -> student.get("s_id").equals(r.get("s_id")));
		}
		// The page still thinks it is liked, so the tap asks to remove it, and the server refuses.
		activity.findViewById(R.id.im_like).performClick();
		confirm();
		waitFor(() -> "没有收藏这个老师".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The teacher left the platform while the page was open: the favourite is refused.
		Activity_teacherInfo again = teacher(new Intent().putExtra("t_id", 4));
		List<Map<String, Object>> teachers = server.store.table("teachers");
		Map<String, Object> gone = server.store.find("teachers", "t_id", "4");
		// The teacher's index is kept, so the finally block puts the row back where it was and the
		// table order seen by later tests is unchanged.
		int at = teachers.indexOf(gone);
		synchronized (server.store) {
			teachers.remove(gone);
		}
		try {
			// Tapping like on the removed teacher gets the server's refusal.
			again.findViewById(R.id.im_like).performClick();
			waitFor(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			synchronized (server.store) {
				teachers.add(at, gone);
			}
		}
	}

	@Test
	public void teacherReviewsPagedWithTheirStars() throws Exception {
		Map<String, Object> student = login(app);
		for (int i = 1; i <= 11; i++) {
			// Eleven reviews of teacher 12; only the last has 3 points, and it has the latest
			// s_time.
			comment(student, "12", i == 11 ? "3" : "5", "评价" + i);
		}
		Activity_JiaoShiPinJia activity = Robolectric
				.buildActivity(Activity_JiaoShiPinJia.class, new Intent().putExtra("t_id", 12).putExtra("t_name", "朱军")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_jiaoshipingjia);
		waitFor(() -> rows(list) == 10);
		assertEquals("朱军", ((TextView) activity.findViewById(R.id.tv_titile)).getText());
		// Position 1 is the first data row, which is the newest review.
		View newest = list.getAdapter().getView(1, null, list);
		assertEquals("评价11", ((TextView) newest.findViewById(R.id.tv_plnr)).getText());
		// The student's name is shown masked.
		assertEquals("测***生", ((TextView) newest.findViewById(R.id.tv_sname)).getText());
		// A 3-point review gets the three-star drawable.
		assertEquals(R.drawable.yixing3, shadowOf(((ImageView) newest.findViewById(R.id.im_start)).getDrawable()).getCreatedFromResId());
		list.findViewById(R.id.xlistview_footer_content).performClick();
		later();
		// The second page holds the 11th review.
		waitFor(() -> rows(list) == 11);
		// A further load-more with nothing left shows a toast instead of adding rows.
		activity.onLoadMore();
		later();
		waitFor(() -> "没有更多评价了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void teacherReviewsReloadPageOneOnReturn() throws Exception {
		Map<String, Object> student = login(app);
		for (int i = 1; i <= 11; i++) {
			comment(student, "10", "5", "评价" + i);
		}
		ActivityController<Activity_JiaoShiPinJia> controller = Robolectric
				.buildActivity(Activity_JiaoShiPinJia.class, new Intent().putExtra("t_id", 10)).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.lv_jiaoshipingjia);
		waitFor(() -> rows(list) == 10);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		later();
		waitFor(() -> rows(list) == 11);
		// Back from another screen: page 1 again in place of the list, so no review shows twice.
		controller.pause().resume();
		waitFor(() -> rows(list) != 11);
		// Exactly one page, so the 11th review is no longer in the list and will not appear twice
		// after another load-more.
		assertEquals(10, rows(list));
	}

	@Test
	public void favouritesListOpenAndRemoveCoursesAndTeachers() throws Exception {
		Map<String, Object> student = login(app);
		// Both favourites are added straight to the store before the screen loads.
		favourite(student, "course_collections", "c_id", "2");
		favourite(student, "teacher_collections", "t_id", "2");
		ActivityController<Activity_WoDeShouCang> controller = Robolectric.buildActivity(Activity_WoDeShouCang.class).setup();
		Activity_WoDeShouCang activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.lv_sc);
		// The adapter is only set once the reply arrives; this list has no header, so the count is
		// the number of favourites.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("小学英语口语", text(list, 0, R.id.tv_cname1));
		list.performItemClick(null, 0, 0);
		assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("c_id", 0));
		// The listener is called directly, as a long press would call it, to remove the course.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 0);
		// The list is told, so the removed row goes from the screen.
		later();
		// After the layout pass the list has no children, so the list view was notified of the
		// change.
		assertEquals(0, list.getChildCount());
		assertTrue(server.store.where("course_collections", "s_id", student.get("s_id")).isEmpty());

		activity.findViewById(R.id.rb_ls).performClick();
		// Switching to the teachers tab; waiting on the name too ensures the teacher rows, not the
		// emptied course adapter, are checked.
		waitFor(() -> list.getAdapter().getCount() == 1 && "李强".equals(text(list, 0, R.id.tv_tname1)));
		list.performItemClick(null, 0, 0);
		assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("t_id", 0));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm();
		waitFor(() -> "您已经取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount());
		// The removal reached the store: the student has no teacher favourite left.
		assertNull(server.store.find("teacher_collections", "s_id", student.get("s_id")));

		// Back on the course tab, a return to the screen reloads the courses.
		favourite(student, "course_collections", "c_id", "2");
		activity.findViewById(R.id.rb_kc).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The adapter shown before the pause; a different one afterwards proves the list was
		// loaded again.
		ListAdapter shown = list.getAdapter();
		controller.pause().resume();
		waitFor(() -> list.getAdapter() != shown);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("小学英语口语", text(list, 0, R.id.tv_cname1));
	}

	private Activity_ClassInfo course(int cId) throws Exception {
		// The course id goes in the c_id extra; sv_1 only becomes visible once the detail is
		// shown, so the return means loaded.
		Activity_ClassInfo activity = Robolectric.buildActivity(Activity_ClassInfo.class, new Intent().putExtra("c_id", cId)).setup().get();
		waitFor(() -> activity.findViewById(R.id.sv_1).getVisibility() == View.VISIBLE);
		return activity;
	}

	private Activity_teacherInfo teacher(Intent intent) throws Exception {
		// Teacher pages are opened with either t_id or d_id; sv_2 becomes visible once the detail
		// has been shown.
		Activity_teacherInfo activity = Robolectric.buildActivity(Activity_teacherInfo.class, intent).setup().get();
		waitFor(() -> activity.findViewById(R.id.sv_2).getVisibility() == View.VISIBLE);
		return activity;
	}

	/** A review as the platform keeps it once a student has reviewed a class with the teacher. */
	private void comment(Map<String, Object> student, String tId, String point, String text) {
		Map<String, Object> row = new HashMap<>();
		row.put("s_id", student.get("s_id"));
		row.put("t_id", tId);
		row.put("s_point", point);
		row.put("s_comment", text);
		// s_time is a fixed base in milliseconds plus one minute per existing comment, so later
		// reviews are newer; with 3 rows stored it is base + 180000.
		row.put("s_time", String.valueOf(1700000000000L + server.store.table("comments").size() * 60000L));
		synchronized (server.store) {
			server.store.insert("comments", "cm_id", row);
		}
	}

	private void favourite(Map<String, Object> student, String table, String key, String id) {
		Map<String, Object> row = new HashMap<>();
		row.put("s_id", student.get("s_id"));
		row.put(key, id);
		// Added without a generated id, linking the student to the given course or teacher id
		// under the given key.
		server.store.table(table).add(row);
	}

	private List<Map<String, String>> hotWords(String type) {
		List<Map<String, String>> words = new ArrayList<>();
		// Only h_name is copied into each map, for the hotwords of the given h_type, in store
		// order.
		for (Map<String, Object> w : server.store.where("hotwords", "h_type", type)) {
			Map<String, String> word = new HashMap<>();
			word.put("h_name", (String) w.get("h_name"));
			words.add(word);
		}
		return words;
	}

	private static void pickCity(Activity activity, String city) throws InterruptedException {
		activity.findViewById(R.id.ll_city).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The user takes a while in the city list: nothing may happen here meanwhile.
		Thread.sleep(500);
		// Runs any main-thread work posted while the city list was open, before the result
		// arrives.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity_CityList.class.getName(), intent.getComponent().getClassName());
		// Delivers result code 1 with city_name for the intent that started the city list; the
		// label must then show the city.
		shadowOf(activity).receiveResult(intent, 1, new Intent().putExtra("city_name", city));
		assertEquals(city, ((TextView) activity.findViewById(R.id.tv_city)).getText());
	}

	/** Past the screens' two-second delay before a refresh or load more. */
	private static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Rows of an XListView (header and footer left out). */
	private static int rows(ListView list) {
		// -1 when no adapter is set yet, so waitFor checks on a count stay false until the list is
		// filled; 12 entries give 10 rows.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 2;
	}

	private static String text(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter at the given position, counting the header as
		// position 0 when the list has one.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static double km(ListView list, int position) {
		// "<0.1km" becomes "0.1", and "2.5km" becomes 2.5.
		return Double.parseDouble(text(list, position, R.id.tv_jl).replace("km", "").replace("<", ""));
	}
}
