/*
 * Robolectric tests of the home screen's voice list, run against one local test server started for
 * the whole class. One test starts the SDKs, builds HomeActivity and waits for the list adapter to
 * fill. It then taps the second row's voice and checks the saved voice id and name and that the
 * pager moved to page 2. Another test points the banana.server system property at an unreachable
 * port so that AnchorManager reloads from the bundled list, then restores the property and
 * reloads, so later tests see the server's voices again. A third test checks the two voice labels
 * in the welcome dialog.
 */
package com.my.banana.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.PrefsHelper;
import com.my.banana.testing.TestServer;
import com.my.banana.ui.main.HomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home tab's voice list: picking a voice for dubbing, and the bundled list when the server fails. */
@RunWith(RobolectricTestRunner.class)
public class HomeVoicePickTest {

    /**
     * Runs once before any test, so every test in the class talks to this same server.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void pickingAVoiceChoosesItAndOpensDubbingTab() throws Exception {
        // Home follows the statement screen, where agreeing starts the SDKs.
        MyApplication.getInstance().initSdks();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView voices = home.findViewById(R.id.anchor_lv);
        // The adapter fills asynchronously from the server; at least two rows are needed because
        // the tap below is on position 1.
        TestServer.await(() -> voices.getAdapter() != null && voices.getAdapter().getCount() > 1);

        // The row view for position 1 is built straight from the adapter rather than taken from
        // laid-out children, so the click reaches that row's anchor view whatever the list has
        // drawn.
        voices.getAdapter().getView(1, null, voices).findViewById(R.id.anchor).performClick();
        // Drains queued main-thread work so the preference writes and the tab switch caused by the
        // click are done before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("al_sijing", AppPreferences.getInstance().getVoicePersonId());
        assertEquals("思婧", AppPreferences.getInstance().getVoicePersonName());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void voiceListFallsBackToBundledVoicesWhenServerFails() throws Exception {
        // Kept so the finally block can put the server address back, because other tests in the
        // same JVM read the same property.
        String base = System.getProperty("banana.server");
        AnchorManager manager = AnchorManager.instance();
        // Waits for a first, non-empty load, so the size checks that follow start from a list that
        // came from the server.
        TestServer.await(() -> manager.getAnchors() != null && !manager.getAnchors().isEmpty());
        // Port 1 on loopback is not expected to accept connections, so the load fails and the
        // manager falls back to the bundled voices.
        System.setProperty("banana.server", "http://127.0.0.1:1");
        try {
            manager.loadAnchors();
            // The bundled list holds exactly two voices, so a size of 2 marks the fallback as
            // done.
            TestServer.await(() -> manager.getAnchors().size() == 2);
            // src/main/assets/anchors.data
            assertEquals(Arrays.asList("思佳", "艾伦"), names(manager.getAnchors()));
        } finally {
            // Restored in finally so a failed assertion still leaves the real address in place for
            // other tests.
            System.setProperty("banana.server", base);
            manager.loadAnchors();
            // More than two voices tells the server's list apart from the two-entry bundled one.
            TestServer.await(() -> manager.getAnchors().size() > 2);
        }
    }

    /** A start after the one-time share dialog, with storage granted and the voices loaded: the welcome dialog offers its two voices. */
    @Test
    public void welcomeDialogOffersTheTwoVoicesItNames() throws Exception {
        MyApplication.getInstance().initSdks();
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // Marks the one-time share dialog as already shown, so the dialog that appears at start is
        // the welcome dialog.
        PrefsHelper.put(MyApplication.getInstance(), "showShareToMakeMoneyDialog", true);
        AnchorManager.instance().loadAnchors();
        // Waits for one particular server voice, so both voices the welcome dialog names can be
        // found.
        TestServer.await(() -> AnchorManager.instance().getAnchorByIdAndName("tx_101015", "智萌") != null);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The latest dialog shown during the activity's setup is taken to be the welcome dialog.
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) welcome.findViewById(R.id.anchor_name_1)).getText().toString().startsWith("齐光 | 2种"));
        assertTrue(((TextView) welcome.findViewById(R.id.anchor_name_2)).getText().toString().startsWith("智萌"));
    }

    /**
     * Collects each anchor's display name in list order, so the fallback test can check the whole
     * list and its order in one assert.
     */
    private static List<String> names(List<Anchor> anchors) {
        List<String> names = new ArrayList<>();
        for (Anchor anchor : anchors) {
            names.add(anchor.getDetail().getAnchor().getName());
        }
        return names;
    }
}
