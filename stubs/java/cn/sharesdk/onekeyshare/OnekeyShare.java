// Stand-in for ShareSDK's one-key share sheet. It shares nothing: show() records what would be
// shared in OnekeyShare.last (keys title, titleUrl, text, url, imagePath, silent) and logs it.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {
	// what the last show() would have shared; null before any share
	public static Map<String, String> last;

	private Map<String, String> params = new HashMap<String, String>();

	public void setSilent(boolean silent) {
		params.put("silent", silent + "");
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void show(Context context) {
		last = new HashMap<String, String>(params);
		Log.i("OnekeyShare", "share " + last);
	}
}
