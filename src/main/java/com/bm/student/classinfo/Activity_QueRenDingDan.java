/*
 * Confirms a course order before payment. init reads the course map, class type, count and unit
 * price from the intent extras, and the logged-in student from the "user" preferences. It fills
 * the form and then asks the server for the student's coupons. Choosing a coupon opens a second
 * screen, whose ticket id and amount come back through onActivityResult. Submitting checks the
 * name and phone, works out the cash due as the total minus the coupon, asks for confirmation,
 * then putOrder posts an encrypted JSON body. On success the user goes on to payment or to the
 * order list, and this screen finishes either way; flag blocks a second submit until a failure
 * resets it.
 */
package com.bm.student.classinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.bm.student.gerenzhongxin.ActivityMyDingDan;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.SerializableMap;
import com.bm.student.uitl.StudentInfoManager;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// 确认订单
public class Activity_QueRenDingDan extends Activity implements
		View.OnClickListener {
	private ImageView im_back;
	private ImageView im_map;
	private LinearLayout ll_tjdd;// 提交订单
	/**
	 * Course data from the intent's SerializableMap; init reads keys such as c_name, c_x, c_y,
	 * t_id, c_id, c_address and t_mobile from it.
	 */
	private Map<String, String> map;// 传进来的map
	private LinearLayout ll_call;
	private LinearLayout ll_yh;// 优惠
	private TextView tv_yhnum;// 优惠券张数
	private TextView tv_yhsy;// 优惠券使用规则
	private TextView tv_cname;// 课程名字
	private TextView tv_classway;// 课程授课方式
	private TextView tv_danjia;// 课程单价
	private TextView tv_number;// 课程数量
	private TextView tv_address;// 课程地址
	private TextView tv_time;// 课程时间
	private TextView tv_zongjia;// 订单总价

	private EditText ed_name;// 订单姓名
	private EditText ed_phone;// 订单电话
	private EditText ed_node1;// 订单其他备注信息

	/**
	 * Stays 0, meaning no coupon, unless the coupon screen returns with BackYhq.
	 */
	private int ticket_id = 0;// 优惠券id
	private float ticket_money;// 优惠券省了金钱
	private float o_cash;// 实际支付
	/**
	 * Subtracted from o_price to get o_cash at submit time; stays 0 when no coupon is chosen.
	 */
	private float o_ticket;// 优惠券金额
	private String o_sname;// 订单的名字
	private String o_smobile;// 订单的手机号码
	private String o_note1;// 订单的备注信息
	private String o_coursetime = "";// 订单时间
	private float o_price;// 订单总金额
	private String o_type;
	private int s_id;// 学生id
	private int t_id;// 老师id
	private int c_id;// 课程id
	/**
	 * o_id is 0 and o_code is empty on the first post; both are then filled from the server's
	 * reply and passed to the payment screen.
	 */
	private int o_id;
	private String o_code;
	private int o_node;// 订单数量

	private float o_pricesingle;// 订单单价
	private String o_address;// 订单地址
	private String o_x;// 订单x坐标
	private String o_y;// 订单y坐标
	private String c_x = "";// 课程x坐标
	private String c_y = "";// 课程y坐标
	private String t_mobile;// 跳转电话
	private String o_visittype;
	private String trade_name;// 支付完成显示
	private String trade_info;// 支付完成显示
	private List<Map<String, String>> ylist;// 优惠券list

	/**
	 * 0 allows submitting. The confirm button increments it, and it goes back to 0 on no network,
	 * on server flag -1 or 0, and on a Volley error, so a successful order keeps it set.
	 */
	private int flag = 0;// 防重复提交标志位

	/**
	 * findViews must run before init, because init writes into the views; listeners are attached
	 * only after the data is in place.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_qrdd);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		im_map = (ImageView) findViewById(R.id.im_map);
		ll_tjdd = (LinearLayout) findViewById(R.id.ll_tjdd);
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_yh = (LinearLayout) findViewById(R.id.ll_yh);
		tv_yhnum = (TextView) findViewById(R.id.tv_yhnum);
		tv_yhsy = (TextView) findViewById(R.id.tv_yhsy);
		tv_cname = (TextView) findViewById(R.id.tv_cname);
		tv_classway = (TextView) findViewById(R.id.tv_classway);
		tv_danjia = (TextView) findViewById(R.id.tv_danjia);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_zongjia = (TextView) findViewById(R.id.tv_zongjia);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_node1 = (EditText) findViewById(R.id.ed_node1);
	}

	/**
	 * Class type 1 takes its time from c_long1 and sets o_visittype "1"; type 2 takes c_long2 and
	 * shows c_number plus the class-size text. Any other value leaves the time empty and
	 * o_visittype null, which the order body then sends as the text "null".
	 */
	void init() {
		map = new HashMap<String, String>();
		Bundle bundle = getIntent().getExtras();
	
		SerializableMap serializableMap = (SerializableMap) bundle.get("map");
		map = serializableMap.getMap();
		int classType = bundle.getInt("classType");// 一对一还是小班课程
		int classCount = bundle.getInt("classCount");// 课程数量
		float priece = bundle.getFloat("priece");// 一节课单价
		String time = "";// 课程时间
		if (classType == 1) {
			o_visittype = "1";
			tv_classway.setText("一对一");
			time = map.get("c_long1");
		} else if (classType == 2) {
			time = map.get("c_long2");
			o_visittype = "2";
			String number = map.get("c_number");
			tv_classway.setText(number + "人班");
		}
		tv_danjia.setText("￥" + priece);
		if (map.get("t_mobile") != null) {
			t_mobile = map.get("t_mobile");
		} else
			t_mobile = "";
		// A missing coordinate becomes an empty string, which also stops the map button from
		// opening the map; o_x and o_y copy the course coordinates for the order body.
		if (map.get("c_x") != null) {
			c_x = map.get("c_x");
			o_x = c_x;
		} else {
			c_x = "";
			o_x = "";
		}
		if (map.get("c_y") != null) {
			c_y = map.get("c_y");
			o_y = c_y;
		} else {
			c_y = "";
			o_y = "";
		}
		if (map.get("c_name") != null) {
			tv_cname.setText(map.get("c_name"));
			trade_name = map.get("c_name");// 支付完成显示
			trade_info = "星知课程" + map.get("c_name");// 支付完成显示
		}
		tv_number.setText(classCount + "");
		if (map.get("c_address") != null)
			tv_address.setText(map.get("c_address"));
		if (map.get("c_time") != null)
			tv_time.setText(map.get("c_time"));
		// The total is count times unit price, for example 3 × 120.0 shows ￥360.0; the same
		// product is stored in o_price below.
		tv_zongjia.setText("￥" + (classCount * priece));
		// The user record is a JSON object saved under "data"; s_id is parsed from it here, and
		// getCouponPostData later overwrites it with StudentInfoManager's value.
		SharedPreferences sharedata = getSharedPreferences("user", MODE_PRIVATE);
		String result = sharedata.getString("data", "");
		Map<String, String> map1 = new HashMap<String, String>();
		Gson gson = new Gson();
		Map<String, String> m_map = gson.fromJson(result, new TypeToken<Map<String, String>>() {
		}.getType());
		s_id = Integer.parseInt(m_map.get("s_id"));
		// t_id and c_id keep their default 0 when the key is missing or not numeric; a parse
		// failure is only printed.
		if (map.get("t_id") != null) {
			try {
				t_id = Integer.parseInt(map.get("t_id"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// Always "1", as the order body's own comment requires.
		o_type = "1";
		if (map.get("c_id") != null) {
			try {
				c_id = Integer.parseInt(map.get("c_id"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		o_price = classCount * priece;
		if (map.get("c_address") != null)
			o_address = map.get("c_address");
		o_x = c_x;
		o_y = c_y;
		o_coursetime = time;
		o_note1 = "";
		o_node = classCount;
		o_pricesingle = priece;
		o_code = "";
		// The contact fields are prefilled from the stored student info, and the user may still
		// edit them before submitting.
		ed_name.setText(StudentInfoManager.getS_name(Activity_QueRenDingDan.this));
		ed_phone.setText(StudentInfoManager.getS_mobile(Activity_QueRenDingDan.this));
		// Called last so the coupon request reads the o_price just computed.
		StudentCouponList();
	}

	void listeners() {
		im_back.setOnClickListener(this);
		im_map.setOnClickListener(this);
		ll_call.setOnClickListener(this);
		ll_tjdd.setOnClickListener(this);
		ll_yh.setOnClickListener(this);
	}

	/**
	 * The request code sent to the coupon screen and the result code it must return;
	 * onActivityResult acts only when both match.
	 */
	public static final int T0Yhq = 0;// 去优惠券
	public static final int BackYhq = 1;// 从优惠券回来

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Missing extras default to 0. The label shows the chosen amount and the usage-rule text
		// is cleared.
		if (requestCode == T0Yhq && resultCode == BackYhq) {
			ticket_id = data.getIntExtra("ticket_id", 0);// 优惠券id
			ticket_money = data.getFloatExtra("ticket_money", 0);
			Log.e("ticket_money", ticket_money + "");
			o_ticket = ticket_money;
			tv_yhnum.setText("您已选着" + ticket_money + "元优惠券");
			tv_yhsy.setText("");

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		// The course y value is passed as "long" and x as "lat"; the map opens only when both are
		// non-empty.
		case R.id.im_map:// 跳转到地图
			Intent intent2 = new Intent(Activity_QueRenDingDan.this,
					Activity_WebMap.class);
			intent2.putExtra("long", c_y);
			intent2.putExtra("lat", c_x);
			if (c_y != null && c_y.length() != 0 && c_x != null
					&& c_x.length() != 0)
				startActivity(intent2);
			break;
		case R.id.ll_call:// 点击电话执行
			// The dial action sits on the negative button labelled confirm. ACTION_CALL places the
			// call directly on the tel: URI, which Android permits only with the call-phone
			// permission.
			new AlertDialog.Builder(this)
					.setTitle("警告!!!!")
					.setMessage("是否拨打" + t_mobile + "?")
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:" + t_mobile));
									startActivity(intent);
								}
							})
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).show();
			break;
		case R.id.ll_yh:
			Intent intent = new Intent(Activity_QueRenDingDan.this,
					Activity_YouHuiQuanXuanZhe.class);
			// The coupon screen gets the total truncated to an int, for example 359.5 becomes 359.
			intent.putExtra("o_price", (int) o_price);
			startActivityForResult(intent, T0Yhq);
			break;
		case R.id.ll_tjdd:// 提交订单，进入订单接口
			// Checks run in this order: already submitted, empty name, empty phone, then a trimmed
			// phone length other than 11; each one shows a centred toast and stops.
			if (flag == 1) {// 防重复提交
				MyToast("订单已经提交");
				break;
			}
			if (ed_name.getText().toString().trim().length() < 1) {
				MyToast("请输入姓名");
				break;
			}
			if (ed_phone.getText().toString().trim().length() < 1) {
				MyToast("请输入联系电话");
				break;
			}
			if (ed_phone.getText().toString().trim().length() != 11) {
				MyToast("请输入正确手机号码");
				break;
			}
			// The cash due is the full price minus the coupon, for example 360.0 − 20.0 = 340.0.
			// The contact fields are captured here, before the dialog.
			o_cash = o_price - o_ticket;
			o_sname = ed_name.getText().toString().trim();
			o_smobile = ed_phone.getText().toString().trim();
			o_note1 = ed_node1.getText().toString().trim();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示")
					.setMessage("是否确认提交订单")
					.setNegativeButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only confirming sets the guard; cancelling leaves flag at 0,
									// so the user can submit again.
									flag++;// 下订单接口
									putOrder();
								}
							})
					.setNeutralButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 下订单接口
	 */
	void putOrder() {
		// With no network nothing is sent, so the guard is cleared to allow another try.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
			flag = 0;// 未提交，可再次提交
		} else {
			final LoadDialog loadDialog = new LoadDialog(
					Activity_QueRenDingDan.this, R.style.FullHeightDialog);
			// Not cancelable, so the user cannot dismiss it while the request is in flight; each
			// handled reply and the error listener close it.
			loadDialog.setCancelable(false);
			loadDialog.show();
			RequestQueue mQueue = App
					.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, URLManager.FirmOrdertURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							// ResultManager splits the reply into a flag, message and data: 1 is
							// success, -1 gives a generic network toast, and 0 shows the server's
							// message.
							ResultManager manager = new ResultManager(arg0);
							Log.i(TAG, manager.toString());
							if (manager.getFlag() == 1) {
								if (loadDialog.isShowing()) {
									loadDialog.cancel();
								}
								Toast.makeText(getApplicationContext(),
										manager.getMsg(), Toast.LENGTH_SHORT)
										.show();
								String result = manager.getData();
								// The data must be a JSON object with o_id and o_code. With empty
								// data only the toast appears, and the guard stays set.
								if (result.length() >= 1) {
									Map<String, String> map1 = new HashMap<String, String>();
									Gson gson = new Gson();
									map1 = gson.fromJson(result,
											new TypeToken<Map<String, String>>() {
											}.getType());
									o_id = Integer.parseInt(map1.get("o_id"));
									o_code = map1.get("o_code");
									// "Pay now" opens Activity_Pay with type 1 and the order's
									// amounts; cancel opens the order list with status 1. Both
									// then finish this screen.
									AlertDialog.Builder builder = new AlertDialog.Builder(
											Activity_QueRenDingDan.this);
									builder.setTitle("提示")
											.setMessage("是否立即支付")
											.setNegativeButton(
													"立即支付",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {//跳转到支付页面
															Intent intent = new Intent(
																	Activity_QueRenDingDan.this,
																	Activity_Pay.class);
															intent.putExtra(
																	"type", 1);
															intent.putExtra(
																	"o_id", o_id);
															intent.putExtra(
																	"o_code",
																	o_code);
															intent.putExtra(
																	"o_price",
																	o_price);
															intent.putExtra(
																	"o_cash",
																	o_cash);
															intent.putExtra(
																	"o_ticket",
																	o_ticket);
															intent.putExtra(
																	"trade_name",
																	trade_name);
															intent.putExtra(
																	"trade_info",
																	trade_info);
															startActivity(intent);
															finish();
														}
													})
											.setNeutralButton(
													"取消",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															Intent intent1 = new Intent(
																	Activity_QueRenDingDan.this,
																	ActivityMyDingDan.class);
															intent1.putExtra(
																	"status", 1);
															startActivity(intent1);
															finish();
														}
													}).show();
								}
							} else if (manager.getFlag() == -1) {
								if (loadDialog.isShowing()) {
									loadDialog.cancel();
								}
								flag = 0;// 下单失败，可再次提交
								Toast.makeText(Activity_QueRenDingDan.this,
										"网络错误", Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								if (loadDialog.isShowing()) {
									loadDialog.cancel();
								}
								flag = 0;// 下单失败，可再次提交
								Toast.makeText(Activity_QueRenDingDan.this,
										manager.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							if (loadDialog.isShowing()) {
								loadDialog.cancel();
							}
							flag = 0;// 下单失败，可再次提交
							Toast.makeText(Activity_QueRenDingDan.this,
									"网络长时间未响应,请检查网络", Toast.LENGTH_SHORT)
									.show();
						}
					}) {
				// Volley sends one form field, "data". Its value is built when the request body is
				// produced, so it uses the fields as they are at that moment.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getOrderPostData());
					return map;
				}
			};
			mQueue.add(stringRequest);
		}
	}

	/**
	 * 提交订单的data数据
	 */
	String getOrderPostData() {
		// LinkedHashMap keeps the keys in insertion order, so the JSON lists them exactly as
		// written below.
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("o_id", "" + o_id);// 订单id
		data.put("s_id", "" + s_id);// 当前登录id
		data.put("t_id", "" + t_id);// 老师id
		data.put("o_type", "" + o_type);// 订单类别--只传1
		data.put("ticket_id", "" + ticket_id);// 优惠劵id
		data.put("c_id", "" + c_id);// 课程id
		data.put("o_price", "" + o_price);// 订单金额（老师课程金额）
		data.put("o_visittype", "" + o_visittype);// 授课方式：一对一代表1、小班代表2
		data.put("o_cash", "" + o_cash);// 该订单实际支付金额
		// The coupon amount is sent truncated to an int while the prices go as float text, for
		// example 20.0 becomes "20" but 340.0 stays "340.0".
		data.put("o_ticket", "" + (int) o_ticket);// 优惠劵的金额=0没使用优惠劵
		data.put("o_address", "" + o_address);// 订单地址
		data.put("o_x", "" + o_x);// 课程X
		data.put("o_y", "" + o_y);// 课程Y
		data.put("o_coursetime", "" + o_coursetime);// 课程上课时间
		data.put("o_note1", "" + o_note1);// 备注
		data.put("o_sname", "" + o_sname);// 学生名字
		data.put("o_smobile", "" + o_smobile);// 学生电话
		data.put("o_node", "" + o_node);// 数量
		data.put("o_pricesingle", "" + o_pricesingle);// 单价
		data.put("o_code", "" + o_code);// 订单编号
		// Gson turns the map into a JSON object, which is then encrypted. If encryption throws,
		// the unencrypted JSON is returned instead.
		String result = new Gson().toJson(data);
		try {
			Log.e(TAG, result);
			result = EncryPtionManager.encry(result);
			Log.e(TAG, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 自定义一个Toast
	 * 
	 * @param msg
	 *            Toast中要显示的信息
	 */
	private void MyToast(String msg) {
		// Centred short toast used for the submit checks.
		Toast myToast = Toast.makeText(Activity_QueRenDingDan.this, msg,
				Toast.LENGTH_SHORT);
		myToast.setGravity(Gravity.CENTER, 0, 0);
		myToast.show();
	}

	private static final String TAG = "Activity_QueRenDingDan";

	/**
	 * 优惠券信息列表
	 */
	void StudentCouponList() {
		// With no network it only warns; the coupon label keeps its layout text.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
		} else {
			final LoadDialog dialog = new LoadDialog(
					Activity_QueRenDingDan.this, R.style.FullHeightDialog);
			// This dialog is only protected from touches outside it, unlike the order dialog,
			// which cannot be cancelled at all.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue mQueue = App
					.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, URLManager.StudentCouponList,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							ResultManager manager = new ResultManager(arg0);
							Log.i(TAG, manager.toString());
							if (manager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								// The data is parsed as a JSON array of string maps, and the label
								// shows its size, for example 2 gives "2张优惠券可使用".
								ylist = new ArrayList<>();
								Gson gson = new Gson();
								ylist = gson.fromJson(
										manager.getData(),
										new TypeToken<List<Map<String, String>>>() {
										}.getType());
								tv_yhnum.setText(ylist.size() + "张优惠券可使用");
							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_QueRenDingDan.this,
										"网络错误", Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// On a transport error the dialog closes and a toast is shown; the
							// coupon label is left as it was.
							Log.i(TAG, arg0.toString());
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_QueRenDingDan.this,
									"网络长时间未反应,", Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getCouponPostData());
					return map;
				}
			};
			mQueue.add(stringRequest);
		}
	}

	/**
	 * 优惠券信息的data数据
	 */
	String getCouponPostData() {
		// Builds the body by hand with unquoted keys and the price truncated, for example
		// {s_id:"15",o_price:"360"}. It reassigns the s_id field from StudentInfoManager,
		// replacing the value init parsed, before encrypting; if encryption throws, the plain text
		// is returned.
		s_id = 0;
		s_id = StudentInfoManager.getS_id(Activity_QueRenDingDan.this);
		String result = "{";
		result += "s_id:\"" + s_id + "\",";// 学生id
		result += "o_price:\"" + (int) o_price + "\"";// 订单金额全价
		result += "}";
		try {
			Log.e(TAG, result);
			result = EncryPtionManager.encry(result);
			Log.e(TAG, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
