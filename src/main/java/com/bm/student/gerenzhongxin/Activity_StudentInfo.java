/*
 * Lets the signed-in student view and edit their profile. init fills the form and the s_* fields
 * from the JSON map stored under "data" in the "user" SharedPreferences. On save, onClick reads
 * the form back into those fields, and updateStudent posts the encrypted result of getSUPostDate,
 * then writes the server's returned data back under the same key. A new avatar goes popup, then
 * camera or gallery, then crop, then a background upIcon call; the main-thread handler then calls
 * getStudentInfo to refresh the stored profile. The "type" extra of 1 hides the back button and
 * opens MainActivity after a successful save or refresh.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.bm.student.MainActivity;
import com.bm.student.R;
import com.bm.student.lbs.Activity_CityList;
import com.bm.student.lbs.LBSManager;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.CircleImageView;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.DateTimePickDialogUtil;
import com.bm.student.uitl.FormFile;
import com.bm.student.uitl.ImageLoaderManager;
import com.bm.student.uitl.SocketHttpRequester;
import com.bm.student.uitl.StringUtil;
import com.bm.student.uitl.StudentInfoManager;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles every click through one switch on view id. The s_* fields are the values shared between
 * form loading, saving and the request body.
 */
public class Activity_StudentInfo extends Activity implements OnClickListener {

