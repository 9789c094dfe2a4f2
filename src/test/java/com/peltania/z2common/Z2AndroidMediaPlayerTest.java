/*
 * Tests the static music player and cutscene VideoView of Z2AndroidMediaPlayer against the
 * activity lifecycle. Local files in the extracted asset folder are played through a content
 * provider URI, while URLs are used as given. Losing focus releases music and rewinds the
 * cutscene; regaining it restores both. Private static fields are read by reflection, and each
 * test releases both players afterwards so that state cannot carry into the next test.
 */
package com.peltania.z2common;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Z2AndroidMediaPlayerTest {

    /**
     * Both players are static, so leaving them set would carry state into the next test; idling
     * lets the posted view removal run.
     */
    @After
    public void releaseMusicAndCutscene() {
        Z2AndroidMediaPlayer.releaseMusicPlayer();
        Z2AndroidMediaPlayer.stopVideoView();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Writes a file into the extracted asset folder, the place from which local media paths are
     * served.
     */
    private static File extracted(String name, String content) throws Exception {
        File file = new File(Z2AndroidAppInfo.getExtractedBundleAssetDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /**
     * ShadowMediaPlayer needs media info, here a 60,000 ms duration with no preparation delay,
     * registered for a data source before a player can use it.
     */
    private static DataSource playable(Uri uri) {
        DataSource source = DataSource.toDataSource(Z2AndroidAppInfo.getContext(), uri);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
        return source;
    }

    private static <T> T mediaPlayerField(String name) {
        return ReflectionHelpers.getStaticField(Z2AndroidMediaPlayer.class, name);
    }

    @Test
    public void musicPlaysFilesThroughTheProviderAndUrlsAsGivenAndRestartsWhereFocusWasLost() throws Exception {
        ActivityController<Z2AndroidGameActivity> game = Z2TestHost.launchGame();
        File music = extracted("theme.ogg", "ogg bytes");
        // The file is expected to be served under this provider URI, by file name.
        Uri uri = Uri.parse("content://com.peltania.z2common.provider/theme.ogg");
        DataSource source = playable(uri);
        Z2TestHost.clearLogs();

        Z2AndroidMediaPlayer.allocateMusicPlayer(music.getPath());
        MediaPlayer player = mediaPlayerField("audioPlayer");
        assertEquals(source, shadowOf(player).getDataSource());
        // Reading the provider URI gives back the file's bytes, so the provider really serves the
        // extracted file.
        assertEquals("ogg bytes", new String(Z2AndroidAppInfo.getContext().getContentResolver().openInputStream(uri).readAllBytes(), "UTF-8"));
        // Pausing and resuming while nothing plays keeps the same player object.
        game.pause().resume().windowFocusChanged(true);
        assertSame(player, mediaPlayerField("audioPlayer"));

        player.start();
        player.seekTo(1500);
        ShadowLooper.idleMainLooper();
        // Pausing during playback releases the player (END state) and clears the field.
        game.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(mediaPlayerField("audioPlayer"));
        // On resume a new player is built from the same source, resumes playing, and seeks back to
        // the saved 1,500 ms.
        game.resume().windowFocusChanged(true);
        MediaPlayer again = mediaPlayerField("audioPlayer");
        assertEquals(source, shadowOf(again).getDataSource());
        assertTrue(again.isPlaying());
        assertEquals(1500, again.getCurrentPosition());

        DataSource url = playable(Uri.parse("http://example.com/theme.mp3"));
        Z2AndroidMediaPlayer.allocateMusicPlayer("http://example.com/theme.mp3");
        // Allocating a new track releases the previous player before making the next one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(again).getState());
        MediaPlayer streamed = mediaPlayerField("audioPlayer");
        assertEquals(url, shadowOf(streamed).getDataSource());
        Z2AndroidMediaPlayer.releaseMusicPlayer();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(streamed).getState());
        // After an explicit release, nothing is saved, so resuming does not recreate a player.
        game.pause().resume().windowFocusChanged(true);
        assertNull(mediaPlayerField("audioPlayer"));
        // Each allocation or recreation hands the engine the player, and each release hands it
        // null, so the six calls alternate.
        assertEquals(Arrays.asList("setAudioPlayer(player)", "setAudioPlayer(null)", "setAudioPlayer(player)",
                "setAudioPlayer(null)", "setAudioPlayer(player)", "setAudioPlayer(null)"),
                Z2TestHost.engineCalls().stream().filter(call -> call.startsWith("setAudioPlayer")).collect(Collectors.toList()));
    }

    @Test
    public void cutsceneShowsOnceWithSubtitlesRewindsOnFocusLossSkipsOnBackAndGoesAway() throws Exception {
        ActivityController<Z2AndroidGameActivity> game = Z2TestHost.launchGame();
        ViewGroup content = game.get().findViewById(android.R.id.content);
        // A URL is given to the VideoView unchanged.
        Z2AndroidMediaPlayer.initVideoViewWithUrl("http://example.com/intro.mp4");
        ShadowLooper.idleMainLooper();
        assertEquals("http://example.com/intro.mp4", shadowOf((VideoView) mediaPlayerField("mCutscenePlayer")).getVideoURIString());

        Z2AndroidMediaPlayer.initVideoViewWithUrl(extracted("intro.mp4", "mp4 bytes").getPath());
        ShadowLooper.idleMainLooper();
        VideoView video = mediaPlayerField("mCutscenePlayer");
        // A local path is turned into the provider URI for its file name.
        assertEquals("content://com.peltania.z2common.provider/intro.mp4", shadowOf(video).getVideoURIString());
        RelativeLayout layout = (RelativeLayout) video.getParent();
        // The layout holds the video, a subtitle TextView at index 1 and an ImageButton at index 2
        // whose icon is 32 pixels wide.
        assertEquals(32, ((ImageButton) layout.getChildAt(2)).getDrawable().getIntrinsicWidth());

        Z2AndroidMediaPlayer.startVideoView();
        // Starting twice must not add the layout twice, as the child count of 2 (game view plus
        // layout) shows.
        Z2AndroidMediaPlayer.startVideoView();
        Z2AndroidMediaPlayer.updateVideoSubtitle("Long ago...");
        ShadowLooper.idleMainLooper();
        assertSame(content, layout.getParent());
        assertEquals(2, content.getChildCount());
        assertEquals("Long ago...", ((TextView) layout.getChildAt(1)).getText().toString());

        video.seekTo(10500);
        assertEquals(10500, Z2AndroidMediaPlayer.getVideoPlaybackTime());
        game.pause();
        assertFalse(video.isPlaying());
        // Pausing stops the video and moves it back 3,000 ms: 10,500 − 3,000 = 7,500.
        assertEquals(7500, Z2AndroidMediaPlayer.getVideoPlaybackTime());
        game.resume().windowFocusChanged(true);
        video.seekTo(1200);
        game.pause();
        // From 1,200 ms the rewind would go below zero, so the position is held at 0.
        assertEquals(0, Z2AndroidMediaPlayer.getVideoPlaybackTime());
        game.resume().windowFocusChanged(true);
        assertTrue(video.isPlaying());

        Z2TestHost.clearLogs();
        // While a cutscene is showing, the back key asks the engine to skip the video instead of
        // handling back.
        game.get().onBackPressed();
        assertEquals(Arrays.asList("skipVideo()"), Z2TestHost.engineCalls());
        Z2AndroidMediaPlayer.stopVideoView();
        ShadowLooper.idleMainLooper();
        // Stopping removes the layout from the content view, leaving only the game view.
        assertNull(layout.getParent());
        assertEquals(1, content.getChildCount());
    }
}
