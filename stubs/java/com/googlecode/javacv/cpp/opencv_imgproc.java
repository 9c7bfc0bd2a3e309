/*
 * A stand-in for JavaCV's opencv_imgproc (com.googlecode.javacv.cpp, 0.x API), not the real OpenCV
 * binding: the rotation matrix and the affine warp, computed as OpenCV defines them, for 8-bit
 * images with nearest-neighbour sampling (the interpolation bits of the app's flags are 0).
 */
package com.googlecode.javacv.cpp;

import com.googlecode.javacv.cpp.opencv_core.CvMat;
import com.googlecode.javacv.cpp.opencv_core.CvPoint2D32f;
import com.googlecode.javacv.cpp.opencv_core.CvScalar;
import com.googlecode.javacv.cpp.opencv_core.IplImage;

public class opencv_imgproc {

	public static final int CV_WARP_FILL_OUTLIERS = 8;

	/**
	 * The 2x3 matrix that turns the image by angle degrees (counter-clockwise as seen, y pointing
	 * down) about center and scales it: [a b (1-a)cx-b*cy; -b a b*cx+(1-a)cy], a = scale*cos,
	 * b = scale*sin.
	 */
	public static CvMat cv2DRotationMatrix(CvPoint2D32f center, double angle, double scale, CvMat map) {
		double r = Math.toRadians(angle);
		double a = scale * Math.cos(r), b = scale * Math.sin(r);
		map.put(0, 0, a);
		map.put(0, 1, b);
		map.put(0, 2, (1 - a) * center.x - b * center.y);
		map.put(1, 0, -b);
		map.put(1, 1, a);
		map.put(1, 2, b * center.x + (1 - a) * center.y);
		return map;
	}

	/**
	 * dst(x, y) = src(M^-1 (x, y)), M mapping src to dst. Pixels whose source falls outside src get
	 * fill when CV_WARP_FILL_OUTLIERS is set, otherwise they keep their value.
	 */
	public static void cvWarpAffine(IplImage src, IplImage dst, CvMat map, int flags, CvScalar fill) {
		if (src.depth() != opencv_core.IPL_DEPTH_8U || src.nChannels() != dst.nChannels())
			throw new UnsupportedOperationException("only warps of like 8-bit images");
		double m00 = map.get(0, 0), m01 = map.get(0, 1), m02 = map.get(0, 2);
		double m10 = map.get(1, 0), m11 = map.get(1, 1), m12 = map.get(1, 2);
		double d = m00 * m11 - m01 * m10;
		d = d != 0 ? 1 / d : 0;
		double i00 = m11 * d, i01 = -m01 * d, i10 = -m10 * d, i11 = m00 * d;
		double i02 = -i00 * m02 - i01 * m12, i12 = -i10 * m02 - i11 * m12;
		int ch = dst.nChannels();
		byte[] outlier = new byte[ch];
		for (int c = 0; c < ch; c++)
			outlier[c] = (byte) Math.max(0, Math.min(255, Math.round(fill.val[Math.min(c, 3)])));
		// Only CV_WARP_FILL_OUTLIERS is read from flags. The interpolation bits are ignored and
		// sampling is always nearest-neighbour, while OpenCV honours them.
		boolean fillOutliers = (flags & CV_WARP_FILL_OUTLIERS) != 0;
		byte[] s = src.getByteBuffer().array(), t = dst.getByteBuffer().array();
		for (int y = 0; y < dst.height(); y++) {
			for (int x = 0; x < dst.width(); x++) {
				// nearest source pixel, rounding halves up as OpenCV does
				int sx = (int) Math.floor(i00 * x + i01 * y + i02 + 0.5);
				int sy = (int) Math.floor(i10 * x + i11 * y + i12 + 0.5);
				int at = y * dst.widthStep() + x * ch;
				if (sx >= 0 && sy >= 0 && sx < src.width() && sy < src.height())
					System.arraycopy(s, sy * src.widthStep() + sx * ch, t, at, ch);
				else if (fillOutliers)
					System.arraycopy(outlier, 0, t, at, ch);
			}
		}
	}
}
