/*
 * Starts a location client, and on the first fix that carries an address stores the longitude,
 * latitude, full address and city name in the LBS shared preferences, then stops the client. The
 * getters read those stored values back, so any instance can read what another instance saved.
 * Until a fix has been stored, they return defaults.
 */
package com.bm.student.lbs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.bm.student.netUitil.NetWorkStatus;

public class LBSManager {
	private Context context;
	/**
	 * Set by StartLBS and cleared by stopListener after a fix has been saved.
	 */
	public LocationClient mLocationClient;

	public LBSManager(Context context) {
		this.context = context;
	}

	public void StartLBS() {
		if (!NetWorkStatus.isNetworkAvailable(context)) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			MyLocationListener myListener = new MyLocationListener();
			mLocationClient = new LocationClient(context);
			mLocationClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
			option.setOpenGps(true);// 打开gps
			option.setAddrType("all");
			option.setCoorType("bd09ll");
			// Requests a new fix every 3000 ms until stopListener runs, so a fix without an
			// address is simply followed by another.
			option.setScanSpan(3000);
			option.disableCache(false);
			option.setPriority(2);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
			mLocationClient.requestLocation();
		}

	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				Log.e("TEST", location.toString());
				StringBuffer sb = new StringBuffer(128);
				sb.append(location.getCity());
				double lat, lng;
				Address address;
				lat = location.getLatitude();
				lng = location.getLongitude();
				address = location.getAddress();
				if (address != null) {
					// Joins province through street number with no separators.
					String addr = address.province.toString() + address.city.toString() + address.district.toString() + address.street.toString() + address.streetNumber.toString();
					String city = address.city.toString();
					// Removes every 市 (city) and 县 (county) character from the name before it is
					// saved.
					city = city.replace("市", "").replace("县", "");
					SharedPreferences sp = context.getSharedPreferences("LBS", context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("mylong", lng + "");
					editor.putString("mylat", lat + "");
					editor.putString("myaddress", addr + "");
					editor.putString("city", city + "");
					// commit writes synchronously, so the getters logged below already return the
					// new values.
					editor.commit();

					Log.e("long", getLong() + "");
					Log.e("lat", getLat() + "");
					Log.e("myaddress", getAddress() + "");
					Log.e("city", getCity() + "");
					// Updates stop only after an address was saved; fixes without one keep the
					// client running.
					stopListener();
				}

			}
		}
	}

	private void stopListener() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	public String getLat() {
		// Coordinates are stored as strings, defaulting to "0.0" when nothing has been saved.
		return context.getSharedPreferences("LBS", context.MODE_PRIVATE).getString("mylat", "0.0");
	}

	public String getLong() {
		return context.getSharedPreferences("LBS", context.MODE_PRIVATE).getString("mylong", "0.0");
	}

	public String getAddress() {
		return context.getSharedPreferences("LBS", context.MODE_PRIVATE).getString("myaddress", "");
	}

	public String getCity() {
		return context.getSharedPreferences("LBS", context.MODE_PRIVATE).getString("city", "");
	}
}
