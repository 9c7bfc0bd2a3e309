/*
 * A stand-in for JavaCV's FFmpegFrameRecorder (com.googlecode.javacv, 0.x API), not the real
 * encoder: there is no FFmpeg here and nothing is compressed. It keeps exactly what it is given.
 * start() creates the target file, record(IplImage) writes the frame's pixels with the timestamp
 * set before it, record(Buffer...) writes 16-bit audio samples with a timestamp counted from the
 * samples written before them, and stop()/release() close the file. So the file holds what was
 * recorded, in this plain layout (DataOutputStream, big-endian), whatever its name says:
 *   header: "JAVACV-STANDIN" and the format (writeUTF); width, height, audio channels, sample rate,
 *           video codec, video bitrate (int); frame rate, video quality (double); interleaved (boolean)
 *   then records to the end of the file:
 *   'V' timestamp in us (long), width, height, channels (int), then width*height*channels bytes,
 *       row by row without padding (a 4-channel 8-bit image is R, G, B, A per pixel)
 *   'A' timestamp in us (long), sample count (int), then the samples (short)
 */
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class FFmpegFrameRecorder extends FrameRecorder {

	private final String filename;
	private DataOutputStream out;
	private long samplesWritten;

	public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
		this.filename = filename;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.audioChannels = audioChannels;
	}

	@Override
	public synchronized void start() throws Exception {
		try {
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filename), 1 << 16));
			out.writeUTF("JAVACV-STANDIN");
			out.writeUTF(format == null ? "" : format);
			for (int v : new int[] { imageWidth, imageHeight, audioChannels, sampleRate, videoCodec, videoBitrate })
				out.writeInt(v);
			out.writeDouble(frameRate);
			out.writeDouble(videoQuality);
			out.writeBoolean(interleaved);
			samplesWritten = 0;
		} catch (IOException e) {
			out = null;
			throw new Exception("Could not open " + filename, e);
		}
	}

	@Override
	public synchronized boolean record(IplImage image) throws Exception {
		opened();
		if (image == null)
			return false;
		int w = image.width(), h = image.height(), row = w * image.nChannels() * image.depth() / 8;
		ByteBuffer data = image.getByteBuffer();
		byte[] line = new byte[row];
		try {
			out.writeByte('V');
			out.writeLong(timestamp);
			out.writeInt(w);
			out.writeInt(h);
			out.writeInt(image.nChannels());
			for (int y = 0; y < h; y++) {
				data.position(y * image.widthStep());
				data.get(line);
				out.write(line);
			}
		} catch (IOException e) {
			throw new Exception("Could not write a frame to " + filename, e);
		}
		return true;
	}

	@Override
	public synchronized boolean record(Buffer... samples) throws Exception {
		opened();
		try {
			for (Buffer b : samples) {
				if (!(b instanceof ShortBuffer))
					throw new Exception("Only 16-bit samples (ShortBuffer) are kept");
				ShortBuffer s = ((ShortBuffer) b).duplicate();
				int n = s.remaining();
				out.writeByte('A');
				out.writeLong(samplesWritten * 1000000L / (Math.max(1, sampleRate) * Math.max(1, audioChannels)));
				out.writeInt(n);
				while (s.hasRemaining())
					out.writeShort(s.get());
				samplesWritten += n;
			}
		} catch (IOException e) {
			throw new Exception("Could not write samples to " + filename, e);
		}
		return true;
	}

	@Override
	public synchronized void stop() throws Exception {
		if (out == null)
			return;
		try {
			out.close();
		} catch (IOException e) {
			throw new Exception("Could not close " + filename, e);
		} finally {
			out = null;
		}
	}

	@Override
	public void release() throws Exception {
		stop();
	}

	private void opened() throws Exception {
		if (out == null)
			throw new Exception("start() was not called, or the recorder is stopped");
	}
}
