/*
 * Shows the student's total credit points and links to the credit detail list and two explanatory
 * web pages. On creation the content scroll view is hidden and getPoints posts the encrypted
 * student id. Only a flag-1 reply fills in the total and reveals the view; flags 0 and -1 and
 * transport errors cancel the dialog and show a toast. Clicks open the detail activity or
 * Activity_Web, passing an n_id and a title.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.StudentInfoManager;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class Activity_WoDeXueFen extends Activity implements View.OnClickListener {
	private ImageView 			im_back;
	private TextView			tv_credits;
	private TextView 			tv_mx;
	private LinearLayout 		ll_how, ll_whats;
	private ScrollView			sv_1;
	/**
	 * Last total parsed from the server; it stays 0 until a successful reply.
	 */
	private int		s_points;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_wodexuefen);
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back     = (ImageView)  findViewById(R.id.im_back);
		tv_credits  = (TextView)   findViewById(R.id.tv_credits);
		tv_mx       = (TextView)   findViewById(R.id.tv_mx);
		ll_whats    = (LinearLayout) findViewById(R.id.ll_whats);
		ll_how      = (LinearLayout) findViewById(R.id.ll_how);
		sv_1		=	(ScrollView)	findViewById(R.id.sv_1);
		// Hidden until a flag-1 reply arrives, so no empty total shows while loading or after a
		// failure.
		sv_1.setVisibility(View.GONE);
	}

	void init() {
		//计算有多少学分
		try{
		// Any exception thrown while building and queuing the request is only printed, so the
		// screen still opens.
		getPoints();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	void listeners() {
		im_back.setOnClickListener(this);
		tv_mx.setOnClickListener(this);
		ll_how.setOnClickListener(this);
		ll_whats.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.tv_mx:
			startActivity(new Intent(this, Activity_XueFenmingxi.class));
			break;
		case R.id.ll_whats:{
			Intent intent2 = new Intent(this, Activity_Web.class);
			// n_id 2 goes with the what-are-credits title; ll_how sends n_id 3 with the
			// how-to-earn title.
			intent2.putExtra("n_id", 2);
			intent2.putExtra("title", "学分是什么");
			startActivity(intent2);
		}
			break;
		case R.id.ll_how:{
			Intent intent1 = new Intent(this, Activity_Web.class);
			intent1.putExtra("n_id", 3);
			intent1.putExtra("title", "如何获取学分");
			startActivity(intent1);
		}
			break;
			default:
				break;
		}
	}
	void getPoints(){
		if(!NetWorkStatus.isNetworkAvailable(this)){
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}else{
			// Dialog that outside touches can't dismiss; each handled flag and the error listener
			// cancel it.
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(this);
			StringRequest request = new StringRequest(Request.Method.POST, URLManager.StudentPointsTotalURL, new Response.Listener<String>(){

				@Override
				public void onResponse(String response) {
					ResultManager result = new ResultManager(response);
					Log.i("TAG", result.toString());
					if(result.getFlag() == 1){
						if(dialog.isShowing()){
							dialog.cancel();
						}
						Map<String, String> mMap = new HashMap<String, String>();
						String data = result.getData();
						Gson gson = new Gson();
						// The payload is a JSON object whose s_points must parse as an int: "35"
						// shows 35分. If it doesn't parse, the text stays as it was, but the view
						// is still revealed.
						mMap = gson.fromJson(data, new TypeToken<Map<String, String>>(){}.getType());
						try{
							String points = mMap.get("s_points");
							s_points = Integer.parseInt(points);
							tv_credits.setText(s_points + "分");
						}catch(NumberFormatException e){
							e.printStackTrace();
						}
						sv_1.setVisibility(View.VISIBLE);
						
						
						
					}else if(result.getFlag() == -1){
						if(dialog.isShowing()){
							dialog.cancel();
						}
						Toast.makeText(Activity_WoDeXueFen.this, "网络错误", Toast.LENGTH_SHORT).show();
					}else if(result.getFlag() == 0){
						if(dialog.isShowing()){
							dialog.cancel();
						}
						Toast.makeText(Activity_WoDeXueFen.this, "没有数据", Toast.LENGTH_SHORT).show();
					}
			
					
				}
				
			}, new Response.ErrorListener(){

				@Override
				public void onErrorResponse(VolleyError error) {
					if(dialog.isShowing()){
						dialog.cancel();
					}
					Toast.makeText(Activity_WoDeXueFen.this, "网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
				}})
			{
				@Override
				protected Map<String, String> getParams() throws AuthFailureError{
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getPostData());
					return map;
				}
			};
			requestQueue.add(request);
		}
	}
	String getPostData() {
		// For s_id 7, the plain text is {s_id:"7"}, which EncryPtionManager.encry turns into the
		// posted value; if encryption throws, the exception is only printed.
		int s_id = StudentInfoManager.getS_id(this);
		String data = "{s_id:\"" + s_id + "\"}";
		Log.i("Tag", "data=  " + data);

		try {
			data = EncryPtionManager.encry(data);
			Log.i("Tag", "data=  " + data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}
	
}
