/*
 * Exercises TtsDataDao against the Robolectric application's database: a work is saved, read back
 * through getTtsList, saved again and deleted, and a second test checks that works are listed per
 * user. UserInfo.userId is static state the DAO reads, so each test sets it before saving, and the
 * second test switches it between saves to stand for two sessions.
 */
package com.my.banana.bl.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TtsDataDaoTest {

    private TtsDataDao dao;

    @Before
    public void setUp() {
        // The singleton is fetched with the test application's context before each test.
        dao = TtsDataDao.getInstance(RuntimeEnvironment.getApplication());
    }

    private static TTSData work(String title) {
        TTSData data = new TTSData();
        data.title = title;
        data.text = "今天天气很好";
        data.textLength = data.text.length();
        data.voiceName = "al_sijia";
        data.rawPcmFileName = "/works/1raw.mp3";
        data.duration = 65000;
        data.type = 1;
        data.isVip = true;
        return data;
    }

    /**
     * Looks rows up by ID rather than by position, since the list may hold other rows; it returns
     * null for an absent ID, which the deletion and isolation checks rely on.
     */
    private static TTSData find(ArrayList<TTSData> list, int id) {
        for (TTSData data : list) {
            if (data.ID == id) {
                return data;
            }
        }
        return null;
    }

    @Test
    public void savedWorkIsReadBackUpdatedAndDeleted() {
        UserInfo.userId = "u100";
        TTSData data = work("早安");
        dao.save(data);
        // save must write the generated row ID back into the object it was given.
        assertTrue(data.ID > 0);

        TTSData read = find(dao.getTtsList("u100"), data.ID);
        assertEquals("早安", read.title);
        assertEquals("今天天气很好", read.text);
        assertEquals(6, read.textLength);
        assertEquals("al_sijia", read.voiceName);
        assertEquals("/works/1raw.mp3", read.rawPcmFileName);
        // 65000 ms is 65 s, which shows as 1 minute and 5 seconds.
        assertEquals("1:05", read.getDuration());
        assertTrue(read.isVip);
        assertFalse(read.mp3Purchased);

        // the export flow marks the work bought and saves it again: one row, not two
        int count = dao.getTtsList("u100").size();
        read.mp3Purchased = true;
        read.shareUrl = "http://127.0.0.1/s/1";
        dao.save(read);
        // Comparing with the count taken before the second save, not a fixed number, tolerates
        // other rows for the same user.
        assertEquals(count, dao.getTtsList("u100").size());
        TTSData again = find(dao.getTtsList("u100"), data.ID);
        assertTrue(again.mp3Purchased);
        assertEquals("http://127.0.0.1/s/1", again.shareUrl);

        dao.delete(again);
        assertEquals(null, find(dao.getTtsList("u100"), data.ID));
    }

    @Test
    public void oneUsersWorksAreNotListedForAnother() {
        UserInfo.userId = "alice";
        TTSData alices = work("alice's");
        dao.save(alices);
        UserInfo.userId = "bob";
        TTSData bobs = work("bob's");
        dao.save(bobs);
        // a later save by bob's session of alice's work keeps it hers
        dao.update(alices);

        for (TTSData data : dao.getTtsList("alice")) {
            assertEquals("alice's", data.title);
        }
        assertEquals(null, find(dao.getTtsList("alice"), bobs.ID));
        // With UserInfo.userId now the second user, getAll must list that user's work and leave
        // out the first user's.
        assertEquals(null, find(dao.getAll(), alices.ID));
        assertEquals("bob's", find(dao.getAll(), bobs.ID).title);
    }
}
