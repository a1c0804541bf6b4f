/*
 * Tests MainActivity's tab host, its back-key dialog and its tab choice on resume, plus the app's
 * list of open activities. Tabs 1 and 2 are gated: without a login a click starts Activity_Login,
 * shows a toast and leaves the home tab current. The static StringUtil.fragment asks for a tab on
 * the next resume and is set back to 0 once used.
 */
package com.bm.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bm.student.gerenzhongxin.Activity_Web;
import com.bm.student.login.Activity_Login;
import com.bm.student.login.LoginMsgManager;
import com.bm.student.uitl.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {
	@Test
	public void opensOnHomeWithThreeTabsAndGatesTheOthersBehindLogin() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		// Exactly three tabs are built, and index 1 carries the label 我要培训 in its R.id.textview.
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals("我要培训", ((TextView) tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.textview)).getText());
		assertEquals("首页", tabs.getCurrentTabTag());
		// The application object built for the test is the one App.getInstance hands out.
		assertSame(activity.getApplication(), App.getInstance());

		for (int tab = 1; tab <= 2; tab++) {
			tabs.getTabWidget().getChildTabViewAt(tab).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// login started by its own click.
			assertEquals(Activity_Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			// The gated tab is not shown: the one before it stays.
			assertEquals("首页", tabs.getCurrentTabTag());
		}
	}

	@Test
	public void aClosedScreenLeavesTheAppsList() {
		ActivityController<Activity_Web> web = Robolectric.buildActivity(Activity_Web.class).setup();
		App app = (App) web.get().getApplication();
		assertTrue(app.activities.contains(web.get()));
		// Destroying the activity is what drops it from app.activities.
		web.pause().stop().destroy();
		assertFalse(app.activities.contains(web.get()));
	}

	@Test
	public void aTabAskedForIsShownOnResumeOnce() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// As a login leaves it: the student record and the logged-in phone.
		controller.get().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("data", "{\"s_id\":\"1\",\"s_mobile\":\"13900000000\"}").commit();
		// With both the saved student record and the login record in place, the tab request below
		// is honoured.
		LoginMsgManager.insertLoginMsg(controller.get(), "13900000000", 1);
		StringUtil.fragment = 3;
		controller.pause().resume();
		FragmentTabHost tabs = (FragmentTabHost) controller.get().findViewById(android.R.id.tabhost);
		assertEquals("学生中心", tabs.getCurrentTabTag());
		assertEquals(0, StringUtil.fragment);
		// Nobody is asked for now: the tab stays.
		controller.pause().resume();
		assertEquals("学生中心", tabs.getCurrentTabTag());
	}

	@Test
	public void backAsksBeforeLeavingAndConfirmFinishesTheActivities() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A true result means the back key was consumed and the confirm dialog shown instead of
		// the activity closing.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否离开星海学堂", shadowOf(dialog).getMessage().toString());
		// The positive button keeps the app open; idling the looper runs any posted work before
		// the check.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button is the one that finishes the activities.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
