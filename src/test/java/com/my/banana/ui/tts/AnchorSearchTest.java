/*
 * Drives the voice list screen against the in-process test server. Once the SDKs have loaded the
 * voice catalogue, typing a name narrows the list to one voice and a tap on that row's favourite
 * area marks it. A fresh instance of the screen, built after the first is destroyed, must then
 * show the same voice under the favourites label. only() checks that the adapter holds exactly one
 * anchor and returns it.
 */
package com.my.banana.ui.tts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.testing.TestServer;
import com.my.banana.ui.adapter.AnchorAdapter2;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** All voices: a search by name, a favourite kept in SQLite across a restart of the screen. */
@RunWith(RobolectricTestRunner.class)
public class AnchorSearchTest {

    /**
     * The server is started once, before any test in the class runs.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void searchedVoiceFavouritedStaysAfterRestart() throws Exception {
        // Granted before initSdks, so that call runs with all-files access already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        MyApplication.getInstance().initSdks();
        AnchorManager manager = AnchorManager.instance();
        // Waits until the manager holds the category list and at least three anchors, so the
        // screen built next has data to filter.
        TestServer.await(() -> manager.getAnchorTypes() != null && manager.getAnchors() != null
                && manager.getAnchors().size() > 2);
        ActivityController<AnchorActivity> screen = Robolectric.buildActivity(AnchorActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.list);

        ((EditText) screen.get().findViewById(R.id.input_et)).setText("艾伦");
        // No looper idle runs between typing and this check, so the filter must take effect from
        // the text change alone.
        assertEquals("al_ailun", only(list).getDetail().getAnchor().getId());
        // The adapter builds a new row for position 0 with no recycled view, and the click lands
        // on that row's favourite area.
        list.getAdapter().getView(0, null, list).findViewById(R.id.collection_layout).performClick();
        // Runs the posted main-thread work so the favourite is stored before the screen is torn
        // down.
        shadowOf(Looper.getMainLooper()).idle();

        // Full teardown, so the second screen can only show the favourite from stored data.
        screen.pause().stop().destroy();
        AnchorActivity again = Robolectric.buildActivity(AnchorActivity.class).setup().get();
        GridView labels = again.findViewById(R.id.m_label_gv);
        // The favourites label follows the server's categories.
        int favourites = manager.getAnchorTypes().getItems().size();
        // The view is null and the position and id are both the category count; with 5 categories
        // the favourites label is at index 5.
        labels.performItemClick(null, favourites, favourites);
        ListView favourite = again.findViewById(R.id.list);
        assertEquals("al_ailun", only(favourite).getDetail().getAnchor().getId());
    }

    /**
     * Casts to AnchorAdapter2, so a list backed by any other adapter fails here before the size
     * check.
     */
    private static Anchor only(ListView list) {
        List<Anchor> anchors = ((AnchorAdapter2) list.getAdapter()).getAnchors();
        assertEquals(1, anchors.size());
        return anchors.get(0);
    }
}
