/*
 * gpuimage-library: the native half of com.lantatix.recorde.GPUImageNativeLibrary.
 * Turns an NV21 camera preview frame (a width*height Y plane, then one interleaved V,U pair per
 * 2x2 block) into one int per pixel, with BT.601 video-range coefficients in integer arithmetic:
 *   YUVtoRBGA packs 0xAABBGGRR, so on a little-endian machine the bytes in memory are R, G, B, A
 *             (the 4-channel RGBA layout of the IplImage int buffer the recorder fills);
 *   YUVtoARBG packs 0xAARRGGBB, Android's ARGB_8888 colour int.
 * Plain C: built on the machine by the Maven build (gcc -shared -fPIC).
 */
#include <jni.h>

static int clamp255(int v)
{
	return v < 0 ? 0 : v > 255 ? 255 : v;
}

static void convert(JNIEnv *env, jbyteArray yuv, jint width, jint height, jintArray out, int rgba)
{
	jsize need = width * height;
	if (yuv == NULL || out == NULL || width <= 0 || height <= 0
			|| (*env)->GetArrayLength(env, yuv) < need + 2 * ((width + 1) / 2) * ((height + 1) / 2)
			|| (*env)->GetArrayLength(env, out) < need) {
		jclass e = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
		if (e != NULL)
			(*env)->ThrowNew(env, e, "NV21 frame or output smaller than width x height");
		return;
	}
	unsigned char *in = (*env)->GetPrimitiveArrayCritical(env, yuv, NULL);
	if (in == NULL)
		return;
	jint *px = (*env)->GetPrimitiveArrayCritical(env, out, NULL);
	if (px == NULL) {
		(*env)->ReleasePrimitiveArrayCritical(env, yuv, in, JNI_ABORT);
		return;
	}
	/* chroma rows hold one V,U pair per two pixels: width rounded up to even bytes */
	int chromaStride = (width + 1) / 2 * 2;
	for (int j = 0; j < height; j++) {
		const unsigned char *vu = in + need + (j >> 1) * chromaStride;
		for (int i = 0; i < width; i++) {
			int c = 298 * (in[j * width + i] - 16);
			int v = vu[(i >> 1) * 2] - 128;
			int u = vu[(i >> 1) * 2 + 1] - 128;
			int r = clamp255((c + 409 * v + 128) >> 8);
			int g = clamp255((c - 100 * u - 208 * v + 128) >> 8);
			int b = clamp255((c + 516 * u + 128) >> 8);
			px[j * width + i] = (jint) (rgba ? 0xff000000u | (unsigned) b << 16 | (unsigned) g << 8 | (unsigned) r
					: 0xff000000u | (unsigned) r << 16 | (unsigned) g << 8 | (unsigned) b);
		}
	}
	(*env)->ReleasePrimitiveArrayCritical(env, out, px, 0);
	(*env)->ReleasePrimitiveArrayCritical(env, yuv, in, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_lantatix_recorde_GPUImageNativeLibrary_YUVtoRBGA(JNIEnv *env, jclass cls,
		jbyteArray yuv, jint width, jint height, jintArray out)
{
	convert(env, yuv, width, height, out, 1);
}

JNIEXPORT void JNICALL Java_com_lantatix_recorde_GPUImageNativeLibrary_YUVtoARBG(JNIEnv *env, jclass cls,
		jbyteArray yuv, jint width, jint height, jintArray out)
{
	convert(env, yuv, width, height, out, 0);
}
