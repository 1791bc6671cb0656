/*
 * Works out whole calendar days between two instants in a given time zone, a Turkish due label, a
 * sort order and a staleness test. gunFarki cuts both instants to local midnight through gunBasi
 * before dividing, so clock time is ignored. gunMetni and karsilastir build on it and on sira.
 */
package com.callerio.atlasacademi;

import java.util.Calendar;
import java.util.TimeZone;

public final class VeliTakvimKurallari {
    public static final long ESKI_MS = 86400000;

    private VeliTakvimKurallari() {
    }

    private static long gunBasi(long ms, TimeZone tz) {
        Calendar c = Calendar.getInstance(tz);
        c.setTimeInMillis(ms);
        // Truncates to midnight in tz.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static int gunFarki(long hedefMs, long simdiMs, TimeZone tz) {
        long fark = gunBasi(hedefMs, tz) - gunBasi(simdiMs, tz);
        // Rounding absorbs daylight-saving days: a 23-hour gap gives 82800000 / 86400000 ≈ 0.96,
        // which rounds to 1.
        return (int) Math.round(fark / 8.64E7d);
    }

    public static String gunMetni(long hedefMs, long simdiMs, TimeZone tz) {
        // Zero or negative target means the entry has no date.
        if (hedefMs <= 0) {
            return "Süresiz";
        }
        int g = gunFarki(hedefMs, simdiMs, tz);
        if (g == 0) {
            return "Bugün";
        }
        if (g == 1) {
            return "Yarın";
        }
        if (g > 1) {
            return g + " gün";
        }
        return (-g) + " gün gecikti";
    }

    public static int karsilastir(long a, long b, long simdiMs) {
        return Long.compare(sira(a, simdiMs), sira(b, simdiMs));
    }

    // Sort key: upcoming dates first, then undated entries, then overdue ones by how late they are.
    private static long sira(long t, long simdiMs) {
        if (t <= 0) {
            return 4611686018427387903L;
        }
        if (t < simdiMs) {
            // Overdue keys start at 2^62, just above the undated key 2^62 − 1, so one day late
            // sorts after any undated entry.
            return simdiMs - t + 4611686018427387904L;
        }
        return t;
    }

    public static boolean eskiMi(long guncellemeMs, long simdiMs) {
        // A zero or negative timestamp always counts as stale.
        return guncellemeMs <= 0 || simdiMs - guncellemeMs > ESKI_MS;
    }
}
