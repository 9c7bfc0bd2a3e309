/*
 * Implements a hold-to-record camera screen: a title bar with back and OK buttons, a camera
 * preview, a square touch area, and a bar of controls with a progress bar. Each preview frame that
 * arrives while the touch area is held is stamped and queued. A video thread converts each queued
 * frame to RGBA, rotates it into a square and passes it to an FFmpegFrameRecorder, while an audio
 * thread feeds microphone samples to the same recorder. onResume builds the camera, recorder and
 * threads in the background; onPause stops and releases them. Reaching the maximum length, or
 * pressing OK after at least two seconds, opens a dialog that waits for the queue to drain and
 * then starts PreviewActivity.
 */
package com.lantatix.recorde;

import static com.googlecode.javacv.cpp.opencv_core.CV_32FC1;
import static com.googlecode.javacv.cpp.opencv_core.IPL_DEPTH_8U;
import static com.googlecode.javacv.cpp.opencv_core.cvCreateMat;
import static com.googlecode.javacv.cpp.opencv_core.cvReleaseMat;
import static com.googlecode.javacv.cpp.opencv_core.cvScalarAll;
import static com.googlecode.javacv.cpp.opencv_imgproc.CV_WARP_FILL_OUTLIERS;
import static com.googlecode.javacv.cpp.opencv_imgproc.cv2DRotationMatrix;
import static com.googlecode.javacv.cpp.opencv_imgproc.cvWarpAffine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatix.show.PreviewActivity;
import com.lantatix.util.Util;
import com.lantatix.view.NotificationDialog;
import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core.CvMat;
import com.googlecode.javacv.cpp.opencv_core.CvPoint2D32f;
import com.googlecode.javacv.cpp.opencv_core.IplImage;

import java.nio.ShortBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import xxoo.xxoo.show.R;

/**
 * 视频录制
 */
