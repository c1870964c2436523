/*
 * Sets up the whole process at start. onCreate creates the shared QuizDatabase singleton and opens
 * its writable database, initialises Firebase if needed, caches one FirebaseAnalytics instance and
 * logs a "test" event. It also enables analytics and Crashlytics collection when the
 * data-protection setting is on, and applies the saved theme's night mode. The pro and
 * unlimited-question checks all read one boolean from the "prefs" file. getFirebaseAnalytics
 * throws if it is called before onCreate has set the field.
 */
package com.lorvinor.lernkartenapp;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;

import database.QuizDatabase;

import tracking.AnalyticsHolder;

import androidx.preference.PreferenceManager;

public final class MainApplication extends Application implements androidx.work.Configuration.Provider {
    public FirebaseAnalytics firebaseAnalytics;
    public String pendingKey;
    public static QuizDatabase instance;

    /**
     * Returns true only when the flag is unset and i is above 50; for example, 51 gives true and
     * 50 gives false.
     */
    public final boolean isEligibleFor(int i) {
        if (isFlagSet() || i <= 50) {
            return false;
        }
        return true;
    }

    public final FirebaseAnalytics getFirebaseAnalytics() {
        FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
        if (firebaseAnalytics != null) {
            return firebaseAnalytics;
        }
        // Throws UninitializedPropertyAccessException when onCreate has not yet run.
        Intrinsics.throwUninitializedPropertyAccessException("mFirebaseAnalytics");
        throw null;
    }

    public final boolean isPro() {
        return isFlagSet();
    }

    public final boolean hasUnlimitedQuestions() {
        return isFlagSet();
    }

    public final FirebaseAnalytics getAnalytics() {
        return getFirebaseAnalytics();
    }

    public final boolean isFlagSet() {
        // Mode 0 is MODE_PRIVATE; the method returns false when the key is absent.
        return getSharedPreferences("prefs", 0).getBoolean("42P2Uw081eG7QlPsZn69", false);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.pendingKey = null;

        QuizDatabase db;
        // The lock means only one QuizDatabase is created, even if another thread reaches this
        // point at the same time.
        synchronized (QuizDatabase.lock) {
            if (QuizDatabase.instance == null) {
                Context applicationContext = getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                QuizDatabase.instance = new QuizDatabase(applicationContext);
            }
            db = QuizDatabase.instance;
        }
        Intrinsics.checkNotNull(db);
        instance = db;
        db = QuizDatabase.getInstance();
        // The writable database is opened at startup and stored on the singleton, so onTerminate
        // can check it and close it.
        db.database = db.getWritableDatabase();

        // What Firebase's init provider does before onCreate on a device.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
        FirebaseAnalytics firebaseAnalytics = AnalyticsHolder.instance;
        // Double-checked locking: a quick check without the lock, then a second check under the
        // lock before creating the instance.
        if (firebaseAnalytics == null) {
            synchronized (AnalyticsHolder.lock) {
                if (AnalyticsHolder.instance == null) {
                    FirebaseApp appHandle = FirebaseApp.getInstance();
                    AnalyticsHolder.instance = FirebaseAnalytics.getInstance(appHandle.getApplicationContext());
                }
            }
        }
        FirebaseAnalytics resolvedAnalytics = AnalyticsHolder.instance;
        Intrinsics.checkNotNull(resolvedAnalytics);
        this.firebaseAnalytics = resolvedAnalytics;

        FirebaseAnalytics analytics = getFirebaseAnalytics();

        Bundle bundle = new Bundle();
        bundle.putString("flashcard_type", "a");
        bundle.putString("study_mode", "a");
        analytics.logEvent("test", bundle);

        // Collection is only switched on here; when the setting is false, nothing is changed.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("settings_data_protection", false)) {
            getFirebaseAnalytics().setAnalyticsCollectionEnabled(true);
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }



        // The default is 1. Value 0 maps to MODE_NIGHT_FOLLOW_SYSTEM (-1), 1 to MODE_NIGHT_NO and
        // 2 to MODE_NIGHT_YES; any other value leaves the default mode.
        int i = PreferenceManager.getDefaultSharedPreferences(this).getInt("settings_theme", 1);
        switch (i) {
            case 0:
                AppCompatDelegate.setDefaultNightMode(-1);
                break;
            case 1:
                AppCompatDelegate.setDefaultNightMode(1);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(2);
                break;
        }
    }

    @Override
    public final void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so this close does not
        // run on a real device.
        super.onTerminate();
        SQLiteDatabase database = QuizDatabase.getInstance().database;
        if (database != null && database.isOpen()) {
            QuizDatabase.getInstance().close();
        }
    }

    /**
     * WorkManager (the backup workers) is initialised on demand with this configuration; the
     * manifest therefore carries androidx.startup's provider without WorkManager's initializer.
     */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        // The default process name is set to the package name, so WorkManager treats the main
        // process as its own.
        return new androidx.work.Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }
}
