/*
 * Starts the game through GameHost and checks that it ends ready, with the splash screen gone and
 * both config/game.cfg and the .ready marker written under the game data path.
 */
package com.selnedor.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theGameStartsFromItsLauncherAndGetsReady() throws Exception {
        MainActivity game = GameHost.start(MainActivity.class);

        assertTrue(game.isReady());
        assertFalse(game.isSplashScreenVisible());
        assertTrue(new File(game.getGameDataPath(), "config/game.cfg").exists());
        assertTrue(new File(game.getGameDataPath(), ".ready").exists());
    }
}
