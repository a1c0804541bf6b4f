/*
 * Lists the current student's coupons and shows how many there are. onCreate binds the views and
 * calls init, which queues a POST carrying the student's s_id, encrypted by getPostData. On a
 * flag-1 reply the data array is parsed into yList, YHAdapter is attached, and tv_num shows the
 * number of entries. Tapping ll_sm opens Activity_YHQshuoming and im_back closes the screen.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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

public class Activity_WoDeYouHuiQuan extends Activity implements View.OnClickListener {
    private ImageView im_back;//返回按钮
    private TextView tv_num;//优惠券数量
    private LinearLayout ll_sm; //优惠券说明
    private ListView lv_yh;
    /**
     * Set to an empty list in init right after the request is queued, then replaced by the parsed
     * data on a flag-1 reply; YHAdapter reads whichever list is current.
     */
    private List<Map<String, String>> yList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = (App) getApplication();
        app.activities.add(this);
        getActionBar().hide();
        // Keeps the soft keyboard from opening by itself when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_wodeyouhui);
        findViews();
        init();

        listeners();

    }

    void findViews() {
        im_back = (ImageView) findViewById(R.id.im_back);
        lv_yh = (ListView) findViewById(R.id.lv_yh);
        tv_num = (TextView) findViewById(R.id.tv_num);
        ll_sm = (LinearLayout) findViewById(R.id.ll_sm);
    }

    void init() {
        // This only queues the request; Volley delivers replies on the main thread after onCreate
        // returns, so the empty list assigned next is already in place before any reply can
        // replace it.
        MYYHQList();
        yList = new ArrayList<>();
    }

    void listeners() {
        im_back.setOnClickListener(this);
        ll_sm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                finish();
                break;
            case R.id.ll_sm:
                // Opens the explanation screen without finishing this one, so pressing back
                // returns here.
                Intent intent3 = new Intent(this, Activity_YHQshuoming.class);
                startActivity(intent3);
                break;

            default:
                break;
        }
    }

    /**
     * 本人优惠券的 问题
     */
    void MYYHQList() {
        if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            // Declared final so both listeners can close it; touches outside it do not dismiss it.
            final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // 1.创建一个请求队列
            RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());
            // 2.创建一个字符串请求对象(post)
            StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
                    // 4.1服务器地址   post 写服务器地址; get携带get请求参数字符串 表明向这个网络地址获取数据,去掉参数名称,去掉问号
                    URLManager.StudentCouponList,
                    // 4.2网络请求成功的监听器  服务器返回的结果
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // 这里的response是服务器端返回的响应结果,我们应该使用这结果.
                            ResultManager resultManagers = new ResultManager(response);
                            Log.i("TEXT", resultManagers.toString());

                            // Flag 1 fills the list and count, -1 shows a toast, and 0 only closes
                            // the dialog, leaving the list and tv_num as they were.
                            if (resultManagers.getFlag() == 1) {
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                yList = new ArrayList<>();
                                Gson gson = new Gson();
                                yList = gson.fromJson(resultManagers.getData(), new TypeToken<List<Map<String, String>>>() {
                                }.getType());
                                // The adapter is attached and then the count is taken from the
                                // same parsed list, so three coupon objects in data show "3".
                                lv_yh.setAdapter(new YHAdapter());
                                tv_num.setText(yList.size() + "");

                            } else if (resultManagers.getFlag() == -1) {
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                Toast.makeText(Activity_WoDeYouHuiQuan.this, "网络错误", Toast.LENGTH_SHORT).show();
                            } else if (resultManagers.getFlag() == 0) {
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                            }

                        }

                    },
                    // 4.3网络请求发生错误的监听器.
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The dialog is closed before the toast on any Volley failure, for
                            // example a timeout.
                            if (dialog.isShowing()) {
                                dialog.cancel();
                            }
                            Toast.makeText(Activity_WoDeYouHuiQuan.this, "网络长时间未反应,", Toast.LENGTH_SHORT).show();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    // Volley calls this while building the body; the single form field data
                    // carries the encrypted s_id text.
                    Map<String, String> map = new HashMap<String, String>();
                    // 使用集合
                    map.put("data", getPostData());
                    return map;
                }

            };

            // 3.将请求添加到请求队列中。
            requestQueue.add(stringRequest);
        }
    }


    /**
     * 组装要提交的数据，
     */
    String getPostData() {

        int s_id = StudentInfoManager.getS_id(this);

        // s_id is an int but is sent quoted, so 42 becomes {s_id:"42"}.
        String json = "{s_id:\"" + s_id + "\"}";

        try {
            // When encryption throws, the unencrypted text is returned and sent as is.
            json = EncryPtionManager.encry(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    class YHAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows the current yList, which is the parsed server list once the
            // adapter exists.
            return yList.size();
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
            // A new row is inflated and its Holder stored as the tag only when there is no view to
            // recycle; otherwise the cached text views are reused.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_youhuiquan, parent, false);
                holder = new Holder();
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.tv_use = (TextView) convertView.findViewById(R.id.tv_use);
                holder.tv_timetotime = (TextView) convertView.findViewById(R.id.tv_timetotime);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Values are shown untrimmed: a ticket_money of 20 shows "￥20", and ticket_time1_str
            // and ticket_time2_str are joined by "-", so "a" and "b" give "a-b".
            holder.tv_money.setText("￥" + yList.get(position).get("ticket_money"));
            holder.tv_timetotime.setText(yList.get(position).get("ticket_time1_str") + "-" + yList.get(position).get("ticket_time2_str"));
            holder.tv_use.setText(yList.get(position).get("ticket_use"));

            return convertView;
        }

        /**
         * Caches one coupon row's three text views and is nested inside the adapter that fills
         * them.
         */
        class Holder {
            public TextView tv_money;
            public TextView tv_timetotime;
            public TextView tv_use;
        }
    }

    class ViewHolder {
    }

}
