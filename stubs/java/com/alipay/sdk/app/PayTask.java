// Stand-in for the Alipay client (billing) that pay.zfb.ZFBPay calls. Alipay cannot be had here,
// so it answers unpaid: pay() returns what the client returns when the user cancels,
// resultStatus={6001};memo={操作已经取消。};result={}. The status comes from
// PayTask.resultStatus ("6001"); only a test may set it to "9000" (paid). No main code sets it.
// Like the real client, pay() blocks, so call it from a background thread.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
	public static String resultStatus = "6001";

	private Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = resultStatus;
		String memo;
		String result;
		if ("9000".equals(status)) {
			memo = "";
			result = orderInfo;
		} else {
			memo = "操作已经取消。";
			result = "";
		}
		Log.i("PayTask", activity.getClass().getSimpleName() + " pay " + orderInfo + " -> " + status);
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
