/*
 * Shows the detail page of one course and lets the user buy, collect, share or ask about it. On
 * creation it binds the views and posts the course id and student id, encrypted, to the
 * course-info endpoint. When the reply's flag is 1, its data is parsed into a string map that
 * InitMessage spreads over the views, after which the scroll view is revealed. The map field,
 * classCount, classSumXCount and priece are shared state: the radio-group listener and the
 * plus/minus buttons update them, and the purchase button hands them to the order-confirmation
 * screen. Collecting, sharing a screenshot, calling the teacher, opening the map and opening
 * evaluations are dispatched from onClick.
 */
package com.bm.student.classinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.bm.student.Activity_WebMap;
import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.dataget.DataList;
import com.bm.student.gerenzhongxin.Activity_JiaoShiPinJia;
import com.bm.student.login.Activity_Login;
import com.bm.student.login.LoginMsgManager;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.NumberUtil;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.SerializableMap;
import com.bm.student.uitl.StudentInfoManager;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 开课详情内容页
 */
public class Activity_ClassInfo extends Activity implements View.OnClickListener {
	/**
	 * Course fields from the server reply, all as strings. It stays null until the info request
	 * succeeds, which is why the radio listener and the purchase button check it first. It is also
	 * forwarded whole to the order screen.
	 */
	private Map<String, String> map;
	private static final String TAG = "Activity_ClassInfo";
	/**
	 * Twenty-one cells in three rows of seven; InitMessage shows each one as a dot or a blank,
	 * depending on whether the matching int field below is 1.
	 */
	private ImageView im_m7, im_m1, im_m2, im_m3, im_m4, im_m5, im_m6;
	private ImageView im_a7, im_a1, im_a2, im_a3, im_a4, im_a5, im_a6;
	private ImageView im_n7, im_n1, im_n2, im_n3, im_n4, im_n5, im_n6;
	private ImageView im_map,im_back,im_ticon,im_collection,im_share;
	private LinearLayout ll_ljgm,ll_call;
	private View line1, line2;
	private ImageView im_rzpic;
	/**
	 * Collection state taken from if_collect: 1 shows the filled heart, 0 the empty one. onClick
	 * uses it to choose between collecting at once and asking before uncollecting, and the collect
	 * and uncollect responses flip it.
	 */
	private int ifcoll;
	/**
	 * One flag per schedule cell, parsed in InitMessage; only the value 1 lights a cell.
	 */
	int m1, m2, m3, m4, m5, m6, m7;
	int a1, a2, a3, a4, a5, a6, a7;
	int n1, n2, n3, n4, n5, n6, n7;
	private TextView tv_cname, tv_cname1, tv_tname, tv_danjia, tv_jg, tv_rz,
			tv_pj, tv_jd, tv_lb, tv_kaiban, tv_jianjie, tv_adds, tv_sctime;
	private TextView  tv_number, tv_time, tv_count,tv_danjia1;
	private TextView tv_zongjia;
	private Button btn_sub,btn_add;
	/**
	 * Filled from c_x and c_y, or from fixed fallback values when those are missing, and passed as
	 * lat and long to the map screen.
	 */
	String c_x, c_y; // x=纬度 y=经度
	private ScrollView sv_1;
	/**
	 * Course id from the launching intent's "c_id" extra, 0 if absent; it goes into every request
	 * payload and into the share link.
	 */
	private int c_id;
	private int s_id;
	private RadioGroup rg_kc;
	private RadioButton rb_1, rb_more;
	private String t_phone;
	/**
	 * Kept between 1 and classSumXCount by the minus and plus buttons, and reset to 1 whenever the
	 * class type changes.
	 */
	private int classCount = 1;// 具体购买的份数
	/**
	 * Becomes 0 when the chosen type's amount is missing or not a number, which stops the plus
	 * button from ever raising the count.
	 */
	private int classSumXCount;// 可购买的最大份数
	/**
	 * Together with c_num, decides in the group-class branch whether enrolment is still open:
	 * purchase is disabled once c_num is not below c_number.
	 */
	private int	c_number;
	private int c_num;
	/**
	 * Stays 0 until a class type with a parsable price is selected; every total shown is
	 * classCount times this value.
	 */
	private float priece;// 具体一份价格
	/**
	 * Registers the activity in the application's activity list, then binds views, starts the
	 * course load and attaches listeners. Volley posts the reply to the main thread, so
	 * InitMessage can only run after onCreate has returned and the listeners are in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		App app = (App) getApplication();
		app.activities.add(this);
		setContentView(R.layout.activity_aboutclass);
		findViews();
		init();
		listeners();
	}

	/**
	 * Looks up every view once. The scroll view starts invisible and stays so until InitMessage
	 * has filled it, and the group-class enrolment line is hidden until that class type is chosen.
	 */
	void findViews() {
		im_m7 = (ImageView) findViewById(R.id.im_m7);
		im_m1 = (ImageView) findViewById(R.id.im_m1);
		im_m2 = (ImageView) findViewById(R.id.im_m2);
		im_m3 = (ImageView) findViewById(R.id.im_m3);
		im_m4 = (ImageView) findViewById(R.id.im_m4);
		im_m5 = (ImageView) findViewById(R.id.im_m5);
		im_m6 = (ImageView) findViewById(R.id.im_m6);

		im_a7 = (ImageView) findViewById(R.id.im_a7);
		im_a1 = (ImageView) findViewById(R.id.im_a1);
		im_a2 = (ImageView) findViewById(R.id.im_a2);
		im_a3 = (ImageView) findViewById(R.id.im_a3);
		im_a4 = (ImageView) findViewById(R.id.im_a4);
		im_a5 = (ImageView) findViewById(R.id.im_a5);
		im_a6 = (ImageView) findViewById(R.id.im_a6);

		im_n7 = (ImageView) findViewById(R.id.im_n7);
		im_n1 = (ImageView) findViewById(R.id.im_n1);
		im_n2 = (ImageView) findViewById(R.id.im_n2);
		im_n3 = (ImageView) findViewById(R.id.im_n3);
		im_n4 = (ImageView) findViewById(R.id.im_n4);
		im_n5 = (ImageView) findViewById(R.id.im_n5);
		im_n6 = (ImageView) findViewById(R.id.im_n6);
		im_map=(ImageView) findViewById(R.id.im_map);
		im_back=(ImageView) findViewById(R.id.im_back);
		im_ticon=(ImageView) findViewById(R.id.im_ticon);
		im_collection = (ImageView) findViewById(R.id.im_collection);
		im_share = (ImageView) findViewById(R.id.im_share);
		ll_ljgm = (LinearLayout) findViewById(R.id.ll_ljgm);
		ll_call=(LinearLayout) findViewById(R.id.ll_call);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		im_rzpic = (ImageView) findViewById(R.id.im_rzpics);
		tv_cname = (TextView) findViewById(R.id.tv_cname);
		tv_cname1 = (TextView) findViewById(R.id.tv_cname1);
		tv_tname = (TextView) findViewById(R.id.tv_tname);
		tv_danjia = (TextView) findViewById(R.id.tv_danjia);
		tv_jg = (TextView) findViewById(R.id.tv_jg);
		tv_rz = (TextView) findViewById(R.id.tv_rz);
		tv_pj = (TextView) findViewById(R.id.tv_pj);
		tv_jd = (TextView) findViewById(R.id.tv_jd);
		tv_lb = (TextView) findViewById(R.id.tv_lb);
		tv_kaiban = (TextView) findViewById(R.id.tv_kaiban);
		tv_jianjie = (TextView) findViewById(R.id.tv_jianjie);
		tv_adds = (TextView) findViewById(R.id.tv_adds);
		tv_sctime = (TextView) findViewById(R.id.tv_sctime);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_danjia1 = (TextView) findViewById(R.id.tv_danjia1);
		tv_zongjia= (TextView) findViewById(R.id.tv_zongjia);

		btn_sub = (Button) findViewById(R.id.btn_sub);
		btn_add = (Button) findViewById(R.id.btn_add);
		rg_kc = (RadioGroup) findViewById(R.id.rg_kc);
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_more = (RadioButton) findViewById(R.id.rb_more);
		sv_1=(ScrollView) findViewById(R.id.sv_1);
		sv_1.setVisibility(View.INVISIBLE);
		tv_kaiban.setVisibility(View.GONE);
		// Share and collection are only offered to logged-in users, so both are hidden otherwise;
		// if the login check throws, they stay visible.
		try {
			if (!LoginMsgManager.ifLogin(getApplicationContext())) {
				im_share.setVisibility(View.GONE);
				im_collection.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void init() {
		// Must be read before the request is built, because CoursePostData puts c_id into the
		// payload.
		c_id = getIntent().getIntExtra("c_id", 0);
		try {
			getCourseInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the page from the course map. Every key is optional: a missing or malformed value
	 * leads to a default text, a hidden view or 0. Called only after an info reply with flag 1.
	 */
	void InitMessage(Map<String, String> map) {
		// A c_state of "0" marks the course as deleted: the user is told and the purchase bar
		// stops taking clicks. Because endsWith is called on "0", an empty c_state also passes
		// this test.
		if (map.get("c_state")!=null&&"0".endsWith(map.get("c_state"))) {
			Toast toast = Toast.makeText(
					getApplicationContext(),
					"该课程已删除，无法购买", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			ll_ljgm.setClickable(false);
		}
		// t_phone is what the call button dials; "0" is used when no mobile number is given.
		if (map.get("t_mobile") != null) {
			t_phone = map.get("t_mobile");
		} else {
			t_phone ="0";
		}

		if (map.get("c_name") != null) {
			tv_cname.setText(map.get("c_name").trim());
			tv_cname1.setText(map.get("c_name").trim());
		} else {
			tv_cname.setText("");
			tv_cname1.setText("");
		}
		if (map.get("t_name") != null) {
			tv_tname.setText(map.get("t_name").trim() + " ");
		} else {
			tv_tname.setText("");
		}
		// c_photo names a bundled picture by number: "class3" becomes "3", minus 1 gives index 2
		// in App.cPicList. A remainder that is not a number, or a missing c_photo, uses index 0.
		if (map.get("c_photo") != null) {
			String classpic = map.get("c_photo");
			int s;
			try {
				s = Integer.parseInt(classpic.replace("class", "")) - 1;
				im_ticon.setImageDrawable(App.cPicList.get(s));
			} catch (NumberFormatException e) {
				im_ticon.setImageDrawable(App.cPicList.get(0));
				e.printStackTrace();
			}
		}else{
			im_ticon.setImageDrawable(App.cPicList.get(0));
		}
		// The gender icon is drawn to the right of the teacher name. setBounds is needed because
		// setCompoundDrawables uses the bounds as given. A value other than 男 or 女 leaves no icon.
		if (map.get("t_sex") != null) {
			String sex = map.get("t_sex");
			Drawable drawable_man = getResources().getDrawable(R.drawable.nan);
			drawable_man.setBounds(0, 0, drawable_man.getMinimumWidth(),
					drawable_man.getMinimumHeight());
			Drawable drawable_woman = getResources()
					.getDrawable(R.drawable.nv);
			drawable_woman.setBounds(0, 0,
					drawable_woman.getMinimumWidth(),
					drawable_woman.getMinimumHeight());
			if (sex != null) {
				if (sex.equals("男")) {
					tv_tname.setCompoundDrawables(null, null, drawable_man,
							null);
				} else if (sex.equals("女")) {
					tv_tname.setCompoundDrawables(null, null, drawable_woman,
							null);
				}
			}
		}

		// The header price prefers c_price2, then c_price1, and treats the literal "0" like a
		// missing value; with neither set the text is blank.
		if (map.get("c_price2") != null&&!map.get("c_price2").equals("0")) {
			tv_danjia.setText("￥" + map.get("c_price2"));
		} else {
			if (map.get("c_price1") != null&&!map.get("c_price1").equals("0")) {
				tv_danjia.setText("￥" + map.get("c_price1"));
			}else{
				tv_danjia.setText("");
			}
		}
		// An empty or missing role name hides the view instead of leaving an empty gap.
		if (map.get("role_name") != null&&map.get("role_name").length()!=0) {
			tv_jg.setText(map.get("role_name"));
		} else {
			tv_jg.setVisibility(View.GONE);
		}
		// Only t_certification "1" shows the certified label. Anything else hides the label, its
		// icon and the divider before it.
		String rz = map.get("t_certification");
		int pjNum;
		if (rz != null&&rz.length()>0) {
			if (TextUtils.equals(rz, "1")) {
				tv_rz.setVisibility(View.VISIBLE);
				rz = "已认证";
				tv_rz.setText(rz);
			}else{
				line1.setVisibility(View.GONE);
				im_rzpic.setVisibility(View.GONE);
				tv_rz.setVisibility(View.GONE);
			}
		} else {
			line1.setVisibility(View.GONE);
			im_rzpic.setVisibility(View.GONE);
			tv_rz.setVisibility(View.GONE);
		}
		// Shows "N评价" when num parses to a value above 0. Zero, a negative, a missing or a
		// non-numeric value hides the rating link and its divider.
		String num = map.get("num");
		if (num != null) {
			try {
				pjNum = Integer.parseInt(num);
				if (pjNum > 0) {
					tv_pj.setVisibility(View.VISIBLE);
					tv_pj.setText(pjNum + "评价");
				} else {
					line2.setVisibility(View.GONE);
					tv_pj.setVisibility(View.GONE);
				}
			} catch (NumberFormatException e) {
				line2.setVisibility(View.GONE);
				tv_pj.setVisibility(View.GONE);
				e.printStackTrace();
			}
		} else {
			line2.setVisibility(View.GONE);
			tv_pj.setVisibility(View.GONE);
		}
		
		// Level and speciality ids are turned into names through DataList lookups. A lookup that
		// throws only leaves that text unchanged, and the rest of the page is still filled.
		try {
			String level_id = map.get("level_id");// 层次
			if(level_id!=null){
				String jd=DataList.LelveName(this, level_id);
				tv_jd.setText(jd);
			}else{
				tv_jd.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String spec_id = map.get("spec_id");// 专业
			if(spec_id!=null){
				String zy=DataList.SpecName(this, spec_id);
				tv_lb.setText(zy);
			}else{
				tv_lb.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (map.get("c_describe") != null&&map.get("c_describe").length()>0) {
			tv_jianjie.setText(map.get("c_describe"));
		} else {
			tv_jianjie.setText("老师很懒,没又进行介绍");
		}
		
		// Missing coordinates fall back to fixed values, so the map button always has a pair to
		// send.
		c_x = map.get("c_x");
		if (c_x == null) {
			c_x = "30.77";
		}
		c_y= map.get("c_y");
		if (c_y == null) {
			c_y = "120.76";
		}
		if (map.get("c_address") != null&&map.get("c_address").length() > 0) {
			tv_adds.setText(map.get("c_address"));
		} else {
			tv_adds.setText("抱歉,老师没留下地址,尝试联系老师");
		}
		// A purely numeric c_time is shown after a 电话联系 prefix and any other text as given; an
		// empty one is replaced by a hint to phone the teacher.
		if (map.get("c_time") != null&&map.get("c_time").length()>0) {
			if(NumberUtil.isNumeric(map.get("c_time"))){
				tv_sctime.setText("电话联系:" + map.get("c_time"));
			}else{
				tv_sctime.setText(map.get("c_time"));
			}
		} else {
			tv_sctime.setText("老师没留授课时间信息,尝试电话联系");
		}
		// Each class type's radio button is shown only when the course's flag for it is exactly
		// "1".
		if (map.get("c_single") != null&& map.get("c_single").equals("1")) {
			rb_1.setVisibility(View.VISIBLE);
		} else {
			rb_1.setVisibility(View.GONE);
			// A way the course doesn't offer can't stay the chosen one.
			if (rb_1.isChecked()) {
				// clearCheck calls the group listener with -1, which falls into its default branch
				// and changes nothing else.
				rg_kc.clearCheck();
			}
		}
		if (map.get("c_team") != null&&map.get("c_team").equals("1")) {
			rb_more.setVisibility(View.VISIBLE);
			rb_more.setText("多人班");
		} else {
			rb_more.setVisibility(View.GONE);
		}
		// Local copies of duration, amount and price for both class types; they are used only by
		// the initial fill below, when a radio button is already checked.
		String c_long1, c_amount1, c_price1;
		String c_long2, c_amount2, c_price2;
		try {
			c_long1 = map.get("c_long1");
			c_amount1 = map.get("c_amount1");
			c_price1 = map.get("c_price1");
			c_price2=map.get("c_price2");
		} catch (Exception e) {
			c_long1 = "0";
			c_amount1 = "0";
			c_price1 = "0";
			e.printStackTrace();
		}
		try {
			c_long2 = map.get("c_long2");
			c_amount2 = map.get("c_amount2");
			c_price2 = map.get("c_price2");
		} catch (Exception e) {
			c_long2 = "0";
			c_amount2 = "0";
			c_price2 = "0";
			e.printStackTrace();
		}
		// c_number and c_num keep 0 when missing or not numeric. With both at 0, the group-class
		// branch treats the class as full, since 0 is not below 0.
		if(map.get("c_number")!=null ){
			try {
				c_number=Integer.parseInt(map.get("c_number"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if(map.get("c_num")!=null ){
			try {
				c_num=Integer.parseInt(map.get("c_num"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		// Only a radio button already checked in the layout fills duration, amount, unit price and
		// total here. With none checked, those stay empty and classSumXCount and priece stay 0
		// until the user picks a type. Example: price "150" with count 1 gives the total text
		// ￥150.0, because the float is appended as is.
		if (rb_1.isChecked()) {
			tv_time.setText(c_long1);
			tv_count.setText(c_amount1);
			try {
				classSumXCount = Integer.parseInt( c_amount1);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			tv_danjia1.setText("￥" + c_price1);
			// A missing or blank price leaves priece at 0 instead of crashing the page.
			try {
				priece = Float.parseFloat(c_price1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String zongjia = classCount * priece + "";
			tv_zongjia.setText("￥" + zongjia);
		} else if (rb_more.isChecked()) {
			tv_time.setText(c_long2);
			tv_count.setText(c_amount2);
			try {
				classSumXCount = Integer.parseInt( c_amount2);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			tv_danjia1.setText("￥" + c_price2);
			try {
				priece = Float.parseFloat(c_price2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String zongjia = classCount * priece + "";
			tv_zongjia.setText("￥" + zongjia);
		}
		// if_collect sets the heart icon: 1 filled, 0 empty. Missing, non-numeric or any other
		// value hides the button altogether.
		if (map.get("if_collect")==null) {
			im_collection.setVisibility(View.GONE);
		} else {
			try {
				ifcoll = Integer.parseInt(map.get("if_collect") );
			} catch (NumberFormatException e) {
				im_collection.setVisibility(View.GONE);
				e.printStackTrace();
			}
			if (ifcoll == 1) {
				im_collection.setImageDrawable(getResources().getDrawable(
						R.drawable.like2));
			} else if (ifcoll == 0) {
				im_collection.setImageDrawable(getResources().getDrawable(
						R.drawable.like));
			}else {
				im_collection.setVisibility(View.GONE);
			}
		}
		
		// All 21 schedule flags are parsed in one try block. Integer.parseInt throws
		// NumberFormatException on null as well, so a single missing or non-numeric value resets
		// every cell to 0, not just that one.
		try {
			m1 =Integer.parseInt( map.get("m1"));
			a1 = Integer.parseInt( map.get("a1"));
			n1 = Integer.parseInt( map.get("n1"));

			m2 =Integer.parseInt( map.get("m2"));
			a2 = Integer.parseInt( map.get("a2"));
			n2 = Integer.parseInt( map.get("n2"));

			m3 =Integer.parseInt( map.get("m3"));
			a3 = Integer.parseInt( map.get("a3"));
			n3 = Integer.parseInt( map.get("n3"));

			m4 =Integer.parseInt( map.get("m4"));
			a4 = Integer.parseInt( map.get("a4"));
			n4 = Integer.parseInt( map.get("n4"));

			m5 = Integer.parseInt( map.get("m5"));
			a5 = Integer.parseInt( map.get("a5"));
			n5 = Integer.parseInt( map.get("n5"));

			m6 =Integer.parseInt( map.get("m6"));
			a6 = Integer.parseInt( map.get("a6"));
			n6 = Integer.parseInt( map.get("n6"));

			m7 =Integer.parseInt( map.get("m7"));
			a7 = Integer.parseInt( map.get("a7"));
			n7 = Integer.parseInt( map.get("n7"));

		} catch (NumberFormatException e1) {
			m1 = 0;
			a1 = 0;
			n1 = 0;
			m2 =0;
			a2 =0;
			n2 = 0;
			m3 = 0;
			a3 = 0;
			n3 = 0;
			m4 = 0;
			a4 = 0;
			n4 = 0;
			m5 = 0;
			a5 = 0;
			n5 = 0;
			m6 = 0;
			a6 = 0;
			n6 = 0;
			m7 = 0;
			a7 = 0;
			n7 = 0;
			e1.printStackTrace();
		}
		
		// A cell shows the point drawable only when its flag is exactly 1; 0 or any other number
		// shows the blank background.
		if (m1 == 1) {
			im_m1.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_m1.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (m2 == 1) {
			im_m2.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_m2.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (m3 == 1) {
			im_m3.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_m3.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (m4 == 1) {
			im_m4.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_m4.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (m5 == 1) {
			im_m5.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_m5.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (m6 == 1) {
			im_m6.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_m6.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (m7 == 1) {
			im_m7.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_m7.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}

		if (a1 == 1) {
			im_a1.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_a1.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (a2 == 1) {
			im_a2.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_a2.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (a3 == 1) {
			im_a3.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_a3.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (a4 == 1) {
			im_a4.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_a4.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (a5 == 1) {
			im_a5.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_a5.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (a6 == 1) {
			im_a6.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_a6.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (a7 == 1) {
			im_a7.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_a7.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}

		if (n1 == 1) {
			im_n1.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_n1.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (n2 == 1) {
			im_n2.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_n2.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (n3 == 1) {
			im_n3.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_n3.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (n4 == 1) {
			im_n4.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_n4.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (n5 == 1) {
			im_n5.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_n5.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (n6 == 1) {
			im_n6.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_n6.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		if (n7 == 1) {
			im_n7.setImageDrawable(getResources().getDrawable(R.drawable.point));
		} else {
			im_n7.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_white));
		}
		// Revealed only after every field above has been set.
		sv_1.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Routes all clicks to onClick. rb_1 and rb_more are registered there as well, but onClick has
	 * no case for them, so their selection is handled only by the group listener below, which
	 * recomputes the price block.
	 */
	void listeners() {
		im_back.setOnClickListener(this);
		ll_ljgm.setOnClickListener(this);
		tv_pj.setOnClickListener(this);
		ll_call.setOnClickListener(this);
		im_collection.setOnClickListener(this);
		im_share.setOnClickListener(this);
		im_map.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		rb_1.setOnClickListener(this);
		rb_more.setOnClickListener(this);
		rg_kc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// Runs on every change of the selected class type, including the -1 from clearCheck.
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ignored until the course map has arrived, since every branch reads from it.
				if (map != null && map.size() >= 1) {
					switch (checkedId) {
					case R.id.rb_1:
						tv_kaiban.setVisibility(View.GONE);
						// A deleted course (see InitMessage) stays unbuyable.
						if (map.get("c_state")==null||!"0".endsWith(map.get("c_state"))) {
							ll_ljgm.setClickable(true);
							ll_ljgm.setBackgroundColor(getResources().getColor(R.color.title_color));
						}
						// The one-to-one branch uses the "1" keys: c_long1, c_amount1 and
						// c_price1.
						tv_time.setText(map.get("c_long1"));
						tv_count.setText(map.get("c_amount1"));
						// Switching class type resets the count to 1 and replaces the maximum with
						// that type's amount, so a count chosen for one type never carries over to
						// the other. A missing or non-numeric amount or price counts as 0.
						try {
							classSumXCount = Integer.parseInt(map.get("c_amount1"));
						} catch (NumberFormatException e) {
							classSumXCount = 0;
							e.printStackTrace();
						}
						tv_danjia1.setText("￥" + map.get("c_price1"));
						try {
							priece = Float.parseFloat(map.get("c_price1"));
						} catch (Exception e) {
							priece = 0;
							e.printStackTrace();
						}
						classCount = 1;
						tv_number.setText(classCount + "");
						tv_zongjia.setText("￥" + classCount * priece);
						break;
					case R.id.rb_more:
						// The group class is full once c_num reaches c_number, for example 5/5.
						// Purchase is then made unclickable and greyed out. Switching back to rb_1
						// re-enables it, unless the course is deleted.
						if(c_num<c_number){
							String k=c_num+"/"+c_number+"(报名人数/开班人数)";
							tv_kaiban.setText(k);
							tv_kaiban.setVisibility(View.VISIBLE);
						}else{
							String k=c_num+"/"+c_number+"(人数已满,无法报名)";
							tv_kaiban.setText(k);
							tv_kaiban.setTextColor(getResources().getColor(R.color.red));
							tv_kaiban.setVisibility(View.VISIBLE);
							ll_ljgm.setClickable(false);
							ll_ljgm.setBackgroundColor(getResources().getColor(R.color.darkgray));
						}
						// The same reset as in the one-to-one branch, but using the "2" keys:
						// c_long2, c_amount2 and c_price2.
						tv_time.setText(map.get("c_long2"));
						tv_count.setText(map.get("c_amount2"));
						try {
							classSumXCount = Integer.parseInt(map.get("c_amount2"));
						} catch (NumberFormatException e) {
							classSumXCount = 0;
							e.printStackTrace();
						}
						tv_danjia1.setText("￥" + map.get("c_price2"));
						try {
							priece = Float.parseFloat(map.get("c_price2"));
						} catch (Exception e) {
							priece = 0;
							e.printStackTrace();
						}
						classCount = 1;
						tv_number.setText(classCount + "");
						tv_zongjia.setText("￥" + classCount * priece);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * Dispatches every click registered in listeners by view id; ids without a case, such as the
	 * two radio buttons, do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.im_share:
			// Share: the visible screen is captured and written to info.jpg at the root of
			// external storage, compressed as PNG; PNG ignores the quality argument. That file
			// path is given to OnekeyShare. A failed write is only logged and the share dialog
			// still opens.
			Bitmap bitmap = myShot(Activity_ClassInfo.this);
			try {
			    File file = new File(Environment.getExternalStorageDirectory(), "info.jpg");
			    if (!file.exists())
			        file.createNewFile();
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
			// ShareSDK is initialized here, before the OnekeyShare dialog is built and shown.
			ShareSDK.initSDK(this);
			// The link is a fixed share page address with c_id appended; the same link is used as
			// the text, the title link and the page link.
			String shareURL="http://course-share.example/share/course.shtml?id="+c_id;
			OnekeyShare oks = new OnekeyShare();
			oks.setSilent(true);
			oks.setImagePath(Environment.getExternalStorageDirectory() + "/info.jpg");
			oks.setTitle("在优课培训，看到这个，分享之");
			//内容
			oks.setText(shareURL);
			oks.setTitleUrl(shareURL);
			oks.setUrl(shareURL);
			oks.show(Activity_ClassInfo.this);
			break;
		case R.id.im_collection:
			// With ifcoll 1 the user is asked first: 确定, registered as the negative button, runs
			// DeleteCollectionCourse, and 取消 does nothing. With ifcoll 0 the course is collected
			// at once with no prompt; any other value does nothing.
			if (ifcoll == 1) {
				AlertDialog.Builder builder2 = new AlertDialog.Builder(
						Activity_ClassInfo.this);
				builder2.setTitle("警告").setMessage("是否取消收藏")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DeleteCollectionCourse();
							}
						})
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			} else if (ifcoll == 0) {
				CollectionCourse();
			}
			break;
		// Opens the teacher's evaluation list, passing t_id parsed as an int and t_name from the
		// course map.
		case R.id.tv_pj:
			Intent intent2=new Intent(Activity_ClassInfo.this,Activity_JiaoShiPinJia.class);
			intent2.putExtra("t_id", Integer.parseInt(map.get("t_id")));
			intent2.putExtra("t_name", map.get("t_name"));
			Log.e("TEST", map.get("t_id") + "," + map.get("t_name") );
			startActivity(intent2);
			break;
		case R.id.im_map:
			// c_x is sent as "lat" and c_y as "long", matching the field's note on which
			// coordinate is which.
			Intent intent1 = new Intent(Activity_ClassInfo.this,Activity_WebMap.class);
			intent1.putExtra("long",c_y);
			intent1.putExtra("lat",c_x);
			startActivity(intent1);
			break;
		case R.id.btn_sub:
			// The count never drops below 1. The total is recomputed from priece on each tap; for
			// example, 3 × 150.0 shows ￥450.0.
			if (classCount > 1) {
				classCount--;
				tv_number.setText(classCount + "");
				tv_zongjia.setText("￥" + classCount * priece);
			} 
			break;
		case R.id.btn_add:
			// The count can only rise while it is below classSumXCount. With an amount of 4 the
			// highest count is 4, and with 0 the count stays at 1.
			if (classCount < classSumXCount) {
				classCount++;
				tv_number.setText(classCount + "");
				tv_zongjia.setText("￥" + classCount * priece);
			} 
			break;
		case R.id.ll_call:
			// Asks before dialing. 确定, the negative button, starts ACTION_CALL with "tel:" plus
			// t_phone, which is "0" when no mobile was given. ACTION_CALL places the call directly
			// and needs the CALL_PHONE permission.
			AlertDialog.Builder builder1 = new AlertDialog.Builder(
					Activity_ClassInfo.this);
			builder1.setTitle("警告!!!!").setMessage("是否拨打" + t_phone + "?")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + t_phone));
							startActivity(intent);
						}
					})
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
			break;
		case R.id.ll_ljgm:
			// Purchase needs the course map, and a logged-out user is sent to login instead.
			// Otherwise the whole map, the class type (1 one-to-one, 2 group), the count and the
			// unit price go to the order-confirmation screen. No total is passed, only count and
			// price.
			if (map != null && map.size() >= 1) {
				if(!LoginMsgManager.ifLogin(getApplicationContext())){
					startActivity(new Intent(Activity_ClassInfo.this,Activity_Login.class));				
				}else{
					Intent intent =new Intent(Activity_ClassInfo.this,Activity_QueRenDingDan.class);
					Bundle bundle=new Bundle();
					SerializableMap myMap=new SerializableMap();
					myMap.setMap(map);
					bundle.putSerializable("map", myMap);
					int classType;
					if(rb_1.isChecked()){
						classType=1;//1对1
					}else if(rb_more.isChecked()){
						classType=2;
					}else{
						// With no class type chosen, the user is prompted, and this break leaves
						// the switch without starting the order screen.
						Toast.makeText(Activity_ClassInfo.this, "请选择上课方式", Toast.LENGTH_SHORT).show();
						break;
					}
					bundle.putInt("classType", classType);
					bundle.putInt("classCount", classCount);
					bundle.putFloat("priece", priece);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			break;
		}
	}
	
	/**
	 * Captures the window's decor view through its drawing cache and crops off the status bar,
	 * taking rect.top of the visible frame as its height. On a 1080×1920 display with a top of 72,
	 * the result is 1080×1848, taken from row 72 down.
	 */
	public Bitmap myShot(Activity activity) {  
        View view = activity.getWindow().getDecorView();
        view.buildDrawingCache();
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int statusBarHeights = rect.top;   
        Display display = activity.getWindowManager().getDefaultDisplay();
        //获取屏幕宽高
        int widths = display.getWidth();
        int heights = display.getHeight();
        view.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0,
                statusBarHeights, widths, heights - statusBarHeights);
        view.destroyDrawingCache();
        return bmp;
    }

	/**
	 * 获取课程信息
	 */
	void getCourseInfo() {
		// Without a network only a toast is shown; the content stays invisible and the request is
		// not retried.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {
			// A load dialog that can't be dismissed by touching outside covers the page until a
			// reply or an error arrives.
			final LoadDialog dialog=new LoadDialog(Activity_ClassInfo.this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// Each request goes on the app's one request queue.
			RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());
			// POSTs a form with one field, "data", holding the encrypted payload from
			// CoursePostData; Volley calls getParams when it builds the body.
			StringRequest stringRequest = new StringRequest(Request.Method.POST,	URLManager.CoursesInfoURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							ResultManager manager = new ResultManager(arg0);
							Log.i(TAG, manager.toString());
							// Flag 1 carries the course as a JSON object, which Gson reads into a
							// String-to-String map stored in the field before InitMessage runs.
							// Flags -1 and 0, like a transport error, close the page after a 网络错误
							// toast.
							if (manager.getFlag() == 1) {
								dialog.cancel();
								map = new HashMap<String, String>();
								Gson gson = new Gson();
								map = gson.fromJson(manager.getData(),
										new TypeToken<Map<String, String>>() {
										}.getType());
								InitMessage(map);
							} else if (manager.getFlag() == -1) {
								dialog.cancel();
								Toast.makeText(Activity_ClassInfo.this, "网络错误",
										Toast.LENGTH_SHORT).show();
								Activity_ClassInfo.this.finish();
							}else if (manager.getFlag() == 0) {
								dialog.cancel();
								Toast.makeText(Activity_ClassInfo.this, "网络错误",
										Toast.LENGTH_SHORT).show();
								Activity_ClassInfo.this.finish();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Any Volley error, a timeout included, also closes the page, since
							// there is nothing to show without the course.
							Log.i(TAG, arg0.toString());
							dialog.cancel();
							Toast.makeText(Activity_ClassInfo.this, "网络错误",
									Toast.LENGTH_SHORT).show();
							Activity_ClassInfo.this.finish();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// This local map shadows the course map field; it only holds the form body.
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", CoursePostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * 收藏课程
	 */
	void CollectionCourse() {
		// Sends the same c_id and s_id payload as the info request, but to the collect endpoint.
		// On flag 1, ifcoll becomes 1 and the heart turns filled, so the next tap asks before
		// uncollecting. Other flags and errors only show a toast and leave ifcoll unchanged.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {
			final LoadDialog dialog=new LoadDialog(Activity_ClassInfo.this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Request.Method.POST,	URLManager.CollectionCourseURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							ResultManager manager = new ResultManager(arg0);
							Log.i(TAG, manager.toString());
							if (manager.getFlag() == 1) {
								if(dialog.isShowing()){
									dialog.cancel();
								}
								ifcoll = 1;
								im_collection.setImageDrawable(getResources().getDrawable(R.drawable.like2));
								Toast.makeText(Activity_ClassInfo.this, "收藏成功",Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == -1) {
								if(dialog.isShowing()){
									dialog.cancel();
								}
								Toast.makeText(Activity_ClassInfo.this, "网络错误",Toast.LENGTH_SHORT).show();
							}else if (manager.getFlag() == 0) {
								if(dialog.isShowing()){
									dialog.cancel();
								}
								Toast.makeText(Activity_ClassInfo.this, "收藏失败",Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// A failed collect keeps the page open; only the info request closes
							// the page on failure.
							Log.i(TAG, arg0.toString());
							if(dialog.isShowing()){
								dialog.cancel();
							}
							Toast.makeText(Activity_ClassInfo.this, "网络长时未响应，",Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", CoursePostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * 取消收藏
	 */
	void DeleteCollectionCourse() {
		// Mirror of CollectionCourse against the uncollect endpoint. Flag 1 sets ifcoll to 0 and
		// shows the empty heart, so the next tap collects again without a prompt. Failures leave
		// ifcoll at 1.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {
			final LoadDialog dialog=new LoadDialog(Activity_ClassInfo.this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(
					getApplicationContext());
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST,
					URLManager.DeleteCollectionCourseURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							ResultManager manager = new ResultManager(arg0);
							Log.i(TAG, manager.toString());
							if (manager.getFlag() == 1) {
								dialog.cancel();
								ifcoll = 0;
								im_collection.setImageDrawable(getResources()
										.getDrawable(R.drawable.like));
								Toast.makeText(Activity_ClassInfo.this, "您已经取消收藏", Toast.LENGTH_SHORT)
										.show();
							} else if (manager.getFlag() == -1) {
								if(dialog.isShowing()){
									dialog.cancel();
								}
								Toast.makeText(Activity_ClassInfo.this, "网络错误", Toast.LENGTH_SHORT)
										.show();
							}else if (manager.getFlag() == 0) {
								if(dialog.isShowing()){
									dialog.cancel();
								}
								Toast.makeText(Activity_ClassInfo.this, "取消失败", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							Log.i(TAG, arg0.toString());
							if(dialog.isShowing()){
								dialog.cancel();
							}
							Toast.makeText(Activity_ClassInfo.this, "网", Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", CoursePostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * 请求前数据加密
	 */
	String CoursePostData() {
		// Builds the payload shared by all three requests, with keys unquoted and values quoted:
		// c_id 42 and s_id 7 give {c_id:"42",s_id:"7"}. That string is passed to
		// EncryPtionManager.encry. If encryption throws, the plain string is returned and sent
		// instead.
		s_id=0;
		// The student id is read on every call rather than kept from an earlier request.
		s_id = StudentInfoManager.getS_id(this);
		String data = "{c_id:\""+c_id+"\",s_id:\""+s_id+"\"}";
		try {
			Log.e(TAG, data);
			data = EncryPtionManager.encry(data);
			Log.e(TAG, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
