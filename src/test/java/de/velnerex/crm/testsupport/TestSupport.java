package de.velnerex.crm.testsupport;

import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Runs the stand-in CRM server (stubs/server) for tests and points the app at it.
 * The server lives in the system class loader, so Robolectric's sandboxes share one server per port and JVM.
 */
public final class TestSupport {

    /** The app's serverPort preference: ConnectionSettings makes "10" port 18443. */
    public static final String PORT = System.getProperty("stub.port", "10");

    private TestSupport() {
    }

    /**
     * Starts the stand-in on loopback (once per JVM), resets its data and sessions, makes it the trusted HTTPS
     * server and sets the preferences serverName=localhost and serverPort={@link #PORT}.
     */
    public static void startServer() {
        server("reset");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("serverName", "localhost").putString("serverPort", PORT).commit();
    }

    /**
     * Calls a public method of the running stand-in, e.g. server("dataJson", "users.json") for its in-memory data.
     */
    public static Object server(String method, Object... args) {
        try {
            Class<?> type = Class.forName("stubserver.StubServer", true, ClassLoader.getSystemClassLoader());
            int port = Integer.parseInt((Integer.parseInt(PORT) + 8) + "443");
            Object server = type.getMethod("start", int.class, String.class)
                    .invoke(null, port, System.getProperty("basedir", ".") + "/stubs/server/data");
            HttpsURLConnection.setDefaultSSLSocketFactory(
                    ((SSLContext) type.getMethod("clientContext").invoke(server)).getSocketFactory());
            for (Method candidate : type.getMethods()) {
                if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                    return candidate.invoke(server, args);
                }
            }
            throw new IllegalArgumentException(method);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server: " + method, e);
        }
    }

    /**
     * Idles the main looper until the condition holds (REST calls run on worker threads and post their results to
     * the main thread); fails after the timeout.
     */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    public static void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 15000);
    }
}
