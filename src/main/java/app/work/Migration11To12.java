/*
 * Room migration from schema 11 to 12 that adds out_of_quota_policy to workspec, with rows already
 * present filled with 0 through the NOT NULL default.
 */
package app.work;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration11To12 extends Migration {
    public static final Migration11To12 INSTANCE = new Migration11To12();

    public Migration11To12() {
        super(11, 12);
    }

    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE workspec ADD COLUMN `out_of_quota_policy` INTEGER NOT NULL DEFAULT 0");
    }
}
