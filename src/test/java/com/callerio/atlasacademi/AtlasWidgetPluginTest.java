/*
 * Checks the AtlasWidget plug-in and the Veli Takvimi widget together. Summaries are written
 * through the bridge as the page writes them, and the view of a widget created in Robolectric's
 * widget manager is inspected. The tests cover ordering, day labels and clearing, the stale-data
 * footer, and rejection of bad input without any write. They also cover the remote-control
 * shortcut being added and removed. No refresh is called in the tests, so veriYaz and temizle are
 * expected to redraw placed widgets themselves.
 */
package com.callerio.atlasacademi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AtlasWidgetPluginTest {

    /**
     * One day in milliseconds, used to place records relative to now.
     */
    private static final long GUN = 86_400_000L;

    private static String metin(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static JSONObject kayit(String ad, String tur, long tarih) throws Exception {
        return new JSONObject().put("ad", ad).put("tur", tur).put("tarih", tarih);
    }

    @Test
    public void veriYazWidgetiDoldururTemizleBosaltir() throws Exception {
        MainActivity a = Kopru.baslat(new Intent(Intent.ACTION_MAIN));
        ShadowAppWidgetManager ekran = shadowOf(AppWidgetManager.getInstance(a));
        int widget = ekran.createWidget(AtlasVeliWidget.class, R.layout.widget_veli_takvim);
        // guncelleme is set to now, so the summary counts as fresh and the footer must stay
        // hidden.
        long simdi = System.currentTimeMillis();
        // The records are stored out of display order, so the assertions check the sorting:
        // tomorrow first, undated second, and two days overdue third.
        String ozet = new JSONObject().put("guncelleme", simdi).put("kayitlar", new JSONArray()
                .put(kayit("Fen ödevi", "Ödev", simdi - 2 * GUN))
                .put(kayit("Veli toplantısı", "Etkinlik", 0))
                .put(kayit("Matematik sınavı", "Sınav", simdi + GUN))).toString();

        JSONObject cevap = Kopru.cagir(a, "AtlasWidget", "veriYaz", new JSONObject().put("json", ozet));
        assertTrue(cevap.getJSONObject("data").getBoolean("yazildi"));
        // getViewFor gives the view as last applied, here the redraw that veriYaz caused.
        View v = ekran.getViewFor(widget);
        assertEquals("Veli Takvimi", metin(v, R.id.vt_baslik));
        assertEquals("Yarın", metin(v, R.id.vt_gun1));
        assertEquals("Matematik sınavı", metin(v, R.id.vt_ad1));
        assertEquals("Sınav", metin(v, R.id.vt_tur1));
        assertEquals("Süresiz", metin(v, R.id.vt_gun2));
        assertEquals("Veli toplantısı", metin(v, R.id.vt_ad2));
        assertEquals("2 gün gecikti", metin(v, R.id.vt_gun3));
        // Only three records exist, so the fourth row is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.vt_satir4).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.vt_alt).getVisibility());

        // After temizle the widget has no records: row one is hidden and the no-data footer
        // appears.
        Kopru.cagir(a, "AtlasWidget", "temizle", new JSONObject());
        v = ekran.getViewFor(widget);
        assertEquals(View.GONE, v.findViewById(R.id.vt_satir1).getVisibility());
        assertEquals("Henüz veri yok", metin(v, R.id.vt_alt));
    }

    @Test
    public void eskiOzetUyariylaGosterilir() throws Exception {
        MainActivity a = Kopru.baslat(new Intent(Intent.ACTION_MAIN));
        ShadowAppWidgetManager ekran = shadowOf(AppWidgetManager.getInstance(a));
        int widget = ekran.createWidget(AtlasVeliWidget.class, R.layout.widget_veli_takvim);
        // A summary updated two days ago is expected to count as stale, while its single record is
        // still shown.
        String ozet = new JSONObject().put("guncelleme", System.currentTimeMillis() - 2 * GUN)
                .put("kayitlar", new JSONArray().put(kayit("Gezi", "Etkinlik", 0))).toString();

        Kopru.cagir(a, "AtlasWidget", "veriYaz", new JSONObject().put("json", ozet));
        View v = ekran.getViewFor(widget);
        assertEquals("Gezi", metin(v, R.id.vt_ad1));
        assertEquals("Veriler güncel değil", metin(v, R.id.vt_alt));
    }

    @Test
    public void gecersizVeriReddedilir() throws Exception {
        MainActivity a = Kopru.baslat(new Intent(Intent.ACTION_MAIN));
        // A string of about 20,000 characters is used to trip veriYaz's length check.
        String uzun = "{\"a\":\"" + "x".repeat(20_000) + "\"}";
        // Missing json and oversize input share one message, and text that doesn't parse gets
        // another.
        String[][] durumlar = {{null, "geçersiz veri"}, {uzun, "geçersiz veri"},
                {"{\"kayitlar\":", "json bozuk"}};
        for (String[] d : durumlar) {
            JSONObject secenek = new JSONObject();
            if (d[0] != null) secenek.put("json", d[0]);
            JSONObject cevap = Kopru.cagir(a, "AtlasWidget", "veriYaz", secenek);
            assertFalse(cevap.getBoolean("success"));
            assertEquals(d[1], cevap.getJSONObject("error").getString("message"));
        }
        // After all three failures the key is still absent, so each rejection happens before
        // anything is written.
        assertFalse(a.getSharedPreferences("atlas_widget", 0).contains("veli_takvim"));
    }

    @Test
    public void kumandaKisayoluKumandaSayfasiniAcar() throws Exception {
        MainActivity a = Kopru.baslat(new Intent(Intent.ACTION_MAIN));
        // goster true is expected to publish exactly one dynamic shortcut.
        Kopru.cagir(a, "AtlasWidget", "kumandaKisayolu", new JSONObject().put("goster", true));
        List<ShortcutInfoCompat> kisayollar = ShortcutManagerCompat.getDynamicShortcuts(a);
        assertEquals(1, kisayollar.size());
        ShortcutInfoCompat k = kisayollar.get(0);
        assertEquals("kumanda", k.getId());
        assertEquals("Kumanda", k.getShortLabel().toString());
        assertEquals("TV Kumandası", k.getLongLabel().toString());

        // Launching an activity from the shortcut's own intent proves where the shortcut leads.
        MainActivity kumanda = Kopru.baslat(k.getIntent());
        // The main looper is advanced 1.5 s so that work posted with a delay has run before the
        // URL is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("https://egitim-portal.example/atlas/atlas_kumanda.html",
                shadowOf(Kopru.webView(kumanda)).getLastLoadedUrl());

        // goster false removes the shortcut again, leaving no dynamic shortcuts.
        Kopru.cagir(a, "AtlasWidget", "kumandaKisayolu", new JSONObject().put("goster", false));
        assertTrue(ShortcutManagerCompat.getDynamicShortcuts(a).isEmpty());
    }
}
