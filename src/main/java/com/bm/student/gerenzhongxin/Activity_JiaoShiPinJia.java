/*
 * Lists a teacher's reviews from students page by page, with pull-to-refresh and load-more on an
 * XListView. Every onResume calls init, which reads t_id and t_name from the intent, resets page
 * to 1 and fetches. Refresh and load-more post a delayed runnable that changes page and calls
 * getTeacherPingJiaListURL again. The page field is shared: getPostData reads it when Volley
 * builds the encrypted body, and the response handler reads it to choose between replacing plist
 * with a new adapter (page 1) and appending with a notify. TeacherCommemtsAdapter renders each map
 * in plist with a masked student name, a star image and an avatar.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 教师评价
 * 
 *
 */
public class Activity_JiaoShiPinJia extends Activity implements View.OnClickListener,XListView.IXListViewListener
{
	//图片显示配置参数
	DisplayImageOptions options;
	//头视图
	private ImageView im_back;
	private TextView tv_titile;
	
	//内容视图
	private XListView lv_jiaoshipingjia;
	private TeacherCommemtsAdapter adapter;
	/**
	 * Created in init, so it exists only after the first onResume; the refresh and load-more
	 * callbacks post their delayed work on it.
	 */
	private Handler handler;
	
	ImageLoader imageLoader=ImageLoader.getInstance();
	
