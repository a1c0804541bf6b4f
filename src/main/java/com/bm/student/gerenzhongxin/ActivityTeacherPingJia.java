/*
 * Shows a pull-to-refresh list that always holds ten identical placeholder rows and has no data
 * source behind it. onCreate registers the activity in the App's activity list, hides the action
 * bar and sets the layout. It then runs findViews, init and listeners in that order, because the
 * later steps use the views the first one looks up. Pull-to-refresh and load-more only wait two
 * seconds on a main-thread Handler and then stop the list's indicators through onLoad.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.newviews.XListView;
import com.bm.student.newviews.XListView.IXListViewListener;

public class ActivityTeacherPingJia extends Activity implements OnClickListener,IXListViewListener{

	private ImageView im_back;
	private XListView lv_pingjia;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_pinjia);
		findViews();
		init();
		listeners();
	}
	
	void findViews(){
		im_back = (ImageView) findViewById(R.id.im_back);
		lv_pingjia = (XListView) findViewById(R.id.lv_pingjia);
	}
	
	void init(){
		lv_pingjia.setAdapter(new PinJiaAdapter());
		lv_pingjia.setPullLoadEnable(true);
		
		handler = new Handler();
	}
	
	void listeners(){
		
		im_back.setOnClickListener(this);
		
		lv_pingjia.setXListViewListener(this);
		lv_pingjia.setRefreshTime("创建");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	class PinJiaAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count is fixed at ten, so the list never grows or shrinks however often
			// refresh or load-more runs.
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView, so recycled rows are
			// never reused.
			return getLayoutInflater().inflate(R.layout.item_pinjia, null);
		}
		
	}

	/**
	 * Shared end step for both refresh and load-more. It stops both indicators whichever gesture
	 * started them, then clears the shown refresh time.
	 */
	private void onLoad() {
		lv_pingjia.stopRefresh();
		lv_pingjia.stopLoadMore();
		lv_pingjia.setRefreshTime("");
	}
	
	@Override
	public void onRefresh() {
		
		// The Handler was created in init on the main thread, so onLoad runs on the UI thread
		// about 2000 ms after the pull.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {

		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	
	}
}
