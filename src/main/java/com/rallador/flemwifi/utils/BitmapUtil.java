/*
 * Loads bitmaps from files or app drawables, builds grayscale copies, caches some of them as PNG
 * files in the app image directory, and resolves a Uri to a filesystem path. getBitmapIcon falls
 * back to the given drawable whenever the named file is missing or fails to decode.
 * convertGrayImage reuses an existing "_gray.png" file before doing any pixel work.
 */
package com.rallador.flemwifi.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;

import com.rallador.flemwifi.MApplication;
import com.rallador.flemwifi.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtil {

	public static Bitmap getBitmapByPath(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// RGB_565 drops alpha and stores 2 bytes per pixel; the purgeable and input-shareable
		// flags let the decoder use reclaimable pixel memory.
		o.inPreferredConfig = Bitmap.Config.RGB_565;
		o.inPurgeable = true;
		o.inInputShareable = true;
		return getBitmapByPath(path, o);
	}

	public static Bitmap getBitmapByPath(String path, BitmapFactory.Options options) {
		File file = new File(path);
		return getBitmapByFile(file, options);
	}

	/**
	 * Returns null when the file is missing, decoding fails, or decoding runs out of memory;
	 * errors are only printed.
	 */
	public static Bitmap getBitmapByFile(File file, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ome) {
			ome.printStackTrace();
		} finally {
			// fis is still null when opening failed; the resulting NullPointerException from close
			// is swallowed here.
			try {
				fis.close();
			} catch (Exception e) {
			}
		}

		return bitmap;
	}

	public static Bitmap getBitmapIcon(Context mContext, String name,
			int resource) {

		// 0 means no resource was given, so icon_0 serves as the fallback drawable.
		if (resource == 0) {
			resource = R.drawable.icon_0;
		}

		Bitmap bm;

		if (StringUtil.isEmpty(name)) {
			bm = BitmapFactory.decodeResource(mContext.getResources(), resource);
		} else {
			File mImgFile = MApplication.getInstance().getImgDir();
			File file = new File(mImgFile, name);
			if (!file.exists()) {
				bm = BitmapFactory.decodeResource(mContext.getResources(),
						resource);
			} else {
				bm = getBitmapByPath(file.getAbsolutePath());
			}
			// Covers a file that exists but decodes to null, for example after an
			// OutOfMemoryError.
			if (bm == null) {
				bm = BitmapFactory.decodeResource(mContext.getResources(),
						resource);
			}
		}
		return bm;
	}

	public static Bitmap convertGrayImage(Bitmap img, String imageName) {

		if (img == null) {
			return null;
		}

		File mImgFile = MApplication.getInstance().getImgDir();
		File file = null;
		File second = null;

		// An empty name reads "0.png" and uses "0_gray.png" as the cache file.
		if (StringUtil.isEmpty(imageName)) {
			file = new File(mImgFile, "0.png");
			imageName = "0_gray.png";
			second = new File(mImgFile, imageName);
		} else {
			file = new File(mImgFile, imageName);
			// "lamp.png" becomes "lamp_gray.png"; a name with no dot gives index -1 and substring
			// throws StringIndexOutOfBoundsException.
			int index = imageName.lastIndexOf(".");
			imageName = imageName.substring(0, index) + "_gray.png";
			second = new File(mImgFile, imageName);
		}

		Bitmap returns = null;
		// 如果已经有灰度图片缓存,就直接使用
		if (!second.exists()) {

			int width = img.getWidth();
			int height = img.getHeight();
			int[] pixels = new int[width * height];
			img.getPixels(pixels, 0, width, 0, 0, width, height);

			// Every output pixel is forced opaque, so the source alpha is discarded.
			int alpha = 0xFF << 24;
			int c = 0;
			int pp = 0;
			int r = 0;
			int g = 0;
			int b = 0;
			int newPixel = 0;

			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					pp = pixels[width * i + j];
					r = (pp & 0x00FF0000) >> 16;
					g = (pp & 0x0000FF00) >> 8;
					b = pp & 0x000000FF;

					// Weighted luminance, truncated to int: pure red 255 gives 76, pure green 255
					// gives 150.
					c = (int) (r * 0.3 + g * 0.59 + b * 0.11);
					newPixel = alpha | (c << 16) | (c << 8) | c;
					pixels[width * i + j] = newPixel;
				}
			}
			// RGB_565 keeps 5 bits for red and blue and 6 for green, so the gray levels are
			// quantized on output.
			returns = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			returns.setPixels(pixels, 0, width, 0, 0, width, height);

			// Written to disk only if the source file exists and the gray name exceeds 32
			// characters; "0_gray.png" is 10, so the empty-name case never caches and is
			// recomputed each call.
			if (file.exists() && imageName.length() > 32) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(second);
					// PNG is lossless, so the quality value 100 has no effect.
					returns.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (out != null)
						try {
							out.close();
						} catch (IOException e) {
						}
				}
			}
		} else {
			// 使用已生成的灰度图片
			returns = getBitmapByPath(second.getAbsolutePath());
		}

		return returns;
	}

	/**
	 * Returns null for a null Uri or an unhandled scheme; a missing or "file" scheme yields the
	 * path part, and "content" yields the DATA column of the first row.
	 */
	public static String getRealFilePath(Context ctx, Uri contentUri) {
		String filePath = null;
		Uri uri = contentUri;
		if (null != uri) {
			String scheme = uri.getScheme();
			if (null == scheme) {
				filePath = uri.getPath();
			} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				filePath = uri.getPath();
			} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				Cursor cursor = ctx.getContentResolver().query(uri,
						new String[] { ImageColumns.DATA }, null, null, null);
				if (null != cursor) {
					// An empty cursor or a missing DATA column leaves filePath null, but the
					// cursor is still closed.
					if (cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(ImageColumns.DATA);
						if (index > -1) {
							filePath = cursor.getString(index);
						}
					}
					cursor.close();
				}
			}
		}
		return filePath;
	}

}
