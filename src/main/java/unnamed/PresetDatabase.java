/*
 * Reads and writes Preset rows in the "equalizer" table through an EqualizerDbHelper, with the
 * name column picking out a row. getPresets builds a fresh list on each call; insert, update and
 * delete each open the writable database and act at once. update and delete look a row up by the
 * preset's current name, so a rename passes the old preset together with the new name.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The presets in EqualizerDbHelper's table. A taken name fails with SQLite's constraint
 * exception, whose message starts with "UNIQUE".
 */
public class PresetDatabase {

    private EqualizerDbHelper helper;

    public PresetDatabase(Context context) {
        helper = new EqualizerDbHelper(context);
    }

    public List<Preset> getPresets() {
        List<Preset> presets = new ArrayList<Preset>();
        // Rows come back in _id order; an empty table gives an empty list.
        Cursor cursor = helper.getReadableDatabase().query("equalizer", null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                Preset preset = new Preset();
                // getColumnIndexOrThrow throws if a column is missing instead of reading index -1.
                preset.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                preset.setBand1(cursor.getInt(cursor.getColumnIndexOrThrow("age1")));
                preset.setBand2(cursor.getInt(cursor.getColumnIndexOrThrow("age2")));
                preset.setBand3(cursor.getInt(cursor.getColumnIndexOrThrow("age3")));
                preset.setBand4(cursor.getInt(cursor.getColumnIndexOrThrow("age4")));
                preset.setBand5(cursor.getInt(cursor.getColumnIndexOrThrow("age5")));
                presets.add(preset);
            }
        } finally {
            // Closed in finally so a throw while reading does not leave the cursor open.
            cursor.close();
        }
        return presets;
    }

    public void insert(Preset preset) {
        // insertOrThrow throws on a taken name instead of returning -1.
        helper.getWritableDatabase().insertOrThrow("equalizer", null, values(preset, preset.getName()));
    }

    /**
     * The row named preset.getName() takes newName and the preset's five bands.
     */
    public void update(Preset preset, String newName) {
        // If no row has the old name, nothing changes; the returned count is not used.
        helper.getWritableDatabase().update("equalizer", values(preset, newName), "name = ?", new String[]{preset.getName()});
    }

    public void delete(Preset preset) {
        // Deleting a name that is not in the table removes nothing.
        helper.getWritableDatabase().delete("equalizer", "name = ?", new String[]{preset.getName()});
    }

    /**
     * The name comes in separately so update can write a new name with the same bands.
     */
    private ContentValues values(Preset preset, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("age1", preset.getBand1());
        values.put("age2", preset.getBand2());
        values.put("age3", preset.getBand3());
        values.put("age4", preset.getBand4());
        values.put("age5", preset.getBand5());
        return values;
    }
}
