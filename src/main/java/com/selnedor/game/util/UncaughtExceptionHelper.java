/*
 * Installs a process-wide uncaught exception handler. Before passing each exception on to the
 * handler that was installed before it, the handler checks the stack trace for a marker string.
 * When a frame contains the marker, it creates an empty file named with the app's version code in
 * the internal files directory. register stores both the activity and the previous handler in
 * static fields, and the handler needs both of them.
 */
package com.selnedor.game.util;

import android.content.Context;

import com.selnedor.game.shared.GameActivityBaseCore;

import java.io.File;
import java.io.IOException;

public class UncaughtExceptionHelper {

    private static final String GAME_ENGINE_CRASH_REPORT_URL = "http://crash-reports.example/game_engine_crash_report";

    private static final String TAG = UncaughtExceptionHelper.class.toString();
    private static GameActivityBaseCore gameActivity;
    private static Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    private static Thread.UncaughtExceptionHandler myUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            try {
                // Any throwable raised while checking is caught and printed, so the exception is
                // still passed on to the previous handler.
                process(gameActivity, thread, ex);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // Passing the exception on keeps the platform's usual crash handling. This relies on
            // register having captured a non-null previous handler.
            defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
        }
    };


    private static void process(GameActivityBaseCore activity, Thread a_thread, Throwable ex) {
        StackTraceElement[] stackTraceElements = ex.getStackTrace();

        // Only the throwable's own frames are scanned, not those of its causes.
        boolean isUnity3dCrash = false;
        if (stackTraceElements != null&& stackTraceElements.length > 0) {
            for(StackTraceElement element : stackTraceElements ) {
                String errCause = element.toString();
                if(errCause != null && !errCause.isEmpty() && errCause.contains("unity3d")) {
                    isUnity3dCrash = true;
                    break;
                }
            }
        }

        if (isUnity3dCrash) {

            // Leave a per-version marker file when the crash came from unity3d code
            Context context = gameActivity.getApplicationContext();
            // The version code in the name makes the file specific to each version. The static
            // gameActivity is used here, not the activity parameter.
            final String KEY_FILE_NAME = "unity_ads_crash_" + gameActivity.getVersionCode();
            File file = new File(context.getFilesDir(), KEY_FILE_NAME);
            // An existing file is left untouched, and a failure to create the file is silently
            // ignored.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException exc) {
                }
            }
        }
    }

    public static void register(GameActivityBaseCore activity){
        UncaughtExceptionHelper.gameActivity = activity;
        // The current default handler is saved before it is replaced so that
        // myUncaughtExceptionHandler can chain to it.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(myUncaughtExceptionHandler);

    }
}
