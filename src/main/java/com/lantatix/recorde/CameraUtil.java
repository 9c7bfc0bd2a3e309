/*
 * Picks a focus mode for video recording on a Camera.Parameters object. The caller must still pass
 * the parameters back to the camera for the change to take effect.
 */
package com.lantatix.recorde;

import android.hardware.Camera;

import java.util.List;

/**相机参数*/
@SuppressWarnings("deprecation")
public class CameraUtil {

	/**
	 * 设置录像用的聚焦模式: 相机支持连续视频聚焦就用它, 否则用自动聚焦; 都不支持时不改
	 */
	public static void setFocusModeForCamera(Camera.Parameters para) {
		List<String> modes = para.getSupportedFocusModes();
		if (modes == null) {
			return;
		}
		if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			para.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		} else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			para.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
	}
}
