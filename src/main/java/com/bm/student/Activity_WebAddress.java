/*
 * Shows a map web page in a WebView, centred on the lng and lat extras of the launching intent,
 * and lets the user pick a position on it. The page's JavaScript reports each pick through a
 * bridge object registered as "stub", which parses a JSON object of strings into the lng, lat and
 * address fields. Tapping the confirm view copies those three fields into AddressManager's static
 * fields, destroys the WebView and finishes. The back image finishes without copying anything.
 * findviews must run before init and listeners, because both use the views it looks up.
 */
package com.bm.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.student.lbs.AddressManager;
import com.bm.student.netUitil.URLManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class Activity_WebAddress extends Activity implements View.OnClickListener{
	private WebView webView;
	private ImageView im_back;
	private TextView tv_sure;
	/**
	 * These hold the last position the page reported. They stay null until a bridge call arrives,
	 * and confirm copies them as they are.
	 */
	private String lng,lat,address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App)getApplication();
		// App removes this activity again in its onActivityDestroyed callback, so the list only
		// holds open activities.
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_web_address);
		findviews();
		init();
		listeners();
	}
	void findviews()
	{
		 webView = (WebView)findViewById(R.id.webView);
		 im_back = (ImageView)findViewById(R.id.im_back);
		 tv_sure = (TextView)findViewById(R.id.tv_sure);
	}
	  @SuppressLint("SetJavaScriptEnabled") 
	  void init()
	 {
		  webView.getSettings().setJavaScriptEnabled(true); 
		  WebSettings wSet = webView.getSettings();
		  wSet.setJavaScriptEnabled(true);
		  webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
		  wSet.setDomStorageEnabled(true);
		  wSet.setAppCacheEnabled(true);
		  // A cached copy of the page is used whenever one exists, even a stale one; the network
		  // is used only when nothing is cached.
		  wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		  // The page calls stub.getPosition1 or stub.getPosition2. Only methods marked
		  // @JavascriptInterface are visible to it.
		  webView.addJavascriptInterface(new JsToJava(), "stub");
		  // Uri.encode escapes each coordinate string before it goes into the query.
		  String MyURL = URLManager.MapURL+"?lng=" + Uri.encode(getIntent().getStringExtra("lng")) + "&lat=" + Uri.encode(getIntent().getStringExtra("lat")) ;
		  webView.loadUrl(MyURL);
	  }
	 /**
	  * WebView calls these methods on its own background thread, not on the UI thread that runs
	  * onClick.
	  */
	 public class JsToJava{
	        @JavascriptInterface
	        public void getPosition1(String paramFromJS) 
	        {
	        	Map<String,String> hm= new HashMap<String,String>();
	        	Gson gson=new Gson();
	        	// The TypeToken subclass keeps the Map<String,String> type for Gson. For example,
	        	// {"lng":"116.3","lat":"39.9","address":"A"} sets all three fields, while a
	        	// missing key gives null.
	        	hm=gson.fromJson(paramFromJS, new TypeToken<Map<String, String>>() {}.getType());
	        	lng = hm.get("lng");
	        	lat = hm.get("lat");
	        	address = hm.get("address");
	        }
	        @JavascriptInterface
	        public void getPosition2(String paramFromJS) {
	        	 Map<String,String> hm= new HashMap<String,String>();
	        	 Gson gson=new Gson();
	        	 hm=gson.fromJson(paramFromJS, new TypeToken<Map<String, String>>() {}.getType());
	        	 lng = hm.get("lng");
	         	 lat = hm.get("lat");
	         	 address = hm.get("address");
		         
	        }
	 }
	 void listeners()
	 {
		 im_back.setOnClickListener(this);
		 tv_sure.setOnClickListener(this);
	 }
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.im_back:
				finish();
				break;
			case R.id.tv_sure:
				AddressManager.lat = lat;
				AddressManager.lng = lng;
				AddressManager.address = address;
				// The WebView is destroyed before finish, once the picked values have been saved.
				webView.destroy();
				finish();
				break;
		}
	}
}
