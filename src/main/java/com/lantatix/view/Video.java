/*
 * Plays one looping video into a TextureView the caller supplies, showing a progress bar while it
 * prepares and swapping a placeholder image for the video once playback starts. The caller wires
 * the views through the setters and calls setPath before startVideo. startVideo creates a fresh
 * MediaPlayer through init, then reads a local copy named by the MD5 of the path if one exists, or
 * else streams the URI with a matching cookie. init and onSurfaceTextureAvailable share the player
 * and its Surface, and whichever sees the texture first attaches it. Errors, a destroyed texture
 * and changeStateRelease all end in releaseMediaPlayer, which nulls the player and its Surface so
 * a later startVideo starts clean.
 */
package com.lantatix.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lantatix.util.Util;
import com.lantatix.util.Values;
import com.loopj.android.http.PersistentCookieStore;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * 功能描述：优先判断本地有无视频资源缓存，如果有直接加载本地视频缓存<br>
 */

@SuppressLint("NewApi")
public class Video implements SurfaceTextureListener, OnInfoListener,
		OnBufferingUpdateListener, OnErrorListener, OnVideoSizeChangedListener {

	private TextureView mTextureView;
	private MediaPlayer mMediaPlayer;
	private Context context;
	private ProgressBar mProgressBar;
	private ImageView mImg;
	/**
	 * Parsed from path by setPath and used both for streaming and for the cookie host lookup.
	 */
	private Uri mUri;
	private String path = "";
	private FrameLayout mParent;
	/**
	 * Wraps the TextureView's SurfaceTexture for the current player. When it is non-null the
	 * player already has its output, and onSurfaceTextureAvailable attaches no second one.
	 */
	private Surface mSurface = null;

	public Video(Context context) {
		this.context = context;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
		mUri = Uri.parse(path);
	}

	public TextureView getmTextureView() {
		return mTextureView;
	}

	/**
	 * Registers this object as the texture listener, so the surface callbacks below arrive only
	 * after this setter has been called.
	 */
	public void setmTextureView(TextureView mTextureView) {
		this.mTextureView = mTextureView;
		this.mTextureView.setSurfaceTextureListener(this);
	}

	public ProgressBar getmProgressBar() {
		return mProgressBar;
	}

	public void setmProgressBar(ProgressBar mProgressBar) {
		this.mProgressBar = mProgressBar;
	}

	public ImageView getmImg() {
		return mImg;
	}

	public void setmImg(ImageView mImg) {
		this.mImg = mImg;
	}

	public FrameLayout getmParent() {
		return mParent;
	}

	public void setmParent(FrameLayout mParent) {
		this.mParent = mParent;
	}

	/**
	 * Must run after setmTextureView. The context must be an Activity, because the cast to
	 * Activity throws a ClassCastException that none of the catches handle.
	 */
	public void init() {
		try {
			mMediaPlayer = new MediaPlayer();
			// Without a SurfaceTexture yet, onSurfaceTextureAvailable attaches the surface.
			if (mTextureView.getSurfaceTexture() != null) {
				mSurface = new Surface(mTextureView.getSurfaceTexture());
				mMediaPlayer.setSurface(mSurface);
			}
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			// With looping on, playback restarts at the end of the video instead of stopping.
			mMediaPlayer.setLooping(true);
			mMediaPlayer.setScreenOnWhilePlaying(false);
			((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pause and start call the player directly, so they need a player from startVideo that has not
	 * been released, since after a release mMediaPlayer is null.
	 */
	public void changeStatePause() {

		mImg.setVisibility(View.INVISIBLE);
		mTextureView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.INVISIBLE);
		mParent.setEnabled(true);
		mMediaPlayer.pause();
	}

	public void changeStateStart() {
		mImg.setVisibility(View.INVISIBLE);
		mTextureView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.INVISIBLE);
		mParent.setEnabled(true);
		mMediaPlayer.start();
	}

	/**
	 * Shows the placeholder image again and hides the video before releasing, and leaves the
	 * parent enabled.
	 */
	public void changeStateRelease() {
		mImg.setVisibility(View.VISIBLE);
		mTextureView.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.INVISIBLE);
		mParent.setEnabled(true);
		releaseMediaPlayer();
	}

	public void changeStateInitAndStart() {
		startVideo();
	}

	public void startVideo() {
		init();
		// The cache file is the MD5 of the full path plus .mp4 in the user video directory, so a
		// given URL always maps to the same file name.
		String MD5Name = Values.USER_VIDEO_DIRS+"/"+Util.getMD5(path)+".mp4";
		try {
			if(new File(MD5Name).exists()){
				mMediaPlayer.setDataSource(MD5Name);  
			}else{
				// The remote source gets its header map from getCookieHeader, which is null when
				// no stored cookie's domain matches the URI host.
				mMediaPlayer.setDataSource(context, mUri, getCookieHeader());
			}
			
			// Preparation runs in the background, so startVideo returns at once and onPrepared
			// below starts playback later.
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					int vWidth = mp.getVideoWidth();
					int vHeight = mp.getVideoHeight();
					if (vWidth < mParent.getWidth()) {
						vHeight = vHeight + (mParent.getHeight() - vWidth);
					}
					// Once prepared, playback starts and the spinner and placeholder give way to
					// the video, the same view states that changeStateStart sets.
					mMediaPlayer.start();
					mImg.setVisibility(View.INVISIBLE);
					mTextureView.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.INVISIBLE);
					mParent.setEnabled(true);
				}
			});

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Any failure to set the source or prepare releases the player, which leaves
			// mMediaPlayer null for the spinner check below.
			changeStateRelease();
		} catch (SecurityException e) {
			e.printStackTrace();
			changeStateRelease();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			changeStateRelease();
		} catch (IOException e) {
			e.printStackTrace();
			changeStateRelease();
		}
		// A player released above has failed to take its source: no spinner for it.
		if (mMediaPlayer != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The Surface is released only together with a player. A second call does nothing, because
	 * both fields are null after the first.
	 */
	public void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			if (mSurface != null) {
				mSurface.release();
				mSurface = null;
			}
		}
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		// Attaches the surface only when init has already created a player but found no texture
		// yet. If init attached one, mSurface is set and this is skipped.
		if (mMediaPlayer != null && mSurface == null) {
			mSurface = new Surface(surface);
			mMediaPlayer.setSurface(mSurface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// The player loses its output when the texture goes, so it is released here, and
		// startVideo must be called again to play.
		releaseMediaPlayer();
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false tells MediaPlayer the error was not handled, which leads it to call an
		// OnCompletionListener, and none is registered here.
		changeStateRelease();
		return false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// The cast assumes the TextureView sits in a FrameLayout. The reported video size is
		// ignored, and the view always fills its parent.
		LayoutParams params = (LayoutParams) mTextureView.getLayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		mTextureView.setLayoutParams(params);
	}

	/**
	 * 获取与视频主机域名匹配的cookie请求头
	 */
	private Map<String, String> getCookieHeader() {
		// Only the first cookie whose domain equals the URI host, ignoring case, is sent. A cookie
		// stored for a parent domain does not match a subdomain host.
		String hostDomain = mUri.getHost();
		PersistentCookieStore cookie = new PersistentCookieStore(
				context);
		List<Cookie> cookieList = cookie.getCookies();
		Log.v("DEBUG", "cookieList:" + cookieList.size());
		for (Cookie oneCookie : cookieList) {
			if (oneCookie.getDomain().equalsIgnoreCase(hostDomain)) {
				HashMap<String, String> restHeaders = new HashMap<String, String>();
				restHeaders.put("Cookie", oneCookie.getName() + "="
						+ oneCookie.getValue());
				Log.v("DEBUG", "Cookie: " + restHeaders.toString());
				return restHeaders;
			}
		}
		return null;
	}

}
