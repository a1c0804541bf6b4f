/*
 * Shows one order's details and posts the student's written review and star rating for it.
 * onCreate registers the activity in the App's activity list, then findViews binds the widgets.
 * init fills them from the SerializableMap passed under the "order" extra and parses the id
 * fields, and listeners wires the back and submit buttons. On submit, onClick checks that the text
 * is not blank, and CommiteOrder shows a loading dialog and queues a Volley POST. Its getParams
 * builds the encrypted "data" field through commiteOrderPostData when Volley builds the body. A
 * reply flag of 1 sets RESULT_OK and closes the screen.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.bm.student.uitl.AnimateFirstDisplayListener;
import com.bm.student.uitl.ImageLoaderManager;
import com.bm.student.uitl.SerializableMap;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单评价
 * 
 *
 */
public class Activity_DDPingJia extends Activity implements View.OnClickListener
{
	//头视图
	private ImageView im_back,im_ticon;
	private TextView tv_tname,tv_cname,tv_code,tv_fs,tv_kc,tv_money;
	private RatingBar rB;
	private EditText ed_eva;
	private Button btn_ok;
	
	//数据源
	private int o_id;
	/**
	 * init sets at most one of c_id and d_id; the other keeps its default 0 and is still sent in
	 * the post data.
	 */
	private int c_id;
	private int d_id;
	private int t_id;
	private int s_id;
	private String o_code;
	private String s_comment;
	private int s_point;
	
