package com.talvidex.pimacroworks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android's activity manager, which Robolectric leaves out: it only records the
 * activities the app starts. This starts them in turn, pausing the one beneath, and when the top
 * one finishes it resumes the one beneath, so the app's screens follow one another as on a device.
 */
public class Screens {

    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** Starts the app as Android does: its application is made, then MainActivity as launcher. */
    static Screens launch() {
        Screens screens = new Screens();
        screens.stack.add(Robolectric.buildActivity(MainActivity.class).setup());
        return screens.settle();
    }

    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs what is due on the main thread, then starts and closes screens until none is left to. */
    Screens settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                open(next);
            } else if (top() != null && top().isFinishing()) {
                close();
            } else {
                break;
            }
        }
        return this;
    }

    /** Lets the main thread's clock run on, for the app's delayed steps. */
    Screens advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return settle();
    }

    /** Waits for the polling thread to finish reading the keypad's macros. */
    Screens awaitRead() {
        for (int i = 0; i < 200 && !Globals.macrosread; i++) {
            settle();
            sleep(50);
        }
        return settle();
    }

    private void open(Intent intent) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(screen, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null) below.stop();
    }

    private void close() {
        ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
        finished.pause();
        if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
        finished.stop().destroy();
    }

    /** The first view of a kind in a view's tree, depth first; null when there is none. */
    static View find(View view, Class<?> kind) {
        if (kind.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), kind);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
