/*
 * Shows the student's orders in a pull-to-refresh XListView, split into two order types (rb_kcdd
 * and rb_pxdd) and five status tabs, and lets each row open Activity_Pay, Activity_ClassInfo or
 * Activity_DDPingJia, or send a cancel or class-over request. Every load goes through getMyOrder.
 * It checks the matching buttons, posts a payload that GetDate builds and encrypts from s_id, page
 * and the tab's o_state and o_paystate, and on success installs a DingdanAdapter or PeiXunAdapter
 * over the parsed rows. The shown list is also stored in a per-tab list that the item-click
 * handler reads by position. The page field carries paging between onRefresh, onLoadMore, the tab
 * listeners and GetDate, so page must be set before GetDate builds a payload. An OK result from
 * the evaluation screen brings control back to onActivityResult, which reloads the rb_ok tab.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.student.App;
import com.bm.student.MainActivity;
import com.bm.student.R;
import com.bm.student.classinfo.Activity_ClassInfo;
import com.bm.student.classinfo.Activity_Pay;
import com.bm.student.dataget.DataList;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.newviews.XListView;
import com.bm.student.newviews.XListView.IXListViewListener;
import com.bm.student.uitl.AnimateFirstDisplayListener;
import com.bm.student.uitl.ImageLoaderManager;
import com.bm.student.uitl.SerializableMap;
import com.bm.student.uitl.StringUtil;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the XListView pull callbacks (onRefresh, onLoadMore) and the back arrow's click
 * handler. All requests go through the Volley queue from App, and Volley runs their callbacks on
 * the main thread, where they update the fields below.
 */
public class ActivityMyDingDan extends Activity implements OnClickListener,IXListViewListener {
	
	/**
	 * Delays the pull-to-refresh and load-more reloads by one second.
	 */
	private Handler  handler;
	private XListView lv_dingdan;
	private RadioGroup rg_wodd,rg_status;
	private RadioButton rb_kcdd,rb_pxdd,rb_all,rb_readypay,rb_going,rb_readyeva,rb_ok;
	private ImageView im_back;
	/**
	 * Rows currently shown. After a page-1 load, the new adapter holds this same object and one
	 * per-tab field points to it too, so addAll on a later page is seen by both.
	 */
	private List<Map<String, String>> list;
	/**
	 * Adapter for the type of the last page-1 load; a later page calls notifyDataSetChanged on the
	 * one matching its type.
	 */
	DingdanAdapter cAdpter;
	PeiXunAdapter pAdpter;
	/**
	 * Student id read in init from saved preferences; it stays 0 if the saved JSON or the number
	 * can't be parsed.
	 */
	private int s_id;
	private DisplayImageOptions options;
	private ImageLoader imageLoader=ImageLoader.getInstance(); 
	/**
	 * Per-tab lists for type 1 orders, filled by getMyOrder and read by the item-click handler at
	 * position - 1. Each one starts empty.
	 */
	private List<Map<String, String>> list_all,list_readyPay,list_going,list_readyEva,list_ok;
	/**
	 * The same five per-tab lists for type 2 orders.
	 */
	private List<Map<String, String>> plist_all,plist_readyPay,plist_going,plist_readyEva,plist_ok;
	/**
	 * Uses the numbering of the status extra: 0 to 4 for the five type 1 tabs and 5 to 9 for the
	 * type 2 tabs. Callbacks update it when they switch tab.
	 */
	private int state;
	private static final String TAG=ActivityMyDingDan.class.getName();
	/**
	 * Loading dialog shared by getMyOrder and ClassOverOrder; DeletOrder creates its own.
	 */
	private LoadDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App myApp = (App) getApplication();
		myApp.activities.add(ActivityMyDingDan.this);
		
		getActionBar().hide();
		setContentView(R.layout.activity_mydingdan);
		
		// findViews must run before init and listeners, because both use the views it looks up.
		findViews();
		init();
		listeners();
		
