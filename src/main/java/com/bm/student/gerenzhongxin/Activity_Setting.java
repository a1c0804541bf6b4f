/*
 * Settings screen that shows the customer-service phone number and QQ value saved under the
 * "kfinfo" preferences, opens the password-change screen, offers to dial the service number, and
 * logs the user out. onCreate registers the activity in the application's activity list, then runs
 * findViews, init and listeners in that order, because init and listeners use the views findViews
 * looks up.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.login.Activity_Login;
import com.bm.student.login.LoginMsgManager;

public class Activity_Setting extends Activity implements OnClickListener{
	private ImageView im_back;
	private LinearLayout ll_xiugaimima;
	private LinearLayout ll_kf;
	private Button btn_exit;
	private TextView tv_kf,tv_qq;
	private String kf;
	private String qq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app=(App)getApplication();
		app.activities.add(this);
		this.getActionBar().hide();
		setContentView(R.layout.activity_mysetting);
		findViews();
		init();
		listeners();
	}
	
	void findViews()
	{
		im_back=(ImageView)findViewById(R.id.im_back);
		ll_xiugaimima=(LinearLayout)findViewById(R.id.ll_xiugaimima);
		ll_kf=(LinearLayout)findViewById(R.id.ll_kf);
		btn_exit=(Button)findViewById(R.id.btn_exit);
		tv_kf=(TextView)findViewById(R.id.tv_kf);
		tv_qq=(TextView)findViewById(R.id.tv_qq);
	}
	
	void init()
	{
		// Each key falls back to "暂无" when absent. kf is kept in a field because the call dialog
		// builds both its message and its tel: URI from it later.
		SharedPreferences sp=getSharedPreferences("kfinfo", Activity_Setting.MODE_PRIVATE);
		kf=sp.getString("kf400", "暂无");
		qq=sp.getString("qq","暂无");
		tv_kf.setText(kf);
		tv_qq.setText(qq);
	}
	
	void listeners()
	{
		im_back.setOnClickListener(this);
		ll_xiugaimima.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		ll_kf.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.im_back:
			finish();
			break;
		case R.id.ll_xiugaimima://修改密码
			startActivity(new Intent(this, Activity_XiuGaiMiMa.class));
			break;
		case R.id.ll_kf://联系客服
			// The call only starts after the user confirms in this dialog; "取消" just closes it.
			new AlertDialog.Builder(Activity_Setting.this)
			.setTitle("警告")
			.setMessage("是否拨打"+kf)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_CALL places the call directly with the stored number rather than
					// opening the dialer with it filled in.
					Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+kf));
					startActivity(intent);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
			break;
		case R.id.btn_exit://退出
			// The login screen is started before this one finishes. getUser_phone is read and
			// recorded with 0 before deleteLogin runs, so it is read before the login data is
			// removed.
			startActivity(new Intent(this, Activity_Login.class));
			LoginMsgManager.insertLoginMsg(Activity_Setting.this, LoginMsgManager.getUser_phone(Activity_Setting.this), 0);
			LoginMsgManager.deleteLogin(getApplicationContext());
			finish();
			break;
		}
	}

}
