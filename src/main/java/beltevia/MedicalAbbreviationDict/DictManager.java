/*
 * Opens the installed dictionary database from external storage in read-write mode and answers
 * lookups against its dict table. search returns the ids whose idx_key starts with the lowercased
 * query, while getEntry and getDesc each fetch one column for a single id. The file must already
 * exist when the constructor runs, since it is opened without a create flag.
 */
package beltevia.MedicalAbbreviationDict;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class DictManager {
    private static final String DB_PATH = "data/MedicalAbbreviationDict/";
    private static final String DB_NAME = "appdata";
    private static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

    private SQLiteDatabase mDb;

    public DictManager(Context ctx) {
        // database file を開く
        File dbpath = new File(ROOT_DIR + File.separator + DB_PATH);
        mDb = SQLiteDatabase.openDatabase(dbpath.getAbsolutePath() + File.separator + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public ArrayList<Integer> search(String query) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        // An empty query returns an empty list without querying, which clears the results in
        // DictMain.
        if(query.length() > 0) {
            // Prefix match: typing "Abc" binds "abc%", so an idx_key such as "abcd" matches. The
            // text is bound as an argument, but any % or _ in it still acts as a LIKE wildcard.
            Cursor c = mDb.query("dict", new String[] {"id"}, "idx_key like ?", new String[] {query.toLowerCase() + "%"}, null, null, null);
            c.moveToFirst();
            int numRows = c.getCount();
            // Rows are read by count after moveToFirst, so with zero matches the loop never runs.
            for(int i = 0; i < numRows; ++i) {
                list.add(c.getInt(0));
                c.moveToNext();
            }
            c.close();
        }
        return list;
    }

    public String getEntry(int id) {
        Cursor c = mDb.rawQuery(
            "SELECT entry FROM dict WHERE id = ?",
            new String[] {Integer.toString(id)}
        );
        // Expects the id to exist, as it does for ids returned by search; the result is the first
        // column of the matching row.
        c.moveToFirst();
        String entry = c.getString(0);
        c.close();
        return entry;
    }

    public String getDesc(int id) {
        Cursor c = mDb.rawQuery(
            "SELECT desc FROM dict WHERE id = ?",
            new String[] {Integer.toString(id)}
        );
        c.moveToFirst();
        String desc = c.getString(0);
        c.close();
        return desc;
    }
}