		// The status extra picks the first tab to load and defaults to 0 when absent. For example,
		// 7 gives getMyOrder(2, 3, GetDemandOrderURL, GetDate(1, 1)): type 2, third status tab,
		// and a payload with page 1, o_state 1 and o_paystate 1. Values outside 0 to 9 load
		// nothing.
		state=getIntent().getIntExtra("status", 0);
		switch (state) {
		case 0:
			getMyOrder(1, 1, URLManager.GetStudentOrderURL, GetDate(-1, -1));
			break;
		case 1:
			getMyOrder(1, 2, URLManager.GetStudentOrderURL, GetDate(0, 0));
			break;
		case 2:
			getMyOrder(1, 3, URLManager.GetStudentOrderURL, GetDate(1, 1));
			break;
		case 3:
			getMyOrder(1, 4, URLManager.GetStudentOrderURL, GetDate(2, 1));
			break;
		case 4:
			getMyOrder(1, 5, URLManager.GetStudentOrderURL, GetDate(3, 1));
			break;
		case 5:
			getMyOrder(2, 1, URLManager.GetDemandOrderURL, GetDate(-1, -1));
			break;
		case 6:
			getMyOrder(2, 2, URLManager.GetDemandOrderURL, GetDate(0, 0));
			break;
		case 7:
			getMyOrder(2, 3, URLManager.GetDemandOrderURL, GetDate(1, 1));
			break;
		case 8:
			getMyOrder(2, 4, URLManager.GetDemandOrderURL, GetDate(2, 1));
			break;
		case 9:
			getMyOrder(2, 5, URLManager.GetDemandOrderURL, GetDate(3, 1));
			break;
		default:
			break;
		}
	}
	void findViews() {
		im_back=(ImageView) findViewById(R.id.im_back);
		lv_dingdan=(XListView) findViewById(R.id.lv_dd);
		rg_wodd=(RadioGroup) findViewById(R.id.rg_wddd);
		rg_status=(RadioGroup) findViewById(R.id.rg_status);
		rb_kcdd=(RadioButton) findViewById(R.id.rb_kcdd);
		rb_pxdd=(RadioButton) findViewById(R.id.rb_pxdd);
		
		rb_all=(RadioButton) findViewById(R.id.rb_all);
		rb_readypay=(RadioButton) findViewById(R.id.rb_readypay);
		rb_going=(RadioButton) findViewById(R.id.rb_going);
		rb_readyeva=(RadioButton) findViewById(R.id.rb_readyeva);
		rb_ok=(RadioButton) findViewById(R.id.rb_ok);
	}
	void init() {
		options = ImageLoaderManager.setImageLoder(imageLoader, ActivityMyDingDan.this,
				R.drawable.teacher1);
		// Touches outside the loading dialog don't close it; only the request callbacks do.
		dialog=new LoadDialog(ActivityMyDingDan.this, R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(false);
		
		lv_dingdan.setPullLoadEnable(true);
		handler = new Handler();
		
		// s_id comes from a JSON object saved under the key data in the user preferences, and its
		// s_id value must parse as an int.
		SharedPreferences sp=getSharedPreferences("user", Context.MODE_PRIVATE);
		String data=sp.getString("data", "");
		try {
			Map<String, String> map = new HashMap<String, String>();
			Gson gson = new Gson();
			Type type = new TypeToken<Map<String, String>>() {}.getType();
			map = gson.fromJson(data, type);
			s_id=Integer.parseInt(map.get("s_id"));
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		// The per-tab lists start empty, not null, so a tap before a tab loads hits the caught
		// index error in the item-click handler.
		list_all = new ArrayList<Map<String,String>>();
		list_readyPay = new ArrayList<Map<String,String>>();
		list_going = new ArrayList<Map<String,String>>();
		list_readyEva = new ArrayList<Map<String,String>>();
		list_ok = new ArrayList<Map<String,String>>();
		plist_all = new ArrayList<Map<String,String>>();
		plist_readyPay = new ArrayList<Map<String,String>>();
		plist_going = new ArrayList<Map<String,String>>();
		plist_readyEva = new ArrayList<Map<String,String>>();
		plist_ok = new ArrayList<Map<String,String>>();
	}
	void listeners() {
		im_back.setOnClickListener(this);
		lv_dingdan.setXListViewListener(this);
	    lv_dingdan.setRefreshTime("创建");
		// The type button chooses the detail screen and the status button chooses the list. For
		// example, with rb_pxdd and rb_going checked, a tap at position 3 opens Activity_PXDDInfo
		// for plist_going.get(2).
		lv_dingdan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// position counts the list header, hence the offset of one
				if (rb_kcdd.isChecked()) {
					Map<String, String> map=new HashMap<String, String>();
					Intent intent=new Intent(ActivityMyDingDan.this,Activity_KCDDInfo.class);
					try {
						if (rb_all.isChecked()) {
							map=list_all.get(position-1);
						}else if (rb_readypay.isChecked()) {
							map=list_readyPay.get(position-1);
						}else if (rb_going.isChecked()) {
							map=list_going.get(position-1);
						}else if (rb_readyeva.isChecked()) {
							map=list_readyEva.get(position-1);
						}else if (rb_ok.isChecked()) {
							map=list_ok.get(position-1);
						}
					} catch (Exception e) {
						// No order at this position (a header or footer row, or a tab not loaded yet): the tap is ignored.
						e.printStackTrace();
						return;
					}
					
					// o_id must be numeric; the parsed int is what the detail screen receives as
					// an extra.
					int o_id=Integer.parseInt(map.get("o_id"));
					intent.putExtra("o_id", o_id);
					startActivity(intent);
					
				}else if (rb_pxdd.isChecked()) {
					Map<String, String> map=new HashMap<String, String>();
					Intent intent=new Intent(ActivityMyDingDan.this,Activity_PXDDInfo.class);
					try {
						if (rb_all.isChecked()) {
							map=plist_all.get(position-1);
						}else if (rb_readypay.isChecked()) {
							map=plist_readyPay.get(position-1);
						}else if (rb_going.isChecked()) {
							map=plist_going.get(position-1);
						}else if (rb_readyeva.isChecked()) {
							map=plist_readyEva.get(position-1);
						}else if (rb_ok.isChecked()) {
							map=plist_ok.get(position-1);
						}
					} catch (Exception e) {
						// No order at this position (a header or footer row, or a tab not loaded yet): the tap is ignored.
						e.printStackTrace();
						return;
					}
					
					int o_id=Integer.parseInt(map.get("o_id"));
					intent.putExtra("o_id", o_id);
					startActivity(intent);
				}
				
				
			}
		});
		// Runs whenever the checked status button changes, including when getMyOrder checks one
		// itself. The (o_state, o_paystate) pair sent per button is: rb_all (-1, -1), rb_readypay
		// (0, 0), rb_going (1, 1), rb_readyeva (2, 1) and rb_ok (3, 1).
		rg_status.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// page is reset before GetDate runs, because GetDate reads page when it builds the
				// payload.
				page=1;
				if (rb_kcdd.isChecked()) {
					switch (checkedId) {
					case R.id.rb_all:
						try {
							getMyOrder(1, 1, URLManager.GetStudentOrderURL, GetDate(-1, -1));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case R.id.rb_readypay:
						try {
							getMyOrder(1, 2, URLManager.GetStudentOrderURL, GetDate(0, 0));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case R.id.rb_going:
							try {
								getMyOrder(1, 3, URLManager.GetStudentOrderURL, GetDate(1, 1));
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
					case R.id.rb_readyeva:
						try {
							getMyOrder(1, 4, URLManager.GetStudentOrderURL, GetDate(2, 1));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case R.id.rb_ok:
						try {
							getMyOrder(1, 5, URLManager.GetStudentOrderURL, GetDate(3, 1));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}else if (rb_pxdd.isChecked()) {
					switch (checkedId) {
					case R.id.rb_all:
						try {
							getMyOrder(2, 1, URLManager.GetDemandOrderURL, GetDate(-1, -1));
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						break;
					case R.id.rb_readypay:
						try {
							getMyOrder(2, 2, URLManager.GetDemandOrderURL, GetDate(0, 0));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case R.id.rb_going:
						try {
							getMyOrder(2, 3, URLManager.GetDemandOrderURL, GetDate(1, 1));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case R.id.rb_readyeva:
						try {
							getMyOrder(2, 4, URLManager.GetDemandOrderURL, GetDate(2, 1));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case R.id.rb_ok:
						try {
							getMyOrder(2, 5, URLManager.GetDemandOrderURL, GetDate(3, 1));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
		});
		
		// A tap always reloads the all tab of type 1 from page 1, even when the type was already
		// checked. If rb_all was not checked, checking it also runs the rg_status listener, which
		// sends its own load for the same tab.
		rb_kcdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				page=1;
				rb_kcdd.setChecked(true);
				rb_all.setChecked(true);
				getMyOrder(1, 1, URLManager.GetStudentOrderURL, GetDate(-1, -1));
			}
		});
		// Same as the type 1 button, but with type 2 and GetDemandOrderURL.
		rb_pxdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				page=1;
				rb_pxdd.setChecked(true);
				rb_all.setChecked(true);
				getMyOrder(2, 1, URLManager.GetDemandOrderURL, GetDate(-1, -1));
			}
		});
		rg_wodd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
            
            @Override  
            public void onCheckedChanged(RadioGroup group, int checkedId) {  
                switch (checkedId) {  
                case R.id.rb_kcdd:  
                    break;  
                case R.id.rb_pxdd:  
                    break;  

                }  
            }  
        });  
	}
	/**
	 * Back arrow: sets StringUtil.fragment to 3, starts MainActivity and finishes this activity,
	 * the same steps the back key takes in onKeyDown.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			Intent intent=new Intent(this,MainActivity.class);
			StringUtil.fragment=3;
			startActivity(intent);
			finish();
			break;
		}
		
	}
	/**
	 * Request code 1 is the one both adapters use to start Activity_DDPingJia. An OK result
	 * reloads the rb_ok tab (status 5, GetDate(3, 1)) of the checked type and sets state to 4 or 9
	 * to match.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==1&&resultCode==RESULT_OK) {
			if (rb_kcdd.isChecked()) {
				state=4;
				getMyOrder(1, 5, URLManager.GetStudentOrderURL, GetDate(3, 1));
			}else if (rb_pxdd.isChecked()) {
				state=9;
				getMyOrder(2, 5, URLManager.GetDemandOrderURL, GetDate(3, 1));
			}
		}
	}
	
	
	/**
	 * Encrypts a payload holding only s_id, for example {s_id:"12"}; if encryption throws, the
	 * plain text is returned.
	 */
	String getSOrderListPostData() {
		String data = "{s_id:\"" + s_id + "\"}";
		try {
			data = EncryPtionManager.encry(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Stops both the refresh and the load-more indicators and clears the refresh-time text. It is
	 * called right after the reload is queued, not when the answer arrives.
	 */
	private void onLoad() {
		lv_dingdan.stopRefresh();
		lv_dingdan.stopLoadMore();
		lv_dingdan.setRefreshTime("");
	}
	
	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page=1;
				if (rb_kcdd.isChecked()) {
					if (rb_all.isChecked()) {
						getMyOrder(1, 1, URLManager.GetStudentOrderURL, GetDate(-1, -1));
					}else if (rb_readypay.isChecked()) {
						getMyOrder(1, 2, URLManager.GetStudentOrderURL, GetDate(0, 0));
					}else if (rb_going.isChecked()) {
						getMyOrder(1, 3, URLManager.GetStudentOrderURL, GetDate(1, 1));
					}else if (rb_readyeva.isChecked()) {
						getMyOrder(1, 4, URLManager.GetStudentOrderURL, GetDate(2, 1));
					}else if (rb_ok.isChecked()) {
						getMyOrder(1, 5, URLManager.GetStudentOrderURL, GetDate(3, 1));
					}
				}else if (rb_pxdd.isChecked()) {
					if (rb_all.isChecked()) {
						getMyOrder(2, 1, URLManager.GetDemandOrderURL, GetDate(-1, -1));
					}else if (rb_readypay.isChecked()) {
						getMyOrder(2, 2, URLManager.GetDemandOrderURL, GetDate(0, 0));
					}else if (rb_going.isChecked()) {
						getMyOrder(2, 3, URLManager.GetDemandOrderURL, GetDate(1, 1));
					}else if (rb_readyeva.isChecked()) {
						getMyOrder(2, 4, URLManager.GetDemandOrderURL, GetDate(2, 1));
					}else if (rb_ok.isChecked()) {
						getMyOrder(2, 5, URLManager.GetDemandOrderURL, GetDate(3, 1));
					}
				}
				onLoad();
			}
		}, 1000);
	}
	/**
	 * Page of the shown tab, starting at 1. Tab changes, refreshes and the type buttons reset it,
	 * onLoadMore increments it, and failed load-more answers in getMyOrder step it back. GetDate
	 * copies it into each payload.
	 */
	int page=1;
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Incremented before GetDate builds the payload, so the request asks for the next
				// page.
				page++;
				if (rb_kcdd.isChecked()) {
					if (rb_all.isChecked()) {
						getMyOrder(1, 1, URLManager.GetStudentOrderURL, GetDate(-1, -1));
					}else if (rb_readypay.isChecked()) {
						getMyOrder(1, 2, URLManager.GetStudentOrderURL, GetDate(0, 0));
					}else if (rb_going.isChecked()) {
						getMyOrder(1, 3, URLManager.GetStudentOrderURL, GetDate(1, 1));
					}else if (rb_readyeva.isChecked()) {
						getMyOrder(1, 4, URLManager.GetStudentOrderURL, GetDate(2, 1));
					}else if (rb_ok.isChecked()) {
						getMyOrder(1, 5, URLManager.GetStudentOrderURL, GetDate(3, 1));
					}
				}else if (rb_pxdd.isChecked()) {
					if (rb_all.isChecked()) {
						getMyOrder(2, 1, URLManager.GetDemandOrderURL, GetDate(-1, -1));
					}else if (rb_readypay.isChecked()) {
						getMyOrder(2, 2, URLManager.GetDemandOrderURL, GetDate(0, 0));
					}else if (rb_going.isChecked()) {
						getMyOrder(2, 3, URLManager.GetDemandOrderURL, GetDate(1, 1));
					}else if (rb_readyeva.isChecked()) {
						getMyOrder(2, 4, URLManager.GetDemandOrderURL, GetDate(2, 1));
					}else if (rb_ok.isChecked()) {
						getMyOrder(2, 5, URLManager.GetDemandOrderURL, GetDate(3, 1));
					}
				}
				onLoad();
			}
		}, 1000);
		
	}
	
	 /**
	  * Sends the cancel request for one order and, on flag 1, reloads the all tab of the current
	  * type. It uses its own loading dialog, which every answer and error dismisses.
	  */
	 void DeletOrder(final int o_id,final String o_code) {
		 	
		 	// Without a network, no request is made and only a toast is shown.
		 	if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
			} else {
				// This dialog belongs to this one call, so it is separate from the shared dialog
				// that the reload after success shows.
				final LoadDialog loadDialog=new LoadDialog(ActivityMyDingDan.this, R.style.FullHeightDialog);
				loadDialog.setCanceledOnTouchOutside(false);
				loadDialog.show();
				RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());
				StringRequest stringRequest = new StringRequest(Method.POST, URLManager.DeleteOrderURL, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						ResultManager manager = new ResultManager(response);
						// On flag 1 the dialog closes, the all tab of the checked type reloads and
						// state is set to 0.
						if (manager.getFlag() == 1) {
							if (loadDialog.isShowing()) {
								loadDialog.cancel();
							}
							Toast.makeText(getApplicationContext(), "取消成功", Toast.LENGTH_SHORT).show();
							if (rb_kcdd.isChecked()) {
								getMyOrder(1, 1, URLManager.GetStudentOrderURL, GetDate(-1, -1));
								state=0;
							}else if (rb_pxdd.isChecked()) {
								getMyOrder(2, 1, URLManager.GetDemandOrderURL, GetDate(-1, -1));
								state=0;
							}
							
						} else if (manager.getFlag() == -1) {
							if (loadDialog.isShowing()) {
								loadDialog.cancel();
							}
							Toast.makeText(ActivityMyDingDan.this, "网络不给力", Toast.LENGTH_SHORT).show();
						} else if (manager.getFlag() == 0) {
							if (loadDialog.isShowing()) {
								loadDialog.cancel();
							}
							Toast.makeText(ActivityMyDingDan.this, manager.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (loadDialog.isShowing()) {
							loadDialog.cancel();
						}
						Toast.makeText(ActivityMyDingDan.this, "网络不给力", Toast.LENGTH_SHORT).show();
					}
				}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();

						// The encrypted payload is sent as the single form field data.
						map.put("data", deletePostData(o_id,o_code));
						return map;
					}
				};
				requestQueue.add(stringRequest);
			}
		}
	 /**
	  * Builds {o_id:"12",o_code:"ABC"} for o_id 12 and o_code ABC, then encrypts it. A null o_code
	  * is written as the text null, and on an encryption error the plain text is returned.
	  */
	 String deletePostData(int o_id,String o_code) {
			String data = "{o_id:\"" + o_id + "\",o_code:\""+o_code+"\"}";
			try {
				data = EncryPtionManager.encry(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	 /**
	  * Posts the order's o_id, o_code and s_id to ClassOverOrderURL, showing the shared dialog. On
	  * flag 1 it moves to the rb_readyeva tab (status 4, GetDate(2, 1)) of the checked type and
	  * sets state to 3 or 8.
	  */
	 void ClassOverOrder(final int o_id,final String o_code,final int s_id) {
		 	
		 	if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
			} else {
				dialog.show();
				RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());
				StringRequest stringRequest = new StringRequest(Method.POST, URLManager.ClassOverOrderURL, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						ResultManager manager = new ResultManager(response);
						if (manager.getFlag() == 1) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(getApplicationContext(), "恭喜完成课程,请评价", Toast.LENGTH_SHORT).show();
							if (rb_kcdd.isChecked()) {
								getMyOrder(1, 4, URLManager.GetStudentOrderURL, GetDate(2, 1));
								state=3;
							}else if (rb_pxdd.isChecked()) {
								getMyOrder(2, 4, URLManager.GetDemandOrderURL, GetDate(2, 1));
								state=8;
							}
							
						} else if (manager.getFlag() == -1) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							 Toast.makeText(ActivityMyDingDan.this, "网络不给力",
							 Toast.LENGTH_SHORT).show();
						} else if (manager.getFlag() == 0) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(ActivityMyDingDan.this, manager.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.cancel();
						 Toast.makeText(ActivityMyDingDan.this, "网络不给力", Toast.LENGTH_SHORT).show();
					}
				}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();

						map.put("data", classOverPostData(o_id,o_code,s_id));
						return map;
					}
				};
				requestQueue.add(stringRequest);
			}
		}
	 /**
	  * Example: o_id 5, o_code X1 and s_id 12 give {o_id:"5",o_code:"X1",s_id:"12"} before
	  * encryption; an encryption error leaves the plain text.
	  */
	 String classOverPostData(int o_id,String o_code,int s_id) {
			String data = "{o_id:\"" + o_id + "\",o_code:\""+o_code+"\",s_id:\""+s_id+"\"}";
			try {
				data = EncryPtionManager.encry(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	/**
	 * Loads one page of orders for type 1 or 2 and status tab 1 to 5 from MURL. The type and
	 * status buttons are checked first, because the item-click handler reads the same buttons.
	 * data must already be the encrypted payload from GetDate.
	 */
	void getMyOrder(final int type,final int status,String MURL,final String data) {
		// Without a network, nothing is requested and the buttons and page stay as they were.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			
			// Type is checked before status. Checking a new status button runs the rg_status
			// listener, which picks its URL from the type button, so the type must already be set.
			// That listener then resets page to 1 and sends its own load for the same tab.
			switch (type) {
			case 1:
				rb_kcdd.setChecked(true);
				break;
			case 2:
				rb_pxdd.setChecked(true);
				break;
			default:
				break;
			}
			switch (status) {
			case 1:
				rb_all.setChecked(true);
				break;
			case 2:
				rb_readypay.setChecked(true);
				break;
			case 3:
				rb_going.setChecked(true);
				break;
			case 4:
				rb_readyeva.setChecked(true);
				break;
			case 5:
				rb_ok.setChecked(true);
				break;
			default:
				break;
			}
			
			// Shown here and closed by the flag 1, -1 and 0 branches and by the error listener.
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Method.POST, MURL, new Listener<String>() {
				@Override
				public void onResponse(String response) {
					// A flag 1 answer carries the rows in getData as a JSON array of string maps.
					ResultManager manager = new ResultManager(response);
					List<Map<String, String>> mList=new ArrayList<Map<String,String>>();
					if (manager.getFlag() == 1) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						String data = manager.getData();
						Gson gson = new Gson();
						mList = gson.fromJson(data,
								new TypeToken<List<Map<String, String>>>() {}.getType());
						
						switch (type) {
						case 1:
							// When page is above 1, the rows are appended to list, which is the
							// object the attached adapter holds, so notifyDataSetChanged shows
							// them. On page 1, a new adapter replaces the old one.
							if (page>1) {
								list.addAll(mList);
								cAdpter.notifyDataSetChanged();
							}else {
								list=mList;
								cAdpter=new DingdanAdapter(list);
								lv_dingdan.setAdapter(cAdpter);
							}
							break;
						// Type 2 follows the same rule with PeiXunAdapter.
						case 2:
							if (page>1) {
								list.addAll(mList);
								pAdpter.notifyDataSetChanged();
							}else {
								list=mList;
								pAdpter=new PeiXunAdapter(list);
								lv_dingdan.setAdapter(pAdpter);
							}
							
							break;
						default:
							break;
						}
						// keep the loaded list per order type and status for item clicks
						if (type==1&&status==1) {
							// On a later page, list is the object already stored here, now holding
							// all loaded pages, so item-click positions keep matching the shown
							// rows.
							list_all=list;
						}else if (type==1&&status==2) {
							list_readyPay=list;
						}else if (type==1&&status==3) {
							list_going=list;
						}else if (type==1&&status==4) {
							list_readyEva=list;
						}else if (type==1&&status==5) {
							list_ok=list;
						}else if (type==2&&status==1) {
							plist_all=list;
						}else if (type==2&&status==2) {
							plist_readyPay=list;
						}else if (type==2&&status==3) {
							plist_going=list;
						}else if (type==2&&status==4) {
							plist_readyEva=list;
						}else if (type==2&&status==5) {
							plist_ok=list;
						}
						
					} else if (manager.getFlag() == -1) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						// A failed load-more asks for the same page next time.
						if (page>1) {
							page--;
						}
						Toast.makeText(ActivityMyDingDan.this, "网络不给力", Toast.LENGTH_SHORT).show();
					} else if (manager.getFlag() == 0) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						// A flag 0 answer on page 1 attaches an adapter over the empty mList,
						// which clears the shown rows. On a later page, the rows already shown
						// stay.
						if (page==1) {
							switch (type) {
							case 1:
								lv_dingdan.setAdapter(new DingdanAdapter(mList));
								break;
							case 2:
								lv_dingdan.setAdapter(new PeiXunAdapter(mList));
								break;
							default:
								break;
							}
						}else {
							Toast.makeText(ActivityMyDingDan.this, "没有更多订单", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					if (page>1) {
						page--;
					}
					Toast.makeText(ActivityMyDingDan.this, "网络不给力", Toast.LENGTH_SHORT).show();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();

					// data was built by GetDate before getMyOrder ran, so it carries the page
					// value from that moment.
					map.put("data", data);
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}
	/**
	 * Builds {s_id:"12",page:"2",o_state:"1",o_paystate:"1"} for s_id 12, page 2 and GetDate(1,
	 * 1), logs it with Log.e before encryption and returns the encrypted text, or the plain text
	 * if encryption throws. It reads page at call time, so callers must set page first.
	 */
	String GetDate(int o_state,int o_paystate) {
		String data = "{s_id:\"" + s_id + "\",page:\"" + page + "\",o_state:\"" + o_state + "\",o_paystate:\"" + o_paystate + "\"}";
		try {
			Log.e(TAG, data);
			data = EncryPtionManager.encry(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	  
	    // The back key takes the same steps as the back arrow, then still passes the event to the
	    // default handler.
	    if(keyCode==KeyEvent.KEYCODE_BACK){  
	    	Intent intent=new Intent(this,MainActivity.class);
			StringUtil.fragment=3;
			startActivity(intent);
			finish();
	    }  
	    return super.onKeyDown(keyCode, event);  
	}  
	
	/**
	 * Rows for type 1 orders. getItem returns null and getItemId returns 0, so row data is looked
	 * up in the per-tab lists rather than through the adapter. Rows are bound whichever type
	 * button is checked: a tap on the other type checks it before its list (if any) replaces
	 * this adapter.
	 */
	class DingdanAdapter extends BaseAdapter {

		/**
		 * Backing rows. getCount follows their size, so rows appended to this object appear after
		 * notifyDataSetChanged.
		 */
		List<Map<String, String>> mlist;

		public DingdanAdapter(List<Map<String, String>> mlist) {
			this.mlist = mlist;
		}

		@Override
		public int getCount() {
			return mlist.size();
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
			View view=convertView;
				ViewHolder1 viewHolder1;
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.item_kcdd, parent, false);
					viewHolder1 = new ViewHolder1();
					viewHolder1.im_t_icon = (ImageView) view.findViewById(R.id.im_t_icon);
					viewHolder1.tv_cname = (TextView) view.findViewById(R.id.tv_cname);
					viewHolder1.tv_tname = (TextView) view.findViewById(R.id.tv_tname);
					viewHolder1.tv_status = (TextView) view.findViewById(R.id.tv_status);
					viewHolder1.tv_money = (TextView) view.findViewById(R.id.tv_money);
					viewHolder1.tv_fs = (TextView) view.findViewById(R.id.tv_fs);
					viewHolder1.tv_kc = (TextView) view.findViewById(R.id.tv_kc);
					viewHolder1.tv_ddh = (TextView) view.findViewById(R.id.tv_ddh);
					viewHolder1.tv_paynow = (TextView) view.findViewById(R.id.tv_paynow);
					viewHolder1.tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
					viewHolder1.tv_buymore = (TextView) view.findViewById(R.id.tv_buymore);
					viewHolder1.tv_classover = (TextView) view.findViewById(R.id.tv_classover);
					viewHolder1.tv_evanow = (TextView) view.findViewById(R.id.tv_evanow);
					viewHolder1.ll_dd = (LinearLayout) view.findViewById(R.id.ll_dd);
					view.setTag(viewHolder1);
				} else {
					viewHolder1 = (ViewHolder1) view.getTag();
				}
				final Map<String, String> map = mlist.get(position);
				
				// The teacher picture is loaded from URLManager.PicURL plus t_icon. A missing
				// t_icon, or a NumberFormatException during the call, uses the first drawable in
				// App.tPicList.
				if (map.get("t_icon") != null) {
					try {
						String teacherpic = map.get("t_icon");
						imageLoader.displayImage(URLManager.PicURL + teacherpic,
								viewHolder1.im_t_icon, options,
								new AnimateFirstDisplayListener());
					} catch (NumberFormatException e) {
						viewHolder1.im_t_icon
								.setImageDrawable(App.tPicList.get(0));
						e.printStackTrace();
					}
				} else {
					viewHolder1.im_t_icon
							.setImageDrawable(App.tPicList.get(0));
				}
				
				// Declared final so that the click listeners below capture this row's values.
				final float o_price,o_cash;
				final String trade_name,trade_info;
				final int ticket_id;
				// A missing c_name leaves trade_name empty, so trade_info becomes the fixed prefix
				// alone.
				if (map.get("c_name") != null) {
					trade_name = map.get("c_name").trim();
					viewHolder1.tv_cname.setText(trade_name);
				}else {
					trade_name="" ;
				}
				if (map.get("t_name") != null) {
					String tname = map.get("t_name").trim();
					viewHolder1.tv_tname.setText(tname);
				}
				// o_visittype 1 and 2 pick the two string resources; any other value leaves tv_fs
				// with its previous text.
				if (map.get("o_visittype") != null) {
					String visittype = map.get("o_visittype").trim();
					try {
						if (TextUtils.equals(visittype, "1")) {
							viewHolder1.tv_fs.setText(getResources().getString(
									R.string.onetoone));
						} else if (TextUtils.equals(visittype, "2")) {
							viewHolder1.tv_fs.setText(getResources().getString(
									R.string.morepeopleclass));
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
				if (map.get("o_node") != null) {
					String node = map.get("o_node").trim();
					viewHolder1.tv_kc.setText(node + "课时");
				}
				// A missing o_price counts as 0 for the pay screen and leaves tv_money untouched.
				String price;
				if (map.get("o_price") != null) {
					price = map.get("o_price").trim();
					viewHolder1.tv_money.setText("￥"+price);
				}else {
					price="0";
				}
				
				if (map.get("o_code") != null) {
					String o_code = map.get("o_code");
					
					viewHolder1.tv_ddh.setText(o_code);
				}
				// For o_state 0 to 4, each branch sets all five action buttons, so a recycled row
				// shows only its own order's actions. 0 shows pay and cancel, 1 shows buy more and
				// class over, 2 shows evaluate, and 3 and 4 show none.
				if (map.get("o_state") != null) {
					
					if (map.get("o_state").equals("4")) {
						viewHolder1.tv_status.setText("已取消");
						viewHolder1.tv_status.setTextColor(getResources().getColor(R.color.status_delete));
						viewHolder1.tv_paynow.setVisibility(View.GONE);
						viewHolder1.tv_cancle.setVisibility(View.GONE);
						viewHolder1.tv_buymore.setVisibility(View.GONE);
						viewHolder1.tv_classover.setVisibility(View.GONE);
						viewHolder1.tv_evanow.setVisibility(View.GONE);
					}else if (map.get("o_state").equals("0")) { 
						viewHolder1.tv_status.setText("待付款");
						viewHolder1.tv_status.setTextColor(getResources().getColor(R.color.status_pay));
						viewHolder1.tv_paynow.setVisibility(View.VISIBLE);
						viewHolder1.tv_cancle.setVisibility(View.VISIBLE);
						viewHolder1.tv_buymore.setVisibility(View.GONE);
						viewHolder1.tv_classover.setVisibility(View.GONE);
						viewHolder1.tv_evanow.setVisibility(View.GONE);
					}else if (map.get("o_state").equals("1")) { 
						viewHolder1.tv_status.setText("进行中");
						viewHolder1.tv_status.setTextColor(getResources().getColor(R.color.status_going));
						viewHolder1.tv_paynow.setVisibility(View.GONE);
						viewHolder1.tv_cancle.setVisibility(View.GONE);
						viewHolder1.tv_buymore.setVisibility(View.VISIBLE);
						viewHolder1.tv_classover.setVisibility(View.VISIBLE);
						viewHolder1.tv_evanow.setVisibility(View.GONE);
					}else if (map.get("o_state").equals("2")) {
						viewHolder1.tv_status.setText("待评价");
						viewHolder1.tv_status.setTextColor(getResources().getColor(R.color.status_deva));
						viewHolder1.tv_paynow.setVisibility(View.GONE);
						viewHolder1.tv_cancle.setVisibility(View.GONE);
						viewHolder1.tv_buymore.setVisibility(View.GONE);
						viewHolder1.tv_classover.setVisibility(View.GONE);
						viewHolder1.tv_evanow.setVisibility(View.VISIBLE);
					}else if (map.get("o_state").equals("3")) {
						viewHolder1.tv_status.setText("已完成");
						viewHolder1.tv_status.setTextColor(getResources().getColor(R.color.status_ok));
						viewHolder1.tv_paynow.setVisibility(View.GONE);
						viewHolder1.tv_cancle.setVisibility(View.GONE);
						viewHolder1.tv_buymore.setVisibility(View.GONE);
						viewHolder1.tv_classover.setVisibility(View.GONE);
						viewHolder1.tv_evanow.setVisibility(View.GONE);
					}
					
				}
				
				// These are parsed on every bind, so o_id, o_cash and ticket_id must be present
				// and numeric.
				final int o_id=Integer.parseInt(map.get("o_id"));
				final String o_code=map.get("o_code");
				o_price=Float.parseFloat(price);
				o_cash=Float.parseFloat(map.get("o_cash"));
				trade_info="启航课程-"+trade_name;
				ticket_id=Integer.parseInt(map.get("ticket_id"));
				viewHolder1.tv_paynow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ActivityMyDingDan.this, Activity_Pay.class);
						intent.putExtra("o_id", o_id);
						intent.putExtra("o_code", o_code);
						intent.putExtra("ticket_id", ticket_id);
						// Example: o_price 120 and o_cash 100 give o_ticket 20.0. The pay screen
						// gets all three values along with type 1.
						float o_ticket = o_price-o_cash;
						intent.putExtra("o_ticket", o_ticket);
						intent.putExtra("o_price", o_price);
						intent.putExtra("o_cash", o_cash);
						intent.putExtra("trade_name", trade_name);
						intent.putExtra("trade_info", trade_info);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				});
				viewHolder1.tv_cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirming call sits on the negative button; the positive button
						// only closes the dialog.
						new  AlertDialog.Builder(ActivityMyDingDan.this)      
						.setTitle("警告")      
						.setMessage("是否取消课程")        
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {      
						public void onClick(DialogInterface dialog, int which) {      
							DeletOrder(o_id, o_code);
						    
						   }      
						})      
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {      
						@Override
						public void onClick(DialogInterface dialog, int which) {      
						                   
							  
						}      
						})     
						.show();    
					}
				});
				viewHolder1.tv_buymore.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ActivityMyDingDan.this, Activity_ClassInfo.class);
						// c_id is parsed at tap time; this activity finishes after starting the
						// class screen.
						int c_id=Integer.parseInt(map.get("c_id"));
						intent.putExtra("c_id", c_id);
						startActivity(intent);
						finish();
					}
				});
				viewHolder1.tv_classover.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// On confirmation, ClassOverOrder gets the activity's s_id, not a value
						// from the row.
						new  AlertDialog.Builder(ActivityMyDingDan.this)      
						.setTitle("警告")      
						.setMessage("确认后老师将收到付款，是否确认")        
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {      
						public void onClick(DialogInterface dialog, int which) {      
							ClassOverOrder(o_id, o_code, s_id);
						    
						   }      
						})      
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {      
						@Override
						public void onClick(DialogInterface dialog, int which) {      
						                   
							  
						}      
						})     
						.show();  
					}
				});
				viewHolder1.tv_evanow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The whole row map goes to the evaluation screen inside a SerializableMap
						// under the key order. Request code 1 brings an OK result back to
						// onActivityResult.
						Intent intent=new Intent(ActivityMyDingDan.this, Activity_DDPingJia.class);
						Bundle bundle=new Bundle();
						SerializableMap Smap=new SerializableMap();
						Smap.setMap(map);
						bundle.putSerializable("order", Smap);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}
				});
			return view;
		}
	}
	
	/**
	 * Rows for type 2 orders, inflated from the same item layout as type 1. Rows are bound
	 * whichever type button is checked, as in DingdanAdapter.
	 */
	class PeiXunAdapter extends  BaseAdapter {
		
		/**
		 * Backing rows, handled as in DingdanAdapter.
		 */
		List<Map<String, String>> mlist;
		public PeiXunAdapter(List<Map<String, String>> mlist) {
			this.mlist=mlist;
		}

		@Override
		public int getCount() {
			return mlist.size();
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
			View view=convertView;
				
				ViewHolder2 viewHolder2;
				if (view==null) {
					view=getLayoutInflater().inflate(R.layout.item_kcdd, parent,false);
					viewHolder2= new ViewHolder2();
					
					viewHolder2.im_t_icon = (ImageView) view.findViewById(R.id.im_t_icon);
					viewHolder2.tv_tname = (TextView) view.findViewById(R.id.tv_tname);
					viewHolder2.tv_cname=(TextView) view.findViewById(R.id.tv_cname);
					viewHolder2.tv_status = (TextView) view.findViewById(R.id.tv_status);
					viewHolder2.tv_money = (TextView) view.findViewById(R.id.tv_money);
					viewHolder2.tv_fs  = (TextView) view.findViewById(R.id.tv_fs);
					viewHolder2.tv_kc  = (TextView) view.findViewById(R.id.tv_kc);
					viewHolder2.tv_ddh  = (TextView) view.findViewById(R.id.tv_ddh);
					viewHolder2.tv_paynow = (TextView) view.findViewById(R.id.tv_paynow);
					viewHolder2.tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
					viewHolder2.tv_buymore = (TextView) view.findViewById(R.id.tv_buymore);
					viewHolder2.tv_classover = (TextView) view.findViewById(R.id.tv_classover);
					viewHolder2.tv_evanow = (TextView) view.findViewById(R.id.tv_evanow);
					viewHolder2.ll_dd=(LinearLayout) view.findViewById(R.id.ll_dd);
					view.setTag(viewHolder2);
				}else {
					viewHolder2=(ViewHolder2) view.getTag();
				}
				final Map<String, String> map = mlist.get(position);
				// c_name is built from the DataList name for level_id, a hyphen and the name for
				// spec_id. Without level_id it stays empty and tv_cname is not set.
				String c_name="";
				if (map.get("level_id")!=null) {
					if (map.get("level_id") != null) {
						String level_id = map.get("level_id");
						String spec_id=map.get("spec_id");
						c_name=DataList.LelveName(ActivityMyDingDan.this, level_id)+"-"+DataList.SpecName(ActivityMyDingDan.this, spec_id);
						viewHolder2.tv_cname.setText(c_name);
					}
				}
				if (map.get("t_icon") != null) {
					try {
						String teacherpic = map.get("t_icon");
						imageLoader.displayImage(URLManager.PicURL + teacherpic,
								viewHolder2.im_t_icon, options,
								new AnimateFirstDisplayListener());
					} catch (NumberFormatException e) {
						viewHolder2.im_t_icon
								.setImageDrawable(App.tPicList.get(0));
						e.printStackTrace();
					}
				} else {
					viewHolder2.im_t_icon
							.setImageDrawable(App.tPicList.get(0));
				}
				if (map.get("t_name") != null) {
					String tname=map.get("t_name").trim();
					viewHolder2.tv_tname.setText(tname);
				}else {
					// A missing t_name shows a fixed fallback teacher label.
					viewHolder2.tv_tname.setText("启航老师");
				}
				
				// d_type is shown as received; type 1 rows map o_visittype to string resources
				// instead.
				if (map.get("d_type") != null) {
					String visittype = map.get("d_type").trim();
					viewHolder2.tv_fs.setText(visittype);
				}
				if (map.get("o_node") != null) {
					String node=map.get("o_node").trim();
					viewHolder2.tv_kc.setText(node+"课时");
				}
				// Price defaults to 0 when o_price is missing, as in type 1 rows.
				String price="0";
				if (map.get("o_price")!=null) {
					price=map.get("o_price").trim();
					viewHolder2.tv_money.setText("￥"+price);
				}
				if (map.get("o_code") != null) {
					String o_code = map.get("o_code");
	
					viewHolder2.tv_ddh.setText(o_code);
				}
				
				// Same button rule as DingdanAdapter, except that state 1 shows only class over.
				// o_state is read without a null check, so every type 2 row must carry it.
				if (map.get("o_state").equals("4")) {
					viewHolder2.tv_status.setText("已取消");
					viewHolder2.tv_status.setTextColor(getResources().getColor(R.color.status_delete));
					viewHolder2.tv_paynow.setVisibility(View.GONE);
					viewHolder2.tv_cancle.setVisibility(View.GONE);
					viewHolder2.tv_buymore.setVisibility(View.GONE);
					viewHolder2.tv_classover.setVisibility(View.GONE);
					viewHolder2.tv_evanow.setVisibility(View.GONE);
				}else if (map.get("o_state").equals("0")) {
					viewHolder2.tv_status.setText("待付款");
					viewHolder2.tv_status.setTextColor(getResources().getColor(R.color.status_pay));
					viewHolder2.tv_paynow.setVisibility(View.VISIBLE);
					viewHolder2.tv_cancle.setVisibility(View.VISIBLE);
					viewHolder2.tv_buymore.setVisibility(View.GONE);
					viewHolder2.tv_classover.setVisibility(View.GONE);
					viewHolder2.tv_evanow.setVisibility(View.GONE);
				}else if (map.get("o_state").equals("1")) {
					viewHolder2.tv_status.setText("进行中");
					viewHolder2.tv_status.setTextColor(getResources().getColor(R.color.status_going));
					viewHolder2.tv_paynow.setVisibility(View.GONE);
					viewHolder2.tv_cancle.setVisibility(View.GONE);
					viewHolder2.tv_buymore.setVisibility(View.GONE);
					viewHolder2.tv_classover.setVisibility(View.VISIBLE);
					viewHolder2.tv_evanow.setVisibility(View.GONE);
				}else if (map.get("o_state").equals("2")) {
					viewHolder2.tv_status.setText("待评价");
					viewHolder2.tv_status.setTextColor(getResources().getColor(R.color.status_deva));
					viewHolder2.tv_paynow.setVisibility(View.GONE);
					viewHolder2.tv_cancle.setVisibility(View.GONE);
					viewHolder2.tv_buymore.setVisibility(View.GONE);
					viewHolder2.tv_classover.setVisibility(View.GONE);
					viewHolder2.tv_evanow.setVisibility(View.VISIBLE);
				}else if (map.get("o_state").equals("3")) {
					viewHolder2.tv_status.setText("已完成");
					viewHolder2.tv_status.setTextColor(getResources().getColor(R.color.status_ok));
					viewHolder2.tv_paynow.setVisibility(View.GONE);
					viewHolder2.tv_cancle.setVisibility(View.GONE);
					viewHolder2.tv_buymore.setVisibility(View.GONE);
					viewHolder2.tv_classover.setVisibility(View.GONE);
					viewHolder2.tv_evanow.setVisibility(View.GONE);
				}
				
				// o_id, o_cash and ticket_id must be numeric here too, or binding the row throws.
				final int o_id=Integer.parseInt(map.get("o_id"));
				final float o_price=Float.parseFloat(price);
				final String o_code1=map.get("o_code");
				final float o_cash=Float.parseFloat(map.get("o_cash"));
				// Both pay texts use the same prefix plus c_name, so an empty c_name leaves only
				// the prefix.
				final String trade_name="启航培训课程-"+c_name;
				final String trade_info="启航培训课程-"+c_name;
				final int ticket_id=Integer.parseInt(map.get("ticket_id"));
				viewHolder2.tv_paynow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ActivityMyDingDan.this, Activity_Pay.class);
						intent.putExtra("o_id", o_id);
						intent.putExtra("o_code", o_code1);
						intent.putExtra("o_price", o_price);
						intent.putExtra("o_cash", o_cash);
						// o_ticket is o_price minus o_cash, for example 80 - 50 = 30.0. Type 2 is
						// sent here, where type 1 rows send 1.
						float o_ticket = o_price-o_cash;
						intent.putExtra("ticket_id", ticket_id);
						intent.putExtra("o_ticket", o_ticket);
						intent.putExtra("trade_name", trade_name);
						intent.putExtra("trade_info", trade_info);
						intent.putExtra("type", 2);
						startActivity(intent);
					}
				});
				viewHolder2.tv_cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same confirmation layout as type 1: DeletOrder runs from the negative
						// button.
						new  AlertDialog.Builder(ActivityMyDingDan.this)      
						.setTitle("警告")      
						.setMessage("是否删除订单")        
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {      
						public void onClick(DialogInterface dialog, int which) {      
							DeletOrder(o_id, o_code1);
						   }      
						})      
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {      
						@Override
						public void onClick(DialogInterface dialog, int which) {      
						                   
							  
						}      
						})     
						.show();    
					}
				});
				viewHolder2.tv_classover.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new  AlertDialog.Builder(ActivityMyDingDan.this)      
						.setTitle("警告")      
						.setMessage("确认后老师将收到付款，是否确认")        
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {      
						public void onClick(DialogInterface dialog, int which) {      
							ClassOverOrder(o_id, o_code1, s_id);
						    
						   }      
						})      
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {      
						@Override
						public void onClick(DialogInterface dialog, int which) {      
						                   
							  
						}      
						})     
						.show();
					}
				});
				viewHolder2.tv_evanow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same evaluation hand-off as type 1 rows, with request code 1.
						Intent intent=new Intent(ActivityMyDingDan.this, Activity_DDPingJia.class);
						Bundle bundle=new Bundle();
						SerializableMap Smap=new SerializableMap();
						Smap.setMap(map);
						bundle.putSerializable("order", Smap);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}
				});
			return view;
		}
	}

	/**
	 * Child views of one item_kcdd row, stored in the row's tag so getView looks them up once per
	 * inflated view.
	 */
	class ViewHolder1 {
		public ImageView im_t_icon;
		public TextView tv_cname, tv_tname, tv_status,tv_money,tv_fs,tv_kc,tv_ddh;
		public TextView tv_paynow,tv_cancle,tv_buymore,tv_classover,tv_evanow;
		public LinearLayout ll_dd;
	}
	/**
	 * Same fields as ViewHolder1; PeiXunAdapter tags its rows with this class.
	 */
	class ViewHolder2 {
		public ImageView im_t_icon;
		public TextView tv_cname, tv_tname, tv_status,tv_money,tv_fs,tv_kc,tv_ddh;
		public TextView tv_paynow,tv_cancle,tv_buymore,tv_classover,tv_evanow;
		public LinearLayout ll_dd;
	}
}
