package com.draratix.android.sdk.utility;

import android.content.Context;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * Converts a length in pixels to density-independent pixels on the context's display.
     */
    public static int pixelsToDp(int pixels, Context context) {
        return Math.round(pixels / context.getResources().getDisplayMetrics().density);
    }
}
