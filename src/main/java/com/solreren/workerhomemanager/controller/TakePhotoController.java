package com.solreren.workerhomemanager.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.solreren.workerhomemanager.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoController {

	/**
	 * A readable file path for a picked picture: the path itself for a file uri, the _data column
	 * of a content uri when the provider has one, else a copy of its stream in the cache folder.
	 */
	public String getFilePathFromUri(Uri uri, Context context) throws IOException {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
			return uri.getPath();
		}
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).canRead()) {
					return path;
				}
			}
		} catch (RuntimeException e) {
			// no _data column: fall back to copying the stream
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		File copy = FileUtil.getDiskCacheDir("picked");
		InputStream in = resolver.openInputStream(uri);
		if (in == null) {
			return null;
		}
		OutputStream out = new FileOutputStream(copy);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return copy.getAbsolutePath();
	}
}
