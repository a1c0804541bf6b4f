/*
 * Shows the signed-in student's training requests in a pull-to-refresh list that the server
 * returns one page at a time. Every list or delete call posts a single "data" form field: a
 * JSON-like string built from the stored user's s_id plus either the page number or a demand id,
 * then encrypted. A successful page-1 answer replaces plist and installs a fresh adapter, and
 * later pages are appended to plist before the adapter is notified. Each row shows labels and
 * buttons that depend on its state, and a confirmed delete reloads the list from page 1. Both the
 * back image and the hardware back key go to MainActivity with StringUtil.fragment set to 3.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.student.App;
import com.bm.student.MainActivity;
import com.bm.student.R;
import com.bm.student.dataget.DataList;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.newviews.XListView;
import com.bm.student.newviews.XListView.IXListViewListener;
import com.bm.student.teacherinfo.Activity_teacherInfo;
import com.bm.student.uitl.StringUtil;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的培训
 *
 */
public class Activity_WoDePeiXun extends Activity implements OnClickListener,IXListViewListener{

	private ImageView im_back;
	private XListView lv_wodepeixun;
	
	/**
	 * Created in init during onResume, so it exists before any pull gesture; only used to delay
	 * the refresh and load-more work.
	 */
	private Handler handler;
	/**
	 * Reads plist directly, and getCount calls plist.size(), so it is only attached to the list
	 * after a page-1 response has set plist.
	 */
	private MyPeiXunAdapter adapter;
	/**
	 * 1-based page index sent with every list request. Load-more raises it and refresh, delete and
	 * every resume reset it to 1.
	 */
	private int page = 1;
	
