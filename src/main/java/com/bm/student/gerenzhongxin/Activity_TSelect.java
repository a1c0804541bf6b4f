/*
 * Lets the user pick a teacher for one demand, identified by the d_id and m_id intent extras. init
 * calls getPXInfo, which shows a loading dialog and posts the encrypted ids to the demand URL. On
 * success it chains getTList, which posts the same data to the teacher-list URL, fills tlist and
 * attaches TSelectAdapter, and the dialog is closed in whichever callback ends the chain. Picking
 * a row marks it in list and, once confirmed, sends the demand map and that teacher's map to the
 * order-confirm screen. The edit link sends the demand map to the edit screen, and coming back
 * reloads everything.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.teacherinfo.Activity_teacherInfo;
import com.bm.student.uitl.AnimateFirstDisplayListener;
import com.bm.student.uitl.ImageLoaderManager;
import com.bm.student.uitl.SerializableMap;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_TSelect extends Activity implements OnClickListener {

	private ImageView im_back;
	private ListView lv_tselect;
	/**
	 * One map per teacher, parsed from the teacher-list response; the adapter reads its fields by
	 * key, such as t_name, t_id and t_icon.
	 */
	private List<Map<String, String>> tlist;
	private TextView tv_update;
	private LinearLayout ll_noteacher;
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Selection flags parallel to tlist; getCount builds them and a row tap sets them.
	 */
	private List<Integer> list;
	private int d_id;
	private LoadDialog dialog;
	/**
	 * Demand details from the demand-info response, forwarded to the edit and order-confirm
	 * screens; empty until that response arrives.
	 */
	private Map<String, String> dmap;
	int m_id = 0;
	int state1 = 0;
	int state2 = 0;
	private Handler handler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		this.getActionBar().hide();
		setContentView(R.layout.activity_tselect);
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		lv_tselect = (ListView) findViewById(R.id.lv_tselect);
		ll_noteacher = (LinearLayout) findViewById(R.id.ll_noteacher);
		tv_update = (TextView) findViewById(R.id.tv_update);
	}

	void init() {
		options = ImageLoaderManager.setImageLoder(imageLoader, this,
				R.drawable.teacher9);
		try {
			// A missing extra leaves the id at 0, and that 0 is still posted in getPostData.
			d_id = getIntent().getIntExtra("d_id", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dmap = new HashMap<String, String>();
		try {
			m_id = getIntent().getIntExtra("m_id", 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
				getPXInfo();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// These lines run before any response can arrive, because the Volley callbacks are
		// delivered on this same main thread after init returns.
		handler=new Handler();
		ll_noteacher.setVisibility(View.GONE);
	}

	void listeners() {
		im_back.setOnClickListener(this);
		tv_update.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.tv_update:
			// dmap is wrapped in SerializableMap so it can go into the Bundle. Request code 1
			// makes onActivityResult run when the edit screen closes.
			Intent intent = new Intent(this, Activity_PXEdit.class);
			Bundle bundle = new Bundle();
			SerializableMap dMap = new SerializableMap();
			dMap.setMap(dmap);
			bundle.putSerializable("dmap", dMap);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the edit screen: the demand is read again.
		getPXInfo();
	}

	/**
	 * Called only from getPXInfo's success callback, so dialog is already set and showing; every
	 * branch here cancels it. The request posts the same encrypted "data" parameter as the demand
	 * request.
	 */
	void getTList() {
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {

			RequestQueue requestQueue = App.getRequestQueue(this);
			StringRequest stringRequest = new StringRequest(Method.POST,
					URLManager.TSelectListURL, new Listener<String>() {

						@Override
						public void onResponse(String response) {
							ResultManager manager = new ResultManager(response);
							// Flag 1 replaces tlist and sets a fresh adapter; flag -1 shows a
							// network-error toast; flag 0 means no teachers.
							if (manager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								tlist = new ArrayList<Map<String, String>>();
								Gson gson = new Gson();
								tlist = gson
										.fromJson(
												manager.getData(),
												new TypeToken<List<Map<String, String>>>() {
												}.getType());

								lv_tselect.setAdapter(new TSelectAdapter());
							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_TSelect.this, "网络出错",
										Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								// The list is hidden and the empty-state layout shown in its
								// place.
								lv_tselect.setVisibility(View.GONE);
								ll_noteacher.setVisibility(View.VISIBLE);
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_TSelect.this,
									"网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getPostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * 获取需求信息
	 */
	void getPXInfo() {

		// A new LoadDialog is created for each load, so each reload after editing shows its own
		// spinner.
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(this);
			// Request a string response from the provided URL.
			StringRequest stringRequest = new StringRequest(Method.POST,
					URLManager.DemandInfoURL, new Listener<String>() {

						@Override
						public void onResponse(String response) {

							ResultManager manager = new ResultManager(response);
							Log.i("test", manager.toString());
							// getTList is started before dmap is parsed. Its response is delivered
							// on the main thread only after this callback returns, so dmap is
							// already set when the list appears. On flag -1 or 0 the dialog is
							// closed here and no list is requested.
							if (manager.getFlag() == 1) {
								try {
									getTList();
								} catch (Exception e) {
									e.printStackTrace();
								}
								String data = manager.getData();
								Gson gson = new Gson();
								dmap = gson.fromJson(data,
										new TypeToken<Map<String, String>>() {
										}.getType());
							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_TSelect.this, "网络错误",
										Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_TSelect.this,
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
							Toast.makeText(Activity_TSelect.this,
									"网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getPostData());
					return map;
				}
			};
			// Add the request to the RequestQueue.
			requestQueue.add(stringRequest);
		}

	}

	/**
	 * post数据
	 */
	String getPostData() {

		// Builds a JSON-like string with unquoted keys and quoted values; for d_id 5 and m_id 0 it
		// is {d_id:"5",m_id:"0"}. If encryption throws, the unencrypted string is returned
		// instead.
		String data = "";
		data = "{d_id:\"" + d_id + "\",m_id:\"" + m_id + "\"}";
		try {
			data = EncryPtionManager.encry(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	class TSelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// list holds one flag per teacher, where 1 marks the chosen row. It is built with all
			// zeros, at the size of tlist, whenever it doesn't match tlist, so a redraw keeps the choice.
			if (list == null || list.size() != tlist.size()) {
				list = new ArrayList<Integer>();
				for (int i = 0; i < tlist.size(); i++) {
					list.add(0);
				}
			}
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled: an inflated row keeps its ViewHolder in its tag, so later calls
			// skip the view lookups.
			ViewHolder holder = null;
			View mView = convertView;
			if (mView == null) {
				mView = getLayoutInflater()
						.inflate(R.layout.item_tselect, parent, false);
				holder = new ViewHolder();
				holder.tv_select = (TextView) mView.findViewById(R.id.tv_select);
				holder.im_t_icon = (ImageView) mView
						.findViewById(R.id.im_t_icon);
				holder.im_sex = (ImageView) mView.findViewById(R.id.im_sex);
				holder.tv_tname1 = (TextView) mView.findViewById(R.id.tv_tname1);
				holder.tv_jl = (TextView) mView.findViewById(R.id.tv_jl);
				holder.tv_jianjie = (TextView) mView
						.findViewById(R.id.tv_jianjie);
				holder.tv_jg = (TextView) mView.findViewById(R.id.tv_industry);
				holder.tv_rz = (TextView) mView.findViewById(R.id.tv_rz);
				holder.tv_pj = (TextView) mView.findViewById(R.id.tv_pj);
				holder.ll_teacher = (LinearLayout) mView.findViewById(R.id.ll_teacher);
				mView.setTag(holder);
			} else {
				holder = (ViewHolder) mView.getTag();
			}
			// Row highlight follows the flag in list, so only the chosen row gets the cornered
			// background.
			if (list.get(position) == 1) {
				holder.tv_select.setBackgroundResource(R.drawable.btn_with_corner);
			} else {
				holder.tv_select.setBackgroundResource(R.color.title_color);
			}
			if (tlist.get(position).get("t_name") != null) {
				holder.tv_tname1.setText(tlist.get(position).get("t_name"));
			} else {
				holder.tv_tname1.setText("某老师");
			}
			if (tlist.get(position).get("t_age") != null) {
				holder.tv_jl.setText(tlist.get(position).get("t_age") + "年教龄");
			} else {
				holder.tv_jl.setText("0年教龄");
			}
			// Industry text is set first, but the role_name check below runs afterwards: a
			// non-empty role_name replaces that text, and an empty or missing role_name hides the
			// view even when industry text was set.
			if (tlist.get(position).get("t_industry") != null && tlist.get(position).get("t_industry").length() != 0) {
				holder.tv_jg.setText(tlist.get(position).get("t_industry"));
			} else{
				holder.tv_jg.setText("机构教师");
			}
			if (tlist.get(position).get("role_name") != null && tlist.get(position).get("role_name").length() != 0 ) {
				holder.tv_jg.setText(tlist.get(position).get("role_name"));
				holder.tv_jg.setVisibility(View.VISIBLE);
			} else {
				holder.tv_jg.setVisibility(View.GONE);
			}
			if (tlist.get(position).get("t_certification") != null) {
				if (TextUtils.equals(tlist.get(position).get(
						"t_certification"), "0")) {
					holder.tv_rz.setVisibility(View.GONE);
				} else {
					holder.tv_rz.setVisibility(View.VISIBLE);
					holder.tv_rz.setText("已认证");
				}
			} else {
				holder.tv_rz.setVisibility(View.GONE);
			}
			if (tlist.get(position).get("t_review") != null) {
				holder.tv_jianjie.setText(tlist.get(position)
						.get("t_review"));
			} else {
				holder.tv_jianjie.setText("");
			}

			// A numeric count above 0 shows as, for example, "3评价"; zero, a missing value or
			// non-numeric text hides the view.
			if (tlist.get(position).get("num") != null) {
				try {
					int num = Integer.parseInt(tlist.get(position).get("num"));
					if (num > 0) {
						holder.tv_pj.setVisibility(View.VISIBLE);
						holder.tv_pj.setText(num + "评价");
					} else {
						holder.tv_pj.setVisibility(View.GONE);
					}
				} catch (NumberFormatException e) {
					holder.tv_pj.setVisibility(View.GONE);
					e.printStackTrace();
				}

			} else {
				holder.tv_pj.setVisibility(View.GONE);
			}
			if (tlist.get(position).get("t_review") != null) {
				holder.tv_jianjie.setText(tlist.get(position)
						.get("t_review"));
			} else {
				holder.tv_jianjie.setText("");
			}
			// The image URL is PicURL followed by t_icon. Without t_icon, the first drawable in
			// App.tPicList is used.
			if (tlist.get(position).get("t_icon") != null) {
				try {
					final String tpics = tlist.get(position)
							.get("t_icon");
					imageLoader.displayImage(URLManager.PicURL
							+ tpics, holder.im_t_icon,
							options, new AnimateFirstDisplayListener());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			} else {
				holder.im_t_icon.setImageDrawable(App.tPicList.get(0));
			}
			// "男" and "女" pick the matching icon; any other value or a missing one hides the icon.
			if (tlist.get(position).get("t_sex") != null
					&& tlist.get(position).get("t_sex").equals("男")) {
				holder.im_sex.setImageDrawable(getResources().getDrawable(
						R.drawable.nan));
			} else if (tlist.get(position).get("t_sex") != null
					&& tlist.get(position).get("t_sex").equals("女")) {
				holder.im_sex.setImageDrawable(getResources().getDrawable(
						R.drawable.nv));
			} else {
				holder.im_sex.setVisibility(View.GONE);
			}
			holder.ll_teacher.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// t_id must be an integer string; it is passed to the teacher detail screen as
					// an int extra.
					int t_id = Integer.parseInt(tlist.get(
							position).get("t_id"));
					Intent intent = new Intent(Activity_TSelect.this,
							Activity_teacherInfo.class);
					intent.putExtra("t_id", t_id);
					startActivity(intent);
				}
			});
			holder.tv_select.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Setting this row to 1 and every other row to 0 leaves exactly one flag set;
					// notifyDataSetChanged then redraws the highlight.
					list.set(position, 1);
					for (int i = 0; i < position; i++) {
						list.set(i, 0);
					}
					for (int i = position + 1; i < list.size(); i++) {
						list.set(i, 0);
					}
					notifyDataSetChanged();
					// The "确定" label sits on the negative button and is the one that opens the
					// order-confirm screen; "取消" only closes the dialog and keeps the highlight.
					new AlertDialog.Builder(Activity_TSelect.this)
							.setTitle("警告")
							.setMessage("是否确定选择该老师")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													Activity_TSelect.this,
													Activity_QueRenDingDan2.class);
											Bundle bundle = new Bundle();
											Map<String, String> tmap = tlist
													.get(position);
											SerializableMap dMap = new SerializableMap();
											SerializableMap tMap = new SerializableMap();
											dMap.setMap(dmap);
											tMap.setMap(tmap);
											bundle.putSerializable("dmap",
													dMap);
											bundle.putSerializable("tmap",
													tMap);
											intent.putExtras(bundle);
											startActivity(intent);
										}
									})
							.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			});
			return mView;
		}

	}

	/**
	 * Holds the view references for one row, so getView can reuse them without calling
	 * findViewById again.
	 */
	private class ViewHolder {

		public TextView tv_tname1;
		public TextView tv_jl;
		public TextView tv_jianjie;
		public TextView tv_jg;
		public TextView tv_rz,tv_pj;
		public ImageView im_t_icon;
		public ImageView im_sex;
		public TextView tv_select;
		public LinearLayout ll_teacher;
	}

	

}
