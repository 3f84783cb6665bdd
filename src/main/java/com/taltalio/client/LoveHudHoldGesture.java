/*
 * Tracks a key hold across frames from nanosecond timestamps and caps the progress at
 * HOLD_SECONDS. A previous time of zero means the hold has not started, so the first frame of a
 * hold only records the time. After consume, the hold stays inert until the key is released, so
 * one press fires only once.
 */
package com.taltalio.client;

/** Reports when a valid key hold reaches HOLD_SECONDS; each frame gap counts at most 0.1 seconds. */
public final class LoveHudHoldGesture {
	public static final double HOLD_SECONDS = 0.5;
	private long previous;
	private double elapsed;
	private boolean consumed;

	public boolean update(long now, boolean valid, boolean held) {
		if (!held) {
			this.consumed = false;
			this.resetProgress();
			return false;
		}
		if (!valid || this.consumed) {
			this.resetProgress();
			return false;
		}
		if (this.previous != 0L)
			this.elapsed += Math.min(0.1D, Math.max(0.0D, (now - this.previous) / 1_000_000_000.0D));
		this.previous = now;
		this.elapsed = Math.min(HOLD_SECONDS, this.elapsed);
		return this.elapsed >= HOLD_SECONDS;
	}

	public double fraction() {
		return this.elapsed / HOLD_SECONDS;
	}

	public void consume() {
		this.consumed = true;
		this.resetProgress();
	}

	public void resetProgress() {
		this.previous = 0L;
		this.elapsed = 0.0;
	}
}
