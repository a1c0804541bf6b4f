/*
 * Checks ResultManager's split of a server answer into flag, msg and data, the encrypted home
 * request sent to the base class's server, and XListView's calls to its listener. The XListView
 * test counts those calls in a shared two-slot array and sends synthetic touch streams through the
 * drag helper.
 */
package com.bm.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.XListView;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesTest extends AppTestBase {
	@Test
	public void resultManagerReadsTheFlagsAndHandsDataOnAsJsonText() {
		// A data object comes back from getData as its JSON text rather than a parsed value, and
		// the array in the next case does the same.
		ResultManager ok = new ResultManager("{\"flag\":1,\"msg\":\"成功\",\"data\":{\"s_id\":\"3\"}}");
		assertEquals(1, ok.getFlag());
		assertEquals("{\"s_id\":\"3\"}", ok.getData());
		ResultManager list = new ResultManager("{\"flag\":1,\"msg\":\"\",\"data\":[{\"a\":\"1\"}]}");
		assertEquals("[{\"a\":\"1\"}]", list.getData());
		ResultManager refused = new ResultManager("{\"flag\":0,\"msg\":\"密码错误\",\"data\":\"\"}");
		assertEquals(0, refused.getFlag());
		assertEquals("密码错误", refused.getMsg());
		// A body that is not JSON still builds a ResultManager, which reports flag -1 and null
		// data instead of throwing.
		ResultManager broken = new ResultManager("<html>502</html>");
		assertEquals(-1, broken.getFlag());
		assertNull(broken.getData());
	}

	/** The screens' hand-built lenient JSON, encrypted, is read back by the server. */
	@Test
	public void theServerReadsTheEncryptedRequestAndRefusesWhatItCannotRead() throws Exception {
		// The body is the screens' unquoted-key JSON, passed through EncryPtionManager.encry
		// before posting.
		ResultManager home = new ResultManager(post(URLManager.HomeURL,
				EncryPtionManager.encry("{city:\"北京\",s_x:\"39.9042\",s_y:\"116.4074\"}")));
		assertEquals(1, home.getFlag());
		JsonArray courses = JsonParser.parseString(home.getData()).getAsJsonObject().getAsJsonArray("course");
		// Computed from the coordinates sent: the Beijing course is the nearest.
		assertEquals("高中数学冲刺", courses.get(0).getAsJsonObject().get("c_name").getAsString());
		assertTrue(courses.get(0).getAsJsonObject().get("distance").getAsDouble() < 1);
		// Whatever the server sends back for an unencrypted body, ResultManager reports it as flag
		// -1.
		assertEquals(-1, new ResultManager(post(URLManager.HomeURL, "not-encrypted")).getFlag());
	}

	@Test
	public void xListViewCallsRefreshOnAPullAndLoadMoreOnceUntilStopped() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		final int[] calls = new int[2];
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls[0]++;
			}

			@Override
			public void onLoadMore() {
				calls[1]++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		list.setPullLoadEnable(true);
		activity.setContentView(list);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The second click comes while the first load is still open, so onLoadMore stays at one.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals(1, calls[1]);
		// stopLoadMore re-arms the footer, so the next click counts again.
		list.stopLoadMore();
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals(2, calls[1]);

		// A 20-pixel pull is too short to refresh; the 390-pixel pull below is long enough.
		drag(list, 10, 30);
		assertEquals(0, calls[0]);
		drag(list, 10, 400);
		assertEquals(1, calls[0]);
	}

	/**
	 * Sends DOWN at from, a MOVE every 10 pixels up to and including to, then UP at to, all at x
	 * 50 with one timestamp; a drag from 10 to 30 gives moves at 10, 20 and 30.
	 */
	private static void drag(XListView list, float from, float to) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (float y = from; y <= to; y += 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, to, 0));
	}
}
