/*
 * Holds the launch and polling helpers that the UI tests share, plus a test that launches the app
 * and prints the activity title and every row title once the first page is in.
 */
package com.welmeno.vsluh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import newsportal.NewsPortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the host's part only. The news portal's stand-in answers, Robolectric launches RootActivity
 * as the phone's launcher does, and once page 1 is in, the list screen's rows are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        RootActivity activity = launch().get();
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() > 0);
        System.out.println(activity.getTitle());
        // getView with no recycled view builds each row, so rows off screen are printed too.
        for (int i = 0; i < list.getCount(); i++)
            System.out.println(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textTitle)).getText());
    }

    static ActivityController<RootActivity> launch() throws Exception {
        // The server must be up before setup, since the activity asks for its first page while it
        // starts.
        NewsPortalServer.start();
        // setup() runs create, start, postCreate, resume and visible, as a launcher start would.
        return Robolectric.buildActivity(RootActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /** Runs the main looper, as the phone does, until done or ten seconds have passed. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each advancing the looper's clock by 20 ms and also sleeping 20 ms of
        // real time, so that work on other threads, such as network and image loading, can post
        // its results back.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 500) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
