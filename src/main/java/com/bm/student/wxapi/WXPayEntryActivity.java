/*
 * Receives WeChat's payment callback and, on success, reports the paid order or top-up to the
 * server. onCreate and onNewIntent pass the launching intent to the WeChat API, which calls back
 * onResp. A pay-type response is routed by WeChatData._wey: 1 runs updataDD against the order-pay
 * URL and 2 runs CZ against the top-up URL, both posting WeChatData._data. For order payment the
 * activity stays open until the server answers; other outcomes finish it at once. Successful
 * submissions also close earlier screens through static references in Activity_Pay and
 * Activity_YuEChongZhi.
 */
package com.bm.student.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.classinfo.Activity_Pay;
import com.bm.student.gerenzhongxin.ActivityMyDingDan;
import com.bm.student.gerenzhongxin.Activity_YuEChongZhi;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		// Adds this activity to the app-wide activity list kept by App.
		app.activities.add(this);
		setContentView(R.layout.pay_result);

		getActionBar().hide();

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		// Dispatches the intent WeChat opened this activity with, which ends in onReq or onResp on
		// this handler.
		api.handleIntent(getIntent(), this);
	}

	// 在支付完成界面会调用onNewIntent（）函数
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest callback when the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// 这个里面会有回传的消息。
	@Override
	public void onReq(BaseReq req) {
		Toast.makeText(WXPayEntryActivity.this, "onReq:" + req.getType(),
				Toast.LENGTH_LONG).show();
	}

	// 处理微信支付结果：0 成功，-1 失败，-2 用户取消
	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, resp.errCode + "");

		// 5 为微信支付的回调类型
		if (resp.getType() == 5) {

			// Error codes other than OK, user cancel and ERR_COMM match no case, so the activity
			// stays open with no message.
			switch (resp.errCode){
			case BaseResp.ErrCode.ERR_OK:
				Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_LONG).show();
				// 订单支付的提交对话框显示在本界面上，提交有结果后才关闭本界面
				if(WeChatData._wey!=1){
					finish();
				}
				// For _wey 2 finish has already been called, but CZ still runs; its toasts use the
				// application context, which outlives the activity. Any other _wey only shows the
				// success toast and finishes.
				if(WeChatData._wey==1){
					updataDD();
				}else if(WeChatData._wey==2){
					CZ();
				}
			
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(WXPayEntryActivity.this, "取消支付", Toast.LENGTH_LONG).show();
				finish();
				break;
			case BaseResp.ErrCode.ERR_COMM:
				Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		}
	}
	
	//订单支付提交
	public void updataDD(){
		// Without a network the order submission is skipped and the activity simply finishes.
		if (!NetWorkStatus
				.isNetworkAvailable(WXPayEntryActivity.this.getApplicationContext())) {

			Toast.makeText(this.getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
			finish();
		}else{
			
			final LoadDialog dialog = new LoadDialog(WXPayEntryActivity.this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			// The dialog cannot be dismissed by touching outside it, which blocks the screen until
			// the server answers.
			dialog.show();
			RequestQueue requestQueue = App
					.getRequestQueue(WXPayEntryActivity.this
							.getApplicationContext());
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.FirmOrderPaytURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							ResultManager resultManager = new ResultManager(arg0);
							Log.i(TAG, resultManager.toString());
							if (resultManager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(WXPayEntryActivity.this
										.getApplicationContext(),
										resultManager.getMsg(),
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(
										WXPayEntryActivity.this,
										ActivityMyDingDan.class);
								// _type picks the status extra for the order list: 1 sends 2, 2
								// sends 7, and any other value opens ActivityMyDingDan with no
								// status extra.
								switch (WeChatData._type) {
								case 1:
									intent.putExtra("status", 2);
									break;
								case 2:
									intent.putExtra("status", 7);
									break;
								default:
									break;
								}
						
								// Closes the payment screen through its static reference before
								// opening the order list.
								Activity_Pay.activity.finish();
								WXPayEntryActivity.this.startActivity(intent);

							} else if (resultManager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(WXPayEntryActivity.this
										.getApplicationContext(), "网络错误",
										Toast.LENGTH_SHORT).show();
							} else if (resultManager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(WXPayEntryActivity.this
										.getApplicationContext(),
										resultManager.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
							// Runs for every flag, including values other than 1, -1 and 0, so the
							// activity always closes after the server answers.
							finish();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(WXPayEntryActivity.this
									.getApplicationContext(), "网络未响应",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// The form carries WeChatData._data unchanged as its only field, read when
					// Volley builds the body.
					map.put("data", WeChatData._data);
					return map;
				}

			};
			requestQueue.add(stringRequest);
		}
	
	
	}
	
	//充值提交
	public void CZ(){
		// No dialog is shown and nothing is finished here, because onResp has already called
		// finish for _wey 2.
		if (!NetWorkStatus
				.isNetworkAvailable(WXPayEntryActivity.this.getApplicationContext())) {

			Toast.makeText(this.getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
		}else{

			RequestQueue requestQueue = App
					.getRequestQueue(WXPayEntryActivity.this
							.getApplicationContext());
			StringRequest stringRequest = new StringRequest(Request.Method.POST,URLManager.TopUp,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							ResultManager resultManager = new ResultManager(arg0);
							Log.i(TAG, resultManager.toString());
							if (resultManager.getFlag() == 1) {
								Toast.makeText(WXPayEntryActivity.this
										.getApplicationContext(),
										resultManager.getMsg(),
										Toast.LENGTH_SHORT).show();
								// On success the top-up screen is closed through its static
								// reference.
								Activity_YuEChongZhi.yuEActivity.finish();
							} else if (resultManager.getFlag() == -1) {
								// Flags -1 and 0 both show the same network-error toast, whereas
								// updataDD shows the server message for flag 0.
								Toast.makeText(WXPayEntryActivity.this
										.getApplicationContext(), "网络错误",
										Toast.LENGTH_SHORT).show();
							} else if (resultManager.getFlag() == 0) {
								Toast.makeText(WXPayEntryActivity.this
										.getApplicationContext(), "网络错误",	Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							Log.i(TAG, arg0.toString());
							
							Toast.makeText(WXPayEntryActivity.this
									.getApplicationContext(), "网络未响应",
									Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", WeChatData._data);
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	
	
	}

}
