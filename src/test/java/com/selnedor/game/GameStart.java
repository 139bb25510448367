/*
 * Launches the game from its launcher and prints what happened: the activity classes, the data
 * path and unpacked files, the sound and music names loaded, each distinct engine call, and
 * readiness. The field helper reads private fields reflectively so the nested audio pool can be
 * inspected.
 */
package com.selnedor.game;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start under Robolectric (README): launches the game from its launcher and prints what
 * happened. Run with: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        MainActivity game = GameHost.start(MainActivity.class);

        System.out.println("launched: " + GameHost.splash.get().getClass().getSimpleName() + " -> " + game.getClass().getSimpleName());
        System.out.println("data path: " + game.getGameDataPath());
        try (Stream<Path> files = Files.walk(Paths.get(game.getGameDataPath()))) {
            files.filter(Files::isRegularFile).forEach(file -> System.out.println("  unpacked: " + file));
        }
        // Waits half a second before the audio pool is read, so its maps show what has loaded by
        // then.
        Thread.sleep(500);
        // The outer m_audioPool field holds an object that has its own m_audioPool field, and that
        // inner one holds the maps.
        Object pool = field(field(game, "m_audioPool"), "m_audioPool");
        System.out.println("sounds loaded: " + ((Map<?, ?>) field(pool, "m_soundName2SoundId")).keySet());
        System.out.println("music loaded: " + ((Map<?, ?>) field(pool, "m_mediaPlayerPool")).keySet());
        // The regex removes everything from the first "(", so "X.m(a)" prints as "X.m"; distinct
        // keeps each name once, in first-seen order.
        System.out.println("engine calls: " + GameHost.engineCalls().stream().map(call -> call.replaceAll("\\(.*", "")).distinct().toList());
        System.out.println("ready: " + game.isReady() + ", splash hidden: " + !game.isSplashScreenVisible());
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Class<?> type = owner.getClass();
        while (Stream.of(type.getDeclaredFields()).noneMatch(candidate -> candidate.getName().equals(name))) type = type.getSuperclass();
        Field field = type.getDeclaredField(name);
        // setAccessible lets private fields be read.
        field.setAccessible(true);
        return field.get(owner);
    }
}
