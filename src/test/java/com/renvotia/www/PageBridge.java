package com.renvotia.www;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;

import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity and plays the page's side of the Cordova bridge. */
public class PageBridge {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final SystemWebView webView;
    public final PluginManager pluginManager;

    public PageBridge() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // CordovaActivity gives its web view the id 100.
        webView = (SystemWebView) activity.findViewById(100);
        pluginManager = webView.getCordovaWebView().getPluginManager();
        // The page's handshake: cordova.js asks for bridge mode 3, which evaluates each message.
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html", "", "gap_init:3", result);
    }

    /** Calls cordova.exec(service, action, args) and returns the JavaScript the page is sent. */
    public String exec(String service, String action, String args) {
        pluginManager.exec(service, action, "cb", args);
        return lastJs();
    }

    public String lastJs() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }
}
