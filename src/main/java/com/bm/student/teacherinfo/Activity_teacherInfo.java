/*
 * Shows a teacher's profile screen. It reads t_id from the launching intent, or d_id when t_id is
 * absent, and posts an encrypted JSON body with Volley to one of two detail endpoints. On a
 * success flag, InitMessage fills the header, the course list and the detail fields, and only then
 * reveals the scroll view. The click handler reuses state that InitMessage writes: t_id and t_name
 * go to the review screen, t_x/t_y go to the map, and ifcoll drives the favourite toggle, whose
 * request callbacks update ifcoll and the heart icon. Sharing first saves a screenshot of the
 * window to external storage.
 */
package com.bm.student.teacherinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bm.student.Activity_WebMap;
import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.classinfo.Activity_ClassInfo;
import com.bm.student.dataget.DataList;
import com.bm.student.gerenzhongxin.Activity_JiaoShiPinJia;
import com.bm.student.login.LoginMsgManager;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.AnimateFirstDisplayListener;
import com.bm.student.uitl.ImageLoaderManager;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//老师详情
public class Activity_teacherInfo extends Activity implements View.OnClickListener {
	/**
	 * Tag used by the Log calls in the request callbacks and post-data builders.
	 */
	private static final String TAG = Activity_teacherInfo.class.getName();
	private ImageView im_back, im_share, im_like, im_map, im_t_icon, im_sex,
			im_rz;
	private TextView tv_tname1, tv_jl, tv_industry, tv_rz, tv_hour, tv_pj,
			tv_address, tv_age, tv_czadd;
	private TextView tv_line1, tv_line2;
	private TextView tv_num, tv_hp;
	private TextView tv_kms, tv_tc;
	private ListView lv_class;
	/**
	 * t_id starts as the intent extra and may be replaced by teacher.t_id from the response; d_id
	 * is read only when the t_id extra is 0.
	 */
	private int t_id, d_id;
	/**
	 * Written by both post-data builders on every call: the stored student id, or 0 when not
	 * logged in or when the stored record cannot be parsed.
	 */
	private int s_id;
	/**
	 * 1 means collected and 0 means not. It is set from the response's if_collect and after a
	 * successful collect or uncollect request. Until a response arrives it keeps the field default
	 * 0, and a value other than 0 or 1 makes the like button do nothing.
	 */
	private int ifcoll;
	/**
	 * Rebuilt on each InitMessage call; the course adapter reads its size and rows directly, so it
	 * must be filled before the adapter is attached.
	 */
	private List<Map<String, String>> clist;
	private ScrollView sv_2;
	DisplayImageOptions options;// 图片缓冲显示工具
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Teacher name shown in the header, later passed to the review screen.
	 */
	private String t_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout draws its own header with back, share and like icons, so the system action
		// bar is hidden.
		getActionBar().hide();
		setContentView(R.layout.activity_teacherinfo);
		// Views must be bound before init, because init starts requests whose callbacks write into
		// these views.
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		im_share = (ImageView) findViewById(R.id.im_share);
		im_like = (ImageView) findViewById(R.id.im_like);
		im_map = (ImageView) findViewById(R.id.im_map);
		im_t_icon = (ImageView) findViewById(R.id.im_t_icon);
		im_sex = (ImageView) findViewById(R.id.im_sex);
		tv_tname1 = (TextView) findViewById(R.id.tv_tname1);
		tv_jl = (TextView) findViewById(R.id.tv_jl);
		tv_industry = (TextView) findViewById(R.id.tv_industry);
		tv_rz = (TextView) findViewById(R.id.tv_rz);
		tv_hour = (TextView) findViewById(R.id.tv_hour);
		tv_pj = (TextView) findViewById(R.id.tv_pj);
		tv_line1 = (TextView) findViewById(R.id.tv_line1);
		tv_line2 = (TextView) findViewById(R.id.tv_line2);
		im_rz = (ImageView) findViewById(R.id.im_rz);
		tv_kms = (TextView) findViewById(R.id.tv_kms);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_tc = (TextView) findViewById(R.id.tv_tc);
		tv_czadd = (TextView) findViewById(R.id.tv_czadd);
		lv_class = (ListView) findViewById(R.id.lv_class);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_hp = (TextView) findViewById(R.id.tv_hp);
		sv_2 = (ScrollView) findViewById(R.id.sv_2);
		// Kept invisible until InitMessage has filled every section, so a half-populated page is
		// never shown.
		sv_2.setVisibility(View.INVISIBLE);

