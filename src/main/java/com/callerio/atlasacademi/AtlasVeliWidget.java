/*
 * Draws the parent-calendar home-screen widget. Both the system's onUpdate and tumunuYenile build
 * one RemoteViews with gorunum and push it to the given widget ids. gorunum parses the stored
 * summary, keeping only object entries, and sorts them with VeliTakvimKurallari.karsilastir
 * against the current time. It fills at most four fixed rows, hides the unused ones, and sets a
 * footer for missing or stale data.
 */
package com.callerio.atlasacademi;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * "Veli Takvimi" ana ekran widget'ı. AtlasWidgetPlugin.veriYaz'ın
 * SharedPreferences "atlas_widget" / "veli_takvim" altına bıraktığı özetten
 * en yakın dört kaydı gösterir:
 *
 *   {"guncelleme": ms, "kayitlar": [{"ad": "...", "tur": "...", "tarih": ms}]}
 *
 * tarih 0 ise kayıt süresizdir.
 */
public class AtlasVeliWidget extends AppWidgetProvider {

    /**
     * The four arrays are parallel: index i names row i's container, day, name and type views.
     * They must keep the same length, and SATIR.length caps how many records are shown.
     */
    private static final int[] SATIR = {R.id.vt_satir1, R.id.vt_satir2, R.id.vt_satir3, R.id.vt_satir4};
    private static final int[] GUN = {R.id.vt_gun1, R.id.vt_gun2, R.id.vt_gun3, R.id.vt_gun4};
    private static final int[] AD = {R.id.vt_ad1, R.id.vt_ad2, R.id.vt_ad3, R.id.vt_ad4};
    private static final int[] TUR = {R.id.vt_tur1, R.id.vt_tur2, R.id.vt_tur3, R.id.vt_tur4};

    @Override
    public void onUpdate(Context ctx, AppWidgetManager yonetici, int[] idler) {
        // Every id gets the same view because the content depends only on the stored data, not on
        // the widget instance.
        yonetici.updateAppWidget(idler, gorunum(ctx));
    }

    /** Ana ekrandaki bütün Veli Takvimi widget'larını yeniden çizer. */
    public static void tumunuYenile(Context ctx) {
        AppWidgetManager yonetici = AppWidgetManager.getInstance(ctx);
        // idler lists every placed instance of this provider, so a page-side write redraws all of
        // them at once.
        int[] idler = yonetici.getAppWidgetIds(new ComponentName(ctx, AtlasVeliWidget.class));
        yonetici.updateAppWidget(idler, gorunum(ctx));
    }

    private static RemoteViews gorunum(Context ctx) {
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.widget_veli_takvim);
        // Tapping the widget root opens MainActivity; FLAG_IMMUTABLE keeps the receiving side from
        // altering the wrapped intent.
        v.setOnClickPendingIntent(R.id.vt_kok, PendingIntent.getActivity(ctx, 0,
                new Intent(ctx, MainActivity.class), PendingIntent.FLAG_IMMUTABLE));

        String json = ctx.getSharedPreferences("atlas_widget", Context.MODE_PRIVATE)
                .getString("veli_takvim", null);
        // guncelleme stays 0 when the summary is missing or fails to parse. In either case the
        // list is empty, so the footer shows the no-data text rather than the stale warning.
        long guncelleme = 0;
        List<JSONObject> kayitlar = new ArrayList<>();
        if (json != null) {
            try {
                JSONObject ozet = new JSONObject(json);
                guncelleme = ozet.optLong("guncelleme");
                JSONArray dizi = ozet.optJSONArray("kayitlar");
                // optJSONArray gives null when kayitlar is absent or not an array, which ends the
                // loop at once. Non-object entries are dropped, so list positions need not match
                // the stored array.
                for (int i = 0; dizi != null && i < dizi.length(); i++) {
                    JSONObject k = dizi.optJSONObject(i);
                    if (k != null) kayitlar.add(k);
                }
            } catch (Exception ignored) {
                // veriYaz stores only valid JSON objects.
            }
        }
        // simdi is taken once, so sorting, day labels and the staleness check all measure against
        // the same instant.
        long simdi = System.currentTimeMillis();
        // A missing tarih reads as 0, the same value as an undated record, so it sorts like one.
        // In the tests, a record due tomorrow sorts first, an undated one second and one two days
        // overdue third.
        Collections.sort(kayitlar, (a, b) ->
                VeliTakvimKurallari.karsilastir(a.optLong("tarih"), b.optLong("tarih"), simdi));

        for (int i = 0; i < SATIR.length; i++) {
            // Only the first four sorted records are shown; any others are dropped without notice.
            if (i >= kayitlar.size()) {
                v.setViewVisibility(SATIR[i], View.GONE);
                continue;
            }
            JSONObject k = kayitlar.get(i);
            v.setViewVisibility(SATIR[i], View.VISIBLE);
            v.setTextViewText(GUN[i],
                    VeliTakvimKurallari.gunMetni(k.optLong("tarih"), simdi, TimeZone.getDefault()));
            v.setTextViewText(AD[i], k.optString("ad"));
            v.setTextViewText(TUR[i], k.optString("tur"));
        }
        // With no records the no-data text wins even if guncelleme is set. Otherwise eskiMi
        // chooses between the stale warning and an empty string, and an empty footer is hidden.
        String alt = kayitlar.isEmpty() ? "Henüz veri yok"
                : VeliTakvimKurallari.eskiMi(guncelleme, simdi) ? "Veriler güncel değil" : "";
        v.setTextViewText(R.id.vt_alt, alt);
        v.setViewVisibility(R.id.vt_alt, alt.isEmpty() ? View.GONE : View.VISIBLE);
        return v;
    }
}
