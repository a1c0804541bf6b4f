/*
 * Shows the student's evaluations as a paged pull-to-refresh list. On creation the views are wired
 * and page 1 is requested at once. Pulling down resets the page to 1, and pulling up increments
 * it, each after a one-second delay; both go through getCommentList. That method posts the
 * encrypted student id and the shared page counter. It replaces the list for page 1 or appends to
 * it for later pages, and steps the counter back when a later page fails or comes back empty. The
 * inner adapter renders each returned string map into a recycled row.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.newviews.XListView;
import com.bm.student.uitl.AnimateFirstDisplayListener;
import com.bm.student.uitl.ImageLoaderManager;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Activity_WoDePingJia extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {
	private ImageView 			im_back;
	private XListView 			lv_wodepingjia;
	private PinJiaAdapter		adapter;
	private DisplayImageOptions options;
	private ImageLoader 		imageLoader				= ImageLoader.getInstance();
	/**
	 * Rows as raw string maps from the server, replaced wholesale on page 1 and appended to on
	 * later pages. The adapter reads this field on every call, so reassigning it is picked up by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, String>>	mList;
	
	/**
	 * 1-based page number, read by getPostData when the request parameters are built; the loaders
	 * change it before calling getCommentList.
	 */
	private int	page		= 1;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity in the application-wide list held by App.
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_wodepinjia);
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		lv_wodepingjia = (XListView) findViewById(R.id.lv_wodepingjia);
	}

	void init() {
		options = ImageLoaderManager.setImageLoder(imageLoader, this,
				R.drawable.teacher9);
		mList = new ArrayList<Map<String,String>>();
		adapter = new PinJiaAdapter();
		lv_wodepingjia.setAdapter(adapter);
		getCommentList();
		lv_wodepingjia.setPullLoadEnable(true);
		handler = new Handler();
	}

	void listeners() {
		im_back.setOnClickListener(this);
		lv_wodepingjia.setXListViewListener(this);
		lv_wodepingjia.setRefreshTime("创建");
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
	
	/**
	 * 加载停止,清空刷新时间
	 * */
	private void onLoad() {
		// Ends both the header and footer animations. It runs right after the request is queued,
		// so the loading dialog, not the list indicator, covers the wait.
		lv_wodepingjia.stopRefresh();
		lv_wodepingjia.stopLoadMore();
		lv_wodepingjia.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Resetting to 1 makes the reply replace mList instead of appending to it.
				page = 1;
				getCommentList();
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The page advances before the request is sent. A failed or empty reply moves it
				// back.
				page++;
				getCommentList();
				onLoad();
			}
		}, 1000);

	}

	// 获取评论信息
	void getCommentList() {

		// Without a network, only a toast is shown: no request is made and page is not touched.
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// Modal dialog that outside touches can't dismiss; flags 1, 0 and -1 and the error
			// listener each cancel it.
			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			RequestQueue requestQueue = App.getRequestQueue(this);
			StringRequest request = new StringRequest(Request.Method.POST,
					URLManager.CommentListURL, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							ResultManager result = new ResultManager(response);
							Log.i("TAG", result.toString());
							// Flag 1 carries data: the payload is a JSON array of string maps.
							if (result.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								List<Map<String, String>> list = new ArrayList<Map<String,String>>();
								String data = result.getData();
								Gson gson = new Gson();
								list = gson.fromJson(data, new TypeToken<List<Map<String, String>>>(){}.getType());
							
								// For example, page 3 appends to the rows of pages 1 and 2, while
								// page 1 swaps in the new list so that a refresh drops the old
								// rows.
								if (page > 1) {
									mList.addAll(list);
									adapter.notifyDataSetChanged();
								} else {
									mList = list;
									adapter.notifyDataSetChanged();
								}

							} else if (result.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								// A failed later page steps page back so the next pull-up asks for
								// the same page again; page is never lowered below 1 here.
								if (page > 1) {
									page--;
								}
								Toast.makeText(Activity_WoDePingJia.this, "网络不给力",
										Toast.LENGTH_SHORT).show();
							} else if (result.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								// Flag 0 on page 1 shows the server's message. On a later page it
								// means the end was reached, and page steps back, e.g. from 4 to
								// 3.
								if (page == 1) {
									Toast.makeText(Activity_WoDePingJia.this,
											result.getMsg(), Toast.LENGTH_SHORT)
											.show();
								} else {
									page--;
									Toast.makeText(Activity_WoDePingJia.this,
											 "没有更多的评价", Toast.LENGTH_SHORT)
											.show();
								}

							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							// Transport errors roll back a later page the same way as flag -1.
							if (page > 1) {
								page--;
							}
							Toast.makeText(Activity_WoDePingJia.this,
									"网络长时间未响应,请检查网络", Toast.LENGTH_SHORT)
									.show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// The single form field "data" holds the encrypted string from getPostData. It
					// is built when Volley calls getParams, so it uses the page value at that
					// moment.
					map.put("data", getPostData());
					return map;
				}

			};
			requestQueue.add(request);

		}
	}
	// Post请求的数据
	String getPostData() {	
		// Takes s_id from the JSON stored under "data" in the "user" preferences; it must be
		// present and numeric. For s_id 12 on page 2, the plain text is {s_id:"12",page:"2"}
		// before EncryPtionManager.encry turns it into the posted value.
		SharedPreferences shared = getSharedPreferences("user", Context.MODE_PRIVATE);
		String	data1 =shared.getString("data", "");
		Map<String, String> map = new HashMap<String, String>();
		Gson gson = new Gson();
		map = gson.fromJson(data1,  new TypeToken<Map<String, String>>(){}.getType());
		int s_id = Integer.parseInt(map.get("s_id"));
		String data = "{s_id:\"" + s_id + "\",page:\""+page+"\"}";
		
		Log.i("Tag", "data=  " + data);

		try {
			data = EncryPtionManager.encry(data);
			Log.i("Tag", "data=  " + data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	class Holder {
		public ImageView im_ticon;
		public TextView tv_tname;
		public TextView tv_ddh;
		public TextView tv_skfs;
		public TextView tv_classnum;
		public TextView tv_money;
		public ImageView  im_start;
		public TextView tv_plnr;
		public TextView tv_time;
		public TextView tv_cname;
	}

	class PinJiaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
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
			Holder holder;
			// A new row is inflated only when no recycled view is offered.
			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_wodepinjia, parent, false);
				holder.im_ticon = (ImageView) convertView.findViewById(R.id.im_ticon);
				holder.tv_tname = (TextView) convertView.findViewById(R.id.tv_tname);
				holder.tv_ddh   = (TextView) convertView.findViewById(R.id.tv_ddh);
				holder.tv_skfs	= (TextView) convertView.findViewById(R.id.tv_skfs);
				holder.tv_classnum = (TextView) convertView.findViewById(R.id.tv_classnum);
				holder.tv_money	   = (TextView) convertView.findViewById(R.id.tv_money);
				holder.im_start    = (ImageView) convertView.findViewById(R.id.im_start);
				holder.tv_plnr     = (TextView)  convertView.findViewById(R.id.tv_plnr);
				holder.tv_time     = (TextView)  convertView.findViewById(R.id.tv_time);
				holder.tv_cname		= (TextView)	convertView.findViewById(R.id.tv_cname);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			if( mList.get(position) != null ){
				Map<String, String > map = mList.get(position);
				if(map.get("t_icon") != null){
					try{
						
						String pics = map.get("t_icon");
						// t_icon is a path appended to URLManager.PicURL; when it is missing, the
						// first drawable of App.tPicList is shown instead.
						imageLoader.displayImage(URLManager.PicURL + pics, holder.im_ticon, options,
								new AnimateFirstDisplayListener());
							
					}catch(NumberFormatException e){
						holder.im_ticon.setImageDrawable(App.tPicList.get(0));
						e.printStackTrace();
					}
					
				}else{
					holder.im_ticon.setImageDrawable(App.tPicList.get(0));
				}
				if( map.get("t_name") != null ){
					holder.tv_tname.setText(map.get("t_name"));
				}
				if( map.get("o_code") != null){
					holder.tv_ddh.setText(map.get("o_code"));
				}
				if( map.get("o_price") != null){
					holder.tv_money.setText("￥" + map.get("o_price"));
				}
				if( map.get("s_point") !=null ){
					// Defaults to five stars when s_point isn't a number; values outside 1 to 5
					// leave the image as it was.
					int point = 5;
					try {
						point = Integer.parseInt(map.get("s_point"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					switch(point){
					case 1:
						holder.im_start.setImageDrawable(getResources().getDrawable(R.drawable.yixing));
						break;
					case 2:
						holder.im_start.setImageDrawable(getResources().getDrawable(R.drawable.yixing2));
						break;
					case 3:
						holder.im_start.setImageDrawable(getResources().getDrawable(R.drawable.yixing3));
						break;
					case 4:
						holder.im_start.setImageDrawable(getResources().getDrawable(R.drawable.yixing4));
						break;
					case 5:
						holder.im_start.setImageDrawable(getResources().getDrawable(R.drawable.yixing5));
						break;
					}
				}
				// A non-empty c_name marks a course order, where o_visittype "1" means one-to-one
				// and anything else means a multi-student class. Otherwise the row is built from
				// level_name-spec_name, d_type and d_count.
				if( map.get("c_name") != null && map.get("c_name").length() > 0 ){
					holder.tv_cname.setText(map.get("c_name"));
					if( TextUtils.equals(map.get("o_visittype"), "1") ){
						holder.tv_skfs.setText("一对一");
					}else{
						holder.tv_skfs.setText("多人班");
					}
					holder.tv_classnum.setText(map.get("o_node")+"课时");
				}else if(map.get("level_name") != null && map.get("spec_name") != null){
					holder.tv_cname.setText(map.get("level_name")+"-"+map.get("spec_name"));
					if(map.get("d_type") != null ){
						holder.tv_skfs.setText(map.get("d_type"));
					}
					if( map.get("d_count") != null ){
						holder.tv_classnum.setText(map.get("d_count")+"课时");
					}
				}
				if( map.get("s_comment") != null ){
					holder.tv_plnr.setText(map.get("s_comment"));
				}
				try{
					// s_time is epoch milliseconds, formatted with the device's locale and time
					// zone. A missing or non-numeric value throws NumberFormatException and leaves
					// the time text unset.
					Long time = Long.parseLong(map.get("s_time"));
					Date date = new Date(time);
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
					holder.tv_time.setText(format.format(date));	
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
			
			return convertView;
		}
	}
}
