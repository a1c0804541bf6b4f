/*
 * Lets a student set a payment password by entering the account password and the new six-character
 * payment password twice. onClick checks the three fields in a fixed order, shows the first
 * failing message through MyToast, and only then calls updatePayPassword. That method posts the
 * encrypted payload built by getPostData, and on success it stores the hashed payment password
 * locally and closes the screen.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bm.student.netUitil.MD5Manager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.StudentInfoManager;
import com.bm.student.uitl.encry.EncryPtionManager;

import java.util.HashMap;
import java.util.Map;

public class Activity_SetZhiFuMiMa extends Activity implements View.OnClickListener{
	private ImageView im_back;
	private EditText ed_paypwd;//输入支付密码
	private EditText ed_sure;//确认支付密码
	private EditText ed_pwd;//输入账号密码
	private Button btn_ok;//确定
	private int s_id;
	/**
	 * Holds the hashed payment password once getPostData has run, and that is the value saved
	 * after success.
	 */
	private String s_pay_password;//支付密码
	/**
	 * Holds the hashed account password once getPostData has run.
	 */
	private String s_password;//账号密码
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app=(App)getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_setzhifumima);
		findViews();
		init();
		listeners();
	}
	void findViews(){
		im_back=(ImageView)findViewById(R.id.im_back);
		ed_paypwd=(EditText)findViewById(R.id.ed_paypwd);//支付密码
		ed_sure=(EditText)findViewById(R.id.ed_sure);//确认支付密码
		ed_pwd=(EditText)findViewById(R.id.ed_pwd);//输入账号密码
		btn_ok=(Button)findViewById(R.id.btn_ok);
	}
	void init(){
		
	}
	void listeners(){
		im_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.btn_ok:
			// Checks run in this order: account password present, payment password present,
			// trimmed payment password exactly 6 characters, confirmation present, then trimmed
			// equality; e.g. " 123456 " passes the length check as 6.
			if (ed_pwd.getText().length()>=1){
				if (ed_paypwd.getText().length()>=1){
					if(ed_paypwd.getText().toString().trim().length()==6){
						if (ed_sure.getText().length()>=1){
							// TextUtils.equals compares the trimmed texts, so "123456" and "123456
							// " count as the same.
							if (TextUtils.equals(ed_sure.getText().toString().trim(), ed_paypwd.getText().toString().trim())){
								updatePayPassword();
							}else{
								MyToast("两次输入的支付密码不相同");
							}
						}else{
							MyToast("请再次输入支付密码");
						}
					}else{
						MyToast("支付密码为6位数字");
					}
				}else{
					MyToast("请输支付密码");
				}
			}else{
				MyToast("请输入账号密码");
			}
			
			break;

		default:
			break;
		}
	}
	
	//修改支付密码接口
	void updatePayPassword(){
		// Without a network only a toast is shown and nothing is sent, so the screen stays open
		// for another try.
		if(!NetWorkStatus.isNetworkAvailable(this)){
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}else{
			final LoadDialog dialog=new LoadDialog(Activity_SetZhiFuMiMa.this,R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue= App.getRequestQueue(this);
			StringRequest stringRequest = new StringRequest(Request.Method.POST, URLManager.MyPayPasswordUpdate,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager resultManager=new ResultManager(response);
							Log.i("test", resultManager.toString());
							//返回状态，0失败，1成功，-1数据异常。
							if(resultManager.getFlag()==1){
								if(dialog.isShowing()){
									dialog.cancel();
								}
								MyToast("设置成功");
								// s_pay_password already holds the hashed value here, because
								// getPostData assigned it when Volley built the request body.
								StudentInfoManager.setS_pay_password(Activity_SetZhiFuMiMa.this, s_pay_password);
								finish();
							}else if(resultManager.getFlag()==-1){
								if(dialog.isShowing()){
									dialog.cancel();
								}
								Toast.makeText(Activity_SetZhiFuMiMa.this, "网络错误", Toast.LENGTH_SHORT).show();
							}else if(resultManager.getFlag()==0){
								if(dialog.isShowing()){
									dialog.cancel();
								}
								// A server flag of 0 shows the server's own message and keeps the
								// screen open.
								Toast.makeText(Activity_SetZhiFuMiMa.this, resultManager.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(dialog.isShowing()){
								dialog.cancel();
							}
							Toast.makeText(Activity_SetZhiFuMiMa.this, "网络长时间未响应,请检查网路", Toast.LENGTH_SHORT).show();
						}
					}){
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// getPostData runs here when the request is built, and that is when the
					// password fields are read and hashed.
					Map<String, String> map=new HashMap<String,String>();
					map.put("data", getPostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);
	    }
	}
	//请求提交支付密码需要的上传参数
		String getPostData(){
			//ed_paypwd  支付密码    s_pay_password
			//ed_pwd  账号密码    s_password
			//s_id  学生id
			s_pay_password=ed_paypwd.getText().toString().trim();
			s_pay_password =MD5Manager.getMd5Code(s_pay_password);
			s_id=StudentInfoManager.getS_id(this);
			s_password=ed_pwd.getText().toString().trim();
			s_password=MD5Manager.getMd5Code(s_password);
			String data = "{s_pay_password:\""+s_pay_password+"\","
									+ "s_id:\""+s_id+"\","
									+ "s_password:\""+s_password+"\""
									+ "}";
			try {
				// If encryption throws, the unencrypted payload string is returned and sent.
				data = EncryPtionManager.encry(data);//加密
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
		//自定义吐司
		void MyToast(String msg) {
			Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			// The toast is centred on screen instead of using the default placement of the plain
			// Toast calls in this class.
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	
	
}