	private Button btn_save, btn_upicon;
	private ImageView im_back;
	private TextView tv_hello, tv_xl, tv_city;
	private EditText ed_name, ed_address, ed_email, ed_date;
	private CircleImageView im_icon;
	private RadioButton rb_man, rb_woman;
	private LinearLayout ll_xl, ll_city, ll_1;
	/**
	 * The index picked in MyDailog is looked up in this list, so its order must match the items
	 * shown in that dialog.
	 */
	private List<String> eList;
	/**
	 * Passed to DateTimePickDialogUtil as the picker's starting value whenever the birthday field
	 * is tapped.
	 */
	private String initStartDateTime = "2013年9月3日 ";
	private DateTimePickDialogUtil dateDialog;
	private String s_birthday;
	/**
	 * getSUPostDate serializes these fields. init sets s_icon, s_edu, s_city, s_x and s_y from
	 * stored data; the save branch of onClick sets the rest from the form.
	 */
	private String s_address, s_email, s_sex, s_name, s_edu, s_x, s_y, s_city,
			s_icon;
	/**
	 * Parsed from the stored profile's "s_id" entry at save time and sent as a quoted string.
	 */
	private int s_id;
	private LoadDialog dialog;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private PopupWindow pop;
	/**
	 * Read once in init from the "type" extra, defaulting to 0. Only the value 1 changes
	 * behaviour.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_userinfo);
		App app = (App) getApplication();
		app.activities.add(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// findViews must run first, because init and listeners dereference the view fields it
		// assigns.
		findViews();
		init();
		listeners();

	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		im_icon = (CircleImageView) findViewById(R.id.im_icon);
		tv_hello = (TextView) findViewById(R.id.tv_hello);
		btn_upicon = (Button) findViewById(R.id.btn_upicon);
		btn_save = (Button) findViewById(R.id.btn_save);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_email = (EditText) findViewById(R.id.ed_email);
		ed_date = (EditText) findViewById(R.id.ed_date);
		ll_xl = (LinearLayout) findViewById(R.id.ll_xl);
		ll_city = (LinearLayout) findViewById(R.id.ll_city);

		tv_xl = (TextView) findViewById(R.id.tv_xl);
		tv_city = (TextView) findViewById(R.id.tv_city);
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);

		ed_address = (EditText) findViewById(R.id.ed_address);
		rb_man = (RadioButton) findViewById(R.id.rb_man);
		rb_woman = (RadioButton) findViewById(R.id.rb_woman);

	}

	void init() {
		// A locally cached avatar is shown right away. Any failure while reading it is swallowed,
		// so the layout's image stays in place.
		String path = StudentInfoManager.getS_iconPath(this);
		if (path != null) {
			try {
				File file = new File(path);
				if (file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					im_icon.setImageBitmap(bitmap);
				}
			} catch (Exception e) {

			}
		}
		// The loader is configured with the student1 placeholder before the displayImage call
		// below uses it.
		ImageLoaderManager.setImageLoder(imageLoader, this,
				R.drawable.student1);
		eList = new ArrayList<String>();
		eList.add("学前班");
		eList.add("幼儿园");
		eList.add("小学");
		eList.add("初中");
		eList.add("高中");
		eList.add("中专");
		eList.add("大专");
		eList.add("本科");
		eList.add("硕士");
		eList.add("其他");

		// The date field takes clicks but never focus, so a tap opens the date picker through
		// onClick instead of the keyboard.
		ed_date.setClickable(true);
		ed_date.setFocusable(false);
		ed_date.setFocusableInTouchMode(false);
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			im_back.setVisibility(View.GONE);
		}

		// The stored profile is a flat JSON object of strings. Each block below reads one key and
		// leaves the view untouched when that key is missing or empty.
		SharedPreferences preferences = this.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		String data = preferences.getString("data", "");
		Map<String, String> map = new HashMap<String, String>();
		Gson gson = new Gson();
		map = gson.fromJson(data, new TypeToken<Map<String, String>>() {
		}.getType());
		// With no mobile number stored, a generic greeting is used instead of "Hello," plus the
		// number.
		if (map.get("s_mobile") == null || map.get("s_mobile").length() == 0) {
			tv_hello.setText("Hello,亲爱的同学");
		} else {
			tv_hello.setText("Hello," + map.get("s_mobile"));
		}

		if (map.get("s_name") != null && map.get("s_name").length() != 0)
			ed_name.setText(map.get("s_name"));

		// Keeping s_icon means a save without a new avatar sends the existing icon name back
		// unchanged.
		if (map.get("s_icon") != null) {
			String sPics = map.get("s_icon");
			imageLoader.displayImage(URLManager.PicURL + sPics, im_icon);
			s_icon = map.get("s_icon");
		}
		if (map.get("s_sex") != null && map.get("s_sex").length() != 0) {
			if (map.get("s_sex").equals("男")) {
				rb_man.setChecked(true);
			} else if (map.get("s_sex").equals("女")) {
				rb_woman.setChecked(true);
			}
		}
		if (map.get("s_email") != null && map.get("s_email").length() != 0)
			ed_email.setText(map.get("s_email"));
		if (map.get("s_birthday_str") != null
				&& map.get("s_birthday_str").length() != 0)
			ed_date.setText(map.get("s_birthday_str"));

		if (map.get("s_edu") != null && map.get("s_edu").length() != 0) {
			String s = map.get("s_edu");
			if (s.equals("null"))
				s = "";
			s_edu = s;
			// First match in list order wins, so an earlier level takes precedence when the stored
			// value contains several. s_edu keeps the server value ("null" read as none) until the user picks one.
			if (s.indexOf(eList.get(0)) != -1) {
				tv_xl.setText(eList.get(0));
			} else if (s.indexOf(eList.get(1)) != -1) {
				tv_xl.setText(eList.get(1));
			} else if (s.indexOf(eList.get(2)) != -1) {
				tv_xl.setText(eList.get(2));
			} else if (s.indexOf(eList.get(3)) != -1) {
				tv_xl.setText(eList.get(3));
			} else if (s.indexOf(eList.get(4)) != -1) {
				tv_xl.setText(eList.get(4));
			} else if (s.indexOf(eList.get(5)) != -1) {
				tv_xl.setText(eList.get(5));
			} else if (s.indexOf(eList.get(6)) != -1) {
				tv_xl.setText(eList.get(6));
			} else if (s.indexOf(eList.get(7)) != -1) {
				tv_xl.setText(eList.get(7));
			} else if (s.indexOf(eList.get(8)) != -1) {
				tv_xl.setText(eList.get(8));
			} else if (s.indexOf(eList.get(9)) != -1) {
				tv_xl.setText(eList.get(9));
			}
		}

		// When no city is stored, the city from LBSManager is shown and later sent on save.
		if (map.get("s_city") != null && map.get("s_city").length() > 0) {
			s_city = map.get("s_city");
			tv_city.setText(s_city);
		} else {
			LBSManager manager = new LBSManager(getApplicationContext());
			s_city = manager.getCity();
			tv_city.setText(s_city);
		}

		if (map.get("s_address") != null && map.get("s_address").length() != 0)
			ed_address.setText(map.get("s_address"));

		// s_x and s_y stay null when empty. getSUPostDate fills them from LBSManager when the
		// request body is built.
		if (map.get("s_x") != null && map.get("s_x").length() != 0)
			s_x = map.get("s_x");
		if (map.get("s_y") != null && map.get("s_y").length() != 0)
			s_y = map.get("s_y");

	}

	void listeners() {
		im_back.setOnClickListener(this);
		btn_upicon.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		ll_xl.setOnClickListener(this);
		ll_city.setOnClickListener(this);
		ed_date.setOnClickListener(this);
	}

	/**
	 * Builds a list dialog from slist; type decides which field a choice updates, and only type 1
	 * is handled. Because which indexes eList, slist has to be eList: picking the third row sets
	 * both tv_xl and s_edu to eList.get(2).
	 */
	void MyDailog(String title, final List<String> slist, final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(slist.toArray(new CharSequence[slist.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (type) {
						case 1:
							tv_xl.setText(eList.get(which));

							s_edu = eList.get(which);
							break;

						default:
							break;
						}

					}
				}).show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		// Request code 0 is not among the photo request codes. onActivityResult takes the
		// "city_name" extra only when the result code is 1.
		case R.id.ll_city:
			startActivityForResult(new Intent(Activity_StudentInfo.this,
					Activity_CityList.class), 0);
			break;
		// A new popup is built on every tap. Taking a photo writes to tempFile and picking one
		// returns a content URI; both continue in onActivityResult.
		case R.id.btn_upicon:

			pop = new PopupWindow(Activity_StudentInfo.this);
			View view = getLayoutInflater().inflate(R.layout.my_pop, null);
			Button btn_tack_photo = (Button) view
					.findViewById(R.id.btn_tack_photos);
			Button btn_select_photo = (Button) view
					.findViewById(R.id.btn_select_photos);
			Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle2);

