/*
 * Shows a company location page in a WebView, with the URL built from the intent extras "long" and
 * "lat". The WebView is hidden behind a loading dialog for a fixed three seconds. A background
 * thread sleeps and then posts an empty message to the Handler, which closes the dialog and shows
 * the page on the main thread. The timer does not track how far the page has loaded.
 */
package com.bm.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bm.student.newviews.LoadDialog;

public class Activity_WebMap extends Activity{

	private WebView webView; 
	private ImageView im_back;
	private LoadDialog dialog;
	/**
	 * This Handler is made on the main thread, so handleMessage runs there. It ignores the
	 * message's what value.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// cancel is called only while the dialog is still on screen.
			if(dialog.isShowing())
			{
				dialog.cancel();
			}
			webView.setVisibility(View.VISIBLE);
		}
	};
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App)getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.ativity_web_map);
		 webView = (WebView) findViewById(R.id.webView);
		 WebSettings wSet = webView.getSettings(); 
		 wSet.setJavaScriptEnabled(true); 
		 webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
		 wSet.setDomStorageEnabled(true);//支持HTML5的dom-storage特性   
		  wSet.setAppCacheEnabled(true); //支持缓存   
		  wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置cache的模式   
		  // The extras go into the URL unencoded. A missing extra becomes the text "null" through
		  // string concatenation.
		  String MYURL = "http://maps.example/map_company.aspx?lon="+getIntent().getStringExtra("long")+"&lat="+getIntent().getStringExtra("lat");
		 webView.loadUrl(MYURL);
		 // INVISIBLE keeps the WebView's layout space and lets the page keep loading behind the
		 // dialog.
		 webView.setVisibility(View.INVISIBLE);
		 dialog = new LoadDialog(this,R.style.FullHeightDialog);
		 dialog.setCanceledOnTouchOutside(false);
		 dialog.show();
	        // hide the loading dialog and show the page after 3 seconds
	        new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// The sleep runs off the main thread so the UI stays responsive. If the
						// thread is interrupted, no message is sent.
						Thread.sleep(3000);
						handler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		 im_back = (ImageView)findViewById(R.id.im_back);
		 im_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();			}
		});
	
		
	}
	
	
}
