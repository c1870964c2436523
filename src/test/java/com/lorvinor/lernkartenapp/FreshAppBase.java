package com.lorvinor.lernkartenapp;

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
}
