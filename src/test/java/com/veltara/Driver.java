package com.veltara;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app under Robolectric as a user would: starts MainActivity, touches views and lets
 * the main looper run what the app posted.
 */
final class Driver {
    private Driver() {
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A press and release in the middle of the view. */
    static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        idle();
    }

    /**
     * Draws the slider once, as the screen does before a finger reaches it, then drags a thumb
     * from one position to another along a horizontal slider.
     */
    static void drag(CustomSlider slider, int from, int to) {
        slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888)));
        float step = (slider.getWidth() - 2f * slider.getPadding()) / (slider.getNumberOfPositions() - 1);
        float y = slider.getHeight() / 2f;
        touch(slider, MotionEvent.ACTION_DOWN, slider.getPadding() + (from - 1) * step, y);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getPadding() + (to - 1) * step, y);
        touch(slider, MotionEvent.ACTION_UP, slider.getPadding() + (to - 1) * step, y);
        idle();
    }

    /** The sound ids that the player's SoundPool has played, in order. */
    static List<Integer> played(AudioController player) {
        SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
        List<ShadowSoundPool.Playback> playbacks = ReflectionHelpers.getField(Shadow.extract(pool), "playedSounds");
        List<Integer> ids = new ArrayList<>();
        for (ShadowSoundPool.Playback playback : playbacks)
            ids.add(playback.soundId);
        return ids;
    }
}
