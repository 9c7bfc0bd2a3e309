/*
 * Plays temp_video.mp4 from the external storage root on a looping SurfaceView sized to the screen
 * width, and saves its first frame as a JPEG thumbnail on a background thread. The player is
 * created in surfaceCreated and released in surfaceDestroyed, so it lives only as long as the
 * surface. OK opens AddActivity and back closes the screen.
 */
package com.lantatix.show;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.lantatix.util.FileUtil;
import com.lantatix.util.Util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import xxoo.xxoo.show.R;

public class PreviewActivity extends Activity implements 
        SurfaceHolder.Callback {

    private SurfaceView surfaceView = null;
    private MediaPlayer mediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_item_layout);
        surfaceView = (SurfaceView) findViewById(R.id.preview_surfaceview);
        surfaceView.getHolder().addCallback(this);
        // The surface starts as a square, one screen width tall, until the video size is known.
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Util.screenWidth);
        surfaceView.setLayoutParams(l);
        // Older Android versions need the push-buffer surface type for a MediaPlayer to draw into
        // it.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewActivity.this.finish();
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreviewActivity.this, AddActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The display must be attached before prepare so video frames have a surface to go to.
        mediaPlayer.setDisplay(surfaceView.getHolder());
        mediaPlayer.setLooping(true);
        try {
            mediaPlayer.setDataSource(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/temp_video.mp4");
            // prepare() runs synchronously on the UI thread; any failure is only logged and leaves
            // the player unprepared.
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int vWidth = mp.getVideoWidth();
                int vHeight = mp.getVideoHeight();
                // The height is scaled with the width to fill the screen width, e.g. 480x640 on a
                // 720-wide screen gives a height of 960; an unknown size keeps the square.
                vHeight = vWidth > 0 ? vHeight * Util.screenWidth / vWidth : Util.screenWidth;

                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        vHeight);
                // Centering keeps the resized surface in the middle of its LinearLayout parent.
                l.gravity = Gravity.CENTER;
                surfaceView.setLayoutParams(l);
                mediaPlayer.start();
            }
        });

        // The frame is decoded on a separate thread so it doesn't block the UI thread; this runs
        // again each time the surface is created.
        new Thread() {
            public void run() {
                saveAlbumThumbnail(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/temp_video.mp4");
            };
        }.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing frees the player's native resources, and nulling the field keeps the released
        // player from being used.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Takes the frame at time 0 and writes it as a JPEG at quality 100 to
     * dodo/video_albumthumbnail.jpg under the SD path, replacing any earlier file; errors are only
     * logged.
     */
    private void saveAlbumThumbnail(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileOutputStream fos = null;
        try {
            retriever.setDataSource(filePath);
            Bitmap bitmap = retriever.getFrameAtTime(0);

            fos = new FileOutputStream(FileUtil.getSDPath() + "/dodo/video_albumthumbnail.jpg");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The bitmap is recycled right after compressing to free its pixel memory, since it
            // isn't needed again.
            bitmap.recycle();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                // The retriever is released and the stream flushed and closed whether or not the
                // frame was saved.
                retriever.release();
                fos.flush();
                fos.close();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
