/*
 * Shows a paged list of courses fetched from the server and opens a course's detail screen when a
 * row is tapped. getClasses posts an encrypted request whose body, built by getCPPostData, carries
 * the current page, the saved city and the device's location. Its response handler either replaces
 * clist and re-attaches the adapter (page 1) or appends to clist (later pages). Pull-to-refresh
 * resets page to 1 and load-more increments it, each after a 2-second delay. The adapter reads the
 * clist field on every call, so replacing or extending that list is what changes the rows.
 */
package com.bm.student.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bm.student.App;
import com.bm.student.R;
import com.bm.student.classinfo.Activity_ClassInfo;
import com.bm.student.lbs.LBSManager;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.newviews.XListView;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: ActivityFindClass
 * @Description: 找课程Activity 展示课程列表
 */
public class ActivityFindClass extends Activity implements View.OnClickListener, XListView.IXListViewListener {
    private static final String TAG = "ActivityFindClass";

    // 返回按钮
    private ImageView im_back;
    // 课程列表 可以 显示更多
    private XListView lv_class;
    private ClassAdapter adapter;
    private List<Integer> cpics;

    // 课程对象
    private List<Map<String, String>> clist;

    private Handler handler;// 用来延迟刷新和加载更多

    // 页面
    private int page = 1;

    /**
     * Registers this activity in the application's shared activities list, then hides the action
     * bar and wires up views, data and listeners in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = (App) getApplication();
        app.activities.add(this);
        getActionBar().hide();
        setContentView(R.layout.activity_zkc);
        findViews();
        init();
        listenes();
    }

    // 初始化控件
    void findViews() {
        im_back = (ImageView) findViewById(R.id.im_back);
        lv_class = (XListView) findViewById(R.id.lv_class);
    }

    // 初始化数据
    void init() {
        // The adapter is created here but attached to the list only when a page-1 response
        // arrives.
        adapter = new ClassAdapter();
        cpics = new ArrayList<>();
        cpics.add(R.drawable.class1_checked);
        cpics.add(R.drawable.class2_checked);
        cpics.add(R.drawable.class3_checked);
        cpics.add(R.drawable.class4_checked);
        cpics.add(R.drawable.class5_checked);
        cpics.add(R.drawable.class6_checked);
        cpics.add(R.drawable.class7_checked);
        cpics.add(R.drawable.class8_checked);
        cpics.add(R.drawable.class9_checked);
        cpics.add(R.drawable.class10_checked);
        clist = new ArrayList<Map<String, String>>();
        // 获得课程列表
        try {
            // Starts the first request with page still at 1, so its result replaces the empty
            // list.
            getClasses();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler = new Handler();
    }

    // 监听器
    void listenes() {
        im_back.setOnClickListener(this);
        // Shows the list's load-more footer, which triggers onLoadMore.
        lv_class.setPullLoadEnable(true);
        lv_class.setXListViewListener(this);
        lv_class.setRefreshTime("创建");
        lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // 打开选中的课程（位置减去列表头）
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // The header row shifts every position by one, so clist index 0 is at list
                // position 1. The course id arrives as a string and is passed on as an int extra
                // under "c_id". The header and the load-more footer rows hold no course.
                if (arg2 < 1 || arg2 > clist.size()) {
                    return;
                }
                int c_id = Integer.parseInt(clist.get(arg2 - 1).get("c_id"));
                Intent intent = new Intent(ActivityFindClass.this,
                        Activity_ClassInfo.class);
                intent.putExtra("c_id", c_id);
                startActivity(intent);
            }
        });
    }

    /**
     * 点击监听
     **/
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.im_back:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Ends both the pull-to-refresh and load-more indicators, whichever one is running. It is
     * called right after getClasses queues a request, so the indicators stop before the response
     * arrives.
     */
    private void onLoad() {
        lv_class.stopRefresh();
        lv_class.stopLoadMore();
        lv_class.setRefreshTime("");
    }

