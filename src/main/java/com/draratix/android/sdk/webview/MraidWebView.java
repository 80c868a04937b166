/*
 * Holds the WebView in which an MRAID ad's page loads. The page calls pageReady() on the
 * JavaScript interface that initialize adds, which runs pageReadyCallback.
 */
package com.draratix.android.sdk.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.draratix.android.sdk.utility.DraraTixLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class MraidWebView extends FrameLayout {
    public static final String JS_INTERFACE_NAME = "DraraTixMraid";

    public final WebView view;
    public Function0<Unit> pageReadyCallback;

    public MraidWebView(Context context, AttributeSet attrs, int defStyleAttr, WebView view, Function0<Unit> pageReadyCallback) {
        super(context, attrs, defStyleAttr);
        this.view = view;
        this.pageReadyCallback = pageReadyCallback;
        addView(view);
    }

    /**
     * Default parameter constructor: bit 2 of mask replaces attrs with null, bit 4 defStyleAttr
     * with 0, bit 8 view with a new WebView on the context and bit 0x10 pageReadyCallback with null.
     */
    public MraidWebView(Context context, AttributeSet attrs, int defStyleAttr, WebView view, Function0<Unit> pageReadyCallback, int mask) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr,
                (mask & 8) != 0 ? new WebView(context) : view, (mask & 0x10) != 0 ? null : pageReadyCallback);
    }

    public void initialize(String placementName) {
        DraraTixLog.d("Initializing MRAID web view for " + placementName);
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(new PageInterface(), JS_INTERFACE_NAME);
    }

    public void cleanup() {
        view.removeJavascriptInterface(JS_INTERFACE_NAME);
        view.destroy();
    }

    /**
     * What the page calls on the view.
     */
    public final class PageInterface {
        @JavascriptInterface
        public void pageReady() {
            if (pageReadyCallback != null) {
                pageReadyCallback.invoke();
            }
        }
    }
}
