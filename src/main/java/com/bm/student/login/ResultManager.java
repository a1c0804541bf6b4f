package com.bm.student.login;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads the server's answer {"flag":1,"msg":"...","data":...}: flag 1 ok, 0 refused with msg,
 * -1 error. An answer that can't be read counts as -1.
 */
public class ResultManager {
	private int flag = -1;
	private String msg = "";
	private String data;

	public ResultManager(String response) {
		try {
			JsonObject object = JsonParser.parseString(response).getAsJsonObject();
			flag = object.get("flag").getAsInt();
			if (object.has("msg") && !object.get("msg").isJsonNull()) {
				msg = object.get("msg").getAsString();
			}
			JsonElement element = object.get("data");
			if (element != null && !element.isJsonNull()) {
				// An object or array is handed on as JSON text, a plain value as its text.
				data = element.isJsonPrimitive() ? element.getAsString() : element.toString();
			}
		} catch (RuntimeException e) {
			flag = -1;
			msg = "网络错误";
		}
	}

	public int getFlag() {
		return flag;
	}

	public String getMsg() {
		return msg;
	}

	public String getData() {
		return data;
	}

	@Override
	public String toString() {
		return "flag=" + flag + ", msg=" + msg + ", data=" + data;
	}
}
