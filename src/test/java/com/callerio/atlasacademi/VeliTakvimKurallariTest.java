/*
 * Checks the calendar rules: gunMetni turns a due time into a day label relative to now in a time
 * zone, karsilastir orders due times, and eskiMi judges a summary's age against ESKI_MS.
 */
package com.callerio.atlasacademi;

import static com.callerio.atlasacademi.VeliTakvimKurallari.ESKI_MS;
import static com.callerio.atlasacademi.VeliTakvimKurallari.eskiMi;
import static com.callerio.atlasacademi.VeliTakvimKurallari.gunMetni;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.TimeZone;

public class VeliTakvimKurallariTest {

    private static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");

    /**
     * Reads a Berlin wall-clock string as epoch milliseconds.
     */
    private static long an(String zaman) {
        return ZonedDateTime.parse(zaman + "+01:00[Europe/Berlin]").toInstant().toEpochMilli();
    }

    @Test
    public void gunMetniTakvimGunuSayar() {
        long simdi = an("2026-03-27T22:00");
        assertEquals("Bugün", gunMetni(an("2026-03-27T23:59"), simdi, BERLIN));
        assertEquals("Yarın", gunMetni(an("2026-03-28T00:01"), simdi, BERLIN));
        // The clocks go forward on 29 March: that day has 23 hours.
        assertEquals("3 gün", gunMetni(an("2026-03-30T08:00"), simdi, BERLIN));
        // 47 hours back, yet two calendar days, so the count follows dates rather than 24-hour
        // spans.
        assertEquals("2 gün gecikti", gunMetni(an("2026-03-25T23:00"), simdi, BERLIN));
        // A zero time means no due date.
        assertEquals("Süresiz", gunMetni(0, simdi, BERLIN));
    }

    @Test
    public void yaklasanlarOnceSuresizlerSonraGecikenler() {
        long simdi = an("2026-05-10T12:00");
        Long[] tarihler = {simdi - 3 * ESKI_MS, 0L, simdi + 5 * ESKI_MS, simdi - ESKI_MS, simdi + ESKI_MS};
        Arrays.sort(tarihler, (a, b) -> VeliTakvimKurallari.karsilastir(a, b, simdi));
        // Upcoming times come first, soonest first, then zero, then overdue ones, the least
        // overdue first.
        assertArrayEquals(new Long[]{simdi + ESKI_MS, simdi + 5 * ESKI_MS, 0L, simdi - ESKI_MS, simdi - 3 * ESKI_MS},
                tarihler);
    }

    @Test
    public void ozetBirGundenEskiyseEskidir() {
        long simdi = an("2026-05-10T12:00");
        assertFalse(eskiMi(simdi - ESKI_MS, simdi));
        // Exactly ESKI_MS old is still fresh; one millisecond more makes it old.
        assertTrue(eskiMi(simdi - ESKI_MS - 1, simdi));
        // A zero timestamp always counts as old.
        assertTrue(eskiMi(0, simdi));
    }
}
