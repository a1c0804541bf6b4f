/*
 * Starts a WeChat app payment. dopay checks connectivity, shows a blocking dialog and POSTs the
 * encrypted order body and amount from WeChatData to the prepay URL. On flag 1, the server's JSON
 * data is parsed into a map. genPayReq copies its prepay id, nonce, timestamp and signature into
 * the shared PayReq, and sendPayReq hands that request to the WeChat client. The payment result is
 * handled by WXPayEntryActivity, not here. WeChatData must be filled before dopay runs.
 */
package com.bm.student.uitl;

import android.content.Context;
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
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.pay.wxapi.MD5;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.bm.student.wxapi.WeChatData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class wxpay {
	private String TAG = "wxpay";
	private Context context;
	private IWXAPI msgApi;
	/**
	 * One request object per instance; genPayReq rewrites its fields before each send.
	 */
	private PayReq req;

	public wxpay(Context context) {
		// The API is registered with the app id here, and sendPayReq registers it again right
		// before sending.
		msgApi = WXAPIFactory.createWXAPI(context, null);
		req = new PayReq();
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		this.context = context;
	}

	/**
	 * Holds the last parsed prepay response; it is set in onResponse and passed to genPayReq.
	 */
	private Map<String, String> map;

	public void dopay() {
		if (!NetWorkStatus.isNetworkAvailable(context)) {
			Toast.makeText(context, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			final LoadDialog dialog = new LoadDialog(context,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(context);
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.WxpayuRL, new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							ResultManager resultManager = new ResultManager(arg0);
							Log.i(TAG, "微信预支付" + resultManager.toString());
							// Flags -1 and 0 only close the dialog, with no message shown and no
							// payment started.
							if (resultManager.getFlag() == 1) {
								dialog.cancel();
								map = new HashMap<String, String>();
								Log.e("!!!!!!!!!!", resultManager.getData());
								Gson gson = new Gson();
								// The server's data field must be a flat JSON object of strings
								// holding prepayId, nonceStr, timeStamp and sign.
								map = gson.fromJson(resultManager.getData(),
										new TypeToken<Map<String, String>>() {
										}.getType());
								genPayReq(map);
							} else if (resultManager.getFlag() == -1) {
								dialog.cancel();
							} else if (resultManager.getFlag() == 0) {
								dialog.cancel();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							dialog.cancel();
							Log.i(TAG, arg0.toString());

						}
					}) {
				// Volley calls getParams when it encodes the body, so WPayPostDate reads
				// WeChatData at send time, not when dopay is called.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", WPayPostDate());
					return map;
				}

			};
			requestQueue.add(stringRequest);

		}
	}

	/**
	 * Builds {body:"...",cash:"..."} from WeChatData and encrypts it; body "Math" and cash "9.90"
	 * give {body:"Math",cash:"9.90"} before encryption.
	 */
	String WPayPostDate() {
		String body = WeChatData._body;
		String cash = WeChatData._cash;
		String data = "{body:\"" + body + "\",cash:\"" + cash + "\"}";
		Log.i("Tag", "data=  " + data);
		try {
			data = EncryPtionManager.encry(data);
			Log.i("Tag", "data=  " + data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	private void genPayReq(Map<String, String> map) {

		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = "YOUR_PARTNER_ID";
		req.packageValue = "Sign=WXPay";

		req.prepayId = map.get("prepayId");
		req.nonceStr = map.get("nonceStr");

		req.timeStamp = map.get("timeStamp");
		// 签名由服务端返回
		req.sign = map.get("sign");

		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		sendPayReq();
	}

	private void sendPayReq() {

		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		Log.e(TAG, "StartPay");
		// sendReq returns whether the request was passed to the WeChat client; the result is only
		// logged.
		Log.e("sendReq", msgApi.sendReq(req) + "");
	}

	/**
	 * Joins each pair as name=value& in list order, appends key= and the key, then takes the
	 * uppercase MD5 hex. For example, appid=a and noncestr=n give "appid=a&noncestr=n&key="
	 * followed by the key.
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_API_KEY");

		String appSign = MD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();

		return appSign;
	}

}
