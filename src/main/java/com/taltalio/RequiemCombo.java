/*
 * Keeps one combo counter that expires by game time.
 */
package com.taltalio;

/**
 * Combo state. Tracks how many consecutive hits have landed (0–5) and the
 * game time of the last hit. The combo resets when more than 40 ticks have
 * passed since the last hit or the time went backwards.
 */
public final class RequiemCombo {

    private int layers;
    private long lastHit;

    /** Returns the current layer count, resetting the combo if it has expired. */
    public int layers(long gameTime) {
        // With `lastHit` at 100, time 140 keeps the layers (40 is not over 40) while time 141
        // clears them. Zero layers skips the check.
        if (layers > 0 && (gameTime < lastHit || gameTime - lastHit > 40L)) {
            layers = 0;
        }
        return layers;
    }

    /** Records a hit at {@code gameTime} and increments the layer count toward 5. */
    public void hit(long gameTime) {
        // Expiry is applied before incrementing, so a late hit starts again at 1. The cap holds at
        // 5, so 5 layers plus 1 stays 5.
        layers = Math.min(5, layers(gameTime) + 1);
        lastHit = gameTime;
    }
}
