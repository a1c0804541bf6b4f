/*
 * Shows a paged list of teachers loaded from the server and opens a teacher's detail screen when a
 * row is tapped. Each request posts one encrypted payload that carries the device location, the
 * saved city and the current page. Each successful response is appended to tlist. Load-more
 * advances page before it requests, and every failure path moves page back. The adapter is built
 * on the first page and only notified for later pages. The row-click handler, the response handler
 * and the adapter all read the same tlist.
 */
package com.bm.student.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.lbs.LBSManager;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.newviews.XListView;
import com.bm.student.teacherinfo.Activity_Screen;
import com.bm.student.teacherinfo.Activity_teacherInfo;
import com.bm.student.uitl.AnimateFirstDisplayListener;
import com.bm.student.uitl.ImageLoaderManager;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityFindTeacher extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	private ImageView im_back;
	private LinearLayout ll_juli, ll_jiaoling, ll_shaixuan;
	private XListView lv_teacher;
	private List<Integer> tpics;
	/**
	 * Holds one map per teacher, keyed by the server's field names with string values. It only
	 * ever grows, and row positions index into it after the list's header row is allowed for.
	 */
	private List<Map<String, String>> tlist;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private Handler handler;
	private static final String TAG = "ActivityFindTeacher";
	private String city = "";
	/**
	 * This is 1-based and is read when the request body is built, so it must already hold the
	 * wanted page before getTeachers is called.
	 */
	private int page = 1;
	/**
	 * Stays null until the first successful response, which also decides between creating an
	 * adapter and notifying the existing one.
	 */
	private TeacherAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews must run before init, because init configures lv_teacher and starts the first
		// request. The activity is also added to the application's shared activities list.
		super.onCreate(savedInstanceState);
		App app = (App) this.getApplication();
		app.activities.add(this);
		this.getActionBar().hide();
		setContentView(R.layout.activity_zls);
		findViews();
		init();
		listenes();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		ll_juli = (LinearLayout) findViewById(R.id.ll_juli);
		ll_jiaoling = (LinearLayout) findViewById(R.id.ll_jiaoling);
		ll_shaixuan = (LinearLayout) findViewById(R.id.ll_shaixuan);
		lv_teacher = (XListView) findViewById(R.id.lv_teacher);
	}

	void init() {
		options = ImageLoaderManager.setImageLoder(imageLoader, this,
				R.drawable.teacher1);
		lv_teacher.setPullLoadEnable(true);
		handler = new Handler();
		try {
			getTeachers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * tlist is created here and must exist before the first response arrives, since the response
	 * handler appends to it and the adapter sizes itself from it.
	 */
	void listenes() {
		tlist = new ArrayList<Map<String, String>>();
		im_back.setOnClickListener(this);
		ll_shaixuan.setOnClickListener(this);
		lv_teacher.setXListViewListener(this);
		lv_teacher.setRefreshTime("创建");
		lv_teacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> arg0,
					View arg1,
					int arg2,
					long arg3) {
				// The header row (position 0) and the load-more footer row hold no teacher.
				if (arg2 < 1 || arg2 > tlist.size()) {
					return;
				}
				int t_id = 0;
				try {
					// Subtracting one skips the header row. A missing or non-numeric t_id makes
					// parseInt throw, so the detail screen is opened with t_id 0.
					t_id = Integer.parseInt(tlist.get(arg2 - 1).get("t_id"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(ActivityFindTeacher.this,
						Activity_teacherInfo.class);
				intent.putExtra("t_id", t_id);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.ll_shaixuan:
			startActivity(new Intent(this, Activity_Screen.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Ends both the pull-to-refresh and the load-more indicators in one call.
	 */
	private void onLoad() {
		lv_teacher.stopRefresh();
		lv_teacher.stopLoadMore();
		lv_teacher.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads nothing: after two seconds it only stops the indicator, and
		// tlist and page stay as they were.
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
				// The request is only queued here, so onLoad stops the footer right away rather
				// than when the response comes back.
				page += 1;
				getTeachers();
				onLoad();
			}
		}, 2000);
	}

	void getTeachers() {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {

			// Shows a modal loading dialog that each response branch below cancels.
			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			RequestQueue requestQueue = null;
			requestQueue = App.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.TeacherListURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager result = new ResultManager(response);
							Log.i(TAG, result.toString());
							// A flag of 1 means success, and data holds a JSON array of flat
							// string maps. A flag of -1 shows a generic network message, and a
							// flag of 0 shows the server's own message.
							if (result.getFlag() == 1) {// 获取信息成功
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								List<Map<String, String>> newlist = new ArrayList<Map<String, String>>();
								Gson gson = new Gson();
								newlist = gson
										.fromJson(
												result.getData(),
												new TypeToken<List<Map<String, String>>>() {
												}.getType());
								tlist.addAll(newlist);
								// 刷新数据
								if (page > 1 && adapter != null) {
									adapter.notifyDataSetChanged();
								} else {
									adapter = new TeacherAdapter();
									lv_teacher.setAdapter(adapter);
								}
							} else if (result.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								// A failed load more asks for the same page next time.
								if (page > 1) {
									page--;
								}
								Toast.makeText(ActivityFindTeacher.this,
										"网络错误", Toast.LENGTH_SHORT).show();
							} else if (result.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								if (page > 1) {
									page--;
								}
								Toast.makeText(ActivityFindTeacher.this,
										result.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Covers timeouts and HTTP errors. Page is rolled back just as in the
							// flag failures, so a retry asks for the same page again.
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							if (page > 1) {
								page--;
							}
							Toast.makeText(ActivityFindTeacher.this,
									"网络长时间未响应,请检查网络", Toast.LENGTH_SHORT)
									.show();
						}
					}) {
				// The body is a single form field named data. Its level, speciality, age and sex
				// filters are always sent as zero or empty.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getTPPostData(0, 0, 0, ""));
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * Builds a JSON-like text with unquoted keys, where every value is written as a quoted string
	 * and joined in unescaped. That text is then passed through EncryPtionManager. The city comes
	 * from the private city preferences and falls back to an empty string.
	 */
	String getTPPostData(int level_id, int spec_id, int age, String t_sex) {
		LBSManager lbsmanager = new LBSManager(getApplicationContext());
		String s_x = lbsmanager.getLat();
		String s_y = lbsmanager.getLong();
		String t_name = "", t_order = "0";

		try {
			city = getSharedPreferences("city", MODE_PRIVATE).getString("city", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String data = "{level_id:\"" + level_id + "\",spec_id:\"" + spec_id
				+ "\",t_name:\"" + t_name + "\",city:\"" + city + "\","
				+ "t_order:\"" + t_order + "\",t_age:\"" + age + "\",s_x:\""
				+ s_x + "\",s_y:\"" + s_y + "\",t_sex:\"" + t_sex
				+ "\",page:\"" + page + "\"" + "}";
		try {
			Log.e(TAG, data);
			data = EncryPtionManager.encry(data);
			Log.e(TAG, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Caches a row's child views so that findViewById runs only when a row is first inflated. The
	 * holder is stored as the row's tag.
	 */
	class Holder {
		public ImageView im_t_icon, im_sex;
		public TextView tv_tname1, tv_pj, tv_rz, tv_jl, tv_jg, tv_jianjie,
				tv_jl1;
	}

	/**
	 * getItem and getItemId return placeholders, so callers must read tlist by position, as the
	 * row-click handler does.
	 */
	class TeacherAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tlist.size();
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
			View nview = convertView;
			Holder holder;
			if (nview == null) {
				holder = new Holder();
				nview = getLayoutInflater().inflate(R.layout.item_zls, parent,
						false);
				holder.im_t_icon = (ImageView) nview.findViewById(R.id.im_t_icon);
				holder.im_sex = (ImageView) nview.findViewById(R.id.im_sex);
				holder.tv_tname1 = (TextView) nview.findViewById(R.id.tv_tname1);
				holder.tv_jl = (TextView) nview.findViewById(R.id.tv_jl);
				holder.tv_jianjie = (TextView) nview.findViewById(R.id.tv_jianjie);
				holder.tv_jg = (TextView) nview.findViewById(R.id.tv_industry);
				holder.tv_rz = (TextView) nview.findViewById(R.id.tv_rz);
				holder.tv_jl1 = (TextView) nview.findViewById(R.id.tv_jl1);
				holder.tv_pj = (TextView) nview.findViewById(R.id.tv_pj);
				nview.setTag(holder);
			} else {
				holder = (Holder) nview.getTag();
			}
			// Every field below but the distance has a fallback so a recycled row does not keep
			// the previous teacher's text: a placeholder name, 0 years, or a hidden view.
			if (tlist.get(position).get("t_name") != null) {
				holder.tv_tname1.setText(tlist.get(position).get("t_name"));
			} else {
				holder.tv_tname1.setText("某老师");
			}
			if (tlist.get(position).get("t_age") != null) {
				holder.tv_jl.setText(tlist.get(position).get("t_age") + "年教龄");
			} else {
				holder.tv_jl.setText("0年教龄");
			}
			// The institution label is shown only for a non-empty role_name and is hidden
			// otherwise.
			try {
				if (tlist.get(position).get("role_name") != null
						&& tlist.get(position).get("role_name").length() != 0) {
					holder.tv_jg.setVisibility(View.VISIBLE);
					holder.tv_jg.setText(tlist.get(position).get("role_name"));
				} else {
					holder.tv_jg.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				holder.tv_pj.setVisibility(View.GONE);
				e.printStackTrace();
			}
			if (tlist.get(position).get("t_certification") != null) {
				// "1" 表示已认证
				if (TextUtils.equals(
						tlist.get(position).get("t_certification"), "1")) {
					holder.tv_rz.setVisibility(View.VISIBLE);
					holder.tv_rz.setText("已认证");
				} else {
					holder.tv_rz.setVisibility(View.GONE);
				}
			} else {
				holder.tv_rz.setVisibility(View.GONE);
			}
			// A positive count shows for example "12评价". Zero, a negative count or a non-numeric
			// num hides the label.
			if (tlist.get(position).get("num") != null) {
				try {
					int count = Integer.parseInt(tlist.get(position).get("num"));
					if (count > 0) {
						holder.tv_pj.setVisibility(View.VISIBLE);
						holder.tv_pj.setText(count + "评价");
					} else {
						holder.tv_pj.setVisibility(View.GONE);
					}
				} catch (NumberFormatException e) {
					holder.tv_pj.setVisibility(View.GONE);
					e.printStackTrace();
				}
			} else {
				holder.tv_pj.setVisibility(View.GONE);
			}
			if (tlist.get(position).get("t_review") != null) {
				holder.tv_jianjie.setText(tlist.get(position).get("t_review"));
			} else {
				holder.tv_jianjie.setText("");
			}
			// t_icon is a relative path that is appended to PicURL. Without it, the row shows the
			// first drawable in App.tPicList.
			if (tlist.get(position).get("t_icon") != null) {
				try {
					String teacherpic = tlist.get(position).get("t_icon");
					imageLoader
							.displayImage(URLManager.PicURL + teacherpic,
									holder.im_t_icon, options,
									new AnimateFirstDisplayListener());
				} catch (NumberFormatException e) {
					holder.im_t_icon.setImageDrawable(App.tPicList.get(0));
					e.printStackTrace();
				}
			} else {
				holder.im_t_icon.setImageDrawable(App.tPicList.get(0));
			}
			// Only these two exact values show a sex icon. Any other value, or no value, hides it.
			if (tlist.get(position).get("t_sex") != null
					&& tlist.get(position).get("t_sex").equals("男")) {
				holder.im_sex.setVisibility(View.VISIBLE);
				holder.im_sex.setImageDrawable(getResources().getDrawable(
						R.drawable.nan));
			} else if (tlist.get(position).get("t_sex") != null
					&& tlist.get(position).get("t_sex").equals("女")) {
				holder.im_sex.setVisibility(View.VISIBLE);
				holder.im_sex.setImageDrawable(getResources().getDrawable(
						R.drawable.nv));
			} else {
				holder.im_sex.setVisibility(View.GONE);
			}

			/** 距离 */
			if (tlist.get(position).get("distance") != null) {
				// The distance is formatted to one decimal place, so 2.46 shows as "2.5km". A
				// value such as 0.03 formats as "0.0" and is shown as "<0.1km" instead.
				double distance = Double.parseDouble(tlist.get(position).get(
						"distance"));
				DecimalFormat df = new DecimalFormat("0.0");
				String gl = df.format(distance);
				if (gl.equals("0.0")) {
					gl = "<0.1";
				}
				holder.tv_jl1.setText(gl + "km");
			}
			return nview;
		}
	}
}
