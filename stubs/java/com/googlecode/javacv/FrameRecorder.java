/*
 * A stand-in for JavaCV's FrameRecorder (com.googlecode.javacv, 0.x API), not the real library:
 * only the settings and calls the app's recorder uses. FFmpegFrameRecorder is the one recorder.
 */
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import java.nio.Buffer;

public abstract class FrameRecorder {

	protected String format;
	protected int imageWidth, imageHeight, audioChannels;
	protected int videoCodec, videoBitrate, sampleRate;
	protected double frameRate, videoQuality = -1;
	protected boolean interleaved = true;
	/** microseconds; the next recorded frame carries it */
	protected long timestamp;

	public void setFormat(String format) {
		this.format = format;
	}

	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}

	public void setVideoCodec(int videoCodec) {
		this.videoCodec = videoCodec;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setVideoBitrate(int videoBitrate) {
		this.videoBitrate = videoBitrate;
	}

	public void setVideoQuality(double videoQuality) {
		this.videoQuality = videoQuality;
	}

	public void setInterleaved(boolean interleaved) {
		this.interleaved = interleaved;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public abstract void start() throws Exception;

	public abstract void stop() throws Exception;

	public abstract void release() throws Exception;

	public abstract boolean record(IplImage image) throws Exception;

	public abstract boolean record(Buffer... samples) throws Exception;

	public static class Exception extends java.lang.Exception {
		private static final long serialVersionUID = 1L;

		public Exception(String message) {
			super(message);
		}

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
