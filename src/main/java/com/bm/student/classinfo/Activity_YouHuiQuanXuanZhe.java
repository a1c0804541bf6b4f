/*
 * Lets the user pick one coupon from a list fetched from the server and hands the choice back to
 * the activity that launched it. onCreate binds the views, then MYYHQList posts the encrypted text
 * from getPostData. On flag 1 the response data is parsed into ylist and shown through MyAdapter.
 * ylist and checklist are parallel by index: checklist holds 0 or 1 per coupon, and after any tap
 * at most one entry is 1. Tapping tv_ok reads the marked entry and returns its id and amount with
 * result code 1.
 */
package com.bm.student.classinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.StudentInfoManager;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_YouHuiQuanXuanZhe extends Activity implements View.OnClickListener {

	private static final String TAG = "Activity_YouHuiQuanXuanZhe";
	private ImageView im_back;
	/**
	 * Coupon rows as string maps with keys ticket_id, ticket_money, ticket_time1_str,
	 * ticket_time2_str and ticket_use. It stays null until the first flag-1 response.
	 */
	private List<Map<String, String>> ylist;
	private ListView lv_yhq;
	/**
	 * Same length and order as ylist. It is filled only after the adapter is set, and stays null
	 * when there is no network or no flag-1 response.
	 */
	private List<Integer> checklist;
	/**
	 * A field, so it keeps its value between taps of tv_ok; it is 0 until a coupon has been read.
	 */
	private int ticket_id = 0 ;
	private TextView tv_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		
		App app = (App) getApplication();
		app.activities.add(this);
		
		setContentView(R.layout.activity_xzyhq);
		findViews();
		// findViews runs first so lv_yhq is bound before the response handler sets its adapter.
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		lv_yhq = (ListView) findViewById(R.id.lv_yhq);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
	}

	void init() {
		MYYHQList();
	}

	void listeners() {
		im_back.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
			
		case R.id.tv_ok:
			// The launching intent is reused as the result, so extras it already carries, such as
			// o_price, go back along with the two new ones.
			Intent intent = getIntent();
			float ticket_money = 0;
			// the coupon list may not have loaded yet
			if (checklist != null) {
				// When no entry is 1, ticket_money stays 0 and ticket_id keeps its earlier value.
				for (int i = 0; i < checklist.size(); i++) {
					if(checklist.get(i) == 1){
						// If the id parses but the money does not, the new id is sent with money
						// 0.
						try {
							ticket_id = Integer.parseInt(ylist.get(i).get("ticket_id"));
							ticket_money = Float.parseFloat(ylist.get(i).get("ticket_money"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			intent.putExtra("ticket_id", ticket_id);
			intent.putExtra("ticket_money", ticket_money);
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	void MYYHQList() {
		// With no network only a toast is shown, so checklist stays null and tv_ok returns the
		// defaults.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext()))
			Toast.makeText(getApplicationContext(), "\u65e0\u7f51\u7edc\u8fde\u63a5", Toast.LENGTH_SHORT).show();
		else {
			// The modal dialog is closed on flags 1, -1 and 0 and on a Volley error; any other
			// flag leaves it showing.
			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			RequestQueue requestQueue = App
					.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Request.Method.POST, URLManager.StudentCouponList,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							ResultManager manager = new ResultManager(response);
							Log.i(TAG, manager.toString());
							if (manager.getFlag() == 1) {
								if (dialog.isShowing())
									dialog.cancel();

								ylist = new ArrayList<Map<String, String>>();

								Gson gson = new Gson();
								ylist = gson.fromJson(manager.getData(),
										new TypeToken<List<Map<String, String>>>() {
										}.getType());

								// The adapter reads checklist in getView. The list draws its rows
								// only after this main-thread callback returns, by which point
								// checklist below is filled.
								lv_yhq.setAdapter(new MyAdapter());

								// Every coupon starts unmarked, so tv_ok sends the defaults until
								// a row is tapped.
								checklist = new ArrayList<Integer>();
								for (int i = 0; i < ylist.size(); i++) {
									checklist.add(0);
								}
							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing())
									dialog.cancel();
								Toast.makeText(
										Activity_YouHuiQuanXuanZhe.this,
										"\u7f51\u7edc\u9519\u8bef", Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0)
								if (dialog.isShowing())
									dialog.cancel();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i(TAG, error.toString());
							if (dialog.isShowing())
								dialog.cancel();
							Toast.makeText(Activity_YouHuiQuanXuanZhe.this,
									"\u7f51\u7edc\u957f\u65f6\u95f4\u672a\u53cd\u5e94,", Toast.LENGTH_SHORT).show();
						}
					}) {

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// Volley calls this when it builds the POST body, so the text is built and
					// encrypted then, as a single form field named data.
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getPostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * Builds a JSON-like text with unquoted keys: s_id 12 and o_price 300 give
	 * {s_id:"12",o_price:"300"}. It is then passed through EncryPtionManager.encry. If encryption
	 * throws, the plain text is returned.
	 */
	String getPostData() {
		int s_id = StudentInfoManager.getS_id(this);
		// An intent without o_price sends 0.
		int o_price = getIntent().getIntExtra("o_price", 0);
		String data = "{s_id:\"" + s_id + "\"" + ",o_price:\"" + o_price
				+ "\"}";
		try {
			Log.e(TAG, data);
			data = EncryPtionManager.encry(data);
			Log.e(TAG, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Shows one row per ylist entry, each with a radio button tied to the same index in checklist.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ylist.size();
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
			// Rows are inflated only when there is no recycled view; the Holder in the view's tag
			// saves repeated lookups.
			if (convertView == null) {

				convertView = getLayoutInflater().inflate(R.layout.item_yhq,
						parent, false);
				Holder holder = new Holder();
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.tv_use = (TextView) convertView.findViewById(R.id.tv_use);
				holder.tv_timetotime = (TextView) convertView
						.findViewById(R.id.tv_timetotime);
				holder.rb_choose = (RadioButton) convertView
						.findViewById(R.id.rb_choose);
				convertView.setTag(holder);
			}

			Holder holder = (Holder) convertView.getTag();
			holder.tv_money.setText("\uffe5"
					+ ylist.get(position).get("ticket_money"));
			// Shows the range as the two time strings joined by a hyphen.
			holder.tv_timetotime.setText(ylist.get(position).get(
					"ticket_time1_str")
					+ "-"
					+ ylist.get(position).get("ticket_time2_str"));
			holder.tv_use.setText(ylist.get(position).get("ticket_use"));

			// A recycled button may still be checked from another row. Clearing it here runs while
			// the old row's listener is still attached, but that listener acts only on a check, so
			// nothing changes.
			if (checklist.get(position) == 0) {
				holder.rb_choose.setChecked(false);
			}

			// A fresh listener is set on each bind so it holds this row's position. Checking
			// zeroes every entry, marks this one, and redraws so other rows clear their buttons.
			holder.rb_choose
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								for (int i = 0; i < checklist.size(); i++) {
									checklist.set(i, 0);
								}
								checklist.set(position, 1);
								notifyDataSetChanged();
							}
						}
					});
			// The chosen row, rebound into a recycled unchecked button, shows as chosen again. Only
			// this row's listener hears it, and it marks this same row.
			if (checklist.get(position) == 1) {
				holder.rb_choose.setChecked(true);
			}

			return convertView;
		}

		class Holder {
			public TextView tv_money;
			public TextView tv_use;
			public TextView tv_timetotime;
			public RadioButton rb_choose;
		}
	}

}