	/**
	 * Rows backing the adapter, each a map of string fields from the server JSON (spec_id, d_type,
	 * d_price1, d_price2, d_state, num, d_id); null until the first successful page-1 response.
	 */
	private List<Map<String,String>> plist;
	/**
	 * Scratch slot overwritten by getView for whichever row is being bound, so it only holds
	 * meaningful data during one getView call.
	 */
	private Map<String,String> map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App)getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_wodepeixun);
		findViews();
		listeners();
	}
	/**
	 * Must run after setContentView, otherwise findViewById has no layout to search.
	 */
	void findViews(){
		im_back = (ImageView)findViewById(R.id.im_back);
		lv_wodepeixun = (XListView)findViewById(R.id.lv_wodepeixun);
	}
	@Override
	protected void onResume() {
		super.onResume();
		init();
	}
	/**
	 * Runs on every resume, so returning to this screen reloads the list from page 1. The adapter
	 * shown stays the one notified until that page-1 answer installs a new one.
	 */
	void init(){
		page = 1;
		getMyDemandListURL();
		lv_wodepeixun.setPullLoadEnable(true);
		handler = new Handler();
		if (adapter == null) {
			adapter = new MyPeiXunAdapter();
		}
	}
	void listeners(){
		im_back.setOnClickListener(this);
		lv_wodepeixun.setXListViewListener(this);
		lv_wodepeixun.setRefreshTime("创建");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back does not simply finish: it reopens MainActivity with fragment 3 selected, the same
		// as the hardware back key below.
		case R.id.im_back://回退
			Intent intent1 = new Intent(this,MainActivity.class);
			StringUtil.fragment = 3;
			startActivity(intent1);
			this.finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Called right after the request is queued, not when it answers, so the pull indicators stop
	 * before the new rows arrive.
	 */
	private void onLoad() {
		lv_wodepeixun.stopRefresh();
		lv_wodepeixun.stopLoadMore();
		lv_wodepeixun.setRefreshTime("");
	}
	@Override
	public void onRefresh() {
		// Waits 2000 ms, then restarts from page 1; the page-1 response then swaps in a new
		// adapter.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page = 1;
				getMyDemandListURL();
				onLoad();
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Page is raised before the request, and getParams reads the field when Volley
				// builds the body, so the request asks for the new page.
				page++;
				onLoad();
				getMyDemandListURL();
			}
		}, 2000);
	}
	/**
	 * 获取“我的培训”列表
	 */
	void getMyDemandListURL(){
		// When offline only a toast appears: no request is sent and the current rows stay as they
		// are.
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}else{
		    // Each request gets its own modal loading dialog, and every response branch handled
		    // below cancels it.
		    final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
		    dialog.setCanceledOnTouchOutside(false);
		    dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(this);
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, URLManager.MyDemandListURL,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							// ResultManager splits the reply: flag 1 carries the data, -1 is
							// reported as a network error, and 0 carries a server message to show.
							ResultManager manager = new ResultManager(response);
							Log.i("test",manager.toString());
							if (manager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								String data = manager.getData();
								Gson gson = new Gson();
								List<Map<String, String>> list = new ArrayList<Map<String,String>>();
								// The data payload is expected to be a JSON array of flat objects,
								// which become string maps.
								list = gson.fromJson(data, new TypeToken<List<Map<String, String>>>() {
	                            }.getType());
								// Reads page at response time: page 1 replaces all rows, any other
								// page appends to them.
								if(page == 1){
									plist = list;
									adapter = new MyPeiXunAdapter();
									lv_wodepeixun.setAdapter(adapter);
								}else{
									plist.addAll(list);
									adapter.notifyDataSetChanged();
								}
							}
							else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_WoDePeiXun.this, "网络错误", Toast.LENGTH_SHORT).show();
							}
							else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_WoDePeiXun.this, manager.getMsg(), Toast.LENGTH_SHORT).show();
							}								
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_WoDePeiXun.this, "网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// Volley calls this while encoding the POST body, which carries only the
					// encrypted "data" field.
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getPostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}
	
	/**
	 * Reads the JSON user record stored under "data" in the "user" preferences and takes its s_id.
	 * For s_id "12" and page 2 it builds {s_id:"12",page:"2"}, then encrypts it. If encryption
	 * throws, the unencrypted string is returned instead.
	 */
	String getPostData(){
		SharedPreferences preferences = getSharedPreferences("user",
				MODE_PRIVATE);
		//取出用户id
		String data1 = preferences.getString("data", "");
		Map<String ,String> map = new HashMap<String ,String>();
		Gson gson = new Gson();
		map = gson.fromJson(data1, new TypeToken<Map<String, String>>() {
        }.getType());
		// Parsing before concatenating normalises the id, so a stored "007" is sent as 7; a
		// missing or non-numeric s_id throws here.
		int s_id =Integer.parseInt(map.get("s_id"));

		String data = "{s_id:"+"\"" + s_id + "\"" + ",page:"
				+ "\"" + page + "\"" + "}";
		Log.i("Tag", "data=  "+data);
		try {
			data = EncryPtionManager.encry(data);
			Log.i("Tag", "data=  "+data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 删除需求
	 */
	void getDeleteMyDemand(final int d_id){
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}else{
		    final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
		    dialog.setCanceledOnTouchOutside(false);
		    dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(this);
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, URLManager.DeleteDemandURL,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager manager = new ResultManager(response);
							if (manager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_WoDePeiXun.this, manager.getMsg(), Toast.LENGTH_SHORT).show();
								try {
									page = 1;
									getMyDemandListURL();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_WoDePeiXun.this, "网络错误", Toast.LENGTH_SHORT).show();
							}
							else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_WoDePeiXun.this, manager.getMsg(), Toast.LENGTH_SHORT).show();
							}								
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_WoDePeiXun.this, "网络产生赶时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getDeletePostData(d_id));
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}
	
	String getDeletePostData(int d_id){
		SharedPreferences preferences = getSharedPreferences("user",
				MODE_PRIVATE);
		//取出用户id
		String data1 = preferences.getString("data", "");
		Map<String ,String> map = new HashMap<String ,String>();
		Gson gson = new Gson();
		map = gson.fromJson(data1, new TypeToken<Map<String, String>>() {
        }.getType());
		int s_id =Integer.parseInt(map.get("s_id"));

		// For s_id 12 and d_id 45 this gives {s_id:"12",d_id:"45"} before encryption.
		String data = "{s_id:"+"\"" + s_id + "\"" + ",d_id:"
				+ "\"" + d_id + "\"" + "}";
		Log.i("Tag", "data=  "+data);
		try {
			data = EncryPtionManager.encry(data);
			Log.i("Tag", "data=  "+data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * getItem and getItemId return placeholders, so the row listeners index plist by position
	 * instead.
	 */
	class MyPeiXunAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return plist.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view  = convertView;
			// A new row view is inflated only when there is none to recycle; its child views are
			// cached in a ViewHolder stored as the view's tag.
			if(view == null){
				view = getLayoutInflater().inflate(R.layout.item_wodepeixun, parent,false);
				holder = new ViewHolder();
				holder.tv_tselect = (TextView)view.findViewById(R.id.tv_tselect);
				holder.tv_cancle = (TextView)view.findViewById(R.id.tv_cancle);
				holder.tv_tnumber = (TextView)view.findViewById(R.id.tv_tnumber);
				holder.tv_state = (TextView)view.findViewById(R.id.tv_state);
				holder.tv_jd = (TextView)view.findViewById(R.id.tv_jd);
				holder.tv_zy = (TextView)view.findViewById(R.id.tv_zy);
				holder.tv_cname = (TextView)view.findViewById(R.id.tv_cname);
				holder.tv_fs = (TextView)view.findViewById(R.id.tv_fs);
				holder.tv_dj = (TextView)view.findViewById(R.id.tv_dj);
				holder.tv_tip = (TextView)view.findViewById(R.id.tv_tip);
				holder.ll_pxxq = (LinearLayout)view.findViewById(R.id.ll_pxxq);
				view.setTag(holder);
			}
			else{
				holder =(ViewHolder)view.getTag();
			}
			
			map = new HashMap<String, String>();
			map = plist.get(position);
			if(map != null){
				// spec_id is resolved through DataList to a specialty name, and that specialty's
				// level_id to a level name.
				String spec_id = map.get("spec_id");
				String zy = DataList.SpecName(Activity_WoDePeiXun.this, spec_id);
				String level_id = DataList.SpecData(Activity_WoDePeiXun.this, spec_id).get("level_id");
				String jd = DataList.LelveName(Activity_WoDePeiXun.this, level_id);
				holder.tv_jd.setText(jd);
				holder.tv_zy.setText(zy);
				holder.tv_fs.setText(map.get("d_type"));
				// Prices must be integer strings: "150" is shown as "150元", while a decimal or
				// missing value throws.
				holder.tv_dj.setText(Integer.parseInt(map.get("d_price1"))+"元");
				holder.tv_tip.setText(Integer.parseInt(map.get("d_price2"))+"元");
				String type = map.get("d_state");
				final int state = Integer.parseInt(type);
				// d_state drives the row: 0 cancelled hides both buttons; 1 in progress shows
				// select and cancel plus the teacher count; 2 in class and 3 finished show only
				// select.
				switch(state){
				case 0:
					holder.tv_state.setText("已取消");
					holder.tv_tselect.setVisibility(View.GONE);
					holder.tv_cancle.setVisibility(View.GONE);
					holder.tv_tnumber.setText("您的培训已取消");
					break;
				case 1:
					holder.tv_tselect.setVisibility(View.VISIBLE);
					holder.tv_cancle.setVisibility(View.VISIBLE);
					// A missing num is shown as zero teachers.
					if(map.get("num") == null){
					holder.tv_tnumber.setText("已有0位老师接单");
					}
					else{
					int number = Integer.parseInt(map.get("num"));
					holder.tv_tnumber.setText("已有"+number+"位老师接单");
					}
					holder.tv_state.setText("进行中");
					break;
				case 2:
					holder.tv_tselect.setVisibility(View.VISIBLE);
					holder.tv_cancle.setVisibility(View.GONE);
					holder.tv_tnumber.setText("上课进行时");
					holder.tv_state.setText("上课中");
					break;
				case 3:
					holder.tv_tselect.setVisibility(View.VISIBLE);
					holder.tv_cancle.setVisibility(View.GONE);
					holder.tv_tnumber.setText("您的培训已完成");
					holder.tv_state.setText("已完成");
					break;
				}
				// Listeners are attached again on every bind so that a recycled view captures the
				// current position.
				holder.ll_pxxq.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Activity_WoDePeiXun.this,Activity_PeixunInfo.class);
						int d_id = Integer.parseInt(plist.get(position).get("d_id"));
						intent.putExtra("d_id", d_id);
						startActivity(intent);
						
					}
				});
				holder.tv_cancle.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The negative button, labelled 确定, runs the delete; the positive button,
						// labelled 取消, only closes the dialog.
						new AlertDialog.Builder(Activity_WoDePeiXun.this).setTitle("警告")
				           .setMessage("确认删除培训")
				           .setNegativeButton("确定",  
				             new DialogInterface.OnClickListener(){  
				               @Override  
				               public void onClick(DialogInterface dialog, int which) {
				            	   // d_id is read from plist when the user confirms, using the
				            	   // position captured at bind time.
				            	   int d_id = Integer.parseInt(plist.get(position).get("d_id"));
				            	   getDeleteMyDemand(d_id);
				               }  
				             })
				           .setPositiveButton("取消",
				               new DialogInterface.OnClickListener() {	 
				               @Override  
				               public void onClick(DialogInterface dialog, int which) {
				           }  
				           }).show();
						
					}
				});
				holder.tv_tselect.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// State 2 or 3 opens the teacher's info; state 0 or 1 opens teacher
						// selection, though the button is hidden for state 0.
						if(state > 1){
							int d_id = Integer.parseInt(plist.get(position).get("d_id"));
							Intent intent = new Intent(Activity_WoDePeiXun.this,Activity_teacherInfo.class);
							intent.putExtra("d_id", d_id);
							startActivity(intent);
						}
						else{
							int d_id = Integer.parseInt(plist.get(position).get("d_id"));
							Intent intent = new Intent(Activity_WoDePeiXun.this,Activity_TSelect.class);
							intent.putExtra("d_id", d_id);
							startActivity(intent);
						}
					}
				});
			}
			return view;
		}
		
	}

	
	/**
	 * Cached child views of one row, stored as that row's tag so a recycled view skips
	 * findViewById.
	 */
	class ViewHolder{
		public TextView tv_jd,tv_zy,tv_cname,tv_fs,tv_dj,tv_tip,tv_state,tv_cancle,tv_tselect,tv_tnumber;
		public LinearLayout ll_pxxq;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back image: it reopens MainActivity on fragment 3 and finishes, then still
		// passes the event to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent1 = new Intent(this,MainActivity.class);
			StringUtil.fragment = 3;
			startActivity(intent1);
			this.finish();
			
		}
		return super.onKeyDown(keyCode, event);
	}
}
