/*
 * Reads the level and spec lists that Datas stores as JSON array text in the private preferences
 * file, and returns them as string maps or looks up single entries. Each call reparses the whole
 * stored text. Nothing stored gives an empty list from the list methods and null from the lookups.
 * A JSON error returns the rows parsed so far from the list methods and "" from the name lookups.
 */
package com.bm.student.dataget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DataList {
	
	/**
	 * Every row gets level_id, level_name and level_order. getString turns numbers into text, and
	 * a missing key throws and ends the loop.
	 */
	public static List<Map<String, String>> LelveDataList(Context context){
		
		List<Map<String, String>> mList;
		Map<String, String> map;
		mList = new ArrayList<Map<String,String>>();
		SharedPreferences sp = context.getSharedPreferences(Datas.Name, Context.MODE_PRIVATE);
		String jsons = sp.getString("levels", null);
		if(jsons != null){
			try {
				JSONArray jsonArray = new JSONArray(jsons);
				for(int i=0;i<jsonArray.length();i++){
					map = new HashMap<String, String>();
					map.put("level_id", jsonArray.getJSONObject(i).getString("level_id"));
					map.put("level_name", jsonArray.getJSONObject(i).getString("level_name"));
					map.put("level_order", jsonArray.getJSONObject(i).getString("level_order"));
					mList.add(map);
				}
				return mList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return mList;
	}
	
	/**
	 * Keeps only rows whose level_id equals the argument: "2" keeps rows stored with level_id 2. A
	 * null argument never matches, so it gives an empty list.
	 */
	public static List<Map<String, String>> SpecDataList(Context context, String level_id){
		List<Map<String, String>> mList;
		Map<String, String> map;
		mList = new ArrayList<Map<String,String>>();
		SharedPreferences sp = context.getSharedPreferences(Datas.Name, Context.MODE_PRIVATE);
		String jsons = sp.getString("spec", null);
		try {
			if(jsons != null){
				JSONArray jsonArray = new JSONArray(jsons);
				for(int i=0;i<jsonArray.length();i++){
					map = new HashMap<String, String>();
					map.put("level_id", jsonArray.getJSONObject(i).getString("level_id"));
					map.put("level_name", jsonArray.getJSONObject(i).getString("level_name"));
					map.put("spec_id", jsonArray.getJSONObject(i).getString("spec_id"));
					map.put("spec_name", jsonArray.getJSONObject(i).getString("spec_name"));
					map.put("spec_order", jsonArray.getJSONObject(i).getString("spec_order"));
					map.put("spec_price", jsonArray.getJSONObject(i).getString("spec_price"));
					if(map.get("level_id").equals(level_id))
						mList.add(map);
				}
				return mList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mList;
	}
	
	/**
	 * Returns the first row whose spec_id equals the argument. That map holds only level_id,
	 * spec_id, spec_name and spec_order.
	 */
	public static Map<String, String> SpecData(Context context, String spec_id){
		List<Map<String, String>> mList;
		Map<String, String> map;
		mList = new ArrayList<Map<String,String>>();
		SharedPreferences sp = context.getSharedPreferences(Datas.Name, Context.MODE_PRIVATE);
		String jsons = sp.getString("spec", null);
		try {
			if(jsons != null){
				JSONArray jsonArray = new JSONArray(jsons);
				for(int i=0;i<jsonArray.length();i++){
					map = new HashMap<String, String>();
					map.put("level_id", jsonArray.getJSONObject(i).getString("level_id"));
					map.put("spec_id", jsonArray.getJSONObject(i).getString("spec_id"));
					map.put("spec_name", jsonArray.getJSONObject(i).getString("spec_name"));
					map.put("spec_order", jsonArray.getJSONObject(i).getString("spec_order"));
					if(TextUtils.equals(map.get("spec_id"), spec_id)) {
						mList.add(map);
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// mList is never null here; the size check alone picks between the match and null.
		if (mList != null && mList.size() > 0) {
			return mList.get(0);
		}
		
		return null;
	}
	
	
	/**
	 * 通过levelid获取levelname
	 * @param context
	 * @param level_id
	 * @return
	 */
	public static String LelveName(Context context, String level_id){
		
		// Stops at the first matching level_id and returns its name.
		List<Map<String, String>> mList;
		Map<String, String> map;
		String level_name=null;
		mList = new ArrayList<Map<String,String>>();
		SharedPreferences sp = context.getSharedPreferences(Datas.Name, Context.MODE_PRIVATE);
		String jsons = sp.getString("levels", null);
		try {
			if(jsons != null){
				JSONArray jsonArray = new JSONArray(jsons);
				for(int i=0;i<jsonArray.length();i++){
					map = new HashMap<String, String>();
					map.put("level_id", jsonArray.getJSONObject(i).getString("level_id"));
					map.put("level_name", jsonArray.getJSONObject(i).getString("level_name"));
					map.put("level_order", jsonArray.getJSONObject(i).getString("level_order"));
					mList.add(map);
					if(TextUtils.equals(map.get("level_id"), level_id)) {
						level_name = map.get("level_name");
						return level_name;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse error gives "", while no match or nothing stored gives null, so callers can
			// tell the two apart.
			return "";
		}
		
		return level_name;
	}
	
	
	/**
	 * Same lookup as LelveName over the "spec" key, returning spec_name for the first matching
	 * spec_id.
	 */
	public static String SpecName(Context context, String spec_id){
		Map<String, String> map;
		String spec_name=null;
		SharedPreferences sp = context.getSharedPreferences(Datas.Name, Context.MODE_PRIVATE);
		String jsons = sp.getString("spec", null);
		try {
			if(jsons != null){
				JSONArray jsonArray = new JSONArray(jsons);
				for(int i=0;i<jsonArray.length();i++){
					map = new HashMap<String, String>();
					map.put("level_id", jsonArray.getJSONObject(i).getString("level_id"));
					map.put("spec_id", jsonArray.getJSONObject(i).getString("spec_id"));
					map.put("spec_name", jsonArray.getJSONObject(i).getString("spec_name"));
					map.put("spec_order", jsonArray.getJSONObject(i).getString("spec_order"));
					if(TextUtils.equals(map.get("spec_id"), spec_id)) {
						spec_name = map.get("spec_name");
						return spec_name;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		
		return spec_name;
	}
}
