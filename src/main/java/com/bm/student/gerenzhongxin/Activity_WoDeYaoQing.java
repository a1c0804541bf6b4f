/*
 * Fetches and lists the entries the server returns for the current student's mobile number, with
 * an empty result toasted as having no invitees. onCreate binds the views and calls init, which
 * queues one POST request whose single form field is built and encrypted by getPostData. Volley
 * later calls back with the raw reply, which ResultManager splits into a flag, a message and a
 * data string. On flag 1 the data is parsed by Gson into ylist, and MyYaoQingAdapter shows each
 * map's mobile, name and createdate_str as a row. ylist is shared between the callback and the
 * adapter, and the callback assigns it before attaching the adapter.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class Activity_WoDeYaoQing extends Activity implements View.OnClickListener {
    private ImageView im_back;
    private ListView lv_yaoqing;
    /**
     * Stays null until a flag-1 reply assigns it; the adapter is only created after that
     * assignment, so it never sees the null value.
     */
    private List<Map<String, String>> ylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = (App) getApplication();
        // Registers this screen in the application's shared activity list; App removes it again
        // when the screen is destroyed.
        app.activities.add(Activity_WoDeYaoQing.this);
        // The action bar is hidden; the layout's im_back image serves as the back control, handled
        // in onClick.
        getActionBar().hide();
        setContentView(R.layout.activity_wodeyaoqing);
        // findViews must run first: init's callback writes to lv_yaoqing and listeners attaches to
        // im_back, and both would be null otherwise.
        findViews();
        init();
        listeners();
    }

    void findViews() {
        im_back = (ImageView) findViewById(R.id.im_back);
        lv_yaoqing = (ListView) findViewById(R.id.lv_yaoqing);
    }

    void init() {
        QYLIst();
    }

    void listeners() {
        im_back.setOnClickListener(this);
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
     * With no network only a toast is shown: no dialog opens, ylist stays null and no adapter is
     * set. Otherwise the request goes on the app's request queue.
     */
    public void QYLIst() {
        if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            // Declared final so the anonymous listeners below can close it; touches outside do not
            // dismiss it, so it stays up until the reply or error handler cancels it.
            final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // 1.创建一个请求队列
            RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());
            // 2.创建一个字符串请求对象(post)
            StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
                    // 4.1服务器地址   post 写服务器地址; get携带get请求参数字符串 表明向这个网络地址获取数据,去掉参数名称,去掉问号
                    URLManager.MYYaoQing,
                    // 4.2网络请求成功的监听器  服务器返回的结果
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // 这里的response是服务器端返回的响应结果,我们应该使用这结果.
                            ResultManager resultManager = new ResultManager(response);
                            Log.i("TAG", resultManager.toString());
                            // Each handled flag closes the dialog first; only flag 1 fills the
                            // list, while -1 and 0 only show a toast.
                            if (resultManager.getFlag() == 1) {
                                // The isShowing check avoids cancelling a dialog that is already
                                // closed.
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                Gson gson = new Gson();
                                ylist = new ArrayList<>();
                                // The empty list from the line above is replaced at once by Gson's
                                // result; data must be a JSON array of objects, for example
                                // [{"mobile":"123","name":"a","createdate_str":"b"}] yields one
                                // map with those three keys.
                                ylist = gson.fromJson(resultManager.getData(), new TypeToken<List<Map<String, String>>>() {
                                }.getType());

                                // A fresh adapter is attached on every successful reply, so the
                                // rows always reflect the current ylist.
                                lv_yaoqing.setAdapter(new MyYaoQingAdapter());
                            } else if (resultManager.getFlag() == -1) {
                                if (dialog.isShowing()) {
                                    dialog.cancel();

                                }
                                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                            } else if (resultManager.getFlag() == 0) {
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                Toast.makeText(getApplicationContext(), "暂无邀请对象", Toast.LENGTH_SHORT).show();

                            }
                        }

                    },
                    // 4.3网络请求发生错误的监听器.
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any Volley failure, such as a timeout or an HTTP error status,
                            // arrives here instead of onResponse.
                            Log.i("TAG", error.toString());
                            if (dialog.isShowing()) {
                                dialog.cancel();
                            }
                            Toast.makeText(getApplicationContext(), "网络未响应", Toast.LENGTH_SHORT).show();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    // Volley reads these params when it encodes the request body, so getPostData
                    // runs then and the request carries one form field, data, holding the
                    // encrypted text.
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
     * 组装提交的数据
     */
    String getPostData() {

        String s_mobile = StudentInfoManager.getS_mobile(this);
        // The key is written without quotes and the value inside quotes, so a stored mobile of 123
        // gives {s_mobile:"123"}.
        String json = "{s_mobile:\"" + s_mobile + "\"}";
        try {
            Log.e("TAG", json);
            // If encryption throws, the stack trace is printed and the unencrypted text from the
            // line above is returned and sent instead.
            json = EncryPtionManager.encry(json);
            Log.e("TAG", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reads ylist directly. getItem returns null and getItemId returns 0, so code that needs a
     * row's data must index ylist by position.
     */
    class MyYaoQingAdapter extends BaseAdapter {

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
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A row is inflated and its three text views are cached in a Holder tag only when
            // convertView is null; a recycled row reuses that Holder and skips the findViewById
            // lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_wodeyaoqing, parent, false);
                holder = new Holder();
                holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (ylist.get(position) != null) {
                Map<String, String> map = ylist.get(position);
                // A missing mobile, name or createdate_str is cleared to "", so a recycled row
                // keeps none of its old texts.
                if (map.get("mobile") != null) {
                    holder.tv_mobile.setText(map.get("mobile").trim());
                } else {
                    holder.tv_mobile.setText("");
                }

                if (map.get("name") != null) {
                    holder.tv_name.setText(map.get("name").trim());
                } else {
                    holder.tv_name.setText("");
                }

                if (map.get("createdate_str") != null) {
                    holder.tv_time.setText(map.get("createdate_str").trim());
                } else {
                    holder.tv_time.setText("");
                }
            }

            return convertView;
        }
    }

    /**
     * Holds one row's three text views and is stored as that row view's tag.
     */
    class Holder {
        TextView tv_mobile, tv_name, tv_time;
    }

}
