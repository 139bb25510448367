/*
 * Supplies GameAppBase's publicKey with the inherited APP_SECRET value and exposes it through a
 * public final getter.
 */
package com.selnedor.game;

import com.selnedor.game.shared.GameAppBase;

/**
 * The game's Application.
 */
public class GameApp extends GameAppBase {

    @Override
    protected String publicKey() {
        return APP_SECRET;
    }

    public final String getPublicKey() {
        return publicKey();
    }
}
