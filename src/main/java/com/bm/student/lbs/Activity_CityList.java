/*
 * Shows a list of cities fetched from the server, with the last located city as a header row, and
 * returns the chosen name to the caller. onCreate runs findViews and then init, because init needs
 * the views found first. init sets up the header and the floating index letter, then starts
 * CityList. CityList posts a Volley request and, on a success flag, parses the reply into maps and
 * hands them to initList, which builds sorted Content rows and the adapter. Clist keeps the
 * adapter's order so a tapped row can be mapped back to its city.
 */
package com.bm.student.lbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Activity_CityList extends Activity {
	private ListView mListView;
	private SideBar indexBar;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	private ImageView im_back;
	/**
	 * Sorted rows in adapter order; stays null until the server reply has been parsed.
	 */
	private List<Content> Clist;
	private View head;
	private TextView tv_mycity;
	private static final String TAG = "Activity_CityList";
	/**
	 * Raw maps parsed from the server reply, each expected to carry city_initial and city_name
	 * keys.
	 */
	private List<Map<String, String>> mlist;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lbs);
		getActionBar().hide();
		findViews();
		init();
	}

	void findViews() {
		mListView = (ListView) findViewById(R.id.list);
		im_back = (ImageView) findViewById(R.id.im_back);
		indexBar = (SideBar) findViewById(R.id.sideBar);
	}

	@SuppressLint("InflateParams")
	void init() {
		// The letter popup is added as a separate window through WindowManager rather than as part
		// of the layout; SideBar is given it to show the current index letter.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		head = LayoutInflater.from(this).inflate(R.layout.head, null);
		mListView.addHeaderView(head);
		tv_mycity = (TextView) head.findViewById(R.id.tv_mycity);
		// Reads the city saved by the last location fix; empty if none has been stored yet.
		String city = new LBSManager(this).getCity();
		tv_mycity.setText(city);
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Not focusable and not touchable, so the overlay never takes taps or focus away from the
		// list beneath it.
		WindowManager.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
		// Any exception while starting the request is only logged, so the screen still opens with
		// an empty list.
		try {
			CityList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		im_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("Position", position + "");
				String city_name = "";
				// position 0 is the header showing the current city
				if (position == 0) {
					city_name = new LBSManager(Activity_CityList.this).getCity();
				} else {
					// The header shifts every list row down by one, so tapped position 3 maps to
					// Clist index 2.
					city_name = Clist.get(position - 1).getName();
				}
				Intent intent = getIntent();
				intent.putExtra("city_name", city_name);
				// Hands back result code 1 with the city_name extra on the intent that started
				// this screen.
				setResult(1, intent);
				finish();
			}
		});
	}

	void initList(List<Map<String, String>> mlist) {
		List<Content> list = new ArrayList<Content>();
		for (int i = 0; i < mlist.size(); i++) {
			// Initials are upper-cased so that lowercase and uppercase initials group together in
			// sorting and in the side index.
			Content m = new Content(mlist.get(i).get("city_initial").toUpperCase(Locale.getDefault()), mlist.get(i).get("city_name"));
			list.add(m);
		}
		// Sorted before Clist is assigned and the adapter is built, so adapter rows and Clist
		// indices match.
		Collections.sort(list, new PinyinComparator());
		MyAdapter adapter = new MyAdapter(this, list);
		Clist = list;
		mListView.setAdapter(adapter);
		// The side index is attached only once the adapter exists.
		indexBar.setListView(mListView);
	}

	void CityList() {
		// With no network only a "no network connection" toast is shown and the list stays empty.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();

		} else {
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Method.POST, URLManager.CityListURL, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					ResultManager manager = new ResultManager(response);
					Log.i(TAG, manager.toString());
					// Flag 1 means success and carries the city array in getData; -1 shows a
					// generic network error; 0 shows the server's message.
					if (manager.getFlag() == 1) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						Gson gson = new Gson();
						// TypeToken supplies the generic list-of-maps type that Gson needs at
						// runtime.
						mlist = gson.fromJson(manager.getData(), new TypeToken<List<Map<String, String>>>() {
						}.getType());
						try {
							initList(mlist);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if (manager.getFlag() == -1) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						Toast.makeText(Activity_CityList.this, "网络错误", Toast.LENGTH_SHORT).show();
					} else if (manager.getFlag() == 0) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						Toast.makeText(Activity_CityList.this, manager.getMsg(), Toast.LENGTH_SHORT).show();
					}

				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Volley failures such as timeouts close the dialog and tell the user the
					// network did not respond.
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					Toast.makeText(Activity_CityList.this, "网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// The request sends only the data field, left empty.
					map.put("data", "");
					return map;
				}
			};
			requestQueue.add(stringRequest);

		}
	}

}
