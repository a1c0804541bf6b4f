/*
 * Runs the app's home tab: it shows the located city, links to the course and teacher finders,
 * notices and the two search screens, and fills the recommended course and teacher lists from one
 * POST to HomeURL. onViewCreated runs findViews, init and listeners in that order. init starts
 * location, shows the city and sends the first home request. When the "city" key of the "LBS"
 * preferences changes, lbsListener shows the city again and sends a new request. homeAsked numbers
 * the requests so that only the newest answer replaces clist and tlist. The two adapters read
 * clist and tlist.
 */
package com.bm.student;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.student.classinfo.Activity_ClassInfo;
import com.bm.student.dataget.GetData;
import com.bm.student.home.ActivityFindClass;
import com.bm.student.home.ActivityFindTeacher;
import com.bm.student.home.Activity_Notice;
import com.bm.student.home.Activity_Search_course;
import com.bm.student.home.Activity_Search_thecher;
import com.bm.student.lbs.LBSManager;
import com.bm.student.login.Activity_Login;
import com.bm.student.login.LoginMsgManager;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.teacherinfo.Activity_teacherInfo;
import com.bm.student.uitl.AnimateFirstDisplayListener;
import com.bm.student.uitl.ImageLoaderManager;
import com.bm.student.uitl.JsonBean;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home tab: city, entries to find courses and teachers, notices and search, and the lists of
 * recommended courses and teachers from HomeURL.
 */
