/*
 * Shows the details of one demand order, read-only. getPXInfo posts the encrypted order id taken
 * from the Intent to the demand-info URL. On flag 1 the response data is parsed into a string map
 * and handed to InitMessage, which fills the text views and then reveals the scroll view. Until
 * that succeeds, the content stays hidden and only the back button acts.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.dataget.DataList;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class Activity_PeixunInfo extends Activity implements View.OnClickListener {
	private static final String TAG = "Activity_PeixunInfo";
	private ImageView im_back;
	private ScrollView sv_1;
	private TextView tv_skfs;
	private TextView tv_jd;
	private TextView tv_km;
	private TextView tv_sex;
	private TextView tv_money;
	private TextView tv_tip;
	private TextView tv_address;
	private TextView tv_bz;

	/**
	 * Latest order record from the server, null until a successful response.
	 */
	private Map<String,String> dmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_peixuninfo);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		sv_1 = (ScrollView) findViewById(R.id.sv_1);
		tv_skfs = (TextView) findViewById(R.id.tv_skfs);
		tv_jd = (TextView) findViewById(R.id.tv_jd);
		tv_km = (TextView) findViewById(R.id.tv_km);
		tv_sex = (TextView) findViewById(R.id.tv_tsex);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_bz = (TextView) findViewById(R.id.tv_bz);

		// Content is hidden until InitMessage fills it, so a failed or empty fetch leaves the page
		// blank.
		sv_1.setVisibility(View.GONE);
	}

	void init() {
		try {
			getPXInfo();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	void InitMessage(Map<String,String> dmap){
		// An empty or absent record leaves the content hidden.
		if(dmap==null||dmap.size()<1){
			return;
		}
		String spec_id=dmap.get("spec_id");
		if(spec_id!=null){
			try {
				String zy=DataList.SpecName(Activity_PeixunInfo.this, spec_id);
				// The level shown is looked up from the subject's own record, not from any
				// level_id in the order.
				String level_id=DataList.SpecData(Activity_PeixunInfo.this, spec_id).get("level_id");
				String jd=DataList.LelveName(Activity_PeixunInfo.this, level_id);
				tv_jd.setText(jd);
				tv_km.setText(zy);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Each view is written only when its key is present, so absent keys keep the layout's
		// text.
		if(dmap.get("t_sex")!=null){
			tv_sex.setText(dmap.get("t_sex"));
		}
		if(dmap.get("d_address")!=null){
			tv_address.setText(dmap.get("d_address"));
		}
		if(dmap.get("d_note")!=null){
			tv_bz.setText(dmap.get("d_note"));
		}
		if(dmap.get("d_type")!=null){
			tv_skfs.setText(dmap.get("d_type"));
		}
		if(dmap.get("d_price1")!=null){
			try {
				// Prices are parsed to int and suffixed, so "150" shows as "150元"; a non-numeric
				// value leaves the view unchanged.
				tv_money.setText(Integer.parseInt(dmap.get("d_price1"))+"元");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if(dmap.get("d_price2")!=null){
			try {
				tv_tip.setText(Integer.parseInt(dmap.get("d_price2"))+"元");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// Revealed even when only some keys were present.
		sv_1.setVisibility(View.VISIBLE);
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
		}
	}

	void getPXInfo() {
		if (!NetWorkStatus.isNetworkAvailable(Activity_PeixunInfo.this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// 创建RequestQueue对象
		RequestQueue requestQueue = App.getRequestQueue(Activity_PeixunInfo.this);
		StringRequest request = new StringRequest(Request.Method.POST,
				URLManager.DemandInfoURL, new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						ResultManager rs = new ResultManager(arg0);
						Log.i("test", rs.toString());
						if (rs.getFlag() == 1) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							String data= rs.getData();
							Gson gson=new Gson();
							Type resultType = new TypeToken<Map<String, String>>() {}.getType();  
							// The response data is expected to be a flat JSON object whose values
							// map to strings.
							dmap=gson.fromJson(data, resultType);
							InitMessage(dmap);


						} else if (rs.getFlag() == -1) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_PeixunInfo.this, "网络错误", Toast.LENGTH_SHORT).show();
						} else if (rs.getFlag() == 0) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_PeixunInfo.this, rs.getMsg(), Toast.LENGTH_SHORT).show();

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						Toast.makeText(Activity_PeixunInfo.this, "网络长时间未响应,请检查网路", Toast.LENGTH_SHORT).show();
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> mp = new HashMap<String, String>();
				mp.put("data", getPostData());
				return mp;
			}
		};
		// 将Request对象放入到RequestQueue里面
		requestQueue.add(request);
	}

	String getPostData() {
		String data = "";
		// d_id defaults to 0 when the Intent has no such extra; an id of 7 gives the text
		// {d_id:"7"}.
		int d_id=this.getIntent().getIntExtra("d_id", 0);
		
		data = "{d_id:\"" + d_id + "\"}";

		Log.i("Tag", "data=  " + data);
		// If encryption throws, the plain text is sent.
		try {
			data = EncryPtionManager.encry(data);
			Log.i("Tag", "data=  " + data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	

}
