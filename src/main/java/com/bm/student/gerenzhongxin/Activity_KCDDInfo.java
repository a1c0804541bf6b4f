/*
 * Shows the details of one course order. On creation the activity binds its views and hides the
 * scroll container. It then posts an encrypted request carrying the order id from the launching
 * intent, and a loading dialog stays up until Volley answers. On success the JSON data object is
 * parsed into a flat string map and copied into the text views, and the coach phone and
 * coordinates are stored in fields. Only then is the content made visible. The map icon and call
 * row read those fields, so they reflect the loaded order only after the response has arrived.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.student.Activity_WebMap;
import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Activity_KCDDInfo extends Activity implements View.OnClickListener {
	/**返回键*/
	private ImageView im_back;
	/**导航图标*/
	private ImageView im_map;
	/**拨打电话的布局*/
	private LinearLayout ll_call;
	/**课程名称*/
	private TextView tv_cname;
	/**课程单价*/
	private TextView tv_dj;
	/**单价*/
	private TextView tv_danjia;
	/**总价钱*/
	private TextView tv_money;
	/**教练名称*/
	private TextView tv_tname;
	/**时间*/
	private TextView tv_time;
	/**课程时间段*/
	private TextView tv_time1;
	/**订单状态*/
	private TextView tv_ddzt;
	/**地址*/
	private TextView tv_address;
	/**节点*/
	private TextView tv_number;
	/**课程名称*/
	private TextView tv_cname1;
	/**上课方式*/
	private TextView tv_classway;
	/**预约人*/
	private TextView tv_name;
	/**联系电话*/
	private TextView tv_phone;
	/**订单号*/
	private TextView tv_ddh;
	/**备注*/
	private TextView tv_bz;
	/**滚动布局*/
	private ScrollView sv_1;
	/**纬度*/
	private String c_x;
	/**经度*/
	private String c_y;
	private Map<String ,String>map;
	/**教练电话号码**/
	private String t_mobile;
	
	
	private static final String TAG="Activity_KCDDInfo";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app=(App) getApplication();
		app.activities.add(this);		
		getActionBar().hide();
		setContentView(R.layout.activity_kcddinfo);
		findViews();
		init();
		listeners();
	}
	void findViews(){
		im_back=(ImageView)findViewById(R.id.im_back);
		im_map=(ImageView)findViewById(R.id.im_map);
		ll_call=(LinearLayout)findViewById(R.id.ll_call);
		tv_cname1=(TextView)findViewById(R.id.tv_cname1);
		tv_cname=(TextView)findViewById(R.id.tv_cname);
		tv_tname=(TextView)findViewById(R.id.tv_tname);
		tv_dj=(TextView)findViewById(R.id.tv_dj);
		tv_ddh=(TextView)findViewById(R.id.tv_ddh);
		tv_time=(TextView)findViewById(R.id.tv_time);
		tv_time1=(TextView)findViewById(R.id.tv_time1);
		tv_ddzt=(TextView)findViewById(R.id.tv_ddzt);
		tv_money=(TextView)findViewById(R.id.tv_money);
		tv_address=(TextView)findViewById(R.id.tv_address);
		tv_danjia=(TextView)findViewById(R.id.tv_danjia);
		tv_classway=(TextView)findViewById(R.id.tv_classway);
		tv_number=(TextView)findViewById(R.id.tv_number);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_phone=(TextView)findViewById(R.id.tv_phone);
		tv_bz=(TextView)findViewById(R.id.tv_bz);
		sv_1=(ScrollView)findViewById(R.id.sv_1);
		// Hidden until InitMessage fills the fields, so a pending or failed request never shows
		// the layout's placeholder text.
		sv_1.setVisibility(View.GONE);
	}
	void init(){
		try {
			// GetOrderInfo returns as soon as the request is queued; the data arrives later in
			// Volley's callback, so nothing run after this call can rely on loaded fields.
			GetOrderInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	void listeners(){
		im_back.setOnClickListener(this);
		ll_call.setOnClickListener(this);
		im_map.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.im_back://返回键
			finish();
			break;
		case R.id.im_map://跳转至网页地图
			// The intent is built before the check, but it is started only when both coordinates
			// are non-empty. Before a successful load both are null, so a tap does nothing. After
			// InitMessage they are never null, because missing values get fallback coordinates.
			i=new Intent(Activity_KCDDInfo.this,Activity_WebMap.class);
			i.putExtra("long", c_y);//经度
			i.putExtra("lat", c_x);//纬度
			if (c_y==null||c_y.length()==0||c_x==null||c_x.length()==0) {
								
			}else{
				startActivity(i);				
			}
			break;
		case R.id.ll_call:
			// The "确定" button is passed as the negative button and is the one that dials; "取消"
			// only dismisses the dialog.
			new AlertDialog.Builder(this)
			.setTitle("警告!!!!")
			.setMessage("是否拨打"+t_mobile+"?")
			.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// ACTION_CALL dials at once without the dialer screen. t_mobile is
							// null until the order loads and empty when the server omits it.
							Intent intent=new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:"+t_mobile));
						startActivity(intent);
							
						}
					}).setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							
						}
					}).show();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取订单信息
	 */
	void GetOrderInfo(){			
		// Offline, only a toast appears and no request is queued, so the scroll view stays hidden.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
		} else {
			// The success listener cancels this dialog for flags 1, -1 and 0, and the error
			// listener cancels it on any Volley error.
			final LoadDialog dialog = new LoadDialog(
					this,R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
					
			RequestQueue requestQueue=App.getRequestQueue(getApplicationContext());
			StringRequest stringRequest=new StringRequest(Request.Method.POST, URLManager.GetOrderinfoURL, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					// ResultManager splits the raw response into flag, message and data. Flag 1
					// means data holds the order, -1 shows a generic network-error toast, and 0
					// shows the server's own message.
					ResultManager resultManager=new ResultManager(response);
					Log.e(TAG, resultManager.getData());
					if(resultManager.getFlag() ==1){
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						Map<String, String>map=new HashMap<String, String>();
						try {
							Gson gson=new Gson();						
						 // The data must be a flat JSON object. A nested object or array raises
						 // JsonSyntaxException, which is caught and logged, and the view then
						 // stays hidden.
						 map=gson.fromJson(resultManager.getData(), new TypeToken<Map<String, String>>(){}.getType());							
							InitMessage(map);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}else if (resultManager.getFlag()==-1) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						Toast.makeText(Activity_KCDDInfo.this, "网络错误", Toast.LENGTH_SHORT).show();
					}else if (resultManager.getFlag()==0) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						Toast.makeText(Activity_KCDDInfo.this, resultManager.getMsg(), Toast.LENGTH_SHORT).show();
					}
					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					Toast.makeText(Activity_KCDDInfo.this, "网络长时间未响应,请检查网路", Toast.LENGTH_SHORT).show();	
				}
			}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String>map=new HashMap<String, String>();
					map.put("data", getOrderInfoPostData());
					return map;
				}};
				requestQueue.add(stringRequest);
		}
	}
	/**生成获取订单信息需要的post数据*/
	String getOrderInfoPostData() {
		// A missing extra yields 0, which is still sent. For example, o_id 57 builds {o_id:"57"},
		// with the key unquoted and the value quoted, before encryption.
		int o_id=getIntent().getIntExtra("o_id", 0);
		String data = "{" 
				+ "o_id:"+ "\""+ o_id + "\"" 
				+ "}";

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
	 * Most fields are written only when their key is present, otherwise the view keeps its layout
	 * text. The student name and the note are set to empty text instead.
	 */
	void InitMessage(Map<String, String>morder){
		if (morder.get("c_name")!=null) {
			tv_cname.setText(morder.get("c_name"));
			tv_cname1.setText(morder.get("c_name"));
		}
		if (morder.get("t_name")!=null) {
			tv_tname.setText(morder.get("t_name"));
		}
		if (morder.get("o_pricesingle")!=null) {
			tv_dj.setText("￥"+morder.get("o_pricesingle"));
			tv_danjia.setText("￥"+morder.get("o_pricesingle"));
		}
		if (morder.get("o_code")!=null) {
			tv_ddh.setText(morder.get("o_code"));
		}
		if (morder.get("o_createtime")!=null) {
			long ddtime=0;
			try {
				// o_createtime is read as milliseconds since the epoch and shown as year-month-day
				// in the default locale. An unparseable value leaves ddtime at 0, which is still
				// formatted and shown.
				ddtime=Long.parseLong(morder.get("o_createtime"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			Date date=new Date(ddtime);
			SimpleDateFormat format=new SimpleDateFormat("yyyy年MM月dd日",Locale.getDefault());
			tv_time.setText(format.format(date));
		}
		if (morder.get("c_time")!=null) {
			tv_time1.setText(morder.get("c_time"));
		}
		if (morder.get("o_price")!=null) {
			tv_money.setText("￥"+morder.get("o_price"));
		}
		if (morder.get("o_address")!=null) {
			tv_address.setText(morder.get("o_address"));
		}
		if (morder.get("o_node")!=null) {
			tv_number.setText(morder.get("o_node"));
		}
		String pricedescribe=morder.get("o_note1");
		String sname=morder.get("o_sname");
		String smobile=morder.get("o_smobile");
		if (sname!=null) {
			tv_name.setText(sname);
		}else{
			tv_name.setText("");
		}
		if (smobile!=null) {
			tv_phone.setText(smobile);
		}
		if (pricedescribe!=null) {
			tv_bz.setText(pricedescribe);
		}else{
			tv_bz.setText("");
		}
		if (morder.get("o_visittype")!=null) {
			// Only codes "1" and "2" are mapped; any other value leaves the class-way text as it
			// was.
			if (morder.get("o_visittype").equals("1")) {
				tv_classway.setText("一对一");
			}else if (morder.get("o_visittype").equals("2")) {
				tv_classway.setText("多人班");
			}
		}
		if (morder.get("o_state")!=null) {
			// The status depends on both o_state and o_paystate. For example, state "1" with
			// paystate "1" shows 进行中, while state "1" with paystate "0" matches no branch and
			// leaves the text unchanged.
			if (morder.get("o_state").equals("0")&&morder.get("o_paystate").equals("0")) {
			   tv_ddzt.setText("待付款");
			}else if (morder.get("o_state").equals("1")&&morder.get("o_paystate").equals("1")) {
				tv_ddzt.setText("进行中");
			}else if (morder.get("o_state").equals("2")&&morder.get("o_paystate").equals("1")) {
				tv_ddzt.setText("待评价");
			}else if (morder.get("o_state").equals("3")&&morder.get("o_paystate").equals("1")) {
				tv_ddzt.setText("已完成");
			}
		}
		// When the key is absent this becomes an empty string, so the confirmation shows no number
		// and the tel URI carries none.
		if (morder.get("t_mobile")!=null) {
			 t_mobile=morder.get("t_mobile");
		}else{
			 t_mobile="";
		}
		// Per the field docs, c_x holds latitude and c_y longitude. When either is absent, fixed
		// fallback coordinates are stored, so after a load the map icon always opens.
		if (morder.get("c_x")!=null) {
			 c_x=morder.get("c_x");
		}else{
			 c_x="30.763539";
		}
		if (morder.get("c_y")!=null) {
			 c_y=morder.get("c_y");
		}else{
			 c_y="120.704929";
		}

		// Made visible only after every field above is set, so the user never sees a partly filled
		// page.
		sv_1.setVisibility(View.VISIBLE);
	}
}
