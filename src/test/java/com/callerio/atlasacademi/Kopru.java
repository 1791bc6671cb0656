package com.callerio.atlasacademi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the real MainActivity under Robolectric and calls its bridge as the page does. */
final class Kopru {

    private Kopru() { }

    /** Host set-up Robolectric lacks (a WebView package for Bridge's version check), then start. */
    static ActivityController<MainActivity> calistir(Intent intent) {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static MainActivity baslat(Intent intent) {
        return calistir(intent).get();
    }

    /** A share from another app: SEND_MULTIPLE with a content URI for each name. */
    static Intent paylasim(String mime, String... adlar) {
        ArrayList<Uri> uriler = new ArrayList<>();
        for (String ad : adlar) {
            Uri u = Uri.parse("content://baska.uygulama/" + Uri.encode(ad));
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStream(u, new ByteArrayInputStream(icerik(ad)));
            uriler.add(u);
        }
        return new Intent(Intent.ACTION_SEND_MULTIPLE).setType(mime)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriler);
    }

    static byte[] icerik(String ad) {
        return ("içerik: " + ad).getBytes(StandardCharsets.UTF_8);
    }

    static WebView webView(MainActivity a) {
        return a.getBridge().getWebView();
    }

    /**
     * Capacitor's MessageHandler.postMessage, as native-bridge.js sends it; waits for the plug-in
     * thread and gives the reply the page gets through window.Capacitor.fromNative.
     */
    static JSONObject cagir(MainActivity a, String plugin, String metot, JSONObject secenekler)
            throws Exception {
        MessageHandler h = (MessageHandler) shadowOf(webView(a)).getJavascriptInterface("androidBridge");
        h.postMessage(new JSONObject().put("callbackId", "1").put("pluginId", plugin)
                .put("methodName", metot).put("options", secenekler).put("type", "message").toString());
        CountDownLatch bitti = new CountDownLatch(1);
        a.getBridge().execute(bitti::countDown);
        if (!bitti.await(60, TimeUnit.SECONDS)) throw new AssertionError("plug-in thread hangs");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView(a)).getLastEvaluatedJavascript();
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }
}
