// Stand-in for the WeChat SDK: the IWXAPI implementation. There is no WeChat app to pay in, so
// sendReq(PayReq) does what WeChat does when the user does not pay: it calls the app back by
// starting <appPackage>.wxapi.WXPayEntryActivity with the answer (PayStub.errCode, unpaid by
// default) in the intent extras. handleIntent reads that answer and calls handler.onResp.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class StubWXAPI implements IWXAPI {
	private static final String TAG = "StubWXAPI";
	public static final String EXTRA_TYPE = "_wxapi_command_type";
	public static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";

	private Context context;
	private String appId;

	public StubWXAPI(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req.getType() != PayReq.TYPE) {
			return false;
		}
		String pkg = context.getPackageName();
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
		intent.putExtra(EXTRA_TYPE, req.getType());
		intent.putExtra(EXTRA_ERRCODE, PayStub.errCode);
		// WeChat starts the callback from its own task
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.i(TAG, "pay request " + ((PayReq) req).prepayId + " for " + appId + " answered " + PayStub.errCode);
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != PayReq.TYPE) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, PayStub.errCode);
		handler.onResp(resp);
		return true;
	}
}
