/*
 * Shows a web page picked by a numeric id. onCreate adds the activity to App's activities list and
 * inflates whatever layout() returns. It then makes the back image finish the activity, enables
 * JavaScript and loads the page. Subclasses such as Activity_Web_LiuCheng change only the layout,
 * which must still contain webView and im_back.
 */
package com.bm.student.gerenzhongxin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.netUitil.URLManager;

public class Activity_Web_TongZhi extends Activity {
	private WebView webView;
	private ImageView im_back;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		App app = (App) getApplication();
		app.activities.add(this);
		// The content view must be set before the findViewById calls below, or they find nothing.
		setContentView(layout());
		getActionBar().hide();
		webView = (WebView) findViewById(R.id.webView);
		im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		// The id is appended as text: an n_id of 12 gives TextURL2 followed by "12", and an intent
		// without n_id loads id 0.
		webView.loadUrl(URLManager.TextURL2
				+ getIntent().getIntExtra("n_id", 0));
	}

	/** The page's layout: its title bar says which kind of text it shows. */
	protected int layout() {
		return R.layout.activity_web_tongzhi;
	}
}
