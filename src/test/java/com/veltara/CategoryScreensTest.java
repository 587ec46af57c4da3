/*
 * Drives the categories screen and the one-category screen through the running activity. The first
 * test narrows the level range on the categories slider and checks that categories without phrases
 * in range drop out while the counts follow. It then opens a category and checks that the category
 * takes over that range. The second test shows one category's phrases in the description and sound
 * languages, then plays, records and stars a phrase. Finally it moves the category's range to one
 * without phrases and checks that the range reaches the categories screen.
 */
package com.veltara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.veltara.data.Phrase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {
    @Test
    public void categoriesFollowTheRangeAndSkipEmptyOnesAndATapOpensOne() {
        MainActivity activity = Driver.start();
        Driver.click(activity.findViewById(R.id.main_categoriesTab));
        ListView list = activity.findViewById(R.id.categoriesTab_list);
        // With the full range 1..5 every category has phrases, 4, 4 and 3 of them.
        assertEquals(Arrays.asList("Everyday", "Exclamations", "Grand"), Driver.rows(list, R.id.listGroup_text));
        assertEquals(Arrays.asList("(4)", "(4)", "(3)"), Driver.rows(list, R.id.listGroup_count));

        CustomSlider slider = activity.findViewById(R.id.categoriesTab_slider);
        Driver.drag(slider, 1, 3);
        // Moving the lower thumb to 3 drops Everyday. Moving it on to 5 leaves only Grand, with
        // two phrases at that level.
        assertEquals(Arrays.asList("Exclamations", "Grand"), Driver.rows(list, R.id.listGroup_text));
        Driver.drag(slider, 3, 5);
        assertEquals(Collections.singletonList("Grand"), Driver.rows(list, R.id.listGroup_text));
        assertEquals(Collections.singletonList("(2)"), Driver.rows(list, R.id.listGroup_count));
        // These three drags end at the range 2..2, where Everyday alone has phrases, two of them.
        Driver.drag(slider, 5, 1);
        Driver.drag(slider, 5, 2);
        Driver.drag(slider, 1, 2);
        assertEquals(Collections.singletonList("Everyday"), Driver.rows(list, R.id.listGroup_text));
        assertEquals(Collections.singletonList("(2)"), Driver.rows(list, R.id.listGroup_count));

        // Tapping a category opens it with the categories' range of 2..2, listing its two level-2
        // phrases.
        Driver.click(list.getChildAt(0));
        ListView phrases = activity.findViewById(R.id.oneCategoryTab_list);
        assertTrue(phrases.isShown());
        assertEquals(Arrays.asList("Bother", "Drat"), Driver.rows(phrases, R.id.listItem_text));
        CustomSlider range = activity.findViewById(R.id.oneCategoryTab_slider);
        assertEquals(2, range.getMinPosition());
        assertEquals(2, range.getMaxPosition());
    }

    @Test
    public void oneCategoryShowsItsPhrasesInBothLanguagesWithStarsAndHandsItsRangeBack() {
        MainActivity activity = Driver.start();
        activity.settings.setLanguage(activity.settings.getLanguages().get(1)); // German sounds
        Driver.click(activity.findViewById(R.id.main_categoriesTab));
        ListView categories = activity.findViewById(R.id.categoriesTab_list);
        // With German sounds, Grand counts 1 instead of 3.
        assertEquals(Arrays.asList("(4)", "(4)", "(1)"), Driver.rows(categories, R.id.listGroup_count));
        Driver.click(Driver.row(categories, R.id.listGroup_text, "Exclamations"));

        ListView list = activity.findViewById(R.id.oneCategoryTab_list);
        assertEquals(Arrays.asList("Blast it all", "Thunder and lightning", "Fiddlesticks", "Confound it"),
                Driver.rows(list, R.id.listItem_text));
        // The second column shows each phrase in the sound language; the second row shows ???.
        assertEquals(Arrays.asList("Potz Blitz", "???", "Papperlapapp", "Verflixt und zugenäht"),
                Driver.rows(list, R.id.listItem_soundText));
        // The severity colour is colors[level - 1]: the first row is level 4, so its colour is
        // colors[3].
        int[] colors = activity.getResources().getIntArray(R.array.list_colors);
        ColorDrawable level4 = (ColorDrawable) list.getChildAt(0).findViewById(R.id.listItem_severity).getBackground();
        assertEquals(colors[3], level4.getColor());

        // A tap plays the clip and records it; the star makes it a favourite everywhere.
        View fiddlesticks = Driver.row(list, R.id.listItem_text, "Fiddlesticks");
        // Tapping the text plays one clip and puts phrase 5 at the head of the history.
        Driver.click(fiddlesticks.findViewById(R.id.listItem_textWrapper));
        assertEquals(1, Driver.played(activity.audioController).size());
        assertEquals(5, activity.settings.getHistoryPhrase(0).getId());
        // The star marks phrase 5 as a favourite, and the favourites list then holds one row.
        Driver.click(fiddlesticks.findViewById(R.id.listItem_star));
        assertTrue(activity.settings.isFavorite(new Phrase(5, 3)));
        ImageView star = Driver.row(list, R.id.listItem_text, "Fiddlesticks").findViewById(R.id.listItem_star);
        assertEquals(R.drawable.ic_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(1, ((ListView) activity.findViewById(R.id.favoritesTab_list)).getAdapter().getCount());

        CustomSlider range = activity.findViewById(R.id.oneCategoryTab_slider);
        // Moving the lower thumb from 1 to 5 leaves 5..5, where this category has no phrases. The
        // list gives way to the info view, the categories slider takes a minimum of 5 and the
        // categories list empties.
        Driver.drag(range, 1, 5);
        assertFalse(list.isShown());
        assertTrue(activity.findViewById(R.id.oneCategoryTab_info).isShown());
        assertEquals(5, ((CustomSlider) activity.findViewById(R.id.categoriesTab_slider)).getMinPosition());
        assertEquals(0, categories.getAdapter().getCount());
    }
}
