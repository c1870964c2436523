/*
 * Holds what the work runtime shares: the application context, configuration, background executor,
 * task processor, work database with its record DAO, and the pending task list. The constructor
 * only stores these; schedulers is not set here and stays null until assigned elsewhere.
 */
package app.work;

import android.content.Context;

import androidx.work.impl.WorkDatabase;

import processing.TaskProcessor;

import spec.StateLock;
import spec.WorkSpecRecord;

import tasks.BackgroundExecutor;

import worker.WorkConfiguration;

import java.util.ArrayList;
import java.util.List;

public final class WorkRuntime {
    public final Context context;

    public final WorkConfiguration configuration;

    public final BackgroundExecutor taskExecutor;

    public final WorkDatabase workDatabase;

    public final TaskProcessor processor;

    public final List pendingTasks;

    public List schedulers;

    public final WorkSpecRecord workSpecDao;

    public StateLock stateLock;

    public WorkRuntime(Context context, WorkConfiguration configuration, BackgroundExecutor taskExecutor, TaskProcessor processor,
          WorkDatabase workDatabase, WorkSpecRecord workSpecDao, ArrayList pendingTasks) {
        this.stateLock = new StateLock(12);

        // Keeping the application context rather than the one passed in avoids holding on to a
        // shorter-lived Context such as an Activity.
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext;

        this.taskExecutor = taskExecutor;
        this.processor = processor;
        this.configuration = configuration;
        this.workDatabase = workDatabase;
        this.workSpecDao = workSpecDao;
        // The caller's list is kept as is, so later changes the caller makes to it show up here.
        this.pendingTasks = pendingTasks;
    }
}