			btn_tack_photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentFromCapture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));

					startActivityForResult(intentFromCapture,
							PHOTO_REQUEST_TAKEPHOTO);

					pop.dismiss();

				}
			});

			btn_select_photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
							null);
					intentFromGallery.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*"); // 设置文件类型
					startActivityForResult(intentFromGallery,
							PHOTO_REQUEST_GALLERY);
					pop.dismiss();

				}
			});

			btn_cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();

				}
			});
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.WRAP_CONTENT);
			pop.setContentView(view);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setAnimationStyle(-1);

			// A background drawable lets the focusable, outside-touchable popup be dismissed by
			// tapping outside it.
			pop.setBackgroundDrawable(new ColorDrawable(0x33000000));

			// Shown at the bottom of the window, anchored to ll_1.
			pop.showAtLocation(ll_1, Gravity.BOTTOM, 0, 0);

			break;
		case R.id.ed_date:
			dateDialog = new DateTimePickDialogUtil(
					Activity_StudentInfo.this, initStartDateTime);
			// The picker writes the chosen date into ed_date as display text; the save branch
			// parses that text later.
			dateDialog.dateTimePicKDialog(ed_date);
			break;
		case R.id.ll_xl:
			MyDailog("请选择学历", eList, 1);
			break;
		// Saving requires a name. Sex falls back to the second option whenever rb_man is
		// unchecked. Email may be empty but must pass StringUtil.ifEmail when present.
		case R.id.btn_save:

			if (ed_name.getText().toString().length() < 1) {

				Toast.makeText(getApplicationContext(), "名字不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			s_name = ed_name.getText().toString().trim();
			if (rb_man.isChecked()) {
				s_sex = "男";
			} else {
				s_sex = "女";
			}

			// Line breaks are removed from the address before it goes into the one-line request
			// body.
			s_address = ed_address.getText().toString().trim().replace("\n", "");

			s_email = ed_email.getText().toString().trim();
			if (s_email.length() > 0) {
				if (!StringUtil.ifEmail(s_email)) {
					Toast.makeText(getApplicationContext(), "邮箱格式不正确", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// Converts display text to yyyyMMdd: "2013年9月3日" becomes "20130903". If parsing
			// throws, s_birthday keeps the trimmed text as typed.
			s_birthday = ed_date.getText().toString().trim();
			Date date;
			try {
				date = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
						.parse(s_birthday);

				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd",
						Locale.getDefault());
				s_birthday = format.format(date);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			Map<String, String> map = new HashMap<String, String>();
			SharedPreferences preferences1 = this.getSharedPreferences("user",
					Context.MODE_PRIVATE);

			String data = preferences1.getString("data", "");

			Gson gson1 = new Gson();
			map = gson1.fromJson(data,
					new TypeToken<Map<String, String>>() {
					}.getType());

			// The id comes from the stored profile map here, while getDate and upIcon take it from
			// StudentInfoManager.
			s_id = Integer.parseInt(map.get("s_id"));

			updateStudent();
			break;

		}
	}

	/**
	 * Without a network this only shows a toast and sends nothing. Otherwise it posts the form to
	 * StudentUpdateURL. Flag 1 stores the returned data, finishes the screen and, for type 1,
	 * starts MainActivity. Flags -1 and 0 close the dialog, show a toast and keep the screen open
	 * for another try.
	 */
	void updateStudent() {

		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {

			// A new loading dialog is created for every save.
			dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			RequestQueue requestQueue = App
					.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.StudentUpdateURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// ResultManager parses the response and exposes the flag, message and
							// data used in each branch.
							ResultManager manager = new ResultManager(response);
							if (manager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}

								Toast.makeText(getApplicationContext(),
										manager.getMsg(), Toast.LENGTH_SHORT)
										.show();
								SharedPreferences preferences = getSharedPreferences(
										"user", Context.MODE_PRIVATE);
								Editor editor = preferences.edit();
								// The server's returned data replaces the stored profile, so the
								// next init reads the saved values.
								editor.putString("data", manager.getData())
										.commit();

								finish();
								if (type == 1) {
									Intent it = new Intent(Activity_StudentInfo.this,
											MainActivity.class);
									startActivity(it);
								}
							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_StudentInfo.this,
										"网络不给力", Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_StudentInfo.this,
										manager.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_StudentInfo.this, "网络长时间未响应,请检查网络",
									Toast.LENGTH_SHORT).show();
						}
					}) {
				// Volley calls getParams when it builds the request body, so the fields are read
				// at send time, not when the request is queued.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getSUPostDate());
					return map;
				}
			};

			requestQueue.add(stringRequest);
		}
	}

	// Escapes backslashes and quotes so user input stays inside its JSON string
	private static String escapeJson(String value) {
		// A null value stays null, and the concatenation in getSUPostDate then writes it as the
		// text null.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped. Doing it in the other order would
		// double the backslash added for each quote. Example: a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Builds an object with unquoted keys and every value in double quotes, including s_id, for
	 * example {s_name:"Li",s_sex:"男",...,s_id:"42"}. Only name, address and email go through
	 * escapeJson. The string is then passed through EncryPtionManager.encry.
	 */
	String getSUPostDate() {
		// Missing coordinates are filled from LBSManager just before sending, and kept in the
		// fields for later saves.
		if (s_x == null || s_x.length() < 1) {
			LBSManager manager = new LBSManager(getApplicationContext());
			s_x = manager.getLat();
		}
		if (s_y == null || s_y.length() < 1) {
			LBSManager manager = new LBSManager(getApplicationContext());
			s_y = manager.getLong();
		}
		String temp = "{" + "s_name:" + "\"" + escapeJson(s_name) + "\"" + "," + "s_sex:"
				+ "\"" + s_sex + "\"" + "," + "s_address:" + "\"" + escapeJson(s_address)
				+ "\"" + "," + "s_x:" + "\"" + s_x + "\"" + "," + "s_y:"
				+ "\"" + s_y + "\"" + "," + "s_city:" + "\"" + s_city + "\""
				+ "," + "s_email:" + "\"" + escapeJson(s_email) + "\"" + ","
				+ "s_birthday:" + "\"" + s_birthday + "\"" + "," + "s_edu:"
				+ "\"" + s_edu + "\"" + ","
				+ "s_icon:" + "\"" + s_icon + "\"" + "," + "s_id:" + "\""
				+ s_id + "\"" + "}";
		try {
			temp = EncryPtionManager.encry(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;

	}

	/**
	 * Runs only from the handler, after a successful avatar upload. It posts the student id to
	 * StudentInfoURL. On flag 1 it stores the returned data and reloads s_icon, so a later save
	 * sends the new icon name. Unlike updateStudent, it does not finish the screen, though type 1
	 * still opens MainActivity.
	 */
	void getStudentInfo() {

		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {

			dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			RequestQueue requestQueue = App
					.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.StudentInfoURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager manager = new ResultManager(response);
							if (manager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(getApplicationContext(), "修改成功",
										Toast.LENGTH_SHORT).show();
								SharedPreferences preferences = getSharedPreferences(
										"user", Context.MODE_PRIVATE);
								Editor editor = preferences.edit();
								editor.putString("data", manager.getData())
										.commit();

								s_icon = StudentInfoManager.getS_icon(Activity_StudentInfo.this);
								if (type == 1) {
									Intent it = new Intent(Activity_StudentInfo.this,
											MainActivity.class);
									startActivity(it);
								}
							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_StudentInfo.this,
										"网络错误", Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_StudentInfo.this,
										manager.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_StudentInfo.this, "网络长时间未响应,请检查网络",
									Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getDate());
					return map;
				}
			};

			requestQueue.add(stringRequest);
		}
	}

	/**
	 * Produces {s_id:"42"} for id 42 and encrypts it the same way getSUPostDate does.
	 */
	String getDate() {
		int s_id2 = StudentInfoManager.getS_id(this);
		String temp = "{" + "s_id:" + "\"" + s_id2 + "\"" + "}";
		try {
			temp = EncryPtionManager.encry(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;

	}

	// 头像
	/* 请求识别码 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 10;// 拍照
	/**
	 * Request codes for the avatar flow; they must stay distinct from code 0, which the city list
	 * uses.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 20;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 30;// 结果

	/* 头像文件 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The city result is checked before the switch because code 0 has no case there.
		if (requestCode == 0 && resultCode == 1) {
			s_city = data.getStringExtra("city_name");
			tv_city.setText(s_city);
		}

		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:

			// The camera result is acted on only when the output file exists, whatever the result
			// code; it then goes to a 300 by 300 crop.
			if (tempFile.exists()) {
				startPhotoZoom(Uri.fromFile(tempFile), 300);// 开始对照片进行裁剪处理
			}

			break;

		case PHOTO_REQUEST_GALLERY:
			// A cancelled gallery pick returns null data and skips the crop.
			if (data != null)
				startPhotoZoom(data.getData(), 300);
			break;

		case PHOTO_REQUEST_CUT:
			if (data != null) {
				// The cropped bitmap arrives in the result extras because startPhotoZoom sets
				// "return-data".
				Bitmap photo = data.getExtras().getParcelable("data");

				im_icon.setImageBitmap(photo);
				int s_id = StudentInfoManager.getS_id(this);
				// The bitmap is shown and saved through StudentInfoManager before the upload
				// starts, so the screen updates even if the upload fails.
				StudentInfoManager.saveS_iconPath(this, photo, s_id);
				new Thread(new Runnable() {
					@Override
					public void run() {
						int flag = upIcon(Activity_StudentInfo.this, URLManager.UploadIcon);
						// The upload runs off the main thread, but getStudentInfo shows a dialog
						// and must run on the UI thread. The handler bridges the two. It is sent
						// after upIcon returns, with the flag upIcon produced.
						handler.sendEmptyMessage(flag);
					}
				}).start();
			}

			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there. A finished
	 * upload (flag 1) refreshes the profile, a failed one says so; neither once the screen has
	 * been left.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			if (msg.what == 1) {
				getStudentInfo();
			} else {
				Toast.makeText(Activity_StudentInfo.this, "网络错误",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, int size) {

		// Starts a square crop (aspect 1:1) producing size by size pixels. The bitmap comes back
		// in the result extras, and EXTRA_OUTPUT also points the crop at tempFile, the file upIcon
		// sends.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		/* 设置裁剪 */
		intent.putExtra("crop", "true");
		/* aspectX aspectY 是宽高的比例 */
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		/* outputX outputY 是裁剪图片宽高 */
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Uses the default locale's formatting of the current time, so two calls in the same second
	 * give the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault());
		return "icon_" + dateFormat.format(date) + ".jpg";
	}

	/**
	 * Sends a multipart POST with the text fields s_id and s_icon (the file name) and tempFile as
	 * the part "s_icon". It returns 1 only when SocketHttpRequester.post returns true; false or
	 * any exception gives 0. It blocks, which is why it runs on the worker thread in
	 * onActivityResult.
	 */
	private int upIcon(Context context, String path) {
		List<FormFile> flist = new ArrayList<FormFile>();
		FormFile formfile;
		Map<String, String> map = new HashMap<String, String>();

		int s_id = StudentInfoManager.getS_id(context);
		String s_icon = tempFile.getName();
		map.put("s_id", s_id + "");
		map.put("s_icon", s_icon);
		formfile = new FormFile(s_icon, tempFile, "s_icon",
				"application/octet-stream");
		flist.add(formfile);
		// Copies the one-element list into the array form that SocketHttpRequester.post takes.
		FormFile[] files = new FormFile[flist.size()];
		for (int i = 0; i < flist.size(); i++) {
			files[i] = flist.get(i);
		}
		int flag = 0;
		try {
			if (SocketHttpRequester.post(path, map, files)) {
				flag = 1;
			} else {
				flag = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * A Dialog form of the avatar chooser, using the same my_pop layout and button ids as the
	 * popup. Its choices call the outer activity's startActivityForResult, so results arrive in
	 * onActivityResult with the same request codes.
	 */
	class MyPicsDialog extends Dialog implements View.OnClickListener {
		Button btn_tack_photo, btn_select_photo, btn_cancle;

		int position;

		public void setPosition(int position) {
			this.position = position;
		}

		public MyPicsDialog(Context context) {
			super(context);
		}

		public MyPicsDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		public MyPicsDialog(Context context, int themeResId) {
			super(context, themeResId);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.my_pop);
			findviews();
			listeners();
		}

		void findviews() {
			btn_tack_photo = (Button) findViewById(R.id.btn_tack_photos);
			btn_select_photo = (Button) findViewById(R.id.btn_select_photos);
			btn_cancle = (Button) findViewById(R.id.btn_cancle2);
		}

		void listeners() {
			btn_tack_photo.setOnClickListener(this);
			btn_select_photo.setOnClickListener(this);
			btn_cancle.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_tack_photos:
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempFile));

				// The camera writes to the outer tempFile, so the PHOTO_REQUEST_TAKEPHOTO branch
				// finds the photo there.
				startActivityForResult(intentFromCapture,
						PHOTO_REQUEST_TAKEPHOTO);
				cancel();

				break;

			case R.id.btn_select_photos:
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
				intentFromGallery.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*"); // 设置文件类型
				startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
				break;

			case R.id.btn_cancle2:
				cancel();
				break;

			default:
				break;
			}
		}
	}
}
