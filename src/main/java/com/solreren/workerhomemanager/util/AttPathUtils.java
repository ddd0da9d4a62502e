package com.solreren.workerhomemanager.util;

import java.io.File;

import com.solreren.workerhomemanager.MainApplication;

public class AttPathUtils {

	/** The app's internal cache folder; downloaded pictures live in its "bitmap" folder. */
	public static File getInternalDir() {
		return MainApplication.getContext().getCacheDir();
	}
}
