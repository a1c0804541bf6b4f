/*
 * Shows the signed-in user's header (avatar, name, phone) and a grid of menu rows that open the
 * personal-center screens. onViewCreated binds the views, sets up the shared image loader and
 * attaches this fragment as the click listener for every row. Each onResume checks login state
 * and, when signed in, fills the header through init, first from a locally stored avatar file and
 * then from the JSON user record in the "user" preferences. Clicks made while signed out all lead
 * to the login screen instead of the chosen row.
 */
package com.bm.student;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.student.gerenzhongxin.ActivityMyDingDan;
import com.bm.student.gerenzhongxin.Activity_CaoZuoLiuCheng;
import com.bm.student.gerenzhongxin.Activity_Setting;
import com.bm.student.gerenzhongxin.Activity_StudentInfo;
import com.bm.student.gerenzhongxin.Activity_Wallet;
import com.bm.student.gerenzhongxin.Activity_WoDePeiXun;
import com.bm.student.gerenzhongxin.Activity_WoDePingJia;
import com.bm.student.gerenzhongxin.Activity_WoDeShouCang;
import com.bm.student.gerenzhongxin.Activity_WoDeXueFen;
import com.bm.student.gerenzhongxin.Activity_WoDeYaoQing;
import com.bm.student.gerenzhongxin.Activity_XiTongTongZhi;
import com.bm.student.login.Activity_Login;
import com.bm.student.login.LoginMsgManager;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.CircleImageView;
import com.bm.student.uitl.AnimateFirstDisplayListener;
import com.bm.student.uitl.ImageLoaderManager;
import com.bm.student.uitl.StudentInfoManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FragmentPage3 extends Fragment implements View.OnClickListener{
	/**
	 * One loader instance, shared through getInstance, is configured in onViewCreated and later
	 * used by init to fetch the remote avatar.
	 */
	private ImageLoader	imageLoader		= ImageLoader.getInstance();
	private TextView tv_name, tv_phone;
	private CircleImageView im_sicon;
	private LinearLayout lyJbzl,lyWddd,lyWdpx,lyWdqb,lyWdsc,
						lyWdpj,lyWdxf,lyWdyq,lyWdsz,lyXttz,lyCzlc,ll_1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_3, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// findViews must run before listeners, which dereferences the row fields it assigns.
		findViews(view);
		// Configures the shared loader with student1 as its default image before any displayImage
		// call in init.
		ImageLoaderManager.setImageLoder(imageLoader,getActivity(),R.drawable.student1);
		listeners();
	}
	
	void findViews(View view){
		ll_1=(LinearLayout) view.findViewById(R.id.ll_1);
		lyJbzl=(LinearLayout) view.findViewById(R.id.lyJbzl);
		lyWddd=(LinearLayout) view.findViewById(R.id.lyWddd);
		lyWdpx=(LinearLayout) view.findViewById(R.id.lyWdpx);
		lyWdqb=(LinearLayout) view.findViewById(R.id.lyWdqb);
		lyWdsc=(LinearLayout) view.findViewById(R.id.lyWdsc);
		lyWdpj=(LinearLayout) view.findViewById(R.id.lyWdpj);
		lyWdxf=(LinearLayout) view.findViewById(R.id.lyWdxf);
		lyWdyq=(LinearLayout) view.findViewById(R.id.lyWdyq);
		lyWdsz=(LinearLayout) view.findViewById(R.id.lyWdsz);
		lyXttz=(LinearLayout) view.findViewById(R.id.lyXttz);
		lyCzlc=(LinearLayout) view.findViewById(R.id.lyCzlc);
		tv_name=(TextView) view.findViewById(R.id.tv_name);
		tv_phone=(TextView) view.findViewById(R.id.tv_phone);
		im_sicon=(CircleImageView) view.findViewById(R.id.im_sicon);
		// The header starts hidden so that nothing shows until onResume has checked the login
		// state.
		ll_1.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		// This runs on every resume, so coming back from login or the info screen refreshes the
		// header. ll_1 is visible only while a login check passes; after a log-out it is hidden.
		if(LoginMsgManager.ifLogin(getActivity())){
			init();
			ll_1.setVisibility(View.VISIBLE);
		}else{
			ll_1.setVisibility(View.GONE);
		}
		super.onResume();
	}
	
	void init(){
		// The local avatar file is shown first; a remote s_icon in the stored record may replace
		// it further down.
		String path = StudentInfoManager.getS_iconPath(getActivity());
		if (path != null) {
			try {
				File file=new File(path);
				if (file.exists()) {
					// 将路径描述的文件解码为位图。
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					
					// 在图片视图上显示位图
					im_sicon.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
			}
		}
		// When signed out, only the phone is cleared; the name and avatar keep whatever they last
		// showed.
		if (!LoginMsgManager.ifLogin(getActivity())) {
			tv_phone.setText("");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			try {
				SharedPreferences sp = getActivity().getSharedPreferences("user",Activity.MODE_PRIVATE);
				// The record is stored as one JSON string of flat string pairs, for example
				// {"s_mobile":"…","s_name":"…","s_icon":"…"}.
				String data = sp.getString("data", "");
				Gson gson = new Gson();
				map = gson.fromJson(data,
						new TypeToken<Map<String, String>>() {
						}.getType());
				// A missing or empty s_mobile blanks the phone field rather than leaving a stale
				// number from an earlier user.
				if (map.get("s_mobile") != null && !(map.get("s_mobile").length() == 0)) {
					tv_phone.setText(map.get("s_mobile"));
				} else {
					tv_phone.setText("");
				}

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if (map.get("s_icon") != null ) {
				try {
					String sPics =map.get("s_icon");
					// s_icon is a relative path: for a value "a.jpg" the loader fetches PicURL +
					// "a.jpg", animating the first display.
					imageLoader.displayImage(URLManager.PicURL+ sPics, im_sicon,new AnimateFirstDisplayListener());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			try {
				// Handled the same way as the phone: a non-empty name is shown, otherwise the
				// field is cleared.
				if (map.get("s_name") != null&& !(map.get("s_name").length() == 0)) {
					tv_name.setText(map.get("s_name"));
				} else {
					tv_name.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	void listeners(){
		// Every row shares this fragment as its listener, and onClick tells them apart by view id.
		lyJbzl.setOnClickListener(this);
		lyWddd.setOnClickListener(this);
		lyWdpx.setOnClickListener(this);
		lyWdqb.setOnClickListener(this);
		lyWdsc.setOnClickListener(this);
		lyWdpj.setOnClickListener(this);
		lyWdxf.setOnClickListener(this);
		lyWdyq.setOnClickListener(this);
		lyWdsz.setOnClickListener(this);
		lyXttz.setOnClickListener(this);
		lyCzlc.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
        // Checked on every click, so a session that ends while the page is open sends the next tap
        // to login.
        if (!LoginMsgManager.ifLogin(getActivity())) {
			startActivity(new Intent(getActivity(),Activity_Login.class));
		}else{
			switch (v.getId()) {
			case R.id.lyJbzl:
				Intent intent=new Intent(getActivity(),Activity_StudentInfo.class);
				// "type" 0 is passed to the student-info screen to choose its mode; the other rows
				// open their screens with no extras.
				intent.putExtra("type", 0);
				startActivity(intent);
				break;
			case R.id.lyWddd:
				startActivity(new Intent(getActivity(),ActivityMyDingDan.class));
				break;
			case R.id.lyWdpx:
				startActivity(new Intent(getActivity(),Activity_WoDePeiXun.class));
				break;
			case R.id.lyWdqb:
				startActivity(new Intent(getActivity(),Activity_Wallet.class));
				break;
			case R.id.lyWdsc:
				startActivity(new Intent(getActivity(),Activity_WoDeShouCang.class));
				break;
			case R.id.lyWdpj:
				startActivity(new Intent(getActivity(),Activity_WoDePingJia.class));
				break;
			case R.id.lyWdxf:
				startActivity(new Intent(getActivity(),Activity_WoDeXueFen.class));
				break;
			case R.id.lyWdyq:
				startActivity(new Intent(getActivity(),Activity_WoDeYaoQing.class));
				break;
			case R.id.lyWdsz:
				startActivity(new Intent(getActivity(),Activity_Setting.class));
				break;
			case R.id.lyXttz:
				startActivity(new Intent(getActivity(),Activity_XiTongTongZhi.class));
				break;
			case R.id.lyCzlc:
				startActivity(new Intent(getActivity(),Activity_CaoZuoLiuCheng.class));
				break;

			default:
				break;
			}
		}

	}


	
	

}
