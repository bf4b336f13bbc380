/*
 * Opens the app's SQLite database and builds it: the user and message tables come from MovaSchema,
 * then MovaDao copies Tb_User rows into Mova_User and fills their ring tone and notice time from
 * Tb_System_Val.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.util.log.ExceptionFormatter;

public class MovaDbHelper extends SQLiteOpenHelper {

    private final String tag = MovaDbHelper.class.getName();

    public MovaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The user table has to exist before migrateUsers inserts into it.
        MovaSchema.createUserTable(db);
        MovaSchema.createMessageTable(db);

        MovaDao dao = new MovaDao();

        try {
            try { dao.migrateUsers(db); } catch(Exception m) { Log.e(tag, ExceptionFormatter.format(m)); }
            try { dao.updateUserSettings(db); } catch(Exception u) { Log.e(tag, ExceptionFormatter.format(u)); }
        }
        finally {
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only an upgrade to version 12 does anything. It drops both tables, losing every stored
        // message and user, because the If Not Exists creates would otherwise keep the old table
        // shapes.
        if (newVersion == 12) {

            MovaSchema.dropUserTable(db);
            MovaSchema.dropMessageTable(db);

            MovaSchema.createUserTable(db);
            MovaSchema.createMessageTable(db);

            MovaDao dao = new MovaDao();

            try {
                try { dao.migrateUsers(db); } catch(Exception m) { Log.e(tag, ExceptionFormatter.format(m)); }
                try { dao.updateUserSettings(db); } catch(Exception u) { Log.e(tag, ExceptionFormatter.format(u)); }
            }
            finally {
            }
        }
    }
}
