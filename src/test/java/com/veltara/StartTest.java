/*
 * Starts the app and checks the seeded data, the button screen shown first, and that each tab on
 * the bar leads to its screen. Tapping the flag opens the language list in place of the button
 * screen.
 */
package com.veltara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the README's start command runs this test alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheButtonScreenAndTheBarReachesEveryScreen() {
        MainActivity activity = Driver.start();

        // First start: the shipped database was copied and seeded with the device's language.
        assertEquals(3, activity.settings.getLanguages().size());
        assertEquals("en", activity.settings.getDescriptionLanguage().getCode());

        assertTrue(activity.findViewById(R.id.swearButtonTab_button).isShown());
        assertTrue(activity.findViewById(R.id.swearButtonTab_slider).isShown());
        assertTrue(activity.findViewById(R.id.swearButtonTab_starFilter).isShown());
        // The history strip is there, hidden while the history is empty.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.swearButtonTab_history).getVisibility());
        ImageView flag = activity.findViewById(R.id.imageView_swearLanguageIcon);
        assertTrue(flag.isShown());
        // The flag is drawn from flag_en, matching the "en" description language.
        assertEquals(R.drawable.flag_en, shadowOf(flag.getDrawable()).getCreatedFromResId());

        // Each pair is a bar tab and a view that shows only on that tab's screen. The last pair
        // returns to the button screen before the flag is tapped.
        int[][] barToScreen = {
                { R.id.main_categoriesTab, R.id.categoriesTab_list },
                { R.id.main_favoritesTab, R.id.favoritesTab_info },
                { R.id.main_historyTab, R.id.historyTab_info },
                { R.id.main_settingsTab, R.id.settingsTab_aboutButton },
                { R.id.main_buttonTab, R.id.swearButtonTab_button } };
        for (int[] pair : barToScreen) {
            activity.findViewById(pair[0]).performClick();
            assertTrue(activity.findViewById(pair[1]).isShown());
            // The history strip stays in the view hierarchy whichever tab is shown.
            assertNotNull(activity.findViewById(R.id.swearButtonTab_history));
        }
        flag.performClick();
        assertTrue(activity.findViewById(R.id.languageTab_list).isShown());
        // The language list takes the place of the button screen.
        assertTrue(!activity.findViewById(R.id.swearButtonTab_button).isShown());
    }
}
