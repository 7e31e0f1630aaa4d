/*
 * Shared Robolectric helpers. They launch the activity with storage permissions, drive the main
 * looper, and poll for conditions. They also reach the platform WebView behind either view kind to
 * read its last loaded URL and bridge object, and serve files from a local HTTP server.
 */
package com.sf.flat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

class Page {
    static ActivityController<MainActivity> launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Reports view init as finished with false, then drains posted work, so tests start after
        // the web view is set up.
        controller.get().onViewInitFinished(false);
        idle(0);
        return controller;
    }

    static void allowPermissions(MainActivity activity) throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(MainActivity.PERMISSIONS_STORAGE);
        // new int[3] gives three zero results, and zero is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_EXTERNAL_STORAGE, MainActivity.PERMISSIONS_STORAGE, new int[3]);
        await(() -> activity.mWebView != null);
        // Advances virtual time 15 seconds so that delayed startup tasks run.
        idle(15_000);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart, for about five seconds in all. It drains the looper
        // each pass so that posts from worker threads run. A timeout just returns; it does not
        // fail the test.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    static WebView webView(MainActivity activity) {
        View view = (View) activity.mWebView;
        // The X5 view wraps a platform WebView, returned by getView, and shadow lookups need that
        // inner view.
        return view instanceof XWebView ? (WebView) ((XWebView) view).getView() : (WebView) view;
    }

    static String url(MainActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    static JavaScriptSupport bridge(MainActivity activity) {
        return (JavaScriptSupport) shadowOf(webView(activity)).getJavascriptInterface("JavaScriptSupport");
    }

    static HttpServer serve(Map<String, String> files) throws IOException {
        // Port 0 picks a free port, which url() reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = files.get(exchange.getRequestURI().getPath());
            // An unknown path gets 404 with an empty body. Length 0 sends the response chunked.
            exchange.sendResponseHeaders(body == null ? 404 : 200, 0);
            exchange.getResponseBody().write(body == null ? new byte[0] : body.getBytes());
            exchange.close();
        });
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
