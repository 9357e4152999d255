/*
 * Holds one lazily created, app-wide executor with a single thread, so the tasks given to it run
 * one at a time in the order they were submitted.
 */
package com.alvalix.connect;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's background thread for blocking work (geocoder lookups).
 */
public class AppExecutors {
    private static AppExecutors instance;
    private final Executor processIO = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized AppExecutors get() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Executor processIO() {
        return processIO;
    }
}
