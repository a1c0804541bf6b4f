/*
 * Login screen that checks the phone number and password on the device, then posts an encrypted
 * payload to the login URL through the app's shared Volley queue. A LoadDialog is shown while the
 * request is in flight. When the server reports success, the returned data is saved to the "user"
 * preferences and the phone is recorded with LoginMsgManager. The user then goes to
 * Activity_StudentInfo if the data has no s_name, or to MainActivity otherwise. The back arrow and
 * the hardware back key both return to MainActivity with StringUtil.fragment set to 1.
 */
package com.bm.student.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.bm.student.MainActivity;
import com.bm.student.R;
import com.bm.student.gerenzhongxin.Activity_StudentInfo;
import com.bm.student.lbs.LBSManager;
import com.bm.student.netUitil.MD5Manager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.StringUtil;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class Activity_Login extends Activity implements View.OnClickListener {
	private static final String TAG = Activity_Login.class.getName();
	private ImageView im_back, im_clear;
	private EditText ed_name, ed_pwd;
	private TextView tv_register, tv_forget_pwd;
	private Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 增加Activity
		App app = (App) getApplication();
		// Adds this screen to the application's activities list, the same as the other screens in
		// this package.
		app.activities.add(this);
		
		getActionBar().hide();
		setContentView(R.layout.activity_login);
		// findViews must run first, because init and listeners both use the view fields it fills;
		// in any other order those fields are still null.
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		im_clear = (ImageView) findViewById(R.id.im_clear);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);

		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);

		btn_login = (Button) findViewById(R.id.btn_login);
		
		// The clear icon starts hidden; the password watcher in listeners shows it only while the
		// password field has text.
		im_clear.setVisibility(View.GONE);
	}

	void init() {
		// The stored phone is read before deleteLogin is called, so the name field shows the value
		// that existed before that call.
		String phone = LoginMsgManager.getUser_phone(getApplicationContext());
		if (phone != null) {
			ed_name.setText(phone);
		}
		
		LoginMsgManager.deleteLogin(getApplicationContext());
	}

	void listeners() {
		im_back.setOnClickListener(this);
		im_clear.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		
		ed_pwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, so deleting the last character gives a length of 0 and hides
				// the icon again.
				if(s.length() > 0){
					im_clear.setVisibility(View.VISIBLE);
				} else {
					im_clear.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			startActivity(new Intent(this, MainActivity.class));
			// Same steps as onKeyDown for the back key: the shared static is set to 1 together
			// with the MainActivity launch.
			StringUtil.fragment = 1;
			finish();
			break;
		case R.id.btn_login:
			// Checks run in a fixed order and stop at the first failure: empty phone, length other
			// than 11, StringUtil.isMobile, then a password of 6 to 16 characters; for example, a
			// 10-digit phone stops here at the length check.
			if (ed_name.getText().toString().trim().length() == 0) {
				new MyToast(getApplicationContext(), "手机号码不能为空");
				return;
			}

			if (ed_name.getText().toString().trim().length() != 11) {
				new MyToast(getApplicationContext(), "请输入正确的手机格式");
				return;
			}

			if (!StringUtil.isMobile(ed_name.getText().toString().trim())) {
				new MyToast(getApplicationContext(), "请输入正确的手机格式");
				return;
			}

			// Length is measured on the trimmed password, but getPostData hashes the untrimmed
			// text, so "  abcdef  " counts as 6 characters here while its spaces are still hashed.
			if (ed_pwd.getText().toString().trim().length() < 6) {
				new MyToast(getApplicationContext(), "密码不得少于6位");
				return;
			}

			if (ed_pwd.getText().toString().trim().length() > 16) {
				new MyToast(getApplicationContext(), "密码不得多于16位");
				return;
			}

			try {
				if (NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
					// The dialog cannot be dismissed by an outside touch; it is cancelled in the
					// branches for flags 1, -1 and 0 and in the error listener.
					final LoadDialog dialog = new LoadDialog(Activity_Login.this, R.style.FullHeightDialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					RequestQueue requestQueue = App
							.getRequestQueue(getApplicationContext());
					StringRequest stringRequest = new StringRequest(Request.Method.POST,
							URLManager.LoginURL, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									ResultManager resultManager = new ResultManager(
											response);
									Log.i(TAG, resultManager.toString());
									// ResultManager parses the response: flag 1 is success, -1
									// shows a fixed network-error toast, and 0 shows the server's
									// message.
									if (resultManager.getFlag() == 1) {
										if(dialog.isShowing()){
											dialog.cancel();
										}
										// 登录成功，则将返回的data存入到sharedpreferences里面
										getSharedPreferences("user", MODE_PRIVATE)
												.edit()
												.putString("data",
														resultManager
																.getData())
												.commit();
										// 将登陆电话号码保存到数据库
										LoginMsgManager.insertLoginMsg(
												getApplicationContext(),
												ed_name.getText().toString(), 1);
										
										
										Map<String, String> map = new HashMap<String, String>();
										Gson gson = new Gson();
										// Gson reads the data as a flat string map; a missing or
										// empty s_name sends the user to the info screen with type
										// 1 instead of MainActivity.
										map = gson.fromJson(resultManager.getData(), new TypeToken<Map<String, String>>() {
										}.getType());
										if(map.get("s_name") == null || map.get("s_name").length() < 1){
											Intent student_info = new Intent(Activity_Login.this,
													Activity_StudentInfo.class);
											student_info.putExtra("type", 1);
											startActivity(student_info);
											finish();
										}else{
											startActivity(new Intent(Activity_Login.this, MainActivity.class));
											finish();
										}

									} else if (resultManager.getFlag() == -1) {
										if(dialog.isShowing()){
											dialog.cancel();
										}
										new MyToast(getApplicationContext(), "网络错误");
									} else if (resultManager.getFlag() == 0) {
										if(dialog.isShowing()){
											dialog.cancel();
										}
										new MyToast(getApplicationContext(),
												resultManager.getMsg());
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									if(dialog.isShowing()){
										dialog.cancel();
									}
									new MyToast(getApplicationContext(), "网络长时间未响应,请检查网络");
								}
							}) {
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							// Volley calls getParams when it builds the body, so getPostData reads
							// the fields at send time, not when the request object is created.
							Map<String, String> map = new HashMap<String, String>();
							map.put("data", getPostData());
							return map;
						}
					};
					requestQueue.add(stringRequest);
				} else {
					new MyToast(getApplicationContext(), "无网络连接");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.im_clear:
			ed_pwd.setText("");
			break;
		case R.id.tv_register:// 注册
			startActivity(new Intent(this, Activity_Register.class));
			finish();
			break;
		case R.id.tv_forget_pwd:// 忘记密码
			startActivity(new Intent(this, Activity_ForgetPwd.class));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Creating a MyToast displays a separate short toast built by makeText; the constructed
	 * instance is not the one shown.
	 */
	class MyToast extends Toast {
		public MyToast(Context context, String str) {
			super(context);
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Builds a JSON-like string with unquoted keys from the trimmed phone, the MD5 of the
	 * password, and a latitude and longitude taken from two separate LBSManager instances, then
	 * encrypts it. If encryption throws, the plain string is returned.
	 */
	String getPostData() {
		String data = "";
		String p = ed_pwd.getText().toString();
		String s_password = MD5Manager.getMd5Code(p);
		String s_mobile = ed_name.getText().toString().trim();
		String s_x = new LBSManager(getApplicationContext()).getLat();
		String s_y = new LBSManager(getApplicationContext()).getLong();
		data = "{s_mobile:\"" + s_mobile + "\",s_x:\"" + s_x + "\",s_y:\""
				+ s_y + "\",s_password:\"" + s_password + "\"}";
		try {
			data = EncryPtionManager.encry(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After launching MainActivity and finishing, the event still goes on to the superclass
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, MainActivity.class));
			StringUtil.fragment = 1;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