public class FragmentPage1 extends Fragment implements View.OnClickListener {
	private static final String TAG = "FragmentPage1";
	/**
	 * The shared ImageLoader instance; TeacherAdapter uses it with options to load teacher photos.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in init with R.drawable.teacher1 as the default picture, so it is set before any
	 * teacher row is drawn.
	 */
	private DisplayImageOptions options;
	private LinearLayout ll_lbs, ll_zkc, ll_zls;
	private TextView tv_position, tv_searchclass, tv_searchteacher;
	private ImageView im_notice, im_more1, im_more2;
	private ListView lv_jpkc, lv_mstj;
	/**
	 * Both lists start empty and are replaced whole by getHome, never appended to; the item click
	 * handlers index into whichever list is current.
	 */
	private List<Map<String, String>> clist = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> tlist = new ArrayList<Map<String, String>>();
	private LBSManager lbsManager;
	/** How many times the home data was asked for: only the latest answer is shown. */
	private int homeAsked;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_1, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// findViews must run first: init calls showCity, which writes to tv_position, and
		// listeners sets handlers on the found views.
		findViews(view);
		init();
		listeners();
	}

	void findViews(View view) {
		ll_lbs = (LinearLayout) view.findViewById(R.id.ll_lbs);
		tv_position = (TextView) ll_lbs.findViewById(R.id.tv_position);
		ll_zkc = (LinearLayout) view.findViewById(R.id.ll_zkc);
		ll_zls = (LinearLayout) view.findViewById(R.id.ll_zls);
		tv_searchclass = (TextView) view.findViewById(R.id.TextView01);
		tv_searchteacher = (TextView) view.findViewById(R.id.TextView02);
		im_notice = (ImageView) view.findViewById(R.id.im_notice);
		im_more1 = (ImageView) view.findViewById(R.id.im_more1);
		im_more2 = (ImageView) view.findViewById(R.id.im_more2);
		lv_jpkc = (ListView) view.findViewById(R.id.lv_jpkc);
		lv_mstj = (ListView) view.findViewById(R.id.lv_mstj);
	}

	void init() {
		options = ImageLoaderManager.setImageLoder(imageLoader, getActivity(), R.drawable.teacher1);
		// The fix arrives later: then the city is shown and the home data asked again for it.
		lbsManager = new LBSManager(getActivity());
		// Registered before StartLBS, so a "city" change written after location starts reaches
		// lbsListener; onDestroyView removes it again.
		getActivity().getSharedPreferences("LBS", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(lbsListener);
		lbsManager.StartLBS();
		// Shows whatever city LBSManager holds now; the located city replaces it later through
		// lbsListener.
		showCity();
		// Fill the level and spec caches and the hot words for the other screens.
		GetData.getLevels(getActivity(), URLManager.LevelListURL);
		GetData.getSpec(getActivity(), URLManager.SpecListrURL);
		HotWordManager.getHotWords(getActivity());
		// This first request uses the city and coordinates known at this moment; the location fix
		// leads to a second one.
		getHome();
	}

	void listeners() {
		ll_zkc.setOnClickListener(this);
		ll_zls.setOnClickListener(this);
		im_notice.setOnClickListener(this);
		im_more1.setOnClickListener(this);
		im_more2.setOnClickListener(this);
		tv_searchclass.setOnClickListener(this);
		tv_searchteacher.setOnClickListener(this);
		lv_jpkc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stays 0 when "c_id" is missing or not a number, since Integer.parseInt throws
				// NumberFormatException for null too; the course screen then receives c_id 0.
				int c_id = 0;
				try {
					c_id = Integer.parseInt(clist.get(position).get("c_id"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				startActivity(new Intent(getActivity(), Activity_ClassInfo.class).putExtra("c_id", c_id));
			}
		});
		lv_mstj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same rule as the course list: a missing or non-numeric "t_id" sends t_id 0.
				int t_id = 0;
				try {
					t_id = Integer.parseInt(tlist.get(position).get("t_id"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				startActivity(new Intent(getActivity(), Activity_teacherInfo.class).putExtra("t_id", t_id));
			}
		});
	}

	/**
	 * Kept in a field because SharedPreferences holds change listeners only weakly, and the same
	 * object must be passed to unregister.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener lbsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
			// isAdded guards against a change that comes after the fragment has left its activity,
			// when getActivity would be null.
			if ("city".equals(key) && isAdded()) {
				showCity();
				getHome();
			}
		}
	};

	@Override
	public void onDestroyView() {
		getActivity().getSharedPreferences("LBS", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(lbsListener);
		super.onDestroyView();
	}

	/** Shows the located city and keeps it as the city the course and teacher lists ask for. */
	void showCity() {
		tv_position.setText(lbsManager.getCity());
		// Written to the "city" preferences file, not "LBS", so this write does not fire
		// lbsListener again; commit writes it before the method returns.
		getActivity().getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("city", lbsManager.getCity()).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_zkc:
		case R.id.im_more1:
			startActivity(new Intent(getActivity(), ActivityFindClass.class));
			break;
		case R.id.ll_zls:
		case R.id.im_more2:
			startActivity(new Intent(getActivity(), ActivityFindTeacher.class));
			break;
		case R.id.im_notice:
			// The notice screen needs a login, so a user who is not logged in is sent to the login
			// screen first.
			if (!LoginMsgManager.ifLogin(getActivity())) {
				startActivity(new Intent(getActivity(), Activity_Login.class));
			} else {
				startActivity(new Intent(getActivity(), Activity_Notice.class));
			}
			break;
		case R.id.TextView01:
			startActivity(new Intent(getActivity(), Activity_Search_course.class));
			break;
		case R.id.TextView02:
			startActivity(new Intent(getActivity(), Activity_Search_thecher.class));
			break;
		default:
			break;
		}
	}

	void getHome() {
		// With no network, no dialog is shown, homeAsked is not raised and no request is sent.
		if (!NetWorkStatus.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each call shows its own dialog, and each of the two listeners closes the dialog of its
		// own call.
		final LoadDialog dialog = new LoadDialog(getActivity(), R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Each call takes the next number. Example: the first call gets 1, the location fix makes
		// a second call that gets 2; if answer 1 arrives after that, 1 != 2 and it is dropped
		// after its dialog is closed.
		final int asked = ++homeAsked;
		RequestQueue requestQueue = App.getRequestQueue(getActivity());
		StringRequest stringRequest = new StringRequest(Request.Method.POST, URLManager.HomeURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						ResultManager result = new ResultManager(response);
						Log.i(TAG, result.toString());
						if (asked != homeAsked) {
							// Asked again since (the location came): that answer is the one shown.
							return;
						}
						// Flag 1 is success, 0 a refusal whose msg is shown, and anything else,
						// including an answer ResultManager could not read, gets a generic error
						// toast.
						if (result.getFlag() == 1) {
							JsonBean bean = new Gson().fromJson(result.getData(), JsonBean.class);
							// A missing "course" or "teacher" part keeps the list from before
							// instead of emptying it.
							if (bean.course != null) {
								clist = bean.course;
							}
							if (bean.teacher != null) {
								tlist = bean.teacher;
							}
							// New adapters are set on each success so the list views redraw from
							// the lists just assigned.
							lv_jpkc.setAdapter(new CourseAdapter());
							lv_mstj.setAdapter(new TeacherAdapter());
							// The service contacts shown by Activity_Setting.
							SharedPreferences.Editor editor = getActivity().getSharedPreferences("kfinfo", Context.MODE_PRIVATE).edit();
							if (bean.kf400 != null) {
								editor.putString("kf400", bean.kf400.get("config_describe"));
							}
							if (bean.qq != null) {
								editor.putString("qq", bean.qq.get("config_describe"));
							}
							// One commit after both puts, so kf400 and qq are saved together; an
							// absent part leaves its earlier value in place.
							editor.commit();
						} else if (result.getFlag() == 0) {
							Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						// Network errors and timeouts only show a toast; the lists keep what they
						// showed before.
						Toast.makeText(getActivity(), "网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Volley calls getParams when it builds the request body, so the city and
				// coordinates are read at that point, not when getHome was called.
				String data = "{city:\"" + lbsManager.getCity() + "\",s_x:\"" + lbsManager.getLat() + "\",s_y:\""
						+ lbsManager.getLong() + "\"}";
				Log.e(TAG, data);
				// The whole JSON text is encrypted and sent as the single form field "data".
				map.put("data", EncryPtionManager.encry(data));
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	/** Distance in km with one decimal; below 0.05 shows "<0.1". */
	String distance(String d) {
		// Example: "1.234" becomes "1.2km", and "0.04" rounds to "0.0" and shows "<0.1km"; null or
		// a non-number gives "" so the row shows no distance.
		if (d == null) {
			return "";
		}
		try {
			String gl = new DecimalFormat("0.0").format(Double.parseDouble(d));
			return (gl.equals("0.0") ? "<0.1" : gl) + "km";
		} catch (NumberFormatException e) {
			return "";
		}
	}

	class CourseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the field at call time, so a later replacement of clist is seen once the list
			// redraws.
			return clist.size();
		}

		@Override
		public Object getItem(int position) {
			return clist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused as it is, so every view in it is set again below.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_home_jpkc, parent, false);
			}
			Map<String, String> map = clist.get(position);
			ImageView im_class = (ImageView) convertView.findViewById(R.id.im_class);
			// "class3" is the third picture, index 2 of App.cPicList.
			int s = 0;
			try {
				// A null "c_photo" throws here and falls to the catch, giving the first picture.
				s = Integer.parseInt(map.get("c_photo").replace("class", "")) - 1;
			} catch (Exception e) {
				s = 0;
			}
			// Out-of-range numbers also fall back to the first picture: "class0" gives -1 and a
			// number beyond the list's size gives an index past its end.
			if (s < 0 || s >= App.cPicList.size()) {
				s = 0;
			}
			im_class.setImageDrawable(App.cPicList.get(s));
			((TextView) convertView.findViewById(R.id.tv_cname)).setText(map.get("c_name"));
			((TextView) convertView.findViewById(R.id.tv_tname)).setText(map.get("t_name"));
			// The second price is used unless it is missing or "0". Example: c_price2 "0" and
			// c_price1 "120" show "￥120"; if both are missing the row shows "￥0".
			String price = map.get("c_price2") != null && !map.get("c_price2").equals("0") ? map.get("c_price2") : map.get("c_price1");
			((TextView) convertView.findViewById(R.id.tv_jg)).setText("￥" + (price == null ? "0" : price));
			((TextView) convertView.findViewById(R.id.tv_pj)).setText((map.get("num") == null ? "0" : map.get("num")) + "人报名");
			((TextView) convertView.findViewById(R.id.tv_jl)).setText(distance(map.get("distance")));
			return convertView;
		}
	}

	class TeacherAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tlist.size();
		}

		@Override
		public Object getItem(int position) {
			return tlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_home_mstj, parent, false);
			}
			Map<String, String> map = tlist.get(position);
			ImageView im_t_icon = (ImageView) convertView.findViewById(R.id.im_t_icon);
			// A relative icon path is appended to PicURL; a row without one gets the first
			// built-in teacher picture.
			if (map.get("t_icon") != null) {
				imageLoader.displayImage(URLManager.PicURL + map.get("t_icon"), im_t_icon, options, new AnimateFirstDisplayListener());
			} else {
				im_t_icon.setImageDrawable(App.tPicList.get(0));
			}
			ImageView im_sex = (ImageView) convertView.findViewById(R.id.im_sex);
			// An unknown or missing sex hides the icon, which matters because a recycled row may
			// still show the icon of an earlier teacher.
			if ("男".equals(map.get("t_sex"))) {
				im_sex.setVisibility(View.VISIBLE);
				im_sex.setImageResource(R.drawable.nan);
			} else if ("女".equals(map.get("t_sex"))) {
				im_sex.setVisibility(View.VISIBLE);
				im_sex.setImageResource(R.drawable.nv);
			} else {
				im_sex.setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.tv_tname1)).setText(map.get("t_name") == null ? "某老师" : map.get("t_name"));
			((TextView) convertView.findViewById(R.id.tv_industry)).setText(map.get("role_name") == null ? "" : map.get("role_name"));
			((TextView) convertView.findViewById(R.id.tv_jl)).setText((map.get("t_age") == null ? "0" : map.get("t_age")) + "年教龄");
			((TextView) convertView.findViewById(R.id.tv_pj)).setText((map.get("num") == null ? "0" : map.get("num")) + "评价");
			((TextView) convertView.findViewById(R.id.tv_jl1)).setText(distance(map.get("distance")));
			return convertView;
		}
	}
}
