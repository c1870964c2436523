package app.work;

import migration.SchemaMigration;

import sqlite.SqlDatabase;

public final class Migration12To13 extends SchemaMigration {
    public static final Migration12To13 INSTANCE = new Migration12To13();

    public Migration12To13() {
        super(12, 13);
    }

    @Override
    public final void migrate(SqlDatabase database) {
        // Backfills NULLs in existing rows: network type becomes 0 and content URI triggers become
        // a zero-length blob.
        database.execute("UPDATE workspec SET required_network_type = 0 WHERE required_network_type IS NULL ");
        database.execute("UPDATE workspec SET content_uri_triggers = x'' WHERE content_uri_triggers is NULL");
    }
}
