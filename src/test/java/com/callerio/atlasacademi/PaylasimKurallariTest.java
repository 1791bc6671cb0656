package com.callerio.atlasacademi;

import static com.callerio.atlasacademi.PaylasimKurallari.MIME_PDF;
import static com.callerio.atlasacademi.PaylasimKurallari.MIME_PPT;
import static com.callerio.atlasacademi.PaylasimKurallari.adTemizle;
import static com.callerio.atlasacademi.PaylasimKurallari.basitAdMi;
import static com.callerio.atlasacademi.PaylasimKurallari.gecerliMi;
import static com.callerio.atlasacademi.PaylasimKurallari.gosterimAdi;
import static com.callerio.atlasacademi.PaylasimKurallari.turBul;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PaylasimKurallariTest {

    @Test
    public void adYolsuzVeKisaKalir() {
        assertEquals("ders_not_1_a.pdf", adTemizle("ders/not\\1:a.pdf"));
        assertEquals("odev.pdf", adTemizle(" ..od\u0000ev.pdf\u007f "));
        assertEquals("dosya", adTemizle("..."));
        String uzun = adTemizle("a".repeat(130) + ".pdf");
        assertEquals(PaylasimKurallari.MAX_AD, uzun.length());
        assertTrue(uzun.endsWith("a.pdf"));
    }

    @Test
    public void uzantiMimeTurundenOnceGelir() {
        assertTrue(gecerliMi("Sunum.PPTX", null));
        assertTrue(gecerliMi("dosya", MIME_PPT));
        assertFalse(gecerliMi("odev.txt", "text/plain"));
        assertFalse(gecerliMi("pdf.", null));
        assertEquals(MIME_PDF, turBul("a.b.pdf", MIME_PPT));
        assertEquals(MIME_PPT, turBul("dosya", MIME_PPT));
        assertEquals("", turBul("dosya", null));
    }

    @Test
    public void gosterimAdiYalnizcaOnekiAtar() {
        assertEquals("ders_notu.pdf", gosterimAdi("1765000000000_0_ders_notu.pdf"));
        assertEquals("tek_ad.pdf", gosterimAdi("tek_ad.pdf"));
    }

    @Test
    public void idYalnizcaBasitAdOlabilir() {
        assertTrue(basitAdMi("1765000000000_0_ders_notu.pdf"));
        assertTrue(basitAdMi("a".repeat(160)));
        String[] reddedilen = {null, "a".repeat(161), "../x.pdf", "a\\b.pdf", "a..pdf"};
        for (String id : reddedilen) assertFalse(id, basitAdMi(id));
    }
}
