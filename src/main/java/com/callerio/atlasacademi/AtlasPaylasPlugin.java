package com.callerio.atlasacademi;

import android.util.Base64;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * Başka uygulamalardan paylaşılıp cache/paylasim'de bekleyen dosyaları web
 * tarafına verir: kumanda sayfası (?paylasim=apk) önce listeler, sonra
 * seçtiğini okur.
 */
@CapacitorPlugin(name = "AtlasPaylas")
public class AtlasPaylasPlugin extends Plugin {

    /** Bekleyen dosyalar, yeniden eskiye: id (saklanan ad), ad, tür ve boyut. */
    @PluginMethod
    public void listele(PluginCall call) {
        List<File> dosyalar = Paylasim.bekleyenler(getContext());
        List<String> idler = Paylasim.adlar(dosyalar);
        JSArray liste = new JSArray();
        for (int i = 0; i < idler.size(); i++) {
            String ad = PaylasimKurallari.gosterimAdi(idler.get(i));
            JSObject d = new JSObject();
            d.put("id", idler.get(i));
            d.put("ad", ad);
            d.put("tur", PaylasimKurallari.turBul(ad, null));
            d.put("boyut", dosyalar.get(i).length());
            liste.put(d);
        }
        JSObject sonuc = new JSObject();
        sonuc.put("dosyalar", liste);
        call.resolve(sonuc);
    }

    /** id ile bekleyen bir dosyayı okur; içeriği base64 olarak döner. */
    @PluginMethod
    public void oku(PluginCall call) {
        // bul refuses anything but a plain name that stands in cache/paylasim.
        File f = Paylasim.bul(getContext(), call.getString("id"));
        if (f == null) {
            call.reject("dosya bulunamadı");
            return;
        }
        byte[] veri = new byte[(int) f.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            in.readFully(veri);
        } catch (Exception e) {
            call.reject("dosya okunamadı");
            return;
        }
        String ad = PaylasimKurallari.gosterimAdi(f.getName());
        JSObject sonuc = new JSObject();
        sonuc.put("ad", ad);
        sonuc.put("tur", PaylasimKurallari.turBul(ad, null));
        sonuc.put("veri", Base64.encodeToString(veri, Base64.NO_WRAP));
        call.resolve(sonuc);
    }
}
