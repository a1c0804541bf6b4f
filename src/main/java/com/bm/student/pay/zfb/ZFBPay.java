/*
 * Builds an Alipay order string from quoted key="value" pairs joined by '&', with an order number
 * from getOutTradeNo. It then runs the SDK's PayTask on a new thread. The raw result string comes
 * back to the caller's Handler in a Message with what = SDK_PAY_FLAG. pay is the only public entry
 * point.
 */
package com.bm.student.pay.zfb;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.bm.student.netUitil.URLManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付：拼订单信息，在子线程里调用支付宝客户端，结果发给调用者的 Handler
 * (msg.what = SDK_PAY_FLAG，msg.obj 为结果字符串，用 PayResult 解析)。
 */
public class ZFBPay {
	private static final String TAG = "ZFBPay";
	// 与 Activity_Pay / Activity_YuEChongZhi 的 Handler 消息类型一致
	public static final int SDK_PAY_FLAG = 1;

	// 商户PID 和 收款支付宝账号（占位）
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	public static final String SELLER = "YOUR_ALIPAY_SELLER_ID";
	// 支付宝服务器异步通知地址
	public static final String NOTIFY_URL = URLManager.Base + "alipay/notify";

	/**
	 * @param context 调用的界面
	 * @param activity 支付宝客户端所在的界面
	 * @param handler 接收支付结果
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param price 金额（元）
	 */
	public static void pay(Context context, final Activity activity, final Handler handler,
			String subject, String body, String price) {
		String orderInfo = getOrderInfo(subject, body, price);
		// 没有 RSA 私钥，不签名，sign 留空
		final String payInfo = orderInfo + "&sign=\"\"";
		Log.i(TAG, payInfo);

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				// The Message is delivered on the handler's own thread while this thread ends. obj
				// is whatever string PayTask returned.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		// Each call starts its own thread, which lasts until PayTask.pay returns.
		payThread.start();
	}

	// 创建订单信息
	private static String getOrderInfo(String subject, String body, String price) {
		// Values are put between double quotes exactly as given, with no escaping.
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		// The price string is passed through unchanged, in yuan.
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		// 未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	// 商户订单号：时间加随机数
	private static String getOutTradeNo() {
		// Ten time digits followed by five zero-padded random digits, 15 characters in all;
		// nextInt giving 42 appends 00042. Two orders in the same second differ only in the random
		// part.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		String key = format.format(new Date());
		key = key + String.format(Locale.US, "%05d", new Random().nextInt(100000));
		return key;
	}
}
