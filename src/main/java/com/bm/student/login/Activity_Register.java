/*
 * Registration screen with two flows that share state through the fields. Sending a code checks
 * the phone, makes a 4-digit code, keeps it and the phone in checkCode and s_mobile1, and sends
 * both in a background HTTP GET; meanwhile flag stays 0 for 30 seconds to block resends.
 * Registering checks the agreement box, the phone, that the entered code equals checkCode, that
 * the phone matches the one the code went to, the passwords, an optional 11-character invite code
 * and the network. It then posts an encrypted payload through Volley and, on success, opens
 * Activity_Register_Ok and records the phone with type 0.
 */
package com.bm.student.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.bm.student.gerenzhongxin.Activity_Web;
import com.bm.student.lbs.LBSManager;
import com.bm.student.netUitil.MD5Manager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.StringUtil;
import com.bm.student.uitl.encry.EncryPtionManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 注册界面
 * 
 */
public class Activity_Register extends Activity implements View.OnClickListener {
	public static final String TAG = Activity_Register.class.getName();
	private ImageView im_back;
	private EditText ed_phone, ed_yzm, ed_pwd, ed_repwd, ed_yqm;
	private CheckBox cb;
	private TextView tv_to_login, tv_clause;
	private Button btn_send, btn_register;
	/**
	 * The phone the last code was sent to; the register flow compares against it.
	 */
	private String s_mobile1;
	/**
	 * The last code made by getCheckCode; it stays null until a code is requested in this
	 * instance.
	 */
	private String checkCode;
	/**
	 * The phone at register time; getPostData assigns it again when Volley builds the body.
	 */
	private String s_mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 增加Activity
		App app = (App) getApplication();
		app.activities.add(this);
		
