/*
 * Checks that the flag on the button screen opens the language list, which shows each language
 * with its flag and the current one in bold. It then checks that choosing a language saves it,
 * updates the flag, returns to the previous screen and reaches the other screens.
 */
package com.veltara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltara.data.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LanguageTabTest {
    @Test
    public void theFlagOpensTheLanguagesAndAChoiceIsSavedShownAndFollowed() {
        MainActivity activity = Driver.start();
        // Visiting the categories and coming back makes the button screen, reached by a tap, the
        // one shown just before the flag is tapped.
        Driver.click(activity.findViewById(R.id.main_categoriesTab));
        Driver.click(activity.findViewById(R.id.main_buttonTab));
        ImageView flag = activity.findViewById(R.id.imageView_swearLanguageIcon);
        Driver.click(flag);

        ListView list = activity.findViewById(R.id.languageTab_list);
        assertTrue(list.isShown());
        assertEquals(Arrays.asList("English", "Deutsch", "Español"), Driver.rows(list, R.id.language_text));
        ImageView germanFlag = list.getChildAt(1).findViewById(R.id.language_image);
        assertEquals(R.drawable.flag_de, shadowOf(germanFlag.getDrawable()).getCreatedFromResId());
        Typeface english = ((TextView) list.getChildAt(0).findViewById(R.id.language_text)).getTypeface();
        assertEquals(Typeface.BOLD, english.getStyle());
        // Only the current language gets a bold typeface; the other rows have no typeface set.
        assertNull(((TextView) list.getChildAt(1).findViewById(R.id.language_text)).getTypeface());

        // Choosing row 1, Deutsch, makes German the sound language.
        shadowOf(list).performItemClick(1);
        Driver.idle();
        assertEquals("de", activity.settings.getLanguage().getCode());
        assertEquals(R.drawable.flag_de, shadowOf(flag.getDrawable()).getCreatedFromResId());
        assertTrue("back to the screen shown before", activity.findViewById(R.id.swearButtonTab_button).isShown());
        assertFalse(list.isShown());

        // The other screens follow: the button has loaded a German clip, and German has sounds
        // for one phrase of the last category only.
        Object playback = ReflectionHelpers.getField(activity.getFragmentAt(0), "playback");
        // The button screen's private playback object is asked for its language by reflection.
        assertEquals("de", ReflectionHelpers.<Language>callInstanceMethod(playback, "getLanguage").getCode());
        Driver.click(activity.findViewById(R.id.main_categoriesTab));
        ListView categories = activity.findViewById(R.id.categoriesTab_list);
        // With German, the last category's count drops to 1.
        assertEquals(Arrays.asList("(4)", "(4)", "(1)"), Driver.rows(categories, R.id.listGroup_count));
    }
}
