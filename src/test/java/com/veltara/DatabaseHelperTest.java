/*
 * Checks how the database is set up on the device. One test plants an older copy of the bundled
 * database, marked as version 1 and holding user changes. It then starts the app and checks three
 * things: the bundled label text returns, the settings, favourites and history are kept, and the
 * file reports version 2. The other two tests check which description language a first start takes
 * from the device locale.
 */
package com.veltara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.veltara.data.Language;
import com.veltara.data.Phrase;
import com.veltara.data.PhraseModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /**
     * The default locale is global to the JVM, so it is saved here and put back after each test
     * that changes it.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void aHigherDatabaseVersionCopiesTheNewFileAndKeepsTheUsersData() throws IOException {
        // The device holds version 1 of the database, in which the user made changes.
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("Database.sqlite");
        // The databases directory may not exist before the app has opened any database.
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open("Database.sqlite"); OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        SQLiteDatabase old = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("UPDATE label SET text = 'Old text' WHERE phrase_id = 1 AND lang_id = 1");
        old.execSQL("UPDATE user_settings SET value = '2' WHERE field IN ('language', 'descriptionLanguage')");
        old.execSQL("UPDATE user_settings SET value = '30' WHERE field = 'volume'");
        old.execSQL("INSERT INTO favorites (phrase_id) VALUES (4), (9)");
        old.execSQL("INSERT INTO history (phrase_id, position) VALUES (6, 1), (3, 2)");
        old.setVersion(1);
        old.close();

        PhraseModel model = Driver.start().settings;
        Language english = model.getLanguages().get(0);
        // The label changed to 'Old text' comes back as the bundled "Oh dear", so label rows come
        // from the new file.
        assertEquals("Oh dear", model.findLabel(new Phrase(1, 1), english).getText());
        assertEquals("de", model.getLanguage().getCode());
        assertEquals("de", model.getDescriptionLanguage().getCode());
        // The stored volume of 30 reads back as 0.3.
        assertEquals(0.3f, model.getVolume(), 0f);
        // Favourites inserted as 4 then 9 come back as 9, 4. History rows at positions 1 and 2,
        // holding phrases 6 and 3, come back as 3, 6.
        assertEquals(Arrays.asList(9, 4), ids(model.getFavorites()));
        assertEquals(Arrays.asList(3, 6), ids(model.getHistory()));
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, upgraded.getVersion());
        upgraded.close();
    }

    @Test
    public void firstStartTakesTheDescriptionLanguageFromTheDevice() {
        Locale.setDefault(Locale.GERMAN);
        assertEquals("de", Driver.start().settings.getDescriptionLanguage().getCode());
    }

    @Test
    public void firstStartFallsBackToEnglishForALanguageWithoutSounds() {
        Locale.setDefault(Locale.FRENCH);
        // French is not among the app's languages, so English is used.
        assertEquals("en", Driver.start().settings.getDescriptionLanguage().getCode());
    }

    private static List<Integer> ids(List<Phrase> phrases) {
        Integer[] ids = new Integer[phrases.size()];
        for (int index = 0; index < ids.length; index++)
            ids[index] = phrases.get(index).getId();
        return Arrays.asList(ids);
    }
}
