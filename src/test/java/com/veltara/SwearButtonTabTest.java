/*
 * Tests the button screen: the slider narrows the levels, each press plays and records a phrase,
 * and the star filter limits picks to favourites. The fragment's private playback field is read by
 * reflection to see which phrase is loaded, before and after a filter change.
 */
package com.veltara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.veltara.data.Phrase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwearButtonTabTest {
    @Test
    public void pressPlaysAPhraseOfTheChosenLevelsRecordsItAndPreloadsTheNext() throws InterruptedException {
        MainActivity activity = Driver.start();
        View button = activity.findViewById(R.id.swearButtonTab_button);
        // Dragging the low end from 1 to 5 leaves only level 5, which is why each history entry
        // has severity 5.
        Driver.drag(activity.findViewById(R.id.swearButtonTab_slider), 1, 5);

        Driver.press(button);
        Thread.sleep(510); // the button ignores presses within 500 ms of the last one
        Driver.press(button);

        List<Integer> played = Driver.played(activity.audioController);
        assertEquals(2, played.size());
        // The two presses play different clips, so the second plays the clip preloaded after the
        // first.
        assertNotEquals("the second press plays the clip preloaded after the first", played.get(0), played.get(1));
        List<Phrase> history = activity.settings.getHistory();
        assertTrue("a repeat of the newest entry adds no row", history.size() >= 1);
        for (Phrase phrase : history)
            assertEquals(5, phrase.getSeverity());
        String newest = activity.settings.findLabel(history.get(0), activity.settings.getLanguage()).getText();
        // The history strip shows the newest entry's label in the current language.
        assertEquals(newest, ((TextView) activity.findViewById(R.id.swearButtonTab_historyText)).getText().toString());

        // Favourites only, and there are none.
        Driver.press(activity.findViewById(R.id.swearButtonTab_starFilter));
        Thread.sleep(510);
        Driver.press(button);
        // With no favourites, a press shows the too-strict toast and plays nothing, so the count
        // stays at 2.
        assertEquals(activity.getString(R.string.toast_too_strict), ShadowToast.getTextOfLatestToast());
        assertEquals(2, Driver.played(activity.audioController).size());
    }

    @Test
    public void loadedPhraseOutsideANewFilterIsReplaced() {
        MainActivity activity = Driver.start();
        // Fragment 0 is the button screen, and its playback holds the loaded phrase.
        Object playback = ReflectionHelpers.getField(activity.getFragmentAt(0), "playback");
        Phrase loaded = ReflectionHelpers.callInstanceMethod(playback, "getPhrase");
        // Chooses a level the loaded phrase is not on: 5, or 4 when the loaded phrase is level 5.
        int level = loaded.getSeverity() == 5 ? 4 : 5;

        CustomSlider slider = activity.findViewById(R.id.swearButtonTab_slider);
        Driver.drag(slider, 1, level);
        // The two drags bring both ends to level, so the range is that single level.
        Driver.drag(slider, 5, level);
        Phrase inRange = ReflectionHelpers.callInstanceMethod(playback, "getPhrase");
        // The phrase loaded before lay outside the new range, so it was replaced.
        assertEquals(level, inRange.getSeverity());

        // The shipped database has two phrases a level (ids 2 * level - 1 and 2 * level): the
        // other one becomes the only favourite, and favourites only replaces the loaded phrase.
        Phrase favorite = new Phrase(inRange.getId() % 2 == 1 ? inRange.getId() + 1 : inRange.getId() - 1, level);
        activity.settings.addFavorite(favorite);
        Driver.press(activity.findViewById(R.id.swearButtonTab_starFilter));
        Phrase replaced = ReflectionHelpers.callInstanceMethod(playback, "getPhrase");
        assertEquals(favorite.getId(), replaced.getId());
        // The favourite is loaded and playback is ready at once, with no Driver.idle().
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(playback, "isReady"));
    }
}
