/*
 * Shows the student's account balance and opens the wallet's other screens. Each time the activity
 * resumes it fetches the balance again. It shows a loading dialog and queues a Volley POST whose
 * single "data" form field holds the encrypted student id from getPost. The response listener then
 * reads the ResultManager flag and either fills tv_myMoney or shows a toast. onClick maps each
 * tapped row to the screen it opens, and the "can't withdraw" text opens Activity_Web with page id
 * 1.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.StudentInfoManager;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 *钱包
 * 
 */
public class Activity_Wallet extends Activity implements
		View.OnClickListener {
	private TextView tv_myMoney;
	private TextView tv_cant;
	private LinearLayout ll_yuechongzhi;
	private LinearLayout ll_youhuiquan;
	private LinearLayout ll_wodeyinghangka;
	private LinearLayout ll_setzhifumima;
	private LinearLayout ll_congzhijilu;

	private ImageView im_back;// 返回
	private final static String TAG = "Activity_Wallet";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		App app = (App) getApplication();
		app.activities.add(this);
		// getActionBar must return an action bar for this call to work, so the activity's theme
		// has to provide one.
		getActionBar().hide();
		setContentView(R.layout.activity_wallet);
		findViews();
		// Listeners are attached after findViews because listeners reads the view fields that
		// findViews fills.
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		tv_myMoney = (TextView) findViewById(R.id.tv_myMoney);
		tv_cant = (TextView) findViewById(R.id.tv_cant);
		ll_yuechongzhi = (LinearLayout) findViewById(R.id.ll_yuechongzhi);
		ll_youhuiquan = (LinearLayout) findViewById(R.id.ll_youhuiquan);
		ll_wodeyinghangka = (LinearLayout) findViewById(R.id.ll_wodeyinghangka);
		ll_setzhifumima = (LinearLayout) findViewById(R.id.ll_setzhifumima);
		ll_congzhijilu = (LinearLayout) findViewById(R.id.ll_congzhijilu);
	}

	@Override
	protected void onResume() {
		// The balance is requested in onResume rather than onCreate, so coming back from any of
		// the opened screens requests it again.
		init();
		super.onResume();
	}

	void init() {
		GetMyMoney();
	}

	void listeners() {
		im_back.setOnClickListener(this);
		tv_cant.setOnClickListener(this);
		ll_yuechongzhi.setOnClickListener(this);
		ll_youhuiquan.setOnClickListener(this);
		ll_wodeyinghangka.setOnClickListener(this);
		ll_setzhifumima.setOnClickListener(this);
		ll_congzhijilu.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.im_back:// 返回
			finish();
			break;
		case R.id.tv_cant:// 不能提现
			Intent intent2 = new Intent(this, Activity_Web.class);
			// Activity_Web appends n_id 1 to its base URL to pick the page, and title becomes its
			// header text.
			intent2.putExtra("n_id", 1);
			intent2.putExtra("title", "不能提现");
			startActivity(intent2);
			break;
		case R.id.ll_yuechongzhi:
			startActivity(new Intent(this, Activity_YuEChongZhi.class));
			break;
		case R.id.ll_youhuiquan:
			startActivity(new Intent(this, Activity_WoDeYouHuiQuan.class));
			break;
		case R.id.ll_wodeyinghangka:// 我的银行卡
			break;
		case R.id.ll_setzhifumima:// 设置支付密码
			startActivity(new Intent(this, Activity_SetZhiFuMiMa.class));
			break;
		case R.id.ll_congzhijilu:// 充值记录
			startActivity(new Intent(this, Activity_CongZhiJiLu.class));
			break;
		}
	}

	/**
	 * 获取我的余额
	 */
	void GetMyMoney() {
		// With no network, only a toast is shown, and no dialog or request is created.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
		} else {
			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			// The dialog stays up until the error listener or the branch for flag 1, 0 or -1
			// cancels it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(this
					.getApplicationContext());

			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.MyMoney, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							ResultManager result = new ResultManager(response);
							Log.i(TAG, result.toString());
							Log.i(TAG, result.getData());
							String money = "";
							// Flag 1 means data holds a JSON object whose money entry is shown
							// with the yuan suffix, so money "12.50" displays as "12.50元".
							if (result.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Map<String, Object> map = new HashMap<String, Object>();
								Gson gson = new Gson();
								// Gson parses data into a generic map, so only the money key is
								// read and any other keys are ignored.
								map = gson
										.fromJson(
												result.getData(),
												new TypeToken<Map<String, Object>>() {
												}.getType());
								money = (String) map.get("money");
								tv_myMoney.setText(new StringBuilder(String.valueOf(money))
										.append("元").toString());
							} else if (result.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_Wallet.this, "网络错误",
										Toast.LENGTH_SHORT).show();
							} else if (result.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								// Flag 0 leaves the balance text as it was and only reports a zero
								// balance.
								Toast.makeText(Activity_Wallet.this, "余额为0",
										Toast.LENGTH_SHORT).show();
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Volley calls this for transport failures such as timeouts or HTTP
							// errors, separately from the flag results the server sends.
							Log.e(TAG, error + "");
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_Wallet.this, "网络未响应",
									Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> p = new HashMap<String, String>();
					// Volley calls getParams while building the POST body, so getPost runs at send
					// time and reads the student id stored then.
					p.put("data", getPost());

					return p;
				}
			};
			requestQueue.add(stringRequest);
		}

	}

	/**
	 * Builds the value of the request's data field from the stored student id.
	 */
	String getPost() {
		String post = "";
		int s_id = StudentInfoManager.getS_id(this);
		// The payload is built by hand, so s_id 42 gives the string {s_id:"42"} before encryption.
		post = "{s_id:\"" + s_id + "\"}";
		try {
			Log.e(TAG, post);
			post = EncryPtionManager.encry(post);
			Log.e(TAG, post);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return post;

	}
}
