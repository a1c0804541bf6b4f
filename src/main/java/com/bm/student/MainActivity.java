/*
 * Hosts the app's three bottom tabs (home, training and student center) in a FragmentTabHost,
 * built from three parallel arrays of fragment class, icon and label that share an index. A
 * tab-change listener keeps the second and third tabs behind login and switches back to the last
 * permitted tab. onResume reads a static tab request from StringUtil once and then resets it. The
 * back key asks for confirmation before closing every activity the application has registered.
 */
package com.bm.student;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.student.login.Activity_Login;
import com.bm.student.login.LoginMsgManager;
import com.bm.student.uitl.StringUtil;

public class MainActivity extends FragmentActivity{
	private FragmentTabHost mTabHost;
	/**
	 * These three arrays are read by the same index, so adding or reordering a tab means changing
	 * all of them together.
	 */
	private Class<?> fragmentArray[] = new Class<?>[] {FragmentPage1.class,
			FragmentPage2.class, FragmentPage3.class};

	private int mImageViewArray[] = new int[] {R.drawable.tab_home_btn,
			R.drawable.tab_peixun_btn, R.drawable.tab_person_btn};

	private String mTextviewArray[] = new String[] {"首页","我要培训",
			"学生中心"};
	LinearLayout ll_2;
	/**
	 * Holds the tag of the last tab the user was allowed onto, so a blocked switch can go back to
	 * it.
	 */
	String Tag = "首页";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		// Registering here lets exitApplication in the back-key dialog close this activity
		// together with the others.
		app.activities.add(this);
        ActionBar actionBar= getActionBar();
        actionBar.hide();
		setContentView(R.layout.main_tab_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		findViews();
		init();
	}
	void findViews(){
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		ll_2=(LinearLayout) findViewById(R.id.ll_2);
	}
	void init(){
		// setup must come before any addTab; clearAllTabs then removes whatever tabs already exist
		// before they are added again.
		mTabHost.setup(this,getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.clearAllTabs();
		int count = fragmentArray.length;

		for(int i = 0; i < count; i++){
			// The tab's label doubles as its tag, which is how the listener and onResume identify
			// tabs.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).
					setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				
				@Override
				public void onTabChanged(String tabId) {
					//验证登陆状态
					if(TextUtils.equals(tabId, "学生中心") &&!LoginMsgManager.ifLogin(MainActivity.this)){
						startActivity(new Intent(MainActivity.this, Activity_Login.class));
						Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
						// Going back to Tag fires this listener again, this time with the saved
						// tag, so a permitted tab is recorded again and nothing else happens.
						mTabHost.setCurrentTabByTag(Tag);
					}else if(TextUtils.equals(tabId, "我要培训") &&!LoginMsgManager.ifLogin(MainActivity.this)){
						startActivity(new Intent(MainActivity.this, Activity_Login.class));
						Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
						mTabHost.setCurrentTabByTag(Tag);
					}else{
						Tag = tabId;
					}
				}
			});
			
		}
		mTabHost.getTabWidget().setDividerDrawable(R.color.white);
	}

	@Override
	protected void onResume() {
		// Another screen sets StringUtil.fragment to 1, 2 or 3 to choose a tab on return, and each
		// case resets it to 0 so the request applies only once. Switches made here still pass
		// through the login check in the tab listener.
		switch (StringUtil.fragment) {
		case 1:
			mTabHost.setCurrentTabByTag("首页");
			StringUtil.fragment=0;
			break;
		case 2 :
			mTabHost.setCurrentTabByTag("我要培训");
			StringUtil.fragment=0;
			break;
		case 3 :
			mTabHost.setCurrentTabByTag("学生中心");
			StringUtil.fragment=0;
			break;
		}
		// Requests the soft keyboard for ll_2 on every resume.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(ll_2, 0);
		super.onResume();
	}
	
	private View getTabItemView(int index) {
		// Inflated with a null parent because the tab host attaches it as the indicator of the
		// tab.
		View view = getLayoutInflater().inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		return view;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			new AlertDialog.Builder(this).setTitle("警告").
			setMessage("是否离开星海学堂").setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						App app = (App) getApplication();
						// The negative button carries the confirm label and closes every
						// registered activity, while the positive button only dismisses the
						// dialog.
						app.exitApplication(app.activities);
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			// 由对话框决定是否退出
			return true;
		}
		// Keys other than back keep the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
