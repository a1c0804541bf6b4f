/*
 * Lets the signed-in student change their password. The submit button checks the three fields in
 * order and, if all pass, `UpdataMiMa` posts the student id and the MD5 hashes of the old and new
 * passwords. These travel as one encrypted JSON-like string in the form field "data". The server's
 * flag then decides whether to finish the screen or show an error. `onCreate` must run `findViews`
 * before `listeners`, because the listeners attach to the views that `findViews` looks up.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bm.student.netUitil.MD5Manager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.StudentInfoManager;
import com.bm.student.uitl.encry.EncryPtionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * @说明: 修改密码
 * 
 */
public class Activity_XiuGaiMiMa extends Activity implements OnClickListener {

	private EditText ed_oldpwd, ed_newpwd, ed_repwd;
	private Button btn_edit;
	/**
	 * Filled in only when `getPostData` runs, and then hold the MD5 hashes rather than the typed
	 * text.
	 */
	private String old_password, new_password;
	private int s_id;
	private ImageView im_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		App app = (App) getApplication();
		// Adds this activity to the application-wide list kept on `App`.
		app.activities.add(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_xiugaimima);
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		ed_oldpwd = (EditText) findViewById(R.id.ed_oldpwd);
		ed_newpwd = (EditText) findViewById(R.id.ed_newpwd);
		ed_repwd = (EditText) findViewById(R.id.ed_repwd);
		btn_edit = (Button) findViewById(R.id.btn_edit);
	}

	void init() {
	}

	void listeners() {
		im_back.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.btn_edit:
			// Checks run top to bottom and only the first failing one shows a centered toast, all
			// on trimmed text. For example, a new password "abc12" passes the empty check but
			// fails the length check, since 5 is below 6.
			if (ed_oldpwd.getText().toString().trim().length() < 1) {
				MyToast("请输入原密码");
			} else if (ed_newpwd.getText().toString().trim().length() < 1) {
				MyToast("请输入新密码");
			} else if (ed_newpwd.getText().toString().trim().length() < 6 || ed_newpwd.getText().toString().trim().length() > 16) {
				MyToast("新密码为6-16位字母或数字");
			}else if (ed_repwd.getText().toString().trim().length() < 1) {
				MyToast("请再次输入支付密码");
			} else if (!TextUtils.equals(ed_repwd.getText().toString().trim(), ed_newpwd.getText().toString().trim())) {
				MyToast("两次输入的密码不正确");
			} else {
				UpdataMiMa();
			}

			break;

		default:
			break;
		}
	}

	void UpdataMiMa() {
		// With no network only a toast is shown, and no dialog or request is created.
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// The loading dialog can't be dismissed by touching outside it, so each handled
			// response branch and the error listener cancel it themselves.
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue mRequestQueue = App.getRequestQueue(this);
			StringRequest stringRequest = new StringRequest(Method.POST, URLManager.UpdateMyPassWord, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					ResultManager result = new ResultManager(response);
					Log.i("test", result.toString());
					// Flag 1 is success and closes the screen, -1 shows a generic network error,
					// and 0 shows the message the server returned.
					if (result.getFlag() == 1) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						MyToast("设置成功");
						finish();
					} else if (result.getFlag() == -1) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						Toast.makeText(Activity_XiuGaiMiMa.this, "网络错误", Toast.LENGTH_SHORT).show();
					} else if (result.getFlag() == 0) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						Toast.makeText(Activity_XiuGaiMiMa.this, result.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					Toast.makeText(Activity_XiuGaiMiMa.this, "网络长时间未响应,请检查网路", Toast.LENGTH_SHORT).show();

				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getPostData());
					return map;
				}
			};
			mRequestQueue.add(stringRequest);
		}

	}

	String getPostData() {
		// Trimming before hashing matches the trimmed text that the validation checked.
		old_password = ed_oldpwd.getText().toString().trim();
		old_password = MD5Manager.getMd5Code(old_password);
		s_id = StudentInfoManager.getS_id(this);
		new_password = ed_newpwd.getText().toString().trim();
		new_password = MD5Manager.getMd5Code(new_password);

		// Keys are unquoted and values are concatenated directly, so with s_id 42 the result is
		// {old_password:"<hash>",s_id:"42",new_password:"<hash>"}.
		String data = "{old_password:\"" + old_password + "\"," + "s_id:\"" + s_id + "\"" + "," + "new_password:\"" + new_password + "\"}";
		try {
			// If encryption throws, the stack trace is printed and the unencrypted string is
			// returned instead.
			data = EncryPtionManager.encry(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Centers the toast on screen, unlike the plain toasts used for network results.
	 */
	void MyToast(String str) {
		Toast toast = Toast.makeText(Activity_XiuGaiMiMa.this, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
