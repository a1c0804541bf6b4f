/*
 * Writes the level and spec JSON text into the private preferences file named by Name, which
 * DataList reads back. Each change is made in one editor and saved with commit, which writes
 * synchronously.
 */
package com.bm.student.dataget;

import android.content.Context;
import android.content.SharedPreferences;

public class Datas {

	public static final String Name = "data";

	public static void saveLevels(Context context, String data) {
		SharedPreferences sp = context.getSharedPreferences(Name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Remove and put sit in one edit, so the put wins and the key holds the new text.
		editor.remove("levels");
		editor.putString("levels", data);
		editor.commit();
	}

	public static void saveSpec(Context context, String data) { 
		SharedPreferences sp = context.getSharedPreferences(Name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("spec");
		editor.putString("spec", data);
		editor.commit();
	}
	
	/**
	 * After this, DataList returns empty lists and null names until new data is saved.
	 */
	public static void clearData(Context context) { 
		SharedPreferences sp = context.getSharedPreferences(Name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("spec");
		editor.remove("levels");
		editor.commit();
	}
}
