/*
 * Runs a course search screen. The user types a course name, or taps a hot word or a past search,
 * and can narrow it with stage, subject, teacher sex, teaching age and city, picked through
 * dialogs or a city picker. A Volley POST to the course list endpoint returns course rows, which
 * replace the filter scroll view with a list. Search terms are kept as a string set under
 * "records2" in the "record" preferences, and the record chips are rebuilt from that set after
 * each insert or clear. The filter fields are shared state: dialogs and click handlers write them,
 * PostData reads them when the request body is built, and clearData resets them after each
 * response.
 */
package com.bm.student.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.student.App;
import com.bm.student.HotWordManager;
import com.bm.student.R;
import com.bm.student.classinfo.Activity_ClassInfo;
import com.bm.student.dataget.DataList;
import com.bm.student.lbs.Activity_CityList;
import com.bm.student.lbs.LBSManager;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.FlowLayout;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Registers itself in the app's activity list on creation and handles its own view clicks through
 * onClick.
 */
public class Activity_Search_course extends Activity implements OnClickListener{
	private static final String TAG = "Activity_Search_course";
	private ImageView im_back;
	private FlowLayout fv_hot,fv_record;
	private LinearLayout ll_sex,ll_jl,ll_jd,ll_km,ll_city;
	private EditText ed_search;
	private TextView tv_sex,tv_jl,tv_clear,tv_jd,tv_km,tv_city;
	private Button btn_findclass;
	private ListView lv_class;
	private ScrollView sv_1;
	