    @Override
    // 刷新课程列表 从第一页重新请求
    public void onRefresh() {
        // Waits 2000 ms on the main thread, then asks again for page 1, whose response replaces
        // the whole list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                getClasses();
                onLoad();
            }
        }, 2000);
    }

    // 点击load more
    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page advances before the request is built, because getParams reads page when
                // the request body is created.
                page++;
                getClasses();
                onLoad();
            }
        }, 2000);

    }

    // 课程列表
    void getClasses() {
        // With no network, no request or dialog is made; only a toast is shown.
        if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // A modal loading dialog that touching outside cannot dismiss; each response branch and
        // the error listener close it.
        final LoadDialog dialog = new LoadDialog(ActivityFindClass.this,
                R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final RequestQueue requestQueue = App
                .getRequestQueue(getApplicationContext());
        // A POST to the course list endpoint through the app-wide Volley queue; both listeners run
        // on the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URLManager.CourseListURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String arg0) {
                ResultManager rm = new ResultManager(arg0);
                Log.i("ActivityFindClass", rm.toString());
                // flag 1 is success with a JSON array in the data; -1 and 0 are failures, and for
                // 0 the server's own message is shown.
                if (rm.getFlag() == 1) {
                    if (dialog.isShowing())
                        dialog.cancel();

                    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                    Gson gson = new Gson();
                    try {
                        // Each course arrives as a flat string map, so keys such as c_id, c_name
                        // and distance are read as strings later.
                        list = gson.fromJson(
                                rm.getData(),
                                new TypeToken<List<Map<String, String>>>() {
                                }.getType());
                        // A page after the first is appended and redrawn in place, which keeps the
                        // scroll position.
                        if (page > 1){
                            clist.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                        else {
                            // Replacing the field is enough for the adapter, which reads clist
                            // directly; setAdapter rebuilds the list from the top.
                            clist = list;
                            lv_class.setAdapter(adapter);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                } else if (rm.getFlag() == -1) {
                    if (dialog.isShowing())
                        dialog.cancel();
                    // A failed load more asks for the same page next time.
                    if (page > 1)
                        page--;
                    Toast.makeText(ActivityFindClass.this, "网络错误", Toast.LENGTH_SHORT)
                            .show();
                } else if (rm.getFlag() == 0) {
                    if (dialog.isShowing())
                        dialog.cancel();
                    if (page > 1)
                        page--;
                    Toast.makeText(ActivityFindClass.this, rm.getMsg(),
                            Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (dialog.isShowing())
                    dialog.cancel();
                if (page > 1)
                    page--;
                Toast.makeText(ActivityFindClass.this, "网络长时间未响应,请检查网络",
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls this when it builds the request body, so the page value used is the one
            // current at that moment.
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The level, spec and teacher ids are all passed as 0.
                map.put("data", getCPPostData(0, 0, 0));
                return map;
            }
        };
        requestQueue.add(stringRequest);

    }

    // 获得post 传递的数据值
    String getCPPostData(int level_id, int spec_id, int t_id) {
        // Latitude and longitude come back as strings and go into the request as s_x and s_y.
        LBSManager lm = new LBSManager(this.getApplicationContext());
        String s_x = lm.getLat();
        String s_y = lm.getLong();
        try {
            // Reads the saved city. If reading throws, the city field keeps its previous value,
            // which starts as "".
            SharedPreferences ss = this.getSharedPreferences("city", MODE_PRIVATE);
            city = ss.getString("city", "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Builds a JSON-like text whose keys are unquoted and whose values are all quoted strings;
        // for example, page 2 with all ids 0 gives level_id:"0", spec_id:"0", ..., t_id:"0",
        // page:"2".
        String datas = "{level_id:\"" + level_id + "\",spec_id:\"" + spec_id
                + "\",city:\"" + city + "\",s_x:\"" + s_x + "\",s_y:\"" + s_y
                + "\",t_id:\"" + t_id +"\",page:\"" + page + "\"}";
        try {
            Log.e("ActivityFindClass", datas);
            // If encryption throws, datas still holds the plain text built above, and that text is
            // what gets posted.
            datas = EncryPtionManager.encry(datas);
            Log.e("ActivityFindClass", datas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Holds the city read from preferences by getCPPostData and is reused by later requests.
     */
    private String city = "";
    // 课程列表适配器
    class ClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // An empty or null list yields zero rows, so only the XListView header and footer
            // remain.
            return clist == null || clist.size() == 0 ? 0 : clist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            Holder holder;
            // Rows are recycled: a new row is inflated and its child views are cached in a Holder
            // tag only when no old view is passed in.
            if (arg1 == null) {
                arg1 = getLayoutInflater().inflate(R.layout.item_zkc, null);
                holder = new Holder();
                // 六个组件
                holder.tv_cname = (TextView) arg1.findViewById(R.id.tv_cname1);
                holder.tv_tname = (TextView) arg1.findViewById(R.id.tv_tname1);
                holder.tv_danjia = (TextView) arg1.findViewById(R.id.tv_jg);
                holder.tv_pl = (TextView) arg1.findViewById(R.id.tv_pj);
                holder.tv_jl = (TextView) arg1.findViewById(R.id.tv_jl);
                holder.im_class = (ImageView) arg1.findViewById(R.id.im_class);

                arg1.setTag(holder);
            } else {
                holder = (Holder) arg1.getTag();
            }
            if (clist.get(arg0) != null) {
                Map<String, String> map = clist.get(arg0);
                if (map.get("c_name") != null) {
                    holder.tv_cname.setText(map.get("c_name"));
                }
                if (map.get("t_name") != null) {
                    holder.tv_tname.setText(map.get("t_name"));
                }
                if (map.get("c_photo") != null) {
                    //需要根据照片设置
                    try {
                        // The photo value names one of the app's built-in course images; for
                        // example "class3" becomes 3, minus 1 gives index 2 in App.cPicList. Text
                        // that is not a number after "class" is removed falls back to the first
                        // image.
                        int s = Integer.parseInt(map.get("c_photo").replace("class", ""))-1;
                        holder.im_class
                                .setImageDrawable(App.cPicList
                                        .get(s));
                    }catch (NumberFormatException e){
                        holder.im_class
                                .setImageDrawable(App.cPicList.get(0));
                        e.printStackTrace();
                    }
                } else {
                    holder.im_class
                            .setImageDrawable(App.cPicList.get(0));
                }
                // The second price is shown unless it is missing or "0"; then the first price is
                // used, and if both are missing the text is left unchanged.
                if (map.get("c_price2")!=null &&!map.get("c_price2").equals("0")) {
                    holder.tv_danjia.setText("￥" + map.get("c_price2"));
                } else if (map.get("c_price1") != null){
                    holder.tv_danjia.setText("￥" + map.get("c_price1"));
                }
                if (map.get("num") != null) {
                    holder.tv_pl.setText(map.get("num")+"人报名");
                } else {
                    holder.tv_pl.setText("0人报名");
                }
                // The distance is formatted to one decimal place, for example 1.26 becomes "1.3
                // km".
                if (map.get("distance") != null) {
                    double distance = Double.parseDouble(map.get("distance"));
                    DecimalFormat df = new DecimalFormat("0.0");
                    String gl = df.format(distance);
                    // A distance that formats as "0.0", for example 0.04, is shown as "<0.1 km"
                    // instead.
                    if (gl.equals("0.0")){
                        gl = "<0.1";
                    }
                    holder.tv_jl.setText(gl + "km");
                }
            }
            return arg1;
        }

    }

    // 课程列表项的控件
    class Holder {
        // 课程名称
        public TextView tv_cname;
        // 老师姓名
        public TextView tv_tname;
        // 课程单价
        public TextView tv_danjia;
        // 报名人数
        public TextView tv_pl;
        // 课程距离
        public TextView tv_jl;
        // 课程图片
        public ImageView im_class;
    }
}
