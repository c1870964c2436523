/*
 * Shared Room database callback instance that overrides none of the callback hooks.
 */
package app.work;

import androidx.room.RoomDatabase;

public final class WorkDatabaseMigration extends RoomDatabase.Callback {
    public static final WorkDatabaseMigration INSTANCE = new WorkDatabaseMigration();
}
