package com.bm.student;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.bm.student.login.LoginMsgManager;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.MD5Manager;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Accounts;
import stubserver.StubServer;

/** Runs the app in Robolectric against the stub server, which starts once per JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static int next;
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		if (System.getProperty("mock.location") == null) {
			System.setProperty("mock.location", "31.2304,121.4737,上海市,上海市,黄浦区,南京东路,1号");
		}
		server = StubServer.start();
	}

	/**
	 * A new student on the server, logged in on the phone as Activity_Login leaves it: the record
	 * in prefs "user"/"data" and the phone in LoginMsgManager.
	 */
	protected Map<String, Object> login(Context context) {
		Map<String, Object> student;
		synchronized (server.store) {
			student = Accounts.newStudent(server.store, "137" + (10000000 + next++), MD5Manager.getMd5Code("123456"), "");
			student.put("s_name", "测试学生");
		}
		context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("data", new Gson().toJson(Accounts.record(student))).commit();
		LoginMsgManager.insertLoginMsg(context, (String) student.get("s_mobile"), 1);
		return student;
	}

	/** The latest dialog's 确定, which the screens put on its negative button. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a field that opens a list dialog and picks an item of it. */
	protected static void pick(Activity activity, int field, int item) {
		activity.findViewById(field).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Posts the form field "data" as the screens send it: the server's raw answer. */
	protected static String post(String url, String data) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Calls an endpoint with the screens' lenient JSON, encrypted as they send it. */
	protected static ResultManager call(String url, String json) throws Exception {
		return new ResultManager(post(url, EncryPtionManager.encry(json)));
	}

	/** Runs the main looper until the condition holds (answers arrive there), at most ten seconds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}
}
