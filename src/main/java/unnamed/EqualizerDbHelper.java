/*
 * Creates the app's SQLite database and seeds it with equalizer presets on first creation.
 * onCreate builds a single equalizer table and inserts one row per entry of the preset name string
 * array, pairing entry i with row i of bandGains for its five gain columns.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.skyill.equalizer.sound.booster.audio.control.R;

public class EqualizerDbHelper extends SQLiteOpenHelper {

    private Context context;

    /**
     * Each row holds five gains, stored in order into age1..age5, and row i belongs to preset name
     * i. The name array may have at most ten entries, or onCreate throws on the missing row.
     */
    private int[][] bandGains = {
            {3, 0, 0, 0, 3},
            {5, 3, -2, 4, 4},
            {6, 0, 2, -2, 1},
            {0, 0, 0, 0, 0},
            {2, 0, 0, 2, -1},
            {4, 1, 9, 3, 0},
            {5, 3, 0, 1, 3},
            {4, 2, -2, 2, 5},
            {-1, 2, 5, 1, -2},
            {5, 3, -1, 3, 5}
    };

    public EqualizerDbHelper(Context context) {
        super(context, "example_equalizer_data.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table creation and every insert commit together. If any insert throws (for example a
        // repeated name breaking the UNIQUE constraint), endTransaction runs without success and
        // everything rolls back.
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS equalizer" +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR UNIQUE, age1 INTEGER not null, age2 INTEGER not null, age3 INTEGER not null, age4 INTEGER not null, age5 INTEGER not null)");
            String[] presetName = context.getResources().getStringArray(R.array.preset_valune);
            for (int i = 0; i < presetName.length; i++) {
                // Passing null for _id lets AUTOINCREMENT assign the key, so the first preset gets
                // 1, the second 2, and so on.
                db.execSQL("INSERT INTO equalizer VALUES(null, ?, ?, ?,?,?,?)",
                        new Object[]{presetName[i], bandGains[i][0], bandGains[i][1], bandGains[i][2], bandGains[i][3], bandGains[i][4]});
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
