/*
 * Lets a user search for teachers: a scroll view holds hot-keyword chips, saved search-history
 * chips and pickers for sex, teaching years, stage, subject and city. A search starts from a chip
 * or the find button. It first stores the keyword in the "record2" preferences set and redraws the
 * history chips. It then POSTs the encrypted filter string built by PostData through Volley and,
 * on success, swaps the scroll view for a teacher list. The filter fields are shared state:
 * dialogs and the city picker write them, PostData reads them, and clearData resets most of them
 * when a known reply flag or a request error arrives.
 */
package com.bm.student.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.student.App;
import com.bm.student.HotWordManager;
import com.bm.student.R;
import com.bm.student.dataget.DataList;
import com.bm.student.lbs.Activity_CityList;
import com.bm.student.lbs.LBSManager;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.FlowLayout;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.teacherinfo.Activity_teacherInfo;
import com.bm.student.uitl.AnimateFirstDisplayListener;
import com.bm.student.uitl.ImageLoaderManager;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Activity_Search_thecher extends Activity implements OnClickListener{
	private final static String TAG="Activity_Search_thecher";
	private ImageView im_back;
	private LinearLayout ll_sex,ll_jl,ll_jd,ll_km,ll_city;
	private TextView tv_sex,tv_jl,tv_jd,tv_km,tv_city,tv_clear;
	private ScrollView sv_1;
	private EditText ed_search;
	private ListView lv_teacher;
	private FlowLayout fv_hot,fv_record;
	private Button btn_findteacher;
	/**
	 * rmList holds hot keywords, sexList and ageList are the fixed dialog choices, and jlList
	 * holds the history records that getRecordList reloads.
	 */
	private List<String> rmList,sexList,ageList,jlList;
	/**
	 * mList1 holds stage rows (level_id, level_name), mList2 holds subject rows for the chosen
	 * stage (spec_id, spec_name), and tList2 holds the last successful search result, indexed by
	 * list position.
	 */
	private List<Map<String,String>> mList1,mList2,tList2;
	
	/**
	 * A value of 0 in level_id or spec_id means no stage or subject is chosen. t_age is the index
	 * picked in ageList, so 0 means unrestricted.
	 */
	private int level_id=0,spec_id=0,t_age=0;
    /**
     * An empty t_sex means any sex. t_city comes from the city picker, while city is reread from
     * the "city" preferences on every PostData call.
     */
    private String t_sex="",t_name="",t_city="",city="";
    ImageLoader imageLoader = ImageLoader.getInstance();
   	DisplayImageOptions options;
	
	/**
	 * findViews must run before init, because init draws the chips into fv_hot and fv_record. The
	 * activity is also added to the application's activity list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app=(App)getApplication();
		app.activities.add(this); 
		getActionBar().hide();//隐藏ActionBar，使用自定义标题栏
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//默认隐藏软键盘
		setContentView(R.layout.activity_tsearch);
		findViews();
		init();
		listeners();	
	}
	void findViews()
	{
		im_back=(ImageView)findViewById(R.id.im_back);
		sv_1=(ScrollView)findViewById(R.id.sv_1);
		ed_search=(EditText)findViewById(R.id.ed_search);
		fv_hot=(FlowLayout)findViewById(R.id.fv_hot);
		fv_record=(FlowLayout)findViewById(R.id.fv_record);
		ll_sex=(LinearLayout)findViewById(R.id.ll_sex);
		tv_sex=(TextView)findViewById(R.id.tv_sex);
		ll_jl=(LinearLayout)findViewById(R.id.ll_jl);
		tv_jl=(TextView)findViewById(R.id.tv_jl);
		ll_jd=(LinearLayout)findViewById(R.id.ll_jd);
		tv_jd=(TextView)findViewById(R.id.tv_jd);
		ll_km=(LinearLayout)findViewById(R.id.ll_km);
		tv_km=(TextView)findViewById(R.id.tv_km);
		tv_clear=(TextView)findViewById(R.id.tv_clear);
		ll_city=(LinearLayout)findViewById(R.id.ll_city);
		tv_city=(TextView)findViewById(R.id.tv_city);
		lv_teacher=(ListView)findViewById(R.id.lv_teacher);
		btn_findteacher=(Button) findViewById(R.id.btn_findteacher);
	}
	
	void init()
	{
		// The configured display options are reused by TeacherAdapter for every teacher photo,
		// with teacher9 as the placeholder.
		options=ImageLoaderManager.setImageLoder(imageLoader,this, R.drawable.teacher9);
		rmList =new ArrayList<String>();
		// Server-provided hot words ("h_name") are used when HotWordManager has any. Otherwise a
		// fixed list of eight keywords fills the chips.
		if(HotWordManager.HotTeacherList!=null&&HotWordManager.HotTeacherList.size()>0)
		{
			for(int i=0;i<HotWordManager.HotTeacherList.size();i++)
			{
				rmList.add(HotWordManager.HotTeacherList.get(i).get("h_name"));
			}
		}
		else{
			rmList.add("舞蹈老师");rmList.add("语文老师");rmList.add("游泳老师");
			rmList.add("家教");rmList.add("一对一");rmList.add("语文");rmList.add("科学");
			rmList.add("中考");			
		}
		sexList=new ArrayList<String>();
		sexList.add("不限");sexList.add("男");sexList.add("女");
		ageList=new ArrayList<String>();
		ageList.add("不限");ageList.add("<2年");ageList.add("2~5年");ageList.add("5年以上");
		// The stage rows are loaded once here. The subject rows are loaded only after a stage is
		// picked.
		mList1= DataList.LelveDataList(getApplicationContext());
		setHot(rmList);
		jlList=getRecordList();
		setRecord(jlList);
	}
	/*获取历史记录搜索数据*/
	private List<String> getRecordList()
	{
		SharedPreferences sp=getSharedPreferences("record2",MODE_PRIVATE);
		// The stored set is read as it is (a HashSet once saved), so records come back in no
		// particular order, neither sorted nor in the order of searching. Duplicates never appear.
		Set<String> tSet = new TreeSet<String>(); 
		// The TreeSet created just above is replaced by the stored set, or by an empty TreeSet
		// when nothing has been saved.
		tSet=sp.getStringSet("records",new TreeSet<String>());
		// Reassigning the field jlList here is relied on by setRecord, which reads jlList rather
		// than its parameter.
		jlList=new ArrayList<String>();
		if(tSet.size()>0)
		{
			Iterator<String> iter = tSet.iterator(); 
		    while (iter.hasNext()) { 
		    	String record=iter.next();
		    	jlList.add(record); 
		    }
		}
		return jlList;
	}
	/*清空历史记录*/
	private void deleteRecord()
	{
		SharedPreferences sp=getSharedPreferences("record2",MODE_PRIVATE);
		Editor editor=sp.edit();
		// clear() removes every key in the "record2" file, not just "records". After that, the
		// reload yields an empty list and the history chips disappear.
		editor.clear();
		editor.apply();
		jlList=getRecordList();
		setRecord(jlList);
	}

	/*设置热门搜索*/
	private void setHot(final List<String> hotList)
	{
		LayoutInflater mInflater = LayoutInflater.from(this);
		fv_hot.removeAllViews();
		// The loop reads the field rmList, and each chip's listener reads the same list by its
		// captured index s.
		for(int i=0;i<rmList.size();i++)
		{
			TextView tv=(TextView)mInflater.inflate(R.layout.item_rm, fv_hot, false);
			tv.setText(rmList.get(i));
			final int s=i;
			tv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					String keyword=rmList.get(s);
					ed_search.setText(keyword);
					// Choosing a hot word drops the stage, subject, sex and years filters but
					// keeps the chosen city, so the search runs on the keyword plus location.
					level_id=0;spec_id=0;t_sex="";t_age=0;
					t_name=ed_search.getText().toString().trim();
					try {
						insertRecord(t_name);
						setRecord(getRecordList());
						TListForSearch();
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}			
			});
			fv_hot.addView(tv);			
		}
	}
	
	/*设置历史记录搜索*/
	private void setRecord(final List<String> recordList)
	{
		LayoutInflater mInflater = LayoutInflater.from(this);
		fv_record.removeAllViews();
		// The loop iterates jlList, so callers refresh it first through getRecordList. For
		// example, setRecord(getRecordList()) reloads the set and then redraws one chip per stored
		// record.
		for(int j=0;j<jlList.size();j++)
		{
			TextView tv=(TextView)mInflater.inflate(R.layout.item_jl, fv_record, false);
			tv.setText(jlList.get(j));
			final int s=j;
			tv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// The index is resolved against jlList at click time. Each redraw removes the
					// old chips, so the indices stay aligned with the list they were built from.
					String keyword=jlList.get(s);
					ed_search.setText(keyword);
					level_id=0;spec_id=0;t_sex="";t_age=0;
					t_name=ed_search.getText().toString().trim();
					try {
						insertRecord(t_name);
						setRecord(getRecordList());
						TListForSearch();
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}					
			});
			fv_record.addView(tv);			
		}
	}
	
	void listeners()
	{
		im_back.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		ll_jl.setOnClickListener(this);
		ll_jd.setOnClickListener(this);
		ll_km.setOnClickListener(this);
		ll_city.setOnClickListener(this);
		tv_clear.setOnClickListener(this);
		btn_findteacher.setOnClickListener(this);
		lv_teacher.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// tList2 is the list given to the adapter, so arg2 indexes the same row. The
				// adapter's getItem returns null, which is why the map is read here directly. A
				// missing or non-numeric t_id makes parseInt throw.
				int t_id=Integer.parseInt(tList2.get(arg2).get("t_id"));		
				Intent i=new Intent(Activity_Search_thecher.this, Activity_teacherInfo.class);
	    		i.putExtra("t_id",t_id);
				startActivity(i);				
			}		
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			// Back first returns from the result list to the search panel. It closes the screen
			// only when the panel is already showing.
			if(lv_teacher.getVisibility()==View.VISIBLE)
			{
				lv_teacher.setVisibility(View.GONE);
				sv_1.setVisibility(View.VISIBLE);
			}
			else{
				finish();
			}
			break;
		case R.id.tv_clear:/*清除记录*/
			deleteRecord();
			break;
		case R.id.ll_sex://选择性别
			MyDailog("请选择性别",sexList,3);
			break;
		case R.id.ll_jl://选择教龄
			MyDailog("请选择教龄",ageList,4);
			break;
		case R.id.ll_jd://选择阶段
			List<String> lList=new ArrayList<String>();
			// The labels are built in mList1 order, so the dialog's "which" index maps back to the
			// same row of mList1.
			for(int i=0;i<mList1.size();i++)
			{		
				lList.add(mList1.get(i).get("level_name"));
			}
			MyDailog("请选择阶段",lList,1);
			break;
		case R.id.ll_km://选择科目
			List<String> sList=new ArrayList<String>();
			// Subjects depend on the stage, so the subject dialog is refused until a stage is
			// picked.
			if(level_id==0)
			{
				Toast.makeText(this, "请先选择阶段", Toast.LENGTH_SHORT).show();
			}
			else{
				mList2=DataList.SpecDataList(this,level_id+"");
				if(sList!=null)
				{
					sList.clear();
				}
				for(int i=0;i<mList2.size();i++)
				{								
					sList.add(mList2.get(i).get("spec_name"));							
				}
				MyDailog("请选择科目",sList,2);
			}
			break;
		case R.id.ll_city://选择城市
			Intent i=new Intent(this, Activity_CityList.class);
			// Request code 0 is the only one checked in onActivityResult.
			startActivityForResult(i, 0);
			break;
		case R.id.btn_findteacher://搜索老师
			t_name=ed_search.getText().toString().trim();
			// The keyword is stored before searching. insertRecord skips an empty keyword, so a
			// search with only filters adds no history chip.
			insertRecord(t_name);
			setRecord(getRecordList());
			try {
				TListForSearch();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the city list is handled. A null or empty city_name falls back
		// to a fixed default city.
		if(requestCode==0&&resultCode==1)
		{
			String city=data.getStringExtra("city_name");
			if(city!=null&&city.length()>0)
			{
				tv_city.setText(city);
				t_city=city;
			}
			else{
				tv_city.setText("嘉兴");
				t_city="嘉兴";
			}
		}
	}
	
	/* 生成对话框 */
	void MyDailog(String title,List<String> slist,final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(slist.toArray(new CharSequence[slist.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String levelId,specId;
						// The type codes are 1 for stage, 2 for subject, 3 for sex and 4 for
						// teaching years. Each one matches the list the caller passed in.
						switch (type) {
						case 1:
							levelId=mList1.get(which).get("level_id");
							level_id=Integer.parseInt(levelId);
							tv_jd.setText(mList1.get(which).get("level_name"));
							tv_km.setText("请选择");
							// A new stage invalidates the chosen subject, so spec_id and its label
							// are reset.
							spec_id=0;
							break;
						case 2:
							 specId=mList2.get(which).get("spec_id");
							spec_id=Integer.parseInt(specId);
							tv_km.setText(mList2.get(which).get("spec_name"));
                            break;
						case 3:
							t_sex=slist.get(which);
							tv_sex.setText(t_sex);
							if(t_sex.equals("不限"))
							{
								// The label keeps the "unrestricted" text, but the filter sent to
								// the server becomes empty.
								t_sex="";
							}
							break;
						case 4:
							// The position itself is sent. For example, picking "2~5年" (index 2 of
							// ageList) posts t_age:"2".
							t_age=which;
							tv_jl.setText(slist.get(which));
							break;
						}

					}
				}).show();

	}
	
	/*根据条件获取老师列表*/
	void TListForSearch()
	{
		// Without a network the call only shows a toast. No request is made and the filters are
		// kept.
		if(!NetWorkStatus.isNetworkAvailable(this))
	    {
	    	 Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
	    }
	    else{
	        final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
	    	dialog.setCanceledOnTouchOutside(false);
	    	dialog.show();
	    	RequestQueue requestQueue = App.getRequestQueue(this);
			StringRequest stringRequest = new StringRequest(Request.Method.POST, URLManager.TeacherListURL, new Response.Listener<String>() {// 从指定的url中获取String
						public void onResponse(String response) {
							ResultManager manager=new ResultManager(response);
							Log.i(TAG," "+manager.toString());
							if(manager.getFlag()==1)//成功
							{
								if (dialog.isShowing())
								{
									dialog.cancel();
								}
								// The empty list is replaced at once by the Gson result, a list of
								// string maps parsed from the reply's data field.
								tList2=new ArrayList<Map<String,String>>();
								Gson gson = new Gson();
								tList2 = gson.fromJson(manager.getData(), new TypeToken<List<Map<String, String>>>() {}.getType()); 
								// clearData runs in every handled branch, so each search starts
								// again from empty stage, subject, sex, years and keyword, while
								// the city is kept.
								clearData();
								lv_teacher.setVisibility(View.VISIBLE);
								sv_1.setVisibility(View.GONE);
								lv_teacher.setAdapter(new TeacherAdapter(tList2));							
							}	
							else if(manager.getFlag()==-1)//网络错误
							{
								if (dialog.isShowing())
								{
									dialog.cancel();
								}
								clearData();
								Toast.makeText(Activity_Search_thecher.this, "网络错误", Toast.LENGTH_SHORT).show();								
							}
							else if(manager.getFlag()==0)//没有找到相关老师
							{
								if (dialog.isShowing())
								{
									dialog.cancel();
								}
								clearData();
								Toast.makeText(Activity_Search_thecher.this, "没有找到相关老师", Toast.LENGTH_SHORT).show();								
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							if (dialog.isShowing())
							{
								dialog.cancel();
							}							
							clearData();
							Toast.makeText(Activity_Search_thecher.this, "网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();														
						}
					}) {
				// Volley calls getParams when it builds the request body, so PostData reads the
				// filter fields at that time and not when the request is queued.
				protected Map<String, String> getParams()
						throws AuthFailureError {// 在这里设置需要post的参数
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", PostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);
	    }
	}
	
	/*传送数据*/
	String PostData()
	{
		LBSManager lbsManager=new LBSManager(getApplicationContext());
		String s_x=lbsManager.getLat();
		String s_y=lbsManager.getLong();	
		try {
			city=getSharedPreferences("city", MODE_PRIVATE).getString("city", "");
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// escape user input so it cannot break out of the JSON string
		String safeName = t_name.replace("\\", "\\\\").replace("\"", "\\\"");
		// The body is a JSON-like object with unquoted keys and every value as a quoted string.
		// For example, level_id 3 and t_age 0 become level_id:"3" and t_age:"0".
		String data="{s_x:\""+s_x+"\",s_y:\""+s_y+"\",level_id:\""+level_id+"\",t_city:\""
		+t_city+"\",city:\""+city+"\",spec_id:\""+spec_id+"\",t_sex:\""+t_sex+"\",t_age:\""
		+t_age+"\",t_name:\""+safeName+"\"}";
		try {		
			Log.e(TAG,data);
			// If encryption throws, the exception is only printed and the unencrypted string is
			// returned.
			data=EncryPtionManager.encry(data);
			Log.e(TAG,data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/*插入历史搜索记录*/
	void insertRecord(String write)
	{
		SharedPreferences sp=getSharedPreferences("record2",MODE_PRIVATE);
		Editor editor=sp.edit();
		Set<String> mSet = new TreeSet<String>(); 
		// 复制一份，SharedPreferences 返回的集合不能直接修改
		mSet=new TreeSet<String>(sp.getStringSet("records",new TreeSet<String>()));
		// The set drops duplicates, so searching a keyword twice leaves one record. Even an empty
		// keyword still rewrites the unchanged set.
		if(write.length()>0)
		{
			mSet.add(write);
		}	
		editor.putStringSet("records", mSet);
		// apply() updates the in-memory preferences at once, so the getRecordList call that
		// follows already sees the new record.
		editor.apply();	
	}
	
	/* 清除搜索条件 */
	void clearData()
	{
		// t_city and the city label are not reset, so the chosen city carries over to later
		// searches.
		level_id=0;spec_id=0;t_sex="";t_age=0;t_name="";ed_search.setText("");
		tv_jd.setText("请选择");tv_km.setText("请选择");tv_sex.setText("请选择");
		tv_jl.setText("请选择");
	}
	
	/*适配器*/
	class TeacherAdapter extends BaseAdapter
	{
        List<Map<String,String>> tlist;
		public TeacherAdapter(List<Map<String,String>> tlist) {
			this.tlist=tlist;
		}

		@Override
		public int getCount() {
			// The list handed over is the Gson result, so an absent data field could leave it
			// null.
			return tlist.size();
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
			// Views are looked up once per inflated row and cached in a Holder tag, so recycled
			// rows only have their contents rebound.
			Holder holder;
			if(convertView==null)
			{
				holder=new Holder();
				convertView=getLayoutInflater().inflate(R.layout.item_zls,
						parent, false);
				holder.im_t_icon=(ImageView)convertView.findViewById(R.id.im_t_icon);
				holder.im_sex=(ImageView)convertView.findViewById(R.id.im_sex);
				holder.tv_tname1=(TextView)convertView.findViewById(R.id.tv_tname1);
				holder.tv_jl=(TextView)convertView.findViewById(R.id.tv_jl);
				holder.tv_jianjie=(TextView)convertView.findViewById(R.id.tv_jianjie);
				// The field named tv_jg is bound to the tv_industry view and shows role_name.
				holder.tv_jg=(TextView)convertView.findViewById(R.id.tv_industry);
				holder.tv_rz=(TextView)convertView.findViewById(R.id.tv_rz);
				holder.tv_jl1=(TextView)convertView.findViewById(R.id.tv_jl1);
				holder.tv_pj=(TextView)convertView.findViewById(R.id.tv_pj);
				convertView.setTag(holder);
			}
			else
			{
				holder=(Holder)convertView.getTag();
			}
			// Missing fields fall back to placeholders so a recycled row does not keep the previous
			// teacher's text; only a missing distance leaves the old one.
			if(tlist.get(position).get("t_name")!=null)
			{
				holder.tv_tname1.setText(tlist.get(position).get("t_name"));
			}
			else{
				holder.tv_tname1.setText("某老师");
			}
			if(tlist.get(position).get("t_age")!=null)
			{
				holder.tv_jl.setText(tlist.get(position).get("t_age")+"年教龄");
			}
			else{
				holder.tv_jl.setText("0"+"年教龄");
			}
			try {
				if(tlist.get(position).get("role_name")!=null&&tlist.get(position).get("role_name").length()!=0)
				{
					holder.tv_jg.setVisibility(View.VISIBLE);
					holder.tv_jg.setText(tlist.get(position).get("role_name"));
				}
				else{
					holder.tv_jg.setVisibility(View.GONE);
				}			
			} catch (Exception e) {
				holder.tv_pj.setVisibility(View.GONE);
				e.printStackTrace();
			}
			if(tlist.get(position).get("t_certification")!=null)
			{
				// A certification value of "0" hides the badge. Any other non-null value shows it.
				if(TextUtils.equals(tlist.get(position).get("t_certification"), "0"))
				{
					holder.tv_rz.setVisibility(View.GONE);
				}
				else{
					holder.tv_rz.setVisibility(View.VISIBLE);
					holder.tv_rz.setText("已认证");
				}
			}
			else{
				holder.tv_rz.setVisibility(View.GONE);
			}
			if(tlist.get(position).get("t_review")!=null)
			{
				holder.tv_jianjie.setText(tlist.get(position).get("t_review"));
			}
			else{
				holder.tv_jianjie.setText("");
			}
			//设置评价数
			if(tlist.get(position).get("num")!=null)
			{
				try {
					int num=Integer.parseInt(tlist.get(position).get("num"));
					// A count of zero or less, or a count that does not parse, hides the review
					// label.
					if(num>0)
					{
						holder.tv_pj.setVisibility(View.VISIBLE);
						holder.tv_pj.setText(num+"评价");
					}
					else{
						holder.tv_pj.setVisibility(View.GONE);
					}
				} catch (NumberFormatException e) {
					holder.tv_pj.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}
			else{
				holder.tv_pj.setVisibility(View.GONE);
			}
			
			if(tlist.get(position).get("t_icon")!=null)
			{
				String teacherpic=tlist.get(position).get("t_icon");
				// t_icon is a path appended to URLManager.PicURL. Rows without it use the first
				// entry of App.tPicList.
				imageLoader.displayImage(URLManager.PicURL+teacherpic, holder.im_t_icon, options, new AnimateFirstDisplayListener());
			}
			else{
				holder.im_t_icon.setImageDrawable(App.tPicList.get(0));
			}			
			// Only "男" and "女" get a sex icon. Any other value, or none, hides the icon.
			if(tlist.get(position).get("t_sex")!=null&&tlist.get(position).get("t_sex").equals("男"))
			{
				holder.im_sex.setVisibility(View.VISIBLE);
				holder.im_sex.setImageDrawable(getResources().getDrawable(R.drawable.nan));
			}
			else if(tlist.get(position).get("t_sex")!=null&&tlist.get(position).get("t_sex").equals("女"))
			{
				holder.im_sex.setVisibility(View.VISIBLE);
				holder.im_sex.setImageDrawable(getResources().getDrawable(R.drawable.nv));
			}
			else{
				holder.im_sex.setVisibility(View.GONE);
			}	
			if(tlist.get(position).get("distance")!=null)
			{
				double distance=Double.parseDouble(tlist.get(position).get("distance"));
				DecimalFormat df = new DecimalFormat("0.0");
				String gl=df.format(distance);
				// One decimal place is kept. For example, 2.36 shows as "2.4km", while 0.04 rounds
				// to "0.0" and is shown as "<0.1km".
				if(gl.equals("0.0"))
				{
					gl="<0.1";
				}
				holder.tv_jl1.setText(gl+"km");		
			}
			return convertView;			
		}	
	}
	/*列表项控件缓存*/
	class Holder{
		public ImageView im_t_icon,im_sex;
		public TextView tv_tname1,tv_jl,tv_jianjie,tv_jg,tv_rz,tv_jl1,tv_pj;
	}
	
}
