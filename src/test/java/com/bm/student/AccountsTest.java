/*
 * Robolectric tests that drive the account screens (register, log-in, forgotten and changed
 * password, settings, profile and avatar) against the stub server in server. They check both the
 * toasts and started activities the screens produce and the student rows the server stores.
 * Helpers type into fields, tap a button and wait for a toast or a new activity, read SMS codes
 * from the server, and create students directly in its store. Each test draws fresh mobile numbers
 * from a static counter, so no two tests share an account.
 */
package com.bm.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.student.gerenzhongxin.Activity_Setting;
import com.bm.student.gerenzhongxin.Activity_StudentInfo;
import com.bm.student.gerenzhongxin.Activity_Web;
import com.bm.student.gerenzhongxin.Activity_XiuGaiMiMa;
import com.bm.student.lbs.Activity_CityList;
import com.bm.student.login.Activity_ForgetPwd;
import com.bm.student.login.Activity_Login;
import com.bm.student.login.Activity_Register;
import com.bm.student.login.Activity_Register_Ok;
import com.bm.student.login.LoginMsgManager;
import com.bm.student.netUitil.MD5Manager;
import com.bm.student.netUitil.URLManager;
import com.bm.student.uitl.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;

public class AccountsTest extends AppTestBase {
	/**
	 * Static, so it keeps rising across the test methods of one run.
	 */
	private static int next;

