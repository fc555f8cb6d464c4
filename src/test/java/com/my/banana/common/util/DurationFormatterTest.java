package com.my.banana.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/** Durations as the players show them, and the tags that the text editors read back out of a work's text. */
public class DurationFormatterTest {

    @Test
    public void durationsInMillisecondsShowAsMinutesAndSeconds() {
        assertEquals("00:00", DurationFormatter.format(999));
        assertEquals("01:05", DurationFormatter.format(65_000));
        assertEquals("61:01", DurationFormatter.format(3_661_000L));
    }

    @Test
    public void pauseTagsGiveTheirSecondsInGroupOne() {
        // TTSFragment3 / SingleSyncActivity collect group(1) and rebuild "[" + d + "秒]" to strip the tags.
        String text = "[1秒][0.5秒]你好[2秒]";
        Matcher m = DurationFormatter.matcher(text);
        List<String> seconds = new ArrayList<>();
        while (m.find()) {
            seconds.add(m.group(1));
            assertEquals("[" + m.group(1) + "秒]", m.group());
        }
        assertEquals(List.of("1", "0.5", "2"), seconds);
    }

    @Test
    public void readingTagsAreNotPauses() {
        // PolyphonicActivity marks "[字=pin1]" readings; DialogHelper strips only pauses from titles.
        String text = "银[行=hang2]走[1.5秒]";
        Matcher reading = DurationFormatter.polyphonicMatcher(text);
        assertTrue(reading.find());
        assertEquals("[行=hang2]", reading.group());
        assertFalse(reading.find());

        Matcher pause = DurationFormatter.matcher(text);
        assertTrue(pause.find());
        assertEquals("1.5", pause.group(1));
        assertFalse(pause.find());
    }
}
