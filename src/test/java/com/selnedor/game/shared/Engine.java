package com.selnedor.game.shared;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnedor.game.GameHost;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for what the game hands to its other threads, playing the main looper's part meanwhile. */
final class Engine {
    // Until the engine stand-in has had this call of a GameActivityBaseCore native; the main looper's
    // clock moves on for delayed posts.
    static void awaitCall(String call) throws InterruptedException {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return GameHost.engineCalls().contains("GameActivityBaseCore." + call);
        });
    }

    /**
     * Polls about every 5 ms and runs what is queued on the main looper between checks. It fails
     * with AssertionError after 5 s of wall-clock time.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
