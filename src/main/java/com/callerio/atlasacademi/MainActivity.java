package com.callerio.atlasacademi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.graphics.Insets;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;

/**
 * Atlas Akademi ana ekranı: siteyi WebView'da açar.
 *
 * + Edge-to-edge:
 *   (1) WindowCompat.setDecorFitsSystemWindows(false) ile içerik sistem
 *       çubuklarının arkasına uzanır.
 *   (2) ViewCompat.setOnApplyWindowInsetsListener → alt ve üst sistem çubuğu
 *       yükseklikleri dp'ye çevrilip WebView'a CSS değişkeni
 *       (--safe-area-inset-bottom / --safe-area-inset-top) olarak verilir.
 *
 * + Splash ekranı (SplashScreen API), çıkışta ikon büyür ve ekran solar.
 * + Geri tuşu önce web tarafındaki geri akışına (atlasGeriTusu) sorulur.
 * + Bildirimler için varsayılan kanal (atlas_default).
 */
public class MainActivity extends BridgeActivity {

    /** Kumanda kısayolundan açılışta yüklenecek adres. */
    private static final String KUMANDA_URL =
            "https://egitim-portal.example/atlas/atlas_kumanda.html";

    /** Kumanda kısayolunun intent action'ı. */
    public static final String ACTION_KUMANDA =
            "com.example.app.KUMANDA";

