/*
 * Shows the signed-in student's recharge history one page at a time in a pull-to-refresh list.
 * CZLIst posts the current page and the student id, both encrypted by getPostData. On a flag-1
 * reply, page 1 replaces clist and attaches the adapter, while later pages are appended to clist
 * and the adapter is notified. onRefresh and onLoadMore set page before calling CZLIst, and every
 * outcome calls onLoad to stop the list's indicators. The fields page and clist are shared between
 * the request callbacks and the adapter.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.bm.student.newviews.XListView;
import com.bm.student.newviews.XListView.IXListViewListener;
import com.bm.student.uitl.StudentInfoManager;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_CongZhiJiLu extends Activity implements OnClickListener,IXListViewListener {
	private ImageView im_back;
	private XListView lv_congzhijilu;
	/**
	 * Null until the first successful page-1 response, after which it accumulates every loaded
	 * page in order.
	 */
	private List<Map<String, String>> clist;
	private MyCongZhiAdapter adapter;
	/**
	 * One-based page number sent with every request. onRefresh() resets it to 1, and onLoadMore()
	 * increments it before fetching; a failed or empty page steps it back.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_congzhijilu);
		findViews();
		init();
		listeners();
	}
	
	void findViews(){
		im_back = (ImageView) findViewById(R.id.im_back);
		lv_congzhijilu = (XListView) findViewById(R.id.lv_congzhijilu);
	}
	
	void init(){
		// Created once and reused, so load-more can notify the same instance that the page-1
		// response attached.
		adapter = new MyCongZhiAdapter();
		
		CZLIst();
	}
	
	void listeners(){
		im_back.setOnClickListener(this);
		lv_congzhijilu.setPullLoadEnable(true);
		lv_congzhijilu.setXListViewListener(this);
		lv_congzhijilu.setRefreshTime("创建");
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.im_back:
			finish();
			
			break;
		default:
			break;
		}
				
	}
	
	/**
	 * Runs the fetch for whatever page currently holds. Without a network it shows only a toast,
	 * and the list indicators are not stopped.
	 */
	public void CZLIst(){
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {

			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();

		} else {

			final LoadDialog dialog = new LoadDialog(Activity_CongZhiJiLu.this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Method.POST,
					URLManager.MyCongZhiList, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							
							ResultManager resultManager = new ResultManager(
									response);
							Log.i("TAG", resultManager.toString());
							
							if(resultManager.getFlag() == 1){
								
								if(dialog.isShowing()){
									dialog.cancel();
								}
								// Stops the refresh and load-more indicators before the page is
								// merged, so whichever gesture started the request ends here.
								onLoad();
								List<Map<String, String>> clist2=new ArrayList<Map<String, String>>();
								Gson gson = new Gson();
								clist2 = gson.fromJson(resultManager.getData(), 
										new TypeToken<List<Map<String, String>>>(){}.getType());
								
								// For example, after page is refreshed to 1 the new rows replace
								// the list. After load-more raises it to 3, the rows are appended
								// to pages 1 and 2.
								if(page==1){
									clist=clist2;
									
									lv_congzhijilu.setAdapter(adapter);
									
									
								}else if(page>1){
									clist.addAll(clist2);
									adapter.notifyDataSetChanged();
								}
								
								
								
							}else if(resultManager.getFlag() == -1){
								
								if(dialog.isShowing()){
									dialog.cancel();
								}
								onLoad();
								// For example, load-more raised page from 2 to 3 and the server
								// reported an error. Page returns to 2, so the next load-more asks
								// for page 3 again, and page never drops below 1.
								if(page>1){
									page--;
								}
								Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
								
							}else if(resultManager.getFlag() == 0){
								if(dialog.isShowing()){
									dialog.cancel();
								}
								onLoad();
								if(page>1){
									page--;
								}
								// Flag 0 is shown here as "no recharge records", which is also
								// what an exhausted later page returns.
								Toast.makeText(getApplicationContext(), "暂无充值记录", Toast.LENGTH_SHORT).show();
								
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i("TAG", error.toString());
							if(dialog.isShowing()){
								dialog.cancel();
							}
							// A timeout or HTTP error is handled like a failed flag: the dialog is
							// cancelled, the indicators stop and page steps back.
							onLoad();
							if(page>1){
								page--;
							}
							Toast.makeText(getApplicationContext(), "网络未响应", Toast.LENGTH_SHORT).show();
							
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getPostData());
					return map;
				}
			};

			requestQueue.add(stringRequest);
		}
	}
	
	String getPostData(){
		int s_id = StudentInfoManager.getS_id(Activity_CongZhiJiLu.this);
		// Builds, for example, {page:"2",s_id:"57"} from the current page and the stored student
		// id. If encryption throws, the plain string is sent instead.
		String data = "{page:\""+page+"\",s_id:\""+s_id+"\"}";
		try {
			
			Log.e("TAG", data);
			data = EncryPtionManager.encry(data);
			Log.e("TAG", data);
						
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	private void onLoad() {
		lv_congzhijilu.stopRefresh();
		lv_congzhijilu.stopLoadMore();
		lv_congzhijilu.setRefreshTime("");
	}
	

	@Override
	public void onRefresh() {
		// A refresh always restarts from the first page, which replaces clist instead of appending
		// to it.
		page = 1;
		CZLIst();
	}

	@Override
	public void onLoadMore() {
		page++;
		CZLIst();
	}
	class MyCongZhiAdapter extends BaseAdapter{


		@Override
		public int getCount() {
			// clist is non-null by the time this runs, because the adapter is attached only after
			// clist is assigned in the page-1 branch.
			return clist.size();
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
				convertView = getLayoutInflater().inflate(R.layout.item_czjl, parent,false);
				
				holder=new Holder();
				
				holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			// Each field is applied only when present, so a recycled row keeps its old text for
			// any missing field.
			if(clist.get(position)!=null){
				Map<String, String> m = clist.get(position);
				if(m.get("r_amount")!=null){
					String money = m.get("r_amount");
					// The amount is shown with a leading "+", for example "50" becomes "+50".
					holder.tv_money.setText("+" + money);
				}
				if(m.get("r_time_str") !=null){
					holder.tv_time.setText(m.get("r_time_str").trim());
				}
			}
			return convertView;
		}
		
	}
	class Holder{
		TextView tv_money,tv_time;
		
	}

}
