/*
 * Tests the share inbox: files shared from other apps are copied into the cache by Paylasim and
 * read back through the AtlasPaylas plug-in, as the remote page does. The first test shares into a
 * running activity and checks list order, display names, types, sizes and base64 content. The
 * second sends bad ids to oku, and the third drives Paylasim.gelenIntent directly to check the
 * three-file cap and that an empty stream is not kept.
 */
package com.callerio.atlasacademi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AtlasPaylasPluginTest {

    @Test
    public void sayfaPaylasilanlariListelerVeOkur() throws Exception {
        // The controller is kept so that a second intent can be delivered to the same running
        // activity.
        ActivityController<MainActivity> acik = Kopru.calistir(new Intent(Intent.ACTION_MAIN));
        MainActivity a = acik.get();
        // The app is open: the share reaches onNewIntent (singleTask) and the page opens at once.
        acik.newIntent(Kopru.paylasim("application/pdf", "Ders:Notu.pdf", "sunum.pptx"));
        // Idling the main looper lets the copy and the page switch finish before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://egitim-portal.example/atlas/atlas_kumanda.html?paylasim=apk",
                shadowOf(Kopru.webView(a)).getLastLoadedUrl());
        // Backdating the PDF by a minute places it after the slides in the newest-first list,
        // whatever order the copies were made in.
        for (File f : Paylasim.bekleyenler(a)) {
            if (f.getName().endsWith(".pdf")) f.setLastModified(System.currentTimeMillis() - 60_000);
        }

        JSONArray liste = Kopru.cagir(a, "AtlasPaylas", "listele", new JSONObject())
                .getJSONObject("data").getJSONArray("dosyalar");
        assertEquals(2, liste.length());
        JSONObject sunum = liste.getJSONObject(0);
        assertEquals("sunum.pptx", sunum.getString("ad"));
        assertEquals(PaylasimKurallari.MIME_PPTX, sunum.getString("tur"));
        // The size is the length of the cached copy, which must equal the original content length.
        assertEquals(Kopru.icerik("sunum.pptx").length, sunum.getLong("boyut"));
        JSONObject notlar = liste.getJSONObject(1);
        // The colon in the shared name comes back as an underscore, while oku below still returns
        // the original bytes.
        assertEquals("Ders_Notu.pdf", notlar.getString("ad"));
        assertEquals(PaylasimKurallari.MIME_PDF, notlar.getString("tur"));

        // The id passed is the stored name from listele, not the display name.
        JSONObject okunan = Kopru.cagir(a, "AtlasPaylas", "oku",
                new JSONObject().put("id", notlar.getString("id"))).getJSONObject("data");
        // Decoding with DEFAULT also accepts the NO_WRAP output that oku produces.
        assertArrayEquals(Kopru.icerik("Ders:Notu.pdf"), Base64.decode(okunan.getString("veri"), Base64.DEFAULT));
    }

    @Test
    public void yolKacirmaVeBilinmeyenIdReddedilir() throws Exception {
        MainActivity a = Kopru.baslat(new Intent(Intent.ACTION_MAIN));
        // A real file one level above cache/paylasim makes the ../ case meaningful: it would be
        // found if the id were resolved as a path.
        new File(a.getCacheDir(), "gizli.pdf").createNewFile();
        // Path traversal, an empty id and a plain name with no file all get the same message.
        for (String id : new String[]{"../gizli.pdf", "", "yok.pdf"}) {
            JSONObject cevap = Kopru.cagir(a, "AtlasPaylas", "oku", new JSONObject().put("id", id));
            assertFalse(id, cevap.getBoolean("success"));
            assertEquals("dosya bulunamadı", cevap.getJSONObject("error").getString("message"));
        }
    }

    @Test
    public void enCokUcDosyaAlinirBosAkisSayilmaz() {
        MainActivity a = Kopru.baslat(new Intent(Intent.ACTION_MAIN));
        // Four files are offered and three are copied; gelenIntent returns the number it kept.
        assertEquals(3, Paylasim.gelenIntent(a, Kopru.paylasim("application/pdf", "1.pdf", "2.pdf", "3.pdf", "4.pdf")));
        assertEquals(3, Paylasim.bekleyenler(a).size());

        Uri bos = Uri.parse("content://baska.uygulama/bos.pdf");
        // A stream with zero bytes is copied as nothing: gelenIntent reports 0 and the pending
        // count stays at 3.
        shadowOf(a.getContentResolver()).registerInputStream(bos, new ByteArrayInputStream(new byte[0]));
        assertEquals(0, Paylasim.gelenIntent(a, new Intent(Intent.ACTION_SEND)
                .setType("application/pdf").putExtra(Intent.EXTRA_STREAM, bos)));
        assertEquals(3, Paylasim.bekleyenler(a).size());
    }
}
