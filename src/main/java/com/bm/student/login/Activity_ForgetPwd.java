/*
 * Lets a user reset a forgotten password by phone. The send button checks the number and makes a
 * four-digit code on the device. It sends that code to the number by SMS from a background thread
 * and blocks resending for 30 seconds through the volatile flag. The confirm button checks the
 * number again and compares the typed code with checkCode and the number with s_mobile1. It then
 * checks the password and its repeat, and UpdataMiMa posts the hashed password and number through
 * Volley. On success the user is sent to the login screen.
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
import android.widget.EditText;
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

public class Activity_ForgetPwd extends Activity implements View.OnClickListener {
	private ImageView im_back;
	private EditText ed_phone, ed_yzm, ed_pwd, ed_sure;
	private TextView tv_to_login;
	private Button btn_send, btn_sure;
	/**
	 * s_mobile1 is the number the code was sent to; s_mobile is the number in the field at confirm
	 * time.
	 */
	private String s_mobile, s_password, s_mobile1;
	/**
	 * Null until a code has been sent, so confirm rejects any typed code before then.
	 */
	private String checkCode;
	/**
	 * 1 allows sending a code, 0 blocks it; volatile because the timer thread writes it and the UI
	 * thread reads it.
	 */
	private volatile int flag = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_forget_pwd);
		findViews();
		init();
		listeners();
	};

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_yzm = (EditText) findViewById(R.id.ed_yzm);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		ed_sure = (EditText) findViewById(R.id.ed_sure);
		tv_to_login = (TextView) findViewById(R.id.tv_to_login);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_sure = (Button) findViewById(R.id.btn_sure);
	}

	void init() {

	}

	void listeners() {
		im_back.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		tv_to_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			// Back opens the login screen explicitly instead of only closing this one.
			startActivity(new Intent(this, Activity_Login.class));
			finish();
			break;
		case R.id.btn_send:
			if (flag == 0) {
				MyToast("您的操作频率过快");
			} else {
				if (ed_phone.getText().toString().trim().length() == 0) {
					MyToast("请输入手机号");

				} else if (ed_phone.getText().toString().trim().length() != 11) {
					MyToast("请输入正确的手机格式");
				} else if (!StringUtil.isMobile(ed_phone.getText().toString())) {
					MyToast("请输入正确的手机格式");
				} else {
					s_mobile1 = ed_phone.getText().toString().trim();

					checkCode = getCheckCode();
					// Blocks a second tap at once; the thread below lifts it after 30 seconds.
					flag = 0;

					// sends the generated code to the phone by SMS
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Both values are URL-encoded before being placed in the query
								// string.
								String uid = URLEncoder.encode(s_mobile1, "UTF-8");
								String code = URLEncoder.encode(checkCode, "UTF-8");
								String url = "http://sms-gateway.example/sms/code.php?"+"mobile=" + uid + "&code=" + code;
								HttpClient client = new DefaultHttpClient();
								HttpGet get = new HttpGet(url);
								client.execute(get);

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					}).start();

					// blocks resending for 30 seconds
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Repeats the block set on the UI thread, then holds it for 30 * 1000
							// = 30000 ms before allowing another send.
							flag = 0;
							try {
								Thread.sleep(30 * 1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							flag = 1;
						}
					}).start();
					MyToast("请稍后");

				}

			}

			break;

		// 确认按钮
		case R.id.btn_sure:
			if (ed_phone.getText().toString().trim().length() < 1) {
				MyToast("请输入手机号");
			} else if (ed_phone.getText().toString().trim().length() != 11) {
				MyToast("请输入正确的手机格式");
			} else if (!StringUtil.isMobile(ed_phone.getText().toString())) {
				MyToast("请输入正确的手机格式");
			} else {
				s_mobile = ed_phone.getText().toString().trim();
				if (ed_yzm.getText().toString().trim().length() < 1) {
					MyToast("请输入验证码");
				} else if (checkCode == null || !checkCode.equals(ed_yzm.getText().toString())) {
					MyToast("验证码错误");
				} else {
					// Both numbers are 11 characters here, so endsWith passes only when they are
					// equal; changing the number after the code was sent is rejected.
					if (!s_mobile.endsWith(s_mobile1)) {
						MyToast("验证手机号与需要申请的忘记密码的手机号不相符");
					} else {
						if (ed_pwd.getText().toString().trim().length() < 1) {
							MyToast("请输入密码");
						} else if (ed_pwd.getText().toString().trim().length() < 6 || ed_pwd.getText().toString().trim().length() > 16) {
							MyToast("密码为6-16位字母或数字");
						} else {
							if (ed_sure.getText().toString().trim().length() < 1) {
								MyToast("请再次输入密码");
							} else {
								// Compares the trimmed password with its trimmed repeat.
								if (!TextUtils.equals(ed_sure.getText().toString().trim(), ed_pwd.getText().toString().trim())) {
									MyToast("两次输入的密码不正确");
								} else {
									UpdataMiMa();

								}
							}

						}
					}
				}
			}
			break;
		case R.id.tv_to_login:
			startActivity(new Intent(this, Activity_Login.class));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Without network it only shows a toast; otherwise it shows a modal loading dialog that each
	 * response branch closes.
	 */
	void UpdataMiMa() {
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(this);
			StringRequest stringRequest = new StringRequest(Method.POST, URLManager.ForgetMyPassWord, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					ResultManager manager = new ResultManager(response);
					Log.i("test", manager.toString());
					// Flag 1 returns to login; -1 and 0 show a network error or the server's
					// message and leave the form filled for another try.
					if (manager.getFlag() == 1) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						MyToast("设置成功");
						startActivity(new Intent(Activity_ForgetPwd.this, Activity_Login.class));
						finish();
					} else if (manager.getFlag() == -1) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						Toast.makeText(Activity_ForgetPwd.this, "网络错误", Toast.LENGTH_SHORT).show();
					} else if (manager.getFlag() == 0) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						Toast.makeText(Activity_ForgetPwd.this, manager.getMsg(), Toast.LENGTH_SHORT).show();
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					Toast.makeText(Activity_ForgetPwd.this, "网络长时间未响应,请检查网路", Toast.LENGTH_SHORT).show();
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

	/**
	 * Builds a JSON-like string with unquoted keys from the MD5 hash of the trimmed password and
	 * the trimmed number, e.g. {s_password:"<hash>",s_mobile:"12345678901"}, then encrypts it; it
	 * also stores both values in the fields.
	 */
	String getPostData() {
		s_password = ed_pwd.getText().toString().trim();
		s_password = MD5Manager.getMd5Code(s_password);
		s_mobile = ed_phone.getText().toString().trim();
		String data = "{s_password:\"" + s_password + "\",s_mobile:\"" + s_mobile + "\"}";
		try {
			data = EncryPtionManager.encry(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Draws four independent digits 0-9 from SecureRandom and joins them as text, so leading zeros
	 * survive: draws 0,7,3,9 give "0739".
	 */
	private String getCheckCode() {
		String checkCode = "4538";

		try {
			SecureRandom random = new SecureRandom();
			int digit1 = random.nextInt(10);
			int digit2 = random.nextInt(10);
			int digit3 = random.nextInt(10);
			int digit4 = random.nextInt(10);
			checkCode = digit1 + "" + digit2 + "" + digit3 + "" + digit4;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return checkCode;
	}

	/**
	 * A short toast centred on screen, used for every validation message.
	 */
	void MyToast(String msg) {
		Toast toast = Toast.makeText(Activity_ForgetPwd.this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
