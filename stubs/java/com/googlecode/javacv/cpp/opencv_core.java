/*
 * A stand-in for JavaCV's opencv_core (com.googlecode.javacv.cpp, 0.x API), not the real OpenCV
 * binding: plain Java images and matrices with only the members the app's recorder uses.
 * IplImage keeps its pixels in a byte buffer in native byte order, as JavaCV's buffers are, so an
 * int written through getIntBuffer() lands in memory as the platform stores it.
 */
package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class opencv_core {

	public static final int IPL_DEPTH_8U = 8;
	public static final int CV_32FC1 = 5;

	public static class IplImage {
		private final int width, height, depth, nChannels, widthStep;
		private ByteBuffer data;

		private IplImage(int width, int height, int depth, int channels) {
			this.width = width;
			this.height = height;
			this.depth = depth;
			this.nChannels = channels;
			// rows start on 4-byte boundaries, as OpenCV lays them out
			this.widthStep = (width * channels * (depth / 8) + 3) & ~3;
			this.data = ByteBuffer.allocate(widthStep * height).order(ByteOrder.nativeOrder());
		}

		public static IplImage create(int width, int height, int depth, int channels) {
			return new IplImage(width, height, depth, channels);
		}

		public int width() {
			return width;
		}

		public int height() {
			return height;
		}

		public int depth() {
			return depth;
		}

		public int nChannels() {
			return nChannels;
		}

		public int widthStep() {
			return widthStep;
		}

		/** the whole image, from its first byte */
		public ByteBuffer getByteBuffer() {
			if (data == null)
				throw new IllegalStateException("released image");
			return data.duplicate().order(data.order());
		}

		public IntBuffer getIntBuffer() {
			return getByteBuffer().asIntBuffer();
		}

		public void release() {
			data = null;
		}
	}

	public static class CvMat {
		final int rows, cols, type;
		final double[] data;

		CvMat(int rows, int cols, int type) {
			this.rows = rows;
			this.cols = cols;
			this.type = type;
			this.data = new double[rows * cols];
		}

		double get(int row, int col) {
			return data[row * cols + col];
		}

		void put(int row, int col, double v) {
			data[row * cols + col] = type == CV_32FC1 ? (float) v : v;
		}
	}

	public static class CvPoint2D32f {
		final float x, y;

		public CvPoint2D32f(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	public static class CvScalar {
		final double[] val = new double[4];
	}

	public static CvMat cvCreateMat(int rows, int cols, int type) {
		return new CvMat(rows, cols, type);
	}

	public static void cvReleaseMat(CvMat mat) {
		// nothing to free: the garbage collector takes it
	}

	public static CvScalar cvScalarAll(double v) {
		CvScalar s = new CvScalar();
		java.util.Arrays.fill(s.val, v);
		return s;
	}
}
