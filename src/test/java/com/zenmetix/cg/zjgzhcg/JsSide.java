package com.zenmetix.cg.zjgzhcg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableNativeMap;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.zenmetix.cg.zjgzhcg.rn.plugin.RNJsBridgeModule;

import org.robolectric.Robolectric;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.CgServer;

/**
 * The JS side's part, for tests and AppStart: the server stand-in on this machine (cg.host and
 * cg.imghost), MainActivity started as the launcher, and RNJsBridge.invoke(action, args, callback)
 * with args given as JSON.
 */
public class JsSide {
    /** The server stand-in's data dir: files put here are served back. */
    public static final File SERVER_DIR;
    public static HttpServer server;

    static {
        try {
            SERVER_DIR = Files.createTempDirectory("cg-server").toFile();
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            server = CgServer.start(port, SERVER_DIR);
            System.setProperty("cg.host", "127.0.0.1:" + port);
            System.setProperty("cg.imghost", "127.0.0.1:" + port);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /** The first argument of each callback call, in order. */
    public final List<ReadableNativeMap> answers = new ArrayList<>();
    private final RNJsBridgeModule module;
    private int read;

    public JsSide() {
        MainApplication app = (MainApplication) activity.getApplication();
        List<NativeModule> modules = app.getReactNativeHost().getPackages().get(0)
                .createNativeModules(new ReactApplicationContext(app));
        module = (RNJsBridgeModule) modules.get(0);
    }

    @SuppressWarnings("unchecked")
    public void invoke(String action, String json) {
        Map<String, Object> args = new Gson().fromJson(json, Map.class);
        module.invoke(action, Arguments.makeNativeMap(args), values -> answers.add((ReadableNativeMap) values[0]));
        idle();
    }

    /** Waits (running the main looper) for the next answer not read yet. */
    public ReadableNativeMap answer() {
        waitFor(() -> answers.size() > read);
        return answers.get(read++);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A step run while the server stand-in is stopped; port is the one it listened on. */
    public interface WhileDown {
        void run(int port) throws Exception;
    }

    /** Stops the server stand-in, runs the step, then starts the stand-in again on its port. */
    public static void withServerDown(WhileDown step) throws Exception {
        int port = server.getAddress().getPort();
        server.stop(0);
        try {
            step.run(port);
        } finally {
            server = CgServer.start(port, SERVER_DIR);
        }
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
