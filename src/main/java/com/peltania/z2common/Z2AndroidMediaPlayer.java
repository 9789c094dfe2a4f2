/*
 * Drives background music and full-screen cutscene video, sharing state with native code.
 * allocateMusicPlayer swaps in a new MediaPlayer for a file or URL and hands it to native code,
 * and releaseMusicPlayer undoes that. Cutscenes take three steps: initVideoViewWithUrl builds the
 * video, subtitle and skip-button views on the UI thread, startVideoView attaches and plays them,
 * and stopVideoView tears them down, while endVideo and skipVideo tell native code of completion
 * or a skip. onFocusLost and onFocusGained save and restore music and cutscene positions and
 * suspend or resume native audio.
 */
package com.peltania.z2common;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

public class Z2AndroidMediaPlayer {

	private static MediaPlayer audioPlayer = null;
	/**
	 * Set only after a successful create and cleared by releaseMusicPlayer; onFocusGained uses it
	 * to rebuild music that focus loss released.
	 */
	private static Uri lastMusicFilePlayed = null;
	private static int audioPlayerLastPausedTime = 0;
	
	private static RelativeLayout mCutsceneLayout = null;
	private static VideoView mCutscenePlayer = null;
	private static TextView mSubtitleView = null;
	/**
	 * Cutscene position in milliseconds to resume from, and what getVideoPlaybackTime reports
	 * while the video is not playing.
	 */
	private static int pausedCutsceneTime = 0;
	private static Object mCutscenePlayerLock = new Object();
	
	private native static void setAudioPlayer(MediaPlayer mp);
	private native static void endVideo();
	private native static void skipVideo();
	
	private native static void alcSuspend();
	private native static void alcResume();
	
	public static void allocateMusicPlayer(final String musicFile)
	{
		// When an old player exists, native code is told of a null player before any new one is
		// handed over.
		releaseMusicPlayer();
		
		try {
			Z2Log.info("musicFile prep");
			
			
			Z2Log.info("musicFile " + musicFile);
			Uri uri = Uri.parse(musicFile);
			
			File inFile = new File(musicFile);

			// Local files are served through Z2AndroidContentProvider
			if (inFile.exists())
			{
				// Only the last path segment is kept and escaped: a local path ending in "song
				// one.ogg" becomes the provider base followed by "song%20one.ogg". Paths not on
				// disk are parsed as given.
				uri = Uri.parse(Z2AndroidContentProvider.getContentUriBase() + Uri.encode(Uri.parse(musicFile).getLastPathSegment()));
			}

			Z2Log.info("Allocating MediaPlayer for Music file: " + uri.toString());
			MediaPlayer mp = MediaPlayer.create(Z2AndroidAppInfo.getContext(), uri);
			
			// create returns null on failure. The old player is already released, so music stays
			// off and lastMusicFilePlayed stays cleared.
			if (mp == null) {
				Z2Log.info("AudioPlayer is nil!");
			} else {
				audioPlayer = mp;
				setAudioPlayer(audioPlayer);
				lastMusicFilePlayed = uri;
			}
		} catch (Exception e) {
			// Exceptions are logged and not rethrown, so a load failure never reaches the caller.
			Z2Log.stack(e);
		}
	}
	
