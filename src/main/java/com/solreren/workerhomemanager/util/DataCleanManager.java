package com.solreren.workerhomemanager.util;

import java.io.File;

public class DataCleanManager {

	/** Deletes everything inside the folder (the folder stays); false if something remained. */
	public static boolean delAllFile(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return false;
		}
		boolean all = true;
		for (File file : files) {
			if (file.isDirectory()) {
				all &= delAllFile(file.getPath());
			}
			all &= file.delete();
		}
		return all;
	}

	/** Bytes of all files below the folder; 0 when it does not exist. */
	public static long getFolderSize(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return dir.isFile() ? dir.length() : 0;
		}
		long size = 0;
		for (File file : files) {
			size += file.isDirectory() ? getFolderSize(file) : file.length();
		}
		return size;
	}
}
