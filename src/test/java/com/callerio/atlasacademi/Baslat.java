package com.callerio.atlasacademi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here (not a test: run it with
 * `mvn -q test -Dtest=Baslat`): launches MainActivity from the launcher intent, with the host
 * set-up that Robolectric lacks, and prints the URL that the WebView loads.
 */
@RunWith(RobolectricTestRunner.class)
public class Baslat {

    @Test
    public void baslat() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.callerio.atlasacademi");
        MainActivity a = Kopru.baslat(launcher);
        System.out.println("WebView: " + shadowOf(Kopru.webView(a)).getLastLoadedUrl());
    }
}
