/*
 * Shared image helpers: loader display options for list pictures, a size suffix string for product
 * pictures, a circular crop, an in-place blur and a JPEG writer. The blur runs the same
 * one-dimensional averaging pass along rows and then along columns over one pixel array, which
 * gives roughly a square box average around each pixel.
 */
package com.lantatix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片加载选项与图片处理
 */
public class BitmapUtil {

	/** 列表图片的加载选项 */
	public static DisplayImageOptions PAGE_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	/** 商品图片尺寸后缀, 随网络类型改变 */
	public static String PRODUCT_IMG_SIZE = "_400x400.jpg";

	/** 裁成圆形(头像) */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// The side of the largest centred square. For example, a 300x200 bitmap gives size 200,
		// left 50 and top 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle is drawn first so that SRC_IN below keeps source pixels only where the circle
		// is opaque, leaving the corners transparent.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}

	/** 模糊(横竖两遍的均值模糊), 结果写回传入的可变位图 */
	public static Bitmap fastblur(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// Horizontal pass: each of the h lines has w points spaced 1 apart, and lines start w
		// apart.
		blur(pix, w, h, radius, 1, w);
		// Vertical pass over the row-blurred pixels: each of the w columns has h points spaced w
		// apart, and columns start 1 apart.
		blur(pix, h, w, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 沿一个方向的均值模糊: 每行 len 个点, 点距 step, 行距 lineStep */
	private static void blur(int[] pix, int len, int lines, int radius, int step, int lineStep) {
		// Each line is copied first, so every average reads the pass's input values and not ones
		// already written during this pass.
		int[] row = new int[len];
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++) {
				row[i] = pix[base + i * step];
			}
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at both ends, so n shrinks near the edges. For example,
				// radius 2 at i=0 averages points 0..2 with n=3. n is at least 1 whenever len is
				// above 0, so the divisions below never divide by zero.
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++, n++) {
					// The unsigned shift keeps alpha in 0..255 for opaque pixels, whose int value
					// is negative.
					a += row[k] >>> 24;
					r += (row[k] >> 16) & 0xff;
					g += (row[k] >> 8) & 0xff;
					b += row[k] & 0xff;
				}
				pix[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}

	/** 保存为JPEG */
	public static void saveImage(Bitmap bitmap, String path, int quality) {
		File file = new File(path);
		// The path must have a parent directory; any missing directories on it are created before
		// writing.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			// Write errors are only printed; the caller gets no return value to tell whether the
			// file was written.
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
