package com.garlavel.changxue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavel.changxue.util.ApiCodeEnum;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app's screens under Robolectric the way the device would join them. */
public final class AppTestSupport {

    /**
     * Created on first use and kept for the rest of the run; later calls reuse it.
     */
    private static HttpServer down;

    private AppTestSupport() {
    }

    /**
     * Points the API at a server that answers every call with 503 and an error object, as one that
     * is down does, and gives the address it had.
     */
    public static synchronized String failing(ApiCodeEnum api) {
        try {
            if (down == null) {
                // Port 0 lets the system pick a free port, which is read back when the URL is
                // built.
                down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                down.createContext("/", exchange -> {
                    byte[] body = "{\"returncode\":\"503\",\"returnmessage\":\"down\"}".getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    exchange.sendResponseHeaders(503, body.length);
                    exchange.getResponseBody().write(body);
                    exchange.close();
                });
                down.start();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String url = api.getServerUrl();
        // Only scheme, host and port change; the raw path of the old URL is kept and any query is
        // dropped. The change stays until a caller sets the returned URL back.
        api.setServerUrl("http://127.0.0.1:" + down.getAddress().getPort() + URI.create(url).getRawPath());
        return url;
    }

    /** Lets the main looper run until the condition holds; network answers land on it. */
    public static void idleUntil(BooleanSupplier condition) {
        // At most 500 rounds of 10 ms looper time plus 10 ms real sleep, about 5 s of wall time;
        // the sleep lets network threads post their answers.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last idle runs anything already posted before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** Starts the activity that the app last asked for, as the system would. */
    public static Activity followStarted() {
        Intent intent = nextStarted();
        try {
            // The class comes from the intent's component; an intent with no component throws
            // NullPointerException here.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity that the app last asked for, as its intent names it, without starting it. */
    public static Intent nextStarted() {
        // getNextStartedActivity consumes the intent it returns, so each started activity is read
        // only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        return intent;
    }

    /** The last toast's text. */
    public static String lastToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The texts shown in a view tree, in layout order. */
    public static void collectTexts(View view, List<String> texts) {
        // Views that are not visible are skipped along with all their children, and empty texts
        // are not added.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
