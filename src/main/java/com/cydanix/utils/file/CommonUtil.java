/*
 * Picks a root path for files: the external storage root when it is mounted, otherwise the device
 * data directory with /data appended.
 */
package com.cydanix.utils.file;

import android.os.Environment;

public class CommonUtil {

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** External storage root when mounted, otherwise the data directory. */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return Environment.getDataDirectory().getAbsolutePath() + "/data";
	}
}
