package com.selnedor.game.util.javascript;

/**
 * A JavaScript processor a game may create for its engine; term() ends it.
 */
public abstract class JSProcessor {
    /**
     * Each subclass decides what ending its processor releases.
     */
    public abstract void term();
}
