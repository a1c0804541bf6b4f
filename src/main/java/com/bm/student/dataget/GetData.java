/*
 * Fetches the level and spec lists with Volley and, on flag 1, saves the response data through
 * Datas so DataList can read it later. The address fetched always comes from URLManager; the URL
 * argument is only handed back. The return comes before any response: null when there is no
 * network, else the argument unchanged.
 */
package com.bm.student.dataget;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.student.App;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;

public class GetData {

	public static String getLevels(final Context context,String URL) {
		if (!NetWorkStatus.isNetworkAvailable(context)) {
			Toast.makeText(context, "\u65e0\u7f51\u7edc\u8fde\u63a5", Toast.LENGTH_SHORT).show();
			URL = null;
		} else {
			RequestQueue requestQueue = App.getRequestQueue(context);
			// The two-argument StringRequest sends a GET with no parameters.
			StringRequest stringRequest = new StringRequest(URLManager.LevelListURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// ResultMager调用写好的方法用来判断服务器传递来的数据
							ResultManager manager = new ResultManager(response);
							// Only flag 1 replaces the stored levels; the other outcomes show a
							// toast and keep the earlier data.
							if (manager.getFlag() == 1) {
								// 保存信息，Data方法用来接收服务器传来的Data内容
								Datas.saveLevels(context, manager.getData());

							} else if (manager.getFlag() == -1) {
								Toast.makeText(context, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								Toast.makeText(context, "\u7f51\u7edc\u51fa\u9519,\u8bf7\u68c0\u67e5\u7f51\u7edc",
										Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {

						/**
						 * 和服务器连接错误，处理方案
						 */
						@Override
						public void onErrorResponse(VolleyError error) {
							// Connection failures and timeouts end here, and the stored levels
							// stay as they were.
							Toast.makeText(context,"\u7f51\u7edc\u957f\u65f6\u95f4\u672a\u54cd\u5e94,\u8bf7\u68c0\u67e5\u7f51\u7edc",Toast.LENGTH_SHORT).show();
						}
					});
			requestQueue.add(stringRequest);
		}
		return URL;
	}

	
	
	/**
	 * Same flow as getLevels, but it stores the result under the spec key.
	 */
	public static String getSpec(final Context context,String URL) {
		if (!NetWorkStatus.isNetworkAvailable(context)) {
			Toast.makeText(context, "\u65e0\u7f51\u7edc\u8fde\u63a5", Toast.LENGTH_SHORT).show();
			URL = null;
		} else {
			RequestQueue requestQueue = App.getRequestQueue(context);
			StringRequest stringRequest = new StringRequest(URLManager.SpecListrURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// ResultMager调用写好的方法用来判断服务器传递来的数据
							ResultManager manager = new ResultManager(response);
							// Logs the parsed result before checking its flag.
							Log.i("TEST  getSpec", manager.toString());
							if (manager.getFlag() == 1) {
								// 保存信息，Data方法用来接收服务器传来的Data内容
								Datas.saveSpec(context, manager.getData());

							} else if (manager.getFlag() == -1) {
								Toast.makeText(context, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								Toast.makeText(context, "\u7f51\u7edc\u51fa\u9519,\u8bf7\u68c0\u67e5\u7f51\u7edc",
										Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {

						/**
						 * 和服务器连接错误，处理方案
						 */
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(context,"\u7f51\u7edc\u957f\u65f6\u95f4\u672a\u54cd\u5e94,\u8bf7\u68c0\u67e5\u7f51\u7edc",Toast.LENGTH_SHORT).show();
						}
					});
			requestQueue.add(stringRequest);
		}
		// Returns before the request finishes, so a non-null value does not mean the spec data was
		// saved.
		return URL;
	}
}
