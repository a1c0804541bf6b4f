/*
 * Drives the main screen in Robolectric and checks that, once its separate asynchronous loads have
 * all arrived, it shows the located city and fills the course and teacher lists. It also checks
 * the values it leaves for other screens: shared preferences, the cached level and spec lists, and
 * the HotWordManager lists. Then it clicks each of five entry views, checks that the click starts
 * the matching activity, and builds that activity from the captured intent so its startup runs as
 * well.
 */
package com.bm.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.student.dataget.DataList;
import com.bm.student.home.ActivityFindClass;
import com.bm.student.home.ActivityFindTeacher;
import com.bm.student.home.Activity_Search_course;
import com.bm.student.home.Activity_Search_thecher;
import com.bm.student.login.Activity_Login;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTestBase {
	/**
	 * Needed for the cast of opened[i] to Class<? extends Activity> when each opened screen is
	 * built.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void homeShowsCityAndRecommendationsAndFillsWhatOtherScreensRead() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView courses = (ListView) activity.findViewById(R.id.lv_jpkc);
		ListView teachers = (ListView) activity.findViewById(R.id.lv_mstj);
		TextView city = (TextView) activity.findViewById(R.id.tv_position);
		// Each value comes from a different load, so the test goes on only when every one is
		// present; checking just the adapters could race the city text or the cached level and
		// spec lists.
		waitFor(() -> city.length() > 0 && courses.getAdapter() != null && teachers.getAdapter() != null
				&& !DataList.LelveDataList(activity).isEmpty() && !DataList.SpecDataList(activity, "1").isEmpty()
				&& HotWordManager.HotTeacherList != null && !HotWordManager.HotTeacherList.isEmpty());
		assertEquals("上海", city.getText().toString());
		assertEquals("上海", activity.getSharedPreferences("city", Context.MODE_PRIVATE).getString("city", null));
		// The nearest course first, with its distance from the located place.
		waitFor(() -> "0.1km".equals(((TextView) courses.getAdapter().getView(0, null, courses).findViewById(R.id.tv_jl)).getText().toString()));
		// A fresh row view is built from the adapter instead of being read from the laid-out list;
		// position 0 is the nearest course.
		View row = courses.getAdapter().getView(0, null, courses);
		assertEquals("小学数学提高班", ((TextView) row.findViewById(R.id.tv_cname)).getText());
		assertTrue(teachers.getAdapter().getCount() > 0);
		assertEquals("400-800-1234", activity.getSharedPreferences("kfinfo", Context.MODE_PRIVATE).getString("kf400", null));
		assertEquals("800012345", activity.getSharedPreferences("kfinfo", Context.MODE_PRIVATE).getString("qq", null));
		assertEquals("数学", HotWordManager.HotClassList.get(0).get("h_name"));
		assertEquals("王丽", HotWordManager.HotTeacherList.get(0).get("h_name"));

		// entries and opened are parallel arrays: the view at index i must start the activity at
		// index i, so both keep the same length and order.
		int[] entries = { R.id.ll_zkc, R.id.ll_zls, R.id.TextView01, R.id.TextView02, R.id.im_notice };
		Class<?>[] opened = { ActivityFindClass.class, ActivityFindTeacher.class, Activity_Search_course.class,
				Activity_Search_thecher.class, Activity_Login.class };
		for (int i = 0; i < entries.length; i++) {
			activity.findViewById(entries[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each iteration sees only
			// the activity started by its own click.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(opened[i].getName(), intent.getComponent().getClassName());
			// Each screen opens.
			Robolectric.buildActivity((Class<? extends Activity>) opened[i], intent).setup();
		}
	}
}
