package com.google.android.gms.internal.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import androidx.annotation.NonNull;

/**
 * Creates a fixed pool executor with two threads, ignoring the requested size and priority.
 */

final class zao
        implements zal {

    @Override
    @NonNull
    public final ExecutorService a(int maxThread, ThreadFactory threadFactory, int priority) {
        // Threads still come from the caller's factory, so any naming or daemon setting it applies
        // is kept; only the count is fixed.
        return Executors.newFixedThreadPool(2, threadFactory);
    }
}
