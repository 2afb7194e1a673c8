// Stand-in for the native wewesdk's weweVideoWindow: reports when the two surfaces come and go.
package com.galtedex.wewesdk;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

class weweVideoWindow {
	interface VideoWindowListener {
		void onVideoRenderingSurfaceReady(weweVideoWindow vw, SurfaceView surface);
		void onVideoRenderingSurfaceDestroyed(weweVideoWindow vw);
		void onVideoPreviewSurfaceReady(weweVideoWindow vw, SurfaceView surface);
		void onVideoPreviewSurfaceDestroyed(weweVideoWindow vw);
	}

	weweVideoWindow(SurfaceView video, SurfaceView preview, VideoWindowListener l) {
		watch(video, l, false);
		watch(preview, l, true);
	}

	private void watch(final SurfaceView v, final VideoWindowListener l, final boolean preview) {
		if (v == null) return;
		v.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder h) {
				if (preview) l.onVideoPreviewSurfaceReady(weweVideoWindow.this, v);
				else l.onVideoRenderingSurfaceReady(weweVideoWindow.this, v);
			}
			public void surfaceChanged(SurfaceHolder h, int f, int w, int ht) {}
			public void surfaceDestroyed(SurfaceHolder h) {
				if (preview) l.onVideoPreviewSurfaceDestroyed(weweVideoWindow.this);
				else l.onVideoRenderingSurfaceDestroyed(weweVideoWindow.this);
			}
		});
	}
}
