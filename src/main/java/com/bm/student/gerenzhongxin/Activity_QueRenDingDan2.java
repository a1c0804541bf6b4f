/*
 * Shows a confirmation screen for a lesson order built from the schedule map and teacher map
 * passed in the launching intent, then submits the order and hands off to payment. onCreate binds
 * views, then init starts the available-coupon request and fills the price, address and phone
 * fields from those maps, and then listeners attaches click handlers. Choosing a coupon returns
 * through onActivityResult and sets o_ticket, which onClick subtracts from o_price to get o_cash
 * before putOrder posts the encrypted order. The flag counter blocks a second submission once the
 * user confirms, and it is cleared again whenever the request fails.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bm.student.classinfo.Activity_Pay;
import com.bm.student.classinfo.Activity_YouHuiQuanXuanZhe;
import com.bm.student.dataget.DataList;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.SerializableMap;
import com.bm.student.uitl.StudentInfoManager;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_QueRenDingDan2 extends Activity implements View.OnClickListener{
	private static final String TAG = "Activity_QueRenDingDan2";
	private ImageView im_back;
	private ImageView im_map;
	private LinearLayout ll_tjdd;//提交
	private LinearLayout ll_yh;//优惠券
	
	private TextView tv_jd;//年级
	private TextView tv_km;//科目
	private TextView tv_danjia;//单价
	private TextView tv_skfs;//上课方式
	private TextView tv_xiaofei;//老师辅导费
	private TextView tv_address;//详细地址
	private TextView tv_time;//老师电话
	private TextView tv_zongjia;//总价
	
	private TextView tv_yhnum;//优惠券数量
	private TextView tv_yhsy;//优惠券使用
	/**
	 * Schedule data copied from the "dmap" extra; it supplies the prices, lesson type, address,
	 * coordinates and d_id.
	 */
	private Map<String,String> dmap;
	/**
	 * Teacher data copied from the "tmap" extra; only t_mobile and t_id are read from it.
	 */
	private Map<String,String> tmap;
	private int s_id;//学生id
	private String o_type;//课程类型
	/**
	 * Computed only when the submit button is tapped, as o_price minus o_ticket.
	 */
	private float o_cash;//实际金额
	private float o_ticket;//优惠券金额
	private int d_id;//老师排课id
	private int ticket_id;//优惠券id
	private int t_id;//老师id
	/**
	 * Set in init as d_price1 plus d_price2, and after a successful order replaced by the o_price
	 * the server returns.
	 */
	private float o_price;//总金额
	private float o_tip;//老师辅导费
	private float ticket_money;//优惠券使用金额
	private String o_code;//订单编号
	/**
	 * Starts empty and is replaced by the server's coupon list; only its size is shown on this
	 * screen.
	 */
	private List<Map<String,String>> ylist;
	/**
	 * Counts confirmed submissions; any value above zero makes the submit button only show a
	 * toast, and putOrder resets it to 0 on every failure path so the order can be sent again.
	 */
	private int flag=0;
	//支付接口
	private String trade_name;
	private String trade_info;
	
	private String d_address;//辅导地址
	private String d_x;//纬度
	private String d_y;//经度
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app=(App)getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_qrdd2);
		//设置软键盘弹出方式
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		findViews();
		init();
		listeners();
	}
	void findViews(){
		im_back=(ImageView)findViewById(R.id.im_back);
		im_map=(ImageView)findViewById(R.id.im_map);
		ll_tjdd=(LinearLayout)findViewById(R.id.ll_tjdd);
		
		tv_jd=(TextView)findViewById(R.id.tv_jd);
		tv_km=(TextView)findViewById(R.id.tv_km);
		tv_danjia=(TextView)findViewById(R.id.tv_danjia);
		tv_skfs=(TextView)findViewById(R.id.tv_skfs);
		tv_xiaofei=(TextView)findViewById(R.id.tv_xiaofei);
		tv_address=(TextView)findViewById(R.id.tv_address);
		tv_time=(TextView)findViewById(R.id.tv_time);
		tv_zongjia=(TextView)findViewById(R.id.tv_zongjia);
		
		ll_yh=(LinearLayout)findViewById(R.id.ll_yh);
		tv_yhnum=(TextView)findViewById(R.id.tv_yhnum);
		tv_yhsy=(TextView)findViewById(R.id.tv_yhsy);
	}
	void init(){
		ylist=new ArrayList<Map<String,String>>();
		//判断是否有可用优惠券
		StudentCouponList();
		dmap=new HashMap<String,String>();
		tmap=new HashMap<String,String>();
		//获取老师信息  和  排课信息
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry both "dmap" and "tmap" extras as SerializableMap, and
		// they are read here without a null check.
		SerializableMap dMAp=(SerializableMap) bundle.get("dmap");
		SerializableMap tMAp=(SerializableMap) bundle.get("tmap");
        dmap = dMAp.getMap();
        tmap = tMAp.getMap();
        // This block catches only malformed JSON in the stored user data; the inner block
        // separately catches prices that fail to parse.
        try{
        	Map<String, String>umap=new HashMap<String, String>();
        	SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE); 
        	String data = sharedPreferences.getString("data", "");
        	Gson gson1=new Gson();
        	//解析用户信息
        	umap=gson1.fromJson(data,new TypeToken<Map<String, String>>(){}.getType());
        	//根据dmap中的level_id,spec_id获取年级和科目名称
        	String jd=DataList.LelveName(getApplicationContext(), dmap.get("level_id"));
        	String km=DataList.SpecName(getApplicationContext(), dmap.get("spec_id"));
        	//设置课程信息名字
        	tv_jd.setText(jd);
        	tv_km.setText(km);
        	// Trade name and trade info are the same string built from the level and subject
        	// names, and both are passed on to Activity_Pay.
        	trade_name="示例学堂-学生请求课程-"+jd+"-"+km;
        	trade_info="示例学堂-学生请求课程-"+jd+"-"+km;
        	s_id=Integer.parseInt(umap.get("s_id"));
        	//给总金额、老师辅导费赋值
        	try{
        		// Example: d_price1 "100" and d_price2 "20" give o_price 120.0 and o_tip 20.0; if
        		// either fails to parse, the remaining price fields keep their earlier values (0
        		// on first entry).
        		float t=Float.parseFloat(dmap.get("d_price1"));
            	o_price=t+Float.parseFloat(dmap.get("d_price2"));
            	o_tip=Float.parseFloat(dmap.get("d_price2"));
            	tv_danjia.setText("￥"+Float.parseFloat(dmap.get("d_price1")));
        	}catch (NumberFormatException e) {
				e.printStackTrace();
			}
        	//设置老师试课授课方式信息
        	String skfs=dmap.get("d_type");
        	if(skfs!=null){
        		tv_skfs.setText(skfs);
        	}
        	//设置地址
        	if(dmap.get("d_address")!=null){
        		d_address=dmap.get("d_address");
        		tv_address.setText(d_address);
    		}
    		// The coordinates are used only by the map button.
    		if(dmap.get("d_x")!=null){
    			d_x=dmap.get("d_x");
    		}
    		if(dmap.get("d_y")!=null){
    			d_y=dmap.get("d_y");
    		}
    		//设置老师电话
        	String phone=tmap.get("t_mobile");
        	tv_time.setText("电话联系"+phone);
        	//设置辅导费
        	tv_xiaofei.setText("￥"+o_tip);
        	//总金额
        	tv_zongjia.setText(o_price+"");
        	
        	t_id=Integer.parseInt(tmap.get("t_id")+"");
			// o_type is fixed at "2" for every order this screen sends.
			o_type="2";
			d_id=Integer.parseInt(dmap.get("d_id")+"");
        }catch(JsonSyntaxException e){
        	e.printStackTrace();
        }
	}
	void listeners(){
		im_back.setOnClickListener(this);
		im_map.setOnClickListener(this);
		ll_tjdd.setOnClickListener(this);
		ll_yh.setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the coupon picker started from ll_yh, and result code 1 is the
		// picker's signal that a coupon was chosen; any other return leaves the earlier coupon in
		// place.
		if( requestCode==0 && resultCode==1){
			//返回码等于1，说明选择了优惠券
			ticket_id=data.getIntExtra("ticket_id", 0);//优惠券id
			ticket_money=data.getFloatExtra("ticket_money", 0);//实际优惠券面值
			Log.e("ticket_money", ticket_money+"");
			
			// o_ticket is the amount onClick subtracts from o_price and the amount
			// getOrderPostData sends.
			o_ticket=ticket_money;
				
			tv_yhnum.setText("您已选着"+ticket_money+"元优惠券");
			tv_yhsy.setText("");
			
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.im_map:
			intent=new Intent(this, Activity_WebMap.class);
			// Longitude d_y goes under "long" and latitude d_x under "lat"; the map is started
			// only when both are non-empty.
			intent.putExtra("long", d_y);
			intent.putExtra("lat", d_x);
			if(d_y!=null&&d_y.length()!=0){
				if(d_x!=null&&d_x.length()!=0){
					startActivity(intent);
				}
			}
			break;
		case R.id.ll_yh:
			intent=new Intent(this, Activity_YouHuiQuanXuanZhe.class);
			// The picker receives the total truncated to an int, e.g. 120.5 becomes 120.
			intent.putExtra("o_price", (int)o_price);
			startActivityForResult(intent,0);
			break;
		case R.id.ll_tjdd:
			// Any positive flag means the order was already confirmed, whether or not its request
			// has finished.
			if(flag>0){
				Toast.makeText(getApplicationContext(), "订单已经提交", Toast.LENGTH_SHORT).show();
			}else{
				//实际金额  总金额-优惠券金额
				o_cash=o_price-o_ticket;
				
				try{
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("提示")
					   .setMessage("是否确认提交订单")
					   .setNegativeButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// flag is raised before the request is queued, so a repeat tap on
							// submit while the request runs shows the already-submitted toast
							// instead of sending again.
							flag++;
							putOrder();//提交订单
						}
					})
					   .setNeutralButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 对话框消失
						}
					});
					dialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * Posts the order to CreatOrderURL2 behind a loading dialog; depending on the server flag it
	 * either offers payment or clears flag so the user can retry.
	 */
	void putOrder(){
		if(!NetWorkStatus.isNetworkAvailable(getApplicationContext())){
			flag=0;//未提交，可再次提交
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
		}else{
			final LoadDialog dialog=new LoadDialog(Activity_QueRenDingDan2.this,R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue= App.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Request.Method.POST, URLManager.CreatOrderURL2,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager resultManager=new ResultManager(response);
							Log.i(TAG, resultManager.toString());
							//返回状态，0失败，1成功，-1数据异常。
							if(resultManager.getFlag()==1){
								if(dialog.isShowing()){
									dialog.cancel();
								}
								Toast.makeText(getApplicationContext(),resultManager.getMsg(),Toast.LENGTH_SHORT).show();
								//resultManager.getData()  串
								String data=resultManager.getData();
								// An empty data string skips the payment prompt, and the loading
								// dialog is already closed at that point.
								if(data.length()>=1){
									Map<String,String> map=new HashMap<String,String>();
						        	Gson gson1=new Gson();
						        	//解析
						        	map=gson1.fromJson(data,
						        			new TypeToken<Map<String,String>>(){}.getType());
						        	// The server's o_id, o_code and o_price are read here; o_price
						        	// overwrites the locally computed total before it goes to the
						        	// payment screen, while o_cash and o_ticket stay as computed
						        	// on this screen.
						        	final int o_id=Integer.parseInt(map.get("o_id"));
						        	o_code=map.get("o_code");
						        	o_price=Float.parseFloat(map.get("o_price"));
						        	//跳转到支付页面
						        	AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_QueRenDingDan2.this);
									dialog.setTitle("提示")
									   .setMessage("是否立即支付")
									   .setNegativeButton("立即支付", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Activity_Pay gets the order id, code and amounts,
											// and this screen then finishes so back navigation
											// skips it.
											Intent intent=new Intent(Activity_QueRenDingDan2.this,Activity_Pay.class);
											intent.putExtra("type", 2);//立即支付
											intent.putExtra("o_id", o_id);//订单id
											intent.putExtra("o_code", o_code);//订单编号
											intent.putExtra("o_price", o_price);//订单金额
											intent.putExtra("o_cash", o_cash);//实际金额
											intent.putExtra("o_ticket", o_ticket);//优惠券金额
											intent.putExtra("trade_name", trade_name);//交易名称
											intent.putExtra("trade_info", trade_info);//交易信息
											startActivity(intent);
											finish();
										}
									})
									   .setNeutralButton("暂不支付",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Declining payment opens the order list with status 6
											// and also finishes this screen.
											Intent intent=new Intent(Activity_QueRenDingDan2.this,ActivityMyDingDan.class);
											intent.putExtra("status", 6);
											startActivity(intent);
											finish();
										}
									});
									dialog.show();
								}
							}else if(resultManager.getFlag()==-1){
								// Flags -1 and 0 both clear flag and close the dialog; -1 shows a
								// generic network message, while 0 shows the server's own message.
								flag=0;//未提交，可再次提交
								if(dialog.isShowing()){
									dialog.cancel();
								}
								Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
							}else if(resultManager.getFlag()==0){
								flag=0;//未提交，可再次提交
								if(dialog.isShowing()){
									dialog.cancel();
								}
								Toast.makeText(getApplicationContext(), resultManager.getMsg(),Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Volley errors such as timeouts also clear flag so the order can be
							// submitted again.
							flag=0;//未提交，可再次提交
							if(dialog.isShowing()){
								dialog.cancel();
							}
							Toast.makeText(getApplicationContext(), "网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
						}
					}){
				// Volley calls this when it builds the request body, so the payload holds the
				// field values current at that moment.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map=new HashMap<String,String>();
					map.put("data", getOrderPostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);
	    }			
	}
	//请求提交订单需要的上传参数
		String getOrderPostData(){
			//o_cash   实际金额
			//o_ticket  优惠券金额
			//d_id  老师排课id
			//ticket_id   //优惠券id
			//t_id  老师id
			String data = "{s_id:\""+s_id+"\","
									+ "ticket_id:\""+ticket_id+"\","
									+ "t_id:\""+t_id+"\","
									+ "o_type:\""+o_type+"\","
									+ "o_cash:\""+o_cash+"\","
									+ "o_ticket:\""+(int)o_ticket+"\","
									+ "d_id:\""+d_id+"\""
									+ "}";
			// The payload is a hand-built object with unquoted keys and every value in quotes,
			// e.g. {s_id:"5",ticket_id:"0",...,o_cash:"110.0",o_ticket:"10",...}; o_ticket is
			// truncated to an int while o_cash keeps its decimal part. If encryption throws, the
			// plain string is returned and sent.
			try {
				Log.e("Activity_QueRenDingDan2", data);
				data = EncryPtionManager.encry(data);//加密
				Log.e("Activity_QueRenDingDan2", data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	//判断学生是否有可用优惠券
	void StudentCouponList(){
		// Runs from init, so the coupon count appears in tv_yhnum once the response arrives;
		// without a network only a toast is shown and ylist stays empty.
		if(!NetWorkStatus.isNetworkAvailable(getApplicationContext())){
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
		}else{
			final LoadDialog dialog=new LoadDialog(this,R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue= App.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Request.Method.POST, URLManager.StudentCouponList,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager resultManager=new ResultManager(response);
							Log.i(TAG, resultManager.toString());
							//返回状态，0失败，1成功，-1数据异常。
							if(resultManager.getFlag()==1){
								if(dialog.isShowing()){
									dialog.cancel();
								}
					        	// The server's list replaces ylist and only its size is displayed;
					        	// the actual coupon is picked in the separate picker screen.
					        	ylist=new ArrayList<Map<String,String>>();
					        	Gson gson1 = new Gson();
					        	//解析优惠券列表  json串到List<Map<String,String>>
					        	ylist = gson1.fromJson(resultManager.getData(),new TypeToken<List<Map<String,String>>>(){}.getType());
					        	tv_yhnum.setText(ylist.size()+"张优惠券可使用");
							}else if(resultManager.getFlag()==-1){
								if(dialog.isShowing()){
									dialog.cancel();
								}
								Toast.makeText(Activity_QueRenDingDan2.this, "网络错误", Toast.LENGTH_SHORT).show();
							}else if(resultManager.getFlag()==0){
								if(dialog.isShowing()){
									dialog.cancel();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i(TAG, error.toString());
							if(dialog.isShowing()){
								dialog.cancel();
							}
							Toast.makeText(Activity_QueRenDingDan2.this, "网络长时间未反应,", Toast.LENGTH_SHORT).show();
						}
					}){
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map=new HashMap<String,String>();
					map.put("data", getCouponPostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);
	    }
	}
		//请求可用优惠券需要的上传参数
		String getCouponPostData(){
			//使用入参 学生id  和 总金额
			this.s_id=0;
			// The student id is read from StudentInfoManager here rather than from the user data
			// parsed in init.
			s_id=StudentInfoManager.getS_id(this);
			// The local copy truncates the field's current total to an int, e.g. 120.5 is sent as
			// "120".
			int o_price=(int)this.o_price;
			String data = "{s_id:\""+s_id+"\","
					+ "o_price:\""+o_price+"\""
					+ "}";
			try {
				Log.e("Activity_QueRenDingDan2", data);
				data = EncryPtionManager.encry(data);//加密
				Log.e("Activity_QueRenDingDan2", data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
}
