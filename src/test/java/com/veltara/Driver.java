package com.veltara;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
     * Drags a thumb of a horizontal slider from one position to another, drawing a frame before
     * the finger lands and after each move, as the screen does.
     */
    static void drag(CustomSlider slider, int from, int to) {
        Canvas frame = new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888));
        slider.draw(frame);
        float step = (slider.getWidth() - 2f * slider.getPadding()) / (slider.getNumberOfPositions() - 1);
        float y = slider.getHeight() / 2f;
        touch(slider, MotionEvent.ACTION_DOWN, slider.getPadding() + (from - 1) * step, y);
        slider.draw(frame);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getPadding() + (to - 1) * step, y);
        slider.draw(frame);
        touch(slider, MotionEvent.ACTION_UP, slider.getPadding() + (to - 1) * step, y);
        idle();
    }

    /** Clicks a view and lets the app run what the click started. */
    static void click(View view) {
        view.performClick();
        idle();
    }

    /** The texts of one view in each row that a list shows. */
    static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int index = 0; index < list.getChildCount(); index++)
            texts.add(((TextView) list.getChildAt(index).findViewById(textId)).getText().toString());
        return texts;
    }

    /** The row of a list whose view textId shows text. */
    static View row(ListView list, int textId, String text) {
        return list.getChildAt(rows(list, textId).indexOf(text));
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
