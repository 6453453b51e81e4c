package org.jetbrains.anko;

import java.lang.ref.WeakReference;

/**
 * Small replacement for Anko's AnkoAsyncContext (org.jetbrains.anko, not served): what a doAsync
 * task runs in, holding a weak reference to the receiver doAsync was called on.
 */
public class AnkoAsyncContext<T> {
    private final WeakReference<T> weakRef;

    public AnkoAsyncContext(WeakReference<T> weakRef) {
        this.weakRef = weakRef;
    }
}