    // Son bilinen inset değerleri (DP). -1 = henüz ölçülmedi.
    private double ustDp = -1.0;
    /**
     * Both values are always set together, so insetYaz checks only ustDp for the -1 sentinel.
     */
    private double altDp = -1.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The splash must be installed before super.onCreate for the theme switch to take effect.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);

        // Native köprü Plugin'leri super.onCreate'den önce kaydedilmeli.
        registerPlugin(AtlasPaylasPlugin.class);
        registerPlugin(AtlasGuncellemePlugin.class);
        registerPlugin(AtlasWidgetPlugin.class);

        // The plugins are registered first so the bridge created here already knows them.
        super.onCreate(savedInstanceState);

        // Android 8+ (API 26) → bildirim kanalı şart.
        createNotificationChannel();

        // Edge-to-edge + safe-area inset uygula.
        setupSafeAreaInsets();

        // Uygulama paylaşımla ya da kumanda kısayoluyla açıldıysa ilgili
        // adres gecikmeli yüklenir.
        intentIsle(getIntent(), true);

        // Geri tuşu → Atlas geri akışı.
        geriTusuKur();

        // Splash çıkışı: ikon büyür, ekran solar, sonunda kaldırılır.
        splashScreen.setOnExitAnimationListener(splashScreenView -> {
            // Icon scale, to 1.15, and screen fade run together for 300 ms with an accelerating
            // curve.
            View iconView = splashScreenView.getIconView();

            // Atlas ikonunu yakınlaştır.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(iconView, View.SCALE_X, 1f, 1.15f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(iconView, View.SCALE_Y, 1f, 1.15f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(
                    splashScreenView.getView(),
                    View.ALPHA,
                    1f, 0f);

            scaleX.setInterpolator(new AccelerateInterpolator());
            scaleY.setInterpolator(new AccelerateInterpolator());
            alpha.setInterpolator(new AccelerateInterpolator());
            scaleX.setDuration(300);
            scaleY.setDuration(300);
            alpha.setDuration(300);

            // remove() animasyon sonunda
            alpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The splash view is removed only when the fade ends, never mid-animation.
                    splashScreenView.remove();
                }
            });

            AnimatorSet set = new AnimatorSet();
            set.playTogether(scaleX, scaleY, alpha);
            set.start();
        });
    }

    /**
     * Safe-area yüksekliklerini (alt + üst) WebView'a CSS değişkeni olarak bildirir.
     * Her sayfa yüklenmesinde tekrar uygulanır ki sayfa reload/navigation sonrasında
     * değişken kaybolmasın.
     */
    private void insetYaz(WebView webView) {
        // Nothing is written until the first insets are measured.
        if (webView == null || ustDp < 0) return;
        // Values are dp doubles. For example, a 126 px bottom bar at density 2.625 gives "48.0px".
        String js = "document.documentElement.style.setProperty('--safe-area-inset-bottom','"
                + altDp + "px');"
                + "document.documentElement.style.setProperty('--safe-area-inset-top','"
                + ustDp + "px');";
        webView.evaluateJavascript(js, null);
    }

    /**
     * Edge-to-edge + safe-area inset (alt + üst) değerlerinin WebView'a iletimi.
     */
    private void setupSafeAreaInsets() {
        // (1) Edge-to-edge.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // (2) Tepe pencere view'ına inset listener bağla.
        View root = getWindow().getDecorView();
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) -> {
            Insets sb = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            float d = getResources().getDisplayMetrics().density;
            // The density check avoids a division by zero; a zero density yields 0 dp instead.
            altDp = (d > 0) ? sb.bottom / d : 0.0;
            ustDp = (d > 0) ? sb.top / d : 0.0;

            // Anlık uygulama — sayfa yüklenmesi sonrasında da listener tetikler.
            WebView wv = getBridge() != null
                    ? getBridge().getWebView() : null;
            insetYaz(wv);

            // Insets are returned unconsumed so child views still receive them.
            return windowInsets; // çocuklara aynen ilet
        });

        // (3) Her sayfa yüklenmesinde tekrar uygula.
        if (getBridge() != null) {
            // If the bridge is not ready here, no page-load listener is added and only the inset
            // listener writes the values.
            getBridge().addWebViewListener(new WebViewListener() {
                @Override
                public void onPageLoaded(WebView webView) {
                    insetYaz(webView);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this intent instead of the launch one.
        setIntent(intent);
        // Uygulama zaten açıkken gelen intent da karşılanır, gecikmesiz.
        intentIsle(intent, false);
    }

    /**
     * Geri tuşu: önce web tarafındaki geri akışını dene (window.atlasGeriTusu).
     * "islendi" dönerse bir şey yapılmaz, "cik" dönerse aktivite kapanır;
     * aksi halde callback geçici kapatılıp varsayılan geri davranışı çalışır.
     */
    private void geriTusuKur() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                WebView wv = getBridge() != null ? getBridge().getWebView() : null;
                if (wv == null) {
                    varsayilanGeri(this);
                    return;
                }
                // The result arrives JSON-encoded, so strings carry their quotes. An undefined or
                // non-string return comes back as other text and falls to the default.
                wv.evaluateJavascript(
                        "(function(){try{return window.atlasGeriTusu?window.atlasGeriTusu():'varsayilan'}catch(e){return 'varsayilan'}})()",
                        sonuc -> {
                            if ("\"islendi\"".equals(sonuc)) {
                                // Web tarafı geri tuşunu işledi.
                                return;
                            }
                            if ("\"cik\"".equals(sonuc)) {
                                finish();
                                return;
                            }
                            // Here "this" is the callback, not the activity, which varsayilanGeri
                            // needs to disable.
                            varsayilanGeri(this);
                        });
            }
        });
    }

    /** Callback'i geçici kapatıp geri tuşunu varsayılan akışa bırakır. */
    private void varsayilanGeri(OnBackPressedCallback cb) {
        // Without disabling, the dispatcher would hand the press back to this same callback and
        // loop. It is re-enabled for the next press.
        cb.setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
        cb.setEnabled(true);
    }

    /** Gelen intent web'e bağlanacak bir iş taşıyor mu? (paylaşım / kumanda) */
    private void intentIsle(Intent intent, boolean soguk) {
        if (intent == null) return;
        String act = intent.getAction();
        String hedefUrl = null;
        if (Intent.ACTION_SEND.equals(act) || Intent.ACTION_SEND_MULTIPLE.equals(act)) {
            // Paylaşılan dosyaları kopyala; en az bir dosya geldiyse web adresini hazırla.
            if (Paylasim.gelenIntent(this, intent) > 0) {
                hedefUrl = KUMANDA_URL + "?paylasim=apk";
            }
        } else if (ACTION_KUMANDA.equals(act)) {
            hedefUrl = KUMANDA_URL;
        }
        if (hedefUrl == null) return;
        // İntent'i tüket ki aynı yükleme tekrar tetiklenmesin.
        intent.setAction(Intent.ACTION_MAIN);
        // Effectively final copy for the lambda.
        String url = hedefUrl;
        WebView wv = getBridge() != null ? getBridge().getWebView() : null;
        if (wv == null) return;
        // Soğuk açılışta web henüz hazır değil; kısa gecikme sonra yükle.
        wv.postDelayed(() -> {
            // Runs after 1500 ms on a cold start, otherwise on the next loop pass. The bridge is
            // looked up again at run time.
            WebView w = getBridge() != null ? getBridge().getWebView() : null;
            if (w != null) w.loadUrl(url);
        }, soguk ? 1500 : 0);
    }

    /** Varsayılan bildirim kanalı — Android 8+ için. */
    private void createNotificationChannel() {
        // Channels exist only from API 26. Creating an existing id again does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "atlas_default",
                    "Atlas Akademi Bildirimleri",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription("Ödev, sınav ve duyuru bildirimleri");
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm != null) nm.createNotificationChannel(channel);
        }
    }
}
