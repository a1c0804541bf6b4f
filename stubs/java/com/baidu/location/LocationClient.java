// Stand-in for the Baidu location SDK: the location client. Like an emulator's mock location, the
// device's position is a setting: the system property "mock.location" =
// "lat,lng,province,city,district,street,streetNumber"
// (e.g. "31.2304,121.4737,上海市,上海市,黄浦区,南京东路,1号").
// start() and requestLocation() post that fix to the registered listeners on the main thread.
// When the property is unset no fix is reported; with only "lat,lng" the fix has no address.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String MOCK_LOCATION = "mock.location";

	private Context context;
	private LocationClientOption option;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		reportFix();
	}

	public void requestLocation() {
		if (started) {
			reportFix();
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
	}

	private void reportFix() {
		final BDLocation location = readFix();
		if (location == null) {
			Log.i("LocationClient", "no mock.location set, no fix");
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// a client stopped in the meantime reports nothing more
				if (!started) {
					return;
				}
				List<BDLocationListener> list = new ArrayList<BDLocationListener>(listeners);
				for (BDLocationListener l : list) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation readFix() {
		String value = System.getProperty(MOCK_LOCATION);
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		String[] parts = value.split(",");
		double lat = Double.parseDouble(parts[0].trim());
		double lng = Double.parseDouble(parts[1].trim());
		Address address = null;
		if (parts.length >= 7) {
			address = new Address();
			address.province = parts[2].trim();
			address.city = parts[3].trim();
			address.district = parts[4].trim();
			address.street = parts[5].trim();
			address.streetNumber = parts[6].trim();
		}
		return new BDLocation(lat, lng, address);
	}
}
