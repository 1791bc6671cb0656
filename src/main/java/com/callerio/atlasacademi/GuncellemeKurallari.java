package com.callerio.atlasacademi;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Güncelleme indirmesinin güvenlik kararları (Android gerektirmez, test
 * edilebilir): HTTPS beyaz listesi, SHA-256 karşılaştırması ve sürüm
 * kodu kontrolü.
 */
public final class GuncellemeKurallari {

    /** Yalnızca bu hostlardan indirme kabul edilir. */
    private static final List<String> IZINLI_HOST =
            Arrays.asList("egitim-portal.example", "www.egitim-portal.example");

    private GuncellemeKurallari() { }

    /**
     * İndirme adresi güvenli mi? HTTPS şart; host beyaz listede olmalı;
     * URL'de kullanıcı bilgisi olamaz; port yalnızca varsayılan 443;
     * yol /atlas/ altında ve .apk ile bitmeli.
     */
    public static boolean urlGecerli(String url) {
        // A URL is limited to 300 characters before any parsing.
        if (url == null || url.length() > 300) return false;
        try {
            URI u = new URI(url);
            if (!"https".equalsIgnoreCase(u.getScheme())) return false;
            // A URI without a host gives "", which is never on the list. Locale.ROOT keeps "I"
            // from lowercasing to a dotless ı under a Turkish locale.
            String host = u.getHost() == null ? "" : u.getHost().toLowerCase(Locale.ROOT);
            if (!IZINLI_HOST.contains(host)) return false;
            if (u.getUserInfo() != null) return false;
            int port = u.getPort();
            // getPort() is -1 when no port is written. An explicit ":443" is also accepted.
            if (port != -1 && port != 443) return false;
            String yol = u.getPath() == null ? "" : u.getPath().toLowerCase(Locale.ROOT);
            // getPath() is the decoded path, so an encoded "..", as in "/atlas/%2e%2e/x.apk", is
            // caught too.
            return yol.startsWith("/atlas/") && yol.endsWith(".apk")
                    && !yol.contains("..");
        } catch (Exception e) {
            return false;
        }
    }

    /** Beklenen SHA-256 özeti (64 haneli hex) gerçek özetle uyuşuyor mu? */
    public static boolean sha256Esit(String beklenen, String gercek) {
        if (beklenen == null || gercek == null) return false;
        String b = beklenen.trim().toLowerCase(Locale.ROOT);
        String g = gercek.trim().toLowerCase(Locale.ROOT);
        // Only the expected value is format-checked. The actual value must equal it, so it too
        // must be 64 hex after trim and lowercasing.
        return b.matches("[0-9a-f]{64}") && b.equals(g);
    }

    /** Yeni sürüm kodu yüklü olandan büyük mü? Eşit ya da eski sürüm reddedilir. */
    public static boolean dahaYeni(long mevcutKod, long yeniKod) {
        // An equal code is rejected, so reinstalling the same version fails.
        return yeniKod > mevcutKod;
    }
}
