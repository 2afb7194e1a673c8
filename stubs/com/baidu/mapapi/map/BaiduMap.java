// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status and markers of its MapView;
// status changes and snapshots reach the listeners on the main thread.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapTouchListener { void onTouch(MotionEvent e); }
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus s);
		void onMapStatusChange(MapStatus s);
		void onMapStatusChangeFinish(MapStatus s);
	}
	public interface SnapshotReadyCallback { void onSnapshotReady(Bitmap b); }

	private static final Handler main = new Handler(Looper.getMainLooper());
	private final MapView view;
	MapStatus status;
	final List<OverlayOptions> overlays = new ArrayList<>();
	private OnMapTouchListener touchListener;
	private OnMapStatusChangeListener statusListener;
	private MyLocationConfiguration myLocationConfig;
	boolean myLocationEnabled;
	private float lastX, lastY;

	BaiduMap(MapView v, MapStatus s) { view = v; status = s != null ? s : new MapStatus.Builder().build(); }

	public void setMapStatus(MapStatusUpdate u) { animateMapStatus(u); }

	/**
	 * The change applies at once rather than animating, and start, change and finish then reach
	 * the listener back to back.
	 */
	public void animateMapStatus(MapStatusUpdate u) {
		if (u == null) return;
		status = u.apply(status);
		view.invalidate();
		final MapStatus s = status;
		main.post(() -> {
			if (statusListener == null) return;
			statusListener.onMapStatusChangeStart(s);
			statusListener.onMapStatusChange(s);
			statusListener.onMapStatusChangeFinish(s);
		});
	}

	void touch(MotionEvent e) {
		if (touchListener != null) touchListener.onTouch(e);
		OnMapStatusChangeListener l = statusListener;
		// Only one-finger panning; pinch zoom and flings are not handled, unlike the real map.
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (l != null) l.onMapStatusChangeStart(status);
			break;
		case MotionEvent.ACTION_MOVE:
			double d = view.degreesPerPixel();
			status = new MapStatus(new LatLng(status.target.latitude + (e.getY() - lastY) * d,
					status.target.longitude - (e.getX() - lastX) * d), status.zoom);
			view.invalidate();
			if (l != null) l.onMapStatusChange(status);
			break;
		case MotionEvent.ACTION_UP:
			if (l != null) l.onMapStatusChangeFinish(status);
			break;
		}
		lastX = e.getX();
		lastY = e.getY();
	}

	public void addOverlay(OverlayOptions o) { overlays.add(o); view.invalidate(); }
	public void clear() { overlays.clear(); view.invalidate(); }
	/**
	 * Stored only: no my-location layer is ever drawn, unlike the real map.
	 */
	public void setMyLocationConfigeration(MyLocationConfiguration c) { myLocationConfig = c; }
	public void setMyLocationEnabled(boolean b) { myLocationEnabled = b; }
	public void setOnMapTouchListener(OnMapTouchListener l) { touchListener = l; }
	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) { statusListener = l; }

	public void snapshotScope(Rect r, final SnapshotReadyCallback cb) {
		Bitmap b = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		if (r != null && !r.isEmpty() && new Rect(0, 0, b.getWidth(), b.getHeight()).contains(r))
			b = Bitmap.createBitmap(b, r.left, r.top, r.width(), r.height());
		final Bitmap out = b;
		main.post(() -> cb.onSnapshotReady(out));
	}
}
