package com.lorvinor.lernkartenapp;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import backnav.NightModeSwitcher;

import crash.ErrorReporter;

import runtime.Intrinsics;

import data.DatabaseProvider;

import app.ui.FlashcardDatabaseHelper;

import events.BundleBuilder;

import bootstrap.AppHandle;

import tracking.AnalyticsHolder;

import prefs.PreferencesHelper;

public final class MainApplication extends Application {
    public FirebaseAnalytics firebaseAnalytics;
    public String pendingKey;
    public static FlashcardDatabaseHelper instance;

    /**
     * True only when the flag is unset and i exceeds 50. For example, 51 gives true and 50 gives
     * false.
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
        Intrinsics.throwUninitializedPropertyAccessException("mFirebaseAnalytics");
        throw null;
    }

    public final boolean isFlagSet() {
        // Boolean in the private "prefs" file; false when absent.
        return getSharedPreferences("prefs", 0).getBoolean("42P2Uw081eG7QlPsZn69", false);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.pendingKey = null;

        FlashcardDatabaseHelper db;
        // Creates the shared database helper once under its lock, using the application context so
        // it holds no activity.
        synchronized (FlashcardDatabaseHelper.lock) {
            if (FlashcardDatabaseHelper.instance == null) {
                Context applicationContext = getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                FlashcardDatabaseHelper.instance = new FlashcardDatabaseHelper(applicationContext);
            }
            db = FlashcardDatabaseHelper.instance;
        }
        Intrinsics.checkNotNull(db);
        instance = db;
        // The writable database is opened at startup and kept open for the process lifetime.
        db = DatabaseProvider.getDatabaseHelper();
        db.database = db.getWritableDatabase();

        // Double-checked lazy creation: the lock is only taken while no instance exists yet.
        FirebaseAnalytics firebaseAnalytics = AnalyticsHolder.instance;
        if (firebaseAnalytics == null) {
            synchronized (AnalyticsHolder.lock) {
                if (AnalyticsHolder.instance == null) {
                    AppHandle appHandle = AppHandle.getInstance();
                    appHandle.checkState();
                    AnalyticsHolder.instance = FirebaseAnalytics.getInstance(appHandle.context);
                }
            }
        }
        FirebaseAnalytics resolvedAnalytics = AnalyticsHolder.instance;
        Intrinsics.checkNotNull(resolvedAnalytics);
        this.firebaseAnalytics = resolvedAnalytics;

        FirebaseAnalytics analytics = getFirebaseAnalytics();

        BundleBuilder bundleBuilder = new BundleBuilder(27);
        ((Bundle) bundleBuilder.bundle).putString("flashcard_type", "a");
        ((Bundle) bundleBuilder.bundle).putString("study_mode", "a");
        // This event is logged on every start, before the data protection setting below is read.
        analytics.logEvent("test", (Bundle) bundleBuilder.bundle);

        // Collection is switched on only when the setting is true; otherwise it is not changed
        // here.
        if (PreferencesHelper.getPreferences(this).getBoolean("settings_data_protection", false)) {
            getFirebaseAnalytics().setAnalyticsCollectionEnabled(true);
            ErrorReporter.getInstance().setCollectionEnabled(true);
        }



        // Defaults to 1 when unset; values other than 0 to 2 leave the night mode untouched.
        int i = PreferencesHelper.getPreferences(this).getInt("settings_theme", 1);
        switch (i) {
            case 0:
                NightModeSwitcher.setNightMode(-1);
                break;
            case 1:
                NightModeSwitcher.setNightMode(1);
                break;
            case 2:
                NightModeSwitcher.setNightMode(2);
                break;
        }
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        SQLiteDatabase database = DatabaseProvider.getDatabaseHelper().database;
        if (database != null && database.isOpen()) {
            DatabaseProvider.getDatabaseHelper().close();
        }
    }
}