	ImageLoader imageLoader=ImageLoader.getInstance();
	DisplayImageOptions options;//图片显示配置参数
	private static final String TAG=Activity_DDPingJia.class.getName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		App app=(App) getApplication();
		app.activities.add(Activity_DDPingJia.this);
		getActionBar().hide();
		// Keeps the soft keyboard hidden when the screen opens, even though the page has an
		// EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_ddpinjia);
		findViews();
		init();
		listeners();
	}
	void findViews()
	{
		im_back=(ImageView) findViewById(R.id.im_back);
		im_ticon=(ImageView) findViewById(R.id.im_ticon);
		tv_tname=(TextView) findViewById(R.id.tv_tname);
		tv_cname=(TextView) findViewById(R.id.tv_cname);
		tv_code=(TextView) findViewById(R.id.tv_ocode);
		tv_fs=(TextView) findViewById(R.id.tv_fs);
		tv_kc=(TextView) findViewById(R.id.tv_kc);
		tv_money=(TextView) findViewById(R.id.tv_money);
		rB=(RatingBar) findViewById(R.id.rB);
		ed_eva=(EditText) findViewById(R.id.ed_eva);
		btn_ok=(Button) findViewById(R.id.btn_ok);
	}
	void init()
	{
		//图片显示配置参数
		options=ImageLoaderManager.setImageLoder(imageLoader, this, R.drawable.teacher9);
		
		//接收序列化对象
		Bundle bundle = getIntent().getExtras();
		// The caller must put a SerializableMap under the "order" key; every displayed value and
		// id below is read from its string map.
		SerializableMap Smap=(SerializableMap) bundle.get("order");
		Map<String, String> map =Smap.getMap();
		if(map!=null)
		{
			//教师头像处理
						if (map.get("t_icon") != null) 
						{
							try {
								String teacherPics = map.get("t_icon");
								imageLoader.displayImage(URLManager.PicURL + teacherPics, im_ticon,options, new AnimateFirstDisplayListener());
							}catch(NumberFormatException e)
							{
								// Falls back to the first drawable in App.tPicList as the
								// teacher's default avatar.
								im_ticon.setImageDrawable(App.tPicList.get(0));
								e.printStackTrace();
							}
						}else
						{
							im_ticon.setImageDrawable(App.tPicList.get(0));
						}
			
			String tname=map.get("t_name");
			if(tname!=null)
			{
				tv_tname.setText(tname.trim()+" 老师");
			}else{
				tv_tname.setText(" 老师");
			}
			
			if(map.get("c_name")!=null)
			{
				String cname=map.get("c_name").trim();
				tv_cname.setText(cname);
			}else
			{
				// With no c_name, the course label is built from the two lookups joined by "-", as
				// in "<level name>-<spec name>".
				if (map.get("level_id") != null && map.get("spec_id") != null) 
				{
					try {
						String levelId = map.get("level_id");
						String specId = map.get("spec_id");
						String c_name = DataList.LelveName(this, levelId)
								+ "-" + DataList.SpecName(this, specId);
						tv_cname.setText(c_name);
					} catch (Exception e) {
						e.printStackTrace();
					}}
				
			}
			//订单号--订单编号
			
			String ocode=map.get("o_code");
					
			if(ocode!=null)
			{
				tv_code.setText("订单号:"+ocode);
			}
			
			try {
				// A d_type text is shown as is; otherwise o_visittype "1" picks the one-to-one
				// string and "2" the multi-person class string, and any other value leaves tv_fs
				// unchanged.
				if (map.get("d_type") != null) {
					tv_fs.setText(map.get("d_type"));
				} else {
					String visittype = map.get("o_visittype").trim();
					if (TextUtils.equals(visittype, "1")) {

						tv_fs.setText(getResources().getString(R.string.onetoone));

					} else if (TextUtils.equals(visittype, "2")) {
						tv_fs.setText(getResources().getString(R.string.morepeopleclass));
					}

				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			
			String node=map.get("o_node");
			if(node!=null)
			{
				tv_kc.setText(node.trim()+"课时");
			}
			String price=map.get("o_price");
			if(price!=null)
			{price=price.trim();
				tv_money.setText("￥"+price);
			}
			
			try
			{
				// The parses run in order, so the first bad number stops the rest. For example, if
				// t_id is "x", then s_id and o_code keep their defaults while o_id and c_id/d_id
				// are already set. A c_id of "0" or a missing c_id makes d_id the one parsed.
				o_id=Integer.parseInt(map.get("o_id").trim());
				if(map.get("c_id")!=null&& !"0".equals(map.get("c_id")))
				{
					c_id=Integer.parseInt(map.get("c_id").trim());
					
				}else if(map.get("d_id")!=null && !"0".equals(map.get("d_id")))
				{
					d_id=Integer.parseInt(map.get("d_id").trim());
				}
				t_id=Integer.parseInt(map.get("t_id").trim());
				s_id=Integer.parseInt(map.get("s_id").trim());
				o_code=map.get("o_code").trim();
			}catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
	}
	void listeners()
	{
		im_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.im_back:
			
			finish();
			break;
		case R.id.btn_ok://评价
			// Whitespace-only text counts as empty and blocks the request.
			if(ed_eva.getText().toString().trim().length()<1)
			{
				Toast.makeText(Activity_DDPingJia.this, "请输入评价内容", Toast.LENGTH_SHORT).show();
			}else
			{
				//发送网络请求，访问评价接口
				try
				{
					// Any exception from building or queueing the request is printed rather than
					// thrown out of the click handler.
					CommiteOrder();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
			
		}
	}
	
	void CommiteOrder()
	{
		//判断网络连接是否可用
		if(!NetWorkStatus.isNetworkAvailable(getApplicationContext()))
		{
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
		}else
		{
			//加载对话框
			final LoadDialog dialog=new LoadDialog(Activity_DDPingJia.this,
					R.style.FullHeightDialog);
			// The dialog cannot be closed by an outside touch; only the response and error
			// branches below cancel it.
			dialog.setCanceledOnTouchOutside(false);
			dialog .show();
			
			//发送网络请求
			RequestQueue requestQueue=App.getRequestQueue(getApplicationContext());
			StringRequest request=new StringRequest(Request.Method.POST,
					URLManager.StudentOrderCommentURL, new Response.Listener<String>() {

						@Override
						public void onResponse(String arg0)
						{
							//解析返回的数据
							ResultManager resultManager= new ResultManager(arg0);
							// Flag 1 means success, -1 shows a generic network error, and 0 shows
							// the server's message; other flag values are not handled here.
							if(resultManager.getFlag()==1)
							{
								if(dialog.isShowing())
								{
									dialog.cancel();
								}
								Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
								// Reports success to the starting activity, if it was started for
								// a result, before this screen closes.
								setResult(RESULT_OK);
								finish();
								
							}else if(resultManager.getFlag()==-1)
							{
								if(dialog.isShowing())
								{
									dialog.cancel();
								}
								Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
								
							}else if(resultManager.getFlag()==0)
							{
								if(dialog.isShowing())
								{
									dialog.cancel();
								}
								Toast.makeText(getApplicationContext(), resultManager.getMsg(), Toast.LENGTH_SHORT).show();
								
							}
							
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0)
						{
							if(dialog.isShowing())
							{
								dialog.cancel();
							}
							Toast.makeText(getApplicationContext(), "网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
							
						}
					})
			{
				//重写getParams()方法，提交加密后的评价数据
						@Override
						protected Map<String, String> getParams() throws AuthFailureError
						{
							// Volley calls this when it builds the body, so the comment and rating
							// are read at send time, not at click time.
							Map<String, String> map =new HashMap<String, String>();
							map.put("data", commiteOrderPostData());
							return map;
						}
			};
			//将请求加入请求队列
			requestQueue.add(request);
		}
	}
	
	String commiteOrderPostData()
	{
		// Builds a JSON-like object with unquoted keys and every numeric value quoted. For
		// example, o_id 12 and t_id 3 give {o_id:"12",t_id:"3",...}; o_code and the comment go
		// through jsonString so that quotes inside them are escaped.
		String data="{o_id:"+"\""+o_id+"\""+","
				+"t_id:"+"\""+t_id+"\""+","
				+"s_id:"+"\""+s_id+"\"" +","
				+"c_id:"+"\""+c_id+"\""+","
				+"d_id:"+"\""+d_id+"\""+","
				+"o_code:"+jsonString(o_code)+","
				+"s_comment:"+jsonString(getS_comment())+","
				+"s_point:"+"\""+getS_point()+"\"}";
		// If encryption throws, the exception is printed and the unencrypted string is returned
		// instead.
		try {
			Log.e(TAG, data);
			data=EncryPtionManager.encry(data);
			Log.e(TAG, data);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return data;
	}
	private static String jsonString(String value)
	{
		// String.valueOf turns null into the text "null" before quoting. disableHtmlEscaping keeps
		// characters such as < and = literal, while a quote is still escaped, so say "hi" becomes
		// "say \"hi\"".
		return new GsonBuilder().disableHtmlEscaping().create().toJson(String.valueOf(value));
	}
	public String getS_comment()
	{
		// Blank text leaves s_comment at its previous value, which is null until some non-blank
		// text has been read.
		if(ed_eva.getText().toString().trim().length()>0)
		{
		s_comment=ed_eva.getText().toString().trim();
		}
		return s_comment;
	}
	public int getS_point()
	{
		// The float rating is truncated, not rounded, so 3.5 becomes 3 and 0.5 becomes 0.
		Float f=rB.getRating();
		s_point=f.intValue();
		return s_point;
	}
}
