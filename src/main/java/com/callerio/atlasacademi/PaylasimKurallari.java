package com.callerio.atlasacademi;

import java.util.Locale;

/**
 * Paylaşımla gelen dosyaların kuralları (Android gerektirmez, test
 * edilebilir): kabul edilen türler, sınırlar, ad temizleme.
 */
public final class PaylasimKurallari {

    /** Kabul edilen MIME türleri. */
    public static final String MIME_PDF  = "application/pdf";
    public static final String MIME_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    public static final String MIME_PPT  = "application/vnd.ms-powerpoint";

    /** Bir paylaşımda en çok alınan dosya sayısı. */
    public static final int MAX_DOSYA = 3;
    /** Tek dosya için bayt sınırı (80 MB). */
    public static final long MAX_BAYT = 80L * 1024L * 1024L;
    /** Temizlenmiş dosya adının en büyük uzunluğu. */
    public static final int MAX_AD = 120;
    /** Geçici dosyanın ömrü (1 saat). */
    public static final long OMUR_MS = 60L * 60L * 1000L;

    private PaylasimKurallari() { }

    /** Dosya adından uzantıyı çıkarır (küçük harf). Yoksa boş döner. */
    public static String uzanti(String ad) {
        if (ad == null) return "";
        int i = ad.lastIndexOf('.');
        // No dot or a trailing dot gives "". For example, "ders." gives "" and ".pdf" gives "pdf".
        // Only the last part counts: "a.tar.gz" gives "gz".
        if (i < 0 || i == ad.length() - 1) return "";
        return ad.substring(i + 1).toLowerCase(Locale.ROOT);
    }

    /** Yolsuz güvenli ad — yol ayraçları ve denetim karakterleri temizlenir. */
    public static String adTemizle(String ad) {
        if (ad == null) return "dosya";
        // Yol ayraçlarını altçizgi yap: "ders/not" → "ders_not".
        String s = ad.replace('\\', '_').replace('/', '_');
        // Backslash, slash and colon all become "_", so no part of the name can act as a path.
        s = s.replace(':', '_');
        // Denetim karakterleri görünmez tuzak açar — at.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Drops 0x00 to 0x1F and DEL. Other characters are kept unchanged.
            if (c < 0x20 || c == 0x7f) continue;
            sb.append(c);
        }
        s = sb.toString().trim();
        // Baştaki noktaları at.
        while (s.startsWith(".")) s = s.substring(1);
        // A name made only of dots, blanks or control characters ends up as "dosya".
        if (s.isEmpty()) s = "dosya";
        if (s.length() > MAX_AD) {
            // Uzantıyı sakla; gövdeyi kısalt.
            String ext = uzanti(s); int k = ext.isEmpty() ? 0 : ext.length() + 1;
            // An extension that leaves no room for a body is not kept: the name is simply cut.
            if (k >= MAX_AD) { ext = ""; k = 0; }
            // For example, a 130-character name ending ".pdf" keeps a 116-character body plus
            // ".pdf", exactly 120.
            String govde = s.substring(0, MAX_AD - k);
            s = ext.isEmpty() ? govde : govde + "." + ext;
        }
        return s;
    }

    /** Dosya kabul edilir mi? Uzantı öncelikli; uzantı tanınmazsa MIME türüne bakılır. */
    public static boolean gecerliMi(String ad, String mime) {
        // The extension wins regardless of MIME. With no known extension, a null MIME is rejected.
        String u = uzanti(ad);
        // pdf, pptx ve ppt uzantısı tek başına yeter.
        if (u.equals("pdf")) return true;
        if (u.equals("pptx") || u.equals("ppt")) return true;
        return MIME_PDF.equals(mime) || MIME_PPTX.equals(mime) || MIME_PPT.equals(mime);
    }

    /** MIME türünü uzantıdan türetir; uzantı tanınmazsa verilen MIME döner. */
    public static String turBul(String ad, String mime) {
        String u = uzanti(ad);
        if (u.equals("pdf")) return MIME_PDF;
        if (u.equals("pptx")) return MIME_PPTX;
        if (u.equals("ppt")) return MIME_PPT;
        // A null MIME gives "", never null.
        return mime == null ? "" : mime;
    }

    /** Saklanan addaki "zaman_sıra_" önekini atıp gösterilecek adı döner. */
    public static String gosterimAdi(String saklananAd) {
        if (saklananAd == null) return "dosya";
        // Only the first two underscores are cut: "taban_0_ders_notu.pdf" gives "ders_notu.pdf".
        // With fewer than two underscores the name is returned whole.
        int ilkAlt = saklananAd.indexOf('_');
        if (ilkAlt < 0) return saklananAd;
        int ikinciAlt = saklananAd.indexOf('_', ilkAlt + 1);
        if (ikinciAlt < 0) return saklananAd;
        return saklananAd.substring(ikinciAlt + 1);
    }

    /** id basit bir ad mı? (yol ayracı ve ".." yok, en çok 160 karakter) */
    public static boolean basitAdMi(String id) {
        // 160 is MAX_AD plus 40, leaving room beyond a 120-character name for the stored prefix.
        if (id == null || id.isEmpty() || id.length() > MAX_AD + 40) return false;
        if (id.indexOf('/') >= 0 || id.indexOf('\\') >= 0) return false;
        // Any "..", even inside a name like "a..pdf", is rejected.
        if (id.contains("..")) return false;
        return true;
    }
}
