package com.callerio.atlasacademi;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.Collections;

import org.json.JSONObject;

/**
 * "Veli Takvimi" widget'ını web tarafından yönetir. Web, özet veriyi
 * SharedPreferences'a yazar ve widget yenilenir. Ayrıca uygulama ikonundaki
 * uzun basmada çıkan TV Kumandası kısayolunu açıp kapatır.
 */
@CapacitorPlugin(name = "AtlasWidget")
public class AtlasWidgetPlugin extends Plugin {

    /** Widget'a bırakılabilecek en uzun özet JSON (karakter). */
    private static final int MAX_KARAKTER = 20_000;

    /** Web'in hazırladığı özet JSON'u saklar ve widget'ı yeniler. */
    @PluginMethod
    public void veriYaz(PluginCall call) {
        String json = call.getString("json");
        // Null and anything over 20,000 characters are rejected before parsing, so parse cost
        // stays bounded.
        if (json == null || json.length() > MAX_KARAKTER) {
            call.reject("geçersiz veri");
            return;
        }
        try {
            // Parsing only validates the text. The original string is what gets stored. A
            // top-level JSON array or bare value also fails here.
            new JSONObject(json); // çöp veri widget'a ulaşmasın
        } catch (Exception e) {
            call.reject("json bozuk");
            return;
        }
        Context ctx = getContext();
        // apply() updates the in-memory preferences at once, so the refresh below already sees the
        // new value while the disk write finishes later.
        ctx.getSharedPreferences("atlas_widget", Context.MODE_PRIVATE)
                .edit().putString("veli_takvim", json).apply();
        AtlasVeliWidget.tumunuYenile(ctx);
        JSObject sonuc = new JSObject();
        sonuc.put("yazildi", true);
        call.resolve(sonuc);
    }

    /**
     * TV Kumandası kısayolunu açar ya da kapatır. Uygulama ikonuna basılı
     * tutulduğunda listede görünür; böylece kumandaya tek dokunuşla gidilir.
     */
    @PluginMethod
    public void kumandaKisayolu(PluginCall call) {
        // getBoolean can yield null; comparing against Boolean.TRUE turns a missing or null value
        // into false.
        boolean goster = Boolean.TRUE.equals(call.getBoolean("goster", false));
        Context ctx = getContext();
        try {
            if (goster) {
                Intent i =
                        new Intent(ctx, MainActivity.class);
                i.setAction(MainActivity.ACTION_KUMANDA);
                ShortcutInfoCompat ks =
                        new ShortcutInfoCompat.Builder(ctx, "kumanda")
                        .setShortLabel(ctx.getString(R.string.kisayol_kumanda_kisa))
                        .setLongLabel(ctx.getString(R.string.kisayol_kumanda_uzun))
                        .setIcon(IconCompat
                                .createWithResource(ctx, R.mipmap.ic_launcher))
                        .setIntent(i)
                        .build();
                // This replaces the whole dynamic shortcut list with this one entry. The fixed id
                // "kumanda" means repeated calls update it rather than add copies.
                ShortcutManagerCompat
                        .setDynamicShortcuts(ctx, Collections.singletonList(ks));
            } else {
                // This removes every dynamic shortcut of the app, not only "kumanda".
                ShortcutManagerCompat
                        .removeAllDynamicShortcuts(ctx);
            }
        } catch (Exception e) {
            call.reject("kısayol ayarlanamadı");
            return;
        }
        call.resolve();
    }

    /** Widget verisini siler ve widget'ı yeniler. */
    @PluginMethod
    public void temizle(PluginCall call) {
        Context ctx = getContext();
        // File and key names must match veriYaz exactly, or this removes nothing.
        ctx.getSharedPreferences("atlas_widget", Context.MODE_PRIVATE)
                .edit().remove("veli_takvim").apply();
        AtlasVeliWidget.tumunuYenile(ctx);
        call.resolve();
    }
}
