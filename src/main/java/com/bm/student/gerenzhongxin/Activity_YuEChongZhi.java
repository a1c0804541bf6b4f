/*
 * Shows a balance top-up screen where the student picks one of three amounts and a payment
 * channel, then starts an Alipay or WeChat payment. On creation MyStatus posts the encrypted
 * student id to the status endpoint and stores the returned type in status, and the recharge
 * button refuses to go on while status is still -1. The chosen amount code and channel live in
 * r_amount and r_source, which getUPOrderPostData reads to build the encrypted order payload. For
 * Alipay the outcome comes back through mHandler, and a success code calls CZ, which posts the
 * same payload to the top-up endpoint and closes the screen when the server reports success.
 */
package com.bm.student.gerenzhongxin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.bm.student.pay.zfb.PayResult;
import com.bm.student.pay.zfb.ZFBPay;
import com.bm.student.uitl.StudentInfoManager;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.bm.student.uitl.wxpay;
import com.bm.student.wxapi.WeChatData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 余额充值界面
 * 
 */
public class Activity_YuEChongZhi extends Activity implements View.OnClickListener {
	private static final String TAG = "Activity_YuEChongZhi";
	private ImageView im_back;// 返回按钮
	// 支付部分
	private RadioButton rb_wx, rb_zfb, rb_yl;// 微信支付，支付宝支付，银联
	/**
	 * These three are kept mutually exclusive by hand in onClick, and each selection stores a code
	 * rather than the amount itself.
	 */
	private RadioButton rb_200, rb_500, rb_1000; // 200，500，1000
	private LinearLayout ll_ljcz;// 立即充值
	private FrameLayout fl_1;
	/**
	 * Message codes that mHandler switches on; a SDK_PAY_FLAG message carries the Alipay result
	 * string in msg.obj.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Static reference to the live instance, assigned in init.
	 */
	public static Activity yuEActivity;
	/**
	 * Account type from MyStatus; it stays -1 until a successful response is parsed, and while it
	 * is -1 the recharge button only shows an error toast.
	 */
	private int status = -1;
	/**
	 * Channel label sent as r_source in the order payload; the three channel buttons overwrite it.
	 */
	private String r_source = "微信支付";
	private int s_id;
	private String s_mobile;
	/**
	 * Amount code, not money: "1", "2" and "3" become 200, 500 and 1000 only where a payment is
	 * started.
	 */
	private String r_amount = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		// Adds this screen to the application's shared activities list.
		app.activities.add(this);
		getActionBar().hide();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_yu_e);
		// findViews must fill the view fields before init starts MyStatus and before listeners
		// attaches handlers to them.
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		rb_wx = (RadioButton) findViewById(R.id.rb_wx);
		rb_zfb = (RadioButton) findViewById(R.id.rb_zfb);
		rb_yl = (RadioButton) findViewById(R.id.rb_yl);
		rb_200 = (RadioButton) findViewById(R.id.rb_200);
		rb_500 = (RadioButton) findViewById(R.id.rb_500);
		rb_1000 = (RadioButton) findViewById(R.id.rb_1000);
		ll_ljcz = (LinearLayout) findViewById(R.id.ll_ljcz);
		fl_1 = (FrameLayout) findViewById(R.id.fl_1);

		fl_1.setVisibility(View.VISIBLE);
	}

	void init() {
		yuEActivity = this;
		// 网络请求
		MyStatus();
	}

	void listeners() {
		im_back.setOnClickListener(this);
		rb_wx.setOnClickListener(this);
		rb_zfb.setOnClickListener(this);
		rb_yl.setOnClickListener(this);
		rb_200.setOnClickListener(this);
		rb_500.setOnClickListener(this);
		rb_1000.setOnClickListener(this);
		ll_ljcz.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		// 选择充的钱
		case R.id.rb_200:
			// Each amount click checks its own button, clears the other two and records its code,
			// so one amount button stays checked.
			rb_200.setChecked(true);
			rb_500.setChecked(false);
			rb_1000.setChecked(false);
			r_amount = "1";
			break;
		case R.id.rb_500:
			rb_200.setChecked(false);
			rb_500.setChecked(true);
			rb_1000.setChecked(false);
			r_amount = "2";
			break;
		case R.id.rb_1000:
			rb_200.setChecked(false);
			rb_500.setChecked(false);
			rb_1000.setChecked(true);
			r_amount = "3";
			break;
		// 选择支付方式
		case R.id.rb_wx:
			// Channel clicks follow the same pattern and also store the channel label sent in the
			// order payload.
			rb_wx.setChecked(true);
			rb_zfb.setChecked(false);
			rb_yl.setChecked(false);
			r_source = "微信支付";
			break;
		case R.id.rb_zfb:
			rb_wx.setChecked(false);
			rb_zfb.setChecked(true);
			rb_yl.setChecked(false);
			r_source = "支付宝支付";
			break;
		case R.id.rb_yl:
			rb_wx.setChecked(false);
			rb_zfb.setChecked(false);
			rb_yl.setChecked(true);
			r_source = "银联";
			break;
		// 立即充值
		case R.id.ll_ljcz:
			// status is still -1 when MyStatus failed, had no network or has not yet answered, so
			// no payment starts. A toast duration of 0 is Toast.LENGTH_SHORT.
			if (status == -1) {
				Toast.makeText(getApplicationContext(), "你的账户存在异常", 0).show();
			} else {
				// 支付宝充值
				if (rb_zfb.isChecked()) {
					int money = 0 ;
					if (r_amount.equals("1")) {
						money = 200 ;
					}else if (r_amount.equals("2")){
						money = 500 ;
					}else if (r_amount.equals("3")) {
						money = 1000 ;
					}
					// Alipay gets the plain amount as text: code "2" gives money 500 and
					// trade_price "500". A code outside the three leaves 0.
					trade_price = money + "" ;
					ZFBPay.pay(this, this, mHandler, trade_name, trade_info,trade_price);
				}
				// 微信充值
				else if (rb_wx.isChecked()) {
					// WeChat gets the encrypted order payload, a body text and the amount times
					// 100: code "3" gives 1000 * 100 = 100000, stored as "100000".
					String handleData = getUPOrderPostData();
					WeChatData._data = handleData;
					WeChatData._wey = 2;
					WeChatData._body = "示例培训余额充值";
					int money = 0 ;
					if (r_amount.equals("1")) {
						money = 200 * 100 ;
					}else if (r_amount.equals("2")){
						money = 500 * 100;
					}else if (r_amount.equals("3")) {
						money = 1000 * 100;
					}
					WeChatData._cash = money + "";
					new wxpay(this).dopay();
				}
				// 银联充值
				else if (rb_yl.isChecked()) {
					Toast.makeText(getApplicationContext(), "银联支付", 0).show();
				}
				// 默认
				else {
					// Reached only when none of the three channel buttons is checked.
					Toast.makeText(getApplicationContext(), "请选择支付方式", 0)
							.show();
				}
			}
			break;
		default:
			break;
		}
	}

	// 充值请求数据
	String getUPOrderPostData() {
		// Reads the student id and mobile again on each call, so the payload follows the current
		// login.
		s_id = StudentInfoManager.getS_id(this);
		s_mobile = StudentInfoManager.getS_mobile(this);
		// Builds a JSON-like string with unquoted keys, such as
		// {s_id:"12",r_source:"银联",...,r_amount:"2"}. r_amount carries the code, not the money.
		String data = "{s_id:\"" + s_id + "\",r_source:\"" + r_source
				+ "\",s_mobile:\"" + s_mobile + "\",r_amount:\"" + r_amount
				+ "\"}";

		// 信息加密
		try {
			Log.e("TAG", data);
			// The encrypted text replaces the plain string and is what callers send as the data
			// parameter.
			data = EncryPtionManager.encry(data);
			Log.e("TAG", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	// 修改账户余额
	public void CZ() {
		// 有网络、无网络
		// 有网络
		if (NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			// 加载框
			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);// 点击加载框以外的区域不关闭
			dialog.show();
			// post方法请求数据
			RequestQueue requestQueue01 = App
					.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, URLManager.TopUp,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager resultManager = new ResultManager(
									response);
							Log.i(TAG, resultManager.toString());
							// Flag 1 shows the server's message and closes the screen. Flag -1
							// shows a fixed network error, and flag 0 shows the server's message.
							if (resultManager.getFlag() == 1) {
								// 成功
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(getApplicationContext(),
										resultManager.getMsg(), 0).show();
								finish();
							} else if (resultManager.getFlag() == -1) {
								// 网络错误
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(getApplicationContext(), "网络错误",
										0).show();
							} else if (resultManager.getFlag() == 0) {
								// 失败，提示错误信息
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(getApplicationContext(),
										resultManager.getMsg(), 0).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A Volley failure such as a timeout or an HTTP error closes the
							// dialog and shows a no-response toast.
							Log.i(TAG, error.toString());
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(getApplicationContext(), "网络未响应",
									0).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// Volley calls getParams when it builds the request body, so the payload is
					// rebuilt from r_source and r_amount as they stand at send time.
					map.put("data", getUPOrderPostData());
					return map;
				}
			};
			requestQueue01.add(stringRequest);
		} else {
			Toast.makeText(getApplicationContext(), "无网络连接", 0).show();
		}

	}

	// 获取账户状态
	void MyStatus() {
		// 有网络、无网络
		// 有网络
		if (NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			// 加载框
			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);// 点击加载框以外的区域不关闭
			dialog.show();
			// post方法请求数据
			RequestQueue requestQueue01 = App
					.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, URLManager.StudentStatus,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager resultManager = new ResultManager(
									response);
							if (resultManager.getFlag() == 1) {
								// 成功
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								// The response data is parsed into a generic map to pull out the
								// type field.
								Map<String, Object> map = new HashMap<String, Object>();
								Gson gson = new Gson();
								map = gson
										.fromJson(
												resultManager.getData(),
												new TypeToken<Map<String, Object>>() {
												}.getType());

								// Gson turns any JSON number in an Object-valued map into a
								// Double, so type arrives as, say, 2.0 and is narrowed to 2.
								double dstatus = (Double) map.get("type");
								int status01 = (int) dstatus;
								String statusStr = status01 + "";
								if (statusStr != null) {
									try {
										// The int is turned into a String and parsed back, so
										// status ends up equal to status01.
										status = Integer.parseInt(statusStr);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
							} else if (resultManager.getFlag() == -1) {
								// 网络错误
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_YuEChongZhi.this,
										"网络错误", 0).show();
							} else if (resultManager.getFlag() == 0) {
								// 失败
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_YuEChongZhi.this,
										"网络错误", 0).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_YuEChongZhi.this, "网络未响应",
									0).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// The status query sends only the encrypted student id, built by getPost.
					map.put("data", getPost());
					return map;
				}
			};
			requestQueue01.add(stringRequest);
		} else {
			Toast.makeText(getApplicationContext(), "无网络连接", 0).show();
		}
	}

	String getPost() {
		int s_id = StudentInfoManager.getS_id(this);
		// Produces a payload like {s_id:"12"}, using the same unquoted-key format as the order
		// payload.
		String data = "{s_id:\"" + s_id + "\"}";

		// 信息加密
		try {
			Log.e(TAG, data);
			// Encrypted the same way as the order payload before it is returned.
			data = EncryPtionManager.encry(data);
			Log.e(TAG, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	// 支付宝支付部分
	private String trade_name = "示例平台充值";
	private String trade_info = "示例平台充值";
	/**
	 * Default price. The Alipay branch of onClick overwrites it before each ZFBPay.pay call.
	 */
	private String trade_price = "0.01";

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the string in msg.obj, and only its status code decides between
				// CZ, the pending toast and the failure toast.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 充值成功，修改账户余额
					CZ();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000” 代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(Activity_YuEChongZhi.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 支付宝支付失败
						Toast.makeText(Activity_YuEChongZhi.this, "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// Messages with SDK_CHECK_FLAG just show msg.obj as text in a toast.
				Toast.makeText(Activity_YuEChongZhi.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
}
