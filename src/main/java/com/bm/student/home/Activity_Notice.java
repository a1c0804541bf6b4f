/*
 * Shows the signed-in student's notices as a paged list fetched from the server by POST. Each
 * onResume sets page to 1 and calls init, which queues getNotice and then installs an empty list
 * and a new adapter. The asynchronous response replaces nlist when page is 1 and appends to it for
 * later pages. Pull-to-refresh and load-more each wait two seconds, set page, and call getNotice
 * again. Tapping a training notice parses the ids in its row and opens Activity_TSelect.
 */
package com.bm.student.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.gerenzhongxin.Activity_TSelect;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.newviews.XListView;
import com.bm.student.teacherinfo.Activity_Screen;
import com.bm.student.uitl.StudentInfoManager;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**消息列表界面
 * 
 */
public class Activity_Notice extends Activity implements View.OnClickListener,XListView.IXListViewListener {
	private ImageView im_back;

	private XListView lv_notice;

	/**
	 * Rows returned by the server, each mapping field names such as m_type or d_id to string
	 * values; the adapter reads this field directly, so replacing it changes what the list shows.
	 */
	private List<Map<String, String>> nlist;

	/** 当前页 **/
	private int page =1;

	NoticeAdapter adapter;
	
	/**
	 * Created in init, so each onResume replaces it; onRefresh and onLoadMore post their delayed
	 * reloads to it.
	 */
	private Handler handler;
	private static final String TAG="Activity_Notice";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App myApp = (App) getApplication();
		myApp.activities.add(this);
		this.getActionBar().hide();
		this.setContentView(R.layout.activity_notice);
		findViews();
		listenes();
	}

	@Override
	protected void onResume() {
		// Page is reset before init so the request built by getNotice asks for the first page and
		// its response replaces the list instead of appending.
		page = 1;
		init();
		super.onResume();
	}

	void findViews() {
		this.im_back = (ImageView) findViewById(R.id.im_back);
		this.lv_notice = (XListView) findViewById(R.id.lv_notice);
	}

	void init() {
		handler = new Handler();
		// getNotice only queues the request, so the list and adapter created below are already in
		// place when the response is handled.
		getNotice();
		nlist = new ArrayList<Map<String, String>>();
		adapter = new NoticeAdapter();
		lv_notice.setAdapter(adapter);
	}

	void listenes() {
		this.nlist = new ArrayList<Map<String, String>>();
		this.im_back.setOnClickListener(this);
		// Turns on the footer that triggers onLoadMore.
		lv_notice.setPullLoadEnable(true);
		lv_notice.setXListViewListener(this);
		lv_notice.setRefreshTime("创建");
		lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表头占据位置0，数据项从位置1开始
				if(position>=1 && position<=nlist.size()){
					 Map<String, String> map = nlist.get(position-1);
					 String m_type = map.get("m_type");
					 String m_state = map.get("m_state");
					 String m_content = map.get("m_content");
					 String m_createtime_str = map.get("m_createtime_str");
					 // Each id stays 0 when its key is missing or not numeric, because
					 // Integer.parseInt throws NumberFormatException for null as well as for bad
					 // text.
					 int o_id=0,t_id=0,s_id=0,d_id=0,m_id=0;
					 try{
						 o_id = Integer.parseInt(map.get("o_id"));
					 }catch(NumberFormatException e){
						 e.printStackTrace();
					 }
					 try{
						 t_id = Integer.parseInt(map.get("t_id"));
					 }catch(NumberFormatException e){
						 e.printStackTrace();
					 }
					 try{
						 s_id = Integer.parseInt(map.get("s_id"));
					 }catch(NumberFormatException e){
						 e.printStackTrace();
					 }
					 try{
						 d_id = Integer.parseInt(map.get("d_id"));
					 }catch(NumberFormatException e){
						 e.printStackTrace();
					 }
					 try{
						 m_id = Integer.parseInt(map.get("m_id"));
					 }catch(NumberFormatException e){
						 e.printStackTrace();
					 }
					// The course branch runs when "0" ends with m_type, for example m_type "0",
					// and it does nothing; any other type, such as "1", goes to the training
					// branch.
					if("0".endsWith(m_type)){//课程通知
						if("0".endsWith(m_state)){
							
						}else{
							
						}
					}else{//培训通知
						// Passes the parsed ids as int extras; for example, a row with d_id "12"
						// and m_id "5" sends 12 and 5.
						startActivity(new Intent(Activity_Notice.this,Activity_TSelect.class).putExtra("d_id", d_id).putExtra("m_id", m_id));
						if("0".endsWith(m_state)){
							
						}else{
							
						}
					}
					 
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			this.finish();
			break;
		case R.id.ll_shaixuan:
			startActivity(new Intent(this, Activity_Screen.class));
			break;
		}
	}

	/**获取消息列表
	 */
	void getNotice() {
		// Without a network, only a toast appears, and no dialog or request is made.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {
			// The dialog cannot be dismissed by touching outside it, so it stays up until one of
			// the response branches below cancels it.
			final LoadDialog dialog  = new LoadDialog(Activity_Notice.this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// 得到请求队列
			RequestQueue queue = App
					.getRequestQueue(getApplicationContext());
			StringRequest request = new StringRequest(Request.Method.POST,
					URLManager.MessageURL, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager mm = new ResultManager(response);
							Log.i(TAG, mm.toString());
							// Flag 1 means the data holds the rows, -1 shows a generic network
							// message, and 0 shows the server's own message.
							if (mm.getFlag() == 1) {
								if(dialog.isShowing()){
									dialog.cancel();
								}
								List<Map<String, String>> list = new ArrayList<Map<String, String>>();
								Gson gson = new Gson();
								// The data string is parsed as a JSON array of objects whose
								// values are read as strings.
								list = gson.fromJson(mm.getData(), new TypeToken<List<Map<String, String>>>() {}.getType());
								// Pages after the first are appended to the current rows, while
								// the first page replaces them and binds a fresh adapter.
								if(page >1){
									nlist.addAll(list);
									adapter.notifyDataSetChanged();
								}else{
									nlist = list;
									adapter = new NoticeAdapter();
									lv_notice.setAdapter(adapter);
								}
							} else if (mm.getFlag() == -1) {
								if(dialog.isShowing()){
									dialog.cancel();
								}
								Toast.makeText(Activity_Notice.this, "网络不给力",
										Toast.LENGTH_SHORT).show();
							} else if (mm.getFlag() == 0) {
								if(dialog.isShowing()){
									dialog.cancel();
								}
								Toast.makeText(Activity_Notice.this, mm.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(dialog.isShowing()){
								dialog.cancel();
							}
							Toast.makeText(Activity_Notice.this,
									"网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// Volley calls getParams when it builds the body, so the page value at send
					// time is the one encoded.
					map.put("data", getNOTICEPostData());
					return map;
				}
			};
			queue.add(request);
		}
	}
	/**
	 * Stops both the refresh header and the load-more footer; callers invoke it right after
	 * queuing the request, so the indicators stop before the data arrives.
	 */
	private void onLoad() {
		lv_notice.stopRefresh();
		lv_notice.stopLoadMore();
		lv_notice.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		// Waits 2000 ms, then reloads the first page.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				getNotice();
				onLoad();
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// For example, after the first page, load-more requests page 2, and its rows are
				// appended to nlist.
				page = page+1;
				getNotice();
				onLoad();
			}
		}, 2000);
	}
	/**
	 * 请求消息列表所需要传递的参数
	 * 
	 * @return
	 */
	String getNOTICEPostData() {
		int s_id = StudentInfoManager.getS_id(this);
		// Builds text such as {s_id:"42",page:"2"} with unquoted keys; if encry throws, the stack
		// trace is printed and this unencrypted text is returned.
		String data = "{s_id:\"" + s_id + "\"" +",page:\"" + page+"\"}";
		try {
			data = EncryPtionManager.encry(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Adapter over the outer nlist field; position 0 here is the first data row, while the list
	 * view's click positions are shifted by its header.
	 */
	class NoticeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return nlist.size();
		}

		@Override
		public Object getItem(int position) {
			return nlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new row view is inflated only when none is given for reuse; its child views are
			// stored in a Holder tag so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_notice, parent, false);
				holder.im_icon = (ImageView) convertView
						.findViewById(R.id.im_icon);
				holder.tv_noticetype = (TextView) convertView
						.findViewById(R.id.tv_noticetype);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_noticemessage = (TextView) convertView
						.findViewById(R.id.tv_noticemessage);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Map<String, String> map = nlist.get(position);
			String m_type = map.get("m_type");
			String m_state = map.get("m_state");
			String m_content = map.get("m_content");
			String m_createtime_str = map.get("m_createtime_str");
			// The type picks the label and icon family, and m_state "0" picks the "_no" variant of
			// that icon while any other state picks the plain one.
			if("0".endsWith(m_type)){//课程通知
				holder.tv_noticetype.setText("课程通知");
				if("0".endsWith(m_state)){
					holder.im_icon.setImageDrawable(getResources().getDrawable(R.drawable.notice_class_no));
				}else{
					holder.im_icon.setImageDrawable(getResources().getDrawable(R.drawable.notice_class));
				}
			}else{//培训通知
				holder.tv_noticetype.setText("培训通知");
				if("0".endsWith(m_state)){
					holder.im_icon.setImageDrawable(getResources().getDrawable(R.drawable.notice_train_no));
				}else{
					holder.im_icon.setImageDrawable(getResources().getDrawable(R.drawable.notice_train));
				}
			}
			holder.tv_noticemessage.setText(m_content);
			holder.tv_time.setText(m_createtime_str);
			return convertView;
		}
		/**
		 * Holds the four child views of one row layout for reuse.
		 */
		class Holder {
			public ImageView im_icon;
			public TextView tv_noticetype;
			public TextView tv_time;
			public TextView tv_noticemessage;
		}
	}
}
