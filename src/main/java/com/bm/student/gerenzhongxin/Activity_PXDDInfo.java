/*
 * Shows the details of one tutoring order and its teacher. onCreate binds the views, hides the
 * scroll view, starts the order request and then wires the click handlers. GetOrderInfo posts the
 * encrypted order id from the launching intent through Volley while a loading dialog is up. On
 * success the response data is parsed into a string map, and InitMessage fills every view and
 * reveals the page. The call and map buttons read t_mobile, d_x and d_y, which only InitMessage
 * assigns.
 */
package com.bm.student.gerenzhongxin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bm.student.dataget.DataList;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Activity_PXDDInfo extends Activity implements View.OnClickListener {
	private static final String TAG = "Activity_PXDDInfo";
	private TextView tv_sfk, tv_km, tv_jd, tv_fs, tv_sex, tv_time, tv_tips,
			tv_address, tv_bz, tv_pj, tv_tname, tv_jl, tv_zwms, tv_code,
			tv_state, tv_money, tv_rz;
	private ImageView im_ticon, im_sex, im_back, im_lbs;
	private TextView tv_industry, tv_call;
	private ScrollView sv_1;
	private String t_mobile;
	/**
	 * d_x is sent to the map screen as "lat" and d_y as "long"; both stay null until a successful
	 * load fills them or their defaults.
	 */
	private String d_x, d_y;// 上课地点坐标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_pxddinfo);
		// findViews must run before init, because InitMessage writes into the view fields it
		// assigns; listeners then attach clicks to those same views.
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		im_ticon = (ImageView) findViewById(R.id.im_ticon);
		tv_tname = (TextView) findViewById(R.id.tv_tname);
		im_sex = (ImageView) findViewById(R.id.im_sex);
		tv_jl = (TextView) findViewById(R.id.tv_jl);
		tv_zwms = (TextView) findViewById(R.id.tv_zwms);
		tv_industry = (TextView) findViewById(R.id.tv_industry);
		tv_rz = (TextView) findViewById(R.id.tv_rz);
		tv_pj = (TextView) findViewById(R.id.tv_pj);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_sfk = (TextView) findViewById(R.id.tv_sfk);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_call = (TextView) findViewById(R.id.tv_call);
		tv_jd = (TextView) findViewById(R.id.tv_jd);
		tv_km = (TextView) findViewById(R.id.tv_km);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_fs = (TextView) findViewById(R.id.tv_fs);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_address = (TextView) findViewById(R.id.tv_address);
		im_lbs = (ImageView) findViewById(R.id.im_lbs);
		tv_bz = (TextView) findViewById(R.id.tv_bz);
		sv_1 = (ScrollView) findViewById(R.id.sv_1);
		// Kept hidden until InitMessage finishes, so the empty layout never shows while loading or
		// after a failed request.
		sv_1.setVisibility(View.GONE);
	}

	void init() {

		GetOrderInfo();

	}

	/**
	 * 初始化老师详细信息
	 * 
	 * @param map
	 */
	void InitMessage(Map<String, String> map) {
		// 图片获取
		String tPics = map.get("t_icon");
		if (tPics != null) {
			try {
				// The icon id is one-based, so "teacher3" becomes 3 - 1 = 2 and selects
				// App.tPicList entry 2; a non-numeric remainder falls back to entry 0.
				int s = Integer.parseInt(tPics.replace("teacher", "")) - 1;
				im_ticon.setImageDrawable(App.tPicList.get(s));
			} catch (NumberFormatException e) {
				im_ticon.setImageDrawable(App.tPicList.get(0));
				e.printStackTrace();
			}
		} else {
			im_ticon.setImageDrawable(App.tPicList.get(0));
		}
		// 老师名字
		if (map.get("t_name") != null) {
			tv_tname.setText(map.get("t_name"));
		} else {
			tv_tname.setText("晨曦教师");
		}
		// 性别
		String sex = map.get("t_sex");
		if (sex != null) {
			if (TextUtils.equals(sex, "男")) {
				im_sex.setImageDrawable(getResources()
						.getDrawable(R.drawable.nan));
			} else if (TextUtils.equals(sex, "女")) {
				im_sex.setImageDrawable(getResources()
						.getDrawable(R.drawable.nv));
			} else {
				im_sex.setVisibility(View.GONE);
			}
		} else {
			im_sex.setVisibility(View.GONE);
		}

		// 教龄
		if (map.get("t_age") != null) {
			// The raw value gets a years-of-teaching suffix, so "5" shows as "5年教龄".
			tv_jl.setText(map.get("t_age") + "年教龄");
		} else {
			tv_jl.setText("0 年教龄");
		}
		// 教育评价
		if (map.get("t_review") != null) {
			tv_zwms.setText(map.get("t_review"));
		} else {
			tv_zwms.setText("");
		}

		// 教学机构，默认为独立教师
		String jg = map.get("t_agency"); // 0 独立 ，1 机构
		// Only "0" means an independent teacher; any other non-empty value shows the agency label,
		// and null or empty falls back to independent.
		if (jg != null && jg.length() > 0) {
			if (TextUtils.equals(jg, "0")) {
				tv_industry.setText("独立教师");
			} else {
				tv_industry.setText("机构教师");
			}
		} else {
			tv_industry.setText("独立教师");
		}
		// r认证老师
		String rz = map.get("t_certification"); // 0 未认证 1 认证
		if (rz != null && rz.length() > 0) {

			// The certified badge shows only for exactly "1"; every other value, null or empty
			// hides it.
			if (TextUtils.equals(rz, "1")) {
				tv_rz.setVisibility(View.VISIBLE);
				tv_rz.setText("已认证");
			} else {
				tv_rz.setVisibility(View.GONE);
			}
		} else {
			tv_rz.setVisibility(View.GONE);
		}
		// 评价人次
		String num = map.get("num");
		if (num != null) {
			try {
				// For "12" the label reads "12评价"; zero, negative and non-numeric counts hide the
				// label instead.
				int num1 = Integer.parseInt(num);
				if (num1 > 0) {
					tv_pj.setVisibility(View.VISIBLE);
					tv_pj.setText(num1 + "评价");
				} else {// 不大于0时，隐藏
					tv_pj.setVisibility(View.GONE);
				}
			} catch (NumberFormatException e) {
				tv_pj.setVisibility(View.GONE);
				e.printStackTrace();
			}
		} else {// 为空时，隐藏
			tv_pj.setVisibility(View.GONE);
		}
		t_mobile = map.get("t_mobile");
		if (t_mobile == null || t_mobile.length() == 0) {
			// "0" is the fallback, so the call dialog and the tel: URI always get a non-empty
			// number once data has loaded.
			t_mobile = "0";
		}
		// 授课地点坐标
		d_x = map.get("d_x");
		// Default coordinates apply when the server omits them, so after a load the map button
		// always has values to pass on.
		if (d_x == null) {
			d_x = "30.77";
		}
		d_y = map.get("d_y");
		if (d_y == null) {
			d_y = "120.76";
		}
		// 年级
		if (map.get("level_id") != null) {

			// Level and subject ids become display names through DataList; if the lookup throws,
			// the view keeps its layout text.
			try {
				tv_jd.setText(DataList.LelveName(this, map.get("level_id")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 科目
		if (map.get("spec_id") != null) {
			try {
				tv_km.setText(DataList.SpecName(this, map.get("spec_id")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 老师性别要求
		if (map.get("d_sex") != null) {
			tv_sex.setText(map.get("d_sex"));
		}
		// 上课方式
		if (map.get("d_type") != null) {
			tv_fs.setText(map.get("d_type"));
		}
		// 费用要求
		if (map.get("d_price1") != null) {
			tv_money.setText("￥" + map.get("d_price1"));
		}
		// 补贴
		if (map.get("d_price2") != null) {
			tv_tips.setText("￥" + map.get("d_price2"));
		}
		// 上课地址
		if (map.get("d_address") != null) {
			tv_address.setText(map.get("d_address"));
		}
		// 补充说明
		if (map.get("d_note") != null) {
			tv_bz.setText(map.get("d_note"));
		}
		// 订单号
		if (map.get("o_code") != null) {
			tv_code.setText(map.get("o_code"));
		}
		// 订单状态获取
		if (map.get("o_state") != null) {
			// Order states 0 to 3 map to pending payment, in progress, awaiting review and
			// completed; any other value leaves the layout text.
			if (map.get("o_state").equals("0")) {
				tv_state.setText("待付款");
			} else if (map.get("o_state").equals("1")) {
				tv_state.setText("进行中");
			} else if (map.get("o_state").equals("2")) {
				tv_state.setText("待评价");
			} else if (map.get("o_state").equals("3")) {
				tv_state.setText("已完成");
			}
		}
		// 已付款金额
		if (map.get("o_price") != null) {
			tv_sfk.setText("￥" + map.get("o_price"));
		}
		// 创建时间
		if (map.get("o_createtime") != null) {

			try {
				// The creation time is read as epoch milliseconds and formatted as year-month-day
				// in the device locale; a non-numeric value leaves the view unchanged.
				long ddtime = Long.parseLong(map.get("o_createtime"));
				Date date = new Date(ddtime);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy年MM月dd日", Locale.getDefault());
				tv_time.setText(simpleDateFormat.format(date));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// Runs last, so the page only appears once every field has been filled.
		sv_1.setVisibility(View.VISIBLE);

	}

	void listeners() {
		im_back.setOnClickListener(this);
		im_lbs.setOnClickListener(this);
		tv_call.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.tv_call:// 拨号
			// Confirming is wired to the negative-button slot and cancelling to the positive one,
			// which only dismisses. ACTION_CALL places the call directly rather than opening the
			// dialer, so it needs the call-phone permission.
			new AlertDialog.Builder(Activity_PXDDInfo.this)
					.setTitle("警告!!!!")
					.setMessage("是否拨打" + t_mobile + "?")
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent1 = new Intent(
											Intent.ACTION_CALL,
											Uri.parse("tel:" + t_mobile));
									startActivity(intent1);
								}
							})
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			break;
		case R.id.im_lbs:// 查询上课地点

			Intent map = new Intent(this, Activity_WebMap.class);
			map.putExtra("long", d_y);
			map.putExtra("lat", d_x);
			// Launches only when both coordinates are non-empty; before a successful load both are
			// null, so the tap does nothing.
			if (d_y != null && d_y.length() != 0 && d_x != null
					&& d_x.length() != 0) {
				startActivity(map);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 订单请求
	 */
	void GetOrderInfo() {

		// With no network the method returns before any dialog or request, so the page stays
		// hidden.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 开启loading进度框
		final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
		// The dialog cannot be dismissed by an outside touch; it is cancelled in the response and
		// error callbacks instead.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RequestQueue requestQueue = App
				.getRequestQueue(getApplicationContext());

		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, // 提交使用的方式post。 get 获取
				URLManager.GetOrderinfoURL, // 提交到服务器的地址
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// 服务器响应的回调，
						ResultManager resultManager = new ResultManager(response);
						Log.e(TAG, resultManager.getData());
						// The flag decides the branch: 1 parses and shows the order, -1 shows a
						// generic network error, and 0 shows the server's own message.
						if (resultManager.getFlag() == 1) {

							// 取消loading进度框
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							try {

								Map<String, String> map = new HashMap<String, String>();
								Gson gson = new Gson();
								Type type = new TypeToken<Map<String, String>>() {

								}.getType();

								// The data string must be a JSON object whose values are all read
								// as strings; on a JsonSyntaxException InitMessage is skipped and
								// the page stays hidden.
								map = gson.fromJson(resultManager.getData(),
										type);
								InitMessage(map);

							} catch (JsonSyntaxException e1) {
								e1.printStackTrace();
							}

						} else if (resultManager.getFlag() == -1) {
							// 取消loading进度框
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_PXDDInfo.this, "网络错误",
									Toast.LENGTH_SHORT).show();

						} else if (resultManager.getFlag() == 0) {
							// 取消loading进度框
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_PXDDInfo.this,
									resultManager.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 服务器反映错误的回调
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						Toast.makeText(Activity_PXDDInfo.this, "网络长时间未响应,请检查网路",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			// Volley calls this when it builds the POST body, so the order id is read and
			// encrypted at send time and sent as the single form field "data".
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// 添加提交的数据。 key值，要跟后台一致
				Map<String, String> map = new HashMap<String, String>();
				// 对参数进行加密
				String params = "";
				params = getOrderInfoPostData();
				map.put("data", params);
				return map;
			}
		};

		// 将请求加入请求队列（如果不加入请求队列，请求是不会执行的）
		requestQueue.add(stringRequest);

	}

	/**
	 * 订单请求加密数据
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	String getOrderInfoPostData() {
		// A missing extra yields order id 0, which is still sent.
		int o_id = getIntent().getIntExtra("o_id", 0);
		// Builds a loose JSON text with an unquoted key, for example {o_id:"42"} for order 42.
		String json = "{o_id:\"" + o_id + "\"}";
		// 加密失败时返回未加密的数据
		String params = json;
		try {
			Log.e(TAG, json);
			// If encryption throws, params still holds the plain JSON, and that text is posted
			// unencrypted.
			params = EncryPtionManager.encry(json);
			Log.e(TAG, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
}
