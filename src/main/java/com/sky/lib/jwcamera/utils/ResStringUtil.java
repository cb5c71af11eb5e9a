/*
 * Maps a numeric reject code from the camera library to a localized message, read through the
 * static context JWCameraInterface.jwCameraContext.
 */
package com.sky.lib.jwcamera.utils;

import com.sky.lib.jwcamera.JWCameraInterface;
import com.sky.lib.jwcamera.R;

public class ResStringUtil {

	/**
	 * Codes 0 to 15 each select the matching jw_camera_reject string, so 3 returns
	 * jw_camera_reject_3. Any other code, negative included, returns the initial empty message.
	 * The static context must be set before a code in range is looked up.
	 */
	public static String getStringByRejectCode(int rejectCode) {
		String msg = "";
		switch (rejectCode) {
		case 0:
			// Each case reads from the shared context at call time, so the text follows that
			// context's current resources.
			msg = JWCameraInterface.jwCameraContext.getString(R.string.jw_camera_reject_0);
			break;
		case 1:
			msg = JWCameraInterface.jwCameraContext.getString(R.string.jw_camera_reject_1);
			break;
		case 2:
			msg = JWCameraInterface.jwCameraContext.getString(R.string.jw_camera_reject_2);
			break;
		case 3:
			msg = JWCameraInterface.jwCameraContext.getString(R.string.jw_camera_reject_3);
			break;
		case 4:
			msg = JWCameraInterface.jwCameraContext.getString(R.string.jw_camera_reject_4);
			break;
		case 5:
			msg = JWCameraInterface.jwCameraContext.getString(R.string.jw_camera_reject_5);
			break;
		case 6:
			msg = JWCameraInterface.jwCameraContext.getString(R.string.jw_camera_reject_6);
			break;
		case 7:
			msg = JWCameraInterface.jwCameraContext.getString(R.string.jw_camera_reject_7);
			break;
		case 8:
			msg = JWCameraInterface.jwCameraContext.getString(R.string.jw_camera_reject_8);
			break;
		case 9:
			msg = JWCameraInterface.jwCameraContext.getString(R.string.jw_camera_reject_9);
			break;
		case 10:
			msg = JWCameraInterface.jwCameraContext.getString(R.string.jw_camera_reject_10);
			break;
		case 11:
			msg = JWCameraInterface.jwCameraContext.getString(R.string.jw_camera_reject_11);
			break;
		case 12:
			msg = JWCameraInterface.jwCameraContext.getString(R.string.jw_camera_reject_12);
			break;
		case 13:
			msg = JWCameraInterface.jwCameraContext.getString(R.string.jw_camera_reject_13);
			break;
		case 14:
			msg = JWCameraInterface.jwCameraContext.getString(R.string.jw_camera_reject_14);
			break;
		case 15:
			msg = JWCameraInterface.jwCameraContext.getString(R.string.jw_camera_reject_15);
			break;
		}
		return msg;
	}
}
