/*
 * A form where a student picks a level, subject, teacher sex and lesson mode from list dialogs,
 * fills in an address, fee and note, and posts a training request. onViewCreated finds the views,
 * loads level names and the current location, and registers this fragment as click listener. Each
 * pick made through MyDailog is stored twice: as display text (_jd, _km, _sex, _fs) that the
 * submit checks test, and as the fields that toTrainPostData serialises. toTrain checks the
 * network, shows a loading dialog and queues a Volley POST carrying a single "data" parameter; on
 * success it clears the form and opens the training list.
 */
package com.bm.student;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.student.dataget.DataList;
import com.bm.student.gerenzhongxin.Activity_WoDePeiXun;
import com.bm.student.lbs.AddressManager;
import com.bm.student.lbs.LBSManager;
import com.bm.student.login.Activity_Login;
import com.bm.student.login.LoginMsgManager;
import com.bm.student.login.ResultManager;
import com.bm.student.netUitil.NetWorkStatus;
import com.bm.student.netUitil.URLManager;
import com.bm.student.newviews.LoadDialog;
import com.bm.student.uitl.encry.EncryPtionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPage2 extends Fragment implements View.OnClickListener {
	private static final String	TAG	= FragmentPage2.class.getName();

	private EditText			ed_address, ed_xf, ed_bz;// 界面信息
	private LinearLayout		ll_jd, ll_km, ll_sex, ll_fs;
	private Button				btn_bwz;
	private TextView			tv_jd, tv_km, tv_sex, tv_fs;
	private TextView			tv_jg1;
	private ImageView			im_lbs;

	/**
	 * Rows of mlist1 carry "level_name" and "level_id"; rows of mlist2, reloaded for each level,
	 * carry "spec_name", "spec_id" and "spec_price". Their order matches slist1 and slist2, so a
	 * dialog's tapped index selects the same row.
	 */
	private List<Map<String, String>>	mlist1;			// 阶段列表
	private List<Map<String, String>>	mlist2;			// 科目列表

	private List<String>				slist1;			// 阶段数据
	private List<String>				slist2;			// 科目数据
	private List<String>				slist3;			// 性别数据
	private List<String>				slist4;			// 方式的数据

	private String						d_address, d_type, d_note;	// 任务地址
	/**
	 * d_price1 is the chosen subject's listed price and d_price2 the fee typed into ed_xf. d_count
	 * is not assigned anywhere else here, so it is always sent as 1.
	 */
	private int							d_price1, d_price2, d_count = 1, spec_id;
	private String						t_sex;
	/**
	 * Index of the chosen level in mlist1, where -1 means none; the subject row refuses to open
	 * while it is -1.
	 */
	private int							jd = -1;

	private int							level_id, s_id;

	private LinearLayout				ll_1;

	/**
	 * An empty string means not chosen yet; the submit button tests these in order: level,
	 * subject, sex, mode.
	 */
	private String						_jd = "", _km = "", _fs = "", _sex = "";

	/**
	 * d_x holds latitude and d_y longitude, both as strings, sent unchanged in the request body.
	 */
	private String						d_x, d_y;		// 经纬度坐标
	LBSManager							lbsManager;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View v = inflater.inflate( R.layout.fragment_2, container, false );
		return v;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		// Resizes the window for the soft keyboard so the lower inputs are not covered.
		getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
		findViews( view );
		// init writes into ed_address, so it must run after findViews, and before listeners so the
		// dialog lists exist once a row can be tapped.
		init();
		listeners();
	}

	void findViews( View v ) {
		ll_1 = (LinearLayout)v.findViewById( R.id.ll_1 );

		ll_jd = (LinearLayout)v.findViewById( R.id.ll_jd );
		ll_km = (LinearLayout)v.findViewById( R.id.ll_km );

		ll_sex = (LinearLayout)v.findViewById( R.id.ll_sex );
		ll_fs = (LinearLayout)v.findViewById( R.id.ll_fs );

		im_lbs = (ImageView)v.findViewById( R.id.im_lbs );

		tv_jd = (TextView)v.findViewById( R.id.tv_jd );
		tv_km = (TextView)v.findViewById( R.id.tv_km );
		tv_sex = (TextView)v.findViewById( R.id.tv_sex );
		tv_fs = (TextView)v.findViewById( R.id.tv_fs );

		tv_jg1 = (TextView)v.findViewById( R.id.tv_jg1 );

		btn_bwz = (Button)v.findViewById( R.id.btn_bwz );

		ed_address = (EditText)v.findViewById( R.id.ed_address );
		ed_xf = (EditText)v.findViewById( R.id.ed_xf );
		ed_bz = (EditText)v.findViewById( R.id.ed_bz );
		// Stays hidden until onResume sees a logged-in user; its visibility also tells onResume
		// whether the form was already set up.
		ll_1.setVisibility( View.GONE );
	}

	void init() {
		// slist1 copies the names in mlist1 order so a dialog index maps straight back to a level
		// row.
		mlist1 = DataList.LelveDataList( getActivity() );
		slist1 = new ArrayList<String>();

		for(int i = 0; i < mlist1.size(); i++) {
			slist1.add( mlist1.get( i ).get( "level_name" ) );
		}

		// Filled only when the subject row is tapped, from the currently chosen level.
		slist2 = new ArrayList<String>();

		slist3 = new ArrayList<String>();
		slist3.add( "男" );
		slist3.add( "女" );
		slist3.add( "不限" );

		slist4 = new ArrayList<String>();
		slist4.add( "老师上门" );
		slist4.add( "学生上门" );
		slist4.add( "电话联系" );
		slist4.add( "在线教育" );

		lbsManager = new LBSManager( getActivity() );
		ed_address.setText( lbsManager.getAddress() );

		try {
			d_x = lbsManager.getLat();
			d_y = lbsManager.getLong();
		}
		catch (Exception e) {
			// If reading the location throws, both coordinates fall back to "0" while the address
			// text may already be set.
			d_x = "0";
			d_y = "0";
			e.printStackTrace();
		}
	}

	void listeners() {
		ll_jd.setOnClickListener( this );
		ll_km.setOnClickListener( this );

		ll_sex.setOnClickListener( this );
		ll_fs.setOnClickListener( this );

		btn_bwz.setOnClickListener( this );
		im_lbs.setOnClickListener( this );
	}

	/**
	 * Resets every choice to its prompt text. It prefers an address picked by hand in
	 * AddressManager and otherwise re-reads the location; if that read throws, the previous
	 * coordinates are kept.
	 */
	void clearThis() {
		tv_fs.setText( "请选择" );
		tv_jd.setText( "请选择" );
		tv_km.setText( "请选择" );
		tv_sex.setText( "请选择" );

		if( "".equals( AddressManager.address ) ) {// 判断是否是手动选址
			try {
				ed_address.setText( lbsManager.getAddress() );
				d_x = lbsManager.getLat();
				d_y = lbsManager.getLong();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			ed_address.setText( AddressManager.address );
			d_x = AddressManager.lat;
			d_y = AddressManager.lng;
		}

		ed_bz.setText( "" );
		ed_xf.setText( "" );

		_jd = "";
		_km = "";
		_sex = "";
		_fs = "";
		// Resetting jd forces a new level choice before the subject dialog can open.
		jd = -1;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The form is reset when it is first shown. A later resume keeps the user's choices and
			// only picks up an address chosen in the map page opened from im_lbs.
			if( LoginMsgManager.ifLogin( getActivity() ) ) {
				if( ll_1.getVisibility() != View.VISIBLE ) {
					clearThis();
				}
				else if( !"".equals( AddressManager.address ) ) {
					ed_address.setText( AddressManager.address );
					d_x = AddressManager.lat;
					d_y = AddressManager.lng;
				}
				ll_1.setVisibility( View.VISIBLE );
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick( View v ) {
		switch( v.getId() ) {
		case R.id.ll_sex: {
			try {
				MyDailog( "请选择性别", slist3, 3 );
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case R.id.ll_jd: {
			try {
				MyDailog( "请选择阶段", slist1, 1 );
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;

		case R.id.ll_km: {
			if( jd == -1 ) {
				MyToast( "请先选择阶段" );
			}
			else {
				try {
					// Subjects are loaded again on every tap, for the level at index jd, so they
					// always match the current level.
					String l = mlist1.get( jd ).get( "level_id" );
					level_id = Integer.parseInt( l );

					mlist2 = DataList.SpecDataList( getActivity(), l );

					// Emptied first so names from an earlier open are not appended twice.
					if( slist2 != null ) {
						slist2.clear();
					}
					for(int i = 0; i < mlist2.size(); i++) {
						slist2.add( mlist2.get( i ).get( "spec_name" ) );
					}
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}

				try {
					MyDailog( "请选择科目", slist2, 2 );
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
			break;

		case R.id.ll_fs: {
			try {
				MyDailog( "请选择上课方式", slist4, 4 );
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case R.id.btn_bwz: {
			// Without login, the login page opens instead. Otherwise only the first missing choice
			// is reported.
			if( !LoginMsgManager.ifLogin( getActivity() ) ) {
				startActivity( new Intent( getActivity(), Activity_Login.class ) );
			}

			else if( _jd.length() == 0 ) {
				MyToast( "请先选择阶段" );
			}
			else if( _km.length() == 0 ) {
				MyToast( "请先选择科目" );
			}
			else if( _sex.length() == 0 ) {
				MyToast( "请先选择教师性别" );
			}
			else if( _fs.length() == 0 ) {
				MyToast( "请先选择上课方式" );
			}
			else {
				try {
					// A blank fee becomes 0. A non-numeric entry such as "12a" is caught inside
					// and leaves d_price2 unchanged.
					if( ed_xf.getText().toString().trim().length() == 0 ) {
						d_price2 = 0;
					}
					else {
						try {
							d_price2 = Integer.parseInt( ed_xf.getText().toString().trim() );
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				catch (NumberFormatException e) {
					d_price2 = 0;
					e.printStackTrace();
				}

				if( ed_address.getText().toString().trim().length() == 0 ) {
					MyToast( "请输入地址信息" );
				}
				else {
					d_address = ed_address.getText().toString().trim();
					try {
						d_note = ed_bz.getText().toString().trim();
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					// The positive button, labelled cancel, does nothing. The negative button,
					// labelled confirm, sends the request.
					new AlertDialog.Builder( getActivity() ).setTitle( "提示" ).setMessage( "确定发布培训需求" ).setPositiveButton( "取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick( DialogInterface dialog, int which ) {

						}
					} ).setNegativeButton( "确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick( DialogInterface dialog, int which ) {
							try {
								toTrain();
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					} ).show();

				}
			}
		}
			break;
		case R.id.im_lbs: {
			// Opens the map page at the current coordinates; an address picked there comes back
			// through AddressManager and is read in onResume.
			startActivity( new Intent( getActivity(), Activity_WebAddress.class ).putExtra( "lng", d_y ).putExtra( "lat", d_x ) );
		}
			break;
		}
	}

	/**
	 * Shows slist as a plain item list. The type selects which choice the tapped index updates: 1
	 * level, 2 subject, 3 sex, 4 mode. Types 1 and 2 also index mlist1 and mlist2 with the same
	 * value.
	 */
	void MyDailog( String title, final List<String> slist, final int type ) {
		AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
		builder.setItems( slist.toArray( new CharSequence[slist.size()] ), new DialogInterface.OnClickListener() {

			@Override
			public void onClick( DialogInterface dialog, int which ) {

				switch( type ) {
				case 1: {
					jd = which;

					String lv = mlist1.get( which ).get( "level_id" );
					try {
						level_id = Integer.parseInt( lv );
					}
					catch (NumberFormatException e) {
						e.printStackTrace();
					}

					_jd = slist.get( which );
					tv_jd.setText( _jd );

					// A new level shows 100 as the price and clears the subject, since the old
					// subject belonged to another level.
					tv_jg1.setText( "100" );

					tv_km.setText( "请选择" );
					_km = "";
				}
					break;
				case 2: {
					_km = slist.get( which );

					String sp = mlist2.get( which ).get( "spec_id" );
					tv_jg1.setText( mlist2.get( which ).get( "spec_price" ) );
					try {
						// If spec_price is not a number, d_price1 becomes 100 while tv_jg1 still
						// shows the raw text.
						d_price1 = Integer.parseInt( mlist2.get( which ).get( "spec_price" ) );
					}
					catch (NumberFormatException e) {
						d_price1 = 100;
						e.printStackTrace();
					}

					spec_id = Integer.parseInt( sp );
					tv_km.setText( _km );
				}
					break;
				case 3: {
					_sex = slist.get( which );
					t_sex = _sex;
					tv_sex.setText( _sex );
				}
					break;
				case 4: {
					_fs = slist.get( which );
					tv_fs.setText( _fs );
					d_type = _fs;
				}
					break;

				default:
					break;
				}

			}
		} ).show();

	}

	void toTrain() {
		// When offline, only a toast is shown and nothing is queued.
		if( !NetWorkStatus.isNetworkAvailable( getActivity() ) ) {
			Toast.makeText( getActivity(), "无网络连接", Toast.LENGTH_SHORT ).show();

		}
		else {
			// Cannot be dismissed by tapping outside; the flag branches and the error listener
			// close it.
			final LoadDialog dialog = new LoadDialog( getActivity(), R.style.FullHeightDialog );
			dialog.setCanceledOnTouchOutside( false );
			dialog.show();

			RequestQueue mQueue = App.getRequestQueue( getActivity() );

			final StringRequest request = new StringRequest( Request.Method.POST, URLManager.IWantTrainURL, new Response.Listener<String>() {

				@Override
				public void onResponse( String arg0 ) {
					ResultManager result = new ResultManager( arg0 );
					Log.i( TAG, result.toString() );

					// Flag 1 closes the dialog, clears the form and opens the training list; -1
					// and 0 close it and show an error toast.
					if( result.getFlag() == 1 ) {
						if( dialog.isShowing() ) {
							dialog.cancel();
						}

						MyToast( "提交成功,请耐心等待老师回应" );
						clearThis();
						startActivity( new Intent( getActivity(), Activity_WoDePeiXun.class ) );
					}
					else if( result.getFlag() == -1 ) {
						if( dialog.isShowing() ) {
							dialog.cancel();
						}
						Toast.makeText( getActivity(), "网络错误", Toast.LENGTH_SHORT ).show();
					}
					else if( result.getFlag() == 0 ) {
						if( dialog.isShowing() ) {
							dialog.cancel();
						}
						Toast.makeText( getActivity(), "抱歉,网络错误", Toast.LENGTH_SHORT ).show();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse( VolleyError arg0 ) {
					if( dialog.isShowing() ) {
						dialog.cancel();
					}
					Toast.makeText( getActivity(), "网络长时间未响应,请检查网络", Toast.LENGTH_SHORT ).show();
				}
			} ) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put( "data", toTrainPostData() );
					return map;
				}
			};
			mQueue.add( request );
		}
	}

	/**
	 * Reads the stored user JSON from the "user" preferences under "data" to get s_id. It then
	 * builds a JSON-like string with unquoted keys and every value quoted, and encrypts it with
	 * EncryPtionManager. If encryption throws, the plain string is returned.
	 */
	String toTrainPostData() {
		Map<String, String> mMap = new HashMap<String, String>();

		SharedPreferences preferences = getActivity().getSharedPreferences( "user", Context.MODE_PRIVATE );
		String data = preferences.getString( "data", "" );

		Gson myGSON = new Gson();
		mMap = myGSON.fromJson( data, new TypeToken<Map<String, String>>() {}.getType() );
		// Needs login data holding an "s_id" that parses as an integer.
		s_id = Integer.parseInt( mMap.get( "s_id" ) );

		// For example, level_id 3 and spec_id 12 give {level_id:"3",spec_id:"12",...}. Only
		// d_address and d_note are escaped, since they are the free-text inputs.
		data = "{" + "level_id:\"" + level_id + "\"," + "spec_id:\"" + spec_id + "\"," + "t_sex:\"" + t_sex + "\"," + "d_type:\"" + d_type + "\"," + "d_address:\""
				+ escapeJson( d_address ) + "\"," + "d_x:\"" + d_x + "\"," + "d_y:\"" + d_y + "\"," + "d_count:\"" + d_count + "\"," + "d_price1:\"" + d_price1 + "\","
				+ "d_price2:\"" + d_price2 + "\"," + "d_note:\"" + escapeJson( d_note ) + "\"," + "s_id:\"" + s_id + "\"" + "}";

		try {

			Log.e( TAG, data );
			data = EncryPtionManager.encry( data );
			Log.e( TAG, data );
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	// 转义用户输入中的反斜杠和引号,避免破坏拼接出的 JSON
	private static String escapeJson( String value ) {
		// A null passes through, so the concatenation writes the text null.
		if( value == null ) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added before quotes are not doubled
		// again; for example, a"b\c becomes a\"b\\c.
		return value.replace( "\\", "\\\\" ).replace( "\"", "\\\"" );
	}

	/**
	 * Short toast centred on screen, used for the form's validation and result messages.
	 */
	private void MyToast( final String Text ) {
		Toast toast = Toast.makeText( getActivity(), Text, Toast.LENGTH_SHORT );
		toast.setGravity( Gravity.CENTER, 0, 0 );
		toast.show();
	}
}
