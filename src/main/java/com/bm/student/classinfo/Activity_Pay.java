/*
 * Drives the payment screen for one order. It takes the order figures from the launching Intent,
 * asks the server for the student's status and subsidy, then for the platform balance, and lets
 * the user pay with the balance, with a third-party channel, or with both. onCreate runs
 * findViews, init and listeners in that order; init starts the status request, whose response
 * lowers o_cash by the subsidy, sets status and chains into GetMyMoney, which fills myMoney and
 * reveals the balance row. The pay button reads price, myMoney, status and the radio buttons, then
 * either opens PayDialog for the balance password or hands the amount to ZFBPay or wxpay. The
 * fields o_paytype, o_actual, o_cash and s_pay_password are shared state that getUPOrderPostData
 * serialises, so they must be set before it runs; updataDD posts that data and opens the order
 * list on success.
 */
package com.bm.student.classinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.bm.student.gerenzhongxin.ActivityMyDingDan;
import com.bm.student.gerenzhongxin.Activity_SetZhiFuMiMa;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.MD5Manager;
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
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class Activity_Pay extends Activity implements View.OnClickListener {

	//-------------------------------
	// 活动实例
	public static Activity activity;

	// 日志标签
	private static final String TAG = Activity_Pay.class.getName();

	// 控件
	private ImageView im_back;

	// 微信支付
	private RadioButton rb_wx;
	// 支付宝支付
	private RadioButton rb_zfb;
	// 银联支付
	private RadioButton rb_yl;

	// 应付金额
	private TextView tv_yfje;
	// 订单号
	private TextView tv_ddh;

	// 应付总价
	private TextView tv_zongjia;

	// 优惠
	private TextView tv_yh;

	// 补贴
	private TextView tv_bt;
	
	// 优惠布局
	private LinearLayout ll_yh;
	
	// 补贴布局
	private LinearLayout ll_bt;

	// 用户余额
	private float myMoney;

	// 确定支付
	private LinearLayout ll_ljzf;

	// 用户状态
	private int status = -1;

	// 可用余额布局
	private FrameLayout fl_1;

	// 用户平台可用余额
	private TextView tv_myMoney;

	// 是否使用平台余额支付选择框
	private CheckBox cb_pt;

	// 等待进度框
	private LoadDialog dialog;

	// 从上一界面获取的数据
	// 本地流水号
	private String o_code;
	// 总价
	private float o_price;
	// 优惠
	private float o_ticket;
	// 待支付
	private float o_cash;
	// 已支付
	private float o_actual;
	// 支付方式
	private String o_paytype;
	// 本地订单号
	private int o_id;

	// 补贴数据
	private String subsidy;

	// 订单类型
	private int type;

	// 优惠卷id
	private int ticked_id;

	// 最终付款
	private float price;

	// 用户输入的支付密码(MD5)，随余额支付交服务器核对
	private String s_pay_password = "";

	//-------------------------------
	// Handler消息类型
	public static final int SDK_PAY_FLAG = 1;
	/**
	 * Message codes for mHandler: SDK_PAY_FLAG messages carry the raw result string that PayResult
	 * parses, and SDK_CHECK_FLAG messages carry an object that is only shown in a toast.
	 */
	public static final int SDK_CHECK_FLAG = 2;
	// 支付宝支付时的订单名和描述
	private String trade_name;
	/**
	 * Read from the Intent in init and passed unchanged to ZFBPay.pay as the order name and
	 * description.
	 */
	private String trade_info;
	// 支付宝支付时的支付金额
	private String trade_price = "0.01";

	/**
	 * Created during field initialisation on the UI thread, so the no-argument Handler binds to
	 * the main Looper, and the toasts and updataDD it triggers run on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String strRet = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(strRet, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(Activity_Pay.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// Only this success code reports the order to the server; the pending and
					// failure branches leave the order fields untouched and the screen open.
					updataDD();
				} else if (TextUtils.equals(strRet, "8000")){
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					Toast.makeText(Activity_Pay.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
				}else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					Toast.makeText(Activity_Pay.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(Activity_Pay.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		// 隐藏ActionBar
		getActionBar().hide();
		// 初始化布局
		setContentView(R.layout.activity_zhifu);
		// 控件
		findViews();
		// 初始化
		init();
		// 监听器
		listeners();

		// Set last, so the static field points at this instance only once its views, Intent data
		// and listeners are ready.
		activity = this;
	}

	void findViews() {
		// 返回按钮
		im_back = (ImageView) findViewById(R.id.im_back);
		// 订单代码
		tv_ddh = (TextView) findViewById(R.id.tv_ddh);
		// 应付金额
		tv_yfje = (TextView) findViewById(R.id.tv_yfje);
		// 总金额
		tv_zongjia = (TextView) findViewById(R.id.tv_zongjia);
		// 用户可用余额
		tv_myMoney = (TextView) findViewById(R.id.tv_myMoney);
		// 优惠
		tv_yh = (TextView) findViewById(R.id.tv_yh);
		// 补贴
		tv_bt = (TextView) findViewById(R.id.tv_bt);
		ll_yh = (LinearLayout) findViewById(R.id.ll_yh);
		ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
		// fl_1 wraps the balance checkbox and amount; it starts invisible and GetMyMoney reveals
		// it once the balance request answers.
		fl_1 = (FrameLayout) findViewById(R.id.fl_1);
		// 是否使用平台余额支付选择框
		cb_pt = (CheckBox) findViewById(R.id.cb_pt);
		// 微信支付
		rb_wx = (RadioButton) findViewById(R.id.rb_wx);
		// 支付宝支付
		rb_zfb = (RadioButton) findViewById(R.id.rb_zfb);
		// 银联支付
		rb_yl = (RadioButton) findViewById(R.id.rb_yl);
		// 立即支付
		ll_ljzf = (LinearLayout) findViewById(R.id.ll_ljzf);
		// 隐藏平台余额显示选项
		fl_1.setVisibility(View.INVISIBLE);
	}

	/**
	 * MyStatus is called before the Intent extras are read, but Volley delivers its response later
	 * on the main thread, so by then o_cash already holds the Intent value and the subsidy is
	 * subtracted from it; without network no subsidy is applied.
	 */
	void init() {
		// 获取用户状态
		MyStatus();
		// 获取intent
		Intent intent = getIntent();
		// Missing extras fall back to 0, or null for o_code, so a screen opened without them shows
		// zero amounts.
		try {
			type = intent.getIntExtra("type", 0);
			o_id = intent.getIntExtra("o_id", 0);
			o_code = intent.getStringExtra("o_code");
			o_cash = intent.getFloatExtra("o_cash", 0);
			o_price = intent.getFloatExtra("o_price", 0);
			o_ticket = intent.getFloatExtra("o_ticket", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 最终支付的钱
		price = o_cash;

		// Amounts are shown through float concatenation, so 100 appears as "￥100.0".
		tv_ddh.setText(o_code);
		tv_yfje.setText("￥" + o_cash);
		tv_zongjia.setText("￥" + o_price);

		trade_name = intent.getStringExtra("trade_name");
		trade_info = intent.getStringExtra("trade_info");

		tv_yh.setText("￥" + o_ticket);
		// Placeholder until the status response supplies the real subsidy text.
		tv_bt.setText("0");
	}

	// 监听器
	void listeners() {
		// Only these five views react to clicks; cb_pt is read when the pay button is tapped
		// rather than listened to.
		im_back.setOnClickListener(this);
		rb_wx.setOnClickListener(this);
		rb_zfb.setOnClickListener(this);
		rb_yl.setOnClickListener(this);
		ll_ljzf.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		// Each radio case clears the other two, keeping exactly one channel checked whatever the
		// layout does.
		case R.id.rb_wx:
			rb_wx.setChecked(true);
			rb_zfb.setChecked(false);
			rb_yl.setChecked(false);
			break;
		case R.id.rb_zfb:
			rb_wx.setChecked(false);
			rb_zfb.setChecked(true);
			rb_yl.setChecked(false);
			break;
		case R.id.rb_yl:
			rb_wx.setChecked(false);
			rb_zfb.setChecked(false);
			rb_yl.setChecked(true);
			break;
		case R.id.ll_ljzf:
			// status stays -1 until the status response parses a type, so paying is refused while
			// that request is pending, after it fails, or when there was no network.
			if (status == -1) {
				Toast.makeText(this, "你的账户异常，请联系客服", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The local PayDialog named dialog shadows the LoadDialog field of the same name
				// inside this branch, and it is created even when the password prompt is shown
				// instead.
				if (cb_pt.isChecked()) {
					// 弹出对话框
					PayDialog dialog = new PayDialog(Activity_Pay.this);
					// 判断是否设置支付密码
					String Mypwd = StudentInfoManager
							.getS_pay_password(Activity_Pay.this);
					// An empty stored password means none was set, so the user is offered
					// Activity_SetZhiFuMiMa; choosing cancel unticks cb_pt so the next tap takes
					// the non-balance path.
					if (Mypwd == null || Mypwd.length() < 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Activity_Pay.this);
						builder.setTitle("提示")
								.setMessage("您还未设置平台密码是否立即设置")
								.setPositiveButton("设置",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														Activity_Pay.this,
														Activity_SetZhiFuMiMa.class);
												startActivity(intent);
											}
										})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 取消打钩
												cb_pt.setChecked(false);
											}
										});
						builder.show();
					} else {
						// The password dialog opens when the balance covers the whole price, or
						// when ZFBPay or wxpay is chosen to pay the rest; for example price 80
						// with myMoney 30 passes only with one of those two checked.
						if (price <= myMoney || rb_wx.isChecked()
								|| rb_zfb.isChecked()) {
							dialog.setTitle("请输入平台支付密码");
							dialog.show();
						} else {
							Toast.makeText(Activity_Pay.this, "余额不足，请选择一种其他支付方式",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// Without the balance the whole price goes to the chosen channel: o_actual is
					// 0 and o_cash equals price, which is what getUPOrderPostData later sends.
					if (rb_zfb.isChecked()) {
						o_paytype = "支付宝";
						o_actual = 0;
						// Reassigning o_cash matters on a repeat tap, because PayDialog may
						// already have lowered it to 0 or to the remainder.
						o_cash = price;
						trade_price = price + "";
						ZFBPay.pay(Activity_Pay.this, Activity_Pay.this,
								mHandler, trade_name, trade_info, trade_price);
					}
					if (rb_wx.isChecked()) {
						o_paytype = "微信";
						o_actual = 0;
						o_cash = price;
						// ------------设置--------------------
						WeChatData._data = getUPOrderPostData();
						// The static WeChatData fields are filled before wxpay.dopay is called;
						// _data is built only after o_paytype, o_actual and o_cash are set, so it
						// carries this payment's values.
						WeChatData._type = type;
						WeChatData._wey = 1;
						// Converting to cents rounds the float: o_cash 80.5 gives
						// Math.round(8050.0) = 8050 and the string "8050", and 19.99f times 100
						// gives 1999 even if the product lands slightly below it.
						WeChatData._body = "星桥培训订单支付";
						// 金额换算为分
						WeChatData._cash = Math.round(o_cash * 100) + "";
						// ------------设置--------------------
						new wxpay(Activity_Pay.this).dopay();
					}
					if (rb_yl.isChecked()) {
						o_paytype = "银联支付";
						Toast.makeText(getApplicationContext(), "银联支付",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	// 更新订单
	public void updataDD() {
		// 上传后台
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
		} else {

			// A local LoadDialog blocks outside touches while the order is reported; flags 1, 0
			// and -1 and the error listener each close it.
			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App
					.getRequestQueue(getApplicationContext());
			// The reply is wrapped in ResultManager: flag 1 means the order was recorded, 0
			// carries a server message to show, and -1 is shown as a network error.
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.FirmOrderPaytURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager manager = new ResultManager(response);
							Log.i(TAG, manager.toString());
							if (manager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(getApplicationContext(),
										manager.getMsg(), Toast.LENGTH_SHORT)
										.show();
								// 进入我的订单
								Intent intent = new Intent(Activity_Pay.this,
										ActivityMyDingDan.class);
								// The order list opens on a status chosen by order type: type 1
								// passes status 2, type 2 passes status 7, and any other type
								// passes no status extra.
								switch (type) {
								case 1:
									intent.putExtra("status", 2);
									break;
								case 2:
									intent.putExtra("status", 7);
									break;
								default:
									break;
								}
								startActivity(intent);
								// Finishing removes the pay screen, so going back from the order
								// list does not return to it.
								finish();
							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(getApplicationContext(),
										"网络错误", Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(getApplicationContext(),
										manager.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i(TAG, error.toString());
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(getApplicationContext(), "网络未响应",
									Toast.LENGTH_SHORT).show();
						}
					}) {
				// Volley calls getParams when it builds the request body, so the encrypted order
				// data reflects the fields at send time, not at the moment updataDD was called.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getUPOrderPostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * 上传时的postData
	 */
	String getUPOrderPostData() {
		// Builds a JSON-like object with unquoted keys and every value quoted as text; for example
		// o_id 12 and o_cash 0 give o_id:"12" and o_cash:"0.0", and o_paytype reads "null" until a
		// branch assigns it.
		String data = "{o_id:\"" + o_id + "\",o_code:\"" + o_code
				+ "\",o_price:\"" + o_price + "\",o_cash:\"" + o_cash
				+ "\",o_actual:\"" + o_actual + "\",o_paytype:\"" + o_paytype
				+ "\",ticked_id:\"" + ticked_id + "\",s_pay_password:\""
				+ s_pay_password + "\"" + "}";
		// The encrypted text is what updataDD posts as the data parameter and what the wxpay path
		// stores in WeChatData._data.
		try {
			Log.e(TAG, data);
			data = EncryPtionManager.encry(data);
			Log.e(TAG, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	// 获取用户的可用余额并弹出支付选择
	void GetMyMoney() {
		// Called only from the status response when status is 1, so the dialog field already holds
		// the LoadDialog that MyStatus opened; every response flag and the error listener cancel
		// it.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
		} else {
			RequestQueue requestQueue = App
					.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.MyMoney, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager manager = new ResultManager(response);
							Log.e(TAG, manager.toString());
							Log.e(TAG, manager.getData());
							if (manager.getFlag() == 1) {

								dialog.cancel();

								Map<String, Object> map = new HashMap<String, Object>();
								Gson gson = new Gson();
								String data = manager.getData();
								// Gson reads the data object into a map, and money is cast to
								// String, so the code needs the server to send it as text such as
								// "35.5", which parses to 35.5f.
								map = gson.fromJson(
										data,
										new TypeToken<Map<String, Object>>() {
										}.getType());
								String money = (String) map.get("money");
								// An empty or absent money value leaves myMoney at its previous
								// value, which is 0 unless it was set before.
								if (money != null && money.length() > 0) {
									tv_myMoney.setText(money);
									try {
										myMoney = Float.parseFloat(money);
									} catch (NumberFormatException e) {
										myMoney = 0;
										e.printStackTrace();
									}
								}
								// ----------------------------------------------------------
								if (0 == myMoney) {
									// A zero balance hides the checkbox, so the balance path in
									// onClick cannot be chosen; flag 0 takes the same step after
									// forcing myMoney to 0.
									cb_pt.setVisibility(View.INVISIBLE);
								}
								// ---------------------------------------------------------
								fl_1.setVisibility(View.VISIBLE);
							} else if (manager.getFlag() == -1) {
								dialog.cancel();
								Toast.makeText(Activity_Pay.this, "网络错误",
										Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								dialog.cancel();
								Toast.makeText(Activity_Pay.this, "余额为0",
										Toast.LENGTH_SHORT).show();
								tv_myMoney.setText("0");
								myMoney = 0;
								// ----------------------------------------------------------
								if (0 == myMoney) {
									cb_pt.setVisibility(View.INVISIBLE);
								}
								// ---------------------------------------------------------
								fl_1.setVisibility(View.VISIBLE);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "" + error);
							dialog.cancel();
							Toast.makeText(Activity_Pay.this, "网络未响应",
									Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getPost());
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

	// 获取用户状态
	void MyStatus() {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
		} else {
			// Kept in the field because GetMyMoney closes this same dialog when the status request
			// chains into the balance request.
			dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App
					.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.StudentStatus, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager manager = new ResultManager(response);
							if (manager.getFlag() == 1) {
								try {
									// 判断用户状态
									Map<String, Object> map = new HashMap<String, Object>();
									Gson gson = new Gson();
									String data = manager.getData();
									map = gson
											.fromJson(
													data,
													new TypeToken<Map<String, Object>>() {
													}.getType());
									// Gson maps JSON numbers to Double, so type 1 arrives as 1.0
									// and becomes the string "1"; this local type shadows the int
									// field type, which keeps the order type.
									String type = new Double(
											(Double) map.get("type")).intValue()
											+ "";

									// 获得补贴(subsidy)
									Map<String, Object> btmap = (Map<String, Object>) map
											.get("bt");
									// 补贴
									subsidy = (String) btmap
											.get("config_describe");
									// 从待支付金额中扣除补贴
									float fsub = Float.parseFloat(subsidy);
									tv_bt.setText("￥" + subsidy);
									// Example: o_cash 100 from the Intent and config_describe "20"
									// leave o_cash at 80, and price is reset to 80 so both payment
									// paths use the subsidised amount.
									o_cash -= fsub;
									tv_yfje.setText("￥" + o_cash);
									price = o_cash;

									// 用户状态
									if (type != null) {
										try {
											status = Integer.parseInt(type);
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
									}

									// 状态为1时获取可用余额
									if (1 == status) {
										// Only status 1 continues to the balance request; any
										// other parsed status is still stored, so the pay button
										// works but the balance row stays hidden.
										GetMyMoney();
									} else {
										if (dialog.isShowing()) {
											dialog.cancel();
										}
										Toast.makeText(Activity_Pay.this, "账号异常",
												Toast.LENGTH_SHORT).show();
									}
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_Pay.this, "网络错误",
										Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_Pay.this, "网络错误",
										Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "" + error);
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_Pay.this, "网络未响应",
									Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getPost());
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * 获取post数据
	 */
	String getPost() {
		// Sends only the student id from StudentInfoManager, wrapped and encrypted the same way as
		// the order data; MyStatus and GetMyMoney both post it.
		int s_id = StudentInfoManager.getS_id(Activity_Pay.this);
		String data = "{s_id:\"" + s_id + "\"" + "}";
		try {
			Log.e(TAG, data);
			data = EncryPtionManager.encry(data);
			Log.e(TAG, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	// 正式支付：
	class PayDialog extends Dialog {

		// 控件
		// 输入支付密码
		private EditText ed_password;
		// 确定和取消按钮
		private Button btn_ok, btn_cancal;

		protected PayDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		public PayDialog(Context context, int theme) {
			super(context, theme);
		}

		public PayDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Views are looked up in onCreate, which Dialog runs on its first show, so these
			// listeners exist only after dialog.show() in the pay handler.
			setContentView(R.layout.dialog_password);
			// 找到控件
			ed_password = (EditText) findViewById(R.id.ed_password);
			btn_ok = (Button) findViewById(R.id.btn_ok);
			btn_cancal = (Button) findViewById(R.id.btn_cancal);
			// 监听器
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 1.输入的密码加密进行匹配
					String pwd = ed_password.getText().toString().trim();
					// The trimmed input is hashed with MD5Manager and compared with the stored
					// value, so an empty input is hashed too rather than rejected.
					pwd = MD5Manager.getMd5Code(pwd);
					// 获取用户密码
					String Mypwd = StudentInfoManager
							.getS_pay_password(Activity_Pay.this);
					// The dialog closes on both a match and a mismatch, so a wrong password needs
					// another tap on the pay button.
					if (TextUtils.equals(pwd, Mypwd)) {
						cancel();
						// 服务器也核对这个密码
						s_pay_password = pwd;
						// 2.用余额或余额不足来判断总支付金额
						if (price <= myMoney) {// 够用
							// Full balance: everything comes from the balance, nothing remains for
							// a channel, and the order is reported at once without ZFBPay or
							// wxpay.
							o_actual = price;
							o_cash = 0;
							// 支付方式
							o_paytype = "全额";
							// 上传后台
							updataDD();
						} else {
							o_actual = myMoney;
							// Example: price 80 and myMoney 30 give o_actual 30 and o_cash 50.0,
							// and trade_price becomes "50.0" for ZFBPay.
							o_cash = price - o_actual;
							trade_price = o_cash + "";
							// 支付方式
							if (rb_zfb.isChecked()) {
								o_paytype = "余额+支付宝";
								ZFBPay.pay(Activity_Pay.this, Activity_Pay.this,
										mHandler, trade_name, trade_info,
										trade_price);
							}
							// Repeats the setup from the pay button, but with o_paytype, o_actual
							// and o_cash already set to the split, so _data records the split and
							// _cash charges only the remainder, e.g. 50.0 becomes 5000 cents.
							if (rb_wx.isChecked()) {
								o_paytype = "余额+微信";
								// ------------设置--------------------
								WeChatData._data = getUPOrderPostData();
								WeChatData._type = type;
								WeChatData._wey = 1;
								WeChatData._body = "星桥培训订单支付";
								// 金额换算为分
								WeChatData._cash = Math.round(o_cash * 100) + "";
								// ------------设置--------------------
								new wxpay(Activity_Pay.this).dopay();
							}
							if (rb_yl.isChecked()) {
								o_paytype = "余额+银联";
								Toast.makeText(getApplicationContext(),
										"银联支付", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						// 密码不匹配
						Toast.makeText(Activity_Pay.this, "密码错误",
								Toast.LENGTH_SHORT).show();
						cancel();
					}
				}
			});
			btn_cancal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes without changing any order field, so the screen stays as it was
					// before the pay tap.
					cancel();
				}
			});
		}

	}

}
