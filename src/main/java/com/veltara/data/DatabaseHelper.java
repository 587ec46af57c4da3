/*
 * Replaces the app's SQLite file with the database bundled in assets when SQLiteOpenHelper reports
 * a fresh install or a version rise, and keeps user data across the swap. The constructor fixes
 * the live and "Old" file paths. initialize() opens the database once, so the helper's onCreate or
 * onUpgrade callback sets the created or upgraded flag, and then acts on that flag. On create it
 * copies the asset and lets the DatabaseCallback seed the new file. On upgrade it saves the
 * previous file under the "Old" name, copies the asset over the live file and passes both files to
 * the callback's migrate before deleting the saved one.
 */
package com.veltara.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.veltara.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Static, so each new helper overwrites both paths, which the constructor derives from the
     * context's database directory.
     */
    private static String databasePath = "";
    private static String oldDatabasePath = "";
    private static String databaseName = "Database.sqlite";
    /**
     * Set only by onCreate and onUpgrade during the first getWritableDatabase() in initialize(),
     * and never reset on this instance.
     */
    private boolean created = false;
    private boolean upgraded = false;
    private final Context context;
    private DatabaseCallback listener = null;

    public DatabaseHelper(Context context)
    {
        super(context, databaseName, null, context.getResources().getInteger(R.integer.database_version));
        Log.d("DB", "DatabaseHelper.DatabaseHelper()");
        this.context = context;
        databasePath = this.context.getDatabasePath(databaseName).getAbsolutePath();
        oldDatabasePath = this.context.getDatabasePath("Old" + databaseName).getAbsolutePath();
    }

    /**
     * Copies a database from an input stream to the
     * output stream of a different database and closes both streams.
     *
     * @param input  the source database input stream.
     * @param output the target database output stream.
     *
     * @throws IOException if I/O errors occur.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException
    {
        try
        {
            // Copies in 1024-byte chunks; the nested finally blocks flush and close the output,
            // then close the input, even when a read or write throws.
            byte[] buffer = new byte[1024];
            int bytesRead;

            try
            {
                while ((bytesRead = input.read(buffer)) > 0)
                    output.write(buffer, 0, bytesRead);
            }
            finally
            {
                if (output != null)
                {
                    try
                    {
                        output.flush();
                    }
                    finally
                    {
                        output.close();
                    }
                }
            }
        }
        finally
        {
            if (input != null)
                input.close();
        }
    }

    private static void copyFile(String sourcePath, String targetPath) throws IOException
    {
        InputStream sourceInputStream = new FileInputStream(sourcePath);
        OutputStream targetOutputStream = new FileOutputStream(targetPath);

        copyStream(sourceInputStream, targetOutputStream);
    }

    /**
     * Closes the helper's connection first so the file is not open while the asset copy rewrites
     * it, then opens and closes it once through the helper.
     */
    private void copyDatabase() throws IOException
    {
        Log.d("DB", "DatabaseHelper.copyDatabase()");

        close();

        InputStream input = context.getAssets().open(databaseName);
        OutputStream output = new FileOutputStream(databasePath);

        copyStream(input, output);

        getWritableDatabase().close();
    }

    public void initialize()
    {
        Log.d("DB", "DatabaseHelper.initializeDatabase()");
        // Opening makes SQLiteOpenHelper compare the file's version with the configured one and
        // call onCreate or onUpgrade, which set the flags read below.
        getWritableDatabase();
        if (created)
        {
            try
            {
                copyDatabase();
                if (listener != null)
                {
                    // copyDatabase left the helper closed, so seeding gets a fresh connection that
                    // is closed afterwards.
                    SQLiteDatabase database = getWritableDatabase();
                    listener.seed(database);
                    database.close();
                }
            }
            catch (IOException e)
            {
                // IOException becomes an unchecked Error, which the SQLiteException catch in
                // PhraseModel.open does not intercept.
                throw new Error("Error copying database");
            }
        }
        else
        {
            if (upgraded)
            {
                try
                {
                    // Keeps the previous file as "Old" + name before it is overwritten, so migrate
                    // can read the user data from it. Closing first writes any logged pages into
                    // the file.
                    close();
                    copyFile(databasePath, oldDatabasePath);
                    copyDatabase();
                    // Both files are opened directly, not through the helper, so no version
                    // callbacks run on them.
                    SQLiteDatabase oldDatabase = SQLiteDatabase.openDatabase(oldDatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
                    SQLiteDatabase newDatabase = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);

                    if (listener != null)
                        listener.migrate(oldDatabase, newDatabase);

                    newDatabase.close();
                    oldDatabase.close();

                    // The saved copy is removed only after both connections are closed.
                    context.getDatabasePath("Old" + databaseName).delete();
                }
                catch (IOException e)
                {
                    throw new Error("Error copying database");
                }
            }
        }
    }

    public void setListener(DatabaseHelper.DatabaseCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Log.d("DB", "DatabaseHelper.onCreate()");
        created = true;
    }

    /**
     * With an empty body neither flag is set, so initialize() leaves the existing file as it is
     * when the configured version is lower than the file's.
     */
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Downgrades are ignored.
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        Log.d("DB", "DatabaseHelper.onOpen()");
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.d("DB", "DatabaseHelper.onUpgrade()");
        upgraded = true;
    }

    /**
     * Implemented by PhraseModel: seed receives the freshly copied database, and migrate receives
     * the saved old file and the new one, both open for writing.
     */
    public interface DatabaseCallback
    {
        void seed(SQLiteDatabase database);
        void migrate(SQLiteDatabase oldDatabase, SQLiteDatabase newDatabase);
    }
}
