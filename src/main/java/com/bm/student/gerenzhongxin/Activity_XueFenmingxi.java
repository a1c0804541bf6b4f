/*
 * Shows the student's points history in an `XListView` that supports pull-to-refresh and
 * load-more, fetching one page per request. The `page` field is state shared by the callbacks.
 * `onRefresh` resets it to 1, `onLoadMore` increments it, `getPostData` sends it with the student
 * id, and the response handlers either replace or append rows depending on its value. On any
 * failure `page` is stepped back, so the next load-more asks for the same page again.
 * `MyXueFenAdapter` renders rows straight from `xlist`.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.newviews.XListView;
import com.bm.student.newviews.XListView.IXListViewListener;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @说明: 学分明细
 * 
 */
public class Activity_XueFenmingxi extends Activity implements OnClickListener, IXListViewListener {

	private ImageView im_back;
	private XListView lv_xuefen;
	private Handler handler;
	/**
	 * One-based page number. It is advanced before a request is sent and decremented after a
	 * failure only while it is above 1.
	 */
	private int page = 1;
	/**
	 * Replaced outright on a page-1 success and appended to otherwise. The adapter reads the field
	 * on every call, so it sees the new list after a swap.
	 */
	private List<Map<String, String>> xlist;
	private MyXueFenAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_xuefenmingxi);
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		lv_xuefen = (XListView) findViewById(R.id.lv_xuefen);
		// Created on the UI thread, so the delayed refresh and load-more runnables run there too.
		handler = new Handler();
	}

	void init() {
		xlist = new ArrayList<Map<String, String>>();
		adapter = new MyXueFenAdapter();
		lv_xuefen.setAdapter(adapter);
		// Enables the load-more footer, registers this activity for refresh and load-more
		// callbacks, and triggers the first page-1 load.
		lv_xuefen.setPullLoadEnable(true);
		lv_xuefen.setXListViewListener(this);
		lv_xuefen.setRefreshTime("创建");
		getPoints();
	}

	void listeners() {
		im_back.setOnClickListener(this);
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

	/**
	 * Stops both the refresh header and the load-more footer, then clears the refresh-time label.
	 */
	private void onLoad() {
		lv_xuefen.stopRefresh();
		lv_xuefen.stopLoadMore();
		lv_xuefen.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		// After a one-second delay, resets to page 1 and enqueues the request. `onLoad` runs right
		// after enqueueing, before the response arrives.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				getPoints();
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// For example, on page 2 this requests page 3, and a failed response puts `page`
				// back to 2.
				page = page + 1;
				getPoints();
				onLoad();
			}
		}, 1000);
	}

	void getPoints() {

		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue mRequestQueue = App.getRequestQueue(this);
			StringRequest stringRequest = new StringRequest(Method.POST, URLManager.StudentPointsListURL, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					ResultManager result = new ResultManager(response);
					Log.i("TAG", "Home    " + result.toString());
					if (result.getFlag() == 1) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}

						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						Gson gson = new Gson();
						// Gson turns the data payload into a list of string maps, one per row,
						// keyed by names such as "sp_source", "sp_time_str" and "sp_points".
						list = gson.fromJson(result.getData(), new TypeToken<List<Map<String, String>>>() {
						}.getType());
						// Page 1 replaces all rows, which clears stale entries after a
						// pull-to-refresh, while later pages are appended below.
						if (page == 1) {
							xlist = list;
						} else {
							xlist.addAll(list);
						}

						adapter.notifyDataSetChanged();

					} else if (result.getFlag() == -1) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						// Rolls back the increment made by `onLoadMore`, so a retry fetches the
						// same page.
						if (page > 1) {
							page--;
						}
						Toast.makeText(Activity_XueFenmingxi.this, "网络错误", Toast.LENGTH_SHORT).show();
					} else if (result.getFlag() == 0) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						if (page > 1) {
							page--;
						}
						// Flag 0 is shown as "no data", which in practice marks the end of the
						// list when loading more.
						Toast.makeText(Activity_XueFenmingxi.this, "没有数据", Toast.LENGTH_SHORT).show();
					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					if (page > 1) {
						page--;
					}
					Toast.makeText(Activity_XueFenmingxi.this, "网络长时间未反应,", Toast.LENGTH_SHORT).show();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getPostData());
					return map;
				}

			};
			mRequestQueue.add(stringRequest);
		}

	}

	/**
	 * Reads the stored user JSON from the private "user" preferences, takes its "s_id" as an int,
	 * and builds an encrypted request string with the current page.
	 */
	String getPostData() {
		Map<String, String> map = new HashMap<String, String>();
		SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
		String info = prefs.getString("data", "");
		Gson gson = new Gson();
		map = gson.fromJson(info, new TypeToken<Map<String, String>>() {
		}.getType());
		int s_id = Integer.parseInt(map.get("s_id"));

		// With s_id 42 and page 3 this yields {s_id:"42",page:"3"} before encryption. If
		// encryption throws, this plain form is returned.
		String data = "{s_id:\"" + s_id + "\"," + "page:\"" + page + "\"}";
		Log.i("Tag", "data=  " + data);
		try {

			data = EncryPtionManager.encry(data);
			Log.i("Tag", "data=  " + data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	class MyXueFenAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return xlist.size();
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
			Holder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_wodexuefen, parent, false);
				holder = new Holder();
				holder.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_points = (TextView) convertView.findViewById(R.id.tv_points);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// A missing key leaves that `TextView`'s current text unchanged.
			if (xlist.get(position).get("sp_source") != null) {
				holder.tv_source.setText(xlist.get(position).get("sp_source"));
			}

			if (xlist.get(position).get("sp_time_str") != null) {
				holder.tv_time.setText(xlist.get(position).get("sp_time_str"));
			}

			if (xlist.get(position).get("sp_points") != null) {
				// A points value of "5" is shown as "+5分".
				holder.tv_points.setText("+" + xlist.get(position).get("sp_points") + "分");
			}
			return convertView;
		}

	}

	class Holder {
		public TextView tv_source, tv_time, tv_points;
	}
}
