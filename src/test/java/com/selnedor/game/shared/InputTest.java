/*
 * Drives the game activity with touches, keys, sensor readings, lifecycle steps and broadcasts,
 * then checks which engine natives were called by matching the text entries that
 * GameHost.engineCalls() records. Each test starts its own activity through GameHost. Calls that
 * reach the engine on other threads are waited for with Engine.await or awaitCall, which keep
 * idling the main looper for up to five seconds. Calls made during dispatch on the test thread are
 * asserted at once. TiltGame lets a test set and count the answer to the accelerometer question
 * the game keeps asking.
 */
package com.selnedor.game.shared;

import static com.selnedor.game.shared.Engine.await;
import static com.selnedor.game.shared.Engine.awaitCall;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.selnedor.game.AdsTest;
import com.selnedor.game.ChoreographerThread;
import com.selnedor.game.GameHost;
import com.selnedor.game.MainActivity;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
    /**
     * A game whose answer to needAccelerometerSensorData the test sets and whose questions it
     * counts; both fields are static because the activity is built from its class, not handed in.
     */
    public static class TiltGame extends MainActivity {
        /**
         * Volatile, so a change the test makes is seen by whichever thread asks the question.
         */
        static volatile boolean wanted;
        /**
         * Counts the questions, so a test can wait until one more has been asked after it changed
         * wanted.
         */
        static final AtomicInteger asked = new AtomicInteger();

        @Override
        public boolean needAccelerometerSensorData() {
            asked.incrementAndGet();
            return wanted;
        }
    }

    @Test
    public void aTouchReachesTheEngineInRenderResolutionPixels() throws Exception {
        RuntimeEnvironment.setQualifiers("w480dp-h800dp-xxhdpi"); // 1440 px across, rendered at 720: half
        MainActivity game = GameHost.start(MainActivity.class);

        // With the screen at 1440 px and rendering at 720, the point (100, 200) is halved to (50,
        // 100) in the expected call.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // Awaited rather than asserted at once, since the touch reaches the engine asynchronously.
        awaitCall("nativeSendEvent(0, 0, 50, 100)");
    }

    @Test
    public void theMenuKeyReachesTheEngineAndBackFallsBackToTheDefaultWhenItDeclines() throws Exception {
        MainActivity game = GameHost.start(MainActivity.class);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Asserted straight after dispatch, so the menu key reaches the engine before
        // dispatchKeyEvent returns.
        assertTrue(GameHost.engineCalls().contains("GameActivityBaseCore.nativeContextMenu()"));

        // The engine declines back, so the activity falls back to the default handling and
        // finishes.
        pressBack(game);
        awaitCall("nativeMenuBack()");
        assertTrue(game.isFinishing());
    }

    @Test
    public void backFallsBackToTheDefaultWhenTheEngineDoesNotAnswerInTime() throws Exception {
        MainActivity game = GameHost.start(MainActivity.class);
        game.runOnGlSurface(() -> LockSupport.parkNanos(2_000_000_000L)); // the GL thread is busy for 2 s
        long pressed = System.currentTimeMillis();
        // Must return within a second even though the GL thread is parked for two, so the wait for
        // the engine's answer is bounded before the default runs.
        pressBack(game);
        assertTrue(System.currentTimeMillis() - pressed < 1000);
        assertTrue(game.isFinishing());
        // The back call still reaches the engine once the GL thread is free, after the default has
        // already finished the activity.
        awaitCall("nativeMenuBack()");
    }

    @Test
    public void accelerometerDataReachesTheEngineWhileItAsksForItAndWithTheMagneticFieldTheOrientation() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        SensorEvent tilt = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {1, 2, 3}).build();
        // Off first, so this reading must not be forwarded.
        TiltGame.wanted = false;
        TiltGame game = GameHost.start(TiltGame.class);
        // Baseline count. Waiting for it to grow shows the game has asked again since onAfterInit,
        // so the reading below meets the false answer.
        int asked = TiltGame.asked.get();
        game.onAfterInit(); // the engine's init done: the game asks it once a second
        await(() -> TiltGame.asked.get() > asked);
        sensors.sendSensorEventToListeners(tilt);
        // A frame follows the reading, as in the loop below where forwarding is seen, so its
        // absence here comes from the false answer.
        game.drawFrame();
        assertFalse(GameHost.engineCalls().toString().contains("nativeAccelerated"));

        TiltGame.wanted = true;
        // Repeats reading and frame until the game's next question picks up the true answer; the
        // call carries the raw values 1, 2, 3.
        await(() -> {
            sensors.sendSensorEventToListeners(tilt);
            game.drawFrame();
            return GameHost.engineCalls().contains("GameActivityBaseCore.nativeAccelerated(1, 2, 3)");
        });
        assertFalse(GameHost.engineCalls().toString().contains("nativeOrientationChanged")); // the accelerometer alone

        // The expected angles come from the platform's own computation on the same accelerometer
        // values and this field, so the test checks forwarding, not the math; the null skips the
        // inclination matrix.
        float[] field = {10, -20, -30}, rotation = new float[9], expected = new float[3];
        SensorManager.getRotationMatrix(rotation, null, new float[] {1, 2, 3}, field);
        SensorManager.getOrientation(rotation, expected);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(field).build());
        await(() -> GameHost.engineCalls().toString().contains("nativeOrientationChanged"));
        String call = GameHost.engineCalls().stream().filter(c -> c.contains("nativeOrientationChanged")).findFirst().get();
        // Takes the three comma-separated numbers between the parentheses of the recorded call and
        // compares each within 1e-4.
        String[] angles = call.substring(call.indexOf('(') + 1, call.indexOf(')')).split(", ");
        for (int i = 0; i < 3; i++) assertEquals(expected[i], Float.parseFloat(angles[i]), 1e-4);
    }

    @Test
    public void lifecycleLowMemoryLocaleAndScreenOffReachTheEngine() throws Exception {
        // Unlike start, launch keeps the controller, so the test can step the lifecycle itself.
        ActivityController<MainActivity> controller = GameHost.launch(MainActivity.class);
        MainActivity game = GameHost.runUntilReady(controller);

        controller.pause();
        // A plain pause passes true; after the screen-off broadcast below, the next pause passes
        // false.
        awaitCall("nativePause(true)");
        controller.resume();
        awaitCall("nativeResume()");
        game.onLowMemory();
        awaitCall("nativeOnLowMemory()");
        // The locale is switched through the qualifiers before the broadcast, and the engine
        // receives it as the tag fr-FR.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        game.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        awaitCall("nativeOnSystemLanguageSelected(fr-FR)");
        game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Delivers the broadcast on the main looper before pausing, so the pause already sees the
        // screen off.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        awaitCall("nativePause(false)");
        controller.stop();
        awaitCall("nativeStop()");
    }

    @Test
    public void theChoreographerThreadEndsWhenShutDownFromAnotherThread() throws Exception {
        MainActivity game = GameHost.start(MainActivity.class);
        // Reaches the private frame thread through AdsTest.field.
        ChoreographerThread frames = AdsTest.field(game, "m_choreographer_thread");
        frames.shutdown(); // from the main thread, not its own
        // The 5 s limit makes a thread that ignores shutdown fail the assertion instead of hanging
        // the test.
        frames.join(5000);
        assertFalse(frames.isAlive());
    }

    /**
     * A full press, down then up, dispatched on the calling thread.
     */
    private static void pressBack(MainActivity game) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
