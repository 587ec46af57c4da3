/*
 * Serves phrase data and user state from the app's SQLite database and tells registered
 * StateListeners about changes. Phrases, categories, their labels and sounds, and phrase-category
 * links are read by reload() into an in-memory graph of PhraseNode and CategoryNode objects, which
 * the find and filter methods search. Favorites, history and user settings are instead queried and
 * written on the database at each call. The constructor calls open(), which runs
 * DatabaseHelper.initialize() with this object as callback so seed or migrate can run, and then
 * keeps the helper's writable database. The graph stays empty until reload() is called after
 * open().
 */
package com.veltara.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.veltara.error.AppRuntimeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PhraseModel extends EventSource implements DatabaseHelper.DatabaseCallback
{
    /**
     * True only while database holds a connection from helper; open() and close() check it, so
     * repeated calls do nothing.
     */
    private boolean opened;

    private DatabaseHelper helper;
    private SQLiteDatabase database = null;
    private Context context;
    private Random random = new Random();

    private List<Language> languages = new ArrayList<>();
    private List<PhraseNode> phrases = new ArrayList<>();
    private List<CategoryNode> categories = new ArrayList<>();

    /**
     * One phrase_category row, used only inside reload() to attach phrase nodes to category nodes.
     */
    private static class PhraseCategoryLink
    {
        int categoryId;
        int phraseId;

        public PhraseCategoryLink(int categoryId, int phraseId)
        {
            this.categoryId = categoryId;
            this.phraseId = phraseId;
        }

        int getCategoryId()
        {
            return categoryId;
        }

        int getPhraseId()
        {
            return phraseId;
        }
    }

    /**
     * A phrase with its labels and sounds in every language; the same node object can sit in
     * several categories.
     */
    private static class PhraseNode
    {
        Phrase phrase;
        ArrayList<Label> labels = new ArrayList<>();
        ArrayList<AudioClip> sounds = new ArrayList<>();
    }

    /**
     * A category with its labels and linked phrase nodes; category is null for unused id slots
     * until reload() drops those nodes.
     */
    private static class CategoryNode
    {
        CategoryId category;
        ArrayList<CategoryLabel> labels = new ArrayList<>();
        ArrayList<PhraseNode> phrases = new ArrayList<>();
    }

    public PhraseModel(Context context)
    {
        Log.d("DB", "Model.Model()");
        this.context = context;
        opened = false;
        random = new Random();
        open();
    }

    /**
     * Uses the English locale so %d writes ASCII digits into SQL whatever the device locale.
     */
    private static String format(String format, Object... arguments)
    {
        return String.format(Locale.ENGLISH, format, arguments);
    }

    private List<Language> loadLanguages()
    {
        List<Language> result = new ArrayList<>();
        // The join with sound plus DISTINCT keeps only languages that have at least one sound,
        // each listed once, in _id order.
        String query = format("SELECT DISTINCT lang.* FROM %s lang INNER JOIN %s sound ON lang._id = sound.lang_id ORDER BY lang._id", "language", "sound");
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext())
            result.add(new Language(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
        cursor.close();
        return result;
    }

    /**
     * Returns one node per id from 0 to MAX(_id), at the list index equal to the id, so reload()
     * can look nodes up by id. Ids absent from the table leave a node whose category is null: for
     * ids 1, 2 and 5 the list has six nodes, and slots 0, 3 and 4 stay empty.
     */
    private List<CategoryNode> loadCategories()
    {
        int max = 0;

        String queryMax = format("SELECT MAX(_id) FROM %s", "category");
        Cursor cursorMax = database.rawQuery(queryMax, null);
        if (cursorMax.moveToFirst())
            max = cursorMax.getInt(0);

        CategoryId[] categoryIds = new CategoryId[max + 1];
        cursorMax.close();

        String query = format("SELECT * FROM %s ORDER BY _id ASC", "category");
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext())
        {
            CategoryId categoryId = new CategoryId(cursor.getInt(0));
            categoryIds[categoryId.getValue()] = categoryId;
        }
        cursor.close();
        List<CategoryNode> result = new ArrayList<>();
        for (int index = 0; index < categoryIds.length; index++)
        {
            CategoryNode node = new CategoryNode();
            node.category = categoryIds[index];
            result.add(node);
        }
        return result;
    }

    private List<CategoryLabel> loadCategoryLabels()
    {
        List<CategoryLabel> result = new ArrayList<>();
        String query = format("SELECT * FROM %s ORDER BY _id ASC", "category_label");
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext())
            result.add(new CategoryLabel(cursor.getInt(1), cursor.getInt(2), cursor.getString(3)));
        cursor.close();
        return result;
    }

    private List<Label> loadLabels()
    {
        List<Label> result = new ArrayList<>();
        String query = format("SELECT * FROM %s ORDER BY _id ASC", "label");
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext())
            result.add(new Label(cursor.getInt(1), cursor.getInt(2), cursor.getString(3)));
        cursor.close();
        return result;
    }

    private List<PhraseCategoryLink> loadPhraseCategories()
    {
        List<PhraseCategoryLink> result = new ArrayList<>();
        String query = format("SELECT * FROM %s ORDER BY _id ASC", "phrase_category");
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext())
            result.add(new PhraseCategoryLink(cursor.getInt(1), cursor.getInt(2)));
        cursor.close();
        return result;
    }

    /**
     * Same id-indexed layout as loadCategories, built from the phrase table; slots for missing ids
     * hold a node with a null phrase.
     */
    private List<PhraseNode> loadPhrases()
    {
        int max = 0;

        String queryMax = format("SELECT MAX(_id) FROM %s", "phrase");
        Cursor cursorMax = database.rawQuery(queryMax, null);
        if (cursorMax.moveToFirst())
            max = cursorMax.getInt(0);

        Phrase[] phrases = new Phrase[max + 1];
        cursorMax.close();

        String query = format("SELECT * FROM %s ORDER BY _id ASC", "phrase");
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext())
        {
            Phrase phrase = new Phrase(cursor.getInt(0), cursor.getInt(1));
            phrases[phrase.getId()] = phrase;
        }
        cursor.close();

        List<PhraseNode> result = new ArrayList<>();
        for (int index = 0; index < phrases.length; index++)
        {
            PhraseNode node = new PhraseNode();
            node.phrase = phrases[index];
            result.add(node);
        }

        return result;
    }

    private List<AudioClip> loadSounds()
    {
        List<AudioClip> result = new ArrayList<>();
        String query = format("SELECT * FROM %s ORDER BY _id ASC", "sound");
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext())
            result.add(new AudioClip(cursor.getInt(1), cursor.getInt(2), cursor.getString(3)));
        cursor.close();
        return result;
    }

    /**
     * Searches the graph from the last reload(), matching the category and the language by id
     * value; returns null when either is absent.
     */
    public CategoryLabel findCategoryLabel(CategoryId categoryId, Language language)
    {
        for (CategoryNode categoryNode: categories)
        {
            if (categoryNode.category.getValue() != categoryId.getValue())
                continue;
            for (CategoryLabel label: categoryNode.labels)
                if (label.getLanguageId() == language.getId())
                    return label;
        }
        return null;
    }

    /**
     * Same search over phrase nodes, for the phrase's label in the given language.
     */
    public Label findLabel(Phrase phrase, Language language)
    {
        for (PhraseNode phraseNode: phrases)
        {
            if (phraseNode.phrase.getId() != phrase.getId())
                continue;
            for (Label label: phraseNode.labels)
                if (label.getLanguageId() == language.getId())
                    return label;
        }
        return null;
    }

    /**
     * Offset 0 is the newest entry, because rows are ordered by position descending; returns null
     * when the offset passes the end.
     */
    public Phrase getHistoryPhrase(int position)
    {
        Phrase phrase = null;
        String query = format("SELECT PH.* FROM %s PH, %s HI WHERE PH._id = HI.phrase_id ORDER BY position DESC LIMIT 1 OFFSET %d", "phrase", "history", position);
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst())
            phrase = new Phrase(cursor.getInt(0), cursor.getInt(1));
        cursor.close();
        return phrase;
    }

    /**
     * Both severity bounds are inclusive, so severityA 2 and severityB 4 accept 2, 3 and 4. A
     * phrase must also have a sound in targetLanguage and, when favorites is true, a favorites
     * row. Returns null when nothing matches, otherwise one match chosen uniformly by random.
     */
    public Phrase pickRandomPhrase(boolean favorites, int severityA, int severityB, Language targetLanguage)
    {
        ArrayList<Phrase> phrases = new ArrayList<>();
        for (PhraseNode phraseNode: this.phrases)
        {
            boolean severityMatch = phraseNode.phrase.getSeverity() >= severityA &&
                                        phraseNode.phrase.getSeverity() <= severityB;
            boolean favoritesMatch = !favorites || isFavorite(phraseNode.phrase);
            boolean languageMatch = false;

            for (AudioClip sound: phraseNode.sounds)
                if (sound.getLanguageId() == targetLanguage.getId())
                    languageMatch = true;

            if (severityMatch && favoritesMatch && languageMatch)
                phrases.add(phraseNode.phrase);
        }

        if (phrases.size() == 0)
            return null;

        return phrases.get(random.nextInt(phrases.size()));
    }

    /**
     * Reads the row whose field equals the enum constant's name and takes its value from the third
     * column; a missing row closes the cursor and throws AppRuntimeException.
     */
    public UserSetting getUserSetting(UserSetting.Setting setting)
    {
        UserSetting result = null;
        String query = format("SELECT * FROM %s WHERE field = ?", "user_settings");
        Cursor cursor = database.rawQuery(query, new String[] { setting.name() });
        if (cursor.moveToFirst())
            result = new UserSetting(cursor.getInt(0), setting, cursor.getString(2));
        else
        {
            cursor.close();
            throw new AppRuntimeException(format("User setting with field name %s was not found", setting.name()));
        }
        cursor.close();
        return result;
    }

    /**
     * A null id yields an empty list; phrases come in the severity-descending order set by
     * reload().
     */
    public List<Phrase> getPhrasesInCategory(CategoryId categoryId)
    {
        ArrayList<Phrase> result = new ArrayList<>();

        if (categoryId == null)
            return result;

        for (CategoryNode categoryNode: categories)
        {
            if (categoryNode.category.getValue() != categoryId.getValue())
                continue;
            // Links to a phrase id absent from the phrase table attach a node with no phrase, and
            // these are skipped.
            for (PhraseNode phraseNode: categoryNode.phrases)
                if (phraseNode.phrase != null)
                    result.add(phraseNode.phrase);
        }
        return result;
    }

    /**
     * Like getPhrasesInCategory, but it also requires the inclusive severity range used by
     * pickRandomPhrase and a sound in language.
     */
    public List<Phrase> getPhrasesInCategoryFiltered(CategoryId categoryId, int severityA, int severityB, Language language)
    {
        ArrayList<Phrase> result = new ArrayList<>();

        for (CategoryNode categoryNode: categories)
        {
            if (categoryNode.category.getValue() != categoryId.getValue())
                continue;
            for (PhraseNode phraseNode: categoryNode.phrases)
            {
                boolean severityMatch = phraseNode.phrase.getSeverity() >= severityA &&
                        phraseNode.phrase.getSeverity() <= severityB;
                boolean languageMatch = false;

                for (AudioClip sound: phraseNode.sounds)
                    if (sound.getLanguageId() == language.getId())
                        languageMatch = true;

                if (severityMatch && languageMatch)
                    result.add(phraseNode.phrase);
            }
        }
        return result;
    }

    /**
     * Rebuilds the graph by using each label's, sound's and link's referenced id as an index into
     * the id-indexed lists. Every referenced id must therefore lie between 0 and that table's
     * MAX(_id), or get() throws. Placeholder nodes are dropped and the remaining nodes sorted only
     * after all attachments are made.
     */
    public void reload()
    {
        languages = loadLanguages();

        List<CategoryNode> categoryNodes = loadCategories();
        List<PhraseNode> phraseNodes = loadPhrases();

        for (CategoryLabel label: loadCategoryLabels())
            categoryNodes.get(label.getCategoryId()).labels.add(label);

        for (Label label: loadLabels())
            phraseNodes.get(label.getPhraseId()).labels.add(label);

        for (AudioClip sound: loadSounds())
            phraseNodes.get(sound.getPhraseId()).sounds.add(sound);

        // The same PhraseNode object is added to each category it belongs to, so categories share
        // its labels and sounds.
        for (PhraseCategoryLink link: loadPhraseCategories())
            categoryNodes.get(link.getCategoryId()).phrases.add(phraseNodes.get(link.getPhraseId()));

        // The field lists are cleared and refilled rather than replaced.
        phrases.clear();
        for (PhraseNode node: phraseNodes)
            if (node.phrase != null)
                phrases.add(node);

        // Collections.sort is stable, so phrases of equal severity keep their _id order; the
        // comparator puts higher severity first.
        Collections.sort(phrases, new PhraseSeverityComparator());
        categories.clear();
        for (CategoryNode node: categoryNodes)
        {
            if (node.category != null)
            {
                Collections.sort(node.phrases, new PhraseSeverityComparator());
                categories.add(node);
            }
        }
    }

    /**
     * DatabaseHelper calls this while the fresh copy is open. Pointing database at that connection
     * lets setDescriptionLanguage and getDescriptionLanguage act on the new file, and open() later
     * replaces it with the helper's writable database.
     */
    @Override
    public void seed(SQLiteDatabase database)
    {
        Log.d("DB", "Model.onCreate()");

        this.database = database;
        Log.d("DB", "database := " + this.database.toString());

        List<Language> languages = loadLanguages();
        // Picks the language whose code equals the device locale's language code and falls back to
        // the one coded "en"; only languages with sounds are candidates.
        String code = Locale.getDefault().getLanguage();
        Language defaultLanguage = null;
        Language englishLanguage = null;
        for (Language language: languages)
        {
            if (language.getCode().equals(code))
                defaultLanguage = language;
            if (language.getCode().equals("en"))
                englishLanguage = language;
        }

        if (defaultLanguage == null)
            setDescriptionLanguage(englishLanguage);
        else
            setDescriptionLanguage(defaultLanguage);

        // Reads the stored choice back, makes it the JVM default locale and applies it to the
        // app's Resources so they resolve in that language.
        String languageCode = getDescriptionLanguage().getCode();

        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);

        Log.d("LOCALE", "onCreate() -> Setting locale to: " + locale.getLanguage() + " [SYSTEM LANG]");

        Configuration config = new Configuration();
        config.locale = locale;

        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Copies user data from the saved old file into the fresh one. Each old setting value
     * overwrites the new row with the same field, but fields missing from the new file are not
     * added; favorites and history rows are inserted with their old _id values.
     */
    @Override
    public void migrate(SQLiteDatabase oldDatabase, SQLiteDatabase newDatabase)
    {
        Cursor cursor = oldDatabase.rawQuery("SELECT field, value FROM user_settings", null);
        while (cursor.moveToNext())
        {
            String field = cursor.getString(0);
            String value = cursor.getString(1);
            ContentValues contentValues = new ContentValues();
            contentValues.put("value", value);
            newDatabase.update("user_settings", contentValues,"field = ?", new String[] { field });
        }

        cursor.close();

        cursor = oldDatabase.rawQuery("SELECT * FROM favorites", null);
        while (cursor.moveToNext())
        {
            int idValue = cursor.getInt(0);
            int phraseIdValue = cursor.getInt(1);

            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", idValue);
            contentValues.put("phrase_id", phraseIdValue);
            newDatabase.insert("favorites", null, contentValues);
        }

        cursor.close();

        cursor = oldDatabase.rawQuery("SELECT * FROM history", null);
        while (cursor.moveToNext())
        {
            int idValue = cursor.getInt(0);
            int phraseIdValue = cursor.getInt(1);
            int positionValue = cursor.getInt(2);

            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", idValue);
            contentValues.put("phrase_id", phraseIdValue);
            contentValues.put("position", positionValue);
            newDatabase.insert("history", null, contentValues);
        }

        cursor.close();
    }

    /**
     * Stores the language id in the descriptionLanguage row; no listener is notified.
     */
    public void setDescriptionLanguage(Language language)
    {
        ContentValues updateValues = new ContentValues();
        updateValues.put("value", language.getId());
        database.update("user_settings", updateValues,"field = ?", new String[] { "descriptionLanguage" });
    }

    /**
     * Inserts only when the phrase has no favorites row, but notifies FAVORITES in both cases.
     */
    public void addFavorite(Phrase phrase)
    {
        if (!isFavorite(phrase))
        {
            ContentValues insertValues = new ContentValues();
            insertValues.put("phrase_id", phrase.getId());
            database.insert("favorites", null, insertValues);
        }

        notifyListeners(StateListener.Event.FAVORITES);
    }

    /**
     * Four settings each map to one event; descriptionLanguage changes notify no listener.
     */
    public void setUserSetting(UserSetting.Setting setting, String value)
    {
        ContentValues updateValues = new ContentValues();
        updateValues.put("value", value);
        database.update("user_settings", updateValues, "field = ?", new String[] { setting.name() });

        if (setting == UserSetting.Setting.volume)
            notifyListeners(StateListener.Event.VOLUME);

        if (setting == UserSetting.Setting.language)
            notifyListeners(StateListener.Event.AUDIO_LANGUAGE);

        if (setting == UserSetting.Setting.overrideVolume)
            notifyListeners(StateListener.Event.VOLUME_OVERRIDE);

        if (setting == UserSetting.Setting.purchased)
            notifyListeners(StateListener.Event.PURCHASED);
    }

    /**
     * Returns the first sound for the phrase in language, or null.
     */
    public AudioClip findSound(Phrase phrase, Language language)
    {
        for (PhraseNode phraseNode: phrases)
        {
            if (phraseNode.phrase.getId() != phrase.getId())
                continue;
            for (AudioClip clip: phraseNode.sounds)
                if (clip.getLanguageId() == language.getId())
                    return clip;
        }
        return null;
    }

    public void clearHistory()
    {
        database.delete("history", null, null);
        notifyListeners(StateListener.Event.HISTORY);
    }

    public void setLanguage(Language language)
    {
        ContentValues updateValues = new ContentValues();
        updateValues.put("value", language.getId());
        database.update("user_settings", updateValues,"field = ?", new String[] { "language" });
        notifyListeners(StateListener.Event.AUDIO_LANGUAGE);
    }

    /**
     * Nothing is inserted when the phrase is already the newest entry, so repeating a phrase adds
     * no duplicate.
     */
    public void addToHistory(Phrase phrase)
    {
        if (getHistoryCount() > 0)
            if (getHistoryPhrase(0).getId() == phrase.getId())
                return;

        // minPos is read before the insert, so it still names the oldest entry to drop once the
        // cap is passed.
        int minPos = 0, maxPos = 0;
        Cursor cursor = database.rawQuery(format("SELECT MIN(position), MAX(position) FROM %s", "history"), null);

        if (cursor.moveToFirst())
        {
            minPos = cursor.getInt(0);
            maxPos = cursor.getInt(1);
        }
        cursor.close();

        // The new entry gets one more than the highest position, which makes it newest. With
        // positions 1 to 50 it gets 51, the count becomes 51 and position 1 is deleted.
        int position = maxPos + 1;

        ContentValues insertValues = new ContentValues();
        insertValues.put("position", position);
        insertValues.put("phrase_id", phrase.getId());
        database.insert("history", null, insertValues);

        // Keep at most 50 entries by dropping the oldest one.
        if (getHistoryCount() > 50)
            database.delete("history", "position = ?", new String[] { Integer.toString(minPos) });

        notifyListeners(StateListener.Event.HISTORY);
    }

    /**
     * Closes the connection and then the helper, and drops both references so a later open()
     * builds a new helper.
     */
    public void close()
    {
        if (!opened)
            return;

        Log.d("DB", "Model.close()");
        database.close();
        helper.close();
        database = null;
        Log.d("DB", "database := null");
        helper = null;
        opened = false;
    }

    /**
     * True when at least one favorites row holds the phrase id.
     */
    public boolean isFavorite(Phrase phrase)
    {
        boolean result = false;
        String query = format("SELECT * FROM %s WHERE phrase_id = ?", "favorites");
        Cursor cursor = database.rawQuery(query, new String[] { Integer.toString(phrase.getId()) });
        if (cursor.moveToFirst())
            result = true;
        cursor.close();
        return result;
    }

    /**
     * One id per category kept by reload(), in ascending _id order.
     */
    public List<CategoryId> getCategoryIds()
    {
        ArrayList<CategoryId> result = new ArrayList<>();
        for (CategoryNode node: categories)
            result.add(node.category);
        return result;
    }

    public void removeFavorite(Phrase phrase)
    {
        database.delete("favorites", "phrase_id = ?", new String[] { Integer.toString(phrase.getId()) });
        notifyListeners(StateListener.Event.FAVORITES);
    }

    /**
     * Returns a new list, so callers cannot change the cached one.
     */
    public List<Language> getLanguages()
    {
        ArrayList<Language> result = new ArrayList<>();
        for (Language language: languages)
            result.add(language);
        return result;
    }

    /**
     * The subquery reads the descriptionLanguage value and looks up the language with that _id;
     * returns null when either row is missing.
     */
    public Language getDescriptionLanguage()
    {
        Language result = null;
        String query = format("SELECT * FROM %s WHERE _id = (SELECT value FROM %s WHERE field = ? LIMIT 1)", "language", "user_settings");
        Cursor cursor = database.rawQuery(query, new String[] { "descriptionLanguage" });
        if (cursor.moveToFirst())
            result = new Language(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
        cursor.close();
        return result;
    }

    /**
     * Same lookup, driven by the language setting.
     */
    public Language getLanguage()
    {
        Language result = null;
        String query = format("SELECT * FROM %s WHERE _id = (SELECT value FROM %s WHERE field = ? LIMIT 1)", "language", "user_settings");
        Cursor cursor = database.rawQuery(query, new String[] { "language" });
        if (cursor.moveToFirst())
            result = new Language(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
        cursor.close();
        return result;
    }

    /**
     * The inner join leaves out favorites whose phrase row is missing; higher severity comes
     * first.
     */
    public List<Phrase> getFavorites()
    {
        ArrayList<Phrase> result = new ArrayList<>();
        String query = format("SELECT * FROM %s PH INNER JOIN %s FA ON FA.phrase_id = PH._id ORDER BY PH.severity DESC", "phrase", "favorites");
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext())
            result.add(new Phrase(cursor.getInt(0), cursor.getInt(1)));
        cursor.close();
        return result;
    }

    /**
     * Newest first, by descending position.
     */
    public List<Phrase> getHistory()
    {
        ArrayList<Phrase> result = new ArrayList<>();
        String query = format("SELECT PH.* FROM %s PH, %s HI WHERE PH._id = HI.phrase_id ORDER BY HI.position DESC", "phrase", "history");
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext())
            result.add(new Phrase(cursor.getInt(0), cursor.getInt(1)));
        cursor.close();
        return result;
    }

    public int getHistoryCount()
    {
        int result = 0;
        Cursor cursor = database.rawQuery(format("SELECT COUNT(*) FROM %s", "history"), null);
        if (cursor.moveToFirst())
            result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    /**
     * The setting is stored as a whole-percent string, so "75" gives 0.75; a non-numeric value
     * makes parseInt throw.
     */
    public float getVolume()
    {
        UserSetting volumeSetting = getUserSetting(UserSetting.Setting.volume);
        return Integer.parseInt(volumeSetting.getValue()) / 100.0f;
    }

    /**
     * Registers itself as the helper callback only for the initialize() call, so seed or migrate
     * can run on a fresh or upgraded file. It then keeps the helper's writable database for all
     * later queries.
     */
    public void open()
    {
        Log.d("DB", "Model.open()");
        if (opened)
            return;
        try
        {
            helper = new DatabaseHelper(context);
            helper.setListener(this);
            helper.initialize();
            helper.setListener(null);
            database = helper.getWritableDatabase();
            Log.d("DB", "database := " + database.toString());
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // `opened` stays false when SQLiteException was caught, so a later open() tries again.
            opened = database != null;
        }
    }

    /**
     * Orders nodes by descending severity by comparing b with a.
     */
    private static class PhraseSeverityComparator implements Comparator<PhraseNode>
    {
        @Override
        public int compare(PhraseNode a, PhraseNode b)
        {
            Integer severityA = a.phrase.getSeverity();
            Integer severityB = b.phrase.getSeverity();
            return severityB.compareTo(severityA);
        }
    }
}
