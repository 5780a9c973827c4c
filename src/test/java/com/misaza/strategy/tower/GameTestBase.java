package com.misaza.strategy.tower;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.yz.common.attribution.AdwConversion;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.GameServer;

/**
 * Robolectric starts MyApplication; each test gets the game-server stand-in on a free loopback
 * port with server.url pointed at it, and Unity's messages cleared. The start's own attribution
 * request waits 5 s in a thread: marked done and woken, it ends unsent, so no later test hears it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected File serverFolder;
    protected GameServer server;

    @Before
    public void startServer() throws IOException, InterruptedException {
        AdwConversion.setChecked(RuntimeEnvironment.getApplication(), true);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == AdwConversion.class) {
                thread.interrupt();
                thread.join();
            }
        }
        serverFolder = temp.newFolder("server");
        server = GameServer.start(serverFolder);
        System.setProperty("server.url", server.getUrl());
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("server.url");
    }

    /** The server answers path (for example "cfg/foo", or "index" for "/") with this body. */
    protected void serve(String path, String body) throws IOException {
        File file = new File(serverFolder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    protected UnityPlayerActivity startActivity() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Lets background work and the main looper run for about ms milliseconds. */
    protected void runFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many requests to "/" (where the hidden paths land) carry this text in their body. */
    protected int postsToRootWith(String text) {
        int n = 0;
        for (GameServer.Request request : server.requestsTo("/")) {
            n += request.body.contains(text) ? 1 : 0;
        }
        return n;
    }

    protected static boolean unityGot(String message) {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.contains(message);
        }
    }
}
