/*
 * Lists entries of type 1 from the server and opens one when it is tapped. onCreate binds the
 * views, and init sends a POST whose encrypted body always sets n_type to 1. A flag-1 reply is
 * parsed into tlist and shown by TZAdapter as titles. A row click reads n_id from the tapped map,
 * converts it to an int and starts Activity_Web_TongZhi with it as the extra "n_id". tlist is
 * shared by the callback, the adapter and the click handler, and rows only exist once the callback
 * has assigned it.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_XiTongTongZhi extends Activity implements View.OnClickListener {
    private ImageView im_back;
    private ListView lv_tz;
    private List<Map<String, String>> tlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = (App) getApplication();
        app.activities.add(Activity_XiTongTongZhi.this);
        getActionBar().hide();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_xitongtongzhi);
        findViews();
        init();
        listeners();
    }

    void findViews() {
        im_back = (ImageView) findViewById(R.id.im_back);
        lv_tz = (ListView) findViewById(R.id.lv_tz);
    }

    void init() {
        getTZInfo();
    }

    void listeners() {
        im_back.setOnClickListener(this);
        // Registered before any data arrives; clicks are only possible once the adapter is set,
        // and by then tlist holds the parsed list.
        lv_tz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int textid = 0;
                // Reads the map straight from tlist because the adapter's getItem returns null.
                String s_textId = tlist.get(position).get("n_id");
                try {
                    // A value of "17" becomes 17; a null or non-numeric value throws, the
                    // exception is caught, and textid stays 0, so the detail screen is still
                    // opened with 0.
                    textid = Integer.parseInt(s_textId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(Activity_XiTongTongZhi.this, Activity_Web_TongZhi.class);
                // Passed as an int extra under the key "n_id".
                intent.putExtra("n_id", textid);
                startActivity(intent);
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

    void getTZInfo() {
        // Uses the activity itself as the context for the check, the toast and the queue lookup.
        if (!NetWorkStatus.isNetworkAvailable(this)) {
            Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // 1.创建一个请求队列
            RequestQueue requestQueue = App.getRequestQueue(this);
            // 2.创建一个字符串请求对象(post)
            StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
                    // 4.1服务器地址   post 写服务器地址; get携带get请求参数字符串 表明向这个网络地址获取数据,去掉参数名称,去掉问号
                    URLManager.TextListURL,
                    // 4.2网络请求成功的监听器  服务器返回的结果
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // 这里的response是服务器端返回的响应结果,我们应该使用这结果.
                            ResultManager resultManager = new ResultManager(response);
                            Log.i("test", resultManager.toString());
                            // Every handled flag closes the dialog; flag 1 shows the list, -1
                            // toasts a fixed text, and 0 toasts the server's own message.
                            if (resultManager.getFlag() == 1) {

                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                String data = resultManager.getData();
                                Gson gson = new Gson();
                                tlist = gson.fromJson(data, new TypeToken<List<Map<String, String>>>() {
                                }.getType());
                                // Setting a new adapter rebuilds the rows from the freshly parsed
                                // tlist.
                                lv_tz.setAdapter(new TZAdapter());
                            } else if (resultManager.getFlag() == -1) {
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                Toast.makeText(Activity_XiTongTongZhi.this, "网络错误", Toast.LENGTH_SHORT).show();
                            } else if (resultManager.getFlag() == 0) {
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                Toast.makeText(Activity_XiTongTongZhi.this, resultManager.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    // 4.3网络请求发生错误的监听器.
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any Volley failure closes the dialog and asks the user to check the
                            // network.
                            if (dialog.isShowing()) {
                                dialog.cancel();
                            }
                            Toast.makeText(Activity_XiTongTongZhi.this, "网络长时间未响应,请检查网路", Toast.LENGTH_SHORT).show();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    // Volley reads this when it encodes the body; the one form field data holds
                    // the encrypted request text.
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
     * 组装要提交的数据
     */
    String getPostData() {

        // The request always asks for type 1, sent quoted as {n_type:"1"}.
        int n_type = 1;
        String json = "{n_type:\"" + n_type + "\"}";
        // The text is logged both before and after encryption; if encryption throws, the plain
        // text is returned.
        Log.i("Tag", "data=  " + json);
        try {
            json = EncryPtionManager.encry(json);
            Log.i("Tag", "data=  " + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    class TZAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count equals the number of parsed entries in tlist.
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
            Holder holder = null;
            // A row is inflated and its title view cached in a Holder tag only when there is no
            // view to recycle.
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_xitongtongzhi, parent, false);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The title is set only when n_title is present, and it is shown untrimmed.
            if (tlist.get(position).get("n_title") != null) {
                holder.tv_title.setText(tlist.get(position).get("n_title"));
            }
            return convertView;
        }
    }

    /**
     * Caches a row's single title view and is stored as the row view's tag.
     */
    class Holder {
        public TextView tv_title;
    }
}
