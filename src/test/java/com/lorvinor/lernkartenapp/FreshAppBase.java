package com.lorvinor.lernkartenapp;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import database.QuizDatabase;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the Robolectric tests: the database helper is a process-wide singleton that outlives
 * each test's app, so every test starts the app again on a fresh helper of its own.
 */
public abstract class FreshAppBase {
    @Before
    public void startOnFreshDatabase() {
        QuizDatabase.instance = null;
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * WorkManager's singleton outlives a test's application too: a test that runs work gets a
     * fresh one, made from the configuration the app provides on demand.
     */
    static void freshWorkManager(Context app) {
        Configuration config = ((Configuration.Provider) app).getWorkManagerConfiguration();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
    }
}
