package com.my.banana.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** The names and stamps that works and temporary files get, in the forms their readers parse back. */
public class NameGeneratorTest {

    @Test
    public void workTimeParsesBackAsDateTime() throws Exception {
        long before = System.currentTimeMillis() / 1000 * 1000;
        String time = NameGenerator.generateTime();
        long parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        assertTrue(parsed >= before && parsed <= System.currentTimeMillis());
    }

    @Test
    public void currentTimeIsEpochMillisForTheInviteInterval() {
        // InviteToEarnCashActivity subtracts a saved currentTime() from a new one and compares with a day in ms.
        long saved = Long.parseLong(NameGenerator.currentTime());
        assertTrue(Math.abs(System.currentTimeMillis() - saved) < 60_000);
    }

    @Test
    public void fileNamesStayUniqueAndPathSafeWhenAskedTogether() {
        // AudioMixActivity names two temporary wav files one line after the other.
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            String name = i % 2 == 0 ? NameGenerator.generateName() : NameGenerator.generateFileTime();
            assertTrue(name, name.matches("[0-9]+"));
            names.add(name);
        }
        assertEquals(200, names.size());
    }

    @Test
    public void dayIndexRunsMondayToSundayInTheSignInList() {
        assertEquals(0, NameGenerator.getDayIndex("2026-12-14")); // a Monday
        assertEquals(3, NameGenerator.getDayIndex("2026-12-17"));
        assertEquals(6, NameGenerator.getDayIndex("2026-12-20")); // a Sunday
    }
}
