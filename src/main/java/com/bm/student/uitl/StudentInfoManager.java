/*
 * Reads and writes the logged-in student's profile in the private SharedPreferences file "user".
 * Id, mobile, name and icon come from one JSON object stored under "data", which Gson parses into
 * a string map on every call. The pay password lives under its own key, "paypwd". The avatar file
 * path is external storage plus /bm/student/<id>/icon<id>.jpg. getS_iconPath builds its id through
 * getS_id, so it names the file that saveS_iconPath writes only when both use the same id.
 */
package com.bm.student.uitl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 本工具类作用主要为了设置对象得到相关必要信息:<br>
 * 1.学生ID<br>
 * 2.学生手机号码<br>
 * 3.学生支付密码 支付的时候判断用到<br>
 * 4.学生姓名 余额提现的时候用到 个人中心界面显示<br>
 * 5.学生头像 个人信息界面和个人中心用到
 * 
 **/

public class StudentInfoManager {

	/**
	 * 得到学生ID
	 * 
	 * @param context
	 * @return
	 */
	public static int getS_id(Context context) {
		Map<String, String> umap = new HashMap<String, String>();
		SharedPreferences userSP = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		String data = userSP.getString("data", "");
		Gson gson = new Gson();
		// Gson returns null for an empty string, so when no "data" has been saved umap is null and
		// the method returns 0.
		umap = gson.fromJson(data, new TypeToken<Map<String, String>>() {
		}.getType());
		int s_id = 0;
		if (umap != null) {
			try {
				String id = umap.get("s_id");
				// A missing s_id key makes parseInt(null) throw NumberFormatException, so a
				// missing id or a value like "abc" both fall back to 0.
				s_id = Integer.parseInt(id);

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return s_id;
	}

	/**
	 * 得到学生手机号码
	 * 
	 * @param context
	 */
	public static String getS_mobile(Context context) {
		Map<String, String> userMap = new HashMap<String, String>();
		SharedPreferences sharepreferences = context.getSharedPreferences(
				"user", Context.MODE_PRIVATE);
		// 取出保存值
		String data = sharepreferences.getString("data", "");
		Gson gson = new Gson();
		userMap = gson.fromJson(data, new TypeToken<Map<String, String>>() {
		}.getType());
		// The empty default is kept only when nothing is saved; if the JSON has no s_mobile key,
		// map.get returns null.
		String s_mobile = "";
		if (userMap != null) {
			s_mobile = userMap.get("s_mobile");
		}
		return s_mobile;
	}

	/**
	 * 保存学生支付密码
	 * 
	 * @param context
	 * @param paypwd
	 */
	public static void setS_pay_password(Context context, String paypwd) {
		SharedPreferences sharepreferences = context.getSharedPreferences(
				"user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharepreferences.edit();
		editor.putString("paypwd", paypwd);// 用putString的方法保存数据
		// commit writes the preferences synchronously before returning.
		editor.commit();

	}

	/**
	 * 得到学生支付密码
	 * 
	 * @param context
	 * @return
	 */
	public static String getS_pay_password(Context context) {
		SharedPreferences userSP = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Returns the empty string when no password has been stored.
		String paypwd = userSP.getString("paypwd", "");
		return paypwd;
	}

	/**
	 * 得到学生姓名
	 * 
	 * @param context
	 */
	public static String getS_name(Context context) {

		String s_name = "";
		// Unlike getS_id and getS_mobile, malformed JSON is caught here, leaving the empty
		// default.
		try {

			Map<String, String> userMap = new HashMap<String, String>();
			SharedPreferences userSP = context.getSharedPreferences("user",
					Context.MODE_PRIVATE);
			String data = userSP.getString("data", "");
			Gson gson = new Gson();
			userMap = gson.fromJson(data, new TypeToken<Map<String, String>>() {
			}.getType());
			if (userMap != null) {
				s_name = userMap.get("s_name");
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return s_name;
	}

	/**
	 * 得到学生头像
	 * 
	 * @param context
	 */
	public static String getS_icon(Context context) {
		String s_icon = "";
		try {

			Map<String, String> userMap = new HashMap<String, String>();
			SharedPreferences userSP = context.getSharedPreferences("user",
					Context.MODE_PRIVATE);
			String data = userSP.getString("data", "");
			Gson gson = new Gson();
			userMap = gson.fromJson(data, new TypeToken<Map<String, String>>() {
			}.getType());
			if (userMap != null) {
				s_icon = userMap.get("s_icon");
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return s_icon;
	}

	public static void saveS_iconPath(Context context, Bitmap bitmap,
			int s_id) {
		// For s_id 12 the file is <external storage>/bm/student/12/icon12.jpg.
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/bm/student/" + s_id;
		String picName = "icon" + s_id + ".jpg";
		File f = new File(path, picName);
		f.mkdirs();
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// The bitmap is written as PNG, which is lossless, so Android ignores the quality
			// value of 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getS_iconPath(Context context) {
		// With no saved profile the id is 0, giving .../bm/student/0/icon0.jpg.
		int s_id = getS_id(context);
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/bm/student/" + s_id;
		String picName = "icon" + s_id + ".jpg";
		return path + "/" + picName;
	}
}
