/*
 * Lists the stored user's saved courses and saved teachers in one ListView, switched by a
 * two-button radio group, and lets the user open an entry or remove it after a confirm dialog.
 * Each list load or delete posts one encrypted "data" form field through the app's Volley queue
 * while a LoadDialog is shown, then branches on ResultManager's flag values 1, -1 and 0. Loaded
 * rows are Gson-parsed into lists of string maps held in clist or tlist, and ShouCangAdapter draws
 * rows from whichever of them matches the checked tab. The look_type field is set by tab changes
 * and item taps, and each onResume reloads that tab.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.classinfo.Activity_ClassInfo;
import com.bm.student.lbs.LBSManager;
import com.bm.student.login.LoginMsgManager;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.teacherinfo.Activity_teacherInfo;
import com.bm.student.uitl.AnimateFirstDisplayListener;
import com.bm.student.uitl.ImageLoaderManager;
import com.bm.student.uitl.StudentInfoManager;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_WoDeShouCang extends Activity implements
		View.OnClickListener {
	/**
	 * Tag for the response logs and for the request bodies logged before and after encryption.
	 */
	private static final String TAG = Activity_WoDeShouCang.class.getName();
	private ImageView im_back;
	private ListView lv_sc;
	/**
	 * Holds the adapter built by the latest load; the delete handlers notify this one, so it must
	 * wrap the same list they remove from.
	 */
	private ShouCangAdapter adapter;
	private RadioButton rb_kc;
	private RadioButton rb_ls;
	private RadioGroup rg_1;
	/**
	 * Course rows, one map of string fields per entry as sent by the server. ListView positions
	 * index straight into it while the course tab is checked. It starts empty, so a first load
	 * that fails still binds a list.
	 */
	private List<Map<String, String>> clist = new ArrayList<Map<String, String>>();
	/**
	 * Teacher rows, same shape as clist. It stays null until a teacher load returns flag 1 or 0,
	 * so it is only indexed while the teacher tab is checked.
	 */
	private List<Map<String, String>> tlist;
	/**
	 * Overwritten by each request-body builder just before its value goes into the body string.
	 */
	private int s_id;// 用户id
	/**
	 * Dialog of the latest list request. A new load replaces the reference, and the response
	 * handlers cancel whatever dialog the field holds when they run.
	 */
	private LoadDialog dialog;
	/**
	 * 1 means the course tab, 2 the teacher tab. It is set when a tab is chosen or an item is
	 * opened, so onResume reloads the tab the user left from.
	 */
	private int look_type = 1;// 看的是课程
	DisplayImageOptions options;
	/**
	 * Shared singleton, set up in init and used for teacher icons in the adapter.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		// Adds this screen to the application's shared activities collection.
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_wodeshoucang);
		findViews();
		// Must follow findViews, since the listeners are attached to the views it looks up.
		listeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so the first load starts here, and each return from an
		// opened course or teacher reloads the tab named by look_type.
		init();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		lv_sc = (ListView) findViewById(R.id.lv_sc);
		rg_1 = (RadioGroup) findViewById(R.id.rg_1);
		rb_kc = (RadioButton) findViewById(R.id.rb_kc);
		rb_ls = (RadioButton) findViewById(R.id.rb_ls);
	}

	void init() {
		// Configures the loader before any row can ask it for a teacher icon.
		ImageLoaderManager.setImageLoder(imageLoader, this,
				R.drawable.teacher9);
		if(look_type==1){
			getCourseCollectionList();
		}else{
			getTeacherCollectionList();
		}
	}

	void listeners() {
		im_back.setOnClickListener(this);
		lv_sc.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Branches on the checked button, not look_type, because the tapped position
				// indexes the list of the tab being shown.
				if (rb_kc.isChecked()) {
					Intent intent = new Intent(Activity_WoDeShouCang.this,
							Activity_ClassInfo.class);
					try {
						// A non-numeric c_id is caught and the tap does nothing; look_type is set
						// only when the course screen is about to open.
						int c_id = Integer.parseInt(clist.get(position).get(
								"c_id"));
						intent.putExtra("c_id", c_id);
						look_type = 1;
						startActivity(intent);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {
					look_type = 2;
					try {
						Intent intent = new Intent(Activity_WoDeShouCang.this,
								Activity_teacherInfo.class);
						try {
							int t_id = Integer.parseInt(tlist.get(position)
									.get("t_id"));
							intent.putExtra("t_id", t_id);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

			}
		});
		// The position is final so the dialog callbacks can use it after this method has returned.
		lv_sc.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Activity_WoDeShouCang.this);
				if (rb_kc.isChecked()) {
					// The negative button carries the confirm label and runs the delete; the
					// positive button's handler is empty.
					builder.setTitle("警告").setMessage("是否取消收藏")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// The id is parsed when the user confirms, from the row at
										// the captured position.
										int c_id = Integer.parseInt(clist.get(
												position).get("c_id"));
										DeleteCollectionCourse(c_id, position);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
							}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
				} else if (rb_ls.isChecked()) {
					builder.setTitle("警告").setMessage("是否取消收藏")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										int t_id = Integer.parseInt(tlist.get(
												position).get("t_id"));
										DeleteCollectionTeacher(t_id, position);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
							}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
				}
				// Returning true consumes the long press, so the short-click listener does not
				// also open the item.
				return true;
			}
		});
		// RadioGroup fires this only when the checked id changes, so tapping the tab already
		// checked does not reload.
		rg_1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_kc:
					look_type = 1;
					try {
						getCourseCollectionList();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				case R.id.rb_ls:
					look_type = 2;
					try {
						getTeacherCollectionList();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * With no network only a toast is shown and no dialog opens. Otherwise a blocking dialog is
	 * shown and the request goes on the app's request queue. Flag 1 replaces clist with the
	 * parsed data, flag 0 empties it, and flag -1 leaves it as it was.
	 */
	void getCourseCollectionList() {
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// A fresh dialog per load; touches outside it do not close it, so it stays up until a
			// response or error handler cancels it.
			dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App
					.getRequestQueue(Activity_WoDeShouCang.this);
			StringRequest stringRequest = new StringRequest(
					Method.POST, URLManager.CollectionCourseListURL,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							// The raw body is handed to ResultManager, and every branch below keys
							// off its flag.
							ResultManager manager = new ResultManager(response);
							Log.i(TAG, manager.toString());
							if (manager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								// Reset before parsing, so if Gson throws, clist is an empty list
								// rather than the old rows, and the lines after the branches bind
								// that empty list.
								clist = new ArrayList<Map<String, String>>();
								try {
									Gson gson = new Gson();
									clist = gson.fromJson(manager.getData(),
											new TypeToken<List<Map<String, String>>>() {
											}.getType());
									adapter = new ShouCangAdapter(clist);
									lv_sc.setAdapter(adapter);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}

							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_WoDeShouCang.this,
										"网络错误", Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								clist = new ArrayList<Map<String, String>>();
								Toast.makeText(Activity_WoDeShouCang.this,
										"暂无收藏课程", Toast.LENGTH_SHORT).show();
								lv_sc.setAdapter(new ShouCangAdapter(clist));
								return;
							}
							// Every flag except 0 reaches these lines, so after flag 1 the parsed
							// list is bound a second time and after -1 the previous clist is bound
							// again.
							adapter = new ShouCangAdapter(clist);
							lv_sc.setAdapter(adapter);
							// Ensures the course button is checked, since the adapter draws course
							// rows only while rb_kc is checked.
							rb_kc.setChecked(true);
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_WoDeShouCang.this,
									"网络长时间未反应,", Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// Volley calls getParams when it builds the request body, so the post data is
					// assembled then, not when the request is queued.
					map.put("data", geCollectionPostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

	void getTeacherCollectionList() {
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App
					.getRequestQueue(Activity_WoDeShouCang.this);
			StringRequest stringRequest = new StringRequest(
					Method.POST, URLManager.CollectionTeacherListURL,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							ResultManager manager = new ResultManager(response);
							Log.i(TAG, manager.toString());
							if (manager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								try {
									// Reset inside the try, so a JsonSyntaxException leaves tlist
									// empty instead of holding the previous rows.
									tlist = new ArrayList<Map<String, String>>();
									Gson gson = new Gson();
									tlist = gson.fromJson(manager.getData(),
											new TypeToken<List<Map<String, String>>>() {
											}.getType());
									adapter = new ShouCangAdapter(tlist);
									lv_sc.setAdapter(adapter);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}

							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_WoDeShouCang.this,
										"网络错误", Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								tlist = new ArrayList<Map<String, String>>();
								Toast.makeText(Activity_WoDeShouCang.this,
										"暂无收藏老师", Toast.LENGTH_SHORT).show();
								// The field gets one adapter while the ListView is given another
								// over the same empty list.
								adapter = new ShouCangAdapter(tlist);
								lv_sc.setAdapter(new ShouCangAdapter(tlist));
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_WoDeShouCang.this,
									"网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", geCollectionPostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * Builds the body for both list loads: s_id from the JSON record stored under "data" in the
	 * "user" preferences, plus latitude and longitude from LBSManager.
	 */
	String geCollectionPostData() {
		HashMap<String, String> map = new HashMap<String, String>();
		SharedPreferences share = getSharedPreferences("user", Context.MODE_PRIVATE);
		String data = share.getString("data", "");
		Gson gson = new Gson();
		Map<String, String> umap = gson.fromJson(data,
				new TypeToken<Map<String, String>>() {
				}.getType());
		LBSManager lbsManager = new LBSManager(getApplicationContext());
		String s_x = lbsManager.getLat();
		String s_y = lbsManager.getLong();
		// The stored record must contain a numeric s_id; parseInt throws otherwise and the request
		// body is never built.
		s_id = Integer.parseInt(umap.get("s_id"));
		// With s_id 12, latitude "31.2" and longitude "121.4" this gives
		// {s_id:"12",s_x:"31.2",s_y:"121.4"}, with unquoted keys, before encryption.
		data = "{s_id:\"" + s_id + "\"," + "s_x:\"" + s_x + "\","
				+ "s_y:\"" + s_y + "\"" + "}";
		try {
			Log.e(TAG, data);
			// If encryption throws, the exception is printed and the plain string is returned and
			// sent.
			data = EncryPtionManager.encry(data);
			Log.e(TAG, data);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return data;
	}

	void DeleteCollectionCourse(final int c_id, final int position) {
		// Same flow as the list loads, but with the application context for the network check and
		// the queue.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
		} else {
			// A local dialog that shadows the field, so deleting does not touch the reference a
			// list load may be using.
			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App
					.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Method.POST,
					URLManager.DeleteCollectionCourseURL,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							ResultManager manager = new ResultManager(response);
							Log.i(TAG, manager.toString());
							if (manager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								// Removes the row at the position captured at long-click time and
								// redraws through the adapter field, with no reload from the
								// server.
								clist.remove(position);
								adapter.notifyDataSetChanged();
							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_WoDeShouCang.this,
										"网络错误", Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								// On flag 0 the server's own message is shown, and the list is
								// left unchanged.
								Toast.makeText(Activity_WoDeShouCang.this,
										manager.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_WoDeShouCang.this,
									"网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", CoursePostData(c_id));
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * Builds the delete-course body; s_id stays 0 when the user is not logged in or when the
	 * stored record fails JSON or number parsing.
	 */
	String CoursePostData(int c_id) {
		s_id = 0;
		try {
			if (!LoginMsgManager.ifLogin(getApplicationContext())) {
				s_id = 0;
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				SharedPreferences share = getSharedPreferences("user",
						Context.MODE_PRIVATE);
				String data = share.getString("data", "");
				Gson gson = new Gson();
				Map<String, String> umap = gson.fromJson(data,
						new TypeToken<Map<String, String>>() {
						}.getType());
				s_id = Integer.parseInt(umap.get("s_id"));
			}

		} catch (JsonSyntaxException e1) {
			e1.printStackTrace();
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		// For c_id 7 and s_id 12 this yields {c_id:"7",s_id:"12"} before encryption.
		String data = "{c_id:\"" + c_id + "\"," + "s_id:\"" + s_id + "\""
				+ "}";
		try {
			Log.e(TAG, data);
			data = EncryPtionManager.encry(data);
			Log.e(TAG, data);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return data;
	}

	void DeleteCollectionTeacher(final int t_id, final int position) {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
		} else {
			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App
					.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Method.POST,
					URLManager.DeleteCollectionTeacherURL,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							ResultManager manager = new ResultManager(response);
							Log.i(TAG, manager.toString());
							if (manager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_WoDeShouCang.this,
										"您已经取消收藏", Toast.LENGTH_SHORT).show();
								// Same in-place removal as for courses, applied to tlist, after
								// the confirmation toast.
								tlist.remove(position);
								adapter.notifyDataSetChanged();
							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_WoDeShouCang.this,
										"网络错误", Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_WoDeShouCang.this,
										manager.getMsg(),Toast.LENGTH_SHORT).show();
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_WoDeShouCang.this,
									"网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", colectionTeacherPostData(t_id));
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * Unlike the other builders, s_id here comes from StudentInfoManager rather than from parsing
	 * the preferences directly.
	 */
	String colectionTeacherPostData(int t_id) {
		s_id = 0;
		s_id = StudentInfoManager
				.getS_id(Activity_WoDeShouCang.this);
		String data = "{t_id:\"" + t_id + "\"," + "s_id:\"" + s_id + "\""
				+ "}";
		try {
			Log.e(TAG, data);
			data = EncryPtionManager.encry(data);
			Log.e(TAG, data);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return data;
	}

	/**
	 * Row count comes from mList, but getView reads each row from clist or tlist, so the two agree
	 * only while mList is the field list of the checked tab.
	 */
	class ShouCangAdapter extends BaseAdapter {
		List<Map<String, String>> mList;

		public ShouCangAdapter(List<Map<String, String>> mList) {
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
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
			View v = convertView;
			// The layout and holder type are chosen by the checked button at draw time, and a
			// reused view is cast to the holder of that branch.
			if (rb_kc.isChecked()) {
				Holder1 holder;
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.item_zkc, parent,
							false);
					holder = new Holder1();
					holder.tv_cname = (TextView) v
							.findViewById(R.id.tv_cname1);
					holder.tv_tname = (TextView) v
							.findViewById(R.id.tv_tname1);
					holder.tv_danjia = (TextView) v.findViewById(R.id.tv_jg);
					holder.tv_pl = (TextView) v.findViewById(R.id.tv_pj);
					holder.tv_jl = (TextView) v.findViewById(R.id.tv_jl);
					holder.im_class = (ImageView) v.findViewById(R.id.im_class);
					// The holder is stored as the row's tag so a recycled row skips the
					// findViewById lookups.
					v.setTag(holder);
				} else {
					holder = (Holder1) v.getTag();
				}
				if (clist.get(position) != null) {
					Map<String, String> map = clist.get(position);
					if (map.get("num") != null) {
						holder.tv_pl.setText(new StringBuilder(map.get("num"))
								.append("人报名").toString());
					}
					if (map.get("c_name") != null) {
						holder.tv_cname.setText(map.get("c_name"));
					}
					if (map.get("t_name") != null) {
						holder.tv_tname.setText(map.get("t_name"));
					}
					if (map.get("c_photo") != null) {
						String cPics = map.get("c_photo");
						// The photo value names one of the app's bundled course images: "class3"
						// loses its "class" prefix and becomes index 2 in App.cPicList.
						int s = Integer.parseInt(cPics.replace("class", "")) - 1;
						holder.im_class.setImageDrawable(App.cPicList.get(s));
					} else {
						holder.im_class.setImageDrawable(App.cPicList.get(0));
					}
					// c_price2 wins unless it is absent or "0"; with c_price2 "0" and c_price1
					// "80" the row shows ￥80.
					if (map.get("c_price2") != null
							&& !map.get("c_price2").equals("0")) {
						holder.tv_danjia.setText(new StringBuilder("￥").append(
								map.get("c_price2")).toString());
					} else if (map.get("c_price1") != null) {
						holder.tv_danjia.setText(new StringBuilder("￥").append(
								map.get("c_price1")).toString());
					}
					if (map.get("distance") != null) {
						// 距离
						double distance = Double
								.parseDouble(map.get("distance"));
						// One decimal place: 2.37 shows as 2.4km, and 0.04 rounds to 0.0, which is
						// replaced so the row shows <0.1km.
						DecimalFormat dFormat = new DecimalFormat("0.0");
						String gl = dFormat.format(distance);
						if (gl.equals("0.0")) {
							gl = "<0.1";
						}
						holder.tv_jl.setText(new StringBuilder(gl).append("km")
								.toString());
					}

				}
			} else if (rb_ls.isChecked()) {
				Holder2 holder2;
				if (v == null) {
					holder2 = new Holder2();
					v = getLayoutInflater().inflate(R.layout.item_zls, parent,
							false);
					holder2.im_t_icon = (ImageView) v
							.findViewById(R.id.im_t_icon);
					holder2.im_sex = (ImageView) v.findViewById(R.id.im_sex);
					holder2.tv_tname1 = (TextView) v
							.findViewById(R.id.tv_tname1);
					holder2.tv_jl = (TextView) v.findViewById(R.id.tv_jl);
					holder2.tv_jianjie = (TextView) v
							.findViewById(R.id.tv_jianjie);
					holder2.tv_pj = (TextView) v.findViewById(R.id.tv_pj);
					holder2.tv_jg = (TextView) v.findViewById(R.id.tv_industry);
					holder2.tv_rz = (TextView) v.findViewById(R.id.tv_rz);
					holder2.tv_jl1 = (TextView) v.findViewById(R.id.tv_jl1);
					v.setTag(holder2);
				} else {
					holder2 = (Holder2) v.getTag();
				}
				// Each field has a fallback, either a default text or a hidden view, so missing
				// keys leave nothing from a recycled row on display.
				if (tlist.get(position) != null) {
					if (tlist.get(position).get("t_name") != null) {
						holder2.tv_tname1.setText(tlist.get(position).get(
								"t_name"));
					} else {
						holder2.tv_tname1.setText("某老师");
					}
					if (tlist.get(position).get("t_age") != null) {
						// 教龄
						holder2.tv_jl.setText(new StringBuilder(
								tlist.get(position).get("t_age")).append("年教龄")
								.toString());
					} else {
						holder2.tv_jl.setText("0年教龄");
					}
					if (tlist.get(position).get("role_name") != null) {
						// An empty role_name hides the view the same way a missing one does.
						if (tlist.get(position).get("role_name").length() != 0) {
							holder2.tv_jg.setText(tlist.get(position).get(
									"role_name"));
						} else {
							holder2.tv_jg.setVisibility(View.GONE);
						}
					} else {
						holder2.tv_jg.setVisibility(View.GONE);
					}
					if (tlist.get(position).get("t_certification") != null) {
						// 是否认证
						String rz = tlist.get(position).get("t_certification");

						// Only the exact string "1" shows the certified label; any other value
						// hides it.
						if (TextUtils.equals(rz, "1")) {
							holder2.tv_rz.setVisibility(View.VISIBLE);
							holder2.tv_rz.setText("已认证");
						} else {
							holder2.tv_rz.setVisibility(View.GONE);
						}
					} else {
						holder2.tv_rz.setVisibility(View.GONE);
					}

					if (tlist.get(position).get("num") != null) {
						// 评论数
						String plString = tlist.get(position).get("num");
						try {
							// A count of 3 shows 3评价; zero, negative or non-numeric counts hide
							// the view.
							int num = Integer.parseInt(plString);
							if (num > 0) {
								holder2.tv_pj.setVisibility(View.VISIBLE);
								holder2.tv_pj.setText(new StringBuilder(num+"").append("评价").toString());
							} else {
								holder2.tv_pj.setVisibility(View.GONE);
							}
						} catch (NumberFormatException e) {
							holder2.tv_pj.setVisibility(View.GONE);
							e.printStackTrace();
						}

					} else {
						holder2.tv_pj.setVisibility(View.GONE);
					}
					if (tlist.get(position).get("t_review") != null) {
						holder2.tv_jianjie.setText(tlist.get(position).get(
								"t_review"));
					} else {
						holder2.tv_jianjie.setText("");
					}

					if (tlist.get(position).get("t_icon") != null) {
						String tpics = tlist.get(position).get("t_icon");
						// The icon is fetched asynchronously from URLManager.PicURL followed by
						// the t_icon value, while a missing t_icon uses the first bundled teacher
						// drawable.
						imageLoader.displayImage(
								new StringBuilder(URLManager.PicURL).append(
										tpics).toString(), holder2.im_t_icon,
								options, new AnimateFirstDisplayListener());
					} else {
						holder2.im_t_icon.setImageDrawable(App.tPicList.get(0));
					}
					// Only the two exact values select an icon; anything else, including null,
					// hides the sex icon.
					if (tlist.get(position).get("t_sex") != null
							&& tlist.get(position).get("t_sex").equals("男")) {
						holder2.im_sex.setImageDrawable(getResources()
								.getDrawable(R.drawable.nan));
					} else if (tlist.get(position).get("t_sex") != null
							&& tlist.get(position).get("t_sex").equals("女")) {
						holder2.im_sex.setImageDrawable(getResources()
								.getDrawable(R.drawable.nv));
					} else {
						holder2.im_sex.setVisibility(View.GONE);
					}
					if (tlist.get(position).get("distance") != null) {
						// 距离
						double distance = Double.parseDouble(tlist
								.get(position).get("distance"));
						DecimalFormat dFormat = new DecimalFormat("0.0");
						String gl = dFormat.format(distance);
						if (gl.equals("0.0")) {
							gl = "<0.1";
						}
						holder2.tv_jl1.setText(new StringBuilder(gl).append(
								"km").toString());
					}
				}
			}
			return v;
		}

	}

	/**
	 * Caches the views of a course row inflated from item_zkc.
	 */
	class Holder1 {
		public TextView tv_cname;
		public TextView tv_danjia;
		public TextView tv_tname;
		public TextView tv_pl;
		public TextView tv_jl;
		public ImageView im_class;
	}

	/**
	 * Caches the views of a teacher row inflated from item_zls; tv_jg is bound to the tv_industry
	 * view and shows role_name.
	 */
	class Holder2 {
		public ImageView im_t_icon;
		public TextView tv_tname1;
		public ImageView im_sex;
		public TextView tv_jl;
		public TextView tv_jianjie;
		public TextView tv_pj;
		public TextView tv_jg;
		public TextView tv_rz;
		public TextView tv_jl1;
	}

}
