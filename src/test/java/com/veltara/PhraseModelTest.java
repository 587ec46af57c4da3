/*
 * Checks PhraseModel against the shipped database through the application context. The tests cover
 * random picks bounded by level, favourites and language, a repeated reload, the order of
 * favourites, and the cap on history. open() reloads the model before any query, and close()
 * closes it after each test.
 */
package com.veltara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veltara.data.CategoryId;
import com.veltara.data.Language;
import com.veltara.data.Phrase;
import com.veltara.data.PhraseModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PhraseModelTest {
    private PhraseModel model;
    private Language english;
    private Language spanish;

    @Before
    public void open() {
        model = new PhraseModel(RuntimeEnvironment.getApplication());
        model.reload();
        english = model.getLanguages().get(0);
        // Index 0 is used as English and index 2 as Spanish.
        spanish = model.getLanguages().get(2);
    }

    @After
    public void close() {
        model.close();
    }

    /**
     * Gathers the ids from 200 draws so that each eligible phrase shows up in practice. A null
     * pick adds null to the set, so a filter that nothing matches yields a set holding only null.
     */
    private Set<Integer> picks(boolean favorites, int from, int to, Language language) {
        Set<Integer> ids = new HashSet<>();
        for (int draw = 0; draw < 200; draw++) {
            Phrase phrase = model.pickRandomPhrase(favorites, from, to, language);
            ids.add(phrase == null ? null : phrase.getId());
        }
        return ids;
    }

    @Test
    public void randomPickKeepsToLevelsFavouritesAndLanguage() {
        // Levels 2 to 3 yield ids 3, 4, 5 and 6, so both from and to are included.
        assertEquals("both bounds count", new HashSet<>(Arrays.asList(3, 4, 5, 6)), picks(false, 2, 3, english));
        // Across all levels Spanish yields only ids 1, 3, 5 and 9, so phrases without a Spanish
        // sound are never drawn.
        assertEquals("Spanish sounds only", new HashSet<>(Arrays.asList(1, 3, 5, 9)), picks(false, 1, 5, spanish));
        // Neither level-4 phrase is among the Spanish ids, so the pick is null instead of falling
        // back to another level.
        assertNull(model.pickRandomPhrase(false, 4, 4, spanish));

        model.addFavorite(new Phrase(4, 2));
        model.addFavorite(new Phrase(9, 5));
        assertEquals(new HashSet<>(Arrays.asList(4, 9)), picks(true, 1, 5, english));
        // Id 4 is a favourite but is not among the Spanish ids, so only 9 remains.
        assertEquals(new HashSet<>(Arrays.asList(9)), picks(true, 1, 5, spanish));
        // No favourite lies in levels 3 to 4, so favourites only yields null.
        assertNull(model.pickRandomPhrase(true, 3, 4, english));
    }

    @Test
    public void aSecondReloadListsEachCategoryAndPhraseOnce() {
        CategoryId first = model.getCategoryIds().get(0);
        List<Phrase> phrases = model.getPhrasesInCategory(first);
        int categories = model.getCategoryIds().size();
        // A second reload must not append to the categories and phrases already loaded.
        model.reload();
        assertEquals(categories, model.getCategoryIds().size());
        assertEquals(phrases.size(), model.getPhrasesInCategory(first).size());
    }

    @Test
    public void favouritesAreListedByLevelHighestFirst() {
        model.addFavorite(new Phrase(3, 2));
        model.addFavorite(new Phrase(10, 5));
        model.addFavorite(new Phrase(1, 1));
        // Id 10 is added twice but listed once, and the order is severity 5, 2, 1 whatever the
        // order of insertion.
        model.addFavorite(new Phrase(10, 5));
        List<Phrase> favorites = model.getFavorites();
        assertEquals(3, favorites.size());
        assertEquals(Arrays.asList(5, 2, 1), Arrays.asList(favorites.get(0).getSeverity(),
                favorites.get(1).getSeverity(), favorites.get(2).getSeverity()));
    }

    @Test
    public void historyKeepsFiftyEntriesAndSkipsARepeatOfTheNewest() {
        model.addToHistory(new Phrase(1, 1));
        // Repeating the newest entry adds nothing.
        model.addToHistory(new Phrase(1, 1));
        assertEquals(1, model.getHistoryCount());

        // Ids alternate 2, 3, 2, 3, so no add repeats the newest. These 50 plus the earlier entry
        // make 51, so the first entry (id 1) is dropped. Entry 49 is odd and newest (id 3), and
        // entry 0 is the oldest kept (id 2).
        for (int entry = 0; entry < 50; entry++)
            model.addToHistory(new Phrase(entry % 2 == 0 ? 2 : 3, 1));
        assertEquals(50, model.getHistoryCount());
        assertEquals(3, model.getHistoryPhrase(0).getId());
        assertEquals("the oldest entry went", 2, model.getHistoryPhrase(49).getId());
        // An index past the last entry gives null.
        assertTrue(model.getHistoryPhrase(50) == null);
    }
}
