/*
 * Lets a student edit an existing tutoring demand order and send the changes to the server. init
 * fills the fields and views from a map passed in the launching Intent. Each selection row opens a
 * pick-list dialog through MyDailog, and the pick updates both the shown text and the fields that
 * are posted. On submit, onClick validates the picks and inputs, then toTrain posts the encrypted
 * body built by toTrainPostData. The _jd/_km/_sex/_fs labels act as "chosen" markers for
 * validation, and jd indexes the chosen level in mlist1.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.dataget.DataList;
import com.bm.student.lbs.LBSManager;
import com.bm.student.login.Activity_Login;
import com.bm.student.login.LoginMsgManager;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.SerializableMap;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_PXEdit extends Activity implements View.OnClickListener {
	private static final String TAG = "Activity_PXEdit";
	private int d_id = 0; // 需求订单id
	private int level_id = 0; // 阶段id
	private int spec_id = 0; // 科目id
	private String t_sex = "";// 性别
	private String d_type = "";// 上课方式
	private String d_address = "";// 接送地址
	private String d_x = "";// 需求订单的定位
	private String d_y = "";// 需求订单的定位
	private int d_count = 1;// 上门数量
	private int d_price1 = 100;// 原价
	private int d_price2 ;// 协商酬劳
	private String d_note;// 需求订单备注
	private int d_state = 1;// 需求订单状态

	/**
	 * Labels of the current picks; an empty string means "not chosen", which the submit branch
	 * checks in order level, subject, sex, mode.
	 */
	private String _jd = "";
	private String _km = "";
	private String _sex = "";
	private String _fs = "";
	/**
	 * Filled only inside toTrainPostData, from the user record kept in shared preferences.
	 */
	private int s_id;

	private LinearLayout ll_jd;
	private LinearLayout ll_km;
	private LinearLayout ll_sex;
	private LinearLayout ll_fs;
	private ImageView im_back;

	private TextView tv_jd;
	private TextView tv_km;
	private TextView tv_sex;
	private TextView tv_fs;
	private TextView tv_jg1;
	private Button btn_bwz;
	private EditText ed_address;
	private EditText ed_xf;
	private EditText ed_bz;

	/**
	 * slist1 and slist2 hold display names in the same order as mlist1 and mlist2, so a dialog
	 * index can be used directly to look up the matching map entry; slist3 and slist4 are fixed
	 * option texts that are posted as chosen.
	 */
	private List<String> slist1;
	private List<String> slist2;
	private List<String> slist3;
	private List<String> slist4;

	private List<Map<String, String>> mlist1;
	private List<Map<String, String>> mlist2;

	/**
	 * Index into mlist1 of the chosen level, or -1 for none; the subject row refuses to open while
	 * it is -1.
	 */
	private int jd = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_edit);
		getActionBar().hide();
		// findViews must run before init, because init writes into the views it looks up.
		findViews();
		init();
		listeners();
	}

	void findViews() {
		ll_jd = (LinearLayout) findViewById(R.id.ll_jd);
		ll_km = (LinearLayout) findViewById(R.id.ll_km);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		ll_fs = (LinearLayout) findViewById(R.id.ll_fs);
		im_back = (ImageView) findViewById(R.id.im_back);

		tv_jd = (TextView) findViewById(R.id.tv_jd);
		tv_km = (TextView) findViewById(R.id.tv_km);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_fs = (TextView) findViewById(R.id.tv_fs);
		tv_jg1 = (TextView) findViewById(R.id.tv_jg1);
		btn_bwz = (Button) findViewById(R.id.btn_bwz);
		ed_address = (EditText) findViewById(R.id.ed_address);
		ed_xf = (EditText) findViewById(R.id.ed_xf);
		ed_bz=(EditText) findViewById(R.id.ed_bz);
		
	}

	void init() {
		mlist1 = DataList.LelveDataList(this);
		slist1 = new ArrayList<String>();
		for (int i = 0; i < mlist1.size(); i++) {
			slist1.add(mlist1.get(i).get("level_name"));
		}
		slist2 = new ArrayList<String>();
		Intent in=getIntent();
		Bundle b=in.getExtras();
		// The launching Intent must carry a SerializableMap under "dmap"; without it the lookups
		// below throw and the screen cannot start.
		SerializableMap sm=(SerializableMap) b.get("dmap");
		Map<String,String> dmap=sm.getMap();
		
		// Each field is read in its own try block, so an absent or non-numeric value only leaves
		// that field at its default (d_id 0, d_price1 100, d_price2 0); Integer.parseInt(null)
		// also throws NumberFormatException and is caught here.
		try {
			d_id=Integer.parseInt(dmap.get("d_id"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			level_id=Integer.parseInt(dmap.get("level_id"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			spec_id=Integer.parseInt(dmap.get("spec_id"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			t_sex=dmap.get("t_sex");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			d_type=dmap.get("d_type");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			d_address=dmap.get("d_address");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			d_price1=Integer.parseInt(dmap.get("d_price1"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			d_price2=Integer.parseInt(dmap.get("d_price2"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			d_note=dmap.get("d_note");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			d_x=dmap.get("d_x");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			d_y=dmap.get("d_y");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			_jd=DataList.LelveName(Activity_PXEdit.this, level_id+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			_km=DataList.SpecName(Activity_PXEdit.this, spec_id+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		_sex=t_sex;
		_fs=d_type;
		// Finds the order's level in mlist1 so the subject row works without choosing the level
		// again; if the level is absent, jd stays -1.
		for (int i = 0; i < mlist1.size(); i++) {
			if ((level_id + "").equals(mlist1.get(i).get("level_id"))) {
				jd = i;
			}
		}

		tv_jd.setText(_jd);
		
		// Subject list is preloaded for the order's level, matching what the subject row would
		// build.
		mlist2 = DataList.SpecDataList(this, level_id + "");
		if (slist2 != null) {
			slist2.clear();
		}
		for (int i = 0; i < mlist2.size(); i++) {
			slist2.add(mlist2.get(i).get("spec_name"));
		}
		
		tv_km.setText(_km);
		tv_fs.setText(d_type);
		tv_jg1.setText(d_price1+"");
		tv_sex.setText(t_sex);
		ed_address.setText(d_address);
		ed_bz.setText(d_note);
		// An absent fee shows as "0" because d_price2 keeps its int default.
		ed_xf.setText(d_price2+"");

		slist3 = new ArrayList<String>();
		slist3.add("男");
		slist3.add("女");
		slist3.add("不限");
		slist4 = new ArrayList<String>();
		slist4.add("老师上门");
		slist4.add("学生上门");
		slist4.add("电话联系");
		slist4.add("在线教育");
	}

	void listeners() {
		ll_jd.setOnClickListener(this);
		ll_km.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		ll_fs.setOnClickListener(this);
		btn_bwz.setOnClickListener(this);
		im_back.setOnClickListener(this);
	}
	
	/**
	 * Resets the shown picks and inputs and clears every chosen marker; it is used after a
	 * successful update, just before finish.
	 */
	void clearThis(){
		tv_fs.setText("请选择");
		tv_jd.setText("请选择");
		tv_km.setText("请选择");
		tv_sex.setText("请选择");
		ed_address.setText("");
		ed_bz.setText("");
		ed_xf.setText("");
		_jd = "";
		_km = "";
		_sex = "";
		_fs = "";
		jd = -1;
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.ll_jd:
			MyDailog("请选择阶段", slist1, 1);
			break;
		case R.id.ll_sex:
			MyDailog("请选择性别", slist3, 3);
			break;

		case R.id.ll_km:
			if (jd == -1) {
				Toast.makeText(this, "请先选择阶段", Toast.LENGTH_SHORT).show();
			} else {
				// The subject list is rebuilt from the chosen level each time, so dialog indices
				// always match mlist2; level_id is also updated here.
				String l_id = mlist1.get(jd).get("level_id");
				level_id = Integer.parseInt(l_id);
				mlist2 = DataList.SpecDataList(this, l_id);
				if (slist2 != null) {
					slist2.clear();
				}
				for (int i = 0; i < mlist2.size(); i++) {
					slist2.add(mlist2.get(i).get("spec_name"));
				}
				MyDailog("请选择科目", slist2, 2);
			}
			break;
		case R.id.ll_fs:
			MyDailog("请选择上课方式", slist4, 4);
			break;
		case R.id.btn_bwz:
			// Login is checked first, so a logged-out user goes to the login screen before any
			// field validation.
			if (LoginMsgManager.ifLogin(this) == false) {
				startActivity(new Intent(this, Activity_Login.class));
			} else if (_jd.length() == 0) {
				Toast.makeText(this, "请选择阶段", Toast.LENGTH_SHORT).show();
			} else if (_km.length() == 0) {
				Toast.makeText(this, "请选择科目", Toast.LENGTH_SHORT).show();
			} else if (_sex.length() == 0) {
				Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
			} else if (_fs.length() == 0) {
				Toast.makeText(this, "请选择上课方式", Toast.LENGTH_SHORT).show();
			} else {
				// An empty fee is sent as 0; one that is no whole number of yuan is asked for again.
				if(ed_xf.getText().toString().trim().length()==0){
					d_price2 = 0;
				} else {
					try {
						d_price2=Integer.parseInt(ed_xf.getText().toString().trim());
					} catch (NumberFormatException e) {
						Toast.makeText(this, "请输入补贴金额", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Address is required, while the note may be empty.
				if(ed_address.getText().toString().trim().length()==0){
					Toast.makeText(this, "请输入地址信息", Toast.LENGTH_SHORT).show();
				}else{
					d_address=ed_address.getText().toString().trim();
					d_note=ed_bz.getText().toString().trim();
					// Any exception from building or queuing the request is only printed, and the
					// screen stays open.
					try {
						toTrain();
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
				
			}
			

			break;
		default:
			break;
		}

	}

	// type：1 阶段，2 科目，3 性别，4 上课方式
	void MyDailog(String t, final List<String> slist, final int type) {
		// which is an index into slist, and for types 1 and 2 the same index selects the entry in
		// mlist1 or mlist2.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(
				slist
						.toArray(new CharSequence[slist.size()]),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (type) {
						case 1:
							// Choosing a level clears the subject marker and resets the price
							// display to "100", so a subject must be picked again before submit;
							// spec_id and d_price1 keep their old values until then.
							jd = which;
							String l_id = mlist1.get(which).get("level_id");
							try {
								level_id = Integer.parseInt(l_id);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							_jd = slist.get(which);
							tv_jd.setText(_jd);
							tv_jg1.setText("100");
							tv_km.setText("请选择");
							_km = "";
							break;
						case 2:
							_km = slist.get(which);
							String s_id = mlist2.get(which).get("spec_id");
							// The base price comes from the subject's "spec_price"; if it is not a
							// number, d_price1 falls back to 100 while the view still shows the
							// raw text.
							tv_jg1.setText(mlist2.get(which).get("spec_price"));
							try {
								d_price1 = Integer.parseInt(mlist2.get(which)
										.get("spec_price"));
							} catch (NumberFormatException e) {
								d_price1 = 100;
								e.printStackTrace();
							}
							spec_id = Integer.parseInt(s_id);
							tv_km.setText(_km);
							break;
						case 3:
							_sex = slist.get(which);
							t_sex = _sex;
							tv_sex.setText(_sex);
							break;
						case 4:
							_fs = slist.get(which);
							tv_fs.setText(_fs);
							d_type = _fs;
							break;
						}
					}
				}).show();
	}

	
	/**
	 * Returns early with a toast when offline; otherwise a non-cancelable-by-touch LoadDialog
	 * stays up until a response or error arrives. Flag 1 shows success, clears the form and
	 * finishes; flags -1 and 0 show a message and keep the form for another try.
	 */
	void toTrain() {
		if (!NetWorkStatus.isNetworkAvailable(Activity_PXEdit.this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RequestQueue requestQueue = App.getRequestQueue(Activity_PXEdit.this);
		StringRequest request = new StringRequest(Request.Method.POST,
				URLManager.UpdateDemand, new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						ResultManager rs = new ResultManager(arg0);
						Log.i(TAG, rs.toString());
						if (rs.getFlag() == 1) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_PXEdit.this, "修改成功,请耐心等待老师回应", Toast.LENGTH_SHORT).show();
							clearThis();
							finish();
						} else if (rs.getFlag() == -1) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_PXEdit.this, "网络错误", Toast.LENGTH_SHORT).show();
						} else if (rs.getFlag() == 0) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_PXEdit.this, rs.getMsg(), Toast.LENGTH_SHORT).show();

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						Toast.makeText(Activity_PXEdit.this, "网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> mp = new HashMap<String, String>();
				mp.put("data", toTrainPostData());
				return mp;
			}
		};
		requestQueue.add(request);
	}

	/**
	 * Parses the user record stored under "data" in the "user" preferences to get s_id. It builds
	 * a JSON-like text with unquoted keys, numbers as quoted strings (d_id 12 becomes d_id:"12"),
	 * and free text passed through jsonString, then encrypts it.
	 */
	String toTrainPostData() {
		Map<String, String> trainmap=new HashMap<String, String>();
		SharedPreferences sp=Activity_PXEdit.this.getSharedPreferences("user", MODE_PRIVATE);
		String data=sp.getString("data", "");
		Gson gson=new Gson();
		Type type=new TypeToken<Map<String,String>>(){}.getType();
		Map<String,String>mmap=gson.fromJson(data, type);
		String sid=mmap.get("s_id");
		s_id=Integer.parseInt(sid);
		// A stored coordinate of "0" is replaced with the current location from LBSManager before
		// posting.
		if(d_x.equals("0")){
			d_x= new LBSManager(getApplicationContext()).getLat();
		}
		if(d_y.equals("0")){
			d_y= new LBSManager(getApplicationContext()).getLong();
		}
		data = "{d_id:\"" + d_id + "\",level_id:\"" + level_id + "\",spec_id:\"" + spec_id
				+ "\",t_sex:" + jsonString(t_sex) + ",d_type:" + jsonString(d_type)
				+ ",d_address:" + jsonString(d_address) + ",d_x:" + jsonString(d_x) + ",d_y:"
				+ jsonString(d_y) + ",d_count:\"" + d_count + "\",d_price1:\"" + d_price1
				+ "\",d_price2:\"" + d_price2 + "\",d_note:" + jsonString(d_note)
				+ ",d_state:\"" + d_state+ "\",s_id:\"" + s_id  + "\"}";

		try {
			Log.e(TAG, data);
			// If encryption throws, the unencrypted text is returned and posted as is.
			data = EncryPtionManager.encry(data);
			Log.e(TAG, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Gson adds quotes and escapes, so a"b becomes "a\"b". String.valueOf turns null into the text
	 * null, so a null note is sent as "null". HTML escaping is disabled so characters like < and &
	 * pass unchanged.
	 */
	private String jsonString(String value) {
		return new GsonBuilder().disableHtmlEscaping().create().toJson(String.valueOf(value));
	}

}
