package app.work;

import migration.SchemaMigration;

import sqlite.SqlDatabase;

public final class Migration11To12 extends SchemaMigration {
    public static final Migration11To12 INSTANCE = new Migration11To12();

    public Migration11To12() {
        super(11, 12);
    }

    @Override
    public final void migrate(SqlDatabase database) {
        // A NOT NULL column needs a DEFAULT when added, so existing rows receive 0.
        database.execute("ALTER TABLE workspec ADD COLUMN `out_of_quota_policy` INTEGER NOT NULL DEFAULT 0");
    }
}
