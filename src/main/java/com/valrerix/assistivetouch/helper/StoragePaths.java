/*
 * Fixed paths on external storage, worked out once when the class loads: the app directory without
 * a trailing separator, and the DCIM screenshot directory with one.
 */
package com.valrerix.assistivetouch.helper;

import android.os.Environment;

import java.io.File;

public final class StoragePaths {
	public static final String appDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "assistivetouch";
	public static final String screenshotDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + Environment.DIRECTORY_DCIM + File.separator + "screenshot" + File.separator;
}