		getActionBar().hide();
		setContentView(R.layout.activity_register);
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_yzm = (EditText) findViewById(R.id.ed_yzm);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		ed_repwd = (EditText) findViewById(R.id.ed_repwd);
		ed_yqm = (EditText) findViewById(R.id.ed_yqm);
		cb = (CheckBox) findViewById(R.id.cb);
		tv_to_login = (TextView) findViewById(R.id.tv_to_login);
		tv_clause = (TextView) findViewById(R.id.tv_clause);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_register = (Button) findViewById(R.id.btn_register);
	}

	void init() {

	}

	void listeners() {
		im_back.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		tv_to_login.setOnClickListener(this);
		tv_clause.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			startActivity(new Intent(this, Activity_Login.class));
			finish();
			break;
		case R.id.btn_send:
			// 获取验证码
			if (flag == 0) {
				MyToast("您的操作频率过快");
				break;
			}

			if (ed_phone.getText().toString().trim().length() == 0) {
				MyToast("请输入手机号");
				break;
			}

			if (ed_phone.getText().toString().trim().length() != 11) {
				MyToast("请输入正确的手机格式");
				break;
			}

			// isMobile gets the untrimmed text, while the length check above uses the trimmed
			// text.
			if (!StringUtil.isMobile(ed_phone.getText().toString())) {
				MyToast("请输入正确的手机格式");
				break;
			}

			s_mobile1 = ed_phone.getText().toString().trim();

			// Each send replaces the previous code, so only the latest one is accepted at
			// registration.
			checkCode = getCheckCode();
			// Blocks a second tap at once; the thread below lifts it after 30 seconds.
			flag = 0;
			new Thread(new Runnable() {

				@Override
				public void run() {
					//1.确定连接路径
					try {
						// Both values are URL-encoded so they can go into the query string.
						String s_mobile2 = URLEncoder.encode(s_mobile1, "UTF-8");
						String d_checkCode = URLEncoder.encode(checkCode, "UTF-8");
						String urlPath="http://api.example/sms/code.php?mobile="+s_mobile2+"&code="+d_checkCode;
						//2.创建直接通过路径访问网络的对象
						HttpClient client = new DefaultHttpClient();
						HttpGet request = new HttpGet(urlPath);
						//3.执行Get请求，访问服务器
						client.execute(request);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Sleeps 30 × 1000 = 30000 ms, then sets flag back to 1; an interrupt ends the
					// wait early and resets it sooner.
					flag = 0;
					try {
						Thread.sleep(30*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					flag = 1;
				}
			}).start();
			MyToast("请稍后");
			break;
		case R.id.tv_to_login:
			startActivity(new Intent(this, Activity_Login.class));
			finish();
			break;

		case R.id.btn_register:
			if (!cb.isChecked()) {
				MyToast("请先阅读并同意《邦芒培训服务协议》");
				break;
			}
			if (ed_phone.getText().toString().trim().length() == 0) {
				MyToast("请输入手机号");
				break;
			}

			if (ed_phone.getText().toString().trim().length() != 11) {
				MyToast("请输入正确的手机格式");
				break;
			}

			if (!StringUtil.isMobile(ed_phone.getText().toString())) {
				MyToast("请输入正确的手机格式");
				break;
			}
			s_mobile = ed_phone.getText().toString().trim();

			if (ed_yzm.getText().toString().length() == 0) {
				MyToast("请输入验证码");
				break;
			}

			// The entered code is compared exactly and untrimmed; if no code was requested,
			// checkCode is null and this reports a wrong code.
			if (checkCode == null || !checkCode.equals(ed_yzm.getText().toString())) {
				MyToast("验证码错误");
				break;
			}

			// Both values are trimmed and have passed the 11-character check, so endsWith here
			// amounts to equality; "13800138000" against "13800138001" fails.
			if (!s_mobile.endsWith(s_mobile1)) {
				MyToast("验证手机号与注册手机号不一致，请确认");
				break;
			}

			// Password length uses the untrimmed text, while the match check below compares
			// trimmed values.
			if (ed_pwd.getText().toString().length() < 6) {
				MyToast("密码不得少于6位");
				break;
			}

			if (ed_pwd.getText().toString().length() > 16) {
				MyToast("密码不得多于16位");
				break;
			}

			if (ed_repwd.getText().toString().length() < 1) {
				MyToast("请确认密码");
				break;
			}

			if (!TextUtils.equals(ed_pwd.getText().toString().trim(), ed_repwd
					.getText().toString().trim())) {
				MyToast("两次密码输入不正确");
				break;
			}

			// The invite code is optional: empty passes, and otherwise only its length of 11 is
			// checked.
			if (ed_yqm.getText().toString().trim().length() > 0
					&& ed_yqm.getText().toString().trim().length() != 11) {
				MyToast("请输入正确的邀请码，为11位手机号");
				break;
			}

			if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
				MyToast("无网络连接");
				break;
			}
			final LoadDialog dialog = new LoadDialog(Activity_Register.this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App
					.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Request.Method.POST, URLManager.RegisterURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager resultManager = new ResultManager(response);
							Log.i(TAG, resultManager.toString());
							if(resultManager.getFlag()==1){
								if(dialog.isShowing()){
									dialog.cancel();
								}
								// The success screen is started before the phone is recorded and
								// this screen is finished.
								startActivity(new Intent(Activity_Register.this, Activity_Register_Ok.class));
								//将注册成功的电话号码保存数据库
								LoginMsgManager.insertLoginMsg(getApplicationContext(), ed_phone.getText().toString(), 0);
								
								finish();
							} else if(resultManager.getFlag() == -1){
								if(dialog.isShowing()){
									dialog.cancel();
								}
								MyToast("网络错误");
							} else if (resultManager.getFlag() == 0){
								if(dialog.isShowing()){
									dialog.cancel();
								}
								MyToast(resultManager.getMsg());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(dialog.isShowing()){
								dialog.cancel();
							}
							MyToast("网络长时间未反映,请检查网络");
						}
					}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getPostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);
			break;

		// 协议
		case R.id.tv_clause:
			// Opens Activity_Web with a title and n_id 7 and finishes this screen, so the entered
			// fields are not kept.
			startActivity(new Intent(this, Activity_Web.class)
			.putExtra("title", "邦芒培训服务条款")
			.putExtra("n_id", 7));
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Same payload as the login request plus s_share from the invite field; if encryption throws,
	 * the plain string is returned.
	 */
	String getPostData() {
		String data = "";
		String p = ed_pwd.getText().toString();
		String s_password = MD5Manager.getMd5Code(p);
		s_mobile = ed_phone.getText().toString().trim();
		String s_share = ed_yqm.getText().toString().trim();
		String s_x = new LBSManager(getApplicationContext()).getLat();
		String s_y = new LBSManager(getApplicationContext()).getLong();
		data = "{s_mobile:\"" + s_mobile + "\",s_password:\"" + s_password +
				"\",s_x:\"" + s_x + "\",s_y:\"" + s_y + "\",s_share:\"" + s_share + "\"}";
        try {
			data = EncryPtionManager.encry(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 得到验证码
	 * */
	private String getCheckCode() {
		// This preset value is returned only if random generation throws.
		String checkCode = "4538";
		try {
			SecureRandom random = new SecureRandom();
			// Each nextInt(10) gives 0 to 9, so the code is always four digits, leading zeros
			// included; for example 0, 7, 3, 9 gives "0739".
			int txtCheckCode1 = random.nextInt(10);
			int txtCheckCode2 = random.nextInt(10);
			int txtCheckCode3 = random.nextInt(10);
			int txtCheckCode4 = random.nextInt(10);
			checkCode = new StringBuilder().append(txtCheckCode1)
					.append(txtCheckCode2).append(txtCheckCode3)
					.append(txtCheckCode4).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkCode;
	}

	/**
	 * Shows a short toast centred on the screen.
	 */
	void MyToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Volatile because the throttle thread writes it and the UI thread reads it; 1 allows a send
	 * and 0 blocks it.
	 */
	private volatile int flag = 1;
}
