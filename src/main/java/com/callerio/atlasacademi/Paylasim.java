package com.callerio.atlasacademi;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.IntentCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Başka uygulamalardan paylaşılan dosyaları alır:
 *
 *   - gelenIntent(): ACTION_SEND / ACTION_SEND_MULTIPLE intent'ini karşılar,
 *     içerikleri PaylasimKurallari ile süzer ve cache/paylasim klasörüne
 *     kopyalar.
 *   - klasor()/bekleyenler()/bul()/adlar(): bekleyen dosyaları listeler,
 *     güvenli ada göre bulur ve adlarını verir.
 */
final class Paylasim {

    private Paylasim() { }

    /** cache/paylasim klasörü; yoksa oluşturulur. */
    static File klasor(Context ctx) {
        File d = new File(ctx.getCacheDir(), "paylasim");
        // The mkdirs() result is ignored; the path is returned even if creation failed.
        d.mkdirs();
        return d;
    }

    /** Klasördeki dosyalar, yeniden eskiye; OMUR_MS'den eski olanlar silinir. */
    static List<File> bekleyenler(Context ctx) {
        File[] arr = klasor(ctx).listFiles();
        List<File> liste = new ArrayList<>();
        // listFiles() gives null when the folder is missing or unreadable.
        if (arr == null) return liste;
        long simdi = System.currentTimeMillis();
        for (File f : arr) {
            if (!f.isFile()) continue;
            // Expiry happens on listing: files untouched for over one hour are deleted and left
            // out.
            if ((simdi - f.lastModified()) > PaylasimKurallari.OMUR_MS) { f.delete(); continue; }
            liste.add(f);
        }
        // Sorted newest first by modification time.
        Collections.sort(liste,
                (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return liste;
    }

    /** Gelen paylaşım intent'ini karşılar; kopyalanan geçerli dosya sayısını döner. */
    static int gelenIntent(Context ctx, Intent intent) {
        if (intent == null) return 0;
        String act = intent.getAction();
        if (!Intent.ACTION_SEND.equals(act) && !Intent.ACTION_SEND_MULTIPLE.equals(act)) return 0;

        List<Uri> uriler = new ArrayList<>();
        if (Intent.ACTION_SEND.equals(act)) {
            Uri u = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri.class);
            if (u != null) uriler.add(u);
        } else {
            ArrayList<Uri> liste = IntentCompat.getParcelableArrayListExtra(
                    intent, Intent.EXTRA_STREAM, Uri.class);
            if (liste != null) uriler.addAll(liste);
        }
        // EXTRA_STREAM yoksa URI'ler ClipData'dan alınır.
        if (uriler.isEmpty() && intent.getClipData() != null) {
            ClipData cd = intent.getClipData();
            for (int i = 0; i < cd.getItemCount(); i++) {
                Uri u = cd.getItemAt(i).getUri();
                if (u != null) uriler.add(u);
            }
        }

        String tur = intent.getType(); // intent'in MIME türü; gecerliMi uzantıya öncelik verir
        int kabul = 0;
        int sira = 0;
        // Stored names are "taban_sira_ad", for example "taban_0_notlar.pdf". gosterimAdi strips
        // up to the second underscore.
        long taban = System.currentTimeMillis();
        for (Uri u : uriler) {
            // At most 3 files are accepted. Rejected or failed ones do not count toward the limit.
            if (kabul >= PaylasimKurallari.MAX_DOSYA) break;
            try {
                String ad = PaylasimKurallari.adTemizle(gorunenAd(ctx, u));
                // Resolver bir MIME verirse intent'tekinin yerine o kullanılır.
                String mime = tur;
                try {
                    String r = ctx.getContentResolver().getType(u);
                    if (r != null) mime = r;
                } catch (Exception ignored) { }
                // Type is checked before any bytes are copied.
                if (!PaylasimKurallari.gecerliMi(ad, mime)) continue;
                // sira grows for every valid candidate, so names stay unique within one share even
                // after a failed copy.
                File hedef = new File(klasor(ctx), taban + "_" + (sira++) + "_" + ad);
                if (kopyala(ctx, u, hedef)) kabul++;
            } catch (Exception ignored) {
                // Okunamayan URI — sessizce atla; diğerleri yine de denensin.
            }
        }
        return kabul;
    }

    /** Dosyanın görünen adı (DISPLAY_NAME); yoksa yolun son parçası. */
    private static String gorunenAd(Context ctx, Uri uri) {
        // A null cursor is allowed in try-with-resources. It is skipped on close.
        try (Cursor c = ctx.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                String s = c.getString(0);
                if (s != null && !s.isEmpty()) return s;
            }
        } catch (Exception ignored) { }
        String st = uri.getLastPathSegment();
        // The fallback name "dosya" is still passed through adTemizle.
        return st == null ? "dosya" : st;
    }

    /** URI'yi hedefe kopyalar; başarı döner. Sınırı aşarsa yarım dosyayı siler. */
    private static boolean kopyala(Context ctx, Uri kaynak, File hedef) {
        try (InputStream in = ctx.getContentResolver().openInputStream(kaynak);
             OutputStream out = new FileOutputStream(hedef)) {
            if (in == null) throw new IOException("akış açılamadı");
            byte[] tampon = new byte[65536];
            long toplam = 0;
            int n;
            // read() returns -1 at end of stream, which ends the loop.
            while ((n = in.read(tampon)) > 0) {
                toplam += n;
                // The limit is checked before writing, so the file never grows past 80 MB.
                if (toplam > PaylasimKurallari.MAX_BAYT) {
                    out.close();
                    hedef.delete();
                    return false;
                }
                out.write(tampon, 0, n);
            }
            // An empty stream counts as a failed copy, as a missing one does: the catch below
            // deletes the file.
            if (toplam == 0) throw new IOException("boş akış");
            return true;
        } catch (Exception e) {
            hedef.delete();
            return false;
        }
    }

    /** Güvenli ada karşılık gelen dosyayı paylaşım klasöründe bulur; yoksa null. */
    static File bul(Context ctx, String id) {
        // Separators and ".." are rejected before any path is built.
        if (!PaylasimKurallari.basitAdMi(id)) return null;
        File f = new File(klasor(ctx), id);
        try {
            // The appended separator keeps a sibling such as "paylasim2/x" from passing the prefix
            // test.
            if (!f.getCanonicalPath()
                    .startsWith(klasor(ctx).getCanonicalPath() + File.separator)) return null;
        } catch (Exception e) { return null; }
        return f.isFile() ? f : null;
    }

    /** Dosyaların yalnızca adlarını döner. */
    static List<String> adlar(List<File> files) {
        String[] arr = new String[files.size()];
        for (int i = 0; i < arr.length; i++) arr[i] = files.get(i).getName();
        // Arrays.asList gives a fixed-size list; add or remove throws.
        return Arrays.asList(arr);
    }
}
