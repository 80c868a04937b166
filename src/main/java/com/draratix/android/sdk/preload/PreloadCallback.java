package com.draratix.android.sdk.preload;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 *  Callback that is notified about preload updates.
 */
public interface PreloadCallback {

    /**
     * Notifies about an update to the preload state of a placement.
     *
     * @param placementName - The placement name for which data may have been updated
     */
    Object onPreloadUpdate(final String placementName, final Continuation<? super Unit> c);
}
