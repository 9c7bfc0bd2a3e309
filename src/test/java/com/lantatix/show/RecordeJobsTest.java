/*
 * Drives the recording, preview and publish screens under Robolectric against a local show server,
 * as a user would. The first test grants a flash-equipped back camera and a microphone that
 * delivers a 440 Hz tone in real time. It then toggles the grid and torch, refuses a short clip
 * and records a clip of over two seconds. It decodes the written file, plays it in the preview,
 * uploads it and checks that the server returns identical bytes. The second test swaps in a
 * recording recorder and a blocking frame queue to check that a pause waits for the frame in
 * progress. The static helpers build a synthetic frame, send touches and count frames in a
 * recorded file.
 */
package com.lantatix.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core.IplImage;
import com.lantatix.ShowServerFixture;
import com.lantatix.mode.UserProduct;
import com.lantatix.recorde.CameraManager;
import com.lantatix.recorde.RecordeView;
import com.lantatix.util.FileUtil;
import com.lantatix.util.Util;
import com.lantatix.util.Values;
import com.lantatix.view.NotificationDialog;
import com.lantatix.webservice.GeneralProductData;

import xxoo.xxoo.show.R;

/** Recording a buyer-show video, previewing it and publishing it, as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordeJobsTest {
	static {
		// Runs once when the class loads, before any test; its return value is ignored here.
		ShowServerFixture.host();
	}

	/** An NV21 640x480 preview frame: the left 240 columns red, the rest blue. */
	static byte[] frame() {
		// NV21 layout: a 640*480 Y plane followed by interleaved V,U bytes at half resolution,
		// 460800 bytes in all.
		byte[] f = new byte[640 * 480 * 3 / 2];
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++) {
				boolean red = x < 240;
				f[y * 640 + x] = (byte) (red ? 81 : 41);
				// Each 2x2 pixel block shares one VU pair: pixel (x=5, y=3) maps to 307200 + 1*640
				// + 2*2 = 307844 for V and 307845 for U.
				int vu = 640 * 480 + (y / 2) * 640 + (x / 2) * 2;
				f[vu] = (byte) (red ? 240 : 110);
				f[vu + 1] = (byte) (red ? 90 : 240);
			}
		return f;
	}

	static void touch(View v, int action) {
		// The touch is at (10,10) with zero down and event times, which is enough for the
		// recording area's touch handling.
		MotionEvent e = MotionEvent.obtain(0, 0, action, 10, 10, 0);
		v.dispatchTouchEvent(e);
		// Returns the event to the MotionEvent pool once the view has handled it.
		e.recycle();
	}

	static TextView dialogView(Dialog d, int id) {
		return (TextView) d.findViewById(id);
	}

	/** The screen size, the app's folders, and a back camera mounted at 90 degrees. */
	static void screenFoldersAndBackCamera() {
		Util.loadScreenSize(RuntimeEnvironment.getApplication());
		FileUtil.createAppResFiles();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		// Registered statically, so each test clears it again in its finally block.
		ShadowCamera.addCameraInfo(0, back);
	}

	/** The number of frames in a file the recorder wrote. */
	static int frames(String path) throws Exception {
		int frames = 0;
		try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
			// The file starts with two UTF strings and a fixed 41-byte block, which the count
			// skips.
			in.readUTF();
			in.readUTF();
			in.skipNBytes(6 * 4 + 2 * 8 + 1);
			// Each record is a kind byte and a long, then either a sample count with 2 bytes per
			// sample for 'A', or width, height and channels followed by w*h*c bytes for any other
			// kind.
			for (int kind; (kind = in.read()) >= 0;) {
				in.readLong();
				if (kind == 'A') {
					in.skipNBytes(2L * in.readInt());
				} else {
					in.skipNBytes((long) in.readInt() * in.readInt() * in.readInt());
					frames++;
				}
			}
		}
		return frames;
	}

	@Test
	public void recordPreviewAndPublishABuyerShow() throws Exception {
		screenFoldersAndBackCamera();
		// the devices: a back camera with a flash, and a microphone that hears a tone in real time
		FeatureInfo flash = new FeatureInfo();
		flash.name = PackageManager.FEATURE_CAMERA_FLASH;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(flash);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int off, int n, boolean blocking) {
				try {
					// Sleeps for the time the samples would take at 44100 Hz, e.g. 4410 samples
					// take 100 ms, so audio arrives at a real-time pace.
					Thread.sleep(n * 1000L / 44100);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < n; i++)
					data[off + i] = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 44100));
				return n;
			}
		});
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer created from here on, so the preview's player can be driven
		// later.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		try {
			ActivityController<RecordeActivity> rc = Robolectric.buildActivity(RecordeActivity.class).setup();
			RecordeActivity rec = rc.get();
			// Reads the layout by position: the recorder view is the content's first child, its
			// child 0 is the title bar, child 2 is the touch area, and title bar child 1 is the OK
			// button.
			RecordeView view = (RecordeView) ((ViewGroup) rec.findViewById(android.R.id.content)).getChildAt(0);
			ViewGroup titleBar = (ViewGroup) view.getChildAt(0);
			View area = view.getChildAt(2), ok = titleBar.getChildAt(1);
			View shutter = view.findViewById(R.id.recorder_load_img_top);
			// The shutter starts animating once the camera is up; nothing is touched before then.
			assertTrue("camera not ready", ShowServerFixture.idleUntil(() -> shutter.getAnimation() != null, 10000));
			// The camera is taken from the view's private camera manager so that frames can be
			// pushed through its preview callback.
			Camera camera = ((CameraManager) ReflectionHelpers.getField(view, "mCameraManager")).getCamera();
			ProgressBar progress = (ProgressBar) view.findViewById(R.id.mProgressBar);

			// grid and torch toggle (a camera with a flash reports it off at first)
			View grid = view.findViewById(R.id.recorde_grid_style_btn);
			grid.performClick();
			assertNotNull(area.getBackground());
			grid.performClick();
			assertNull(area.getBackground());
			// Forces a known starting mode, so the first click must switch to torch and the second
			// back to off.
			camera.getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			view.findViewById(R.id.recorde_flashlight_btn).performClick();
			assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
			view.findViewById(R.id.recorde_flashlight_btn).performClick();
			assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

			// back asks first; "cancel" keeps the recorder
			rec.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			Dialog ask = ShadowDialog.getLatestDialog();
			assertTrue(ask instanceof NotificationDialog && ask.isShowing());
			assertEquals("是否放弃视频录制?", dialogView(ask, R.id.dialog_title).getText().toString());
			// dialog_btn1 is the cancel button; the dialog must close and the activity stay open.
			dialogView(ask, R.id.dialog_btn1).performClick();
			assertFalse(ask.isShowing() || rec.isFinishing());

			// a short clip is refused
			touch(area, MotionEvent.ACTION_DOWN);
			// A single frame gives far less than the two-second minimum, so OK only shows the
			// toast.
			shadowOf(camera).invokePreviewCallback(frame());
			touch(area, MotionEvent.ACTION_UP);
			ok.performClick();
			assertEquals("视频长度最少2秒", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(rec).getNextStartedActivity());

			// hold the area for over 2 s while the camera delivers frames at 15 fps
			touch(area, MotionEvent.ACTION_DOWN);
			// Sends at most 60 frames 66 ms apart (about 4 s at 15 fps). It stops early once the
			// progress bar passes 2100000.
			for (int i = 0; i < 60 && progress.getProgress() < 2100000; i++) {
				shadowOf(camera).invokePreviewCallback(frame());
				Thread.sleep(66);
			}
			touch(area, MotionEvent.ACTION_UP);
			ok.performClick();
			// Peeks without consuming, so the next line still gets the intent.
			assertTrue("no preview", ShowServerFixture.idleUntil(() -> shadowOf(rec).peekNextStartedActivity() != null, 20000));
			Intent toPreview = shadowOf(rec).getNextStartedActivity();
			assertEquals(PreviewActivity.class.getName(), toPreview.getComponent().getClassName());
			rc.pause();

			// the file holds the rotated frames (480x480 RGBA, red above blue) and the sound
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp_video.mp4";
			int[] first = null;
			int frames = 0, samples = 0;
			try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
				assertEquals("JAVACV-STANDIN", in.readUTF());
				in.readUTF();
				// Same header skip as frames(), but this loop also sums audio samples and keeps
				// the first video frame's pixels.
				in.skipNBytes(6 * 4 + 2 * 8 + 1);
				for (int kind; (kind = in.read()) >= 0;) {
					in.readLong();
					if (kind == 'A') {
						int n = in.readInt();
						in.skipNBytes(2L * n);
						samples += n;
						continue;
					}
					int w = in.readInt(), h = in.readInt(), c = in.readInt();
					byte[] px = in.readNBytes(w * h * c);
					if (frames++ == 0) {
						assertEquals(Arrays.asList(480, 480, 4), Arrays.asList(w, h, c));
						first = new int[w * h];
						// Pixels are stored R,G,B,A per byte, so they are repacked into ARGB ints;
						// the first frame is then reused as the thumbnail source.
						for (int i = 0; i < first.length; i++)
							first[i] = Color.argb(px[4 * i + 3] & 255, px[4 * i] & 255, px[4 * i + 1] & 255,
									px[4 * i + 2] & 255);
					}
				}
			}
			assertTrue(frames >= 2 && samples > 0);
			// A 640x480 frame rotated by the camera's 90 degrees turns the red left columns into
			// the top rows. Index 100*480+240 is row 100, middle column (red), and row 400 is in
			// the blue part.
			assertEquals(Color.RED, first[100 * 480 + 240]);
			assertEquals(Color.BLUE, first[400 * 480 + 240]);

			// the preview plays the file and keeps its first frame as the thumbnail
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
			ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(first, 480, 480, Bitmap.Config.ARGB_8888));
			ActivityController<PreviewActivity> pc = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup();
			SurfaceView surface = (SurfaceView) pc.get().findViewById(R.id.preview_surfaceview);
			// Robolectric creates no real surface, so the preview's surface callbacks are called
			// by hand.
			for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
				cb.surfaceCreated(surface.getHolder());
			shadowOf(players.get(0)).invokePreparedListener();
			assertTrue(players.get(0).isPlaying());
			assertEquals(DataSource.toDataSource(path), shadowOf(players.get(0)).getDataSource());
			File thumb = new File(FileUtil.getSDPath() + "/dodo/video_albumthumbnail.jpg");
			long[] last = { -1 };
			// a thread of its own writes it: wait until its size holds still
			assertTrue(ShowServerFixture.idleUntil(() -> {
				long before = last[0];
				last[0] = thumb.length();
				return last[0] > 0 && last[0] == before;
			}, 5000));
			byte[] jpeg = Files.readAllBytes(thumb.toPath());
			Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			// JPEG is lossy, so the channels are checked above 200 rather than for exact colours.
			assertTrue(Color.red(saved.getPixel(240, 100)) > 200 && Color.blue(saved.getPixel(240, 400)) > 200);
			pc.get().findViewById(R.id.ok).performClick();
			Intent toAdd = shadowOf(pc.get()).getNextStartedActivity();
			assertEquals(AddActivity.class.getName(), toAdd.getComponent().getClassName());

			// an empty title shakes and sends nothing; a title uploads the video and its thumbnail
			AddActivity add = Robolectric.buildActivity(AddActivity.class, toAdd).setup().get();
			EditText title = (EditText) add.findViewById(R.id.add_edit);
			// Counted first, because the server may already hold requests from earlier tests.
			int sent = ShowServerFixture.server().received("addVideoShowProduct").size();
			add.findViewById(R.id.ok).performClick();
			assertNotNull(title.getAnimation());
			assertFalse(add.isFinishing());
			// The nanosecond suffix keeps the title unique, so the uploaded show can be found by
			// it.
			title.setText("新录的买家秀 " + System.nanoTime());
			add.findViewById(R.id.ok).performClick();
			assertTrue(add.isFinishing());
			assertTrue("no upload", ShowServerFixture.idleUntil(
					() -> "上传视频成功,内容显示在买家秀".equals(ShadowToast.getTextOfLatestToast()), 20000));
			assertEquals(sent + 1, ShowServerFixture.server().received("addVideoShowProduct").size());

			// the buyer-show list has it, and the server serves the same video and thumbnail
			List<Object> got = new ArrayList<Object>();
			new GeneralProductData().generalVideoShowProductsData(new android.os.Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					got.add(msg.obj);
				}
			}, 0, 0);
			// Waiting here makes the buyer-show list the first element of got, before the user's
			// own list is requested.
			assertTrue(ShowServerFixture.idleUntil(() -> !got.isEmpty(), 10000));
			// and so has the uploader's own list (my page, shared)
			new GeneralProductData().generalUserAddProductData(new android.os.Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					got.add(msg.obj);
				}
			}, 0, Values.USER_ID, 0);
			assertTrue(ShowServerFixture.idleUntil(() -> got.size() == 2, 10000));
			UserProduct show = (UserProduct) ((List<?>) got.get(0)).get(0);
			assertEquals(title.getText().toString(), show.getProductTitle());
			assertEquals(show.getId(), ((UserProduct) ((List<?>) got.get(1)).get(0)).getId());
			String t = show.getTime();
			// Characters 0-3, 5-6 and 8-9 of the show's time are joined with slashes to form the
			// folder path. The same date with dashes, prefixed by the user id, is hashed into the
			// file name.
			String d = t.substring(0, 4) + "/" + t.substring(5, 7) + "/" + t.substring(8, 10);
			String video = ShowServerFixture.host() + "data/product/video/" + d + "/"
					+ Util.getMD5(Values.USER_ID + "-" + d.replace('/', '-')) + "-" + show.getId() + ".mp4";
			try (InputStream v = new URL(video).openStream(); InputStream j = new URL(video + ".jpg").openStream()) {
				// The server must return byte-for-byte what the recorder wrote and the preview
				// saved.
				assertTrue(Arrays.equals(Files.readAllBytes(new File(path).toPath()), v.readAllBytes()));
				assertTrue(Arrays.equals(Files.readAllBytes(thumb.toPath()), j.readAllBytes()));
			}
			ShowServerFixture.server().remove(show.getId()); // the other screens' tests see the seeded buyer shows

			// back from the preview to the recorder: back, then "give up" leaves it
			pc.get().findViewById(R.id.back_btn).performClick();
			assertTrue(pc.get().isFinishing());
			// Resuming reopens the camera, so the test waits for the shutter animation again
			// before pressing back.
			rc.resume();
			assertTrue(ShowServerFixture.idleUntil(() -> shutter.getAnimation() != null, 10000));
			rec.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// dialog_btn is the give-up button, which finishes the recorder.
			dialogView(ShadowDialog.getLatestDialog(), R.id.dialog_btn).performClick();
			assertTrue(rec.isFinishing());
			rc.pause();
		} finally {
			ShadowCamera.clearCameraInfo();
		}
	}

	/**
	 * The screen pauses while the video thread still works on a frame it took from the queue: the
	 * pause waits for it, so the frame is in the file, and the rotated image made for it is freed.
	 */
	@Test
	public void aPauseWaitsForTheFrameInHandAndItsImageIsFreed() throws Exception {
		screenFoldersAndBackCamera();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int off, int n, boolean blocking) {
				try {
					Thread.sleep(n * 1000L / 44100);
				} catch (InterruptedException e) {
					return 0;
				}
				return n;
			}
		});
		File out = File.createTempFile("paused", ".mp4");
		try {
			ActivityController<RecordeActivity> rc = Robolectric.buildActivity(RecordeActivity.class).setup();
			RecordeView view = (RecordeView) ((ViewGroup) rc.get().findViewById(android.R.id.content)).getChildAt(0);
			View shutter = view.findViewById(R.id.recorder_load_img_top);
			assertTrue("camera not ready", ShowServerFixture.idleUntil(() -> shutter.getAnimation() != null, 10000));
			Camera camera = ((CameraManager) ReflectionHelpers.getField(view, "mCameraManager")).getCamera();

			// a recorder that keeps the images it is given, and a queue that holds the video thread
			// once it has taken a frame, until the pause is under way or over
			List<IplImage> given = new ArrayList<IplImage>();
			// Records every image handed to the recorder, so the test can later check that it was
			// released.
			FFmpegFrameRecorder keep = new FFmpegFrameRecorder(out.getPath(), 480, 480, 1) {
				@Override
				public boolean record(IplImage image) throws FrameRecorder.Exception {
					given.add(image);
					return super.record(image);
				}
			};
			keep.start();
			((FFmpegFrameRecorder) ReflectionHelpers.getField(view, "mRecorder")).stop();
			ReflectionHelpers.setField(view, "mRecorder", keep);
			CountDownLatch taken = new CountDownLatch(1), go = new CountDownLatch(1);
			// After taking a frame, poll counts down taken and blocks until go is released.
			// Interrupts do not release it early, so the video thread holds the frame while the
			// pause begins.
			ReflectionHelpers.setField(view, "mFrameQueue", new ConcurrentLinkedQueue<Object>() {
				@Override
				public Object poll() {
					Object f = super.poll();
					while (f != null && go.getCount() > 0) {
						taken.countDown();
						try {
							go.await();
						} catch (InterruptedException e) {
							// held on until go
						}
					}
					return f;
				}
			});

			touch(view.getChildAt(2), MotionEvent.ACTION_DOWN);
			shadowOf(camera).invokePreviewCallback(frame());
			assertTrue("no frame taken", taken.await(20, TimeUnit.SECONDS));
			Thread video = ReflectionHelpers.getField(view, "mVideoThread"), main = Thread.currentThread();
			// Releases go only once the main thread is WAITING, meaning the pause has blocked on
			// the video thread. If the pause returns without waiting, the main thread's own
			// countDown below ends this loop instead.
			Thread release = new Thread(() -> {
				while (go.getCount() > 0 && main.getState() != Thread.State.WAITING)
					Thread.yield();
				go.countDown();
			});
			release.start();
			rc.pause();
			go.countDown();
			// Bounded join, so a video thread that never ends cannot hang the test.
			video.join(20000);
			release.join();

			// Exactly one frame is written: the one held during the pause.
			assertEquals(1, frames(out.getPath()));
			assertEquals(1, given.size());
			try {
				// A released image throws IllegalStateException here, which is the expected
				// outcome.
				given.get(0).getByteBuffer();
				fail("the rotated image is not freed");
			} catch (IllegalStateException e) {
				// freed
			}
		} finally {
			ShadowCamera.clearCameraInfo();
			out.delete();
		}
	}
}
