package com.callerio.atlasacademi;

public final class R {

    public static final class color {
        public static int ic_launcher_background = 2131034183;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165301;
        public static int ic_launcher_foreground = 2131165302;
        public static int splash = 2131165320;
        public static int widget_arka = 2131165324;
        public static int widget_veli_arka = 2131165325;

        private drawable() {
        }
    }

    public static final class id {
        public static int vt_ad1 = 2131230926;
        public static int vt_ad2 = 2131230927;
        public static int vt_ad3 = 2131230928;
        public static int vt_ad4 = 2131230929;
        public static int vt_alt = 2131230930;
        public static int vt_baslik = 2131230931;
        public static int vt_gun1 = 2131230932;
        public static int vt_gun2 = 2131230933;
        public static int vt_gun3 = 2131230934;
        public static int vt_gun4 = 2131230935;
        public static int vt_kok = 2131230936;
        public static int vt_satir1 = 2131230937;
        public static int vt_satir2 = 2131230938;
        public static int vt_satir3 = 2131230939;
        public static int vt_satir4 = 2131230940;
        public static int vt_tur1 = 2131230941;
        public static int vt_tur2 = 2131230942;
        public static int vt_tur3 = 2131230943;
        public static int vt_tur4 = 2131230944;
        public static int widget_kok = 2131230947;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int widget_kumanda = 2131427375;
        public static int widget_veli_takvim = 2131427376;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131623966;
        public static int custom_url_scheme = 2131623993;
        public static int default_web_client_id = 2131623994;
        public static int gcm_defaultSenderId = 2131623999;
        public static int google_api_key = 2131624000;
        public static int google_app_id = 2131624001;
        public static int google_crash_reporting_api_key = 2131624002;
        public static int google_storage_bucket = 2131624003;
        public static int kisayol_kumanda_kisa = 2131624004;
        public static int kisayol_kumanda_uzun = 2131624005;
        public static int package_name = 2131624007;
        public static int project_id = 2131624008;
        public static int title_activity_main = 2131624011;
        public static int widget_kumanda_aciklama = 2131624012;
        public static int widget_kumanda_ad = 2131624013;
        public static int widget_kumanda_alt = 2131624014;
        public static int widget_kumanda_baslik = 2131624015;
        public static int widget_veli_aciklama = 2131624016;
        public static int widget_veli_baslik = 2131624017;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131689477;
        public static int AppTheme_NoActionBar = 2131689478;
        public static int AppTheme_NoActionBarLaunch = 2131689479;
        public static int VeliTakvimAd = 2131689762;
        public static int VeliTakvimGun = 2131689763;
        public static int VeliTakvimMetin = 2131689764;
        public static int VeliTakvimSatir = 2131689765;
        public static int VeliTakvimTur = 2131689766;

        private style() {
        }
    }

    public static final class xml {
        public static int config = 2131820544;
        public static int file_paths = 2131820545;
        public static int widget_kumanda = 2131820547;
        public static int widget_veli_takvim = 2131820548;

        private xml() {
        }
    }

    private R() {
    }
}
