/*
 * Tests ActivityModuleMedia under Robolectric against a shadow media player and a shadow audio
 * manager whose focus answers each test controls. setUp builds the activity, registers the song
 * with the shadow player, creates the module, records every listener callback as a string in
 * events and loads the song. It then clears events, so each test sees only what happens after the
 * load. Time moves only through pass, which advances the paused main looper, so preparation,
 * progress updates and completion happen at the points the tests choose.
 */
package com.zenrirex.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testing.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityModuleMediaTest
{
    private static final Uri SONG = Uri.parse("file:///sdcard/song.mp3");

    private final List<String> events = new ArrayList<>();
    private ActivityController<HostActivity> controller;
    private ActivityModuleMedia media;
    private ShadowAudioManager audio;

    @Before
    public void setUp() throws Exception
    {
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        // MediaInfo(5000, 200) gives the song a 5000 ms duration and a 200 ms preparation delay;
        // it is registered before the module exists so the shadow player recognises the data
        // source when load sets it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, SONG), new ShadowMediaPlayer.MediaInfo(5000, 200));
        media = new ActivityModuleMedia(activity);
        media.setMediaListener(new ActivityModuleMedia.MediaListener()
        {
            public void onPrepared() { events.add("prepared"); }
            public void onPlaybackCompleted() { events.add("completed"); }
            public void onProgress(int progress, int duration) { events.add("progress"); }
            public void onReleased() { events.add("released"); }
            public void onPaused() { events.add("paused"); }
            public void onStarted(int duration) { events.add("started " + duration); }
        });
        media.load(SONG);
        events.clear();
    }

    private static void pass(long millis)
    {
        // Runs every main-looper task that falls due within millis, including delayed ones such as
        // the player's preparation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsOncePreparedReportsProgressAndReleasesOnDestroy()
    {
        SeekBar seekBar = new SeekBar(controller.get());
        media.setSeekBar(seekBar);
        media.play();
        // Nothing plays yet, because preparation still needs its 200 ms.
        assertFalse(media.isPlaying());

        pass(200);
        assertTrue(media.isPlaying());
        assertEquals(List.of("prepared", "started 5000"), events);
        // The seek bar's range is the 5000 ms duration passed to onStarted.
        assertEquals(5000, seekBar.getMax());

        pass(1500);
        assertTrue(events.contains("progress"));
        // After 1500 ms of playback the bar shows at least 1000, which leaves room for the
        // interval between progress updates.
        assertTrue(seekBar.getProgress() >= 1000);

        // A drag holds the progress; its release seeks the player.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(4000);
        pass(300);
        // Progress updates made during the 300 ms did not overwrite the dragged value.
        assertEquals(4000, seekBar.getProgress());
        drag.onStopTrackingTouch(seekBar);
        pass(1200);
        // The release seeks to 4000; 4000 + 1200 = 5200 passes the 5000 ms end, so completion is
        // reported.
        assertTrue(events.contains("completed"));

        controller.pause();
        assertTrue(events.contains("paused"));
        controller.stop().destroy();
        // Destroy ends with "released" as the last callback, after the lifecycle pause reported
        // "paused".
        assertEquals("released", events.get(events.size() - 1));
    }

    @Test
    public void deniedFocusDoesNotStart()
    {
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        // The player is prepared first, so the refused focus request is the only thing that keeps
        // playback from starting.
        pass(200);

        media.play();

        assertFalse(media.isPlaying());
    }

    @Test
    public void lossPausesAndAbandonsFocus()
    {
        pass(200);
        media.play();

        media.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);

        assertFalse(media.isPlaying());
        // A permanent loss pauses and gives focus up with the module itself as the listener, so a
        // later gain does not resume playback.
        assertSame(media, audio.getLastAbandonedAudioFocusListener());
        media.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(media.isPlaying());
    }

    @Test
    public void duckPausesKeepsFocusAndResumesOnGain()
    {
        pass(200);
        media.play();

        media.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertFalse(media.isPlaying());
        // A duckable loss still pauses, but focus is kept (nothing abandoned), which lets the
        // following gain resume playback.
        assertEquals(null, audio.getLastAbandonedAudioFocusListener());

        media.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(media.isPlaying());
    }
}
