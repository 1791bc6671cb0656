/*
 * Exercises AtlasGuncellemePlugin end to end through the real bridge, against a local HTTPS server
 * that answers every path under /atlas/ with one fixed payload. The server is started before each
 * test and stopped after it. Expected digests come from a helper that encodes hex the same way
 * indir does. One test follows the accepted path to the installer intent and the bytes on disk.
 * The other runs three refusals, checking after each that no file remains, and finally that no
 * activity was started.
 */
package com.callerio.atlasacademi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A local HTTPS server on 443 stands in for the site: the JVM reaches it through the settings in
 * pom.xml (jdk.net.hosts.file maps egitim-portal.example to 127.0.0.1, javax.net.ssl.trustStore
 * trusts its test certificate).
 */
@RunWith(RobolectricTestRunner.class)
public class AtlasGuncellemePluginTest {

    private static final String URL = "https://egitim-portal.example/atlas/atlas-2.apk";
    /**
     * These bytes are not a real package; only their hash matters, since the plug-in checks the
     * digest and not the contents.
     */
    private static final byte[] APK = "Atlas Akademi 2".getBytes(StandardCharsets.UTF_8);
    private HttpsServer site;

    @Before
    public void siteyiAc() throws Exception {
        // The resource and this password must match. The key manager built from them lets the
        // server present the test certificate; no trust managers are passed because clients are
        // not checked.
        char[] parola = "atlas-test".toCharArray();
        KeyStore anahtar = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/egitim-portal.p12")) {
            anahtar.load(in, parola);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(anahtar, parola);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 443 is needed because urlGecerli refuses any other port (see the :8443 case in
        // GuncellemeKurallariTest); binding to loopback only keeps the server off other
        // interfaces.
        site = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        site.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Each request gets 200 with the exact content length, so the plug-in's read loop ends
        // after the last byte; the path and method are not inspected.
        site.createContext("/atlas/", x -> {
            x.sendResponseHeaders(200, APK.length);
            x.getResponseBody().write(APK);
            x.close();
        });
        site.start();
    }

    @After
    public void siteyiKapat() {
        // stop(0) closes at once so that the next test can bind 443 again.
        site.stop(0);
    }

    /**
     * This is the same lowercase hex encoding that indir produces, so the test does not rely on
     * sha256Esit's case handling.
     */
    private static String sha256(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static JSONObject guncelleme(String url, String sha256, int kod) throws Exception {
        return new JSONObject().put("url", url).put("sha256", sha256).put("surumKodu", kod);
    }

    @Test
    public void dogrulananApkYukleyiciyiAcar() throws Exception {
        MainActivity a = Kopru.baslat(new Intent(Intent.ACTION_MAIN));
        // Code 2 passing while code 1 is refused as not newer means the test relies on the
        // installed version code lying between the two.
        JSONObject cevap = Kopru.cagir(a, "AtlasGuncelleme", "indirVeKur", guncelleme(URL, sha256(APK), 2));

        // The whole reply is used as the failure message, so a rejection shows the plug-in's own
        // error text.
        assertEquals(cevap.toString(), true, cevap.getBoolean("success"));
        Intent kur = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, kur.getAction());
        assertEquals("application/vnd.android.package-archive", kur.getType());
        assertEquals("content://com.callerio.atlasacademi.fileprovider/guncelleme/atlas.apk",
                kur.getData().toString());
        // The file is kept after success because the installer reads it after the call returns.
        assertArrayEquals(APK, Files.readAllBytes(new File(a.getCacheDir(), "guncelleme/atlas.apk").toPath()));
    }

    @Test
    public void kusurluGuncellemeReddedilirDosyaKalmaz() throws Exception {
        MainActivity a = Kopru.baslat(new Intent(Intent.ACTION_MAIN));
        // Only the first case downloads, and it must delete its file itself; the other two are
        // refused before any download, for the wrong version and for a foreign host.
        Object[][] durumlar = {
                {guncelleme(URL, sha256("başka".getBytes(StandardCharsets.UTF_8)), 2), "dosya doğrulanamadı"},
                {guncelleme(URL, sha256(APK), 1), "güncelleme geçersiz"},
                {guncelleme("https://baska.example/atlas/atlas-2.apk", sha256(APK), 2), "güncelleme geçersiz"},
        };
        for (Object[] d : durumlar) {
            JSONObject cevap = Kopru.cagir(a, "AtlasGuncelleme", "indirVeKur", (JSONObject) d[0]);
            assertFalse(cevap.getBoolean("success"));
            assertEquals(d[1], cevap.getJSONObject("error").getString("message"));
            // The check runs after every case, so a leftover from the hash mismatch fails at once
            // rather than at the end.
            assertFalse(new File(a.getCacheDir(), "guncelleme/atlas.apk").exists());
        }
        // None of the three calls may have started the installer.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
