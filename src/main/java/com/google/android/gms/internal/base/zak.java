package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

/**
 * Drawable cache created with a fixed size of 10.
 */

public final class zak extends LruCache<Object, Drawable> {

    /**
     * The capacity of 10 is fixed here and cannot be chosen by callers.
     */
    public zak() {
        super(10);
    }
}
