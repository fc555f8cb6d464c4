/*
 * Runs SamplesManager first against a local test server, then with the address pointing at a dead
 * port, to check that a reply fetched once is served again from disk. The base address goes
 * through the "banana.server" system property. Each lookup uses a new manager so nothing comes
 * from memory, and the helper drives the main looper until a callback fires.
 */
package com.my.banana.bl.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.my.banana.bl.bizinterface.model.TextSamples;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import server.Server;

/** Samples come from the server, and from the last reply kept on disk when the server is away. */
@RunWith(RobolectricTestRunner.class)
public class SamplesManagerTest {
    private Server server;

    @After
    public void restore() {
        // Clearing the property and stopping any server still running keeps later tests from using
        // this test's address.
        System.clearProperty("banana.server");
        if (server != null) {
            server.stop();
        }
    }

    /** Asks a fresh manager (empty memory) for the texts of typeId; null result means onFail. */
    private static TextSamples textsOf(String typeId) throws InterruptedException {
        // onFail stores a marker string rather than null, so null still means no callback yet.
        AtomicReference<Object> result = new AtomicReference<>();
        new SamplesManager(RuntimeEnvironment.getApplication()).getTextSamplesByType(new SamplesManager.TextSamplesListener() {
            @Override
            public void onSuccess(TextSamples samples) {
                result.set(samples);
            }

            @Override
            public void onFail() {
                result.set("fail");
            }
        }, typeId);
        long end = System.currentTimeMillis() + 30_000;
        // Idles the main looper every 5 ms for up to 30 s; the assertion after the loop fails when
        // neither callback ran.
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", result.get());
        return result.get() instanceof TextSamples ? (TextSamples) result.get() : null;
    }

    @Test
    public void serverReplyIsKeptAndServedWhenServerIsAway() throws Exception {
        // Port 0 lets the server take any free port, which port() then reports.
        server = Server.start(0, Files.createTempDirectory("server-state").toFile());
        System.setProperty("banana.server", "http://127.0.0.1:" + server.port());
        TextSamples online = textsOf("1");
        assertNotNull(online);
        int count = online.getItems().size();

        server.stop();
        server = null;
        // Nothing listens on port 1, so the request fails and the reply kept from the first call
        // must supply the same items.
        System.setProperty("banana.server", "http://127.0.0.1:1");
        TextSamples offline = textsOf("1");
        assertNotNull(offline);
        assertEquals(count, offline.getItems().size());
        assertEquals(online.getItems().get(0).getText(), offline.getItems().get(0).getText());

        // A type never fetched has nothing on disk: the listener hears onFail.
        assertNull(textsOf("no-such-type"));
    }
}
