// Stand-in for the Baidu map SDK's MapView: a plain view drawing a placeholder map (a grid, the
// markers and the centre's coordinates); dragging moves the centre. No tiles, no network.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

public class MapView extends View {
	private final BaiduMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean scaleControl = true;

	public MapView(Context c, AttributeSet a) { super(c, a); map = new BaiduMap(this, null); }

	public BaiduMap getMap() { return map; }
	public void showScaleControl(boolean show) { scaleControl = show; invalidate(); }
	/**
	 * Empty lifecycle hooks, whereas the real view pauses and resumes its rendering.
	 */
	public void onResume() {}
	public void onPause() {}
	public void onDestroy() { map.overlays.clear(); }

	/**
	 * A linear scale on both axes, unlike the real map's Mercator projection, so latitudes far
	 * from the equator are placed wrongly.
	 */
	double degreesPerPixel() { return 360.0 / (256 * Math.pow(2, map.status.zoom)); }

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		map.touch(e);
		return true;
	}

	@Override
	protected void onDraw(Canvas c) {
		int w = getWidth(), h = getHeight();
		c.drawColor(0xFFE9E5DC);
		paint.setColor(0xFFC9C3B5);
		for (int x = 0; x < w; x += 48) c.drawLine(x, 0, x, h, paint);
		for (int y = 0; y < h; y += 48) c.drawLine(0, y, w, y, paint);
		double d = degreesPerPixel();
		for (OverlayOptions o : map.overlays) {
			if (!(o instanceof MarkerOptions) || ((MarkerOptions) o).position == null) continue;
			MarkerOptions m = (MarkerOptions) o;
			float x = (float) (w / 2 + (m.position.longitude - map.status.target.longitude) / d);
			float y = (float) (h / 2 - (m.position.latitude - map.status.target.latitude) / d);
			Bitmap b = m.icon == null ? null : BitmapFactory.decodeResource(getResources(), m.icon.resId);
			if (b != null) c.drawBitmap(b, x - b.getWidth() / 2f, y - b.getHeight(), null);
			else { paint.setColor(0xFFE53935); c.drawCircle(x, y, 12, paint); }
		}
		paint.setColor(0xFF555555);
		paint.setTextSize(28);
		c.drawText(String.format(Locale.US, "%.5f, %.5f  z%.0f", map.status.target.latitude, map.status.target.longitude,
				map.status.zoom), 16, h - 16, paint);
		if (scaleControl) c.drawLine(16, h - 56, 112, h - 56, paint);
	}
}