@SuppressLint("ViewConstructor")
public class RecordeView extends RelativeLayout implements
		SurfaceHolder.Callback, PreviewCallback {

	/**
	 * The exit dialog casts this context to Activity to finish it, so the view must be created
	 * with an Activity context.
	 */
	private Context mContext;
	/**
	 * FFmpeg视频录制
	 */
	private FFmpegFrameRecorder mRecorder = null;
	/**
	 * 一帧的视频数据
	 */
	private IplImage mRgbaIplimage = null;
	/**
	 * 音频的采样率
	 */
	private int mSampleAudioRateInHz = 44100;
	/**
	 * 视频的码率
	 */
	private int mVideoBitrate = 578000;
	/**
	 * 帧的速度
	 */
	private int mFrameRate = 15;
	/**
	 * 控制录制音频的线程是否运行
	 */
	private volatile boolean mRunAudioThread = true;
	/**
	 * 控制录制视频的线程是否运行
	 */
	private volatile boolean mRunVideoThread = true;
	/**
	 * 录制音频的工具类
	 */
	private AudioRecord mAudioRecord = null;
	/**
	 * 记录每一帧数据，由视频线程取出录制
	 */
	private ConcurrentLinkedQueue<FrameData> mFrameQueue;

	/**
	 * 录制音频
	 */
	private AudioRecordRunnable mAudioRecordRunnable = null;
	/**
	 * 录制视频
	 */
	private VideoRecordRunnable mVideoRecordRunnable = null;
	/**
	 * 录制音频的线程
	 */
	private Thread mAudioThread = null;
	/**
	 * 录制视频的线程
	 */
	private Thread mVideoThread = null;
	/**
	 * 是否在录制，用于视频的开始与停止
	 */
	private boolean mRecording = false;
	/**
	 * 记录每次录制的开始时间
	 */
	private long mStartTime = 0;
	/**
	 * 视频保存路径
	 */
	private String mSavePath = null;
	/**
	 * 预览控件
	 */
	private SurfaceView mSurfaceView;
	/**
	 * 打开关闭摄像头
	 */
	private CameraManager mCameraManager = null;
	/**
	 * 记录视频录制的进度
	 */
	private ProgressBar mProgressBar = null;
	/**
	 * 记录视频录制的总时长
	 */
	private long mVideoTime = 0;
	/**
	 * 视频宽度
	 */
	private int mVideoWidth = 640;
	/**
	 * 视频高度
	 */
	private int mVideoHeight = 480;
	/**
	 * YUV转RGBA的缓冲区
	 */
	int[] rbga = new int[mVideoWidth * mVideoHeight];
	/**
	 * 顶部标题栏
	 */
	private RelativeLayout mTitleBarLayout;
	/**
	 * 拍摄开始Loading的上半部
	 */
	private ImageView top;
	/**
	 * 拍摄开始Loading的下半部
	 */
	private ImageView bottom;
	/**
	 * 关闭？的提示弹出框
	 */
	private NotificationDialog nd;
	/**
	 * 顶部提示
	 */
	private TextView title = null;
	/**
	 * 触摸View
	 */
	private View mTouchView = null;
	/**
	 * 九宫格背景drawable
	 */
	private BitmapDrawable mGridDrawable = null;
	/**
	 * 转换摄像头
	 */
	private ImageView mChangeCameraBtn;
	/**
	 * 视频录制(frame转视频) 进度条
	 */
	private ProgressBar mVideoLoadProgressBar;
	/**
	 * 最大的录像时间
	 */
	public static final int MAX_TIME = 8000000;
	/**
	 * Progress-bar maximum, in microseconds like the frame timestamps: 15,000,000 is 15 seconds.
	 */
	public static final int VIDEO_MAX_TIME = 15000000;
	/**
	 * Minimum length the OK button accepts, also in microseconds: 2,000,000 is the 2 seconds named
	 * in its toast.
	 */
	public static final int VIDEO_MIN_TIME = 2000000;
	private ImageView mOkBtn;

	/**
	 * All three constructors run the same init sequence, and the order matters: the preview and
	 * touch view are placed BELOW the title bar's id, and the control bar is placed BELOW the
	 * touch view's id, so each of those views must exist before the next is built.
	 */
	public RecordeView(Context context, String savePath, AttributeSet aSet) {
		super(context, aSet);
		mContext = context;
		mSavePath = savePath;
		mFrameQueue = new ConcurrentLinkedQueue<FrameData>();

		initTitleBar();
		initPreview();
		initTouchView();
		initProgressBar();
		initLoadImg();
		mGridDrawable = new BitmapDrawable(getResources(), drawBackground(
				Util.screenWidth, Util.screenWidth));
	}

	public RecordeView(Context context, String savePath) {
		super(context);
		mContext = context;
		mSavePath = savePath;
		mFrameQueue = new ConcurrentLinkedQueue<FrameData>();
		initTitleBar();
		initPreview();
		initTouchView();
		initProgressBar();
		initLoadImg();
		mGridDrawable = new BitmapDrawable(getResources(), drawBackground(
				Util.screenWidth, Util.screenWidth));
	}

	public RecordeView(Context context, AttributeSet attrs, int defStyle,
			String mSavePath) {
		super(context, attrs, defStyle);
		mContext = context;
		this.mSavePath = mSavePath;
		mFrameQueue = new ConcurrentLinkedQueue<FrameData>();

		initTitleBar();
		initPreview();
		initTouchView();
		initProgressBar();
		initLoadImg();
		mGridDrawable = new BitmapDrawable(getResources(), drawBackground(
				Util.screenWidth, Util.screenWidth));
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		mTitleBarLayout = new RelativeLayout(mContext);
		// The hashCode becomes the view id so that later RelativeLayout BELOW rules can refer to
		// this view.
		mTitleBarLayout.setId(mTitleBarLayout.hashCode());
		mTitleBarLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, Util.dip2px(
						mContext, 40)));
		mTitleBarLayout.setBackgroundResource(R.drawable.scroll_bg);
		addView(mTitleBarLayout);

		// BACK
		int dp5 = Util.dip2px(mContext, 5);
		ImageView mBackBtn = new ImageView(mContext);
		mBackBtn.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mBackBtn.setPadding(dp5, 0, 0, 0);
		mBackBtn.setImageResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});
		mTitleBarLayout.addView(mBackBtn);

		// OK
		mOkBtn = new ImageView(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.rightMargin = dp5;
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mOkBtn.setLayoutParams(params);
		mOkBtn.setPadding(0, 0, dp5, 0);
		mOkBtn.setImageResource(R.drawable.ok_btn_selector);
		mOkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Progress holds the recorded time in microseconds, so anything under 2,000,000 is
				// refused.
				if (mProgressBar.getProgress() < VIDEO_MIN_TIME) {
					Toast.makeText(mContext, "视频长度最少2秒", Toast.LENGTH_SHORT)
							.show();
				} else {
					openLoadDialog();
				}
			}
		});
		mTitleBarLayout.addView(mOkBtn);

		title = new TextView(mContext);
		LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.setLayoutParams(titleParams);
		mTitleBarLayout.addView(title);
	}

	/**
	 * 初始化预览控件
	 */
	private void initPreview() {
		mSurfaceView = new SurfaceView(mContext);
		mSurfaceView.setId(mSurfaceView.hashCode());
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Height is the screen width minus 480 plus 640 when the width is at least 480, otherwise
		// 640; on a 720-pixel-wide screen the preview is 720 by 880.
		int screen = dm.widthPixels - 480;
		if (screen >= 0) {
			screen += 640;
		} else {
			screen = 640;
		}
		RelativeLayout.LayoutParams sfvParams = new RelativeLayout.LayoutParams(
				dm.widthPixels, screen);
		sfvParams.addRule(RelativeLayout.BELOW, mTitleBarLayout.hashCode());
		mSurfaceView.setLayoutParams(sfvParams);
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		addView(mSurfaceView);
	}

	private void initTouchView() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		mTouchView = new View(mContext);
		mTouchView.setId(mTouchView.hashCode());
		RelativeLayout.LayoutParams mTouchViewParams = new RelativeLayout.LayoutParams(
				dm.widthPixels, dm.widthPixels);
		mTouchViewParams.addRule(RelativeLayout.BELOW, mTitleBarLayout
				.hashCode());
		mTouchView.setLayoutParams(mTouchViewParams);
		addView(mTouchView);
	}

	private void initProgressBar() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.recorder_progressbar_layout, null);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The control bar starts just under the square touch area, so it covers the lower part of
		// the taller preview.
		params.addRule(BELOW, mTouchView.hashCode());
		v.setLayoutParams(params);

		mProgressBar = (ProgressBar) v.findViewById(R.id.mProgressBar);
		mProgressBar.setMax(VIDEO_MAX_TIME);
		mChangeCameraBtn = (ImageView) v.findViewById(R.id.recorde_change_btn);
		mChangeCameraBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same surface holder is handed over so the camera manager can restart the
				// preview on it.
				mCameraManager.changeCamera(mSurfaceView.getHolder());
			}
		});
		v.findViewById(R.id.recorde_grid_style_btn).setOnClickListener(
				new OnClickListener() {
					// Toggle state lives in this listener, so the grid starts hidden each time the
					// view is built.
					boolean isGrid = false;

					@Override
					public void onClick(View v) {
						if (!isGrid) {
							mTouchView.setBackgroundDrawable(mGridDrawable);
							isGrid = true;
						} else {
							mTouchView.setBackgroundDrawable(null);
							isGrid = false;
						}
					}
				});

		v.findViewById(R.id.recorde_flashlight_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The torch is toggled only when hasFrontCamera() returns false and hasLED
						// reports a flash; the parameters are read, switched between TORCH and
						// OFF, and written back.
						if (!mCameraManager.hasFrontCamera()) {
							if (mCameraManager.hasLED(mContext)) {
								Camera.Parameters parameter = mCameraManager
										.getCamera().getParameters();
								if (!parameter.getFlashMode().equals(
										Camera.Parameters.FLASH_MODE_TORCH)) {
									parameter
											.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
								} else {
									parameter
											.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
								}
								mCameraManager.getCamera().setParameters(
										parameter);
							}
						}

					}
				});

		addView(v);
	}

	private void initLoadImg() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.recorder_load_img, null);
		top = (ImageView) v.findViewById(R.id.recorder_load_img_top);
		bottom = (ImageView) v.findViewById(R.id.recorder_load_img_bottom);

		addView(v);
	}

	/**
	 * 退出录制界面
	 */
	public void exit() {
		// A new dialog is built on each call; both buttons cancel it and clear nd, and only the
		// give-up button finishes the Activity.
		nd = new NotificationDialog(mContext, R.style.NoneDialog);
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.notification_dialog_layout, null);
		TextView title = (TextView) layout.findViewById(R.id.dialog_title);
		title.setText("是否放弃视频录制?");

		TextView btn = (TextView) layout.findViewById(R.id.dialog_btn);
		btn.setText("放弃");
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nd.cancel();
				nd = null;
				((Activity) mContext).finish();
				System.out.println();
			}
		});
		TextView btn1 = (TextView) layout.findViewById(R.id.dialog_btn1);
		btn1.setText("取消");
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nd.cancel();
				nd = null;
			}
		});

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// The dialog is two thirds of the screen width and a fifth of its height; a 720 by 1280
		// screen gives 480 by 256.
		nd.setContentView(layout, new ViewGroup.LayoutParams(
				(dm.widthPixels / 3 * 2), (dm.heightPixels / 5)));
		nd.show();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The switch button stays visible only when both a back and a front camera are reported.
		if (!(CameraManager.HAS_BACK_CAMERA && CameraManager.HAS_FRONT_CAMERA)) {
			mChangeCameraBtn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * This resets the progress and time accumulators, stops the camera and the recorder, then
	 * releases the frame image and drops the frames still queued.
	 */
	public void onPause() {
		mProgressBar.setProgress(0);
		mStartTime = 0;
		mVideoTime = 0;
		if (mDialog != null) {
			mDialog.cancel();
			mDialog = null;
		}
		
		if (mCameraManager != null) {
			mCameraManager.onPause();
			mCameraManager = null;
		}
		top.clearAnimation();
		bottom.clearAnimation();
		// The camera is released before the threads are stopped and joined, and the frame image is
		// freed only after that join.
		stopVideoRecording();

		// The video thread has ended in stopVideoRecording, so the image is no longer in use.
		// initRecorder recreates it on the next resume.
		if (mRgbaIplimage != null) {
			mRgbaIplimage.release();
			mRgbaIplimage = null;
		}
		// Frames left in the queue belong to this recording, not to the next one.
		mFrameQueue.clear();
	}

	public void onResume() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Camera opening and recorder setup run off the UI thread; the camera always
				// starts facing back.
				mCameraManager = new CameraManager(mContext,
						RecordeView.this);
				mCameraManager.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
				mCameraManager.onResume(mSurfaceView.getHolder());
				// Flags are reset here because stopVideoRecording cleared them; without this both
				// new loops would exit at once.
				mRecording = false;
				mRunAudioThread = true;
				mRunVideoThread = true;
				// initRecorder must run before startVideoRecording, since it creates the recorder
				// and the two threads that are started there.
				initRecorder(mSavePath);
				startVideoRecording();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the UI thread after setup, so touches can begin recording only once the
				// recorder and threads are running.
				mSurfaceView.getHolder().addCallback(RecordeView.this);
				top.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.recorder_load_img_out_top));
				bottom.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.recorder_load_img_out_bottom));
				mTouchView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean result = false;
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							Log.v("DEBUG", "ACTION_DOWN");
							// A new start time is taken only when not already recording, so a
							// repeated DOWN does not restart the segment.
							if (!mRecording) {
								mStartTime = System.currentTimeMillis();
							}
							mRecording = true;
							result = true;
							break;
						case MotionEvent.ACTION_UP:
							// Each released segment adds its length in milliseconds: holding from
							// 1,000 to 2,500 adds 1,500 to mVideoTime, and the next segment's
							// timestamps continue from there.
							mVideoTime += mStartTime == 0 ? 0 : (System.currentTimeMillis() - mStartTime);
							mStartTime = 0;
							mRecording = false;
						}
						return result;
					}
				});
			}
		};
		task.execute((Void) null);
		
	}

	public void startVideoRecording() {
		try {
			// The recorder is started before either thread so their record calls reach a started
			// recorder; if start throws, neither thread is started.
			mRecorder.start();
			mVideoThread.start();
			mAudioThread.start();
		} catch (FFmpegFrameRecorder.Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The run flags are cleared first so both loops exit, and both threads are waited for, so
	 * neither still uses the recorder. The recorder is then stopped and released, and the thread
	 * references are dropped so the next onResume can create new ones.
	 */
	public void stopVideoRecording() {
		mRunAudioThread = false;
		mRunVideoThread = false;
		try {
			// Joining waits for both loops to see their cleared flags and return, so the audio
			// thread has already released its AudioRecord.
			if (mVideoThread != null) {
				mVideoThread.join();
			}
			if (mAudioThread != null) {
				mAudioThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (mRecorder != null) {
			mRecording = false;
			try {
				mRecorder.stop();
				mRecorder.release();
			} catch (FFmpegFrameRecorder.Exception e) {
				e.printStackTrace();
			}
			mRecorder = null;
		}

		// Each thread reference is cleared only inside this check, when isInterrupted returns
		// false.
		if (mAudioThread != null && !mAudioThread.isInterrupted()) {
			mAudioThread.interrupt();
			mAudioThread = null;
		}

		if (mVideoThread != null && !mVideoThread.isInterrupted()) {
			mVideoThread.interrupt();
			mVideoThread = null;
		}
	}

	/**
	 * 
	 * @param mVSavePath
	 *            视频保存路径
	 */
	private void initRecorder(String mVSavePath) {

		// The RGBA image is kept across resumes and reused while non-null; onPause releases it and
		// sets it to null.
		if (mRgbaIplimage == null) {
			mRgbaIplimage = IplImage.create(mVideoWidth, mVideoHeight,
					IPL_DEPTH_8U, 4);
		}
		// square output: frames are rotated and cropped to mVideoHeight x mVideoHeight
		mRecorder = new FFmpegFrameRecorder(mVSavePath, mVideoHeight,
				mVideoHeight, 1);
		mRecorder.setFormat("mp4");
		mRecorder.setFrameRate(mFrameRate);
		mRecorder.setVideoCodec(13);
		mRecorder.setSampleRate(mSampleAudioRateInHz);
		mRecorder.setVideoBitrate(mVideoBitrate);
		mRecorder.setVideoQuality(5);
		mRecorder.setInterleaved(false);

		// Threads are created here but started only in startVideoRecording; each resume creates
		// new ones because a Thread can be started just once.
		mAudioRecordRunnable = new AudioRecordRunnable();
		mAudioThread = new Thread(mAudioRecordRunnable);
		mVideoRecordRunnable = new VideoRecordRunnable();
		mVideoThread = new Thread(mVideoRecordRunnable);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The timestamp is microseconds since the first touch, summed over segments: with 3,000 ms
		// already recorded and 500 ms into this segment, t is 500,000 + 3,000,000 = 3,500,000.
		if (mRecording) {
			long t = System.currentTimeMillis() - mStartTime;
			t = t * 1000;
			if (mVideoTime != 0) {
				t += mVideoTime * 1000;
			}
			// The rotation passed with each frame is 90 when hasFrontCamera() is true and 270
			// otherwise, and rotate treats the two differently.
			mFrameQueue.offer(new FrameData(t, data, mCameraManager.hasFrontCamera() ? 90
					: 270));

			mProgressBar.setProgress((int) t);
			// openLoadDialog clears mRecording, so later frames are not queued and the dialog
			// opens once when the maximum is reached.
			if ((int)t >= mProgressBar.getMax()) {
				openLoadDialog();
			}
		}
	}

	/**
	 * One queued preview frame: its timestamp in microseconds, the raw preview bytes, and the
	 * rotation angle to apply.
	 */
	class FrameData {
		public long time;
		public byte[] yuvBytes;
		public int angle;

		public FrameData(long time, byte[] yuvBytes, int angle) {
			this.time = time;
			this.yuvBytes = yuvBytes;
			this.angle = angle;
		}

	}

	// ---------------------------------------------
	// audio thread, gets and encodes audio data
	// ---------------------------------------------
	class AudioRecordRunnable implements Runnable {

		@Override
		public void run() {
			// Set the thread priority
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			int bufferSize;
			short[] audioData;
			int bufferReadResult;

			// The buffer length from getMinBufferSize is used as a count of shorts for the read
			// array.
			bufferSize = AudioRecord.getMinBufferSize(mSampleAudioRateInHz,
					AudioFormat.CHANNEL_IN_STEREO,
					AudioFormat.ENCODING_PCM_16BIT);
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					mSampleAudioRateInHz,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);

			audioData = new short[bufferSize];

			mAudioRecord.startRecording();

			// Audio Capture/Encoding Loop
			while (mRunAudioThread) {
				// Read from audioRecord
				bufferReadResult = mAudioRecord.read(audioData, 0,
						audioData.length);
				if (bufferReadResult > 0) {
					// Samples are read all the time but passed to the recorder only while
					// recording, so sound between touches is dropped.
					if (mRecording) {
						try {
							// Write to FFmpegFrameRecorder
							mRecorder.record(ShortBuffer.wrap(audioData, 0,
									bufferReadResult));
						} catch (FrameRecorder.Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			if (mAudioRecord != null) {
				mAudioRecord.stop();
				mAudioRecord.release();
				mAudioRecord = null;
			}
		}
	}

	// ---------------------------------------------
	// camera thread, gets and encodes video data
	// ---------------------------------------------
	class VideoRecordRunnable implements Runnable {

		@Override
		public void run() {
			// Set the thread priority
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
			// The loop polls without waiting, spinning until the flag is cleared; frames are
			// consumed in the order they were queued.
			while (mRunVideoThread) {
				if (!mFrameQueue.isEmpty()) {
					FrameData frameData = mFrameQueue.poll();
					if (frameData != null && frameData.yuvBytes != null
							&& mRgbaIplimage != null) {
						// rbga is sized to mVideoWidth times mVideoHeight (307,200 ints at 640 by
						// 480) and is used only on this thread, being refilled for every frame.
						GPUImageNativeLibrary.YUVtoRBGA(frameData.yuvBytes,
								mVideoWidth, mVideoHeight, rbga);
						mRgbaIplimage.getIntBuffer().put(rbga);
						IplImage mIplImage = rotate(mRgbaIplimage,
								frameData.angle);
						try {
							// The frame's own timestamp is set before recording, so paused gaps do
							// not appear as time in the video.
							mRecorder.setTimestamp(frameData.time);
							// Save the frame data
							mRecorder
									.record(mIplImage);
							

						} catch (FrameRecorder.Exception e) {
							e.printStackTrace();
						}
						// rotate returns a new image each time, so it is released here after
						// recording.
						mIplImage.release();
					}
				}
			}
		}
	}

	/**
	 * This returns a newly created image that the caller owns. The video loop passes it to the
	 * recorder and then releases it. With angle 90 the first pass writes into a mVideoWidth x
	 * mVideoHeight image, and a second pass rotates by 180 + angle into a mVideoHeight x
	 * mVideoHeight square. Any other angle produces a mVideoHeight x mVideoHeight square in one
	 * pass.
	 */
	public IplImage rotate(IplImage src, double angle) {
		// For angle 90 the first target is 640 by 480, otherwise 480 by 480; the centre uses
		// integer halves, e.g. 240,240 for the square.
		IplImage img = IplImage.create(angle == 90 ? mVideoWidth
				: mVideoHeight, mVideoHeight, src.depth(), src.nChannels());
		CvMat mapMatrix = cvCreateMat(2, 3, CV_32FC1);
		CvPoint2D32f centerPoint = new CvPoint2D32f(img.width() / 2,
				img.height() / 2);
		// Angle 90 is turned by 180 here and by 270 in the second pass; any other angle, such as
		// 270, is used directly.
		cv2DRotationMatrix(centerPoint,
				angle == 90 ? 90 + angle
						: angle, 1.0, mapMatrix);
		cvWarpAffine(src, img, mapMatrix, CV_WARP_FILL_OUTLIERS, cvScalarAll(0));
		IplImage temp;
		if (angle == 90) {
			// The second pass crops the 640 by 480 intermediate into a 480 by 480 square around
			// its centre; the intermediate and the matrix are then released.
			temp = IplImage.create(mVideoHeight, mVideoHeight, img.depth(),
					img.nChannels());
			centerPoint = new CvPoint2D32f(temp.width() / 2, temp.height() / 2);
			cv2DRotationMatrix(centerPoint,
					180 + angle, 1.0, mapMatrix);
			cvWarpAffine(img, temp, mapMatrix, CV_WARP_FILL_OUTLIERS, cvScalarAll(0));
			img.release();
			cvReleaseMat(mapMatrix);
			return temp;
		}
		cvReleaseMat(mapMatrix);
		return img;
	}

	/**
	 * 视频录制返回时 进度条
	 * 
	 * @return
	 */
	public ProgressBar getVideoLoadProgressBar() {
		return mVideoLoadProgressBar;
	}

	private Dialog mDialog = null;

	private void openLoadDialog() {
		// Clearing the flag stops new frames from being queued, so the queue size only falls from
		// here on.
		mRecording = false;
		mDialog = new Dialog(mContext, R.style.NoneDialog);
		mDialog.setCancelable(false);
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.recorder_video_load_dialog_layout, null);
		mVideoLoadProgressBar = (ProgressBar) v
				.findViewById(R.id.recorder_video_load_progressbar);
		// The frame count is captured once and becomes the dialog's maximum; the video thread
		// keeps draining the queue meanwhile.
		final int size = mFrameQueue.size();
		mVideoLoadProgressBar.setMax(size);
		mVideoLoadProgressBar.setProgress(0);
		mVideoLoadProgressBar.setIndeterminate(false);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		
		mDialog.setContentView(v, new ViewGroup.LayoutParams(
				(dm.widthPixels / 3 * 2), (dm.heightPixels / 5)));
		mDialog.show();
		
		new Thread() {
			int sent = -1;

			@Override
			public void run() {
				while (!mFrameQueue.isEmpty()) {
					Message msg = new Message();
					msg.arg1 = 5;
					// Progress is the number of frames already taken from the queue: with 120
					// queued at the start and 30 left, 90 is posted. The loop posts messages
					// continuously until the queue is empty.
					msg.arg2 = sent = size - mFrameQueue.size();
					mHandler.sendMessage(msg);
				}
				// This final message makes sure the dialog reaches its max, which triggers
				// PreviewActivity, even when the loop posted nothing because the queue was already
				// empty. It is left out when the loop has already posted the max.
				if (sent != size) {
					Message msg = new Message();
					msg.arg1 = 5;
					msg.arg2 = size;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Created with the no-argument constructor during field initialisation, so it delivers
	 * messages on the looper of the thread that constructs the view.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// arg1 value 5 marks progress messages from openLoadDialog, and arg2 carries the frame
			// count.
			if (msg.arg1 == 5) {
				mVideoLoadProgressBar.setProgress(msg.arg2);
				// PreviewActivity is started when progress equals the max; one message carries
				// the max value.
				if (msg.arg2 == mVideoLoadProgressBar.getMax()) {
					Intent intent = new Intent(mContext, PreviewActivity.class);
					mContext.startActivity(intent);
				}
			}

			switch (msg.what) {

			}
		}
	};

	/**
	 * 画九宫格Bitmap 视频录制页面
	 * 
	 * @param height
	 * @param width
	 * @return
	 */
	public Bitmap drawBackground(int height, int width) {
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		Canvas canvas = new Canvas(bitmap);
		// Two lines each way at one and two thirds split the square into nine cells; a 720-pixel
		// width draws lines at 240 and 480.
		int length = width / 3;
		for (int j = 1; j < 3; j++) {
			canvas.drawLine(0.0F, length * j, width, length * j, paint);
			canvas.drawLine(length * j, 0.0F, length * j, height, paint);
		}
		return bitmap;
	}
}