	public static void releaseMusicPlayer()
	{
		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
			setAudioPlayer(audioPlayer);
		}
		// Also when focus loss already released the player, so focus gain does not bring it back.
		lastMusicFilePlayed = null;
	}
	
	/**
	 * Multiplies by the display density and truncates: 80 at density 1.5 gives 120, and 30 at
	 * density 1.33 gives 39.
	 */
	public static int convertPixelToDensityPixel(final int pixel) {
		final float scale = Z2AndroidAppInfo.getContext().getResources().getDisplayMetrics().density;
		return (int) (pixel * scale);
	}
	
	public static void initVideoViewWithUrl(final String urlMediaString)
	{
		Uri uriMedia;
		Z2Log.info("initVideoViewWithUrl " + urlMediaString);

		// Same local-file mapping as allocateMusicPlayer: an existing file is served through the
		// content provider by its escaped name.
		if((new File(urlMediaString)).exists()) {
			uriMedia = Uri.parse(Z2AndroidContentProvider.getContentUriBase() + Uri.encode(Uri.parse(urlMediaString).getLastPathSegment()));
		} else {
			uriMedia = Uri.parse(urlMediaString);
		}

		final Uri activeMediaUri = uriMedia;
		Z2AndroidAppInfo.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Z2Log.info("Init video: " + activeMediaUri.toString());
				final VideoView cutscenePlayer = new VideoView(Z2AndroidAppInfo.getContext());
				cutscenePlayer.setVideoURI(activeMediaUri);
				cutscenePlayer.setZOrderMediaOverlay(true);
				cutscenePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						Z2Log.info("onCompletion endVideo");
						endVideo();
					}
				});
				
				final TextView subtitleView = new TextView(Z2AndroidAppInfo.getContext());
				final int subtitlePadding  = convertPixelToDensityPixel(80);
				subtitleView.bringToFront();
				subtitleView.setTextColor(Color.WHITE);
				subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
				subtitleView.setShadowLayer(0.1f, -2, 2, Color.BLACK);
				subtitleView.setPadding(subtitlePadding, subtitlePadding, subtitlePadding, convertPixelToDensityPixel(30));
				subtitleView.setGravity(Gravity.CENTER);
				
				final ImageButton fastForwardButton = new ImageButton(Z2AndroidAppInfo.getContext());
				final int fastForwardPadding = convertPixelToDensityPixel(30);
				fastForwardButton.setPadding(fastForwardPadding, fastForwardPadding, fastForwardPadding, fastForwardPadding);
				fastForwardButton.setImageURI(Uri.parse(Z2AndroidAssetLoader.getLoadedDestinationForAsset("zi_fast_forward.png")));
				fastForwardButton.setBackgroundColor(Color.DKGRAY);
				
				fastForwardButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Z2Log.info("skip");
						skipVideo();
					}
				});
	
				final RelativeLayout cutsceneLayout = new RelativeLayout(Z2AndroidAppInfo.getContext());
				final RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				playerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				playerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);          
				cutsceneLayout.addView(cutscenePlayer, playerParams);
				
				final RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
				subtitleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				subtitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);   
				cutsceneLayout.addView(subtitleView, subtitleParams);
				
				final RelativeLayout.LayoutParams fastForwardParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
				fastForwardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				fastForwardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);   
				cutsceneLayout.addView(fastForwardButton, fastForwardParams);

				// The shared fields are set only at the end, so until this runnable runs,
				// onBackPressed and the other methods still see the previous cutscene or none.
				mCutscenePlayer = cutscenePlayer;
				mSubtitleView = subtitleView;
				mCutsceneLayout = cutsceneLayout;
				// Resets the resume position so a new cutscene does not inherit one saved from an
				// earlier video.
				pausedCutsceneTime = 0;
				
				Log.i("Z2GameLog", "Done loading video");
			}
		});
		// runOnUiThread posts the work when called off the UI thread, so this can be logged before
		// the views exist.
		Log.i("Z2GameLog", "Entirely Done loading video");

	}
	
	public static void startVideoView()
	{
		Z2AndroidAppInfo.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Attaches and starts only once: a layout that already has a parent is left alone,
				// and nothing happens before the init runnable has set the fields.
				if(mCutsceneLayout != null && mCutsceneLayout.getParent() == null) {
					Z2AndroidAppInfo.getActivity().addContentView(mCutsceneLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					mCutscenePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							Z2Log.error("MediaPlayer ERROR - what: [" + what + "] extra:[" + extra + "]");
							return false;
						}
					});
					mCutscenePlayer.start();	
				}
			}
		});

	}
	
	public static void stopVideoView()
	{
		Z2AndroidAppInfo.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				synchronized (mCutscenePlayerLock) {
					if(mCutscenePlayer != null) {
						mCutscenePlayer.stopPlayback();
						
						// The layout is only attached once startVideoView has run
						ViewGroup parent = (ViewGroup)mCutsceneLayout.getParent();
						if(parent != null) {
							parent.removeView(mCutsceneLayout);
						}
					}
					// All cutscene fields are cleared even when no player existed, ending the
					// state that onBackPressed and the focus handlers check.
					mCutscenePlayer = null;
					mSubtitleView = null;
					mCutsceneLayout = null;
					pausedCutsceneTime = 0;
				}
			}
		});
	}
	
	public static int getVideoPlaybackTime()
	{
		// Reads the field once so the null check and the calls use the same player even if
		// stopVideoView clears the field meanwhile; a released player throws
		// IllegalStateException, reported as time 0.
		VideoView cutscenePlayer = mCutscenePlayer;
		int time;
		try {
            time = cutscenePlayer != null && cutscenePlayer.isPlaying() ? cutscenePlayer.getCurrentPosition() : pausedCutsceneTime; 
		} catch (IllegalStateException e) {
			Z2Log.info("cutscenePlayer.isPlaying() called but MediaPlayer released");
			time = 0;
		}
		return time;
	}
	
	public static void updateVideoSubtitle(final String subtitle) {
		Z2AndroidAppInfo.getActivity().runOnUiThread(new Runnable() {
			   public void run() {
				   // Subtitles sent before the views are built or after stopVideoView are only
				   // logged and dropped.
				   if(mSubtitleView == null)
				   {
					   Log.d("Z2GameLog","mSubtitleView is null!");
				   } else {
					   mSubtitleView.setText(subtitle);
				   }
			   }
			});
	}
	
	public static void onFocusLost()
	{
		// Only a playing track is stopped and released; its position is kept and
		// lastMusicFilePlayed stays set so onFocusGained can rebuild it, while a paused track
		// stays allocated.
		if (audioPlayer != null && audioPlayer.isPlaying()) {
			Z2Log.info("Releasing audioPlayer");
			audioPlayerLastPausedTime = audioPlayer.getCurrentPosition();
			audioPlayer.stop();
			audioPlayer.release();
			
			setAudioPlayer(null);
			audioPlayer = null;
		}
		
		// Remember cutscene playback time so it can be restored during resume
        if (mCutscenePlayer != null) {
        	if(mCutscenePlayer.isPlaying())
        	{
	            // Rewinds by USER_MOVIE_ROLLBACK milliseconds, never below zero: at 10000 ms the
	            // saved time is 7000, at 2000 ms it is 0.
	            pausedCutsceneTime = Math.max(mCutscenePlayer.getCurrentPosition() - USER_MOVIE_ROLLBACK, 0);
	    		mCutscenePlayer.pause();
    			Z2Log.info("Get Playback time = "+pausedCutsceneTime);
        	}
        } else {
        	Z2Log.info("Stop: mCutscenePlayer is null");
        }
        
        alcSuspend();
	}

	public static void onFocusGained()
	{
		// Only music that focus loss released comes back; releaseMusicPlayer clears lastMusicFilePlayed.
		if (audioPlayer == null && lastMusicFilePlayed != null) {
			// Rebuilds the player from the saved URI and resumes at the saved position; a failed
			// create leaves music off.
			audioPlayer = MediaPlayer.create(Z2AndroidAppInfo.getContext(), lastMusicFilePlayed);
			if (audioPlayer != null) {
				audioPlayer.seekTo(audioPlayerLastPausedTime);
				audioPlayer.start();
				
				setAudioPlayer(audioPlayer);
			}
		}
		
		// Seek to cutscene playback time
		if (mCutscenePlayer != null) {
            // Restarts any existing cutscene at the saved time, whether or not it was playing when
            // focus was lost.
            mCutscenePlayer.seekTo(pausedCutsceneTime);
            Z2Log.info("Set Playback time = "+pausedCutsceneTime);
            mCutscenePlayer.start();
        } else {
        	Z2Log.info("Restart: mCutscenePlayer is null");
        }
		
		alcResume();
	}
	
	public static boolean onBackPressed()
	{
		// Back is consumed while a cutscene exists and turned into a skip; otherwise false leaves
		// it to the caller.
		boolean handled = false;
		
		if (mCutscenePlayer != null) {
			skipVideo();
			handled = true;
        }
		
		return handled;
	}

    // Amount to rewind back when android focus is lost
    private static final int USER_MOVIE_ROLLBACK = 3000;
}