	//数据源
	private int t_id;
	private String t_name;
	private String t_mobile;
	/**
	 * The 1-based page number sent to the server. Load-more raises it before requesting, and a
	 * failed response lowers it again while it is above 1.
	 */
	private int page=1;
	/**
	 * Null until the first successful page-1 response; the adapter reads it directly.
	 */
	private List<Map<String, String>> plist;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		App app=(App) getApplication();
		app.activities.add(Activity_JiaoShiPinJia.this);
		getActionBar().hide();
		setContentView(R.layout.activity_jiaoshipinjia);
		findViews();
		listeners();
		
	}
	void findViews()
	{
		tv_titile=(TextView) findViewById(R.id.tv_titile);
		im_back=(ImageView) findViewById(R.id.im_back);
		lv_jiaoshipingjia=(XListView) findViewById(R.id.lv_jiaoshipingjia);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// This runs on every resume. It re-reads the intent extras, creates a new Handler and
		// reloads from page 1, which replaces the list.
		init();
	}
	void init()
	{
		//接收传过来的数据
		Intent intent=getIntent();
		t_id=intent.getIntExtra("t_id", 0);
		t_name=intent.getStringExtra("t_name");
		t_mobile=intent.getStringExtra("t_mobile");
		//图片显示配置参数
		options=ImageLoaderManager.setImageLoder(imageLoader, this, R.drawable.student1);
		
		if(t_name!=null&&t_name.length()>0)
		{
			tv_titile.setText(t_name);
		}
		page=1;
		getTeacherPingJiaListURL();
		// Load-more is enabled again on every init, since init runs on each resume.
		lv_jiaoshipingjia.setPullLoadEnable(true);
		handler=new Handler();
		
	}
	void listeners()
	{
		im_back.setOnClickListener(this);
		lv_jiaoshipingjia.setXListViewListener(this);
		// Sets the initial refresh-time label; onLoad later clears it to an empty string.
		lv_jiaoshipingjia.setRefreshTime("创建");
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.im_back:
			finish();
			break;
		}
	}
	private void onLoad() //结束刷新和加载更多
	{
		lv_jiaoshipingjia.stopRefresh();
		lv_jiaoshipingjia.stopLoadMore();
		lv_jiaoshipingjia.setRefreshTime("");
	}
	@Override
	public void onRefresh() 
	{
		// Waits 2000 ms before reloading, then restarts from page 1 so that the response replaces
		// the whole list.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run()
			{
				page=1;
				 getTeacherPingJiaListURL();
				// The header is stopped right after the request is queued, before its response
				// arrives.
				onLoad();
			}
		}, 2000);
	}
	@Override
	public void onLoadMore()
	{
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run()
			{
				// The page is advanced before the request, and a failed or empty page steps it
				// back. The footer is stopped at once, without waiting for the response.
				page++;
				onLoad();
				getTeacherPingJiaListURL();
				
			}
		}, 2000);
		
	}
	
	void getTeacherPingJiaListURL() //教师点评
	{
		//判断是否有网络
		if(!NetWorkStatus.isNetworkAvailable(Activity_JiaoShiPinJia.this))
		{
			Toast.makeText(Activity_JiaoShiPinJia.this, "无网络连接", Toast.LENGTH_SHORT).show();
		}else
		{
			//加载对话框
			final LoadDialog dialog=new LoadDialog(Activity_JiaoShiPinJia.this, R.style.FullHeightDialog);
			// The dialog cannot be closed by an outside touch and stays up until a response or
			// error branch cancels it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			
			//发送网络请求
			RequestQueue requestQueue=App.getRequestQueue(Activity_JiaoShiPinJia.this);
			StringRequest request=new StringRequest(Request.Method.POST,
					URLManager.TeacherComments,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String arg0)
						{
							//解析返回的数据
							ResultManager resultManager =new ResultManager(arg0);
							Log.e("test", resultManager.toString());
							if(resultManager.getFlag()==1)
							{
								if(dialog.isShowing())
								{
									dialog.cancel();
								}
								//解析返回的数据
								String data=resultManager.getData();
								Gson gson=new Gson();
								List<Map<String,String>> listsFromJson= new ArrayList<Map<String, String>>();
								// The decrypted data must be a JSON array of string-to-string
								// objects, such as [{"s_name":"...","s_point":"4"}].
								listsFromJson=gson.fromJson(data,
										new TypeToken<List<Map<String, String>>>()
										{}.getType());
								// Page 1 replaces plist and creates a fresh adapter; any later
								// page is appended. For example, 10 rows plus a page-2 reply of 10
								// rows gives 20 rows.
								if(page==1)
								{
									plist=listsFromJson;
									adapter=new TeacherCommemtsAdapter();
									lv_jiaoshipingjia.setAdapter(adapter);
								}else
								{
									plist.addAll(listsFromJson);
									adapter.notifyDataSetChanged();
								}
								
							}else if(resultManager.getFlag()==-1)
							{
								if(dialog.isShowing())
								{dialog.cancel();}
								// Undoes the load-more increment, so that after a failed page 3
								// the next load-more asks for page 3 again.
								if(page>1)
								{page--;}
								Toast.makeText(Activity_JiaoShiPinJia.this, "网络错误", Toast.LENGTH_SHORT).show();
								
							}else if(resultManager.getFlag()==0)
							{
								if(dialog.isShowing())
								{dialog.cancel();}
								if(page>1)
								{page--;}
								Toast.makeText(Activity_JiaoShiPinJia.this, resultManager.getMsg(), Toast.LENGTH_SHORT).show();
								
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0)
						{
							if(dialog.isShowing()) 
							{dialog.cancel();}
							if(page>1)
							{page--;}
							Toast.makeText(Activity_JiaoShiPinJia.this, "网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
							
						}
					})
			{
				//重写getParams()方法，提交加密后的请求数据
				@Override
				protected Map<String, String> getParams() throws AuthFailureError
				{
					Map<String, String> map=new HashMap<String, String>();
					map.put("data", getPostData());;
					return map;
				}
			};
			//将请求加入请求对列
			requestQueue.add(request);
			
		}
	}
	
	String getPostData() 
	{
		// Produces text such as {t_id:"7",page:"2"}; if encryption throws, this unencrypted text
		// is sent.
		String data=
		"{t_id"+":"+"\""+t_id+"\","
				+"page"+":"+"\""+page+"\"}";
				
		try 
		{
			data=EncryPtionManager.encry(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	class TeacherCommemtsAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			
			// plist is non-null here because the adapter is only created right after plist is
			// assigned.
			return plist.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2)
		{
			View view=arg1;
			ViewHolder holder;
			// Inflates a row only when there is no recycled view, and caches its children in a
			// ViewHolder stored as the view's tag.
			if(view==null)
			{
				LayoutInflater inflater= getLayoutInflater();
				view=inflater.inflate(R.layout.item_jiaoshipinjia, arg2,false);
				holder=new ViewHolder();
				holder.im_sicon=(ImageView) view.findViewById(R.id.im_sicon);
				holder.tv_sname=(TextView) view.findViewById(R.id.tv_sname);
				holder.im_start=(ImageView) view.findViewById(R.id.im_start);
				holder.tv_plnr=(TextView) view.findViewById(R.id.tv_plnr);
				holder.tv_time=(TextView) view.findViewById(R.id.tv_time);
				view.setTag(holder);
			}else
			{
				holder=(ViewHolder) view.getTag();
			}
			Map<String, String> map=new HashMap<String, String>();
			map=plist.get(arg0);
			
			String s_name=map.get("s_name");
			String s_mobile=map.get("s_mobile");
			//学生姓名显示只能显示首尾字
			//姓名不足两字时显示手机号，格式为前三位***后四位
			if(s_name!=null&&s_name.length()>1)
			{
				String s_name1=s_name.charAt(0)+"***"+(s_name.charAt(s_name.length()-1));
				holder.tv_sname.setText(s_name1);
			}else
			{
				String  mobile=s_mobile.substring(0, 3)+"***"+s_mobile.substring(s_mobile.length()-4, s_mobile.length());
				holder.tv_sname.setText(mobile);
			}
			
			//评价内容和时间
			String s_comment=map.get("s_comment");
			holder.tv_plnr.setText(s_comment);
			String s_time=map.get("s_time_str");
			holder.tv_time.setText(s_time);
			
			//学生评分--5颗星
			int s_point;
			// A missing or non-numeric s_point throws NumberFormatException and falls back to 5
			// stars. A number outside 1 to 5 sets no image, so a recycled row keeps its old stars.
			try{
				s_point=Integer.parseInt(map.get("s_point"));
			}catch(NumberFormatException e)
			{
				s_point=5;
				e.printStackTrace();
			}
			switch (s_point)
			{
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
			
			
			//学生头像 显示
			try
			{
				// The avatar is loaded asynchronously from PicURL plus s_icon, using the display
				// options built in init.
				String s_icon=map.get("s_icon");
				imageLoader.displayImage(URLManager.PicURL+s_icon, holder.im_sicon,options,
						new AnimateFirstDisplayListener());
				
			}catch(NumberFormatException e)
			{
				holder.im_sicon.setImageDrawable(App.sPicList.get(0));
				e.printStackTrace();
			}
			return view;
		}
		
		/**
		 * Holds the five child views of one row, so getView avoids repeated findViewById calls.
		 */
		private class ViewHolder
		{
			public ImageView im_sicon;
			public TextView tv_sname;
			public ImageView im_start;
			public TextView tv_plnr;
			public TextView tv_time;
			
		}
		
	}
}
