/*
 * Exercises a fresh SoundPlayer directly, with two asset clips for loading and audio focus and
 * volume override on the music stream. Under the SoundPool shadow in stubs, a file-descriptor load
 * completes only when the main looper runs, so Driver.idle() marks the point where a pending load
 * finishes. write loads and plays a clip, and read only loads one and returns its sound id.
 */
package com.veltara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;

import com.veltara.error.AppException;
import com.veltara.sound.SoundPlayer;
import com.veltara.sound.LoadListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {
    private MainActivity activity;
    private SoundPlayer player;
    private AudioManager audioManager;
    private AssetFileDescriptor first;
    private AssetFileDescriptor second;

    @Before
    public void setUp() throws IOException {
        activity = Driver.start();
        // This player is built separately from the activity's own audioController.
        player = new SoundPlayer(activity);
        audioManager = activity.getSystemService(AudioManager.class);
        first = activity.getAssets().openFd("sounds/en/1.mp3");
        second = activity.getAssets().openFd("sounds/en/2.mp3");
    }

    private void write(AssetFileDescriptor clip) throws AppException {
        player.loadAndPlay(clip.getFileDescriptor(), clip.getStartOffset(), clip.getLength());
    }

    private int read(AssetFileDescriptor clip) throws AppException {
        return player.load(clip.getFileDescriptor(), clip.getStartOffset(), clip.getLength());
    }

    private int musicVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void loadAndPlayPlaysOnceLoadedAndACachedSliceAtOnce() throws AppException {
        write(first);
        // Nothing plays until the load completes.
        assertTrue(Driver.played(player).isEmpty());
        Driver.idle();
        assertEquals(1, Driver.played(player).size());

        // The second call on the same slice plays at once, with no idle, and reuses the same sound
        // id.
        write(first);
        List<Integer> played = Driver.played(player);
        assertEquals(2, played.size());
        assertEquals(played.get(0), played.get(1));
    }

    @Test
    public void aDifferentLoadWhileOneIsPendingIsRefused() throws AppException {
        int id = read(first);
        // The same clip while its load is pending gives back the pending id.
        assertEquals("a repeat joins the pending load", id, read(first));
        try {
            // A different clip while one is pending throws AppException.
            read(second);
            fail("load must refuse a second load");
        } catch (AppException expected) {
        }
        // loadAndPlay of the other clip does not throw, but it is dropped: nothing plays after
        // idle, and only the first clip is loaded.
        write(second);
        Driver.idle();
        assertTrue("load loads without playing and loadAndPlay was dropped", Driver.played(player).isEmpty());
        assertTrue(player.isLoaded(id));
    }

    @Test
    public void loadCompletionIsAnnouncedForThePendingIdOnly() throws AppException {
        final List<Integer> heard = new ArrayList<>();
        player.addListener(new LoadListener() {
            @Override
            public void onLoaded(int soundId) {
                heard.add(soundId);
            }
        });
        int id = read(first);
        Driver.idle(); // the trial-expired clip of start() completes too
        // The listener hears only the id returned by read, not the other completion.
        assertEquals(Collections.singletonList(id), heard);
    }

    @Test
    public void focusLossGivesTheStreamVolumeBackAndDuckingLowersThePlayer() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Sets the user's level to 5 so the test can check that it comes back.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        player.setOverride(true);
        player.start();
        // Takes the focus listener from the last focus request, the one made by start().
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        assertEquals(max, musicVolume());

        // Both full and transient loss put the stream back at 5, and gain raises it to the maximum
        // again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(5, musicVolume());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(max, musicVolume());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(5, musicVolume());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);

        player.setVolume(0.7f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking lowers the player from 0.7 to 0.2 here, and gain restores 0.7.
        assertEquals(0.2f, player.getVolume(), 0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(0.7f, player.getVolume(), 0f);
    }

    @Test
    public void overrideRaisesTheStreamOnceAndGivesTheUserLevelBack() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        player.start();
        player.setOverride(true);
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), musicVolume());
        // A repeat setOverride(true) must not take the raised level as the user's level, because
        // turning override off still gives back 4.
        player.setOverride(true);
        player.setOverride(false);
        assertEquals(4, musicVolume());
    }
}
