/*
 * Runs the app's launch path from WelcomeActivity once and records what it reaches, without
 * asserting anything. After 1.5 s of looper time, the activity the welcome screen started is
 * shown. If that activity is GuideActivity, the pager is moved to its last page, that page's start
 * button is clicked, and the activity this starts is shown as well. show() lets pending work
 * settle, then prints the visible texts and renders the decor view into a PNG named after the
 * activity.
 */
package com.garlavel.changxue;

import static com.garlavel.changxue.AppTestSupport.followStarted;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.garlavel.changxue.activity.GuideActivity;
import com.garlavel.changxue.activity.WelcomeActivity;

import backend.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): launches the app from WelcomeActivity against the stand-in
 * server, prints each screen it reaches with its text and writes a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        StandInServer server = StandInServer.start();
        System.out.println("stand-in server: " + server.baseUrl());
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // 1500 ms of looper time is the same wait StartTest uses before the welcome screen's next
        // activity is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Activity screen = followStarted();
        show(screen);
        if (screen instanceof GuideActivity) {
            ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager_guide);
            // The start button is on the last guide page, so the pager is moved there and the
            // looper idled, which lets that page's view exist before it is looked up by index.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            ((ViewGroup) pager).getChildAt(pager.getAdapter().getCount() - 1)
                    .findViewById(R.id.guide_start_home_btn).performClick();
            show(followStarted());
        }
    }

    private static void show(Activity activity) throws IOException {
        // Lets the screen's requests to the stand-in server answer before it is shown.
        for (int i = 0; i < 100; i++) {
            // 100 rounds of 10 ms looper time plus a 10 ms real sleep, about a second in all. The
            // sleeps give the server's own threads real time to answer, which looper idling alone
            // does not.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        AppTestSupport.collectTexts(root, texts);
        System.out.println("foreground activity: " + activity.getClass().getName());
        System.out.println("text on screen: " + texts);
        // The bitmap takes the decor view's laid-out size. GraphicsMode NATIVE on the class is
        // what lets draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named by the activity's simple name, so showing the same class twice
        // overwrites it. FileOutputStream fails if target/ does not exist.
        String file = "target/screen-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file);
    }
}
