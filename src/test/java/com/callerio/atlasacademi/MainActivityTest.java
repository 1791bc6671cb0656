/*
 * Starts the real MainActivity under Robolectric and checks what it sets up: the three plug-ins,
 * the start page, the notification channel and system-bar insets passed to the page as CSS
 * variables. It also checks that the back key is routed through the page's answer. For shares at
 * launch, PDF and slide files are copied under cache/paylasim and open the remote-control page
 * with a paylasim query; a text file is refused and the start page stays.
 */
package com.callerio.atlasacademi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String SITE = "https://egitim-portal.example/atlas/";

    @Test
    public void acilisKoprusuSiteyiKanaliVeInsetleriKurar() {
        MainActivity a = Kopru.baslat(new Intent(Intent.ACTION_MAIN));
        for (String p : new String[]{"AtlasWidget", "AtlasPaylas", "AtlasGuncelleme"}) {
            assertNotNull(p, a.getBridge().getPlugin(p));
        }
        WebView wv = Kopru.webView(a);
        assertEquals(SITE, shadowOf(wv).getLastLoadedUrl());
        assertNotNull(a.getSystemService(NotificationManager.class).getNotificationChannel("atlas_default"));

        // Insets of 24 at the top and 48 at the bottom are dispatched before the page-finished
        // callback. The script that callback injects must carry them as px values.
        ViewCompat.dispatchApplyWindowInsets(a.getWindow().getDecorView(),
                new WindowInsetsCompat.Builder()
                        .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48)).build());
        shadowOf(wv).performSuccessfulPageLoadClientCallbacks();
        String js = shadowOf(wv).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("'--safe-area-inset-bottom','48.0px'"));
        assertTrue(js, js.contains("'--safe-area-inset-top','24.0px'"));
    }

    @Test
    public void geriTusuSayfaninCevabiniUygular() {
        MainActivity a = Kopru.baslat(new Intent(Intent.ACTION_MAIN));
        ShadowWebView wv = shadowOf(Kopru.webView(a));
        // A back-stack entry shows whether the default back ran: it pops it instead of finishing.
        FragmentManager fm = a.getSupportFragmentManager();
        // The added fragment gives the default back handler something to pop, so its effect shows
        // without the activity finishing.
        fm.beginTransaction().add(new Fragment(), "sayfa").addToBackStack(null).commit();
        fm.executePendingTransactions();

        // Each press evaluates window.atlasGeriTusu() and acts only on its reply.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(wv.getLastEvaluatedJavascript().contains("window.atlasGeriTusu()"));
        // "islendi" means the page handled the press, so the back stack is untouched.
        wv.getLastEvaluatedJavascriptCallback().onReceiveValue("\"islendi\"");
        assertEquals(1, fm.getBackStackEntryCount());

        a.getOnBackPressedDispatcher().onBackPressed();
        // "varsayilan" runs the default back, which pops the fragment instead of finishing.
        wv.getLastEvaluatedJavascriptCallback().onReceiveValue("\"varsayilan\"");
        assertEquals(0, fm.getBackStackEntryCount());
        assertFalse(a.isFinishing());

        a.getOnBackPressedDispatcher().onBackPressed();
        // "cik" finishes the activity.
        wv.getLastEvaluatedJavascriptCallback().onReceiveValue("\"cik\"");
        assertTrue(a.isFinishing());
    }

    @Test
    public void paylasilanSunumlarKopyalanirKumandaAcilir() throws Exception {
        MainActivity a = Kopru.baslat(Kopru.paylasim("application/pdf", "notlar.pdf", "sunum.pptx"));
        // The main looper is advanced 1.5 s so that the copy and any delayed page switch have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertEquals(SITE + "atlas_kumanda.html?paylasim=apk", shadowOf(Kopru.webView(a)).getLastLoadedUrl());
        File[] dosyalar = new File(a.getCacheDir(), "paylasim").listFiles();
        // After sorting by name the PDF comes first, and its stored name ends with _0_ plus the
        // original name.
        Arrays.sort(dosyalar);
        assertEquals(2, dosyalar.length);
        assertTrue(dosyalar[0].getName().endsWith("_0_notlar.pdf"));
        assertArrayEquals(Kopru.icerik("sunum.pptx"), Files.readAllBytes(dosyalar[1].toPath()));
    }

    @Test
    public void metinDosyasiReddedilirKumandaAcilmaz() {
        MainActivity a = Kopru.baslat(Kopru.paylasim("text/plain", "odev.txt"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        // A text/plain share copies nothing and leaves the start page loaded.
        assertEquals(SITE, shadowOf(Kopru.webView(a)).getLastLoadedUrl());
        assertTrue(Paylasim.bekleyenler(a).isEmpty());
    }
}
