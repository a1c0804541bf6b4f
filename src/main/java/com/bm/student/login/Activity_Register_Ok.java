/*
 * Screen shown after a successful registration: the back arrow returns to Activity_Register and
 * the button opens Activity_Login, and both finish this screen. Like the other screens, it adds
 * itself to App.activities.
 */
package com.bm.student.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bm.student.App;
import com.bm.student.R;

/**
 * 注册成功界面
 * 
 */
public class Activity_Register_Ok extends Activity implements View.OnClickListener {
	private ImageView im_back;
	private Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 增加Activity
		App app = (App) getApplication();
		app.activities.add(this);
		
		// The action bar is hidden before the layout is set, as on the login and register screens.
		getActionBar().hide();
		setContentView(R.layout.activity_register_ok);
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		btn_login = (Button) findViewById(R.id.btn_login);
	}

	void init() {

	}

	void listeners() {
		im_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			startActivity(new Intent(this, Activity_Register.class));
			finish();
			break;
		case R.id.btn_login:
			startActivity(new Intent(this, Activity_Login.class));
			finish();
			break;
		default:
			break;
		}
	}
}