	/**
	 * rmList feeds the hot-word chips and jlList the record chips; both are read by index when a
	 * chip is clicked. sexList and ageList are the option lists for the sex and teaching-age
	 * dialogs.
	 */
	private List<String>rmList,jlList,sexList,ageList;
	/**
	 * mList1 holds stage maps (level_id, level_name), mList2 holds subject maps (spec_id,
	 * spec_name) for the current stage, and cList2 holds the last search result rows; dialog
	 * positions and list positions index straight into these.
	 */
	private List<Map<String,String>> mList1,mList2,cList2;
	private String c_name="";
	/**
	 * Zero means no stage or subject is chosen, and the subject row refuses to open while level_id
	 * is zero.
	 */
	private int level_id=0,spec_id=0;
	/**
	 * Holds the chosen position in ageList, so 0 is the first option and 1 to 3 are the year
	 * ranges.
	 */
	private int t_age=0;
	/**
	 * An empty t_sex means no limit on sex. t_city changes only through the city picker result and
	 * survives clearData.
	 */
	private String t_sex="",t_city="";
	/**
	 * Reread from the "city" preferences each time PostData runs.
	 */
	private String city = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App)getApplication();
		app.activities.add(this);
		this.getActionBar().hide();
		this.setContentView(R.layout.activity_csearch);
		
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		findViews();
		// If init throws, the exception is only printed and listeners are still attached, so the
		// screen opens with whatever lists were built before the failure.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		listeners();
	}
	private void findViews() {
		im_back=(ImageView)findViewById(R.id.im_back);
		sv_1=(ScrollView)findViewById(R.id.sv_1);
		ed_search=(EditText)findViewById(R.id.ed_search);
		fv_hot=(FlowLayout)findViewById(R.id.fv_hot);
		fv_record=(FlowLayout)findViewById(R.id.fv_record);
		ll_sex=(LinearLayout)findViewById(R.id.ll_sex);
		tv_sex=(TextView)findViewById(R.id.tv_sex);
		ll_jl=(LinearLayout)findViewById(R.id.ll_jl);
		tv_jl=(TextView)findViewById(R.id.tv_jl);
		tv_clear = (TextView)findViewById(R.id.tv_clear);;
		ll_jd=(LinearLayout)findViewById(R.id.ll_jd);
		tv_jd=(TextView)findViewById(R.id.tv_jd);
		ll_km=(LinearLayout)findViewById(R.id.ll_km);
		tv_km=(TextView)findViewById(R.id.tv_km);
		ll_city=(LinearLayout)findViewById(R.id.ll_city);
		tv_city=(TextView)findViewById(R.id.tv_city);
		btn_findclass=(Button)findViewById(R.id.btn_findclass);
		lv_class =(ListView)findViewById(R.id.lv_class);
	}
	
	@SuppressWarnings("static-access")
	void init(){		
		rmList=new ArrayList<>();
		// Hot words come from the "h_name" of each HotClassList map; when that list is null or
		// empty, five fixed words are used instead.
		if(HotWordManager.HotClassList!=null&&HotWordManager.HotClassList.size()>0){
			for(int i=0;i<HotWordManager.HotClassList.size();i++){
				rmList.add(HotWordManager.HotClassList.get(i).get("h_name"));
			}
		}else{
			rmList.add("文言文");
			rmList.add("英语语法");
			rmList.add("英语口语");
			rmList.add("解方程");
			rmList.add("函数");
		}
		
		sexList=new ArrayList<>();
		sexList.add("不限");
		sexList.add("男");
		sexList.add("女");
		ageList=new ArrayList<>();
		ageList.add("不限");
		ageList.add("<2年");
		ageList.add("2~5年");
		ageList.add("5年以上");
		
		// Loaded once here and reused every time the stage dialog opens, so stage dialog positions
		// always match mList1.
		mList1 = DataList.LelveDataList(Activity_Search_course.this.getApplicationContext());
		
		setHot(rmList);
		jlList=getRecordList();
		setRecord(jlList);
		
	}
	
	/**
	 * Reassigns jlList as well as returning it. setRecord iterates jlList, so this assignment is
	 * what brings new records into the chips. Set iteration order decides the chip order.
	 */
	private List<String> getRecordList() {
		SharedPreferences sp = getSharedPreferences("record", MODE_PRIVATE);
		Set<String> tSet = new TreeSet<>();
		tSet = sp.getStringSet("records2", new TreeSet<String>());
		jlList = new ArrayList<>();
		if (tSet.size() > 0) {
			Iterator iterator = tSet.iterator();
			while (iterator.hasNext()) {
				String record = (String) iterator.next();
				jlList.add(record);
			}
		}
		return jlList;
	}
	/**
	 * editor.clear() removes every key in the "record" preferences, not only "records2"; the
	 * reread then gives an empty list and an empty chip row.
	 */
	private void deleteRecord(){
		SharedPreferences sp = getSharedPreferences("record", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.apply();
		jlList=getRecordList();
		setRecord(jlList);
	}
	/**
	 * Empties fv_hot and inflates one item_rm chip per rmList entry.
	 */
	private void setHot(List<String> hotList){
		LayoutInflater mInflater = LayoutInflater.from(this);
		fv_hot.removeAllViews();
		for(int i=0;i<rmList.size();i++){
			TextView tv = (TextView) mInflater.inflate(R.layout.item_rm, fv_hot, false);
			tv.setText(rmList.get(i));
			// The index is captured so the click reads rmList at that position when it happens.
			final int s = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = rmList.get(s);
					ed_search.setText(name);
					// Picking a hot word drops every filter but the city, so the search uses only the
					// name and the city. The filter labels are not reset here.
					level_id=0;	spec_id=0;	t_sex="";	t_age=0;	
					c_name=ed_search.getText().toString().trim();
					try {
						// The term is stored and the chips refreshed before the request goes out,
						// so it shows up in the records even if the search fails.
						insertRecord(c_name);
						setRecord(getRecordList());
						CListForSearch();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			fv_hot.addView(tv);
		}
		
	}
	/**
	 * Same pattern as setHot, but builds item_jl chips from jlList in fv_record.
	 */
	private void setRecord(List<String> recordList) {
		LayoutInflater mInflater = LayoutInflater.from(this);
		fv_record.removeAllViews();
		for (int j = 0; j < jlList.size(); j++) {
			TextView tv = (TextView) mInflater.inflate(R.layout.item_jl, fv_record, false);
			tv.setText(jlList.get(j));
			final int s = j;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = jlList.get(s);
					ed_search.setText(name);
					// A record chip resets the same filters as a hot word, so the search runs on
					// the name and the city only.
					level_id=0;	spec_id=0;	t_sex="";	t_age=0;	
					c_name=ed_search.getText().toString().trim();
					try {
						insertRecord(c_name);
						setRecord(getRecordList());
						CListForSearch();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			fv_record.addView(tv);
		}
	}
	void listeners(){
		im_back.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		ll_jl.setOnClickListener(this);
		ll_jd.setOnClickListener(this);
		tv_clear.setOnClickListener(this);
		ll_km.setOnClickListener(this);
		ll_city.setOnClickListener(this);
		btn_findclass.setOnClickListener(this);
		lv_class.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position indexes cList2, the list the current adapter was built from.
				// c_id is parsed to an int and passed to the class info screen.
				int c_id =Integer.parseInt(cList2.get(arg2).get("c_id"));
				Intent intent = new Intent(Activity_Search_course.this,Activity_ClassInfo.class);
				intent.putExtra("c_id", c_id);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			// The back icon first leaves the result list for the filters and finishes the activity
			// only when the filters are already showing.
			if(lv_class.getVisibility()==View.VISIBLE){
				lv_class.setVisibility(View.GONE);
				sv_1.setVisibility(View.VISIBLE);
			}else{
				finish();
			}
			
			break;
		case R.id.tv_clear:
			deleteRecord();
			break;
		case R.id.ll_sex:
			MyDailog("请选择性别",sexList,3);
			break;
		case R.id.ll_jl:
			MyDailog("请选择教龄",ageList,4);
			break;
		case R.id.ll_jd:
			// Stage names are rebuilt from mList1 in the same order, so the dialog position maps
			// back to the right stage map.
			List<String> lList=new ArrayList<>();
			for(int i=0;i<mList1.size();i++){
				lList.add(mList1.get(i).get("level_name"));
			}
			MyDailog("请选择阶段",lList,1);
			break;
		case R.id.ll_km:
			List<String> sList=new ArrayList<>();
			// A subject needs a stage. mList2 is reloaded for the current level_id on each open,
			// so case 2 of MyDailog indexes the list this dialog showed.
			if(level_id==0){
				Toast.makeText(this, "请先选择阶段", Toast.LENGTH_SHORT).show();
			}else{
				mList2 = DataList.SpecDataList(this, level_id+"");
				if(sList!=null) sList.clear();
				for(int i=0;i<mList2.size();i++){
					sList.add(mList2.get(i).get("spec_name"));
				}
				MyDailog("请选择科目",sList,2);
			}
			break;
		case R.id.ll_city:
			startActivityForResult(new Intent(Activity_Search_course.this,Activity_CityList.class),0);
			break;
		case R.id.btn_findclass:
			// insertRecord skips an empty trimmed name, but the search still runs with an empty
			// c_name.
			c_name=ed_search.getText().toString().trim();
			insertRecord(c_name);
			setRecord(getRecordList());
			try {
				CListForSearch();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one ll_city uses, and only result code 1 is accepted. A missing or
		// empty name falls back to a fixed city.
		if(requestCode==0&&resultCode==1){
			String city =data.getStringExtra("city_name");
			if(city!=null&&city.length()>0){
				tv_city.setText(city);
				t_city=city;
			}else{
				tv_city.setText("嘉兴");
				t_city="嘉兴";
			}
			
		}
	}
	@SuppressWarnings("unchecked")
	void MyDailog(String title,List<String> slist,int type){
		AlertDialog.Builder builder = new Builder(Activity_Search_course.this);
		builder.setItems(slist.toArray(new CharSequence[slist.size()]), new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (type) {
				case 1:
					String a = mList1.get(which).get("level_id");
					level_id=Integer.parseInt(a);
					tv_jd.setText(mList1.get(which).get("level_name"));
					tv_km.setText("请选择");
					// The subject is cleared because spec_id belongs to the previous stage's
					// subject list.
					spec_id=0;
					break;
				case 2:
					String b = mList2.get(which).get("spec_id");
					spec_id=Integer.parseInt(b);
					tv_km.setText(mList2.get(which).get("spec_name"));
					break;
				case 3:
					t_sex=slist.get(which);
					tv_sex.setText(t_sex);
					// The label shows the picked text, but "不限" is sent as an empty t_sex.
					if(t_sex.equals("不限"))	t_sex="";
					break;
				case 4:
					// Picking "2~5年" gives which = 2, so the request carries t_age "2".
					t_age=(which);
					tv_jl.setText(slist.get(which));
					break;
				}
			}
		}).show();
		
	}
	void CListForSearch(){
		// With no network it only shows a toast: no request is made and the filters are kept.
		if(!NetWorkStatus.isNetworkAvailable(this)){
			Toast.makeText(Activity_Search_course.this, "无网络连接", Toast.LENGTH_SHORT).show();
		}else{
			// The loading dialog cannot be dismissed by touching outside; each handled response
			// branch and the error listener cancel it.
			final LoadDialog dialog = new LoadDialog(Activity_Search_course.this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();	
			RequestQueue requestQueue = App.getRequestQueue(this);
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, URLManager.CourseListURL,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Flag 1 means courses were found, 0 means none matched and -1 means a
							// server-side error; the data is parsed only for flag 1.
							ResultManager manager = new ResultManager(response);	
							Log.i(TAG, " "+manager.toString());
							if(manager.getFlag()==1){				
								if(dialog.isShowing()) dialog.cancel();					
								cList2=new ArrayList<>();
								Gson gson = new Gson(); 
								// The data is a JSON array of objects with string values, read as
								// one map per course row.
								cList2 = gson.fromJson(manager.getData(),new TypeToken<List<Map<String, String>>>() {}.getType());
								// Every response, whether it succeeds or fails, resets all filters
								// but the city, and the search box. The next search therefore starts
								// from "请选择" unless the user picks the filters again.
								clearData();
								// Results replace the filter scroll view; back returns to it
								// without a new request.
								lv_class.setVisibility(View.VISIBLE);
								sv_1.setVisibility(View.GONE);
								lv_class.setAdapter(new ClassAdapter(cList2));
								
							}else if(manager.getFlag()==-1){
								if(dialog.isShowing())dialog.cancel();
								clearData();
								Toast.makeText(Activity_Search_course.this, "网络错误", Toast.LENGTH_SHORT).show();
							}else if(manager.getFlag()==0){
								
								if(dialog.isShowing())	dialog.cancel();
								clearData();
								Toast.makeText(Activity_Search_course.this, "没有找到相关课程", Toast.LENGTH_SHORT).show();
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(dialog.isShowing())
							dialog.cancel();
							clearData();
							Toast.makeText(Activity_Search_course.this, "网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
						}
					}) {			
				// Volley asks for the params when it builds the request body, not when the request
				// is created, so PostData reads the fields at send time.
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {			
					Map<String, String> map = new HashMap<>();
					// The whole query travels as one form field, "data", holding the encrypted
					// JSON text.
					map.put("data", PostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);	
		}
	}
	
	/**
	 * Binds each result map to an item_zkc row. Missing keys leave that view's current text.
	 */
	class ClassAdapter extends BaseAdapter{
		List<Map<String, String>> clist;
		public ClassAdapter(List<Map<String, String>> clist){
			this.clist=clist;
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return (clist==null||clist.size()==0)?0:clist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Rows are inflated once and then recycled, with their child views cached in a Holder
			// tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_zkc, parent, false);
				holder = new Holder();
				holder.tv_cname = (TextView)convertView.findViewById(R.id.tv_cname1);
				holder.tv_tname = (TextView)convertView.findViewById(R.id.tv_tname1);
				holder.tv_danjia = (TextView)convertView.findViewById(R.id.tv_jg);
				holder.tv_pl = (TextView)convertView.findViewById(R.id.tv_pj);
				holder.tv_jl = (TextView)convertView.findViewById(R.id.tv_jl);
				holder.im_class = (ImageView)convertView.findViewById(R.id.im_class);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if(clist.get(position)!=null){
				Map<String, String> map = clist.get(position);
				if(map.get("c_name")!=null){
					holder.tv_cname.setText(map.get("c_name"));
				}
				if(map.get("t_name")!=null){
					holder.tv_tname.setText(map.get("t_name"));
				}
				if(map.get("c_photo")!=null){
					try {
						// A c_photo of "class3" becomes 3 after "class" is stripped, and then
						// index 2 in App.cPicList. A value that is not numeric falls back to index
						// 0.
						int s = Integer.parseInt(map.get("c_photo").replace("class", ""))-1;
						holder.im_class.setImageDrawable(App.cPicList.get(s));
					} catch (NumberFormatException e) {
						holder.im_class.setImageDrawable(App.cPicList.get(0));
						e.printStackTrace();
					}
				}else{
					holder.im_class.setImageDrawable(App.cPicList.get(0));
				}
				// The second price is shown unless it is missing or "0"; otherwise c_price1 is
				// shown when present.
				if(map.get("c_price2")!=null&&!map.get("c_price2").equals("0")){
					holder.tv_danjia.setText("￥"+map.get("c_price2"));
				}else{
					if(map.get("c_price1")!=null){
						holder.tv_danjia.setText("￥"+map.get("c_price1"));
					}
				}
				
				// A missing enrolment count is shown as 0.
				if(map.get("num")!=null){
					holder.tv_pl.setText(map.get("num")+"人报名");
				}else{
					holder.tv_pl.setText("0"+"人报名");
				}
				
				// The distance is formatted to one decimal place, so 3.27 shows "3.3km", and 0.04
				// rounds to "0.0" and shows "<0.1km".
				if(map.get("distance")!=null){
					double distance =Double.parseDouble(map.get("distance"));
					DecimalFormat df = new DecimalFormat("0.0");
					String gl = df.format(distance);
					if(gl.equals("0.0"))	gl="<0.1";
					holder.tv_jl.setText(gl+"km");
				}
			}
			return convertView;
		}
	}
	/**
	 * Caches the row's views so getView skips findViewById on recycled rows.
	 */
	class Holder{
		public TextView tv_cname;
		public TextView tv_tname;
		public TextView tv_danjia;
		public TextView tv_pl;
		public TextView tv_jl;
		public ImageView im_class;
	}
	/**
	 * Collects location, both city values and the current filters into a JSON-style string and
	 * encrypts it. s_x and s_y come from LBSManager's latitude and longitude.
	 */
	String PostData() {
		LBSManager lbsManager = new LBSManager(this.getApplicationContext());
		String s_x = lbsManager.getLat();
		String s_y = lbsManager.getLong();
		try {
			SharedPreferences sp = getSharedPreferences("city", MODE_PRIVATE);
			city = sp.getString("city","");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// escape user input so it cannot break out of the JSON string
		String safeName = c_name.replace("\\", "\\\\").replace("\"", "\\\"");
		// Keys are unquoted and every value is a quoted string, so level_id 3 is sent as
		// level_id:"3".
		String data = "{level_id:\""+level_id+"\",s_x:\""+s_x+"\",s_y:\""+s_y+"\",t_city:\""+t_city+"\",city:\""+city+"\",spec_id:\""+spec_id+"\",t_sex:\""+t_sex+"\",t_age:\""+t_age+"\",c_name:\""+safeName+"\"}";
		try {
			Log.e(TAG, data);
			// If encryption throws, the exception is printed and the unencrypted string is
			// returned.
			data = EncryPtionManager.encry(data);
			Log.e(TAG, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	@SuppressWarnings("static-access")
	void insertRecord(String write) {
		SharedPreferences sp = getSharedPreferences("record", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Set<String> tSet = new TreeSet<>();
		// copy: the set returned by getStringSet must not be modified in place
		Set<String> set2 = new TreeSet<>(sp.getStringSet("records2", tSet));
		if (write.length() > 0) {
			set2.add(write);
		}
		editor.putStringSet("records2", set2);
		editor.apply();
	}
	/**
	 * Resets every filter except the city, empties the search box and puts each filter label back
	 * to "请选择".
	 */
	void clearData(){
		level_id=0;
		spec_id=0;	
		t_sex="";	
		t_age=0;
		c_name="";
		ed_search.setText("");
		tv_jd.setText("请选择");
		tv_km.setText("请选择");
		tv_sex.setText("请选择");
		tv_jl.setText("请选择");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key behaves like the back icon and is always consumed.
		if(keyCode==event.KEYCODE_BACK){
			if(lv_class.getVisibility()==View.VISIBLE){
				lv_class.setVisibility(View.GONE);
				sv_1.setVisibility(View.VISIBLE);
			}else{
				finish();
			}	
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
