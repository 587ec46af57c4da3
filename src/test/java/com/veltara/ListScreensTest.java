/*
 * Drives the favourites and history screens of a started MainActivity with clicks, and checks that
 * each list follows changes made to activity.settings from outside the screen. Rows are read
 * through their listItem_text views. Tapping a row's text wrapper plays that phrase, and tapping
 * its star toggles it as a favourite. The info text and the clear button show whether a list is
 * empty.
 */
package com.veltara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import com.veltara.data.Phrase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    @Test
    public void favouritesFollowStarsSetElsewherePlayAndLoseTheirStar() {
        MainActivity activity = Driver.start();
        Driver.click(activity.findViewById(R.id.main_favoritesTab));
        ListView list = activity.findViewById(R.id.favoritesTab_list);
        // The favourites tab opens with no favourites, so its info text is what shows.
        assertTrue(activity.findViewById(R.id.favoritesTab_info).isShown());

        activity.settings.addFavorite(new Phrase(1, 1));
        activity.settings.addFavorite(new Phrase(9, 5));
        // The favourites go straight into settings rather than through the list, and rows are read
        // only after Driver.idle(), so the screen must pick up changes made elsewhere.
        Driver.idle();
        assertFalse(activity.findViewById(R.id.favoritesTab_info).isShown());
        // The level-5 phrase (id 9) is listed above the level-1 phrase (id 1), so row 1 holds id
        // 1.
        assertEquals(Arrays.asList("Great balls of fire", "Oh dear"), Driver.rows(list, R.id.listItem_text));

        Driver.click(list.getChildAt(1).findViewById(R.id.listItem_textWrapper));
        // Playing a row also records it, so the newest history entry is id 1, the second row.
        assertEquals(1, Driver.played(activity.audioController).size());
        assertEquals(1, activity.settings.getHistoryPhrase(0).getId());

        // Unstarring drops the row at once, so the other phrase moves up to row 0, and the next
        // click on row 0 unstars that one.
        Driver.click(list.getChildAt(0).findViewById(R.id.listItem_star));
        assertEquals(Collections.singletonList("Oh dear"), Driver.rows(list, R.id.listItem_text));
        Driver.click(list.getChildAt(0).findViewById(R.id.listItem_star));
        assertTrue(activity.settings.getFavorites().isEmpty());
        assertTrue(activity.findViewById(R.id.favoritesTab_info).isShown());
    }

    @Test
    public void historyListsNewestFirstReplaysTogglesStarsAndClears() {
        MainActivity activity = Driver.start();
        Driver.click(activity.findViewById(R.id.main_historyTab));
        // Clear stays disabled while the history is empty.
        assertFalse(activity.findViewById(R.id.historyTab_clearButton).isEnabled());
        activity.settings.addToHistory(new Phrase(3, 2));
        activity.settings.addToHistory(new Phrase(6, 3));
        Driver.idle();
        ListView list = activity.findViewById(R.id.historyTab_list);
        // Newest first: id 6 was added last and is row 0, and id 3 is row 1.
        assertEquals(Arrays.asList("Confound it", "Bother"), Driver.rows(list, R.id.listItem_text));

        Driver.click(list.getChildAt(1).findViewById(R.id.listItem_textWrapper));
        assertEquals(1, Driver.played(activity.audioController).size());
        assertEquals("a replay adds no entry", 2, activity.settings.getHistoryCount());

        Driver.click(list.getChildAt(1).findViewById(R.id.listItem_star));
        assertTrue(activity.settings.isFavorite(new Phrase(3, 2)));
        // The star view is fetched again after the click, and while the phrase is a favourite it
        // is drawn from R.drawable.ic_star.
        ImageView star = list.getChildAt(1).findViewById(R.id.listItem_star);
        assertEquals(R.drawable.ic_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        Driver.click(list.getChildAt(1).findViewById(R.id.listItem_star));
        assertFalse(activity.settings.isFavorite(new Phrase(3, 2)));

        Driver.click(activity.findViewById(R.id.historyTab_clearButton));
        assertEquals(0, activity.settings.getHistoryCount());
        // Clearing hides the list, shows the info text and disables clear again.
        assertFalse(list.isShown());
        assertTrue(activity.findViewById(R.id.historyTab_info).isShown());
        assertFalse(activity.findViewById(R.id.historyTab_clearButton).isEnabled());
    }
}
