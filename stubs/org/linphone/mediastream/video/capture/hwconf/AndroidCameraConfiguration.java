// Stand-in for linphone's AndroidCameraConfiguration: the device's cameras.
package org.linphone.mediastream.video.capture.hwconf;

import android.hardware.Camera;

public class AndroidCameraConfiguration {
	/**
	 * Holds only id and facing; linphone's camera also carries orientation and resolutions.
	 */
	public static class AndroidCamera {
		public final int id;
		public final boolean frontFacing;
		AndroidCamera(int id, boolean front) { this.id = id; frontFacing = front; }
	}
	public static AndroidCamera[] retrieveCameras() {
		AndroidCamera[] r = new AndroidCamera[Camera.getNumberOfCameras()];
		for (int i = 0; i < r.length; i++) {
			Camera.CameraInfo ci = new Camera.CameraInfo();
			Camera.getCameraInfo(i, ci);
			r[i] = new AndroidCamera(i, ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
		}
		return r;
	}
}
