/*
 * Keeps the loaded result in data and hands it back at each start. It reloads only when nothing is
 * cached or the content changed. When a URI is given, onStartLoading registers a single
 * ForceLoadContentObserver on it; onReset cancels any load, unregisters that observer and drops
 * the cached result.
 */
package com.ixrovel.loader;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

/**
 * AsyncTaskLoader that keeps its last result and delivers it again on restart. Given a content URI,
 * it loads again when that content changes, from its first start till it is reset.
 */
public abstract class WrappedAsyncTaskLoader<D> extends AsyncTaskLoader<D> {

    private final Uri observedUri;
    private final boolean observeDescendants;
    private ForceLoadContentObserver observer;
    private D data;

    public WrappedAsyncTaskLoader(Context context) {
        this(context, null, false);
    }

    public WrappedAsyncTaskLoader(Context context, Uri observedUri, boolean observeDescendants) {
        super(context);
        this.observedUri = observedUri;
        this.observeDescendants = observeDescendants;
    }

    @Override
    public void deliverResult(D data) {
        // Results that arrive after reset are dropped. While the loader is stopped they are kept
        // but not delivered, ready for the next start.
        if (!isReset()) {
            this.data = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }
    }

    @Override
    protected void onStartLoading() {
        if (observedUri != null && observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(observedUri, observeDescendants, observer);
        }
        if (data != null) {
            deliverResult(data);
        }
        // takeContentChanged also clears the flag the observer set while the loader was stopped.
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        data = null;
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
