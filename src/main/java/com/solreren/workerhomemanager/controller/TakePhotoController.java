package com.solreren.workerhomemanager.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.solreren.workerhomemanager.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoController {

	/**
	 * A readable file path for a picked picture: the path itself for a file uri, else a copy of
	 * the content uri's stream in the cache folder.
	 */
	public String getFilePathFromUri(Uri uri, Context context) throws IOException {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
			return uri.getPath();
		}
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			return null;
		}
		File copy = FileUtil.getDiskCacheDir("picked");
		try (OutputStream out = new FileOutputStream(copy)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return copy.getAbsolutePath();
	}
}
