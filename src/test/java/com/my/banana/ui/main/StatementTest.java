/*
 * Robolectric tests of a new user's first start. SplashActivity hands over to StatementActivity
 * after a delay, agreeing opens HomeActivity with the server's voices, and a later splash start
 * goes straight home. The follow helper advances the main looper by two seconds, reads the next
 * started intent from the application shadow and builds that activity, so each step of the flow is
 * driven by hand. Refusing is checked by swapping in a security manager that turns System.exit
 * into a SecurityException carrying the status. The statement's two links are followed to the page
 * each loads, and that page's text is fetched.
 */
package com.my.banana.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.my.banana.R;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.ui.adapter.AnchorAdapter2;
import com.my.banana.testing.TestServer;
import com.my.banana.ui.usercenter.SpreadWebActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A new user's start: the statement, agreeing into the home tab, refusing twice leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class StatementTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void agreeingOpensHomeWithServerVoicesAndIsAskedOncePerVersion() throws Exception {
        // On a fresh start the splash leads to the statement screen; the cast fails if another
        // screen comes next.
        StatementActivity statement = launchToStatement();
        statement.findViewById(R.id.agreement).performClick();
        HomeActivity home = (HomeActivity) follow();

        assertEquals(0, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        ListView voices = home.findViewById(R.id.anchor_lv);
        // The voice list loads from the server after the activity is built.
        TestServer.await(() -> voices.getAdapter() != null && voices.getAdapter().getCount() > 0);
        // stubs/server/data: the first category "热门" (type 1) holds 思佳 and 思婧.
        assertEquals(Arrays.asList("思佳", "思婧"), names(voices.getAdapter()));

        // The same version starts straight into home.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // follow drains the splash delay again, and the next started activity must be HomeActivity
        // itself, with no statement in between.
        assertEquals(HomeActivity.class, follow().getClass());
    }

    @Test
    public void refusingTheStatementAndThePrivacyDialogExits() throws Exception {
        launchToStatement().findViewById(R.id.disagreement).performClick();
        // After the first refusal nothing is started: the app stays put and shows the privacy
        // dialog clicked below.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Kept so that finally can restore the previous security manager for the rest of the JVM.
        SecurityManager before = System.getSecurityManager();
        // checkPermission is overridden to allow everything, so installing this manager changes
        // only what exit does.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception carrying the status, so the JVM running the
                // tests keeps going.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.disagreement).performClick();
            // Reached only if the click returned without calling exit.
            fail("the app did not exit");
        } catch (SecurityException expected) {
            // The app must exit with status 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void bothStatementLinksOpenTheirText() throws Exception {
        StatementActivity statement = launchToStatement();
        TextView content = statement.findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        // Each pair holds the link text in the statement and a phrase the linked page must
        // contain.
        String[][] links = {{"《用户协议》", "用户服务条款"}, {"《隐私政策》", "隐私政策"}};
        for (String[] link : links) {
            // The ClickableSpan covering the link's first character is clicked directly, as a tap
            // on that text would.
            int at = text.toString().indexOf(link[0]);
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(content);
            // The intent the span started is built as SpreadWebActivity; its WebView's last loaded
            // URL is the link's target.
            SpreadWebActivity page = Robolectric.buildActivity(SpreadWebActivity.class, shadowOf(statement).getNextStartedActivity()).setup().get();
            String url = shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
            // Fetches that URL and checks its UTF-8 body; the URL is the message if the check
            // fails.
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(url, new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(link[1]));
            }
        }
    }

    /**
     * Starts the splash and follows its hand-off; the cast fails if the statement is not next.
     */
    private static StatementActivity launchToStatement() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return (StatementActivity) follow();
    }

    /** Runs the main looper past the splash delay and starts the activity the app asked for. */
    private static Object follow() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Loads the class named in the intent's component and builds it with that same intent, so
        // the intent's extras reach it.
        Class<? extends android.app.Activity> type = Class.forName(next.getComponent().getClassName())
                .asSubclass(android.app.Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        // Casting to AnchorAdapter2 gives access to its anchor list; a different adapter type
        // fails the test.
        for (Object anchor : ((AnchorAdapter2) adapter).getAnchors()) {
            names.add(((Anchor) anchor).getDetail().getAnchor().getName());
        }
        return names;
    }
}
