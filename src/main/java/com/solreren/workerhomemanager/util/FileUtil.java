package com.solreren.workerhomemanager.util;

import android.content.Context;
import android.os.Environment;

import com.solreren.workerhomemanager.MainApplication;

import java.io.File;

public class FileUtil {

	/**
	 * A file named uniqueName in the app's cache folder (the external one when the card is
	 * mounted); the folder exists.
	 */
	public static File getDiskCacheDir(String uniqueName) {
		Context context = MainApplication.getContext();
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		return new File(dir, uniqueName);
	}
}
