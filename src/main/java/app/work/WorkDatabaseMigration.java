package app.work;

import database.DatabaseCallback;

/**
 * A callback with no overrides of its own. The single INSTANCE is shared.
 */
public final class WorkDatabaseMigration extends DatabaseCallback {
    public static final WorkDatabaseMigration INSTANCE = new WorkDatabaseMigration();
}