	private static String mobile() {
		// 158 followed by eight digits, an 11-digit number that isMobile accepts; successive calls
		// end in ...000, ...001 and so on.
		return "158" + (10000000 + next++);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the button and waits for a toast or the next screen. */
	private static void tap(Activity a, int id) throws InterruptedException {
		// Resetting first means the wait can only be satisfied by a toast from this tap.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so a second call sees the one
		// after it, whereas tap only peeks.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Asks for the SMS code and reads it as the user reads the message. */
	private String sendCode(Activity a, String mobile) throws InterruptedException {
		type(a, R.id.ed_phone, mobile);
		tap(a, R.id.btn_send);
		// The screen's own toast after a code request, checked before waiting for the server to
		// record the code.
		assertEquals("请稍后", toast());
		waitFor(() -> {
			// Reads smsCodes under server.store's lock, like every server access in this class.
			synchronized (server.store) {
				return server.smsCodes.get(mobile) != null;
			}
		});
		synchronized (server.store) {
			// remove returns the code and clears it, so a later sendCode for the same number waits
			// for a new one.
			return server.smsCodes.remove(mobile);
		}
	}

	private Activity logIn(String mobile, String password) throws InterruptedException {
		// setup() takes the activity through create, start and resume, so its views and listeners
		// are ready.
		Activity login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		type(login, R.id.ed_name, mobile);
		type(login, R.id.ed_pwd, password);
		tap(login, R.id.btn_login);
		return login;
	}

	private Map<String, Object> student(String mobile, String name) {
		synchronized (server.store) {
			// Stores the MD5 of 123456 as the password, so logIn(mobile, "123456") succeeds for
			// this student.
			Map<String, Object> s = Accounts.newStudent(server.store, mobile, MD5Manager.getMd5Code("123456"), "");
			// An empty name makes log-in open the profile screen, as the second test checks.
			s.put("s_name", name);
			return s;
		}
	}

	/**
	 * Registers a fresh number end to end. It checks that the row keeps the MD5 of the password
	 * and the ed_yqm text in s_share, that the success screen leads to log-in, and that the terms
	 * link opens Activity_Web.
	 */
	@Test
	public void registerWithTheSmsCodeThenOnToLogIn() throws Exception {
		Activity register = Robolectric.buildActivity(Activity_Register.class).setup().get();
		String mobile = mobile();
		String code = sendCode(register, mobile);
		type(register, R.id.ed_yzm, code);
		type(register, R.id.ed_pwd, "secret1");
		type(register, R.id.ed_repwd, "secret1");
		type(register, R.id.ed_yqm, "13900000000");
		register.findViewById(R.id.cb).performClick();
		tap(register, R.id.btn_register);
		assertEquals(Activity_Register_Ok.class.getName(), next(register));
		// Looks up the row by mobile once registration has moved on to the success screen.
		Map<String, Object> row = server.store.find("students", "s_mobile", mobile);
		assertEquals(MD5Manager.getMd5Code("secret1"), row.get("s_password"));
		assertEquals("13900000000", row.get("s_share"));

		// Built on its own rather than from the started intent; its login button must lead to
		// Activity_Login.
		Activity ok = Robolectric.buildActivity(Activity_Register_Ok.class).setup().get();
		ok.findViewById(R.id.btn_login).performClick();
		assertEquals(Activity_Login.class.getName(), next(ok));
		// The terms link opens the terms page.
		register = Robolectric.buildActivity(Activity_Register.class).setup().get();
		register.findViewById(R.id.tv_clause).performClick();
		Intent terms = shadowOf(register).getNextStartedActivity();
		assertEquals(Activity_Web.class.getName(), terms.getComponent().getClassName());
		// The terms link must pass n_id 7 to the web screen.
		assertEquals(7, terms.getIntExtra("n_id", 0));
		// Starting Activity_Web with that intent checks only that it sets up without throwing.
		Robolectric.buildActivity(Activity_Web.class, terms).setup();
	}

	/**
	 * A student with an empty name is sent to the profile screen with type 1, and saving leads on
	 * to MainActivity. A student with a name goes straight to MainActivity, whose student centre
	 * then shows the number and name.
	 */
	@Test
	public void logInOpensTheProfileForANewStudentElseTheTabs() throws Exception {
		String fresh = mobile();
		student(fresh, "");
		Activity login = logIn(fresh, "123456");
		Intent info = shadowOf(login).getNextStartedActivity();
		assertEquals(Activity_StudentInfo.class.getName(), info.getComponent().getClassName());
		assertEquals(1, info.getIntExtra("type", 0));
		// The new student names himself and goes on to the tabs; the unset education goes as "null".
		Activity profile = Robolectric.buildActivity(Activity_StudentInfo.class, info).setup().get();
		type(profile, R.id.ed_name, "新同学");
		tap(profile, R.id.btn_save);
		assertEquals(MainActivity.class.getName(), next(profile));
		Map<String, Object> row = server.store.find("students", "s_mobile", fresh);
		// The screen sends an unset education as the text "null", and the server stores it as
		// such.
		assertEquals("null", row.get("s_edu"));
		// A stored "null" education is not sent back.
		profile = Robolectric.buildActivity(Activity_StudentInfo.class).setup().get();
		tap(profile, R.id.btn_save);
		// row reflects the second save: the stored "null" has become an empty string.
		assertEquals("", row.get("s_edu"));

		String named = mobile();
		student(named, "小明");
		login = logIn(named, "123456");
		assertEquals(MainActivity.class.getName(), next(login));
		// Log-in saves the server's student record as JSON under "data" in the "user" preferences.
		assertTrue(login.getSharedPreferences("user", Context.MODE_PRIVATE).getString("data", "").contains("\"s_mobile\":\"" + named + "\""));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		// With a student logged in, tabs 1 and 2 each become current when clicked.
		for (int tab = 1; tab <= 2; tab++) {
			tabs.getTabWidget().getChildTabViewAt(tab).performClick();
			assertEquals(tab, tabs.getCurrentTab());
		}
		// Runs the posted main-thread work so the student centre's fields are filled before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(named, ((TextView) main.findViewById(R.id.tv_phone)).getText().toString());
		assertEquals("小明", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
	}

	/**
	 * Resets a password through an SMS code; afterwards the old password is refused and the new
	 * one logs in.
	 */
	@Test
	public void resetAForgottenPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		String mobile = mobile();
		student(mobile, "小红");
		Activity forget = Robolectric.buildActivity(Activity_ForgetPwd.class).setup().get();
		// sendCode types the number itself, so only the code needs entering here.
		type(forget, R.id.ed_yzm, sendCode(forget, mobile));
		type(forget, R.id.ed_pwd, "newpass1");
		type(forget, R.id.ed_sure, "newpass1");
		tap(forget, R.id.btn_sure);
		assertEquals("设置成功", toast());
		assertEquals(Activity_Login.class.getName(), next(forget));

		logIn(mobile, "123456");
		assertEquals("手机号或密码错误", toast());
		assertEquals(MainActivity.class.getName(), next(logIn(mobile, "newpass1")));
	}

	/**
	 * Changes one input at a time so each tap meets exactly one problem. First come the screens'
	 * local checks (empty number, format, password length), then the server's refusals: code
	 * requested too often, wrong code, taken number, bad log-ins, unknown number and wrong old
	 * password.
	 */
	@Test
	public void theScreensOwnChecksAndTheServersRefusals() throws Exception {
		Activity register = Robolectric.buildActivity(Activity_Register.class).setup().get();
		tap(register, R.id.btn_send);
		assertEquals("请输入手机号", toast());
		// Ten digits, one short, fails the format check.
		type(register, R.id.ed_phone, "1581234567");
		tap(register, R.id.btn_send);
		assertEquals("请输入正确的手机格式", toast());
		String taken = mobile();
		student(taken, "老同学");
		String code = sendCode(register, taken);
		// A second request right after the first is refused as too frequent.
		tap(register, R.id.btn_send);
		assertEquals("您的操作频率过快", toast());
		register.findViewById(R.id.cb).performClick();
		// Picks a code certain to differ from the real one.
		type(register, R.id.ed_yzm, code.equals("0000") ? "1111" : "0000");
		tap(register, R.id.btn_register);
		assertEquals("验证码错误", toast());
		type(register, R.id.ed_yzm, code);
		type(register, R.id.ed_pwd, "12345");
		tap(register, R.id.btn_register);
		assertEquals("密码不得少于6位", toast());
		type(register, R.id.ed_pwd, "123456");
		type(register, R.id.ed_repwd, "123456");
		tap(register, R.id.btn_register);
		// A correct code and valid passwords reach the server, which refuses the number made by
		// student().
		assertEquals("该手机号已注册", toast());

		logIn("", "123456");
		assertEquals("手机号码不能为空", toast());
		logIn(taken, "12345");
		assertEquals("密码不得少于6位", toast());
		logIn(taken, "654321");
		assertEquals("手机号或密码错误", toast());

		Activity forget = Robolectric.buildActivity(Activity_ForgetPwd.class).setup().get();
		String unknown = mobile();
		type(forget, R.id.ed_yzm, sendCode(forget, unknown));
		type(forget, R.id.ed_pwd, "123456");
		type(forget, R.id.ed_sure, "123456");
		tap(forget, R.id.btn_sure);
		assertEquals("该手机号未注册", toast());

		// The settings test shows that login's student has the password 123456, so 654321 is the
		// wrong old password.
		login(forget);
		Activity change = Robolectric.buildActivity(Activity_XiuGaiMiMa.class).setup().get();
		tap(change, R.id.btn_edit);
		assertEquals("请输入原密码", toast());
		type(change, R.id.ed_oldpwd, "654321");
		type(change, R.id.ed_newpwd, "abcdef");
		// The repeat differs, and this mismatch is what the screen reports before the old password
		// is checked.
		type(change, R.id.ed_repwd, "abcdeg");
		tap(change, R.id.btn_edit);
		assertEquals("两次输入的密码不正确", toast());
		type(change, R.id.ed_repwd, "abcdef");
		tap(change, R.id.btn_edit);
		assertEquals("原密码错误", toast());
	}

	/**
	 * Checks the settings screen: the QQ shown from kfinfo, a password change stored as MD5, the
	 * service dial, and the effect of log-out on an open MainActivity.
	 */
	@Test
	public void settingsChangeThePasswordCallServiceAndLogOut() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, Object> student = login(home);
		// Written before the settings screen is built, which then shows the qq value.
		home.getSharedPreferences("kfinfo", Context.MODE_PRIVATE).edit().putString("kf400", "400-800-1234").putString("qq", "800012345").commit();
		Activity setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
		assertEquals("800012345", ((TextView) setting.findViewById(R.id.tv_qq)).getText().toString());

		setting.findViewById(R.id.ll_xiugaimima).performClick();
		assertEquals(Activity_XiuGaiMiMa.class.getName(), next(setting));
		Activity change = Robolectric.buildActivity(Activity_XiuGaiMiMa.class).setup().get();
		type(change, R.id.ed_oldpwd, "123456");
		type(change, R.id.ed_newpwd, "abcdef");
		type(change, R.id.ed_repwd, "abcdef");
		tap(change, R.id.btn_edit);
		assertEquals("设置成功", toast());
		// A successful change closes the screen.
		assertTrue(change.isFinishing());
		// student is the row that login returned, and it now holds the MD5 of the new password.
		assertEquals(MD5Manager.getMd5Code("abcdef"), student.get("s_password"));

		setting.findViewById(R.id.ll_kf).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否拨打400-800-1234", shadowOf(call).getMessage().toString());
		// Confirming the dialog, once the main looper runs, starts ACTION_CALL for tel: plus the
		// stored number.
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());

		// The student centre behind the settings shows the student until the log-out.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		FragmentTabHost tabs = (FragmentTabHost) main.get().findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.ll_1).getVisibility());
		// Pausing and later resuming MainActivity lets it refresh its login state after the
		// log-out, as a return to the screen would.
		main.pause();
		setting.findViewById(R.id.btn_exit).performClick();
		assertEquals(Activity_Login.class.getName(), next(setting));
		assertFalse(LoginMsgManager.ifLogin(setting));
		main.resume();
		// After log-out, the student block ll_1 is hidden.
		assertEquals(View.GONE, main.get().findViewById(R.id.ll_1).getVisibility());
		// With nobody logged in, tab 1 leads to Activity_Login.
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		assertEquals(Activity_Login.class.getName(), next(main.get()));
	}

