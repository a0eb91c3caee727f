/*
 * Plays a raw video resource whose name arrives in the "video" extra, with a MediaController
 * attached. onPause saves the playback position, and onResume seeks back to it. Only the first
 * resume starts playback; later resumes seek and stay paused. Because onStop calls stopPlayback,
 * onRestart rebuilds the view's source and controller before the next resume.
 */
package com.soltador.seals.global.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.soltador.seals.global.R;
import com.soltador.seals.global.util.Log;

public class VideoViewActivity extends Activity {

	private static final String TAG = VideoViewActivity.class.getSimpleName();
	private VideoView mVideoView;
	private MediaController mMediaController;
	private String mVideoPath;
	/**
	 * Playback position in milliseconds, as returned by getCurrentPosition.
	 */
	private int mPosition = 0;
	/**
	 * Cleared after the first start, so returning to the activity leaves the video paused at the
	 * saved position.
	 */
	private boolean mStartPlay = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.videoview);

		initializeVideoView();
	}

	private void initializeVideoView(){
		String videoFilename = (String) getIntent().getExtras().get("video");
		int videoResource = getResources().getIdentifier(videoFilename, "raw", getPackageName());
		mVideoPath = "android.resource://" + getPackageName() + "/" + videoResource;
		Uri uri = Uri.parse(mVideoPath); 
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mVideoView.setVideoURI(uri);

		mMediaController = new MediaController(this);
		mMediaController.setMediaPlayer(mVideoView);
		mVideoView.setMediaController(mMediaController);
		mVideoView.requestFocus();
	}

	@Override
	protected void onPause(){
		super.onPause();
		mPosition = mVideoView.getCurrentPosition();
	}

	@Override
	protected void onResume(){
		super.onResume();
		mVideoView.seekTo(mPosition);
		if (mStartPlay) {
			mVideoView.start();
			mStartPlay = false;
		} else {
			mVideoView.pause();
		}
	}

	@Override
	protected void onRestart(){
		super.onRestart();
		// stopPlayback in onStop released the video, so the URI and controller are set again
		// before onResume seeks.
		initializeVideoView();
		Log.d(TAG, "onRestart");
	}

	@Override
	protected void onStop(){
		super.onStop();
		mVideoView.stopPlayback();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Detaching and reattaching the controller binds it to the view again after the
		// configuration change.
		mVideoView.setMediaController(null);
		mVideoView.setMediaController(mMediaController);
		mMediaController.hide();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// The position onPause saved: on newer platforms this runs after onStop stopped playback.
		outState.putInt("position", mPosition);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onStart and before onResume, so onResume seeks to the restored position.
		mPosition = savedInstanceState.getInt("position");
	}
}
