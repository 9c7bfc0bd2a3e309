/*
 * Loads the native gpuimage-library when the class is first used and exposes its YUV pixel
 * conversions.
 */
package com.lantatix.recorde;

/**调用JNI*/
public class GPUImageNativeLibrary {
	
	static {
		System.loadLibrary("gpuimage-library");
	}
	
	/**YUV转RBGA*/
	public static native void YUVtoRBGA(byte[] yuv, int width, int height,int[] out);
	
	public static native void YUVtoARBG(byte[] yuv, int width, int height,int[] out);
}
