/*
 * Loads the hot search words once per call and splits them into two static lists, HotClassList for
 * h_type "1" and HotTeacherList for h_type "2". Rows of any other type are dropped. The request is
 * a POST to HotWordURL carrying an encrypted empty JSON object. Both lists stay null until the
 * first successful answer, and each success replaces them with new lists. A failed request only
 * logs and keeps the previous lists.
 */
package com.bm.student;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.URLManager;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hot search words, loaded by the home tab and read by the two search screens. Each row has
 * "h_name"; h_type "1" is a course word, "2" a teacher word.
 */
public class HotWordManager {
	private static final String TAG = "HotWordManager";
	/**
	 * Null until a successful answer arrives, so readers must check for null.
	 */
	public static List<Map<String, String>> HotClassList;
	public static List<Map<String, String>> HotTeacherList;

	public static void getHotWords(Context context) {
		RequestQueue requestQueue = App.getRequestQueue(context);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, URLManager.HotWordURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ResultManager result = new ResultManager(response);
						Log.i(TAG, result.toString());
						if (result.getFlag() == 1) {
							List<Map<String, String>> list = new Gson().fromJson(result.getData(),
									new TypeToken<List<Map<String, String>>>() {
									}.getType());
							// Volley delivers responses on the main thread, so screens reading
							// these lists there never see them half filled.
							HotClassList = new ArrayList<Map<String, String>>();
							HotTeacherList = new ArrayList<Map<String, String>>();
							for (int i = 0; i < list.size(); i++) {
								if ("1".equals(list.get(i).get("h_type"))) {
									HotClassList.add(list.get(i));
								} else if ("2".equals(list.get(i).get("h_type"))) {
									HotTeacherList.add(list.get(i));
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "hot words not loaded");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The service takes no filters, but the request still carries its "data" field.
				map.put("data", EncryPtionManager.encry("{}"));
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}
}
