/*
 * Tests GuncellemeKurallari's three pure rules without Robolectric: which URLs are accepted for
 * updates, how hex digests compare, and when a version code counts as newer.
 */
package com.callerio.atlasacademi;

import static com.callerio.atlasacademi.GuncellemeKurallari.dahaYeni;
import static com.callerio.atlasacademi.GuncellemeKurallari.sha256Esit;
import static com.callerio.atlasacademi.GuncellemeKurallari.urlGecerli;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Locale;

public class GuncellemeKurallariTest {

    @Test
    public void adresYalnizcaBeyazListedekiHttpsApkOlabilir() {
        // Under the Turkish locale, "I" lowercases to a dotless i. The upper-case URL passing
        // shows that scheme, host and path checks don't depend on the default locale, and finally
        // restores it for other tests.
        Locale onceki = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertTrue(urlGecerli("https://egitim-portal.example/atlas/atlas.apk"));
            assertTrue(urlGecerli("HTTPS://WWW.EGITIM-PORTAL.EXAMPLE:443/ATLAS/ATLAS.APK"));
        } finally {
            Locale.setDefault(onceki);
        }
        // Each rejected URL differs in one respect: plain http, a longer host, userinfo, another
        // port, another folder, another extension, or an encoded dot segment.
        String[] reddedilen = {
                null,
                "http://egitim-portal.example/atlas/atlas.apk",
                "https://egitim-portal.example.kotu/atlas/atlas.apk",
                "https://kullanici@egitim-portal.example/atlas/atlas.apk",
                "https://egitim-portal.example:8443/atlas/atlas.apk",
                "https://egitim-portal.example/diger/atlas.apk",
                "https://egitim-portal.example/atlas/atlas.zip",
                "https://egitim-portal.example/atlas/%2e%2e/atlas.apk",
        };
        for (String url : reddedilen) assertFalse(url, urlGecerli(url));
    }

    @Test
    public void ozetAltmisDortHaneliHexVeEsitOlmali() {
        String ozet = "ab".repeat(32);
        // A leading space and upper case on the expected value are tolerated. One differing byte
        // fails, and so do two equal 62-digit strings.
        assertTrue(sha256Esit(" " + ozet.toUpperCase(Locale.ROOT), ozet));
        assertFalse(sha256Esit(ozet, "ab".repeat(31) + "ac"));
        assertFalse(sha256Esit(ozet.substring(2), ozet.substring(2)));
        assertFalse(sha256Esit(null, ozet));
    }

    @Test
    public void yalnizcaDahaYeniSurumKabulEdilir() {
        assertTrue(dahaYeni(1, 2));
        // Equal codes are refused, so the same version is never offered again.
        assertFalse(dahaYeni(2, 2));
    }
}
