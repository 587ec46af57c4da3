/*
 * Checks the history strip on the button screen as phrases are added to the model's history. After
 * each addition the newest step is shown. The arrows step between older and newer entries and hide
 * at either end. The star follows and toggles the favourite, and a tap on the text plays the clip.
 */
package com.veltara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltara.data.Phrase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    private MainActivity activity;

    /**
     * Advances the main looper's clock by one second before reading, so that text posted for later
     * is already in place.
     */
    private String shown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the slide ends
        return ((TextView) activity.findViewById(R.id.swearButtonTab_historyText)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void stripShowsTheNewestStepsWithArrowsStarsAndReplays() {
        activity = Driver.start();
        // A star set elsewhere while the history is still empty.
        activity.settings.addFavorite(new Phrase(2, 1));

        // The first entry makes the strip appear.
        activity.settings.addToHistory(new Phrase(1, 1));
        assertEquals(View.VISIBLE, visibility(R.id.swearButtonTab_history));
        assertEquals("Oh dear", shown());
        activity.settings.addToHistory(new Phrase(2, 1));
        activity.settings.addToHistory(new Phrase(3, 2));
        // With phrases 1, 2 and 3 added, the newest one, 3 (Bother), is shown, so the left arrow
        // toward newer entries is hidden.
        assertEquals("Bother", shown());
        assertEquals(View.INVISIBLE, visibility(R.id.swearButtonTab_historyLeft));
        assertEquals(View.VISIBLE, visibility(R.id.swearButtonTab_historyRight));

        // Right steps toward older entries. First comes 2, Goodness me, whose star is filled by
        // the earlier favourite. Then comes 1, Oh dear, the oldest, where the right arrow hides.
        Driver.click(activity.findViewById(R.id.swearButtonTab_historyRight));
        assertEquals("Goodness me", shown());
        ImageView star = activity.findViewById(R.id.swearButtonTab_historyStar);
        assertEquals(R.drawable.ic_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, visibility(R.id.swearButtonTab_historyLeft));
        Driver.click(activity.findViewById(R.id.swearButtonTab_historyRight));
        assertEquals("Oh dear", shown());
        assertEquals(View.INVISIBLE, visibility(R.id.swearButtonTab_historyRight));
        Driver.click(activity.findViewById(R.id.swearButtonTab_historyLeft));
        assertEquals("Goodness me", shown());

        // Tapping the filled star removes phrase 2, the only favourite, and greys the star.
        Driver.click(star);
        assertTrue(activity.settings.getFavorites().isEmpty());
        assertEquals(R.drawable.ic_star_gray, shadowOf(star.getDrawable()).getCreatedFromResId());

        Driver.click(activity.findViewById(R.id.swearButtonTab_historyTextWrapper));
        assertEquals(1, Driver.played(activity.audioController).size());

        // A new entry moves the strip back to the newest step.
        activity.settings.addToHistory(new Phrase(4, 2));
        assertEquals("Drat", shown());
        assertEquals(View.INVISIBLE, visibility(R.id.swearButtonTab_historyLeft));
    }
}
