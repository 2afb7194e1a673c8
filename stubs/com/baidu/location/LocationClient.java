// Stand-in for the Baidu location SDK's LocationClient, with no network: it reports the test
// location a run sets with setTestLocation, else the device's last known location, else nothing.
// Fixes reach the listeners on the main thread, at start, on request and every scan span (>= 1 s).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private static BDLocation test;
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final Runnable tick = new Runnable() {
		public void run() {
			if (!started) return;
			deliver();
			if (option.scanSpan >= 1000) main.postDelayed(this, option.scanSpan);
		}
	};

	public static void setTestLocation(double lat, double lng, String address) {
		test = new BDLocation(lat, lng, address);
		// Also registers the address as a GeoCoder place, so reverse geocoding near this point
		// returns it.
		if (address != null) GeoCoder.addPlace(new LatLng(lat, lng), address);
	}

	public LocationClient(Context c) { context = c; }

	public void registerLocationListener(BDLocationListener l) { listeners.add(l); }
	public void unRegisterLocationListener(BDLocationListener l) { listeners.remove(l); }
	public void setLocOption(LocationClientOption o) { if (o != null) option = o; }
	public boolean isStarted() { return started; }

	public void start() {
		if (started) return;
		started = true;
		main.post(tick);
	}

	public void stop() {
		started = false;
		main.removeCallbacks(tick);
	}

	public void requestLocation() { if (started) main.post(this::deliver); }

	private void deliver() {
		BDLocation l = locate();
		// With no fix, listeners are not called at all, whereas the real SDK reports a BDLocation
		// carrying an error type.
		if (l != null) for (BDLocationListener x : listeners) x.onReceiveLocation(l);
	}

	private BDLocation locate() {
		if (test != null) return option.needAddress ? test : new BDLocation(test.getLatitude(), test.getLongitude(), null);
		try {
			LocationManager m = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String p : m.getProviders(true)) {
				Location x = m.getLastKnownLocation(p);
				if (x != null) return new BDLocation(x.getLatitude(), x.getLongitude(), null);
			}
		} catch (RuntimeException e) {
		}
		return null;
	}
}
