package com.my.banana.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.Server;

/** The replacement server in-process on a free port, with the app's setting pointed at it, and main-looper waits. */
public final class TestServer {
    private static Server server;

    private TestServer() {
    }

    /** Starts the server once per test JVM with fresh state; later calls reuse it. */
    public static synchronized Server start() throws Exception {
        if (server == null) {
            server = Server.start(0, Files.createTempDirectory("server-state").toFile());
        }
        System.setProperty("banana.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** The server's record of the user with this id, as its state holds it; start() must have run. */
    public static JsonObject user(String id) {
        synchronized (server) {
            return server.state("users").getAsJsonObject("list").getAsJsonObject(id);
        }
    }

    /** Runs the main looper (and its delayed messages) until the condition holds, at most 60 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        if (!done.getAsBoolean()) {
            assertNotNull("timed out waiting", null);
        }
    }
}
