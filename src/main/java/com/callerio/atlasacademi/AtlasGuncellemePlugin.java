/*
 * Installs an app update that the web page requests. indirVeKur reads the installed version code
 * and refuses the request unless GuncellemeKurallari accepts the URL and the offered code is
 * newer. It then streams the APK into the cache through indir, which hashes the bytes as it writes
 * them and returns their hex SHA-256. The call compares that digest with the caller's sha256 and
 * only then hands the file to the system installer through a FileProvider content URI. Any failure
 * after the download starts deletes the file and rejects the call with a short message.
 */
package com.callerio.atlasacademi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Uygulamanın kendi güncellemesi: web tarafının verdiği APK'yı
 * GuncellemeKurallari'na göre denetleyip indirir, SHA-256 özetini
 * doğrular ve sistem yükleyicisini açar.
 */
@CapacitorPlugin(name = "AtlasGuncelleme")
public class AtlasGuncellemePlugin extends Plugin {

    /** { url, sha256, surumKodu }: indirir, doğrular ve yükleyiciyi açar. */
    @PluginMethod
    public void indirVeKur(PluginCall call) {
        String url = call.getString("url");
        // kod stays null when surumKodu is absent, and the check below turns that into a rejection
        // before anything is fetched.
        Integer kod = call.getInt("surumKodu");
        Context ctx = getContext();
        long mevcut;
        try {
            // The long form of the version code is read so the comparison with surumKodu is made
            // on the full value; if it can't be read there is nothing to compare against, so the
            // update stops here.
            mevcut = PackageInfoCompat.getLongVersionCode(
                    ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0));
        } catch (Exception e) {
            call.reject("sürüm okunamadı");
            return;
        }
        // Both checks come before any download, so a refused update leaves no file.
        if (!GuncellemeKurallari.urlGecerli(url) || kod == null
                || !GuncellemeKurallari.dahaYeni(mevcut, kod)) {
            call.reject("güncelleme geçersiz");
            return;
        }
        // The file name is fixed, and FileOutputStream truncates, so each new download replaces
        // the previous one in cache/guncelleme.
        File apk = new File(new File(ctx.getCacheDir(), "guncelleme"), "atlas.apk");
        try {
            // indir runs before the comparison and returns the digest of exactly what it wrote. A
            // hash mismatch and any exception (a non-200 reply, a timeout, a write error) both
            // delete the partial or unverified file.
            if (!GuncellemeKurallari.sha256Esit(call.getString("sha256"), indir(url, apk))) {
                apk.delete();
                call.reject("dosya doğrulanamadı");
                return;
            }
        } catch (Exception e) {
            apk.delete();
            call.reject("indirme başarısız");
            return;
        }
        // The authority is the package name plus ".fileprovider"; the read grant lets the
        // installer open the content URI without the cache file being exposed directly.
        Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", apk);
        Intent kur = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ctx.startActivity(kur);
        // resolve only reports that the installer was started; whether the user goes on to install
        // is not reported back.
        call.resolve();
    }

    /** url'yi hedefe indirir; indirilen baytların SHA-256 özetini (hex) döner. */
    private static String indir(String url, File hedef) throws Exception {
        // mkdirs creates cache/guncelleme on first use; its result is ignored, so a missing
        // directory shows up as FileOutputStream failing.
        hedef.getParentFile().mkdirs();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A redirect could leave the whitelisted host, so none is followed.
        c.setInstanceFollowRedirects(false);
        // A stalled server ends in an exception, and so in a rejection, instead of leaving the
        // plug-in call hanging.
        c.setConnectTimeout(15_000);
        c.setReadTimeout(30_000);
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        try {
            // Any status other than 200, including a 3xx that is not followed, becomes an
            // IOException.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(hedef)) {
                byte[] tampon = new byte[65536];
                int n;
                // Each chunk is hashed and written together, so the digest covers exactly the
                // bytes on disk; read returns -1 at the end of the stream.
                while ((n = in.read(tampon)) > 0) {
                    md.update(tampon, 0, n);
                    out.write(tampon, 0, n);
                }
            }
        } finally {
            c.disconnect();
        }
        StringBuilder sb = new StringBuilder();
        // Two lowercase hex digits per byte give a 64-character string; for example, byte 0x0a
        // becomes "0a".
        for (byte b : md.digest()) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