		// Share and favourite are hidden without a stored login, because the favourite requests
		// identify the student by the stored s_id.
		if (!LoginMsgManager.ifLogin(getApplicationContext())) {
			im_share.setVisibility(View.GONE);
			im_like.setVisibility(View.GONE);
		}

		// Gives initial focus to the header image rather than to a later focusable view such as
		// the course list, so the page opens at the top.
		im_t_icon.setFocusable(true);
		im_t_icon.setFocusableInTouchMode(true);
		im_t_icon.requestFocus();
	}

	// 初始化
	void init() {
		// 初始化ImageLoder
		options = ImageLoaderManager.setImageLoder(imageLoader, this,
				R.drawable.teacher1);

		// A t_id of 0 means the extra was not supplied; the page is then loaded through the d_id
		// endpoint instead.
		t_id = this.getIntent().getIntExtra("t_id", 0);
		if (t_id == 0) {
			d_id = this.getIntent().getIntExtra("d_id", 0);
			getTeacherInfo2();
		} else {
			getTeacherInfo();
		}
	}

	/**
	 * Sizes a ListView to show all its rows at once by measuring each adapter row and adding the
	 * divider gaps. For example, 3 rows of 120px with a 2px divider give 360 + 2*2 = 364px. A
	 * ListView nested in a ScrollView needs this to display every row instead of scrolling on its
	 * own.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		/**
		 * 获取ListView对应的Adapter
		 */
		if(listView != null){
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so each row reports its
				// natural, unconstrained size.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();

			// Dividers sit only between rows, hence count - 1 of them.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));

			listView.setLayoutParams(params);
			}
		}
	}

	/**
	 * Parses the detail JSON three separate times, for course, students and teacher, so a missing
	 * or malformed section only skips that section. Inside the teacher section most fields have
	 * their own try block with a fallback text or a hidden view, and the scroll view is revealed
	 * at the end whatever failed.
	 */
	void InitMessage(String result) {
		try {

			JSONObject jsonObject = new JSONObject(result);
			JSONArray cjsoArray = jsonObject.getJSONArray("course");
			try {
				// A fresh list each call, so loading again replaces the courses instead of
				// appending to them.
				clist = new ArrayList<Map<String, String>>();
				for (int i = 0; i < cjsoArray.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("c_name", cjsoArray.getJSONObject(i).getString(
							"c_name"));
					int c_price1 = cjsoArray.getJSONObject(i).getInt("c_price1");
					int c_price2 = cjsoArray.getJSONObject(i).getInt("c_price2");
					String price = "";
					// The second price wins when it is non-zero. For example, c_price1 200 and
					// c_price2 150 give "150元/课时", while c_price2 0 gives "200元/课时".
					if (c_price2 != 0) {
						price = c_price2 + "元/课时";
					} else {
						price = c_price1 + "元/课时";
					}

					map.put("price", price);
					// c_id is stored as a string because the row map is String-to-String; getView
					// parses it back to an int.
					map.put("c_id", "" + cjsoArray.getJSONObject(i).getInt(
							"c_id"));
					clist.add(map);

					// The adapter is reattached and the height remeasured after each course is
					// added, so the final pass covers the whole list. An empty course array leaves
					// the adapter unset.
					lv_class.setAdapter(new classAdapter());
					Activity_teacherInfo.setListViewHeightBasedOnChildren(lv_class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			JSONObject jsonObject = new JSONObject(result);
			JSONObject sjsonObject = jsonObject.getJSONObject("students");
			// Stays 0 when "number" is missing; if the whole students object is missing, tv_num is
			// not touched at all.
			int snum = 0;
			try {
				snum = sjsonObject.getInt("number");
			} catch (Exception e) {
				e.printStackTrace();
			}
			tv_num.setText(snum + "");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {

			JSONObject jsonObject = new JSONObject(result);
			JSONObject tjsonObject = jsonObject.getJSONObject("teacher");
			// optInt keeps the current t_id when the response lacks it. On the d_id path this is
			// where t_id gets its value for sharing, reviews and the favourite requests.
			t_id = tjsonObject.optInt("t_id", t_id);
			int num = 0;
			int score = 0;
			try {
				num = tjsonObject.getInt("num");
				score = tjsonObject.getInt("score");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Percentage is score * 20 / num in integer math; for example, score 45 and num 10
			// give 900 / 10 = 90%. When num is 0 the next block overwrites the text with "0%" and
			// hides the review count and its separator.
			if (num == 0) {
				tv_hp.setText("100%");
			} else {
				tv_hp.setText(score * 20 / num + "%");
			}

			if (num > 0) {
				tv_pj.setText(num + "评论");

			} else {
				tv_hp.setText("0%");
				tv_line2.setVisibility(View.GONE);
				tv_pj.setVisibility(View.GONE);
			}

			// Class time is read from a separate parse; on failure tv_hour keeps its layout text.
			try {
				JSONObject jsonObject1 = new JSONObject(result);
				JSONObject tjsonObject1 = jsonObject1
						.getJSONObject("teacher");
				String t_classtime = tjsonObject1.getString("t_classtime");
			
				tv_hour.setText(t_classtime);
			
			} catch (Exception e) {
				e.printStackTrace();
			}

			String teacherpic = "";

			
			// t_icon is a path appended to URLManager.PicURL. If the key is missing, the first
			// drawable in App.tPicList is shown instead.
			try {
				teacherpic = tjsonObject.getString("t_icon");
				imageLoader.displayImage(URLManager.PicURL + teacherpic,
						im_t_icon, options,
						new AnimateFirstDisplayListener());
			} catch (Exception e) {
			
				im_t_icon.setImageDrawable(App.tPicList.get(0));
				e.printStackTrace();
			}

			String t_sex = "";
			try {
				t_sex = tjsonObject.getString("t_sex");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				// "男" selects the male icon and "女" the female icon; any other or missing value
				// hides the icon.
				if (t_sex != null && t_sex.equals("男")) {
					im_sex.setImageDrawable(getResources().getDrawable(
							R.drawable.nan));
				} else if (t_sex != null && t_sex.equals("女")) {
					im_sex.setImageDrawable(getResources().getDrawable(
							R.drawable.nv));
				} else {
					im_sex.setVisibility(View.GONE);
				}
			} catch (Resources.NotFoundException e) {
				im_sex.setVisibility(View.GONE);
				e.printStackTrace();
			}
			
			Log.e("TEST", "2222");
			// Default name, used when t_name is missing or empty; this value is also what the
			// review screen receives.
			t_name = "星河老师";
			try {
				t_name = tjsonObject.getString("t_name");
			} catch (Exception e) {
				t_name = "星河老师";
				e.printStackTrace();
			}
			try {
				if (t_name != null && t_name.length() != 0) {
					tv_tname1.setText(t_name);
				} else {
					tv_tname1.setText("星河老师");
				}
			} catch (Exception e) {

				tv_tname1.setText("星河老师");
				e.printStackTrace();
			}
			try {
				// Any failure reading t_age, including a missing key, shows 0 years in both
				// places.
				if (tjsonObject.getInt("t_age") != 0) {
					int age = tjsonObject.getInt("t_age");
					tv_jl.setText(age + "年教龄");
					tv_age.setText(age + "年");
				} else {
					tv_jl.setText("0年教龄");
					tv_age.setText("0年");
				}

			} catch (Exception e) {
				tv_jl.setText("0年教龄");
				tv_age.setText("0年");
				e.printStackTrace();
			}
			try {
				// get throws JSONException when role_name is missing, and the cast throws
				// ClassCastException for a non-string value; both end in the catch, which hides
				// the field, as does an empty string.
				if (tjsonObject.get("role_name") != null
						&& ((String) tjsonObject.get("role_name")).length() != 0) {
					tv_industry.setText((String) tjsonObject.get("role_name"));
				} else {
					tv_industry.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				tv_industry.setVisibility(View.GONE);
				e.printStackTrace();
			}

			try {
				// Only the value 1 shows the certified label; any other value or a missing key
				// hides the label, its icon and its separator line.
				int rz = tjsonObject.getInt("t_certification");
				if (rz == 1) {
					tv_rz.setText("已认证");
				} else {
					tv_line1.setVisibility(View.GONE);
					im_rz.setVisibility(View.GONE);
					tv_rz.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				tv_line1.setVisibility(View.GONE);
				im_rz.setVisibility(View.GONE);
				tv_rz.setVisibility(View.GONE);
				e.printStackTrace();
			}
			// Defaults are the string "0" because DataList.SpecData takes the id as a string. Each
			// id whose lookup returns a non-empty map adds "level-spec|", so two matches give
			// "A-B|C-D|", with the trailing bar kept.
			String t_spec1 = "0", t_spec2 = "0", t_spec3 = "0", t_spec4 = "0";
			try {
				t_spec1 = tjsonObject.getInt("t_spec1") + "";
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				t_spec2 = tjsonObject.getInt("t_spec2") + "";
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				t_spec3 = tjsonObject.getInt("t_spec3") + "";
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				t_spec4 = tjsonObject.getInt("t_spec4") + "";
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String zy = "";
				Map<String, String> smap = DataList.SpecData(this, t_spec1);
				if (smap != null && smap.size() > 0) {
					zy += DataList.LelveName(getApplicationContext(),
							smap.get("level_id"))
							+ "-" + smap.get("spec_name") + "|";
				}
				smap = DataList.SpecData(this, t_spec2);
				if (smap != null && smap.size() > 0) {
					zy += DataList.LelveName(getApplicationContext(),
							smap.get("level_id"))
							+ "-" + smap.get("spec_name") + "|";
				}
				smap = DataList.SpecData(this, t_spec3);
				if (smap != null && smap.size() > 0) {
					zy += DataList.LelveName(getApplicationContext(),
							smap.get("level_id"))
							+ "-" + smap.get("spec_name") + "|";
				}
				smap = DataList.SpecData(this, t_spec4);
				if (smap != null && smap.size() > 0) {
					zy += DataList.LelveName(getApplicationContext(),
							smap.get("level_id"))
							+ "-" + smap.get("spec_name") + "|";
				}
				if (zy != null && zy.length() > 0) {
					tv_kms.setText(zy);
				} else {
					tv_kms.setText("暂未填写");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// A missing t_review is ignored silently and shown as "暂未填写".
			String t_review = "";
			try {
				t_review = tjsonObject.getString("t_review");
			} catch (Exception e1) {
			}
			try {
				if (t_review != null && t_review.length() != 0) {
					tv_tc.setText(t_review);
				} else {
					tv_tc.setText("暂未填写");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String t_address = "";
			try {
				t_address = tjsonObject.getString("t_address");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			if (t_address != null && t_address.length() != 0) {
				tv_address.setText(t_address);
			} else {
				tv_address.setText("暂未填写");
			}

			// If either coordinate is missing, both become "0", which the map click treats as
			// having no location.
			try {
				t_x = tjsonObject.getString("t_x");
				t_y = tjsonObject.getString("t_y");
			} catch (Exception e1) {
				t_x="0";
				t_y="0";
				e1.printStackTrace();
			}

			String t_city = "";
			try {
				t_city = tjsonObject.getString("t_city");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				if (t_city != null && t_city.length() != 0) {
					tv_czadd.setText(t_city);
				} else {
					tv_czadd.setText("暂未填写");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// A missing if_collect throws JSONException, which this catch does not handle; the
				// outer catch takes it, and since this is the last step nothing else is skipped.
				ifcoll = tjsonObject.getInt("if_collect");
				if (ifcoll == 1) {
					im_like.setImageDrawable(getResources().getDrawable(
							R.drawable.like2));
				} else if (ifcoll == 0) {
					im_like.setImageDrawable(getResources().getDrawable(
							R.drawable.like));
				}
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
			}

		} catch (JSONException e1) {

			e1.printStackTrace();

		}
		// Runs after all three sections whatever failed, so the page always becomes visible once a
		// success response is processed.
		sv_2.setVisibility(View.VISIBLE);
	}

	// 监听
	void listeners() {
		// tv_pj opens the reviews; rows of the course list get their own listeners in the adapter.
		im_back.setOnClickListener(this);
		im_share.setOnClickListener(this);
		im_like.setOnClickListener(this);
		im_map.setOnClickListener(this);
		tv_pj.setOnClickListener(this);
	}

	/**
	 * Row view cache stored in each item view's tag, so recycled rows skip findViewById.
	 */
	class Holder {
		public TextView tv_class;
		public TextView tv_price;
		public LinearLayout ll_class;
	}

	/**
	 * Renders clist into course rows. Only getCount and getView carry data; getItem and getItemId
	 * return fixed placeholders.
	 */
	class classAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return clist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int id) {

			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			Holder holder = null;

			// A null convertView means a new row must be inflated and its holder created;
			// otherwise the recycled row's holder is reused.
			if (v == null) {
				holder = new Holder();
				v = getLayoutInflater().inflate(R.layout.item_class, parent,
						false);
				holder.tv_class = (TextView) v.findViewById(R.id.tv_class);
				holder.tv_price = (TextView) v.findViewById(R.id.tv_dj);
				holder.ll_class = (LinearLayout) v.findViewById(R.id.ll_class);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			if (clist.get(position) != null) {
				Map<String, String> map = clist.get(position);
				if (map.get("c_name") != null) {
					holder.tv_class.setText(map.get("c_name"));
				}
				if (map.get("price") != null) {
					holder.tv_price.setText(map.get("price"));
				}
				// A non-numeric c_id leaves 0; the final copy is needed so the anonymous listener
				// can capture it.
				int parsedId = 0;
				try {
					parsedId = Integer.parseInt(map.get("c_id"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				final int c_id = parsedId;
				// Tapping the row container opens the course screen for that row's c_id.
				holder.ll_class.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Activity_teacherInfo.this,
								Activity_ClassInfo.class);
						intent.putExtra("c_id", c_id);
						startActivity(intent);
					}
				});

			}
			return v;
		}

	}

	/**
	 * Coordinates kept as strings from the response; t_x is sent as latitude and t_y as longitude.
	 */
	private String t_x, t_y;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.im_share:

			// 先截图。
			Bitmap bitmap = myShot(this);
			// Writes the screenshot to info.jpg at the external storage root, replacing any
			// earlier contents, so the share sheet can attach it by path.
			try {
				File file = new File(Environment.getExternalStorageDirectory(),
						"info.jpg");
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);
				if (fos != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The SDK must be initialised before OnekeyShare is built and shown.
			ShareSDK.initSDK(this);
			// 自定义分享的URL
			String shareURL = "http://share.example/share/teacher.shtml?id="
					+ t_id;
			OnekeyShare oks = new OnekeyShare();
			// Silent mode shares the prepared content through the SDK's own UI without the in-app
			// editing step.
			oks.setSilent(true);
			oks.setImagePath(Environment.getExternalStorageDirectory()
					+ "/info.jpg");
			oks.setTitle("在星河培训，看到这个，分享之");
			oks.setText(shareURL);
			oks.setTitleUrl(shareURL);

			oks.setUrl(shareURL);

			// 启动分享GUI
			oks.show(this);

			break;
		case R.id.tv_pj:
			// Passes the id and name that InitMessage last wrote, or their defaults if no response
			// has arrived.
			Intent intent = new Intent(this, Activity_JiaoShiPinJia.class);
			Log.e("TEST", t_id+","+t_name);
			intent.putExtra("t_id", t_id);
			intent.putExtra("t_name", t_name);
			startActivity(intent);
			break;
		case R.id.im_map:
			Intent intent1 = new Intent(this, Activity_WebMap.class);
			intent1.putExtra("long", t_y);
			intent1.putExtra("lat", t_x);
			// The map screen opens only when both coordinates are non-"0", which is the fallback
			// set when either is missing.
			if (!t_x.equals("0") && !t_y.equals("0")) {
				startActivity(intent1);
			}
			break;
		case R.id.im_like:
			// An already collected teacher asks for confirmation before removal; the "确定" choice
			// is placed on the negative button and is the one that runs the removal. An
			// uncollected teacher is collected directly.
			if (ifcoll == 1) {
				new AlertDialog.Builder(this)
						.setTitle("警告")
						.setMessage("是否取消收藏")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {

											DeleteCollectionTeacher();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								})
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			} else if (ifcoll == 0) {
				CollectionTeacher();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Captures the window's decor view from its drawing cache and crops off the status bar, whose
	 * height is taken from the visible frame's top. For example, a 1080x1920 display with rect.top
	 * 72 yields a 1080x1848 bitmap starting at y=72.
	 */
	public Bitmap myShot(Activity activity) {
		// 获取activity的decorview视图
		View view = activity.getWindow().getDecorView();
		// 允许当前窗口保存缓存信息
		view.buildDrawingCache();

		// 获取状态栏高度
		Rect rect = new Rect();
		view.getWindowVisibleDisplayFrame(rect);
		int statusBarHeights = rect.top;
		Display display = activity.getWindowManager().getDefaultDisplay();
		// 获取屏幕的宽度
		int widths = display.getWidth();
		// 获取屏幕的高度
		int heights = display.getHeight();

		// 根据坐标点和需要的宽和高创建bitmap
		view.setDrawingCacheEnabled(true);

		Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0,
				statusBarHeights, widths, heights - statusBarHeights);
		// The cache is released once the cropped bitmap has been created from it.
		view.destroyDrawingCache();
		return bmp;
	}

	// 得到老师详情
	void getTeacherInfo() {
		// 判断网络是否连接。
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {

			// The loading dialog cannot be dismissed by tapping outside; each response branch
			// closes it.
			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App
					.getRequestQueue(getApplicationContext());
			// The detail request uses the same {t_id, s_id} body builder as the favourite
			// requests.
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.TeacherInfoURL,
					new Response.Listener<String>() {

						@Override
						public void onResponse(final String response) {
							ResultManager mRegrResultManager = new ResultManager(
									response);
							Log.i(TAG, mRegrResultManager.toString());
							// Flag 1 hands the data to InitMessage, -1 shows a generic network
							// error, and 0 shows the server's own message.
							if (mRegrResultManager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								try {
									InitMessage(mRegrResultManager.getData());
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else if (mRegrResultManager.getFlag() == -1) {
								// 这里提交失败
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_teacherInfo.this,
										"网络出错", Toast.LENGTH_SHORT).show();
							} else if (mRegrResultManager.getFlag() == 0) {
								// 这里是错误信息
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_teacherInfo.this,
										mRegrResultManager.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// On a transport error this request only closes the dialog and shows
							// no toast.
							if (dialog.isShowing()) {
								dialog.cancel();
							}
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", colectionTeacherPostData());
					return map;
				}
			};

			requestQueue.add(stringRequest);
		}
	}

	void getTeacherInfo2() {
		// 判断网络是否连接。
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {

			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App
					.getRequestQueue(getApplicationContext());
			// Same flow as getTeacherInfo, but keyed by d_id through TeacherInfoURL2 and
			// PostData2.
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.TeacherInfoURL2,
					new Response.Listener<String>() {

						@Override
						public void onResponse(final String response) {
							ResultManager mRegrResultManager = new ResultManager(
									response);
							Log.i(TAG, mRegrResultManager.toString());
							if (mRegrResultManager.getFlag() == 1) {
								dialog.cancel();
								// InitMessage runs directly here; its own try blocks handle
								// malformed sections.
								InitMessage(mRegrResultManager.getData());
							} else if (mRegrResultManager.getFlag() == -1) {
								// 这里提交失败
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_teacherInfo.this,
										"网络出错", Toast.LENGTH_SHORT).show();
							} else if (mRegrResultManager.getFlag() == 0) {
								// 这里是错误信息
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_teacherInfo.this,
										mRegrResultManager.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Log.i(TAG, volleyError.toString());
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_teacherInfo.this,
									"网络出错", Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", PostData2());
					return map;
				}
			};

			requestQueue.add(stringRequest);
		}
	}

	// 收藏老师
	void CollectionTeacher() {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {

			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App
					.getRequestQueue(getApplicationContext());
			// Sends the {t_id, s_id} body to the collect endpoint.
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.CollectionTeacherURL,
					new Response.Listener<String>() {

						@Override
						public void onResponse(final String response) {
							ResultManager mRegrResultManager = new ResultManager(
									response);
							Log.i(TAG, mRegrResultManager.toString());
							if (mRegrResultManager.getFlag() == 1) {
								dialog.cancel();
								// ifcoll and the icon change only after the server confirms, so a
								// failed request leaves the old state.
								ifcoll = 1;
								im_like.setImageDrawable(getResources()
										.getDrawable(R.drawable.like2));
								Toast.makeText(Activity_teacherInfo.this,
										"收藏成功", Toast.LENGTH_SHORT).show();
							} else if (mRegrResultManager.getFlag() == -1) {
								// 这里提交失败
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_teacherInfo.this,
										"网络出错", Toast.LENGTH_SHORT).show();
							} else if (mRegrResultManager.getFlag() == 0) {
								// 这里是错误信息
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_teacherInfo.this,
										mRegrResultManager.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Log.i(TAG, volleyError.toString());
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_teacherInfo.this,
									"网络出错", Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", colectionTeacherPostData());
					return map;
				}
			};

			requestQueue.add(stringRequest);
		}
	}

	// 取消收藏老师
	void DeleteCollectionTeacher() {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {

			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App
					.getRequestQueue(getApplicationContext());
			// Mirrors CollectionTeacher against the uncollect endpoint, setting ifcoll back to 0
			// on success.
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.DeleteCollectionTeacherURL,
					new Response.Listener<String>() {

						@Override
						public void onResponse(final String response) {
							ResultManager mRegrResultManager = new ResultManager(
									response);
							Log.i(TAG, mRegrResultManager.toString());
							if (mRegrResultManager.getFlag() == 1) {
								dialog.cancel();
								ifcoll = 0;
								im_like.setImageDrawable(getResources()
										.getDrawable(R.drawable.like));
								Toast.makeText(Activity_teacherInfo.this,
										"您已经取消收藏", Toast.LENGTH_SHORT).show();
							} else if (mRegrResultManager.getFlag() == -1) {
								// 这里提交失败
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_teacherInfo.this,
										"网络出错", Toast.LENGTH_SHORT).show();
							} else if (mRegrResultManager.getFlag() == 0) {
								// 这里是错误信息
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_teacherInfo.this,
										mRegrResultManager.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Log.i(TAG, volleyError.toString());
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_teacherInfo.this,
									"网络出错", Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", colectionTeacherPostData());
					return map;
				}
			};

			requestQueue.add(stringRequest);
		}
	}

	// 收藏老师的PostData
	String colectionTeacherPostData() {
		// s_id is reset first so a stale value from a previous call cannot leak into this body.
		s_id = 0;
		try {
			if (!LoginMsgManager.ifLogin(getApplicationContext())) {
				s_id = 0;
			} else {
				Map<String, String> map = new HashMap<String, String>();

				// 取出本地登陆信息并解析
				String result = this.getSharedPreferences("user", MODE_PRIVATE)
						.getString("data", "");
				Gson gson = new Gson();

				// The login record is a JSON object of string values stored under "data" in the
				// "user" preferences; s_id is parsed from it.
				map = gson.fromJson(result,
						new TypeToken<Map<String, String>>() {
						}.getType());
				s_id = Integer.parseInt(map.get("s_id"));
			}
		} catch (JsonSyntaxException e1) {
			// Malformed JSON or a missing or non-numeric s_id leaves s_id at 0.
			e1.printStackTrace();
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}

		// "{t_id:"23",s_id:""}"
		String jsonStr = "{t_id:\"" + t_id + "\"" + "," + "s_id:\"" + s_id
				+ "\"" + "}";
		try {
			Log.e(TAG, jsonStr);
			jsonStr = EncryPtionManager.encry(jsonStr);
			Log.e(TAG, jsonStr);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return jsonStr;
	}

	// 得到老师详情的PostData
	String PostData2() {
		// Same as colectionTeacherPostData, but the body carries d_id instead of t_id, for the
		// d_id detail endpoint.
		s_id = 0;
		try {
			if (!LoginMsgManager.ifLogin(getApplicationContext())) {
				s_id = 0;
			} else {
				Map<String, String> map = new HashMap<String, String>();

				// 取出本地登陆信息并解析
				String result = this.getSharedPreferences("user", MODE_PRIVATE)
						.getString("data", "");
				Gson gson = new Gson();

				map = gson.fromJson(result,
						new TypeToken<Map<String, String>>() {
						}.getType());
				s_id = Integer.parseInt(map.get("s_id"));
			}
		} catch (JsonSyntaxException e1) {
			e1.printStackTrace();
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		String jsonStr = "{d_id:\"" + d_id + "\"" + "," + "s_id:\"" + s_id
				+ "\"" + "}";
		try {
			Log.e(TAG, jsonStr);
			jsonStr = EncryPtionManager.encry(jsonStr);
			Log.e(TAG, jsonStr);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return jsonStr;
	}

}
