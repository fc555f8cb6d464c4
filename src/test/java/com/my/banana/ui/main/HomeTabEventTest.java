package com.my.banana.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.my.banana.MyApplication;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.my.banana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The "home_index" RefreshEvent: posted by a tab's code, read by HomeActivity to switch tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class HomeTabEventTest {

    @Test
    public void dubbingShortcutOnHomeTabOpensDubbingTab() {
        // Home follows the statement screen, where agreeing starts the SDKs.
        MyApplication.getInstance().initSdks();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());

        // HomeFragment2's dubbing shortcut posts "home_index" asking for tab 2.
        home.findViewById(R.id.tts_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void bottomBarShowsFiveTabsThatSwitchThePager() {
        MyApplication.getInstance().initSdks();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.view_pager);
        assertTrue(pager.getWidth() > 0 && pager.getHeight() > 0);

        // Bar order: home, dubbing, works, tools, me; each opens its page of HomeActivity.onClick.
        int[] tabs = {R.id.m_home_ll, R.id.m_tts_ll, R.id.m_work_ll, R.id.m_tool_ll, R.id.m_mine_ll};
        int[] pages = {0, 2, 1, 3, 4};
        for (int i = tabs.length - 1; i >= 0; i--) {
            View tab = home.findViewById(tabs[i]);
            assertTrue(tab.getWidth() > 0 && tab.getHeight() > 0);
            tab.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[i], pager.getCurrentItem());
        }
    }
}