	/**
	 * Edits every profile field, picks a city from the list, and uploads a camera photo as the
	 * avatar. It then checks the stored student, the saved user data, the served file, and the
	 * name shown in MainActivity.
	 */
	@Test
	public void profileEditsTheStudentPicksACityAndUploadsTheAvatar() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, Object> student = login(home);
		Activity_StudentInfo info = Robolectric.buildActivity(Activity_StudentInfo.class).setup().get();
		assertEquals("Hello," + student.get("s_mobile"), ((TextView) info.findViewById(R.id.tv_hello)).getText().toString());
		assertEquals("测试学生", ((EditText) info.findViewById(R.id.ed_name)).getText().toString());
		// The quotes check that the name reaches the server and comes back unchanged.
		type(info, R.id.ed_name, "李\"小\"明");
		info.findViewById(R.id.rb_woman).performClick();
		type(info, R.id.ed_address, "南京东路1号");
		type(info, R.id.ed_email, "li@example.com");
		info.findViewById(R.id.ed_date).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2010, 4, 6);
		// DatePicker months start at 0, so updateDate(2010, 4, 6) is later stored as 2010年05月06日.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		info.findViewById(R.id.ll_xl).performClick();
		// Item 7 of the education list is 本科, as the next line checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		assertEquals("本科", ((TextView) info.findViewById(R.id.tv_xl)).getText().toString());

		// The city list: seeded cities in initial order, under the side bar's letters.
		info.findViewById(R.id.ll_city).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		Activity_CityList cities = Robolectric.buildActivity(Activity_CityList.class, pick).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.list);
		// getCount() > 1 waits until rows after row 0 have loaded.
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("北京", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getText());
		assertEquals("B", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.catalog)).getText());
		int last = list.getAdapter().getCount() - 1;
		assertEquals("西安", ((TextView) list.getAdapter().getView(last, null, list).findViewById(R.id.title)).getText());
		int hangzhou = 1;
		// Walks down from row 1 to the row titled 杭州, since its position depends on the seeded
		// cities.
		while (!"杭州".equals(((TextView) list.getAdapter().getView(hangzhou, null, list).findViewById(R.id.title)).getText())) {
			hangzhou++;
		}
		list.performItemClick(null, hangzhou, hangzhou);
		// The city list answers with result code 1, and receiveResult hands that answer back to
		// the profile screen.
		assertEquals(1, shadowOf(cities).getResultCode());
		shadowOf(info).receiveResult(pick, 1, shadowOf(cities).getResultIntent());
		assertEquals("杭州", ((TextView) info.findViewById(R.id.tv_city)).getText().toString());

		tap(info, R.id.btn_save);
		assertEquals("保存成功", toast());
		assertTrue(info.isFinishing());
		// The birthday comes back as s_birthday_str in the picker's format.
		assertEquals(Arrays.asList("李\"小\"明", "女", "南京东路1号", "li@example.com", "2010年05月06日", "本科", "杭州"),
				Arrays.asList(student.get("s_name"), student.get("s_sex"), student.get("s_address"), student.get("s_email"),
						student.get("s_birthday_str"), student.get("s_edu"), student.get("s_city")));
		assertTrue(info.getSharedPreferences("user", Context.MODE_PRIVATE).getString("data", "").contains("杭州"));

		// The avatar: the camera writes the photo, the crop answers, the upload sets s_icon.
		info = Robolectric.buildActivity(Activity_StudentInfo.class).setup().get();
		// A new profile screen shows the saved birthday, so the earlier save reached the stored
		// user data.
		assertEquals("2010年05月06日", ((EditText) info.findViewById(R.id.ed_date)).getText().toString());
		info.findViewById(R.id.btn_upicon).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_tack_photos).performClick();
		Intent camera = shadowOf(info).getNextStartedActivity();
		// EXTRA_OUTPUT names the file the screen will read, and the test writes known bytes there
		// as the camera's photo.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		byte[] bytes = "a photo".getBytes("UTF-8");
		Files.write(photo.toPath(), bytes);
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivity();
		// After the photo, the screen starts the system crop action.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		ShadowToast.reset();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		// The upload finishes after receiveResult returns, so the test waits for its toast.
		waitFor(() -> "修改成功".equals(toast()));
		String icon = (String) student.get("s_icon");
		// The stored icon path is icon/ plus s_id, an underscore, and the photo's file name.
		assertEquals("icon/" + student.get("s_id") + "_" + photo.getName(), icon);
		assertTrue(info.getSharedPreferences("user", Context.MODE_PRIVATE).getString("data", "").contains(icon));
		// Fetching PicURL plus the icon path must return exactly the bytes written to the photo
		// file.
		try (InputStream in = new URL(URLManager.PicURL + icon).openStream()) {
			assertTrue(Arrays.equals(bytes, in.readAllBytes()));
		}
		// A value of 3 asks MainActivity to open the student centre tab, where the saved name
		// should show.
		StringUtil.fragment = 3;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("李\"小\"明", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
	}

	/**
	 * Covers two cases. In the first, a gallery crop whose output file is gone reports 网络错误 and
	 * leaves s_icon alone. In the second, a camera upload that completes after the screen has
	 * finished still changes s_icon but shows no toast or dialog.
	 */
	@Test
	public void anAvatarNotUploadedSaysSoAndOneUploadedAfterLeavingShowsNothing() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, Object> student = login(home);
		Object icon = student.get("s_icon");
		// From the gallery, the crop answers with the picture but writes no file: nothing is uploaded.
		Activity_StudentInfo info = Robolectric.buildActivity(Activity_StudentInfo.class).setup().get();
		info.findViewById(R.id.btn_upicon).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_select_photos).performClick();
		Intent gallery = shadowOf(info).getNextStartedActivity();
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		File photo = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// With the crop's output file deleted there is nothing to upload, although the crop still
		// returns a bitmap.
		photo.delete();
		ShadowToast.reset();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		waitFor(() -> toast() != null);
		assertEquals("网络错误", toast());
		assertEquals(icon, student.get("s_icon"));

		// The camera's photo is uploaded after the user has left the screen: it stays closed, silent.
		info.findViewById(R.id.btn_upicon).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_tack_photos).performClick();
		Intent camera = shadowOf(info).getNextStartedActivity();
		// The test relies on the camera step using the same file path that the gallery crop named.
		Files.write(photo.toPath(), "a photo".getBytes("UTF-8"));
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		crop = shadowOf(info).getNextStartedActivity();
		ShadowToast.reset();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		// Finishing before the upload completes is the case under test.
		info.finish();
		waitFor(() -> {
			synchronized (server.store) {
				// Waits for the server to change s_icon; String.valueOf handles a null starting
				// icon.
				return !String.valueOf(icon).equals(String.valueOf(student.get("s_icon")));
			}
		});
		// Then runs the main looper for about a second, so any late toast or dialog has time to
		// appear.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Neither a toast nor a showing dialog: the finished screen stays silent.
		assertNull(toast());
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}
}
