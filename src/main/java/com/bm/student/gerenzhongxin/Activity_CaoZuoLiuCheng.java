/*
 * Loads a list of entries from the server and shows their titles, then opens Activity_Web_LiuCheng
 * for the entry that is tapped. onCreate runs findViews, init and listeners. init calls getLCInfo,
 * which checks the network, shows a blocking LoadDialog and queues a Volley POST whose body is
 * built by getPostData. On a flag-1 reply the JSON data is parsed into tlist, and only then is
 * LCAdapter attached. That makes tlist the state shared by the adapter and the item-click
 * listener.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_CaoZuoLiuCheng extends Activity implements
		OnClickListener {

	private ImageView im_back;
	private ListView lv_lc;

	/**
	 * Each map is one entry keyed by field name, for example "n_id" and "n_title". The field stays
	 * null until a flag-1 response arrives.
	 */
	private List<Map<String, String>> tlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_caozuoliucheng);
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		lv_lc = (ListView) findViewById(R.id.lv_lc);
	}

	void init() {
		getLCInfo();
	}

	void listeners() {
		im_back.setOnClickListener(this);
		lv_lc.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Defaults to 0 when "n_id" is missing or not numeric. Integer.parseInt throws
				// NumberFormatException for both a null and a non-numeric string, and that
				// exception is caught here, so the next screen then receives 0.
				int n_id = 0;
				String s = tlist.get(position).get("n_id");
				try {
					n_id = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Activity_CaoZuoLiuCheng.this,
						Activity_Web_LiuCheng.class);
				intent.putExtra("n_id", n_id);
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
		default:
			break;
		}
	}

	void getLCInfo() {
		// Without a network the method shows a toast and returns before any dialog is shown or
		// request is queued.
		if (!NetWorkStatus.isNetworkAvailable(this)) {

			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();

		} else {
			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			// The dialog cannot be dismissed by touching outside it, so it stays up until one of
			// the response branches below cancels it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(this);

			StringRequest stringRequest = new StringRequest(Method.POST,
					URLManager.TextListURL, new Response.Listener<String>() {


						@Override
						public void onResponse(String response) {

							ResultManager resultManager = new ResultManager(
									response);
							Log.i("test", resultManager.toString());

							// Flag 1 means success, -1 means a network error and 0 means the
							// server refused with a message. Each of these branches cancels the
							// dialog before updating the UI.
							if (resultManager.getFlag() == 1) {

								if (dialog.isShowing()) {
									dialog.cancel();
								}

								String data = resultManager.getData();
								Gson gson = new Gson();
								// A TypeToken is needed because a plain List class would lose the
								// Map<String, String> element type to erasure.
								tlist = gson
										.fromJson(
												data,
												new TypeToken<List<Map<String, String>>>() {
												}.getType());

								// The adapter is attached only after tlist is assigned, so
								// getCount never runs against a null list.
								lv_lc.setAdapter(new LCAdapter());

							} else if (resultManager.getFlag() == -1) {

								if (dialog.isShowing()) {
									dialog.cancel();
								}

								Toast.makeText(Activity_CaoZuoLiuCheng.this,
										"网络错误", Toast.LENGTH_SHORT).show();

							} else if (resultManager.getFlag() == 0) {

								if (dialog.isShowing()) {
									dialog.cancel();
								}

								Toast.makeText(Activity_CaoZuoLiuCheng.this,
										resultManager.getMsg(), Toast.LENGTH_SHORT).show();

							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_CaoZuoLiuCheng.this,
									"网络长时间未响应,请检查网路", Toast.LENGTH_SHORT).show();

						}
					}) {
				// Overriding getParams sends the body form-encoded with a single field, "data",
				// which holds the encrypted payload.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getPostData());
					return map;
				}

			};

			requestQueue.add(stringRequest);
		}
	}
	
	/**
	 * Builds a fixed request such as {n_type:"2"}, with the key unquoted, and encrypts it. If
	 * encryption throws, the exception is only printed and the unencrypted string is returned.
	 */
	String getPostData(){
		int n_type = 2;
		String data = "{n_type:\"" + n_type + "\"}";
		
		Log.i("Tag", "data=  " + data);

		try {
			data = EncryPtionManager.encry(data);

			Log.i("Tag", "data=  " + data);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	class Holder{
		public TextView tv_title;
	}
	
	/**
	 * Rows are recycled through a Holder stored in the view's tag, so findViewById runs only when
	 * a new row is inflated.
	 */
	class LCAdapter extends BaseAdapter{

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
			Holder holder = null;
			if(convertView==null){
				holder = new Holder();
				convertView = getLayoutInflater().inflate(R.layout.item_xitongtongzhi, parent, false);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			// The title is written only when present. A row without "n_title" keeps whatever text
			// its view already had.
			if(tlist.get(position).get("n_title")!=null){
				holder.tv_title.setText(tlist.get(position).get("n_title"));
			}
			return convertView;
		}
		
	}
}
