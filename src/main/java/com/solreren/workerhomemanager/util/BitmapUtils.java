package com.solreren.workerhomemanager.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/** Longest side of a picture that is sent to the server. */
	private static final int MAX_SIDE = 800;

	/** The picture in the file, or null when it can't be decoded. */
	public static Bitmap readBitmapFromFile(String path) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	/** The picture in the file scaled down by a power of two to at most about MAX_SIDE pixels. */
	public static Bitmap compressImageFromFile(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Writes the picture as a JPEG to filePath, replacing the file. */
	public static void compressBmpToFile(Bitmap bmp, String filePath) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** The content drawn as a black on white code of the given format. */
	public static Bitmap CreateOrCodeBit(String content, BarcodeFormat format) throws WriterException {
		BitMatrix matrix = new MultiFormatWriter().encode(content, format, 400, 400);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
