/*
 * Decodes image files into Bitmaps at a reduced size and turns them into Base64 JPEG text for
 * upload. bitmapToString builds on getBitmapFromFile with the 800×800 bound. A failed decode,
 * including running out of memory, gives null instead of throwing.
 */
package com.mirazo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Decodes local images and video thumbnails, and encodes images for upload.
 */
public class ImageUtils {

	/**
	 * Lower bounds for downsampling: the image is halved only while both sides stay at or above
	 * these.
	 */
	private static final int UPLOAD_WIDTH = 800;
	private static final int UPLOAD_HEIGHT = 800;

	/**
	 * The image at path, scaled down and compressed as JPEG, as Base64 text; null if it cannot be
	 * decoded.
	 */
	public static String bitmapToString(String path) {
		Bitmap bitmap = getBitmapFromFile(path, UPLOAD_WIDTH, UPLOAD_HEIGHT);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 80; Base64.DEFAULT output wraps into lines.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Decodes in two passes. The first reads only the size; the second uses the largest
	 * power-of-two sample that keeps both sides at least width × height. Example: a 3264×2448 file
	 * with 800×800 gets sample 2 (1632×1224), since halving again would leave 612 rows.
	 */
	public static Bitmap getBitmapFromFile(String path, int width, int height) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, opts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap getVideoSmallThumbnail(String path) {
		try {
			return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
