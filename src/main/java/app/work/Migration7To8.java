package app.work;

import migration.SchemaMigration;

import sqlite.SqlDatabase;

public final class Migration7To8 extends SchemaMigration {
    public static final Migration7To8 INSTANCE = new Migration7To8();

    public Migration7To8() {
        super(7, 8);
    }

    @Override
    public final void migrate(SqlDatabase database) {
        // IF NOT EXISTS keeps this migration from failing when the index is already present.
        database.execute("\n    CREATE INDEX IF NOT EXISTS `index_WorkSpec_period_start_time` ON `workspec`(`period_start_time`)\n    ");
    }
}
